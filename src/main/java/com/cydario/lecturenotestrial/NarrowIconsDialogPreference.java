/*
 * A dialog preference for choosing an icon width: normal, narrow or very narrow. It loads the
 * stored choice into three radio buttons when the dialog view is built, and tracks the checked
 * button in fields. It saves the choice only when the dialog closes positively. The full-screen
 * decision made while building the view is reused later for the builder theme and the dialog
 * controller.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class NarrowIconsDialogPreference extends SearchableDialogPreference {

    // LOG
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    private final Context context;
    /**
     * Set in onCreateDialogView and read by onPrepareDialogBuilder and showDialog, so it only
     * reflects the current dialog once the view has been created.
     */
    private boolean fullScreen = false;

    private boolean narrowIcons = false;
    /**
     * 0 means normal, 1 narrow and 2 very narrow, as set by the listener; narrowIcons is false
     * only with mode 0.
     */
    private int narrowIconsMode = 0;
    private RadioButton normal = null;
    private RadioButton narrow = null;
    private RadioButton verynarrow = null;

    public NarrowIconsDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NarrowIconsDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public View onCreateDialogView() {
        View view = super.onCreateDialogView();

        // previous
        narrowIcons = LectureNotesPrefs.getNarrowIcons(context);
        narrowIconsMode = LectureNotesPrefs.getNarrowIconsMode(context);

        // radio buttons
        normal = view.findViewById(R.id.lecturenotesprefs_narrowicons_normal);
        normal.setOnCheckedChangeListener(onCheckedChangeListener);
        narrow = view.findViewById(R.id.lecturenotesprefs_narrowicons_narrow);
        narrow.setOnCheckedChangeListener(onCheckedChangeListener);
        verynarrow = view.findViewById(R.id.lecturenotesprefs_narrowicons_verynarrow);
        verynarrow.setOnCheckedChangeListener(onCheckedChangeListener);
        // Listeners are already attached, so this initial check also runs the listener. For
        // example, stored narrowIcons true with mode 0 checks narrow and normalizes the mode to 1.
        if (narrowIcons) {
            // narrow icons
            if (narrowIconsMode != 2) {
                narrow.setChecked(true);
            } else { // 2
                verynarrow.setChecked(true);
            }
        } else {
            normal.setChecked(true);
        }

        // FULL SCREEN
        if (fullScreen = Communication.willShowFullScreen(view)) {
            Communication.setFullScreenDialogPadding(view);
        } else {
            Communication.setDialogPadding(view);
        }

        return view;
    }

    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Events from disabled buttons leave the tracked state unchanged.
            if (!button.isEnabled()) {
                return;
            }
            switch (button.getId()) {
                case R.id.lecturenotesprefs_narrowicons_normal:
                    // Unchecked events are ignored, so only the button turning on sets the state.
                    if (isChecked) {
                        narrowIcons = false;
                        narrowIconsMode = 0;
                    }
                    break;
                case R.id.lecturenotesprefs_narrowicons_narrow:
                    if (isChecked) {
                        narrowIcons = true;
                        narrowIconsMode = 1;
                    }
                    break;
                case R.id.lecturenotesprefs_narrowicons_verynarrow:
                    if (isChecked) {
                        narrowIcons = true;
                        narrowIconsMode = 2;
                    }
                    break;
            }
        }
    };

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (fullScreen) {
            Communication.setFullScreenAlertDialogBuilderTheme(builder);
        } else {
            Communication.setAlertDialogBuilderTheme(builder);
        }
        // The theme is applied before the superclass prepares the builder.
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
        if (fullScreen) {
            // getDialog is only called after super.showDialog has run.
            Communication.setFullScreenPreferenceDialogController(getDialog());
        }
    }

    @Override
    public void onDialogClosed(boolean familyPositiveResult) {
        super.onDialogClosed(familyPositiveResult);
        // A negative close discards the choice; the next onCreateDialogView reloads the stored
        // values.
        if (familyPositiveResult) {
            LectureNotesPrefs.setNarrowIcons(context, narrowIcons, narrowIconsMode);
        }
    }

}
