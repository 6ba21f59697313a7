/*
 * Edits the minimum width used for direction-dependent lines as a fraction from 0.01 to 1.00,
 * shown as a whole percentage. onCreateDialogView loads the stored fraction and locale, sets the
 * seek bar and label, and decides full-screen styling. The seek bar listener updates the fraction
 * and label live. onDialogClosed stores the fraction only on a positive result.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class DirectionDependentDialogPreference extends SearchableDialogPreference {
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    private final Context context;

    /**
     * Used only to format the percentage label; replaced by the user's stored locale when the
     * dialog view is created.
     */
    private Locale locale = Locale.ENGLISH;

    private boolean fullScreen = false;

    private float minimumLineWidth = 0.1f;

    private SeekBar minimumWidth = null;
    private TextView minimumWidthValue = null;

    private final SeekBar.OnSeekBarChangeListener minimumWidthSeekBarListener =
            new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Maps progress 0 to 99 onto 0.01 to 1.00; for example, progress 49 gives
                    // 0.50, shown as "50%".
                    minimumLineWidth = (float)progress / 100.0f + 0.01f;
                    minimumWidthValue.setText(String.format(locale, "%.0f%%", minimumLineWidth * 100.0f));
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            };

    public DirectionDependentDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DirectionDependentDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public View onCreateDialogView() {
        View v = super.onCreateDialogView();
        locale = LectureNotesPrefs.getLocale(context);
        minimumLineWidth = LectureNotesPrefs.getDirectionDependentMinimumWidth(context);
        minimumWidthValue = v.findViewById(R.id.lecturenotesprefs_directiondependent_minimum_width_value);
        // The label is set directly because setProgress may not fire the listener, which is only
        // attached afterwards.
        minimumWidthValue.setText(String.format(locale, "%.0f%%", minimumLineWidth * 100.0f));
        minimumWidth = v.findViewById(R.id.lecturenotesprefs_directiondependent_minimum_width);
        // A maximum of 99 plus the 0.01 offset makes 100% the largest selectable width.
        minimumWidth.setMax(99);
        // This inverts the listener's mapping, and the added 0.5 rounds instead of truncating. For
        // 0.50, (0.49 × 100) is slightly below 49 in float, and adding 0.5 still truncates to 49,
        // as intended.
        minimumWidth.setProgress((int)((minimumLineWidth - 0.01f)  * 100.0f + 0.5f));
        minimumWidth.setOnSeekBarChangeListener(minimumWidthSeekBarListener);
        // Stored for onPrepareDialogBuilder and showDialog so theme and controller match the
        // padding applied here.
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
        if (fullScreen) Communication.setFullScreenAlertDialogBuilderTheme(builder);
        else Communication.setAlertDialogBuilderTheme(builder);
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
        if (fullScreen) {
            Communication.setFullScreenPreferenceDialogController(getDialog());
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // If the bar was never moved, this rewrites the fraction that was loaded when the dialog
        // opened.
        if (positiveResult) {
            LectureNotesPrefs.setDirectionDependentMinimum(context, minimumLineWidth);
        }
    }
}
