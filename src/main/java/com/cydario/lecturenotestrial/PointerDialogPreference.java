/*
 * Dialog preference that edits three pointer settings: a larger pointer, an inverted pointer, and
 * an optional custom pencil chosen from 18 slots. onCreateDialogView loads the stored values and
 * the slot names, then wires the checkbox and seek bar. onDialogClosed saves all three values only
 * on a positive result. fullScreen is set in onCreateDialogView and read by onPrepareDialogBuilder
 * and showDialog, so the view must be created before those run.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

public class PointerDialogPreference extends SearchableDialogPreference {

	private static final String TAG = "LectureNotes";
	private static final String appName = "LectureNotes";
	private static final boolean log = false;
	private final Context context;
	private boolean fullScreen = false;

	/**
	 * Holds the slot index 0–17 while the dialog is open. The stored preference uses -1 to mean no
	 * custom pencil.
	 */
	private int customPencil = -1;

	/**
	 * One user-given name per slot, indexed like the seek bar's 0–17 progress.
	 */
	private final String custom_name[] = new String[18];

	private CheckBox larger = null;
	private CheckBox inverted = null;
	private CheckBox custom = null;

	private SeekBar customValue = null;

	public PointerDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PointerDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			// Changes from disabled checkboxes are ignored.
			if (!view.isEnabled())
				return;
			if (view.getId() == R.id.lecturenotesprefs_pointer_custom) {
				customValue.setEnabled(isChecked);
			}
		}
	};

    private final SeekBar.OnSeekBarChangeListener customSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The progress is used directly as the slot index. The label falls back to the
            // numbered string with the 1-based slot, so progress 4 shows slot 5.
            customPencil = progress;
            custom.setText(custom_name[customPencil] != null && !custom_name[customPencil].isEmpty()
                            ? custom_name[customPencil]
                            : context.getString(R.string.general_custompencil, customPencil + 1));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {}

        public void onStopTrackingTouch(SeekBar seekBar) {}
    };

	@Override
	public View onCreateDialogView() {
		View view = super.onCreateDialogView();

		// The preference keys are 1-based, from "NotebookContent:customName1" to
		// "NotebookContent:customName18".
		for (int i = 0; i < custom_name.length; i ++) {
			SharedPreferences sharedPref = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
			custom_name[i] = sharedPref.getString("NotebookContent:customName" + (i + 1), null);
		}
		customPencil = LectureNotesPrefs.getPointerCustomPencil(context);
		boolean useCustomPointer = (customPencil >= 0);
		// A stored -1 is clamped to 0, so the label and seek bar get a valid index even when the
		// custom pencil is off.
		customPencil = Math.max(customPencil, 0);

		larger = view.findViewById(R.id.lecturenotesprefs_pointer_larger);
		inverted = view.findViewById(R.id.lecturenotesprefs_pointer_inverted);

		custom = view.findViewById(R.id.lecturenotesprefs_pointer_custom);
		custom.setOnCheckedChangeListener(onCheckedChangeListener);
		custom.setText(custom_name[customPencil] != null && !custom_name[customPencil].isEmpty()
                        ? custom_name[customPencil]
                        : context.getString(R.string.general_custompencil, customPencil + 1));
		customValue = view.findViewById(R.id.lecturenotesprefs_pointer_custom_value);
		// A maximum of 17 gives the 18 positions that match custom_name.
		customValue.setMax(17);
		customValue.setProgress(customPencil);
		customValue.setOnSeekBarChangeListener(customSeekBarListener);

		if (LectureNotesPrefs.getLargerPointer(context)) larger.setChecked(true);
		if (LectureNotesPrefs.getInvertedPointer(context)) inverted.setChecked(true);
		// If unchecked, the seek bar starts disabled; checking the box enables it through
		// onCheckedChangeListener.
		if (useCustomPointer) custom.setChecked(true);
		else customValue.setEnabled(false);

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
    public void showDialog (Bundle state) {
        super.showDialog(state);
        if (fullScreen)
            Communication.setFullScreenPreferenceDialogController (getDialog());
    }

	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (!positiveResult)
			return;

		// The slot is saved only if the box is checked; otherwise -1 is stored, even though
		// customPencil still holds the last position.
		LectureNotesPrefs.setPointer(context, larger.isChecked(), inverted.isChecked(), (custom.isChecked() ? customPencil : -1));
	}

}
