/*
 * A settings dialog that lets the user pick one of four notebook content orientations with radio
 * buttons and saves the choice only on a positive close. onCreateDialogView loads the stored
 * orientation, attaches one shared listener to all four buttons, checks the matching button and
 * decides whether the dialog is full screen. The shared listener only updates the pending
 * orientation field, which onDialogClosed writes back. The fullScreen flag set while the view is
 * built is read later by onPrepareDialogBuilder and showDialog, so both rely on onCreateDialogView
 * having run first.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class NotebookContentOrientationDialogPreference extends SearchableDialogPreference {
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    /**
     * Set in onCreateDialogView and read when the builder is themed and the dialog is shown.
     */
    private boolean fullScreen = false;
    /**
     * Pending choice: reloaded from the preferences each time the view is built, changed by the
     * listener, and saved only on a positive close.
     */
    private LectureNotesPrefs.NotebookContentOrientation notebookContentOrientation =
            LectureNotesPrefs.NotebookContentOrientation.Normal;
    private RadioButton normal = null;
    private RadioButton turnRight = null;
    private RadioButton flip = null;
    private RadioButton turnLeft = null;
    private final Context context;

    public NotebookContentOrientationDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        }

    public NotebookContentOrientationDialogPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        }

    @Override
    public View onCreateDialogView() {
        View view = super.onCreateDialogView();

        // Reloading here means a choice left by a cancelled dialog never carries over to the next
        // opening.
        notebookContentOrientation = LectureNotesPrefs.getNotebookContentOrientation(context);

        normal = (RadioButton) view.findViewById(R.id.lecturenotesprefs_notebookcontentorientation_normal);
        normal.setOnCheckedChangeListener(onCheckedChangeListener);

        turnRight = (RadioButton) view.findViewById(
                R.id.lecturenotesprefs_notebookcontentorientation_turn_right);
        turnRight.setOnCheckedChangeListener(onCheckedChangeListener);

        flip = (RadioButton) view.findViewById(R.id.lecturenotesprefs_notebookcontentorientation_flip);
        flip.setOnCheckedChangeListener(onCheckedChangeListener);

        turnLeft = (RadioButton) view.findViewById(R.id.lecturenotesprefs_notebookcontentorientation_turn_left);
        turnLeft.setOnCheckedChangeListener(onCheckedChangeListener);

        // Below KitKat the three turned or flipped options are explicitly enabled and get their
        // own labels. From KitKat on, their enabled state and text are left as the layout defines
        // them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            turnRight.setEnabled(true);
            turnRight.setText(R.string.lecturenotesprefs_notebookcontentorientation_hcicsjb_turn_right);

            flip.setEnabled(true);
            flip.setText(R.string.lecturenotesprefs_notebookcontentorientation_hcicsjb_flip);

            turnLeft.setEnabled(true);
            turnLeft.setText(R.string.lecturenotesprefs_notebookcontentorientation_hcicsjb_turn_left);
            }

        // Checking a button here also fires the listener, which sets the field to the value it
        // already holds, or returns early if that button is disabled.
        switch (notebookContentOrientation) {
            case Normal:
                normal.setChecked(true);
                break;
            case TurnRight:
                turnRight.setChecked(true);
                break;
            case Flip:
                flip.setChecked(true);
                break;
            case TurnLeft:
                turnLeft.setChecked(true);
                break;
            }

        // Decided from the built view so the padding here and the theme in onPrepareDialogBuilder
        // match.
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

        // The theme is set before the superclass receives the builder.
        super.onPrepareDialogBuilder(builder);
        }

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);

        // Done after super.showDialog so getDialog refers to the dialog just shown.
        if (fullScreen) {
                Communication.setFullScreenPreferenceDialogController(getDialog());
                }
        }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // On cancel the pending choice is dropped and the stored orientation stays unchanged.
        if (positiveResult) {
            LectureNotesPrefs.setNotebookContentOrientation(context, notebookContentOrientation);
            }
        }

    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Events from disabled buttons are ignored, so a disabled option can never become the
            // pending choice.
            if (!buttonView.isEnabled()) return;

            switch (buttonView.getId()) {
                case R.id.lecturenotesprefs_notebookcontentorientation_normal:
                    // Only check events update the field. When the user moves from Normal to Flip,
                    // any uncheck event for Normal leaves the field alone and the check event for
                    // Flip sets it.
                    if (isChecked) notebookContentOrientation =
                        LectureNotesPrefs.NotebookContentOrientation.Normal;
                    break;
                case R.id.lecturenotesprefs_notebookcontentorientation_turn_right:
                    if (isChecked) notebookContentOrientation =
                        LectureNotesPrefs.NotebookContentOrientation.TurnRight;
                    break;
                case R.id.lecturenotesprefs_notebookcontentorientation_flip:
                    if (isChecked) notebookContentOrientation =
                        LectureNotesPrefs.NotebookContentOrientation.Flip;
                    break;
                case R.id.lecturenotesprefs_notebookcontentorientation_turn_left:
                    if (isChecked) notebookContentOrientation =
                        LectureNotesPrefs.NotebookContentOrientation.TurnLeft;
                    break;
                }
            }
        };
    }
