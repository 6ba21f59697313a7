/*
 * Preference dialog with five check boxes, one for each input listed by the view ids (page
 * forward, arrow, volume key, keyboard key, mouse wheel). The boxes are filled from
 * LectureNotesPrefs when the view is built. They are written back together only when the dialog
 * closes with a positive result. Building the view also decides the full-screen layout, and that
 * flag then picks the builder theme and whether the full-screen dialog controller is applied.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

public class AutoAppendPageDialogPreference extends SearchableDialogPreference {
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    private final Context context;
    private boolean fullScreen = false;

    private CheckBox pageForwardView = null;
    private CheckBox arrowView = null;
    private CheckBox volumeKeyView = null;
    private CheckBox keyboardKeyView = null;
    private CheckBox mouseWheelView = null;

    public AutoAppendPageDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AutoAppendPageDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public View onCreateDialogView() {
        View view = super.onCreateDialogView();

        pageForwardView = view.findViewById(R.id.lecturenotesprefs_autoappendpage_pageforward);
        arrowView = view.findViewById(R.id.lecturenotesprefs_autoappendpage_arrow);
        volumeKeyView = view.findViewById(R.id.lecturenotesprefs_autoappendpage_volumekey);
        keyboardKeyView = view.findViewById(R.id.lecturenotesprefs_autoappendpage_keyboardkey);
        mouseWheelView = view.findViewById(R.id.lecturenotesprefs_autoappendpage_mousewheel);

        // A box whose stored setting is false is left as the layout created it; nothing here
        // unchecks boxes.
        if (LectureNotesPrefs.getAutoAppendPagePageForward(context))
            pageForwardView.setChecked(true);
        if (LectureNotesPrefs.getAutoAppendPageArrow(context))
            arrowView.setChecked(true);
        if (LectureNotesPrefs.getAutoAppendPageVolumeKey(context))
            volumeKeyView.setChecked(true);
        if (LectureNotesPrefs.getAutoAppendPageKeyboardKey(context))
            keyboardKeyView.setChecked(true);
        if (LectureNotesPrefs.getAutoAppendPageMouseWheel(context))
            mouseWheelView.setChecked(true);

        // The assignment inside the condition stores the decision in fullScreen, which
        // onPrepareDialogBuilder and showDialog read later; until this runs the flag keeps its
        // default of false.
        if (fullScreen=Communication.willShowFullScreen(view))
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
        // The controller is applied only after super.showDialog, so getDialog refers to the dialog
        // that was just shown.
        super.showDialog(state);
        if (fullScreen)
            Communication.setFullScreenPreferenceDialogController(getDialog());
    }

    @Override
    public void onDialogClosed (boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // Saves all five states in one call, reading the boxes found in onCreateDialogView; a
            // negative close leaves the stored settings untouched.
            LectureNotesPrefs.setAutoAppendPage(context, pageForwardView.isChecked(), arrowView.isChecked(), volumeKeyView.isChecked(), keyboardKeyView.isChecked(), mouseWheelView.isChecked());
        }
    }
}
