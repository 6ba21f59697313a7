/*
 * Shows a dialog of five radio buttons that picks which of four free-floating page flags are on:
 * all four, or exactly one of horizontally, vertically, parallel or perpendicular.
 * onCreateDialogView loads the four flags from LectureNotesPrefs, wires one shared listener to
 * every button and checks the button that matches the loaded flags. The listener then rewrites all
 * four fields whenever a button becomes checked. The same method decides fullScreen, which
 * onPrepareDialogBuilder and showDialog read afterwards to pick a theme and a controller. Only a
 * positive close writes the four fields back.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class FreeFloatingPagesDialogPreference extends SearchableDialogPreference {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    private final Context context;
    /**
     * Set in onCreateDialogView and read by onPrepareDialogBuilder and showDialog, so those rely
     * on the view having been created first; until then it stays false and the normal theme and
     * padding path is taken.
     */
    private boolean fullScreen = false;

    /**
     * Working copies of the four flags, reloaded on each onCreateDialogView and saved only on a
     * positive close, so changes made in a cancelled dialog are dropped.
     */
    private boolean freeFloatingPagesHorizontally = true;
    private boolean freeFloatingPagesVertically = true;
    private boolean freeFloatingPagesParallel = true;
    private boolean freeFloatingPagesPerpendicular = true;

    private RadioButton all = null;
    private RadioButton horizontally = null;
    private RadioButton vertically = null;
    private RadioButton parallel = null;
    private RadioButton perpendicular = null;

    public FreeFloatingPagesDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FreeFloatingPagesDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public View onCreateDialogView() {
        final View view = super.onCreateDialogView();
        freeFloatingPagesHorizontally = LectureNotesPrefs.getFreeFloatingPagesHorizontally(context);
        freeFloatingPagesVertically = LectureNotesPrefs.getFreeFloatingPagesVertically(context);
        freeFloatingPagesParallel = LectureNotesPrefs.getFreeFloatingPagesParallel(context);
        freeFloatingPagesPerpendicular = LectureNotesPrefs.getFreeFloatingPagesPerpendicular(context);
        // Every listener is attached before the initial setChecked below, so that call also runs
        // the listener and rewrites the four fields from the chosen button.
        all = view.findViewById(R.id.lecturenotesprefs_freefloatingpages_all);
        all.setOnCheckedChangeListener(onCheckedChangeListener);
        horizontally = view.findViewById(R.id.lecturenotesprefs_freefloatingpages_horizontally);
        horizontally.setOnCheckedChangeListener(onCheckedChangeListener);
        vertically = view.findViewById(R.id.lecturenotesprefs_freefloatingpages_vertically);
        vertically.setOnCheckedChangeListener(onCheckedChangeListener);
        parallel = view.findViewById(R.id.lecturenotesprefs_freefloatingpages_parallel);
        parallel.setOnCheckedChangeListener(onCheckedChangeListener);
        perpendicular = view.findViewById(R.id.lecturenotesprefs_freefloatingpages_perpendicular);
        perpendicular.setOnCheckedChangeListener(onCheckedChangeListener);

        // Picks one button from the loaded flags: all four true checks 'all', otherwise the first
        // true flag in this order wins. Because the listener fires, a mix is collapsed; for
        // example horizontally and vertically true with the other two false checks horizontally,
        // and the listener then clears vertically (as long as the button is enabled). With all
        // four false no button is checked and the false values are kept.
        if (freeFloatingPagesHorizontally && freeFloatingPagesVertically && freeFloatingPagesParallel && freeFloatingPagesPerpendicular)
            all.setChecked(true);
        else if (freeFloatingPagesHorizontally) horizontally.setChecked(true);
        else if (freeFloatingPagesVertically) vertically.setChecked(true);
        else if (freeFloatingPagesParallel) parallel.setChecked(true);
        else if (freeFloatingPagesPerpendicular) perpendicular.setChecked(true);
        // Padding uses the same fullScreen result that the builder theme and showDialog use later.
        fullScreen = Communication.willShowFullScreen(view);
        if (fullScreen) Communication.setFullScreenDialogPadding(view);
        else Communication.setDialogPadding(view);
        return view;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Chooses between the two builder themes from the fullScreen value found in
        // onCreateDialogView before handing the builder to the superclass.
        if (fullScreen) Communication.setFullScreenAlertDialogBuilderTheme(builder);
        else Communication.setAlertDialogBuilderTheme(builder);
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
        // Runs after super.showDialog so that getDialog returns the dialog just built; only
        // full-screen dialogs get the extra controller.
        if (fullScreen) Communication.setFullScreenPreferenceDialogController(getDialog());
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // A negative close saves nothing, so the stored values stay as they were.
        if (positiveResult)
            LectureNotesPrefs.setFreeFloatingPages(context, freeFloatingPagesHorizontally, freeFloatingPagesVertically, freeFloatingPagesParallel, freeFloatingPagesPerpendicular);
    }

    /**
     * Shared by all five buttons and told apart by view id. Only the button that becomes checked
     * acts, and it sets all four fields at once, so the uncheck event of the previously checked
     * button does nothing; events from disabled buttons are ignored.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!buttonView.isEnabled()) return;
            switch (buttonView.getId()) {
                // 'all' sets every flag; each of the other four cases sets its own flag and clears
                // the remaining three.
                case R.id.lecturenotesprefs_freefloatingpages_all:
                    if (isChecked) {
                        freeFloatingPagesHorizontally = true;
                        freeFloatingPagesVertically = true;
                        freeFloatingPagesParallel = true;
                        freeFloatingPagesPerpendicular = true;
                    }
                    break;
                case R.id.lecturenotesprefs_freefloatingpages_horizontally:
                    if (isChecked) {
                        freeFloatingPagesHorizontally = true;
                        freeFloatingPagesVertically = false;
                        freeFloatingPagesParallel = false;
                        freeFloatingPagesPerpendicular = false;
                    }
                    break;
                case R.id.lecturenotesprefs_freefloatingpages_vertically:
                    if (isChecked) {
                        freeFloatingPagesHorizontally = false;
                        freeFloatingPagesVertically = true;
                        freeFloatingPagesParallel = false;
                        freeFloatingPagesPerpendicular = false;
                    }
                    break;
                case R.id.lecturenotesprefs_freefloatingpages_parallel:
                    if (isChecked) {
                        freeFloatingPagesHorizontally = false;
                        freeFloatingPagesVertically = false;
                        freeFloatingPagesParallel = true;
                        freeFloatingPagesPerpendicular = false;
                    }
                    break;
                case R.id.lecturenotesprefs_freefloatingpages_perpendicular:
                    if (isChecked) {
                        freeFloatingPagesHorizontally = false;
                        freeFloatingPagesVertically = false;
                        freeFloatingPagesParallel = false;
                        freeFloatingPagesPerpendicular = true;
                    }
                    break;
            }
        }
    };

}
