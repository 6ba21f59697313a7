/*
 * Lets the user pick one of three dialog sizes (0, 1 or 2) with radio buttons and saves the choice
 * through LectureNotesPrefs only when the dialog is confirmed. onCreateDialogView loads the stored
 * size, checks the matching button and decides whether the dialog is full screen.
 * onPrepareDialogBuilder and showDialog read that fullScreen flag to pick the builder theme and
 * controller. The shared listener keeps dialogSize in step with the checked button until
 * onDialogClosed persists it.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class DialogSizeDialogPreference extends SearchableDialogPreference {
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    private final Context context;

    private boolean fullScreen = false;

    private int dialogSize = 0;

    private RadioButton normal = null;
    private RadioButton small1 = null;
    private RadioButton small2 = null;

    /**
     * Only the button becoming checked writes dialogSize, so the uncheck event from the previously
     * selected button cannot overwrite the new value. Disabled buttons are ignored entirely.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    if (!buttonView.isEnabled()) {
                        return;
                    }
                    switch (buttonView.getId()) {
                        case R.id.lecturenotesprefs_dialogsize_normal:
                            if (checked) {
                                dialogSize = 0;
                            }
                            break;
                        case R.id.lecturenotesprefs_dialogsize_small1:
                            if (checked) {
                                dialogSize = 1;
                            }
                            break;
                        case R.id.lecturenotesprefs_dialogsize_small2:
                            if (checked) {
                                dialogSize = 2;
                            }
                            break;
                    }
                }
            };

    public DialogSizeDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    public DialogSizeDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public View onCreateDialogView() {
        View v = super.onCreateDialogView();
        // Working copy of the stored size; edits go here and reach the preferences only on a
        // positive close.
        dialogSize = LectureNotesPrefs.getDialogSize(context);
        normal = v.findViewById(R.id.lecturenotesprefs_dialogsize_normal);
        normal.setOnCheckedChangeListener(onCheckedChangeListener);
        small1 = v.findViewById(R.id.lecturenotesprefs_dialogsize_small1);
        small1.setOnCheckedChangeListener(onCheckedChangeListener);
        small2 = v.findViewById(R.id.lecturenotesprefs_dialogsize_small2);
        small2.setOnCheckedChangeListener(onCheckedChangeListener);
        // A stored value outside 0 to 2 checks no button, and dialogSize keeps that value until
        // the user picks one.
        switch (dialogSize) {
            case 0:
                normal.setChecked(true);
                break;
            case 1:
                small1.setChecked(true);
                break;
            case 2:
                small2.setChecked(true);
                break;
        }
        // Remembered so that onPrepareDialogBuilder and showDialog apply the same full-screen or
        // normal styling as the padding chosen here.
        fullScreen = Communication.willShowFullScreen(v);
        if (fullScreen) {
            Communication.setFullScreenDialogPadding(v);
        } else {
            Communication.setDialogPadding(v);
        }
        return v;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Relies on fullScreen having been set by onCreateDialogView; otherwise the field's
        // default of false selects the normal theme.
        if (fullScreen) Communication.setFullScreenAlertDialogBuilderTheme(builder);
        else Communication.setAlertDialogBuilderTheme(builder);
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
        if (fullScreen) {
            // getDialog() is only available after super.showDialog has built and shown the dialog,
            // so this must follow that call.
            Communication.setFullScreenPreferenceDialogController(getDialog());
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Cancelling discards any radio-button change, because dialogSize is only ever written
        // back here.
        if (positiveResult) {
            LectureNotesPrefs.setDialogSize(context, dialogSize);
        }
    }

}
