/*
 * Lets the user choose the notebook mode that is active initially, out of six radio buttons, and
 * stores that choice in LectureNotesPrefs. Each time the dialog view is built, onCreateDialogView
 * reloads the stored mode, attaches one shared listener to every button and checks the button that
 * matches. Checking a button only updates the pending initialMode field, which is written back in
 * onDialogClosed and only on a positive result. onCreateDialogView also sets the fullScreen flag,
 * and onPrepareDialogBuilder and showDialog read it, so the view must be created before either
 * runs.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class InitialModeDialogPreference extends SearchableDialogPreference {
	private static final String TAG = "LectureNotes";
	private static final boolean log = false;

	/**
	 * Stays false until onCreateDialogView measures the view, so the theme and controller choices
	 * below depend on that call coming first.
	 */
	private boolean fullScreen = false;

	/**
	 * Pending choice, not yet saved; it is reloaded from preferences whenever the view is rebuilt,
	 * so a cancelled edit is dropped the next time the dialog opens.
	 */
	private NotebookContentActivity.Mode initialMode = NotebookContentActivity.Mode.Pencil;

	private RadioButton pencil = null;
	private RadioButton eraser = null;
	private RadioButton keyboard = null;
	private RadioButton cutter = null;
	private RadioButton hand = null;
	private RadioButton pointer = null;

	private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Events from disabled buttons never change the pending mode.
			if (!buttonView.isEnabled())
				return;

			switch (buttonView.getId()) {
				case R.id.lecturenotesprefs_initialmode_pencil:
					// Only the checked event sets the mode, so the unchecked event fired for the
					// previously selected button cannot overwrite the new choice.
					if (isChecked)
						initialMode = NotebookContentActivity.Mode.Pencil;
					break;
				case R.id.lecturenotesprefs_initialmode_eraser:
					if (isChecked)
						initialMode = NotebookContentActivity.Mode.Eraser;
					break;
				case R.id.lecturenotesprefs_initialmode_keyboard:
					if (isChecked)
						initialMode = NotebookContentActivity.Mode.Keyboard;
					break;
				case R.id.lecturenotesprefs_initialmode_cutter:
					if (isChecked)
						initialMode = NotebookContentActivity.Mode.Cutter;
					break;
				case R.id.lecturenotesprefs_initialmode_hand:
					if (isChecked)
						initialMode = NotebookContentActivity.Mode.Hand;
					break;
				case R.id.lecturenotesprefs_initialmode_pointer:
					if (isChecked)
						initialMode = NotebookContentActivity.Mode.Pointer;
					break;
				default:
					break;
			}
		}
	};

	private final Context context;

	public InitialModeDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
	}

	public InitialModeDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}

	@Override
	public View onCreateDialogView() {
		View view = super.onCreateDialogView();

		// Loaded before the listeners are attached and the buttons are checked, so the listener's
		// write during setChecked below stores the same value again.
		initialMode = LectureNotesPrefs.getInitialMode(context);

		pencil = (RadioButton) view.findViewById(R.id.lecturenotesprefs_initialmode_pencil);
		pencil.setOnCheckedChangeListener(onCheckedChangeListener);

		eraser = (RadioButton) view.findViewById(R.id.lecturenotesprefs_initialmode_eraser);
		eraser.setOnCheckedChangeListener(onCheckedChangeListener);

		keyboard = (RadioButton) view.findViewById(R.id.lecturenotesprefs_initialmode_keyboard);
		keyboard.setOnCheckedChangeListener(onCheckedChangeListener);

		cutter = (RadioButton) view.findViewById(R.id.lecturenotesprefs_initialmode_cutter);
		cutter.setOnCheckedChangeListener(onCheckedChangeListener);

		hand = (RadioButton) view.findViewById(R.id.lecturenotesprefs_initialmode_hand);
		hand.setOnCheckedChangeListener(onCheckedChangeListener);

		pointer = (RadioButton) view.findViewById(R.id.lecturenotesprefs_initialmode_pointer);
		pointer.setOnCheckedChangeListener(onCheckedChangeListener);

		// Check the active mode.
		switch (initialMode) {
			case Pencil:
				pencil.setChecked(true);
				break;
			case Eraser:
				eraser.setChecked(true);
				break;
			case Keyboard:
				keyboard.setChecked(true);
				break;
			case Cutter:
				cutter.setChecked(true);
				break;
			case Hand:
				hand.setChecked(true);
				break;
			case Pointer:
				pointer.setChecked(true);
				break;
			default:
				break;
		} // switch (initialMode)

		// Full-screen dialogs get their own padding here and, through the saved flag, their own
		// builder theme later.
		fullScreen = Communication.willShowFullScreen(view);
		if (fullScreen)
			Communication.setFullScreenDialogPadding(view);
		else
			Communication.setDialogPadding(view);

		return view;
	}

	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		if (fullScreen)
			Communication.setFullScreenAlertDialogBuilderTheme(builder);
		else
			Communication.setAlertDialogBuilderTheme(builder);

		super.onPrepareDialogBuilder(builder);
	}

	@Override
	public void showDialog(Bundle state) {
		super.showDialog(state);

		// getDialog only returns the dialog after super.showDialog has created it, so the
		// full-screen controller is attached afterwards.
		if (fullScreen)
			Communication.setFullScreenPreferenceDialogController(getDialog());
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// Closing with any other result leaves the stored mode unchanged.
		if (positiveResult)
			LectureNotesPrefs.setInitialMode(context, initialMode);
	}

}
