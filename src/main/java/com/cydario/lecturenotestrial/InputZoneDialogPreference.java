/*
 * Provides the settings dialog for the input zone. When the view is built, every input-zone
 * setting is loaded through LectureNotesPrefs into fields, and stored combinations that break the
 * dialog's limits are repaired. Each value is then mapped onto a SeekBar position and a label, and
 * groups of controls are enabled or disabled to match the stored choices. While the dialog is
 * open, one listener per slider rewrites its field from the slider position, and one shared check
 * listener keeps radio choices exclusive and sections enabled. Two groups of sliders are linked by
 * limits, and only a positive close writes everything back in one LectureNotesPrefs.setInputZone
 * call.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class InputZoneDialogPreference extends SearchableDialogPreference{

	/** Log and debugging */
	private static final boolean	log = false;
	/**
	 * Used both as the SharedPreferences file name and as the key prefix when onCreateDialogView
	 * reads the stylus-only hardware flag, so changing it changes which stored flag is found.
	 */
	private static final String appName = "LectureNotes";
	private static final String TAG = "LectureNotes";

	/** Variables for locale and screen */
	private final Context context;
	/**
	 * Replaced with the app's locale in onCreateDialogView and used to format every percentage and
	 * distance label, so decimal separators follow that locale. The millisecond labels use
	 * Locale.ENGLISH with %d instead.
	 */
	private Locale locale = Locale.ENGLISH;
	/**
	 * Decided once in onCreateDialogView from the built view, then read by onPrepareDialogBuilder
	 * and showDialog. It only holds a real answer after the view has been created; before that it
	 * is the initial false.
	 */
	private boolean fullScreen = false;

	/** Variables to keep the settings */
	private float heightFractionLandscape = 0.5f;
	/**
	 * Working copies of the settings. Each is loaded in onCreateDialogView, overwritten by its
	 * slider or radio listener while the dialog is open, and written out in onDialogClosed. The
	 * initializers only matter until loading replaces them. Most values are fractions shown as
	 * percentages (0.31 is shown as 31%); gestureMinDistance is in pixels and the two delays are
	 * in milliseconds.
	 */
	private float heightFractionPortrait = 0.31f;
	private float buttonRelativeSize = 1.0f;
	private LectureNotesPrefs.InputZoneWritingDirection writingDirection = LectureNotesPrefs.InputZoneWritingDirection.LeftToRight;
	private float leftRight1StepSize = 0.02f;
	private float leftRight2StepSize = 0.90f;
	/**
	 * Selects which of the two left/right step sizes is active: false uses leftRight1StepSize,
	 * true uses leftRight2StepSize. Both sizes are saved in either mode, but only the slider of
	 * the active one is enabled.
	 */
	private boolean leftRightSecondMode = false;
	private float upDownStepSize = 0.02f;
	private float newLineStepSize = 0.05f;
	private float newLineIndent = 0.0f;
	private float bottomSafeZoneHeightFractionLandscape = 0.20f;
	private float bottomSafeZoneHeightFractionPortrait = 0.39f;
	/**
	 * Measured in pixels, not as a fraction. Its slider stores progress × scaleFactor, and its
	 * label converts back through screenDensity to millimetres and inches.
	 */
	private float gestureMinDistance = 0.0f;
	private long gestureDelay = 0;
	/**
	 * autoMove and autoMoveMode together encode the three radio choices. The choices are none
	 * (false with Delay), delay (true with Delay) and position (true with Position). Choosing none
	 * through the dialog also resets the mode to Delay.
	 */
	private boolean autoMove = true;
	private LectureNotesPrefs.InputZoneAutoMoveMode autoMoveMode = LectureNotesPrefs.InputZoneAutoMoveMode.Delay;
	private float delayAutoMovePassiveFraction = 0;
	private float delayAutoMoveKeepFraction = 0.1f;
	private float delayAutoMoveAutoNewLineStepSize = 0.1f;
	private float delayAutoMoveAutoNewLineIndent = 0;
	/**
	 * Milliseconds, set in 50 ms slider steps from 0 to 2000 ms.
	 */
	private long delayAutoMoveDelayTime = 0L;
	private float positionAutoMoveKeepFraction = 0.1f;
	private float positionAutoMoveWidth = 0.2f;
	private float positionAutoMoveActivate = 0.5f;
	private float positionAutoMoveAutoNewLineStepSize = 0.1f;
	private float positionAutoMoveAutoNewLineIndent = 0.0f;
	/**
	 * Loaded from resources in onCreateDialogView before any millisecond label is written.
	 */
	private String unitMillisecond = null;

	/** Controls */
	private TextView text1 = null;
	/**
	 * Every control stays null until onCreateDialogView looks it up. The listeners dereference
	 * these fields, including controls that belong to other sliders, so they can only run once the
	 * view is built. The textN fields are labels: text1, text3 and text6 get the part-title style,
	 * and the others are enabled and disabled together with their section.
	 */
	private SeekBar fractionLandscape = null;
	private TextView fractionLandscapeValue = null;
	private SeekBar fractionPortrait = null;
	private TextView fractionPortraitValue = null;
	private CheckBox showButtonsChecked = null;
	private TextView buttonSizeText = null;
	private SeekBar buttonSize = null;
	private TextView buttonSizeValue = null;
	private RadioButton zoomButtonsRadio = null;
	private RadioButton undoRedoButtonsRadio = null;
	private RadioButton undoDirectionButtonsRadio = null;
	private CheckBox opaqueChecked = null;
	private CheckBox allDisplayedLayersChecked = null;
	private CheckBox iconChecked = null;
	private CheckBox safeZoneChecked = null;
	private RadioButton leftToRight = null;
	private RadioButton rightToLeft = null;
	private CheckBox useStylusChecked = null;
	private CheckBox newPageChecked = null;
	private CheckBox bottomSafeZoneChecked = null;
	private TextView bottomSafeZoneFractionLandscapeText = null;
	private SeekBar bottomSafeZoneFractionLandscape = null;
	private TextView bottomSafeZoneFractionLandscapeValue = null;
	private TextView bottomSafeZoneFractionPortraitText = null;
	private SeekBar bottomSafeZoneFractionPortrait = null;
	private TextView bottomSafeZoneFractionPortraitValue = null;
	private TextView text2 = null;
	private TextView text3 = null;
	private RadioButton leftRight1Button = null;
	private SeekBar leftRight1 = null;
	private TextView leftRight1Value = null;
	private TextView leftRight1Text = null;
	private RadioButton leftRight2Button = null;
	private SeekBar leftRight2 = null;
	private TextView leftRight2Value = null;
	private TextView leftRight2Text = null;
	private SeekBar upDown = null;
	private TextView upDownValue = null;
	private TextView text4 = null;
	private CheckBox upDownAdjustChecked = null;
	private SeekBar newLine = null;
	private TextView newLineValue = null;
	private TextView text5 = null;
	private CheckBox newLineAdjustChecked = null;
	private SeekBar indent = null;
	private TextView indentValue = null;
	private CheckBox twoFingersChecked = null;
	private TextView twoFingersMinDistanceText = null;
	private SeekBar twoFingersMinDistance = null;
	private TextView twoFingersMinDistanceValue = null;
	private TextView twoFingersDelayText = null;
	private SeekBar twoFingersDelay = null;
	private TextView twoFingersDelayValue = null;
	private TextView text6 = null;
	private RadioButton noAutoMove = null;
	private RadioButton delayAutoMove = null;
	private TextView passiveText = null;
	private SeekBar passive = null;
	private TextView passiveValue = null;
	private TextView keepText = null;
	private SeekBar keep = null;
	private TextView keepValue = null;
	private TextView text7 = null;
	private CheckBox autoNewLineChecked = null;
	private TextView text8 = null;
	private SeekBar autoNewLineStepSize = null;
	private TextView autoNewLineStepSizeValue = null;
	private TextView text9 = null;
	private CheckBox autoNewLineStepSizeAdjustChecked = null;
	private TextView text10 = null;
	private SeekBar autoNewLineIndent = null;
	private TextView autoNewLineIndentValue = null;
	private TextView text11 = null;
	private SeekBar delay = null;
	private TextView delayText = null;
	private TextView delayValue = null;
	private RadioButton positionAutoMove = null;
	private TextView keep2Text = null;
	private SeekBar keep2 = null;
	private TextView keep2Value = null;
	private TextView widthText = null;
	private SeekBar width = null;
	private TextView widthValue = null;
	private TextView activateText = null;
	private SeekBar activate = null;
	private TextView activateValue = null;
	private TextView text12 = null;
	private CheckBox autoNewLine2Checked = null;
	private TextView text13 = null;
	private SeekBar autoNewLine2StepSize = null;
	private TextView autoNewLine2StepSizeValue = null;
	private TextView text14 = null;
	private CheckBox autoNewLine2StepSizeAdjustChecked = null;
	private TextView text15 = null;
	private SeekBar autoNewLine2Indent = null;
	private TextView autoNewLine2IndentValue = null;
	private TextView text16 = null;
	/**
	 * Unit strings for the minimum-distance label, which shows the same distance in millimetres
	 * and in inches.
	 */
	private String unitMm = null;
	private String unitInch = null;
	private float screenDensity = 160;						// Relative resolution of the screen: 160 equals standard 1 to 1
	private float scaleFactor = 160 * 2 / 25.4f;			// Pixels per 2 mm step of the minimum distance SeekBar

	/** Creates InputZoneDialogPreference object */
	public InputZoneDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Kept because preferences, resources and shared preferences are read later, when the
		// dialog view is built and again when it closes.
		this.context = context;
	}

	/** Creates InputZoneDialogPreference object with a style */
	public InputZoneDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Same as the two-argument constructor, except that the style is passed on to the
		// superclass.
		this.context = context;
	}

	/** Create layout for dialog preference */
	@Override
	public View onCreateDialogView() {
		// Builds on the view inflated by the superclass, which must contain every id looked up
		// below. findViewById returns null for an id it cannot find, and the setter call that
		// follows would then throw.
		View view = super.onCreateDialogView();

		locale = LectureNotesPrefs.getLocale(context);

		// The density multiplied by 160 gives dots per inch, so a pixel distance divided by
		// screenDensity is a length in inches. Example: density 2.0 gives screenDensity 320 and
		// scaleFactor 320 × 2 / 25.4 ≈ 25.2 pixels, so one slider step is 2 mm on screen.
		screenDensity = context.getResources().getDisplayMetrics().density * 160.0f;
		scaleFactor = screenDensity * 2 / 25.4f;
		unitMm = context.getString(R.string.general_unit_mm);
		unitInch = context.getString(R.string.general_unit_inch);

		/** Read the existing preferences */

		heightFractionLandscape = LectureNotesPrefs.getInputZoneFractionLandscape(context);
		heightFractionPortrait = LectureNotesPrefs.getInputZoneFractionPortrait(context);
		buttonRelativeSize = LectureNotesPrefs.getInputZoneButtonSize(context);
		writingDirection = LectureNotesPrefs.getInputZoneWritingDirection(context);
		bottomSafeZoneHeightFractionLandscape = LectureNotesPrefs.getInputZoneBottomSafeZoneFractionLandscape(context);
		bottomSafeZoneHeightFractionPortrait = LectureNotesPrefs.getInputZoneBottomSafeZoneFractionPortrait(context);
		// Height and bottom safe zone together may not exceed 75% in either orientation. A stored
		// pair over the limit is replaced by fixed values rather than clamped: 0.5 + 0.2 = 0.70 in
		// landscape and 0.31 + 0.39 = 0.70 in portrait, both under the limit. This check runs
		// whether or not the bottom safe zone is switched on, unlike the height sliders' check.
		if (heightFractionLandscape + bottomSafeZoneHeightFractionLandscape > 0.75f) {
			heightFractionLandscape = 0.5f;
			bottomSafeZoneHeightFractionLandscape = 0.2f;
		}
		if (heightFractionPortrait + bottomSafeZoneHeightFractionPortrait > 0.75f) {
			heightFractionPortrait = 0.31f;
			bottomSafeZoneHeightFractionPortrait = 0.39f;
		}
		leftRight1StepSize = LectureNotesPrefs.getInputZoneLeftRightStepSize(context);
		leftRight2StepSize = LectureNotesPrefs.getInputZoneLeftRightStepSize2(context);
		leftRightSecondMode = LectureNotesPrefs.getInputZoneLeftRightStepSizeSecondMode(context);
		upDownStepSize = LectureNotesPrefs.getInputZoneUpDownStepSize(context);
		newLineStepSize = LectureNotesPrefs.getInputZoneNewLineStepSize(context);
		newLineIndent = LectureNotesPrefs.getInputZoneNewLineIndent(context);
		gestureMinDistance = LectureNotesPrefs.getInputZoneTwoFingersMinDistance(context);
		gestureDelay = LectureNotesPrefs.getInputZoneTwoFingersDelay(context);
		autoMove = LectureNotesPrefs.getInputZoneAutoMove(context);
		autoMoveMode = LectureNotesPrefs.getInputZoneAutoMoveMode(context);
		delayAutoMovePassiveFraction = LectureNotesPrefs.getInputZoneDelayAutoMovePassiveFraction(context);
		delayAutoMoveKeepFraction = LectureNotesPrefs.getInputZoneDelayAutoMoveKeepFraction(context);
		delayAutoMoveAutoNewLineStepSize = LectureNotesPrefs.getInputZoneDelayAutoMoveAutoNewLineStepSize(context);
		delayAutoMoveAutoNewLineIndent = LectureNotesPrefs.getInputZoneDelayAutoMoveAutoNewLineIndent(context);
		delayAutoMoveDelayTime = LectureNotesPrefs.getInputZoneDelayAutoMoveDelay(context);
		unitMillisecond = context.getString(R.string.general_unit_millisecond);
		positionAutoMoveKeepFraction = LectureNotesPrefs.getInputZonePositionAutoMoveKeepFraction(context);
		positionAutoMoveWidth = LectureNotesPrefs.getInputZonePositionAutoMoveWidth(context);
		positionAutoMoveActivate = LectureNotesPrefs.getInputZonePositionAutoMoveActivate(context);
		// Position auto move needs keep + width + 0.01 ≤ activate. A stored set that breaks this
		// rule is reset as a whole to 0.1, 0.1 and 0.5, which meets it with room to spare (0.21 ≤
		// 0.5). Example: keep 0.3, width 0.3 and activate 0.6 give 0.61 > 0.6, so all three are
		// reset.
		if (positionAutoMoveKeepFraction + positionAutoMoveWidth + 0.01f > positionAutoMoveActivate) {
			positionAutoMoveKeepFraction = 0.1f;
			positionAutoMoveWidth = 0.1f;
			positionAutoMoveActivate = 0.5f;
		}
		positionAutoMoveAutoNewLineStepSize = LectureNotesPrefs.getInputZonePositionAutoMoveAutoNewLineStepSize(context);
		positionAutoMoveAutoNewLineIndent = LectureNotesPrefs.getInputZonePositionAutoMoveAutoNewLineIndent(context);

		/** Initialize controls */

		showButtonsChecked = (CheckBox) view.findViewById(R.id.lecturenotesprefs_inputzone_show_buttons_checked);
		showButtonsChecked.setOnCheckedChangeListener(onCheckedChangeListener);
		opaqueChecked = (CheckBox) view.findViewById(R.id.lecturenotesprefs_inputzone_opaque_checked);
		allDisplayedLayersChecked = (CheckBox) view.findViewById(R.id.lecturenotesprefs_inputzone_alldisplayedlayers_checked);
		iconChecked = (CheckBox) view.findViewById(R.id.lecturenotesprefs_inputzone_icon_checked);
		safeZoneChecked = (CheckBox) view.findViewById(R.id.lecturenotesprefs_inputzone_safezone_checked);
		useStylusChecked = (CheckBox) view.findViewById(R.id.lecturenotesprefs_inputzone_usestylus_checked);
		newPageChecked = (CheckBox) view.findViewById(R.id.lecturenotesprefs_inputzone_newpage_checked);
		bottomSafeZoneChecked = (CheckBox) view.findViewById(R.id.lecturenotesprefs_inputzone_bottomsafezone_checked);
		bottomSafeZoneChecked.setOnCheckedChangeListener(onCheckedChangeListener);
		upDownAdjustChecked = (CheckBox) view.findViewById(R.id.lecturenotesprefs_inputzone_updown_adjust_checked);
		upDownAdjustChecked.setOnCheckedChangeListener(onCheckedChangeListener);
		newLineAdjustChecked = (CheckBox) view.findViewById(R.id.lecturenotesprefs_inputzone_newline_adjust_checked);
		newLineAdjustChecked.setOnCheckedChangeListener(onCheckedChangeListener);
		twoFingersChecked = (CheckBox) view.findViewById(R.id.lecturenotesprefs_inputzone_twofingers_checked);
		twoFingersChecked.setOnCheckedChangeListener(onCheckedChangeListener);
		autoNewLineChecked = (CheckBox) view.findViewById(R.id.lecturenotesprefs_inputzone_delay_autonewline_checked);
		autoNewLineChecked.setOnCheckedChangeListener(onCheckedChangeListener);
		autoNewLineStepSizeAdjustChecked = (CheckBox) view.findViewById(R.id.lecturenotesprefs_inputzone_delay_autonewline_stepsize_adjust_checked);
		autoNewLineStepSizeAdjustChecked.setOnCheckedChangeListener(onCheckedChangeListener);
		autoNewLine2Checked = (CheckBox) view.findViewById(R.id.lecturenotesprefs_inputzone_position_autonewline_checked);
		autoNewLine2Checked.setOnCheckedChangeListener(onCheckedChangeListener);
		autoNewLine2StepSizeAdjustChecked = (CheckBox) view.findViewById(R.id.lecturenotesprefs_inputzone_position_autonewline_stepsize_adjust_checked);
		autoNewLine2StepSizeAdjustChecked.setOnCheckedChangeListener(onCheckedChangeListener);
		// The three button-type radios, the two writing directions, the two left/right step modes
		// and the three auto-move modes all register the shared listener. That listener unchecks
		// the other members of each set in code.
		zoomButtonsRadio = (RadioButton) view.findViewById(R.id.lecturenotesprefs_inputzone_zoom_buttons);
		zoomButtonsRadio.setOnCheckedChangeListener(onCheckedChangeListener);
		undoRedoButtonsRadio = (RadioButton) view.findViewById(R.id.lecturenotesprefs_inputzone_undoredo_buttons);
		undoRedoButtonsRadio.setOnCheckedChangeListener(onCheckedChangeListener);
		undoDirectionButtonsRadio = (RadioButton) view.findViewById(R.id.lecturenotesprefs_inputzone_undodirection_buttons);
		undoDirectionButtonsRadio.setOnCheckedChangeListener(onCheckedChangeListener);
		leftToRight = (RadioButton) view.findViewById(R.id.lecturenotesprefs_inputzone_lefttoright);
		leftToRight.setOnCheckedChangeListener(onCheckedChangeListener);
		rightToLeft = (RadioButton) view.findViewById(R.id.lecturenotesprefs_inputzone_righttoleft);
		rightToLeft.setOnCheckedChangeListener(onCheckedChangeListener);
		leftRight1Button = (RadioButton) view.findViewById(R.id.lecturenotesprefs_inputzone_leftright1_button);
		leftRight1Button.setOnCheckedChangeListener(onCheckedChangeListener);
		leftRight2Button = (RadioButton) view.findViewById(R.id.lecturenotesprefs_inputzone_leftright2_button);
		leftRight2Button.setOnCheckedChangeListener(onCheckedChangeListener);
		noAutoMove = (RadioButton) view.findViewById(R.id.lecturenotesprefs_inputzone_no_automove);
		noAutoMove.setOnCheckedChangeListener(onCheckedChangeListener);
		delayAutoMove = (RadioButton) view.findViewById(R.id.lecturenotesprefs_inputzone_delay_automove);
		delayAutoMove.setOnCheckedChangeListener(onCheckedChangeListener);
		positionAutoMove = (RadioButton) view.findViewById(R.id.lecturenotesprefs_inputzone_position_automove);
		positionAutoMove.setOnCheckedChangeListener(onCheckedChangeListener);
		text1 = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_text1);
		fractionLandscapeValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_fraction_landscape_value);
		// Labels are filled from the loaded values before the sliders are set up. The slider
		// listeners later rewrite them with the same format strings, so a format changed here has
		// to be changed in the matching listener too.
		fractionLandscapeValue.setText(String.format(locale, "%.0f%%", heightFractionLandscape * 100));
		fractionPortraitValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_fraction_portrait_value);
		fractionPortraitValue.setText(String.format(locale, "%.0f%%", heightFractionPortrait * 100));
		buttonSizeText = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_button_size_text);
		buttonSizeValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_button_size_value);
		buttonSizeValue.setText(String.format(locale, "%.0f%%", buttonRelativeSize * 100));
		bottomSafeZoneFractionLandscapeText = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_bottomsafezone_fraction_landscape_text);
		bottomSafeZoneFractionLandscapeValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_bottomsafezone_fraction_landscape_value);
		bottomSafeZoneFractionLandscapeValue.setText(String.format(locale, "%.0f%%", bottomSafeZoneHeightFractionLandscape * 100));
		bottomSafeZoneFractionPortraitText = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_bottomsafezone_fraction_portrait_text);
		bottomSafeZoneFractionPortraitValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_bottomsafezone_fraction_portrait_value);
		bottomSafeZoneFractionPortraitValue.setText(String.format(locale, "%.0f%%", bottomSafeZoneHeightFractionPortrait * 100));
		text2 = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_text2);
		text3 = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_text3);
		leftRight1Value = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_leftright1_value);
		leftRight1Value.setText(String.format(locale, "%.1f%%", leftRight1StepSize * 100));
		leftRight1Text = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_leftright1_text);
		leftRight2Value = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_leftright2_value);
		leftRight2Value.setText(String.format(locale, "%.0f%%", leftRight2StepSize * 100));
		leftRight2Text = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_leftright2_text);
		upDownValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_updown_value);
		upDownValue.setText(String.format(locale, "%.2f%%", upDownStepSize * 100));
		text4 = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_text4);
		newLineValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_newline_value);
		newLineValue.setText(String.format(locale, "%.2f%%", newLineStepSize * 100));
		text5 = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_text5);
		indentValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_newline_indent_value);
		indentValue.setText(String.format(locale, "%.1f%%", newLineIndent * 100));
		twoFingersMinDistanceText = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_twofingers_mindistance_text);
		twoFingersDelayText = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_twofingers_delay_text);
		twoFingersMinDistanceValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_twofingers_mindistance_value);
		// Shows the pixel distance in two units: pixels / screenDensity gives inches, and that
		// times 25.4 gives millimetres. Example: with screenDensity 320, 126 px gives about 10 mm
		// and 0.39 in, printed as 10 mm/0.4 in with a narrow no-break space before each unit.
		twoFingersMinDistanceValue.setText(String.format(locale, "%.0f\u202f%s/%.1f\u202f%s", gestureMinDistance / screenDensity * 25.4f, unitMm, gestureMinDistance / screenDensity, unitInch));
		twoFingersDelayValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_twofingers_delay_value);
		// Millisecond labels are formatted with Locale.ENGLISH and %d, so the digits do not follow
		// the app locale.
		twoFingersDelayValue.setText(String.format(Locale.ENGLISH, "%d\u202f%s", gestureDelay, unitMillisecond));
		text6 = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_text6);
		passiveText = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_delay_passive_text);
		passiveValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_delay_passive_value);
		passiveValue.setText(String.format(locale, "%.0f%%", delayAutoMovePassiveFraction * 100));
		text7 = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_text7);
		keepText = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_delay_keep_text);
		keepValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_delay_keep_value);
		keepValue.setText(String.format(locale, "%.0f%%", delayAutoMoveKeepFraction * 100));
		text8 = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_text8);
		autoNewLineStepSizeValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_delay_autonewline_stepsize_value);
		autoNewLineStepSizeValue.setText(String.format(locale, "%.2f%%", delayAutoMoveAutoNewLineStepSize * 100));
		text9 = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_text9);
		text10 = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_text10);
		autoNewLineIndentValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_delay_autonewline_indent_value);
		autoNewLineIndentValue.setText(String.format(locale, "%.1f%%", delayAutoMoveAutoNewLineIndent * 100));
		text11 = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_text11);
		delayText = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_delay_delay_text);
		delayValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_delay_delay_value);
		delayValue.setText(String.format(Locale.ENGLISH, "%d\u202f%s", delayAutoMoveDelayTime, unitMillisecond));
		keep2Text = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_position_keep_text);
		keep2Value = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_position_keep_value);
		keep2Value.setText(String.format(locale, "%.0f%%", positionAutoMoveKeepFraction * 100));
		widthText = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_position_width_text);
		widthValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_position_width_value);
		widthValue.setText(String.format(locale, "%.0f%%", positionAutoMoveWidth * 100));
		activateText = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_position_activate_text);
		activateValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_position_activate_value);
		activateValue.setText(String.format(locale, "%.0f%%", positionAutoMoveActivate * 100));
		text12 = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_text12);
		text13 = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_text13);
		autoNewLine2StepSizeValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_position_autonewline_stepsize_value);
		autoNewLine2StepSizeValue.setText(String.format(locale, "%.2f%%", positionAutoMoveAutoNewLineStepSize * 100));
		text14 = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_text14);
		text15 = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_text15);
		autoNewLine2IndentValue = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_position_autonewline_indent_value);
		autoNewLine2IndentValue.setText(String.format(locale, "%.1f%%", positionAutoMoveAutoNewLineIndent * 100));
		text16 = (TextView) view.findViewById(R.id.lecturenotesprefs_inputzone_text16);
		// Every slider follows the same scheme. Progress p maps to offset + step × p, and a stored
		// value is turned back into progress by (value − offset) / step + 0.5, truncated to int,
		// which rounds to the nearest step. Progress is set before the listener is attached, so
		// this first setProgress does not run the listener or overwrite the field. The bottom safe
		// zone sliders and the height sliders later move each other through their listeners.
		bottomSafeZoneFractionLandscape = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_bottomsafezone_fraction_landscape);
		// Max 49 gives 1% to 50% in 1% steps. Example: 0.20 gives 0.19 / 0.01 + 0.5 = 19.5, which
		// truncates to 19, and 0.01 + 0.19 restores 0.20.
		bottomSafeZoneFractionLandscape.setMax(49);
		bottomSafeZoneFractionLandscape.setProgress((int)((bottomSafeZoneHeightFractionLandscape - 0.01f)/0.01f + 0.5f));
		bottomSafeZoneFractionLandscape.setOnSeekBarChangeListener(bottomSafeZoneFractionLandscapeSeekBarListener);
		bottomSafeZoneFractionPortrait = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_bottomsafezone_fraction_portrait);
		bottomSafeZoneFractionPortrait.setMax(49);
		bottomSafeZoneFractionPortrait.setProgress((int)((bottomSafeZoneHeightFractionPortrait - 0.01f)/0.01f + 0.5f));
		bottomSafeZoneFractionPortrait.setOnSeekBarChangeListener(bottomSafeZoneFractionPortraitSeekBarListener);
		fractionLandscape = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_fraction_landscape);
		fractionLandscape.setMax(49);
		// Same 1% to 50% range as the safe zone sliders. The portrait default 0.31 gives 30.5,
		// which truncates to progress 30.
		fractionLandscape.setProgress((int)((heightFractionLandscape - 0.01f)/0.01f + 0.5f));
		fractionLandscape.setOnSeekBarChangeListener(fractionLandscapeSeekBarListener);
		fractionPortrait = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_fraction_portrait);
		fractionPortrait.setMax(49);
		fractionPortrait.setProgress((int)((heightFractionPortrait - 0.01f)/0.01f + 0.5f));
		fractionPortrait.setOnSeekBarChangeListener(fractionPortraitSeekBarListener);
		buttonSize = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_button_size);
		buttonSize.setMax(30);
		// Max 30 spans 50% to 200% in 5% steps. A size of 1.0 gives 0.5 / 0.05 + 0.5 = 10.5, which
		// truncates to progress 10.
		buttonSize.setProgress((int)((buttonRelativeSize - 0.5f)/0.05f + 0.5f));
		buttonSize.setOnSeekBarChangeListener(buttonSizeSeekBarListener);
		leftRight1 = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_leftright1);
		leftRight1.setMax(78);
		// Max 78 spans 1% to 40% in 0.5% steps. A step of 0.02 gives 0.01 / 0.005 + 0.5 = 2.5,
		// which truncates to progress 2.
		leftRight1.setProgress((int)((leftRight1StepSize - 0.01f)/0.005f + 0.5f));
		leftRight1.setOnSeekBarChangeListener(leftRight1SeekBarListener);
		leftRight2 = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_leftright2);
		leftRight2.setMax(98);
		// Max 98 spans 1% to 99% in 1% steps. The default 0.90 maps to progress 89.
		leftRight2.setProgress((int)((leftRight2StepSize - 0.01f)/0.01f + 0.5f));
		leftRight2.setOnSeekBarChangeListener(leftRight2SeekBarListener);
		upDown = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_updown);
		upDown.setMax(398);
		// Max 398 spans 0.1% to 20% in 0.05% steps. Example: 0.02 gives 0.019 / 0.0005 + 0.5 =
		// 38.5, so progress 38, and 0.001 + 0.0005 × 38 gives back 0.02.
		upDown.setProgress((int)((upDownStepSize - 0.001f)/0.0005f + 0.5f));
		upDown.setOnSeekBarChangeListener(upDownSeekBarListener);
		newLine = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_newline);
		newLine.setMax(198);
		// Uses the same mapping as the up/down slider over half the range: max 198 reaches 10%.
		// The default 0.05 maps to progress 98.
		newLine.setProgress((int)((newLineStepSize - 0.001f)/0.0005f + 0.5f));
		newLine.setOnSeekBarChangeListener(newLineSeekBarListener);
		twoFingersMinDistance = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_twofingers_mindistance);
		twoFingersMinDistance.setMax(80);
		// No offset and no +0.5 here: progress is the pixel distance divided by scaleFactor and
		// truncated. So 0 to 80 steps of 2 mm cover 0 to 160 mm on screen.
		twoFingersMinDistance.setProgress((int)(gestureMinDistance / scaleFactor));
		twoFingersMinDistance.setOnSeekBarChangeListener(twoFingersMinDistanceSeekBarListener);
		twoFingersDelay = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_twofingers_delay);
		twoFingersDelay.setMax(40);
		// 100 ms per step, up to 40 steps (0 to 4000 ms). Integer division drops any remainder, so
		// a stored 250 ms becomes progress 2.
		twoFingersDelay.setProgress((int)(gestureDelay / 100));
		twoFingersDelay.setOnSeekBarChangeListener(twoFingersDelaySeekBarListener);
		indent = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_newline_indent);
		indent.setMax(100);
		// No offset, so zero indent is allowed. Max 100 at 0.5% per step covers 0% to 50%.
		indent.setProgress((int)(newLineIndent / 0.005f + 0.5f));
		indent.setOnSeekBarChangeListener(indentSeekBarListener);
		passive = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_delay_passive);
		passive.setMax(99);
		// The passive fraction may be zero: max 99 at 1% per step gives 0% to 99%.
		passive.setProgress((int)(delayAutoMovePassiveFraction / 0.01f + 0.5f));
		passive.setOnSeekBarChangeListener(delayAutoMovePassiveFractionSeekBarListener);
		keep = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_delay_keep);
		keep.setMax(98);
		// Offset 1% with max 98, so the keep fraction runs from 1% to 99% and never reaches zero.
		keep.setProgress((int)((delayAutoMoveKeepFraction - 0.01f)/0.01f + 0.5f));
		keep.setOnSeekBarChangeListener(delayAutoMoveKeepFractionSeekBarListener);
		autoNewLineStepSize = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_delay_autonewline_stepsize);
		autoNewLineStepSize.setMax(198);
		autoNewLineStepSize.setProgress((int)((delayAutoMoveAutoNewLineStepSize - 0.001f)/0.0005f + 0.5f));
		autoNewLineStepSize.setOnSeekBarChangeListener(delayAutoNewLineStepSizeSeekBarListener);
		autoNewLineIndent = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_delay_autonewline_indent);
		autoNewLineIndent.setMax(100);
		autoNewLineIndent.setProgress((int)(delayAutoMoveAutoNewLineIndent / 0.005f + 0.5f));
		autoNewLineIndent.setOnSeekBarChangeListener(delayAutoNewLineIndentSeekBarListener);
		delay = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_delay_delay);
		delay.setMax(40);
		// 50 ms per step, 0 to 2000 ms. Integer division truncates, so a stored 120 ms becomes
		// progress 2, which the listener would turn back into 100 ms.
		delay.setProgress((int)(delayAutoMoveDelayTime / 50));
		delay.setOnSeekBarChangeListener(delayAutoMoveDelayTimeSeekBarListener);
		keep2 = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_position_keep);
		keep2.setMax(98);
		keep2.setProgress((int)((positionAutoMoveKeepFraction - 0.01f)/0.01f + 0.5f));
		keep2.setOnSeekBarChangeListener(positionAutoMoveKeepFractionSeekBarListener);
		width = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_position_width);
		width.setMax(98);
		width.setProgress((int)((positionAutoMoveWidth - 0.01f)/0.01f + 0.5f));
		width.setOnSeekBarChangeListener(positionAutoMoveWidthSeekBarListener);
		activate = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_position_activate);
		activate.setMax(96);
		// Offset 0.03 with max 96 gives 3% to 99%. 3% is the smallest activate value that still
		// fits the smallest keep and width: 0.01 + 0.01 + 0.01.
		activate.setProgress((int)((positionAutoMoveActivate - 0.03f)/0.01f + 0.5f));
		activate.setOnSeekBarChangeListener(positionAutoMoveActivateSeekBarListener);
		autoNewLine2StepSize = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_position_autonewline_stepsize);
		autoNewLine2StepSize.setMax(198);
		autoNewLine2StepSize.setProgress((int)((positionAutoMoveAutoNewLineStepSize - 0.001f)/0.0005f + 0.5f));
		autoNewLine2StepSize.setOnSeekBarChangeListener(positionAutoNewLineStepSizeSeekBarListener);
		autoNewLine2Indent = (SeekBar) view.findViewById(R.id.lecturenotesprefs_inputzone_position_autonewline_indent);
		autoNewLine2Indent.setMax(100);
		autoNewLine2Indent.setProgress((int)(positionAutoMoveAutoNewLineIndent / 0.005f + 0.5f));
		autoNewLine2Indent.setOnSeekBarChangeListener(positionAutoNewLineIndentSeekBarListener);

		/** Set the styles per the selected theme and dialog size */

		boolean useDarkTheme = LectureNotesPrefs.getUseDarkTheme(context);
		int dialogSize = LectureNotesPrefs.getDialogSize(context);
		LectureNotes.setDialogPreferencePartTitleStyle(text1, useDarkTheme, dialogSize);
		LectureNotes.setDialogPreferencePartTitleStyle(text3, useDarkTheme, dialogSize);
		LectureNotes.setDialogPreferencePartTitleStyle(text6, useDarkTheme, dialogSize);

		/** Set the controls from the preferences */

		if (LectureNotesPrefs.getInputZoneShowButtons(context) == true) {
			showButtonsChecked.setChecked(true);
		} else {
			buttonSize.setEnabled(false);
			buttonSizeValue.setEnabled(false);
			buttonSizeText.setEnabled(false);
			zoomButtonsRadio.setEnabled(false);
			undoRedoButtonsRadio.setEnabled(false);
			undoDirectionButtonsRadio.setEnabled(false);
		}
		// Any stored button type other than UndoRedo or UndoDirection selects the zoom radio.
		switch (LectureNotesPrefs.getInputZoneButtons(context)) {
			case UndoRedo: undoRedoButtonsRadio.setChecked(true);  break;
			case UndoDirection: undoDirectionButtonsRadio.setChecked(true); break;
			default: zoomButtonsRadio.setChecked(true);
		}
		if (LectureNotesPrefs.getInputZoneOpaque(context) == true) {
			opaqueChecked.setChecked(true);
		}
		if (LectureNotesPrefs.getInputZoneAllDisplayedLayers(context) == true) {
			allDisplayedLayersChecked.setChecked(true);
		}
		if (LectureNotesPrefs.getInputZoneIcon(context) == true) {
			iconChecked.setChecked(true);
		}
		if (LectureNotesPrefs.getInputZoneSafeZone(context) == true) {
			safeZoneChecked.setChecked(true);
		}
		// Whether stylus-only input is offered comes from a flag in the app's own
		// SharedPreferences, which defaults to false. Without it the stylus box is hidden, but its
		// checked state is still passed to setInputZone on close.
		boolean stylusOnlyHardwareSupported = context.getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean(appName + ":stylusOnlyHardwareSupported", false);
		if (stylusOnlyHardwareSupported) {
			if (LectureNotesPrefs.getInputZoneUseStylus(context) == true) {
				useStylusChecked.setChecked(true);
			}
		} else {
			useStylusChecked.setVisibility(View.GONE);
		}
		if (LectureNotesPrefs.getInputZoneNewPage(context) == true) {
			newPageChecked.setChecked(true);
		}
		// When the bottom safe zone is off, both fraction sliders, their labels and text2 are
		// disabled. Their fractions are still saved on close.
		if (LectureNotesPrefs.getInputZoneBottomSafeZone(context)) {
			bottomSafeZoneChecked.setChecked(true);
		} else {
			bottomSafeZoneFractionLandscapeText.setEnabled(false);
			bottomSafeZoneFractionLandscape.setEnabled(false);
			bottomSafeZoneFractionLandscapeValue.setEnabled(false);
			bottomSafeZoneFractionPortraitText.setEnabled(false);
			bottomSafeZoneFractionPortrait.setEnabled(false);
			bottomSafeZoneFractionPortraitValue.setEnabled(false);
			text2.setEnabled(false);
		}
		// With automatic up/down adjustment on, the manual step slider and its labels are
		// disabled. The step value itself is still kept and saved.
		if (LectureNotesPrefs.getInputZoneUpDownAdjust(context)) {
			upDownAdjustChecked.setChecked(true);
			upDown.setEnabled(false);
			upDownValue.setEnabled(false);
			text4.setEnabled(false);
		}
		if (LectureNotesPrefs.getInputZoneNewLineAdjust(context)) {
			newLineAdjustChecked.setChecked(true);
			newLine.setEnabled(false);
			newLineValue.setEnabled(false);
			text5.setEnabled(false);
		}
		if (LectureNotesPrefs.getInputZoneTwoFingers(context)) {
			twoFingersChecked.setChecked(true);
		} else {
			twoFingersMinDistanceText.setEnabled(false);
			twoFingersMinDistance.setEnabled(false);
			twoFingersMinDistanceValue.setEnabled(false);
			twoFingersDelayText.setEnabled(false);
			twoFingersDelay.setEnabled(false);
			twoFingersDelayValue.setEnabled(false);
		}
		// The auto-new-line boxes are checked here, before the auto-move block below. The mode
		// radios' listener reads these boxes to decide which parts of each section to enable.
		if (LectureNotesPrefs.getInputZoneDelayAutoMoveAutoNewLine(context)) {
			autoNewLineChecked.setChecked(true);
		}
		if (LectureNotesPrefs.getInputZoneDelayAutoMoveAutoNewLineAdjust(context)) {
			autoNewLineStepSizeAdjustChecked.setChecked(true);
			autoNewLineStepSize.setEnabled(false);
			autoNewLineStepSizeValue.setEnabled(false);
			text9.setEnabled(false);
		}
		if (LectureNotesPrefs.getInputZonePositionAutoMoveAutoNewLine(context)) {
			autoNewLine2Checked.setChecked(true);
		}
		if (LectureNotesPrefs.getInputZonePositionAutoMoveAutoNewLineAdjust(context)) {
			autoNewLine2StepSizeAdjustChecked.setChecked(true);
			autoNewLine2StepSize.setEnabled(false);
			autoNewLine2StepSizeValue.setEnabled(false);
			text14.setEnabled(false);
		}
		// Any direction other than LeftToRight selects the right-to-left radio.
		if (writingDirection == LectureNotesPrefs.InputZoneWritingDirection.LeftToRight) {
			leftToRight.setChecked(true);
		} else {
			rightToLeft.setChecked(true);
		}
		// Checking a mode radio runs the shared listener, which sets leftRightSecondMode again and
		// enables that mode's slider. The lines here then disable the other mode's slider
		// directly.
		if (leftRightSecondMode) {
			leftRight1Button.setChecked(false);
			leftRight2Button.setChecked(true);
			leftRight1.setEnabled(false);
			leftRight1Value.setEnabled(false);
			leftRight1Text.setEnabled(false);
		} else {
			leftRight1Button.setChecked(true);
			leftRight2Button.setChecked(false);
			leftRight2.setEnabled(false);
			leftRight2Value.setEnabled(false);
			leftRight2Text.setEnabled(false);
		}
		// For Delay or Position, checking the mode radio runs the shared listener. That listener
		// enables the section for that mode, with the auto-new-line parts following their boxes.
		// The lines in each case then disable every control of the other mode.
		if (LectureNotesPrefs.getInputZoneAutoMove(context)) {
			switch(LectureNotesPrefs.getInputZoneAutoMoveMode(context)) {
				case Delay:
					noAutoMove.setChecked(false);
					delayAutoMove.setChecked(true);
					positionAutoMove.setChecked(false);
					keep2Text.setEnabled(false);
					keep2.setEnabled(false);
					keep2Value.setEnabled(false);
					widthText.setEnabled(false);
					width.setEnabled(false);
					widthValue.setEnabled(false);
					activateText.setEnabled(false);
					activate.setEnabled(false);
					activateValue.setEnabled(false);
					text12.setEnabled(false);
					autoNewLine2Checked.setEnabled(false);
					text13.setEnabled(false);
					autoNewLine2StepSize.setEnabled(false);
					autoNewLine2StepSizeValue.setEnabled(false);
					text14.setEnabled(false);
					autoNewLine2StepSizeAdjustChecked.setEnabled(false);
					text15.setEnabled(false);
					autoNewLine2Indent.setEnabled(false);
					autoNewLine2IndentValue.setEnabled(false);
					text16.setEnabled(false);
				break;
				case Position:
					noAutoMove.setChecked(false);
					delayAutoMove.setChecked(false);
					positionAutoMove.setChecked(true);
					passiveText.setEnabled(false);
					passive.setEnabled(false);
					passiveValue.setEnabled(false);
					text7.setEnabled(false);
					keepText.setEnabled(false);
					keep.setEnabled(false);
					keepValue.setEnabled(false);
					autoNewLineChecked.setEnabled(false);
					text8.setEnabled(false);
					autoNewLineStepSize.setEnabled(false);
					autoNewLineStepSizeValue.setEnabled(false);
					text9.setEnabled(false);
					autoNewLineStepSizeAdjustChecked.setEnabled(false);
					text10.setEnabled(false);
					autoNewLineIndent.setEnabled(false);
					autoNewLineIndentValue.setEnabled(false);
					text11.setEnabled(false);
					delayText.setEnabled(false);
					delay.setEnabled(false);
					delayValue.setEnabled(false);
				break;
			}
		} else {
			// With auto move off, every control of both modes is disabled. Their values are kept
			// and still saved on close.
			noAutoMove.setChecked(true);
			delayAutoMove.setChecked(false);
			positionAutoMove.setChecked(false);
			passiveText.setEnabled(false);
			passive.setEnabled(false);
			passiveValue.setEnabled(false);
			text7.setEnabled(false);
			keepText.setEnabled(false);
			keep.setEnabled(false);
			keepValue.setEnabled(false);
			autoNewLineChecked.setEnabled(false);
			text8.setEnabled(false);
			autoNewLineStepSize.setEnabled(false);
			autoNewLineStepSizeValue.setEnabled(false);
			text9.setEnabled(false);
			autoNewLineStepSizeAdjustChecked.setEnabled(false);
			text10.setEnabled(false);
			autoNewLineIndent.setEnabled(false);
			autoNewLineIndentValue.setEnabled(false);
			text11.setEnabled(false);
			delayText.setEnabled(false);
			delay.setEnabled(false);
			delayValue.setEnabled(false);
			keep2Text.setEnabled(false);
			keep2.setEnabled(false);
			keep2Value.setEnabled(false);
			widthText.setEnabled(false);
			width.setEnabled(false);
			widthValue.setEnabled(false);
			activateText.setEnabled(false);
			activate.setEnabled(false);
			activateValue.setEnabled(false);
			text12.setEnabled(false);
			autoNewLine2Checked.setEnabled(false);
			text13.setEnabled(false);
			autoNewLine2StepSize.setEnabled(false);
			autoNewLine2StepSizeValue.setEnabled(false);
			text14.setEnabled(false);
			autoNewLine2StepSizeAdjustChecked.setEnabled(false);
			text15.setEnabled(false);
			autoNewLine2Indent.setEnabled(false);
			autoNewLine2IndentValue.setEnabled(false);
			text16.setEnabled(false);
		}

		/** Set the padding of the view depending on whether it is shown full screen */

		fullScreen = Communication.willShowFullScreen(view);
		if (fullScreen) {
			Communication.setFullScreenDialogPadding(view);
		} else {
			Communication.setDialogPadding(view);
		}

		return view;
	}

	/** Set the theme of the dialog */

	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Relies on onCreateDialogView having set fullScreen before the builder is prepared;
		// otherwise the initial false selects the normal theme. The theme is set before the
		// superclass prepares the builder.
		if (fullScreen) {
			Communication.setFullScreenAlertDialogBuilderTheme(builder);
		} else {
			Communication.setAlertDialogBuilderTheme(builder);
		}
		super.onPrepareDialogBuilder(builder);
	}

	/** Show the dialog in full screen if necessary */

	@Override
	public void showDialog(Bundle state) {
		// The dialog only exists after super.showDialog returns, so the full-screen controller is
		// attached afterwards, to the dialog from getDialog().
		super.showDialog(state);
		if (fullScreen) {
			Communication.setFullScreenPreferenceDialogController(getDialog());
		}
	}

	/** Handle a user's click on the dialog. Persist the preference status accordingly. */

	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// Nothing is written on cancel. Field edits made while the dialog was open are dropped,
		// and the fields are reloaded from preferences the next time the view is built.
		if (positiveResult) {

			// Values come from two places: fields kept up to date by the slider and radio
			// listeners, and the current checked state of each check box. The button type is
			// chosen by priority: UndoDirection, then UndoRedo, else Zoom. Settings of disabled
			// sections are saved as they stand, for example the safe zone fractions while the safe
			// zone is off.
			LectureNotesPrefs.setInputZone(context, heightFractionLandscape, heightFractionPortrait, showButtonsChecked.isChecked(), buttonRelativeSize,
					undoDirectionButtonsRadio.isChecked() ? LectureNotesPrefs.InputZoneButtons.UndoDirection :
							undoRedoButtonsRadio.isChecked() ? LectureNotesPrefs.InputZoneButtons.UndoRedo :
									LectureNotesPrefs.InputZoneButtons.Zoom,
					opaqueChecked.isChecked(), allDisplayedLayersChecked.isChecked(), iconChecked.isChecked(), safeZoneChecked.isChecked(), writingDirection,
					useStylusChecked.isChecked(), newPageChecked.isChecked(), bottomSafeZoneChecked.isChecked(), bottomSafeZoneHeightFractionLandscape, bottomSafeZoneHeightFractionPortrait,
					leftRight1StepSize, leftRight2StepSize, leftRightSecondMode, upDownStepSize, upDownAdjustChecked.isChecked(), newLineStepSize,
					newLineAdjustChecked.isChecked(), newLineIndent, twoFingersChecked.isChecked(), gestureMinDistance, gestureDelay,
					autoMove, autoMoveMode, delayAutoMovePassiveFraction, delayAutoMoveKeepFraction, autoNewLineChecked.isChecked(), delayAutoMoveAutoNewLineStepSize, autoNewLineStepSizeAdjustChecked.isChecked(), delayAutoMoveAutoNewLineIndent,
					delayAutoMoveDelayTime, positionAutoMoveKeepFraction, positionAutoMoveWidth, positionAutoMoveActivate, autoNewLine2Checked.isChecked(), positionAutoMoveAutoNewLineStepSize, autoNewLine2StepSizeAdjustChecked.isChecked(), positionAutoMoveAutoNewLineIndent);
		}
	}

	/** Define listener for fraction landscape SeekBar */

	private final SeekBar.OnSeekBarChangeListener fractionLandscapeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Maps progress to 1%–50%. If the bottom safe zone is on and the sum would pass 75%, the
		// safe zone gives way. Example: height 0.60 with safe zone 0.20 lowers the safe zone to
		// 0.15 and sets its slider to 14, which runs that slider's listener and rewrites its field
		// from the progress. With the safe zone off, nothing is clamped here; the check box
		// applies the limit when it is switched on.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			heightFractionLandscape = 0.01f + 0.01f * progress;
			if (bottomSafeZoneChecked.isChecked() && (heightFractionLandscape + bottomSafeZoneHeightFractionLandscape > 0.75f)) {
				bottomSafeZoneHeightFractionLandscape = 0.75f - heightFractionLandscape;
				bottomSafeZoneFractionLandscape.setProgress((int)((bottomSafeZoneHeightFractionLandscape - 0.01f)/0.01f + 0.5f));
			}
			fractionLandscapeValue.setText(String.format(locale, "%.0f%%", heightFractionLandscape * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for fraction portrait SeekBar */

	private final SeekBar.OnSeekBarChangeListener fractionPortraitSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Works like the landscape height listener, for the portrait pair. Example: height 0.45
		// with safe zone 0.39 gives 0.84 > 0.75, so the safe zone drops to 0.30 and its slider to
		// progress 29.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			heightFractionPortrait = 0.01f + 0.01f * progress;
			if (bottomSafeZoneChecked.isChecked() && (heightFractionPortrait + bottomSafeZoneHeightFractionPortrait > 0.75f)) {
				bottomSafeZoneHeightFractionPortrait = 0.75f - heightFractionPortrait;
				bottomSafeZoneFractionPortrait.setProgress((int) ((bottomSafeZoneHeightFractionPortrait - 0.01f) / 0.01f + 0.5f));
			}
			fractionPortraitValue.setText(String.format(locale, "%.0f%%", heightFractionPortrait * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for buttonSize SeekBar */

	private final SeekBar.OnSeekBarChangeListener buttonSizeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Size is 0.5 + 0.05 × progress. Progress 10 gives 1.0, shown as 100%.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			buttonRelativeSize = 0.5f + 0.05f * progress;
			buttonSizeValue.setText(String.format(locale, "%.0f%%", buttonRelativeSize * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for leftRight1 SeekBar */

	private final SeekBar.OnSeekBarChangeListener leftRight1SeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Uses 0.5% steps, so the label keeps one decimal. Progress 3 gives 0.025, shown as 2.5%.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			leftRight1StepSize = 0.01f + 0.005f * progress;
			leftRight1Value.setText(String.format(locale, "%.1f%%", leftRight1StepSize * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for leftRight2 SeekBar */

	private final SeekBar.OnSeekBarChangeListener leftRight2SeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Uses 1% steps, so whole percentages are shown. Progress 89 gives 0.90, shown as 90%.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			leftRight2StepSize = 0.01f + 0.01f * progress;
			leftRight2Value.setText(String.format(locale, "%.0f%%", leftRight2StepSize * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for updown SeekBar */

	private final SeekBar.OnSeekBarChangeListener upDownSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Uses 0.05% steps, so two decimals are shown. Progress 1 gives 0.0015, shown as 0.15%.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			upDownStepSize = 0.001f + 0.0005f * progress;
			upDownValue.setText(String.format(locale, "%.2f%%", upDownStepSize * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for newline SeekBar */

	private final SeekBar.OnSeekBarChangeListener newLineSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Uses the same mapping as the up/down slider, with max 198 ending at 10%. Progress 98
		// gives 0.05, shown as 5.00%.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			newLineStepSize = 0.001f + 0.0005f * progress;
			newLineValue.setText(String.format(locale, "%.2f%%", newLineStepSize * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for bottomSafeZoneFractionLandscape SeekBar */

	private final SeekBar.OnSeekBarChangeListener bottomSafeZoneFractionLandscapeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Here the height gives way instead. This check ignores the safe zone check box, but the
		// slider is disabled while the box is off. It therefore moves only when the box is on, or
		// when the height listener or the check box sets its progress. Example: safe zone 0.30
		// with height 0.50 lowers the height to 0.45 and its slider to progress 44.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			bottomSafeZoneHeightFractionLandscape = 0.01f + 0.01f * progress;
			if (heightFractionLandscape + bottomSafeZoneHeightFractionLandscape > 0.75f) {
				heightFractionLandscape = 0.75f - bottomSafeZoneHeightFractionLandscape;
				fractionLandscape.setProgress((int) ((heightFractionLandscape - 0.01f) / 0.01f + 0.5f));
			}
			bottomSafeZoneFractionLandscapeValue.setText(String.format(locale, "%.0f%%", bottomSafeZoneHeightFractionLandscape * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for bottomSafeZoneFractionPortrait SeekBar */

	private final SeekBar.OnSeekBarChangeListener bottomSafeZoneFractionPortraitSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Works like the landscape safe zone listener, for the portrait pair. Example: safe zone
		// 0.40 with height 0.40 lowers the height to 0.35 and its slider to progress 34.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			bottomSafeZoneHeightFractionPortrait = 0.01f + 0.01f * progress;
			if (heightFractionPortrait + bottomSafeZoneHeightFractionPortrait > 0.75f) {
				heightFractionPortrait = 0.75f - bottomSafeZoneHeightFractionPortrait;
				fractionPortrait.setProgress((int)((heightFractionPortrait - 0.01f)/0.01f + 0.5f));
			}
			bottomSafeZoneFractionPortraitValue.setText(String.format(locale, "%.0f%%", bottomSafeZoneHeightFractionPortrait * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for twoFingersMinDistance SeekBar */

	private final SeekBar.OnSeekBarChangeListener twoFingersMinDistanceSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Each step is scaleFactor pixels, 2 mm on this screen. The value is stored in pixels, so
		// the same saved setting spans a different length on a screen with another density.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			gestureMinDistance = progress * scaleFactor;
			twoFingersMinDistanceValue.setText(String.format(locale, "%.0f\u202f%s/%.1f\u202f%s", gestureMinDistance / screenDensity * 25.4f, unitMm, gestureMinDistance / screenDensity, unitInch));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for twoFingersDelay SeekBar */

	private final SeekBar.OnSeekBarChangeListener twoFingersDelaySeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// 100 ms per step, computed as a long. Progress 40 gives 4000 ms.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			gestureDelay = progress * 100L;
			twoFingersDelayValue.setText(String.format(Locale.ENGLISH, "%d\u202f%s", gestureDelay, unitMillisecond));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for indent SeekBar */

	private final SeekBar.OnSeekBarChangeListener indentSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// No offset, so progress 0 means no indent. Progress 100 gives 0.5, shown as 50.0%.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			newLineIndent = progress * 0.005f;
			indentValue.setText(String.format(locale, "%.1f%%", newLineIndent * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for delayAutoMovePassiveFraction SeekBar */

	private final SeekBar.OnSeekBarChangeListener delayAutoMovePassiveFractionSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Zero is allowed here. Progress 99 gives 0.99, shown as 99%.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			delayAutoMovePassiveFraction = 0.01f * progress;
			passiveValue.setText(String.format(locale, "%.0f%%", delayAutoMovePassiveFraction * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for delayAutoMoveKeepFraction SeekBar */

	private final SeekBar.OnSeekBarChangeListener delayAutoMoveKeepFractionSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Offset 1%, so progress 0 still keeps 1%.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			delayAutoMoveKeepFraction = 0.01f + 0.01f * progress;
			keepValue.setText(String.format(locale, "%.0f%%", delayAutoMoveKeepFraction * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for delayAutoMoveAutoNewLineStepSize SeekBar */

	private final SeekBar.OnSeekBarChangeListener delayAutoNewLineStepSizeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Uses the same 0.1% to 10% mapping as the manual new-line slider. Progress 198 gives 0.1.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			delayAutoMoveAutoNewLineStepSize = 0.001f + 0.0005f * progress;
			autoNewLineStepSizeValue.setText(String.format(locale, "%.2f%%", delayAutoMoveAutoNewLineStepSize * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for delayAutoMoveAutoNewLineIndent SeekBar */

	private final SeekBar.OnSeekBarChangeListener delayAutoNewLineIndentSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Uses the same 0% to 50% mapping as the manual indent slider.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			delayAutoMoveAutoNewLineIndent = progress * 0.005f;
			autoNewLineIndentValue.setText(String.format(locale, "%.1f%%", delayAutoMoveAutoNewLineIndent * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for delayAutoMoveDelayTime SeekBar */

	private final SeekBar.OnSeekBarChangeListener delayAutoMoveDelayTimeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// The product progress × 50 is computed as an int and widened to long. At most it is 40 ×
		// 50 = 2000 ms.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			delayAutoMoveDelayTime = progress * 50;
			delayValue.setText(String.format(Locale.ENGLISH, "%d\u202f%s", delayAutoMoveDelayTime, unitMillisecond));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for positionAutoMoveKeepFraction SeekBar */

	private final SeekBar.OnSeekBarChangeListener positionAutoMoveKeepFractionSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Keep changed. If the rule keep + width + 0.01 ≤ activate now fails, activate is raised
		// when there is room, otherwise keep is pulled back.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			positionAutoMoveKeepFraction = 0.01f + 0.01f * progress;
			if (positionAutoMoveKeepFraction + positionAutoMoveWidth + 0.01f > positionAutoMoveActivate) {   // Adjust as needed if not consistent
				// Raising activate is possible only while keep + width ≤ 0.98, because activate
				// tops out at 0.99. Example: keep 0.30, width 0.20, activate 0.50 gives 0.51 >
				// 0.50, so activate becomes 0.51 and its slider 48. That setProgress runs the
				// activate listener, which recomputes activate from the progress.
				if (positionAutoMoveKeepFraction + positionAutoMoveWidth <= 0.98f) {
					positionAutoMoveActivate = positionAutoMoveKeepFraction + positionAutoMoveWidth + 0.01f;
					activate.setProgress((int) ((positionAutoMoveActivate - 0.03f) / 0.01f + 0.5f));
				} else {
					// No room left above: keep is pulled back instead. Example: width 0.50,
					// activate 0.99 and keep set to 0.60 give keep 0.48 and slider 47. Resetting
					// this slider re-enters this listener with the new progress.
					positionAutoMoveKeepFraction = positionAutoMoveActivate - positionAutoMoveWidth - 0.01f;
					keep2.setProgress((int) ((positionAutoMoveKeepFraction - 0.01f) / 0.01f + 0.5f));
				}
			}
			// Both labels are refreshed, since either keep or activate may have been adjusted.
			keep2Value.setText(String.format(locale, "%.0f%%", positionAutoMoveKeepFraction * 100));
			activateValue.setText(String.format(locale, "%.0f%%", positionAutoMoveActivate * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for positionAutoMoveWidth SeekBar */

	private final SeekBar.OnSeekBarChangeListener positionAutoMoveWidthSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Width changed. This mirrors the keep listener, with width as the value pulled back when
		// activate cannot rise.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			positionAutoMoveWidth = 0.01f + 0.01f * progress;
			if (positionAutoMoveKeepFraction + positionAutoMoveWidth + 0.01f > positionAutoMoveActivate) {   // Adjust as needed if not consistent
				// Activate is raised only while keep + width ≤ 0.98. Example: keep 0.10, activate
				// 0.30 and width set to 0.25 give 0.36 > 0.30, so activate becomes 0.36 and its
				// slider 33.
				if (positionAutoMoveKeepFraction + positionAutoMoveWidth <= 0.98f) {
					positionAutoMoveActivate = positionAutoMoveKeepFraction + positionAutoMoveWidth + 0.01f;
					activate.setProgress((int) ((positionAutoMoveActivate - 0.03f) / 0.01f + 0.5f));
				} else {
					// Example: keep 0.40, activate 0.99 and width set to 0.70 give 1.10 > 0.98, so
					// width drops to 0.58 and its slider to 57. Resetting the slider re-enters
					// this listener with that progress.
					positionAutoMoveWidth = positionAutoMoveActivate - positionAutoMoveKeepFraction - 0.01f;
					width.setProgress((int) ((positionAutoMoveWidth - 0.01f) / 0.01f + 0.5f));
				}
			}
			widthValue.setText(String.format(locale, "%.0f%%", positionAutoMoveWidth * 100));
			activateValue.setText(String.format(locale, "%.0f%%", positionAutoMoveActivate * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for positionAutoMoveActivate SeekBar */

	private final SeekBar.OnSeekBarChangeListener positionAutoMoveActivateSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Activate is the value that yields in this listener. A position that leaves less than 1%
		// above keep + width is pushed back up, and the slider is reset, which re-enters this
		// listener with the clamped progress.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			positionAutoMoveActivate = 0.03f + 0.01f * progress;
			if (positionAutoMoveKeepFraction + positionAutoMoveWidth + 0.01f > positionAutoMoveActivate) {   // Adjust as needed if not consistent
				// Example: keep 0.10, width 0.20 and the slider moved to 0.25 set activate back to
				// 0.31 and the slider to progress 28.
				positionAutoMoveActivate = positionAutoMoveKeepFraction + positionAutoMoveWidth + 0.01f;
				activate.setProgress((int) ((positionAutoMoveActivate - 0.03f) / 0.01f + 0.5f));
			}
			activateValue.setText(String.format(locale, "%.0f%%", positionAutoMoveActivate * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for positionAutoMoveAutoNewLineStepSize SeekBar */

	private final SeekBar.OnSeekBarChangeListener positionAutoNewLineStepSizeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			positionAutoMoveAutoNewLineStepSize = 0.001f + 0.0005f * progress;
			// Uses the same 0.1% to 10% mapping as the delay mode's auto-new-line step slider.
			autoNewLine2StepSizeValue.setText(String.format(locale, "%.2f%%", positionAutoMoveAutoNewLineStepSize * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Define listener for positionAutoMoveAutoNewLineIndent SeekBar */

	private final SeekBar.OnSeekBarChangeListener positionAutoNewLineIndentSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			/** Show the new value */

			positionAutoMoveAutoNewLineIndent = progress * 0.005f;
			// Uses the same 0% to 50% mapping as the other indent sliders.
			autoNewLine2IndentValue.setText(String.format(locale, "%.1f%%", positionAutoMoveAutoNewLineIndent * 100));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};

	/** Listener for all check boxes and radio buttons */

	private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Returns at once for a disabled button, so checks set in code on disabled controls,
			// as during view setup, trigger nothing else. Each case has a checked branch and an
			// unchecked branch. When one radio's branch unchecks another radio, the unchecked
			// branch of that other radio runs, and that is what disables the section being left.
			if (!buttonView.isEnabled()) return;
			switch(buttonView.getId()) {

				case R.id.lecturenotesprefs_inputzone_show_buttons_checked:
					// Turning buttons on re-enables the size slider and all three button-type
					// radios; turning them off disables the same set.
					if (isChecked) {
						buttonSize.setEnabled(true);
						buttonSizeValue.setEnabled(true);
						buttonSizeText.setEnabled(true);
						zoomButtonsRadio.setEnabled(true);
						undoRedoButtonsRadio.setEnabled(true);
						undoDirectionButtonsRadio.setEnabled(true);
					} else {
						buttonSize.setEnabled(false);
						buttonSizeValue.setEnabled(false);
						buttonSizeText.setEnabled(false);
						zoomButtonsRadio.setEnabled(false);
						undoRedoButtonsRadio.setEnabled(false);
						undoDirectionButtonsRadio.setEnabled(false);
					}
				break;

				case R.id.lecturenotesprefs_inputzone_zoom_buttons:
					// Radios are kept exclusive in code. Checking one unchecks the other two,
					// whose own cases do nothing when unchecked.
					if (isChecked) {
						undoRedoButtonsRadio.setChecked(false);
						undoDirectionButtonsRadio.setChecked(false);
					}
				break;

				case R.id.lecturenotesprefs_inputzone_undoredo_buttons:
					if (isChecked) {
						zoomButtonsRadio.setChecked(false);
						undoDirectionButtonsRadio.setChecked(false);
					}
				break;

				case R.id.lecturenotesprefs_inputzone_undodirection_buttons:
					if (isChecked) {
						zoomButtonsRadio.setChecked(false);
						undoRedoButtonsRadio.setChecked(false);
					}
				break;

				case R.id.lecturenotesprefs_inputzone_lefttoright:
					// Only the newly checked direction sets the field; the unchecked call is
					// ignored.
					if (isChecked) {
						writingDirection = LectureNotesPrefs.InputZoneWritingDirection.LeftToRight;
					}
				break;

				case R.id.lecturenotesprefs_inputzone_righttoleft:
					if (isChecked) {
						writingDirection = LectureNotesPrefs.InputZoneWritingDirection.RightToLeft;
					}
				break;

				case R.id.lecturenotesprefs_inputzone_bottomsafezone_checked:
					// Switching the bottom safe zone on applies the 75% limit again for both
					// orientations by shrinking the safe zone. The height sliders could have grown
					// while the box was off. Example: height 0.60 with a stored safe zone of 0.20
					// shrinks the safe zone to 0.15.
					if (isChecked) {
						bottomSafeZoneFractionLandscapeText.setEnabled(true);
						bottomSafeZoneFractionLandscape.setEnabled(true);
						bottomSafeZoneFractionLandscapeValue.setEnabled(true);
						bottomSafeZoneFractionPortraitText.setEnabled(true);
						bottomSafeZoneFractionPortrait.setEnabled(true);
						bottomSafeZoneFractionPortraitValue.setEnabled(true);
						text2.setEnabled(true);
						if (heightFractionLandscape + bottomSafeZoneHeightFractionLandscape > 0.75f) {
							bottomSafeZoneHeightFractionLandscape = 0.75f - heightFractionLandscape;
							bottomSafeZoneFractionLandscape.setProgress((int)((bottomSafeZoneHeightFractionLandscape - 0.01f)/0.01f + 0.5f));
						}
						if (heightFractionPortrait + bottomSafeZoneHeightFractionPortrait > 0.75f) {
							bottomSafeZoneHeightFractionPortrait = 0.75f - heightFractionPortrait;
							bottomSafeZoneFractionPortrait.setProgress((int)((bottomSafeZoneHeightFractionPortrait - 0.01f)/0.01f + 0.5f));
						}
					} else {
						bottomSafeZoneFractionLandscapeText.setEnabled(false);
						bottomSafeZoneFractionLandscape.setEnabled(false);
						bottomSafeZoneFractionLandscapeValue.setEnabled(false);
						bottomSafeZoneFractionPortraitText.setEnabled(false);
						bottomSafeZoneFractionPortrait.setEnabled(false);
						bottomSafeZoneFractionPortraitValue.setEnabled(false);
						text2.setEnabled(false);
					}
				break;

				case R.id.lecturenotesprefs_inputzone_leftright1_button:
					// Checking sets the mode and unchecks the second button, whose unchecked
					// branch disables the second slider. This case's own unchecked branch disables
					// the first slider when the second mode is chosen.
					if (isChecked) {
						leftRightSecondMode = false;
						leftRight2Button.setChecked(false);
						leftRight1.setEnabled(true);
						leftRight1Value.setEnabled(true);
						leftRight1Text.setEnabled(true);
					} else {
						leftRight1.setEnabled(false);
						leftRight1Value.setEnabled(false);
						leftRight1Text.setEnabled(false);
					}
				break;

				case R.id.lecturenotesprefs_inputzone_leftright2_button:
					if (isChecked) {
						leftRightSecondMode = true;
						leftRight1Button.setChecked(false);
						leftRight2.setEnabled(true);
						leftRight2Value.setEnabled(true);
						leftRight2Text.setEnabled(true);
					} else {
						leftRight2.setEnabled(false);
						leftRight2Value.setEnabled(false);
						leftRight2Text.setEnabled(false);
					}
				break;

				case R.id.lecturenotesprefs_inputzone_updown_adjust_checked:
					// Checked means the step is adjusted automatically, so the manual slider and
					// its labels are disabled. Unchecking enables them again.
					if (isChecked) {
						upDown.setEnabled(false);
						upDownValue.setEnabled(false);
						text4.setEnabled(false);
					} else {
						upDown.setEnabled(true);
						upDownValue.setEnabled(true);
						text4.setEnabled(true);
					}
				break;

				case R.id.lecturenotesprefs_inputzone_newline_adjust_checked:
					if (isChecked) {
						newLine.setEnabled(false);
						newLineValue.setEnabled(false);
						text5.setEnabled(false);
					} else {
						newLine.setEnabled(true);
						newLineValue.setEnabled(true);
						text5.setEnabled(true);
					}
				break;

				case R.id.lecturenotesprefs_inputzone_twofingers_checked:
					// The two-finger gesture settings, distance and delay, are enabled only while
					// two-finger gestures are on.
					if (isChecked) {
						twoFingersMinDistanceText.setEnabled(true);
						twoFingersMinDistance.setEnabled(true);
						twoFingersMinDistanceValue.setEnabled(true);
						twoFingersDelayText.setEnabled(true);
						twoFingersDelay.setEnabled(true);
						twoFingersDelayValue.setEnabled(true);
					} else {
						twoFingersMinDistanceText.setEnabled(false);
						twoFingersMinDistance.setEnabled(false);
						twoFingersMinDistanceValue.setEnabled(false);
						twoFingersDelayText.setEnabled(false);
						twoFingersDelay.setEnabled(false);
						twoFingersDelayValue.setEnabled(false);
					}
				break;

				case R.id.lecturenotesprefs_inputzone_no_automove:
					// Only unchecks the other two radios, whose unchecked branches disable both
					// mode sections. The mode is reset to Delay while autoMove is false.
					if (isChecked) {
						autoMove = false;
						autoMoveMode = LectureNotesPrefs.InputZoneAutoMoveMode.Delay;
						delayAutoMove.setChecked(false);
						positionAutoMove.setChecked(false);
					}
				break;

				case R.id.lecturenotesprefs_inputzone_delay_automove:
					if (isChecked) {
						// Re-enables the delay section, but its auto-new-line parts follow the
						// boxes. flag is the auto-new-line box, and flag2 also needs automatic
						// step adjustment off. Example: auto new line on and adjust on enable the
						// indent slider but keep the step slider disabled.
						autoMove = true;
						autoMoveMode = LectureNotesPrefs.InputZoneAutoMoveMode.Delay;
						noAutoMove.setChecked(false);
						positionAutoMove.setChecked(false);
						passiveText.setEnabled(true);
						passive.setEnabled(true);
						passiveValue.setEnabled(true);
						text7.setEnabled(true);
						keepText.setEnabled(true);
						keep.setEnabled(true);
						keepValue.setEnabled(true);
						boolean flag = autoNewLineChecked.isChecked();
						boolean flag2 = flag && !autoNewLineStepSizeAdjustChecked.isChecked();
						autoNewLineChecked.setEnabled(true);
						text8.setEnabled(flag);
						autoNewLineStepSize.setEnabled(flag2);
						autoNewLineStepSizeValue.setEnabled(flag2);
						text9.setEnabled(flag2);
						autoNewLineStepSizeAdjustChecked.setEnabled(flag);
						text10.setEnabled(flag);
						autoNewLineIndent.setEnabled(flag);
						autoNewLineIndentValue.setEnabled(flag);
						text11.setEnabled(flag);
						delayText.setEnabled(true);
						delay.setEnabled(true);
						delayValue.setEnabled(true);
					} else {
						// Reached when another mode radio unchecks this one; the whole delay
						// section is disabled.
						passiveText.setEnabled(false);
						passive.setEnabled(false);
						passiveValue.setEnabled(false);
						text7.setEnabled(false);
						keepText.setEnabled(false);
						keep.setEnabled(false);
						keepValue.setEnabled(false);
						autoNewLineChecked.setEnabled(false);
						text8.setEnabled(false);
						autoNewLineStepSize.setEnabled(false);
						autoNewLineStepSizeValue.setEnabled(false);
						text9.setEnabled(false);
						autoNewLineStepSizeAdjustChecked.setEnabled(false);
						text10.setEnabled(false);
						autoNewLineIndent.setEnabled(false);
						autoNewLineIndentValue.setEnabled(false);
						text11.setEnabled(false);
						delayText.setEnabled(false);
						delay.setEnabled(false);
						delayValue.setEnabled(false);
					}
				break;

				case R.id.lecturenotesprefs_inputzone_delay_autonewline_checked:
					if (isChecked) {
						// The step slider stays disabled while automatic step adjustment is on.
						// The indent controls follow this box directly.
						text8.setEnabled(true);
						boolean flag = !autoNewLineStepSizeAdjustChecked.isChecked();
						autoNewLineStepSize.setEnabled(flag);
						autoNewLineStepSizeValue.setEnabled(flag);
						text9.setEnabled(flag);
						autoNewLineStepSizeAdjustChecked.setEnabled(true);
						text10.setEnabled(true);
						autoNewLineIndent.setEnabled(true);
						autoNewLineIndentValue.setEnabled(true);
						text11.setEnabled(true);
					} else {
						text8.setEnabled(false);
						autoNewLineStepSize.setEnabled(false);
						autoNewLineStepSizeValue.setEnabled(false);
						text9.setEnabled(false);
						autoNewLineStepSizeAdjustChecked.setEnabled(false);
						text10.setEnabled(false);
						autoNewLineIndent.setEnabled(false);
						autoNewLineIndentValue.setEnabled(false);
						text11.setEnabled(false);
					}
				break;

				case R.id.lecturenotesprefs_inputzone_delay_autonewline_stepsize_adjust_checked:
					if (isChecked) {
						autoNewLineStepSize.setEnabled(false);
						autoNewLineStepSizeValue.setEnabled(false);
						text9.setEnabled(false);
					} else {
						// Unchecking adjustment re-enables the step slider only if delay mode and
						// auto new line are both on, since this box's state alone does not decide
						// it.
						boolean flag = delayAutoMove.isChecked() && autoNewLineChecked.isChecked();
						autoNewLineStepSize.setEnabled(flag);
						autoNewLineStepSizeValue.setEnabled(flag);
						text9.setEnabled(flag);
					}
				break;

				case R.id.lecturenotesprefs_inputzone_position_automove:
					if (isChecked) {
						// Mirrors the delay radio for the position section. Keep, width and
						// activate are always enabled; the auto-new-line parts follow their two
						// boxes the same way.
						autoMove = true;
						autoMoveMode = LectureNotesPrefs.InputZoneAutoMoveMode.Position;
						noAutoMove.setChecked(false);
						delayAutoMove.setChecked(false);
						keep2Text.setEnabled(true);
						keep2.setEnabled(true);
						keep2Value.setEnabled(true);
						widthText.setEnabled(true);
						width.setEnabled(true);
						widthValue.setEnabled(true);
						activateText.setEnabled(true);
						activate.setEnabled(true);
						activateValue.setEnabled(true);
						text12.setEnabled(true);
						boolean flag = autoNewLine2Checked.isChecked();
						boolean flag2 = flag && !autoNewLine2StepSizeAdjustChecked.isChecked();
						autoNewLine2Checked.setEnabled(true);
						text13.setEnabled(flag);
						autoNewLine2StepSize.setEnabled(flag2);
						autoNewLine2StepSizeValue.setEnabled(flag2);
						text14.setEnabled(flag2);
						autoNewLine2StepSizeAdjustChecked.setEnabled(flag);
						text15.setEnabled(flag);
						autoNewLine2Indent.setEnabled(flag);
						autoNewLine2IndentValue.setEnabled(flag);
						text16.setEnabled(flag);
					} else {
						// Reached when another mode radio unchecks this one; the whole position
						// section is disabled.
						keep2Text.setEnabled(false);
						keep2.setEnabled(false);
						keep2Value.setEnabled(false);
						widthText.setEnabled(false);
						width.setEnabled(false);
						widthValue.setEnabled(false);
						activateText.setEnabled(false);
						activate.setEnabled(false);
						activateValue.setEnabled(false);
						text12.setEnabled(false);
						autoNewLine2Checked.setEnabled(false);
						text13.setEnabled(false);
						autoNewLine2StepSize.setEnabled(false);
						autoNewLine2StepSizeValue.setEnabled(false);
						text14.setEnabled(false);
						autoNewLine2StepSizeAdjustChecked.setEnabled(false);
						text15.setEnabled(false);
						autoNewLine2Indent.setEnabled(false);
						autoNewLine2IndentValue.setEnabled(false);
						text16.setEnabled(false);
					}
				break;

				case R.id.lecturenotesprefs_inputzone_position_autonewline_checked:
					if (isChecked) {
						// The step slider stays disabled while automatic step adjustment is on.
						// The indent controls follow this box directly.
						text13.setEnabled(true);
						boolean flag = !autoNewLine2StepSizeAdjustChecked.isChecked();
						autoNewLine2StepSize.setEnabled(flag);
						autoNewLine2StepSizeValue.setEnabled(flag);
						text14.setEnabled(flag);
						autoNewLine2StepSizeAdjustChecked.setEnabled(true);
						text15.setEnabled(true);
						autoNewLine2Indent.setEnabled(true);
						autoNewLine2IndentValue.setEnabled(true);
						text16.setEnabled(true);
					} else {
						text13.setEnabled(false);
						autoNewLine2StepSize.setEnabled(false);
						autoNewLine2StepSizeValue.setEnabled(false);
						text14.setEnabled(false);
						autoNewLine2StepSizeAdjustChecked.setEnabled(false);
						text15.setEnabled(false);
						autoNewLine2Indent.setEnabled(false);
						autoNewLine2IndentValue.setEnabled(false);
						text16.setEnabled(false);
					}
				break;

				case R.id.lecturenotesprefs_inputzone_position_autonewline_stepsize_adjust_checked:
					if (isChecked) {
						autoNewLine2StepSize.setEnabled(false);
						autoNewLine2StepSizeValue.setEnabled(false);
						text14.setEnabled(false);
					} else {
						// Re-enables the step slider only when position mode and its auto-new-line
						// box are both on.
						final boolean flag = positionAutoMove.isChecked() && autoNewLine2Checked.isChecked();
						autoNewLine2StepSize.setEnabled(flag);
						autoNewLine2StepSizeValue.setEnabled(flag);
						text14.setEnabled(flag);
					}
				break;
			}
		}
	};
}
