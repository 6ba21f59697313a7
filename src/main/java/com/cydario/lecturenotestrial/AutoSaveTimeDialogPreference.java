/*
 * Preference dialog offering five auto-save levels as radio buttons, mapped to the values 1, 2, 5,
 * 10 and 20. The stored value is loaded into autoSaveTime when the view is built. A single shared
 * listener then updates that field as buttons become checked. The field is saved only on a
 * positive close. Building the view also sets the full-screen flag that later picks the dialog
 * theme and the controller.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class AutoSaveTimeDialogPreference extends SearchableDialogPreference {
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    private final Context context;
    private boolean fullScreen = false;

    /**
     * Working copy of the setting; it starts at 5 and is replaced from LectureNotesPrefs in
     * onCreateDialogView, so cancelled changes never persist.
     */
    private int autoSaveTime = 5;
    private RadioButton veryoften = null;
    private RadioButton often = null;
    private RadioButton normal = null;
    private RadioButton seldom = null;
    private RadioButton veryseldom = null;

    public AutoSaveTimeDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AutoSaveTimeDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public View onCreateDialogView() {
        View view = super.onCreateDialogView();

        autoSaveTime = LectureNotesPrefs.getAutoSaveTime(context);

        veryoften = view.findViewById(R.id.lecturenotesprefs_autosavetime_veryoften);
        // Listeners are attached before the initial check below, so a setChecked that changes a
        // button's state also runs the listener and keeps autoSaveTime in line with the button
        // shown.
        veryoften.setOnCheckedChangeListener(onCheckedChangeListener);
        often = view.findViewById(R.id.lecturenotesprefs_autosavetime_often);
        often.setOnCheckedChangeListener(onCheckedChangeListener);
        normal = view.findViewById(R.id.lecturenotesprefs_autosavetime_normal);
        normal.setOnCheckedChangeListener(onCheckedChangeListener);
        seldom = view.findViewById(R.id.lecturenotesprefs_autosavetime_seldom);
        seldom.setOnCheckedChangeListener(onCheckedChangeListener);
        veryseldom = view.findViewById(R.id.lecturenotesprefs_autosavetime_veryseldom);
        veryseldom.setOnCheckedChangeListener(onCheckedChangeListener);

        switch (autoSaveTime) {
            case 1:
                veryoften.setChecked(true);
                break;
            case 2:
                often.setChecked(true);
                break;
            // Any stored value outside the five levels shows the normal button; e.g. with a stored
            // 7, if checking normal changes its state the listener sets autoSaveTime to 5, and OK
            // then saves 5.
            default:
            case 5:
                normal.setChecked(true);
                break;
            case 10:
                seldom.setChecked(true);
                break;
            case 20:
                veryseldom.setChecked(true);
                break;
        }

        // The flag stored here is read by onPrepareDialogBuilder and showDialog.
        if (fullScreen=Communication.willShowFullScreen(view))
            Communication.setFullScreenDialogPadding(view);
        else
            Communication.setDialogPadding(view);

        return view;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (fullScreen) {
            Communication.setFullScreenAlertDialogBuilderTheme(builder);
        } else
            Communication.setAlertDialogBuilderTheme(builder);

        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
        if (fullScreen)
            Communication.setFullScreenPreferenceDialogController(getDialog());
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // Saves the level the listener last recorded; a cancel discards it, and the next
            // onCreateDialogView reloads from LectureNotesPrefs.
            LectureNotesPrefs.setAutoSaveTime(context, autoSaveTime);
        }
    }

    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Events from disabled buttons are ignored and leave autoSaveTime unchanged.
            if (!buttonView.isEnabled())
                return;

            // Only a button becoming checked sets the value and unchecked events are ignored, so
            // the order in which the old button clears and the new one checks does not matter.
            switch (buttonView.getId()) {
                case R.id.lecturenotesprefs_autosavetime_veryoften:
                    if (isChecked)
                        autoSaveTime = 1;
                    break;
                case R.id.lecturenotesprefs_autosavetime_often:
                    if (isChecked)
                        autoSaveTime = 2;
                    break;
                case R.id.lecturenotesprefs_autosavetime_normal:
                    if (isChecked)
                        autoSaveTime = 5;
                    break;
                case R.id.lecturenotesprefs_autosavetime_seldom:
                    if (isChecked)
                        autoSaveTime = 10;
                    break;
                case R.id.lecturenotesprefs_autosavetime_veryseldom:
                    if (isChecked)
                        autoSaveTime = 20;
                    break;
            }
        }
    };
}
