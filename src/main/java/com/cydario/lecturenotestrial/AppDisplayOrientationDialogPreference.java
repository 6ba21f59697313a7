/*
 * Shows five radio buttons for the app's display orientation, checks the one that matches the
 * value stored in LectureNotesPrefs, tracks the user's pick in appDisplayOrientation, and writes
 * it back only when the dialog closes with a positive result. The fullScreen flag, set while the
 * view is built, selects the padding, the builder theme and whether a full-screen controller is
 * attached in showDialog.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class AppDisplayOrientationDialogPreference extends SearchableDialogPreference {
	private static final String TAG = "LectureNotes";
	private static final boolean log = false;

	private final Context context;
	private boolean fullScreen = false;

	/**
	 * Holds the pending choice; onCreateDialogView replaces the default with the stored value
	 * before any button can change it.
	 */
	private LectureNotesPrefs.AppDisplayOrientation appDisplayOrientation = LectureNotesPrefs.AppDisplayOrientation.Unspecified;

	private RadioButton	unspecified = null;
	private RadioButton	portrait = null;
	private RadioButton	landscape = null;
	private RadioButton	reversePortrait = null;
	private RadioButton	reverseLandscape = null;

	@SuppressWarnings("UnusedDeclaration")
	public AppDisplayOrientationDialogPreference(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.context = c;
	}

	@SuppressWarnings("UnusedDeclaration")
	public AppDisplayOrientationDialogPreference(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		this.context = c;
	}

	@Override
	public View onCreateDialogView() {
		View view = super.onCreateDialogView();

		appDisplayOrientation = LectureNotesPrefs.getAppDisplayOrientation(context);

		unspecified = (RadioButton) view.findViewById(R.id.lecturenotesprefs_appdisplayorientation_unspecified);
		unspecified.setOnCheckedChangeListener(onCheckedChangeListener);

		portrait = (RadioButton) view.findViewById(R.id.lecturenotesprefs_appdisplayorientation_portrait);
		portrait.setOnCheckedChangeListener(onCheckedChangeListener);

		landscape = (RadioButton) view.findViewById(R.id.lecturenotesprefs_appdisplayorientation_landscape);
		landscape.setOnCheckedChangeListener(onCheckedChangeListener);

		reversePortrait = (RadioButton) view.findViewById(R.id.lecturenotesprefs_appdisplayorientation_reverse_portrait);
		reversePortrait.setOnCheckedChangeListener(onCheckedChangeListener);

		reverseLandscape = (RadioButton) view.findViewById(R.id.lecturenotesprefs_appdisplayorientation_reverse_landscape);
		reverseLandscape.setOnCheckedChangeListener(onCheckedChangeListener);

		// Checking the stored button fires the listener, which assigns the same value again, so
		// the pending choice starts equal to the stored one.
		switch (appDisplayOrientation) {
			case Unspecified: unspecified.setChecked(true); break;
			case Portrait: portrait.setChecked(true); break;
			case Landscape: landscape.setChecked(true); break;
			case ReversePortrait: reversePortrait.setChecked(true); break;
			case ReverseLandscape: reverseLandscape.setChecked(true); break;
		}

		// Kept for onPrepareDialogBuilder and showDialog, so the view, theme and controller all
		// follow the same layout decision.
		fullScreen = Communication.willShowFullScreen(view);
		if (fullScreen) {
			Communication.setFullScreenDialogPadding(view);
		} else {
			Communication.setDialogPadding(view);
		}

		return view;
	}

	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		if (fullScreen) {
			Communication.setFullScreenAlertDialogBuilderTheme(builder);
		} else {
			Communication.setAlertDialogBuilderTheme(builder);
		}

		super.onPrepareDialogBuilder(builder);
	}

	@Override
	public void showDialog(Bundle state) {
		super.showDialog(state);

		// The controller is attached to the dialog that super.showDialog has just created, and
		// only in full-screen mode.
		if (fullScreen) {
			Communication.setFullScreenPreferenceDialogController(getDialog());
		}
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// A negative or cancelled close leaves the stored orientation unchanged.
		if (positiveResult) {
			LectureNotesPrefs.setAppDisplayOrientation(context, appDisplayOrientation);
		}
	}

	/**
	 * Only a newly checked, enabled button sets the pending orientation; the matching uncheck of
	 * the previous button is ignored, so the last checked button wins.
	 */
	private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!buttonView.isEnabled()) return;
			switch (buttonView.getId()) {
				case R.id.lecturenotesprefs_appdisplayorientation_unspecified:
					if (isChecked) {
						appDisplayOrientation = LectureNotesPrefs.AppDisplayOrientation.Unspecified;
					}
					break;
				case R.id.lecturenotesprefs_appdisplayorientation_portrait:
					if (isChecked) {
						appDisplayOrientation = LectureNotesPrefs.AppDisplayOrientation.Portrait;
					}
					break;
				case R.id.lecturenotesprefs_appdisplayorientation_landscape:
					if (isChecked) {
						appDisplayOrientation = LectureNotesPrefs.AppDisplayOrientation.Landscape;
					}
					break;
				case R.id.lecturenotesprefs_appdisplayorientation_reverse_portrait:
					if (isChecked) {
						appDisplayOrientation = LectureNotesPrefs.AppDisplayOrientation.ReversePortrait;
					}
					break;
				case R.id.lecturenotesprefs_appdisplayorientation_reverse_landscape:
					if (isChecked) {
						appDisplayOrientation = LectureNotesPrefs.AppDisplayOrientation.ReverseLandscape;
					}
					break;
			}
		}
	};
}
