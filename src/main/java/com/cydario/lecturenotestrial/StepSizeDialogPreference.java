/*
 * A preference dialog that edits four scroll step sizes, for arrows, volume keys, keyboard keys
 * and the mouse wheel. Each size is held as a fraction set by a 0–100 SeekBar and shown as a
 * percentage. The last three also have a page-wise checkbox that disables their bar while it is
 * checked. onCreateDialogView loads the stored values and wires the widgets. It also decides
 * fullScreen, which onPrepareDialogBuilder and showDialog read later. onDialogClosed writes
 * everything back only on a positive result.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class StepSizeDialogPreference extends SearchableDialogPreference {

	private static final String TAG = "LectureNotes";
	private static final boolean log = false;

	private final Context context;

	private Locale locale = Locale.ENGLISH;
	private boolean fullScreen = false;

	/**
	 * Fractions, e.g. 0.02 is shown as 2.0%; the listeners overwrite them and onDialogClosed saves
	 * them.
	 */
	private float arrowStepSize = 0.02f;
	private float volumeKeyStepSize = 0.02f;
	private float keyboardKeyStepSize = 0.02f;
	private float mouseWheelStepSize = 0.02f;
	private SeekBar arrow = null;
	private TextView arrowValue = null;
	private SeekBar volumeKey = null;
	private TextView volumeKeyValue = null;
	private CheckBox volumeKeyPageWise = null;
	private SeekBar keyboardKey = null;
	private TextView keyboardKeyValue = null;
	private CheckBox keyboardKeyPageWise = null;
	private SeekBar mouseWheel = null;
	private TextView mouseWheelValue = null;
	private CheckBox mouseWheelPageWise = null;

	public StepSizeDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public StepSizeDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	/**
	 * Progress maps to a fraction by dividing by 1000, e.g. 20 gives 0.02, shown as "2.0%"; with
	 * max 100 the largest step is 0.1, or 10.0%.
	 */
	private final SeekBar.OnSeekBarChangeListener arrowSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			arrowStepSize = (progress/1000.0f);
			arrowValue.setText(String.format(locale, "%.1f%%", arrowStepSize*100.0f));
		}
		@Override public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override public void onStopTrackingTouch(SeekBar seekBar) {}
	};

	private final SeekBar.OnSeekBarChangeListener volumeKeySeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			volumeKeyStepSize = (progress/1000.0f);
			volumeKeyValue.setText(String.format(locale, "%.1f%%", volumeKeyStepSize*100.0f));
		}
		@Override public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override public void onStopTrackingTouch(SeekBar seekBar) {}
	};

	private final SeekBar.OnSeekBarChangeListener keyboardKeySeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			keyboardKeyStepSize = (progress/1000.0f);
			keyboardKeyValue.setText(String.format(locale, "%.1f%%", keyboardKeyStepSize*100.0f));
		}
		@Override public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override public void onStopTrackingTouch(SeekBar seekBar) {}
	};

	private final SeekBar.OnSeekBarChangeListener mouseWheelSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			mouseWheelStepSize = (progress/1000.0f);
			mouseWheelValue.setText(String.format(locale, "%.1f%%", mouseWheelStepSize*100.0f));
		}
		@Override public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override public void onStopTrackingTouch(SeekBar seekBar) {}
	};

	/**
	 * One listener serves all three checkboxes and picks the bar and label by view id; the arrow
	 * row has no checkbox. Checking a box disables its bar and label, and unchecking enables them
	 * again.
	 */
	private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Changes on a disabled checkbox leave the bar and label untouched.
			if(!buttonView.isEnabled()) return;
			switch(buttonView.getId()) {
				case R.id.lecturenotesprefs_stepsize_volumekey_pagewise: {
					volumeKey.setEnabled(!isChecked);
					volumeKeyValue.setEnabled(!isChecked);
					break;
				}
				case R.id.lecturenotesprefs_stepsize_keyboardkey_pagewise: {
					keyboardKey.setEnabled(!isChecked);
					keyboardKeyValue.setEnabled(!isChecked);
					break;
				}
				case R.id.lecturenotesprefs_stepsize_mousewheel_pagewise: {
					mouseWheel.setEnabled(!isChecked);
					mouseWheelValue.setEnabled(!isChecked);
					break;
				}
			}
		}
	};

	@Override
	public View onCreateDialogView() {
		View view = super.onCreateDialogView();
		// The locale is set before any formatting, so the percentages use its decimal separator.
		locale = LectureNotesPrefs.getLocale(context);

		// Values are reloaded every time the view is built, so edits from a cancelled dialog are
		// discarded.
		arrowStepSize = LectureNotesPrefs.getStepSizeArrow(context);
		volumeKeyStepSize = LectureNotesPrefs.getStepSizeVolumeKey(context);
		keyboardKeyStepSize = LectureNotesPrefs.getStepSizeKeyboardKey(context);
		mouseWheelStepSize = LectureNotesPrefs.getStepSizeMouseWheel(context);

		arrowValue = view.findViewById(R.id.lecturenotesprefs_stepsize_arrow_value);
		arrowValue.setText(String.format(locale, "%.1f%%", arrowStepSize*100.0f));
		volumeKeyValue = view.findViewById(R.id.lecturenotesprefs_stepsize_volumekey_value);
		volumeKeyValue.setText(String.format(locale, "%.1f%%", volumeKeyStepSize*100.0f));
		keyboardKeyValue = view.findViewById(R.id.lecturenotesprefs_stepsize_keyboardkey_value);
		keyboardKeyValue.setText(String.format(locale, "%.1f%%", keyboardKeyStepSize*100.0f));
		mouseWheelValue = view.findViewById(R.id.lecturenotesprefs_stepsize_mousewheel_value);
		mouseWheelValue.setText(String.format(locale, "%.1f%%", mouseWheelStepSize*100.0f));

		// These listeners are registered before the page-wise boxes are checked below, so checking
		// a box may also run the listener.
		volumeKeyPageWise = view.findViewById(R.id.lecturenotesprefs_stepsize_volumekey_pagewise);
		volumeKeyPageWise.setOnCheckedChangeListener(onCheckedChangeListener);
		keyboardKeyPageWise = view.findViewById(R.id.lecturenotesprefs_stepsize_keyboardkey_pagewise);
		keyboardKeyPageWise.setOnCheckedChangeListener(onCheckedChangeListener);
		mouseWheelPageWise = view.findViewById(R.id.lecturenotesprefs_stepsize_mousewheel_pagewise);
		mouseWheelPageWise.setOnCheckedChangeListener(onCheckedChangeListener);

		arrow = view.findViewById(R.id.lecturenotesprefs_stepsize_arrow);
		// The max is set before the progress so the stored fraction maps onto the 0–100 range,
		// e.g. 0.02 becomes 20.
		arrow.setMax(100);
		arrow.setProgress((int)(arrowStepSize*1000));
		// The listener is registered after setProgress, so the initial progress leaves the loaded
		// fraction and its label text unchanged.
		arrow.setOnSeekBarChangeListener(arrowSeekBarListener);

		volumeKey = view.findViewById(R.id.lecturenotesprefs_stepsize_volumekey);
		volumeKey.setMax(100);
		volumeKey.setProgress((int)(volumeKeyStepSize*1000));
		volumeKey.setOnSeekBarChangeListener(volumeKeySeekBarListener);

		keyboardKey = view.findViewById(R.id.lecturenotesprefs_stepsize_keyboardkey);
		keyboardKey.setMax(100);
		keyboardKey.setProgress((int)(keyboardKeyStepSize*1000));
		keyboardKey.setOnSeekBarChangeListener(keyboardKeySeekBarListener);

		mouseWheel = view.findViewById(R.id.lecturenotesprefs_stepsize_mousewheel);
		mouseWheel.setMax(100);
		mouseWheel.setProgress((int)(mouseWheelStepSize*1000));
		mouseWheel.setOnSeekBarChangeListener(mouseWheelSeekBarListener);

		// The explicit setEnabled calls disable the bar and label whether or not the listener
		// fired for setChecked.
		if(LectureNotesPrefs.getPageWiseVolumeKey(context)) {
			volumeKeyPageWise.setChecked(true);
			volumeKey.setEnabled(false);
			volumeKeyValue.setEnabled(false);
		}
		if(LectureNotesPrefs.getPageWiseKeyboardKey(context)) {
			keyboardKeyPageWise.setChecked(true);
			keyboardKey.setEnabled(false);
			keyboardKeyValue.setEnabled(false);
		}
		if(LectureNotesPrefs.getPageWiseMouseWheel(context)) {
			mouseWheelPageWise.setChecked(true);
			mouseWheel.setEnabled(false);
			mouseWheelValue.setEnabled(false);
		}

		//dialog padding
		fullScreen = Communication.willShowFullScreen(view);
		if(fullScreen) Communication.setFullScreenDialogPadding(view);
		else Communication.setDialogPadding(view);
		return view;
	}

	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Reads the fullScreen value computed in onCreateDialogView, which must already have run
		// for this dialog.
		if(fullScreen) Communication.setFullScreenAlertDialogBuilderTheme(builder);
		else Communication.setAlertDialogBuilderTheme(builder);
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	public void showDialog(Bundle state) {
		super.showDialog(state);
		// Called after super.showDialog so getDialog returns the dialog just shown.
		if(fullScreen) Communication.setFullScreenPreferenceDialogController(getDialog());
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Step sizes are saved even for rows whose page-wise box is checked, so they come back if
		// the box is later cleared.
		if(positiveResult) LectureNotesPrefs.setStepSize(context, arrowStepSize, volumeKeyStepSize, volumeKeyPageWise.isChecked(), keyboardKeyStepSize, keyboardKeyPageWise.isChecked(), mouseWheelStepSize, mouseWheelPageWise.isChecked());
	}

}
