/*
 * Builds a preference dialog for editing input shift offsets and saves them together when it is
 * confirmed. There are four horizontal/vertical pairs: the standard pair, a second pair that
 * applies when shifting separately, and two alternative pairs that apply when the alternative
 * checkbox is ticked. onCreateDialogView loads the stored values from LectureNotesPrefs and binds
 * the views. Each offset is mapped onto a 0..100 seek bar centred at 50, and each group is enabled
 * or disabled to match the stored choices. Seek bar listeners write moves back into the float
 * fields, and onDialogClosed persists everything in a single setShiftInput call, only on a
 * positive result.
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

public class ShiftInputDialogPreference extends SearchableDialogPreference {
	
	private static final String TAG = "LectureNotes";
	private static final boolean log = false;
	
	private final Context context;
	/**
	 * Number format locale for the value labels; replaced by the app locale each time the dialog
	 * view is created.
	 */
	private Locale locale = Locale.ENGLISH;
	/**
	 * Set in onCreateDialogView from the dialog view, then read by onPrepareDialogBuilder and
	 * showDialog to choose the fullscreen theme and controller; it stays false until a view has
	 * been created.
	 */
	private boolean fullScreen = false;
	/**
	 * Offsets in the unit named by unitPixel. Dragging a seek bar can only produce whole values
	 * from -50 to 50, but a loaded value keeps its stored float until its bar is moved.
	 */
	private float shiftHorizontal = 0.0f;
	private float shiftVertical = 0.0f;
	/**
	 * True when the standard pair applies to all input; false enables the second pair for separate
	 * shifting.
	 */
	private boolean shiftInputTogether = true;
	private float shiftHorizontal2 = 0.0f;
	private float shiftVertical2 = 0.0f;
	private float shiftHorizontal3 = 0.0f;
	private float shiftVertical3 = 0.0f;
	private float shiftHorizontal4 = 0.0f;
	private float shiftVertical4 = 0.0f;
	
	private TextView horizontalText = null;
	private SeekBar horizontal = null;
	private TextView horizontalValue = null;
	private TextView verticalText = null;
	private SeekBar vertical = null;
	private TextView verticalValue = null;
	private TextView text1 = null;
	private RadioButton together = null;
	private RadioButton separate = null;
	private TextView horizontal2Text = null;
	private SeekBar horizontal2 = null;
	private TextView horizontal2Value = null;
	private TextView vertical2Text = null;
	private SeekBar vertical2 = null;
	private TextView vertical2Value = null;
	private TextView text2 = null;
	private CheckBox alternative = null;
	private TextView horizontal3Text = null;
	private SeekBar horizontal3 = null;
	private TextView horizontal3Value = null;
	private TextView vertical3Text = null;
	private SeekBar vertical3 = null;
	private TextView vertical3Value = null;
	private TextView horizontal4Text = null;
	private SeekBar horizontal4 = null;
	private TextView horizontal4Value = null;
	private TextView vertical4Text = null;
	private SeekBar vertical4 = null;
	private TextView vertical4Value = null;
	private TextView text3 = null;
	private String unitPixel = null;
	
	/**
	 * Maps progress 0..100 to an offset of -50..50, for example progress 73 becomes 23 and the
	 * label shows 23 followed by the unit string. The field changes on every move, but it is only
	 * stored if the dialog is confirmed.
	 */
	private final SeekBar.OnSeekBarChangeListener horizontalSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			shiftHorizontal = (float)progress - 50.0f;
			horizontalValue.setText(String.format(locale, "%.0f %s",
					shiftHorizontal, unitPixel));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	
	/**
	 * Same mapping as the horizontal listener, for the standard vertical offset.
	 */
	private final SeekBar.OnSeekBarChangeListener verticalSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			shiftVertical = (float)progress - 50.0f;
			verticalValue.setText(String.format(locale, "%.0f %s",
					shiftVertical, unitPixel));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	
	/**
	 * Same progress-minus-50 mapping, for the second horizontal offset used when shifting
	 * separately.
	 */
	private final SeekBar.OnSeekBarChangeListener horizontal2SeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			shiftHorizontal2 = (float)progress - 50.0f;
			horizontal2Value.setText(String.format(locale, "%.0f %s",
					shiftHorizontal2, unitPixel));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	
	/**
	 * Same progress-minus-50 mapping, for the second vertical offset used when shifting
	 * separately.
	 */
	private final SeekBar.OnSeekBarChangeListener vertical2SeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			shiftVertical2 = (float)progress - 50.0f;
			vertical2Value.setText(String.format(locale, "%.0f %s",
					shiftVertical2, unitPixel));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	
	/**
	 * Same progress-minus-50 mapping, for the first alternative horizontal offset.
	 */
	private final SeekBar.OnSeekBarChangeListener horizontal3SeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			shiftHorizontal3 = (float)progress - 50.0f;
			horizontal3Value.setText(String.format(locale, "%.0f %s",
					shiftHorizontal3, unitPixel));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	
	/**
	 * Same progress-minus-50 mapping, for the first alternative vertical offset.
	 */
	private final SeekBar.OnSeekBarChangeListener vertical3SeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			shiftVertical3 = (float)progress - 50.0f;
			vertical3Value.setText(String.format(locale, "%.0f %s",
					shiftVertical3, unitPixel));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	
	/**
	 * Same progress-minus-50 mapping, for the second alternative horizontal offset.
	 */
	private final SeekBar.OnSeekBarChangeListener horizontal4SeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			shiftHorizontal4 = (float)progress - 50.0f;
			horizontal4Value.setText(String.format(locale, "%.0f %s",
					shiftHorizontal4, unitPixel));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	
	/**
	 * Same progress-minus-50 mapping, for the second alternative vertical offset.
	 */
	private final SeekBar.OnSeekBarChangeListener vertical4SeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			shiftVertical4 = (float)progress - 50.0f;
			vertical4Value.setText(String.format(locale, "%.0f %s",
					shiftVertical4, unitPixel));
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	
	/**
	 * One listener is shared by the together and separate radio buttons and the alternative
	 * checkbox, switching on the id of the sender. It keeps the rule that only the active group of
	 * controls is enabled, and it also fires from the setChecked calls in onCreateDialogView
	 * because it is attached before them.
	 */
	private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// While alternative is ticked, together and separate are disabled. Any checked change
			// they report then is dropped, so shiftInputTogether and the second group's enabled
			// state stay as they were.
			if (!button.isEnabled()) {
				// Ignore events from disabled button.
				return;
			}
			switch (button.getId()) {
			case R.id.lecturenotesprefs_shiftinput_together:
				// Only the button becoming checked acts. The unchecked event from the other radio
				// button is ignored, so each switch is handled once.
				if (isChecked) {
					// Shift inputs together.
					shiftInputTogether = true;
					// Disable inputs for separate shifting.
					horizontal2Text.setEnabled(false);
					horizontal2.setEnabled(false);
					horizontal2Value.setEnabled(false);
					vertical2Text.setEnabled(false);
					vertical2.setEnabled(false);
					vertical2Value.setEnabled(false);
					text2.setEnabled(false);
				}
				break;
			case R.id.lecturenotesprefs_shiftinput_separate:
				if (isChecked) {
					// Shift inputs separately.
					shiftInputTogether = false;
					// Enable inputs for separate shifting.
					horizontal2Text.setEnabled(true);
					horizontal2.setEnabled(true);
					horizontal2Value.setEnabled(true);
					vertical2Text.setEnabled(true);
					vertical2.setEnabled(true);
					vertical2Value.setEnabled(true);
					text2.setEnabled(true);
				}
				break;
			case R.id.lecturenotesprefs_shiftinput_alternative:
				// Ticking alternative disables every standard control, including both radio
				// buttons, and enables the two alternative pairs plus their note text.
				if (isChecked) {
					// Disable standard inputs.
					horizontalText.setEnabled(false);
					horizontal.setEnabled(false);
					horizontalValue.setEnabled(false);
					verticalText.setEnabled(false);
					vertical.setEnabled(false);
					verticalValue.setEnabled(false);
					text1.setEnabled(false);
					together.setEnabled(false);
					separate.setEnabled(false);
					horizontal2Text.setEnabled(false);
					horizontal2.setEnabled(false);
					horizontal2Value.setEnabled(false);
					vertical2Text.setEnabled(false);
					vertical2.setEnabled(false);
					vertical2Value.setEnabled(false);
					text2.setEnabled(false);
					
					// Enable alternative inputs.
					horizontal3Text.setEnabled(true);
					horizontal3.setEnabled(true);
					horizontal3Value.setEnabled(true);
					vertical3Text.setEnabled(true);
					vertical3.setEnabled(true);
					vertical3Value.setEnabled(true);
					horizontal4Text.setEnabled(true);
					horizontal4.setEnabled(true);
					horizontal4Value.setEnabled(true);
					vertical4Text.setEnabled(true);
					vertical4.setEnabled(true);
					vertical4Value.setEnabled(true);
					text3.setEnabled(true);
				} else {
					// Enable standard inputs.
					horizontalText.setEnabled(true);
					horizontal.setEnabled(true);
					horizontalValue.setEnabled(true);
					verticalText.setEnabled(true);
					vertical.setEnabled(true);
					verticalValue.setEnabled(true);
					text1.setEnabled(true);
					together.setEnabled(true);
					separate.setEnabled(true);
					// The second pair is restored from the remembered together/separate choice
					// rather than simply enabled. For example, if separate was chosen before
					// alternative was ticked, unticking re-enables the second pair; if together
					// was chosen, it stays disabled.
					horizontal2Text.setEnabled(!shiftInputTogether);
					horizontal2.setEnabled(!shiftInputTogether);
					horizontal2Value.setEnabled(!shiftInputTogether);
					vertical2Text.setEnabled(!shiftInputTogether);
					vertical2.setEnabled(!shiftInputTogether);
					vertical2Value.setEnabled(!shiftInputTogether);
					text2.setEnabled(!shiftInputTogether);
					
					// Disable alternative inputs.
					horizontal3Text.setEnabled(false);
					horizontal3.setEnabled(false);
					horizontal3Value.setEnabled(false);
					vertical3Text.setEnabled(false);
					vertical3.setEnabled(false);
					vertical3Value.setEnabled(false);
					horizontal4Text.setEnabled(false);
					horizontal4.setEnabled(false);
					horizontal4Value.setEnabled(false);
					vertical4Text.setEnabled(false);
					vertical4.setEnabled(false);
					vertical4Value.setEnabled(false);
					text3.setEnabled(false);
				}
				break;
			}
		}
	};
	
	/**
	 * The context is kept so the dialog can read preferences when its view is built and write them
	 * when it closes.
	 */
	public ShiftInputDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public ShiftInputDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * Runs each time the dialog is built. It reloads all offsets from the stored preferences, so
	 * edits from an earlier cancelled dialog are discarded, and then binds labels, listeners and
	 * seek bars.
	 */
	@Override
	public View onCreateDialogView() {
		View view = super.onCreateDialogView();
		locale = LectureNotesPrefs.getLocale(context);
		shiftHorizontal  = LectureNotesPrefs.getShiftInputHorizontal(context);
		shiftVertical    = LectureNotesPrefs.getShiftInputVertical(context);
		shiftInputTogether = LectureNotesPrefs.getShiftInputTogether(context);
		shiftHorizontal2   = LectureNotesPrefs.getShiftInputHorizontal2(context);
		shiftVertical2     = LectureNotesPrefs.getShiftInputVertical2(context);
		shiftHorizontal3   = LectureNotesPrefs.getShiftInputHorizontal3(context);
		shiftVertical3     = LectureNotesPrefs.getShiftInputVertical3(context);
		shiftHorizontal4   = LectureNotesPrefs.getShiftInputHorizontal4(context);
		shiftVertical4     = LectureNotesPrefs.getShiftInputVertical4(context);
		// The unit string is needed before any label is formatted; this includes labels formatted
		// by the seek bar listeners once they are attached.
		unitPixel = context.getString(R.string.general_unit_pixel);
		
		horizontalText  = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_horizontal_text);
		horizontalValue = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_horizontal_value);
		// The labels use %.0f, so a stored 12.4 shows as 12 while the field keeps 12.4 until its
		// bar is moved.
		horizontalValue.setText(String.format(locale, "%.0f %s",
				shiftHorizontal, unitPixel));
		verticalText    = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_vertical_text);
		verticalValue   = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_vertical_value);
		verticalValue.setText(String.format(locale, "%.0f %s",
				shiftVertical, unitPixel));
		text1           = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_text1);
		horizontal2Text  = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_horizontal2_text);
		horizontal2Value = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_horizontal2_value);
		horizontal2Value.setText(String.format(locale, "%.0f %s",
				shiftHorizontal2, unitPixel));
		vertical2Text    = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_vertical2_text);
		vertical2Value   = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_vertical2_value);
		vertical2Value.setText(String.format(locale, "%.0f %s",
				shiftVertical2, unitPixel));
		text2           = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_text2);
		horizontal3Text  = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_horizontal3_text);
		horizontal3Value = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_horizontal3_value);
		horizontal3Value.setText(String.format(locale, "%.0f %s",
				shiftHorizontal3, unitPixel));
		vertical3Text    = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_vertical3_text);
		vertical3Value   = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_vertical3_value);
		vertical3Value.setText(String.format(locale, "%.0f %s",
				shiftVertical3, unitPixel));
		horizontal4Text  = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_horizontal4_text);
		horizontal4Value = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_horizontal4_value);
		horizontal4Value.setText(String.format(locale, "%.0f %s",
				shiftHorizontal4, unitPixel));
		vertical4Text    = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_vertical4_text);
		vertical4Value   = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_vertical4_value);
		vertical4Value.setText(String.format(locale, "%.0f %s",
				shiftVertical4, unitPixel));
		text3           = (TextView)view.findViewById(R.id.lecturenotesprefs_shiftinput_text3);
		
		// Shift inputs together or separately.
		together = (RadioButton)view.findViewById(R.id.lecturenotesprefs_shiftinput_together);
		together.setOnCheckedChangeListener(onCheckedChangeListener);
		separate = (RadioButton)view.findViewById(R.id.lecturenotesprefs_shiftinput_separate);
		separate.setOnCheckedChangeListener(onCheckedChangeListener);
		
		// Alternative input shifting.
		alternative = (CheckBox)view.findViewById(R.id.lecturenotesprefs_shiftinput_alternative);
		alternative.setOnCheckedChangeListener(onCheckedChangeListener);
		
		// Standard input shifting.
		horizontal = (SeekBar)view.findViewById(R.id.lecturenotesprefs_shiftinput_horizontal);
		// Each bar's progress is set before its listener is attached. As a result the initial
		// setProgress does not overwrite the loaded float: a stored -10.7 becomes progress 39 (the
		// int cast truncates 39.3), but the field keeps -10.7. Dragging to 39 would give -11.
		horizontal.setMax(100); // Range 0-100, shift 0 at progress 50.
		horizontal.setProgress((int)(shiftHorizontal + 50.0f));
		horizontal.setOnSeekBarChangeListener(horizontalSeekBarListener);
		vertical = (SeekBar)view.findViewById(R.id.lecturenotesprefs_shiftinput_vertical);
		vertical.setMax(100);
		vertical.setProgress((int)(shiftVertical + 50.0f));
		vertical.setOnSeekBarChangeListener(verticalSeekBarListener);
		
		// Separate and alternative input shifting.
		horizontal2 = (SeekBar)view.findViewById(R.id.lecturenotesprefs_shiftinput_horizontal2);
		horizontal2.setMax(100);
		horizontal2.setProgress((int)(shiftHorizontal2 + 50.0f));
		horizontal2.setOnSeekBarChangeListener(horizontal2SeekBarListener);
		vertical2 = (SeekBar)view.findViewById(R.id.lecturenotesprefs_shiftinput_vertical2);
		vertical2.setMax(100);
		vertical2.setProgress((int)(shiftVertical2 + 50.0f));
		vertical2.setOnSeekBarChangeListener(vertical2SeekBarListener);
		horizontal3 = (SeekBar)view.findViewById(R.id.lecturenotesprefs_shiftinput_horizontal3);
		horizontal3.setMax(100);
		horizontal3.setProgress((int)(shiftHorizontal3 + 50.0f));
		horizontal3.setOnSeekBarChangeListener(horizontal3SeekBarListener);
		vertical3 = (SeekBar)view.findViewById(R.id.lecturenotesprefs_shiftinput_vertical3);
		vertical3.setMax(100);
		vertical3.setProgress((int)(shiftVertical3 + 50.0f));
		vertical3.setOnSeekBarChangeListener(vertical3SeekBarListener);
		horizontal4 = (SeekBar)view.findViewById(R.id.lecturenotesprefs_shiftinput_horizontal4);
		horizontal4.setMax(100);
		horizontal4.setProgress((int)(shiftHorizontal4 + 50.0f));
		horizontal4.setOnSeekBarChangeListener(horizontal4SeekBarListener);
		vertical4 = (SeekBar)view.findViewById(R.id.lecturenotesprefs_shiftinput_vertical4);
		vertical4.setMax(100);
		vertical4.setProgress((int)(shiftVertical4 + 50.0f));
		vertical4.setOnSeekBarChangeListener(vertical4SeekBarListener);
		
		// Enable/disable inputs according to selections.
		if (shiftInputTogether) {
			together.setChecked(true);
			// Disable inputs for separate shifting.
			horizontal2Text.setEnabled(false);
			horizontal2.setEnabled(false);
			horizontal2Value.setEnabled(false);
			vertical2Text.setEnabled(false);
			vertical2.setEnabled(false);
			vertical2Value.setEnabled(false);
			text2.setEnabled(false);
		} else {
			// When separate is stored, the second group is left enabled.
			separate.setChecked(true);
		}
		// The alternative choice is read straight from preferences rather than from a field; from
		// here on the checkbox itself holds that state, and onDialogClosed reads it.
		if (LectureNotesPrefs.getShiftInputAlternative(context)) {
			// Checking it fires the listener, which also enables the alternative group; the
			// standard group, including both radio buttons, is then disabled.
			alternative.setChecked(true);
			// Disable standard inputs.
			horizontalText.setEnabled(false);
			horizontal.setEnabled(false);
			horizontalValue.setEnabled(false);
			verticalText.setEnabled(false);
			vertical.setEnabled(false);
			verticalValue.setEnabled(false);
			together.setEnabled(false);
			separate.setEnabled(false);
			horizontal2Text.setEnabled(false);
			horizontal2.setEnabled(false);
			horizontal2Value.setEnabled(false);
			vertical2Text.setEnabled(false);
			vertical2.setEnabled(false);
			vertical2Value.setEnabled(false);
			text1.setEnabled(false);
			text2.setEnabled(false);
		} else {
			// Disable alternative inputs.
			horizontal3Text.setEnabled(false);
			horizontal3.setEnabled(false);
			horizontal3Value.setEnabled(false);
			vertical3Text.setEnabled(false);
			vertical3.setEnabled(false);
			vertical3Value.setEnabled(false);
			horizontal4Text.setEnabled(false);
			horizontal4.setEnabled(false);
			horizontal4Value.setEnabled(false);
			vertical4Text.setEnabled(false);
			vertical4.setEnabled(false);
			vertical4Value.setEnabled(false);
			text3.setEnabled(false);
		}
		
		// Use fullscreen format if available.
		fullScreen = Communication.willShowFullScreen(view);
		if (fullScreen) {
			Communication.setFullScreenDialogPadding(view);
		} else {
			Communication.setDialogPadding(view);
		}
		return view;
	}
	
	/**
	 * Sets the theme on the builder before the base class finishes preparing it. The theme depends
	 * on fullScreen, which must already have been set by onCreateDialogView.
	 */
	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Pass theme information to base function onPrepareDialogBuilder().
		if (fullScreen) {
			Communication.setFullScreenAlertDialogBuilderTheme(builder);
		} else {
			Communication.setAlertDialogBuilderTheme(builder);
		}
		super.onPrepareDialogBuilder(builder);
	}
	
	@Override
	public void showDialog(Bundle state) {
		// The base call creates and shows the dialog, so getDialog returns it only after this
		// line.
		super.showDialog(state);
		if (fullScreen) {
			Communication.setFullScreenPreferenceDialogController(getDialog());
		}
	}
	
	/**
	 * On cancel nothing is written, and the next opening reloads the stored values.
	 */
	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// All four pairs are saved whichever group is active, so values in disabled groups are
			// kept for later. Alternative comes from the checkbox because no field tracks it.
			LectureNotesPrefs.setShiftInput(context, shiftHorizontal, shiftVertical,
					shiftInputTogether, shiftHorizontal2, shiftVertical2, alternative.isChecked(),
					shiftHorizontal3, shiftVertical3, shiftHorizontal4, shiftVertical4);
		}
	}
	
}
