package com.cydario.lecturenotestrial;
import android.content.Context;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Reads and writes every setting through the default SharedPreferences, so each getter sees what
 * the matching setter committed under the same key. Numbers are kept as strings and parsed on
 * every read. A stored string that does not parse throws NumberFormatException out of the getter;
 * nothing here catches it.
 */
public class LectureNotesPrefs extends PreferenceActivity {

	public enum InputZoneButtons { Zoom, UndoRedo, UndoDirection };
	public enum InputZoneWritingDirection { LeftToRight, RightToLeft };
	public enum InputZoneAutoMoveMode { Delay, Position };
	public enum SafeZoneArrest { Full, SizeAndVertically, SizeAndHorizontally, Size };

	/** Input zone */

	// show the buttons ?
	public static InputZoneButtons getInputZoneButtons(Context context) {
		// UndoDirection is tested before UndoRedo, so if both stored flags are true, UndoDirection
		// wins. Zoom is the fallback when neither flag is set. setInputZone writes at most one of
		// the two flags as true, which keeps the order from mattering for values it stores.
		if (PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_undo_direction_buttons", false)) return InputZoneButtons.UndoDirection;
		else if (PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_undo_redo_buttons", false))
			return InputZoneButtons.UndoRedo;
		else
			return InputZoneButtons.Zoom;
	}

	// draw the input zone opaque ?
	public static boolean getInputZoneOpaque(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_opaque", false);
	}

	// show all displayed layers in the input zone ?
	public static boolean getInputZoneAllDisplayedLayers(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_all_displayed_layers", false);
	}

	// show icon on input zone ?
	public static boolean getInputZoneIcon(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_icon", false);
	}

	// show safe zones on input zone ?
	public static boolean getInputZoneSafeZone(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_save_zone", false);
	}

	// writing direction ?
	public static InputZoneWritingDirection getInputZoneWritingDirection(Context context) {
		// The direction is stored as a string code. Only "1" gives RightToLeft; "0" and any other
		// integer give LeftToRight. A missing key uses the default "0".
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_writing_direction", "0")) == 1
			? InputZoneWritingDirection.RightToLeft
		: InputZoneWritingDirection.LeftToRight;
	}

	/**
	 * Writes "0" only for LeftToRight, so a null value is stored as "1" and read back as
	 * RightToLeft. The commit() call writes synchronously, and its boolean result is ignored.
	 */
	public static void setInputZoneWritingDirection(Context context,
            InputZoneWritingDirection value) {
		PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString("input_zone_writing_direction", 
						   value == InputZoneWritingDirection.LeftToRight ? "0" : "1")
            .commit();
	}

	// use stylus in input zone ?
	public static boolean getInputZoneUseStylus(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_use_stylus", false);
	}

	// open new page ?
	public static boolean getInputZoneNewPage(Context context) {
		// Defaults to true when the key was never written, unlike most flags here.
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_new_page", true);
	}

	// bottom input safe zone ?
	public static boolean getInputZoneBottomSafeZone(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_bottom_safe_zone", false);
	}

	// bottom safe zone fraction landscape ?
	public static float getInputZoneBottomSafeZoneFractionLandscape(Context context) {
		// Fractions are parsed from strings each time. With no stored value the default "0.2"
		// yields 0.2f; an empty or non-numeric stored string throws instead of falling back to the
		// default.
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_bottom_safe_zone_fraction_landscape", "0.2"));
	}

	// bottom safe zone fraction portrait ?
	public static float getInputZoneBottomSafeZoneFractionPortrait(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_bottom_safe_zone_fraction_portrait", "0.39"));
	}

	// left and right buttons translation motion
	public static float getInputZoneLeftRightStepSize(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_left_right_step_size", "0.02"));
	}

	// left and right buttons translation motion, 2nd mode
	public static float getInputZoneLeftRightStepSize2(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_left_right_step_size2", "0.9"));
	}

	// left and right buttons have 2 modes
	public static boolean getInputZoneLeftRightStepSizeSecondMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_left_right_step_size_second_mode", false);
	}

	// up and down buttons translation motion
	public static float getInputZoneUpDownStepSize(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_up_down_step_size", "0.02"));
	}

	// should we adjust the line after an up and down ?
	public static boolean getInputZoneUpDownAdjust(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_up_down_adjust", false);
	}

	// new line button translation motion
	public static float getInputZoneNewLineStepSize(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_new_line_step_size", "0.05"));
	}

	// should we adjust the line after a new line ?
	public static boolean getInputZoneNewLineAdjust(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_new_line_adjust", false);
	}

	// new line space indent
	public static float getInputZoneNewLineIndent(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_new_line_indent", "0.0"));
	}

	// enable two fingers gesture ?
	public static boolean getInputZoneTwoFingers(Context context) {
		// Defaults to true when the key was never written.
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_two_fingers", true);
	}

	// two fingers, minimum distance of detection
	public static float getInputZoneTwoFingersMinDistance(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_two_fingers_min_distance", "0.0"));
	}

	// two fingers, delay of detection
	public static long getInputZoneTwoFingersDelay(Context context) {
		// The delay is parsed as a long from a string. The default "0" gives 0, and a decimal
		// string such as "1.5" throws NumberFormatException.
		return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_two_fingers_delay", "0"));
	}

	// activate auto move ?
	public static boolean getInputZoneAutoMove(Context context) {
		// Defaults to true, so auto move is active until the user turns it off.
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_auto_move", true);
	}

	// auto move mode ?
	public static InputZoneAutoMoveMode getInputZoneAutoMoveMode(Context context) {
		// Same string-code scheme as the writing direction: only "1" selects Position, and every
		// other integer selects Delay.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_auto_move_mode", "0")) == 1
			? InputZoneAutoMoveMode.Position
		: InputZoneAutoMoveMode.Delay;
	}

	// fraction of the width while the page is passively moving
	public static float getInputZoneDelayAutoMovePassiveFraction(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_passive_fraction", "0.0"));
	}

	// fraction of the width the writing hand will try to keep (delay auto move)
	public static float getInputZoneDelayAutoMoveKeepFraction(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_keep_fraction", "0.1"));
	}

	// activate the delayed auto new line ?
	public static boolean getInputZoneDelayAutoMoveAutoNewLine(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_auto_new_line", false);
	}

	// delayed auto new line step size in vertical fraction
	public static float getInputZoneDelayAutoMoveAutoNewLineStepSize(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_auto_new_line_step_size", "0.05"));
	}

	// delayed auto new line auto adjust ?
	public static boolean getInputZoneDelayAutoMoveAutoNewLineAdjust(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_auto_new_line_adjust", false);
	}

	// delayed auto new line horizontal indent in horizontal fraction
	public static float getInputZoneDelayAutoMoveAutoNewLineIndent(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_auto_new_line_indent", "0.0"));
	}

	// delay for delayed auto move ?
	public static long getInputZoneDelayAutoMoveDelay(Context context) {
		return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_delay", "0"));
	}

	// fraction of the width the writing hand will try to keep (position auto move)
	public static float getInputZonePositionAutoMoveKeepFraction(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_position_auto_move_keep_fraction", "0.1"));
	}
	// width fraction for position auto move
	public static float getInputZonePositionAutoMoveWidth(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_position_auto_move_width", "0.2"));
	}
	// activation fraction for position auto move
	public static float getInputZonePositionAutoMoveActivate(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_position_auto_move_activate", "0.5"));
	}

	// activate the position auto new line ? (position auto move)
	public static boolean getInputZonePositionAutoMoveAutoNewLine(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_position_auto_move_new_line", false);
	}

	// (position auto move) new line step size in vertical fraction
	public static float getInputZonePositionAutoMoveAutoNewLineStepSize(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_position_auto_move_new_line_step_size", "0.05"));
	}

	// (position auto move) new line auto adjust ?
	public static boolean getInputZonePositionAutoMoveAutoNewLineAdjust(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("input_zone_position_auto_move_new_line_adjust", false);
	}

	// (position auto move) new line horizontal indent in horizontal fraction
	public static float getInputZonePositionAutoMoveAutoNewLineIndent(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("input_zone_position_auto_move_new_line_indent", "0.0"));
	}

  // store all input zone settings
	public static void setInputZone(Context context,
                                  float fractionL,
                                  float fractionP,
                                  boolean inputZoneButtons,
                                  float inputZoneButtonSize,
                                  InputZoneButtons inputZoneButtonMode,
                                  boolean inputZoneOpaque,
                                  boolean inputZoneAllDisplayedLayers,
                                  boolean inputZoneIcon,
                                  boolean inputZoneSafeZone,
                                  InputZoneWritingDirection inputZoneWritingDirection,
                                  boolean inputZoneUseStylus,
                                  boolean inputZoneNewPage,
                                  boolean inputZoneBottomSafeZone,
                                  float inputZoneBottomSafeZoneFractionLandscape,
                                  float inputZoneBottomSafeZoneFractionPortrait,
                                  float inputZoneLeftRightStepSize,
                                  float inputZoneLeftRightStepSize2,
                                  boolean inputZoneLeftRightAlternative,
                                  float inputZoneUpDownStepSize,
                                  boolean inputZoneUpDownAdjust,
                                  float inputZoneNewLineStepSize,
                                  boolean inputZoneNewLineAdjust,
                                  float inputZoneNewLineIndent,
                                  boolean inputZoneTwoFingers,
                                  float inputZoneTwoFingersMinDistance,
                                  long inputZoneTwoFingersDelay,
                                  boolean inputZoneAutoMove,
                                  InputZoneAutoMoveMode inputZoneAutoMoveMode,
                                  float inputZoneDelayAutoMovePassiveFraction,
                                  float inputZoneDelayAutoMoveKeepFraction,
                                  boolean inputZoneDelayAutoMoveAutoNewLine,
                                  float inputZoneDelayAutoMoveAutoNewLineStepSize,
                                  boolean inputZoneDelayAutoMoveAutoNewLineAdjust,
                                  float inputZoneDelayAutoMoveAutoNewLineIndent,
                                  long inputZoneDelayAutoMoveDelay,
                                  float inputZonePositionAutoMoveKeepFraction,
                                  float inputZonePositionAutoMoveWidth,
                                  float inputZonePositionAutoMoveActivate,
                                  boolean inputZonePositionAutoMoveAutoNewLine,
                                  float inputZonePositionAutoMoveAutoNewLineStepSize,
                                  boolean inputZonePositionAutoMoveAutoNewLineAdjust,
                                  float inputZonePositionAutoMoveAutoNewLineIndent) {
		// All input zone values go into one editor and one commit(), so readers never see a
		// half-updated set. Floats are written with Float.toString, which round-trips through
		// Float.parseFloat in the getters; for example, 0.39f is stored as "0.39" and read back as
		// 0.39f. The key names here must match the getters exactly, including
		// "input_zone_save_zone" and "input_zone_left_right_step_size_second_mode".
		PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString("input_zone_fraction_landscape", Float.toString(fractionL))
            .putString("input_zone_fraction_portrait", Float.toString(fractionP))
            .putBoolean("input_zone_show_buttons", inputZoneButtons)
            .putString("input_zone_button_size", Float.toString(inputZoneButtonSize))
            .putBoolean("input_zone_undo_redo_buttons",
                        inputZoneButtonMode == InputZoneButtons.UndoRedo)
            .putBoolean("input_zone_undo_direction_buttons",
                        inputZoneButtonMode == InputZoneButtons.UndoDirection)
            .putBoolean("input_zone_opaque", inputZoneOpaque)
            .putBoolean("input_zone_all_displayed_layers", inputZoneAllDisplayedLayers)
            .putBoolean("input_zone_icon", inputZoneIcon)
            .putBoolean("input_zone_save_zone", inputZoneSafeZone)
            .putString("input_zone_writing_direction", 
                       inputZoneWritingDirection == InputZoneWritingDirection.LeftToRight 
                       ? "0" : "1")
            .putBoolean("input_zone_use_stylus", inputZoneUseStylus)
            .putBoolean("input_zone_new_page", inputZoneNewPage)
            .putBoolean("input_zone_bottom_safe_zone", inputZoneBottomSafeZone)
            .putString("input_zone_bottom_safe_zone_fraction_landscape", Float.toString(inputZoneBottomSafeZoneFractionLandscape))
            .putString("input_zone_bottom_safe_zone_fraction_portrait", Float.toString(inputZoneBottomSafeZoneFractionPortrait))
            .putString("input_zone_left_right_step_size", Float.toString(inputZoneLeftRightStepSize))
            .putString("input_zone_left_right_step_size2", Float.toString(inputZoneLeftRightStepSize2))
            .putBoolean("input_zone_left_right_step_size_second_mode", inputZoneLeftRightAlternative)
            .putString("input_zone_up_down_step_size", Float.toString(inputZoneUpDownStepSize))
            .putBoolean("input_zone_up_down_adjust", inputZoneUpDownAdjust)
            .putString("input_zone_new_line_step_size", Float.toString(inputZoneNewLineStepSize))
            .putBoolean("input_zone_new_line_adjust", inputZoneNewLineAdjust)
            .putString("input_zone_new_line_indent", Float.toString(inputZoneNewLineIndent))
            .putBoolean("input_zone_two_fingers", inputZoneTwoFingers)
            .putString("input_zone_two_fingers_min_distance", Float.toString(inputZoneTwoFingersMinDistance))
            .putString("input_zone_two_fingers_delay", Long.toString(inputZoneTwoFingersDelay))
            .putBoolean("input_zone_auto_move", inputZoneAutoMove)
            .putString("input_zone_auto_move_mode", inputZoneAutoMoveMode 
            	       == InputZoneAutoMoveMode.Delay ? "0" : "1")
            .putString("input_zone_passive_fraction", Float.toString(inputZoneDelayAutoMovePassiveFraction))
            .putString("input_zone_keep_fraction", Float.toString(inputZoneDelayAutoMoveKeepFraction))
            .putBoolean("input_zone_auto_new_line", inputZoneDelayAutoMoveAutoNewLine)
            .putString("input_zone_auto_new_line_step_size", Float.toString(inputZoneDelayAutoMoveAutoNewLineStepSize))
            .putBoolean("input_zone_auto_new_line_adjust", inputZoneDelayAutoMoveAutoNewLineAdjust)
            .putString("input_zone_auto_new_line_indent", Float.toString(inputZoneDelayAutoMoveAutoNewLineIndent))
            .putString("input_zone_delay", Long.toString(inputZoneDelayAutoMoveDelay))
            .putString("input_zone_position_auto_move_keep_fraction", Float.toString(inputZonePositionAutoMoveKeepFraction))
            .putString("input_zone_position_auto_move_width", Float.toString(inputZonePositionAutoMoveWidth))
            .putString("input_zone_position_auto_move_activate", Float.toString(inputZonePositionAutoMoveActivate))
            .putBoolean("input_zone_position_auto_move_new_line", inputZonePositionAutoMoveAutoNewLine)
            .putString("input_zone_position_auto_move_new_line_step_size", Float.toString(inputZonePositionAutoMoveAutoNewLineStepSize))
            .putBoolean("input_zone_position_auto_move_new_line_adjust", inputZonePositionAutoMoveAutoNewLineAdjust)
            .putString("input_zone_position_auto_move_new_line_indent", Float.toString(inputZonePositionAutoMoveAutoNewLineIndent))
            .commit();
	}

    // Safe zone

    // provide save zone ?
    public static boolean getProvideSafeZone(Context context) {
		// The key is spelled "provide_save_zone" and must stay that way for values already stored
		// under it to be found.
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("provide_save_zone", false);
    }
    
    // safe zone one finger gesture ?
    public static boolean getSafeZoneOneFingerGesture(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("safe_zone_one_finger_gesture", false);
    }

    // safe zone arrest ?
    public static SafeZoneArrest getSafeZoneArrest(Context context) {
		// Maps the stored integer code back to the enum. Codes 1 to 3 select the narrower arrest
		// modes; 0 and any unknown integer fall back to Full. The key "save_zone_arrest" must stay
		// identical to the one setSafeZone writes.
		switch (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("save_zone_arrest", "0"))) {
		case 1: return SafeZoneArrest.SizeAndVertically;
		case 2: return SafeZoneArrest.SizeAndHorizontally;
		case 3: return SafeZoneArrest.Size;
		case 0: default: return SafeZoneArrest.Full;
		}
    }

    // safe zone gesture min distance ?
    public static float getSafeZoneGestureMinDistance(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("save_zone_gesture_min_distance", "0.0"));
    }

    // safe zone gesture delay ?
    public static long getSafeZoneGestureDelay(Context context) {
		return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("safe_zone_gesture_delay", "0"));
    }

    // safe zone snap to boundary ?
    public static boolean getSafeZoneSnapToBoundary(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("safe_zone_snap_to_boundary", false);
    }
      
    /**
     * Stores the safe zone gesture settings in one commit. The arrest code mapping here must stay
     * the exact inverse of getSafeZoneArrest, or a stored mode would read back as a different one.
     */
    public static void setSafeZone(Context context,
                                   boolean safeZoneOneFingerGesture,
                                   SafeZoneArrest safeZoneArrest,
                                   float safeZoneGestureMinDistance,
                                   long safeZoneGestureDelay,
                                   boolean safeZoneSnapToBoundary) {
        int safeZoneArrestInt;
        // Switching on a null enum throws NullPointerException before anything is written. The
        // default label only covers constants this switch does not list.
        switch(safeZoneArrest) {
        case Full: default: safeZoneArrestInt = 0; break;
        case SizeAndVertically: safeZoneArrestInt = 1; break;
        case SizeAndHorizontally: safeZoneArrestInt = 2; break;
        case Size: safeZoneArrestInt = 3; break;
        }

        // The arrest mode goes in as its integer code in string form, for example
        // SizeAndHorizontally becomes "2". This is the form getSafeZoneArrest parses.
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean("safe_zone_one_finger_gesture", safeZoneOneFingerGesture)
            .putString("save_zone_arrest", Integer.toString(safeZoneArrestInt))
            .putString("save_zone_gesture_min_distance", Float.toString(safeZoneGestureMinDistance))
            .putString("safe_zone_gesture_delay", Long.toString(safeZoneGestureDelay))
            .putBoolean("safe_zone_snap_to_boundary", safeZoneSnapToBoundary)
            .commit();
    }

	// use prediction ?
	public static boolean getUsePrediction(Context context) {
		// Defaults to true when no value is stored.
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("use_prediction", true);
	}

	// use button stylus ?
	public static boolean getUseStylusButton(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("use_stylus_button", false);
	}

	// allow one finger scrolling
	public static boolean getAllowOneFingerScrolling(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("allow_one_finger_scrolling", false);
	}

	// allow two fingers scrolling
	public static boolean getAllowTwoFingersScrolling(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("allow_two_fingers_scrolling", false);
	}

	// allow two fingers scrolling to be continued with one finger
	public static boolean getAllowTwoFingersScrollingToBeContinuedWithOneFinger(Context context) {
		// Defaults to true, while the plain two finger scrolling flag defaults to false.
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("allow_two_fingers_scrolling_continue_one_finger", true);
	}

	// allow two fingers zooming
	public static boolean getAllowTwoFingersZooming(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("allow_two_fingers_zooming", false);
	}

	// allow double click zooming
	public static boolean getAllowDoubleClickZooming(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("allow_double_click_zooming", false);
	}

	// two fingers;  minimum finger distance ?
	public static float getTwoFingersGestureMinDistance(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("two_fingers_gesture_min_distance", "0.0"));
	}

	// two fingers;  delay ?
	public static long getTwoFingersGestureDelay(Context context) {
		return Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("two_fingers_gesture_delay", "0"));
	}

	/**
	 * Writes the two finger gesture threshold and delay together in one commit. The delay is
	 * stored as a long string, matching getTwoFingersGestureDelay.
	 */
	public static void setTwoFingersGesture(Context context,
                                          float twoFingersGestureMinDistance,
                                          long twoFingersGestureDelay) {
		PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString("two_fingers_gesture_min_distance",Float.toString(twoFingersGestureMinDistance))
            .putString("two_fingers_gesture_delay", Long.toString(twoFingersGestureDelay))
            .commit();
	}

	// allow one finger erasing
	public static boolean getAllowOneFingerErasing(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("allow_one_finger_erasing", false);
	}

	// fraction of horizontal input shift
	public static float getShiftInputHorizontal(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("shift_input_horizontal", "0.0"));
	}

	// fraction of vertical input shift
	public static float getShiftInputVertical(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("shift_input_vertical", "0.0"));
	}

	// shift input together ?
	public static boolean getShiftInputTogether(Context context) {
		// Defaults to true when no value is stored.
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("shift_input_together", true);
	}

	// other fraction of horizontal input shift ?
	public static float getShiftInputHorizontal2(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("shift_input_horizontal2", "0.0"));
	}

	// other fraction of vertical input shift ?
	public static float getShiftInputVertical2(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("shift_input_vertical2", "0.0"));
	}

	// alternative input shift ?
	public static boolean getShiftInputAlternative(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("shift_input_alternative", false);
	}

	// other fraction of horizontal input shift ?
	public static float getShiftInputHorizontal3(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("shift_input_horizontal3", "0.0"));
	}

	// other fraction of vertical input shift ?
	public static float getShiftInputVertical3(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("shift_input_vertical3", "0.0"));
	}

	// other fraction of horizontal input shift ?
	public static float getShiftInputHorizontal4(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("shift_input_horizontal4", "0.0"));
	}

	// other fraction of vertical input shift ?
	public static float getShiftInputVertical4(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("shift_input_vertical4", "0.0"));
	}

	/**
	 * Writes all four pairs of shift fractions and both flags in one commit, so a reader never
	 * mixes old and new shift values.
	 */
	public static void setShiftInput(Context context,
                                   float shiftInputHorizontal,
                                   float shiftInputVertical,
                                   boolean shiftInputTogether,
                                   float shiftInputHorizontal2,
                                   float shiftInputVertical2,
                                   boolean shiftInputAlternative,
                                   float shiftInputHorizontal3,
                                   float shiftInputVertical3,
                                   float shiftInputHorizontal4,
                                   float shiftInputVertical4) {
		PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString("shift_input_horizontal", Float.toString(shiftInputHorizontal))
            .putString("shift_input_vertical",Float.toString(shiftInputVertical))
            .putBoolean("shift_input_together", shiftInputTogether)
            .putString("shift_input_horizontal2", Float.toString(shiftInputHorizontal2))
            .putString("shift_input_vertical2", Float.toString(shiftInputVertical2))
            .putBoolean("shift_input_alternative", shiftInputAlternative)
            .putString("shift_input_horizontal3", Float.toString(shiftInputHorizontal3))
            .putString("shift_input_vertical3", Float.toString(shiftInputVertical3))
            .putString("shift_input_horizontal4", Float.toString(shiftInputHorizontal4))
            .putString("shift_input_vertical4", Float.toString(shiftInputVertical4))
            .commit();
	}

	// filter pressure ?
	public static boolean getFilterPressure(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("filter_pressure", false);
	}

	// filter pressure threshold
	public static float getFilterPressureThreshold(Context context) {
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("filter_pressure_threshold", "0.01"));
	}

	// enforce lifting after pressure filtering ?
	public static boolean getFilterPressureEnforceLifting(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("filter_pressure_enforce_lifting", false);
	}

	// discard historical events ?
	public static boolean getDiscardHistoricalEvents(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("discard_historical_events", false);
	}

	// filter input savitzky-golay ?
	public static boolean getFilterSGInput(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("filter_sg_input", false);
	}

	// filter input order
	public static int getFilterSGInputOrder(Context context) {
		// The order is parsed as an int. The default "5" gives 5, and a stored "5.0" would throw
		// NumberFormatException.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("filter_sg_input_order", "5"));
	}

	// filter input rdp ?
	public static boolean getFilterRDPInput(Context context) {
		// The RDP filter flag and threshold use the plain keys "filter_input" and
		// "filter_input_threshold", shared with setFilterInput.
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("filter_input", false);
	}

	// filter input rdp threshold
	public static float getFilterRDPInputThreshold(Context context) {
		// With no stored value the threshold defaults to 0.0002f. Float.toString writes small
		// values in scientific notation, for example 1.0E-4f becomes "1.0E-4", which
		// Float.parseFloat still reads.
		return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("filter_input_threshold", "0.0002"));
	}

	/**
	 * Stores all input filter settings in one commit. The order is stored with Integer.toString,
	 * so it reads back as the same int.
	 */
	public static void setFilterInput(Context context,
                                    boolean filterPressure,
                                    float filterPressureThreshold,
                                    boolean filterPressureEnforceLifting,
                                    boolean filterDiscardHistoricalEvents,
                                    boolean filterSGInput,
                                    int filterSGInputOrder,
                                    boolean filterInput,
                                    float filterInputThreshold) {
		PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean("filter_pressure", filterPressure)
  			.putString("filter_pressure_threshold", Float.toString(filterPressureThreshold))
            .putBoolean("filter_pressure_enforce_lifting", filterPressureEnforceLifting)
            .putBoolean("discard_historical_events", filterDiscardHistoricalEvents)
            .putBoolean("filter_sg_input", filterSGInput)
            .putString("filter_sg_input_order", Integer.toString(filterSGInputOrder))
            .putBoolean("filter_input", filterInput)
            .putString("filter_input_threshold", Float.toString(filterInputThreshold))
            .commit();
	}

	// display hover event ?
	public static boolean getDisplayHover(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("display_hover", false);
	}

	// display hover event with pencil ?
	public static boolean getDisplayHoverPencil(Context context) {
		// Defaults to true, while display_hover itself defaults to false.
		return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("display_hover_pencil", true);
	}

}
