/*
 * A preference dialog for velocity-sensitive strokes. Two seek bars set the minimum line width and
 * minimum line alpha as fractions from 0.01 to 1.00, each with a percentage label. Two check boxes
 * choose whether width and alpha depend inversely on velocity. onCreateDialogView loads all four
 * stored settings and decides fullScreen, which the builder theme and showDialog read afterwards.
 * Seek bar changes live only in fields, and onDialogClosed writes all four settings in one call
 * when the dialog is confirmed.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class VelocitySensitiveDialogPreference extends SearchableDialogPreference {

    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    private final Context context;

    private Locale locale = Locale.ENGLISH;

    private boolean fullScreen = false;

    /**
     * Working fractions; these defaults hold only until onCreateDialogView loads the stored
     * values.
     */
    private float minimumLineWidth = 0.1f;
    private float minimumLineAlpha = 1.0f;

    private SeekBar minimumWidth = null;
    private TextView minimumWidthValue = null;

    private CheckBox inverseWidthDependency = null;

    private SeekBar minimumAlpha = null;
    private TextView minimumAlphaValue = null;

    private CheckBox inverseAlphaDependency = null;


    /**
     * Maps progress 0..99 to 0.01..1.00, e.g. progress 49 gives 0.50 and the label "50%". It uses
     * minimumWidthValue, which onCreateDialogView looks up before attaching this listener.
     */
    private final SeekBar.OnSeekBarChangeListener minimumWidthSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // range is [0.01, 1.00] in steps of 0.01
            minimumLineWidth = progress / 100.0f + 0.01f;
            minimumWidthValue.setText(String.format(locale, "%.0f%%", 100.0f * minimumLineWidth));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


    /**
     * Same mapping as the width listener, applied to the alpha fraction and its label.
     */
    private final SeekBar.OnSeekBarChangeListener minimumAlphaSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // range is [0.01, 1.00] in steps of 0.01
            minimumLineAlpha = progress / 100.0f + 0.01f;
            minimumAlphaValue.setText(String.format(locale, "%.0f%%", 100.0f * minimumLineAlpha));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


    public VelocitySensitiveDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public VelocitySensitiveDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    @Override
    public View onCreateDialogView() {
        View view = super.onCreateDialogView();

        locale = LectureNotesPrefs.getLocale(context);
        minimumLineWidth = LectureNotesPrefs.getVelocitySensitiveMinimumWidth(context);
        minimumLineAlpha = LectureNotesPrefs.getVelocitySensitiveMinimumAlpha(context);

        minimumWidthValue = (TextView) view.findViewById(R.id.lecturenotesprefs_velocitysensitive_minimum_width_value);
        // The label is formatted from the loaded value itself, rounded to a whole percent, so it
        // does not depend on the seek bar position.
        minimumWidthValue.setText(String.format(locale, "%.0f%%", 100.0f * minimumLineWidth));

        minimumAlphaValue = (TextView) view.findViewById(R.id.lecturenotesprefs_velocitysensitive_minimum_alpha_value);
        minimumAlphaValue.setText(String.format(locale, "%.0f%%", 100.0f * minimumLineAlpha));

        minimumWidth = (SeekBar) view.findViewById(R.id.lecturenotesprefs_velocitysensitive_minimum_width);
        minimumWidth.setMax(99);      // range is [0.01, 1.00] in steps of 0.01
        // This inverts the listener mapping and rounds to the nearest step. E.g. 0.50 gives 0.49 *
        // 100 + 0.5 = 49.5, truncated to 49, so float error like 48.9999 does not lose a step. The
        // listener is attached afterwards, so this call does not rewrite the loaded value.
        minimumWidth.setProgress((int)((minimumLineWidth - 0.01f) * 100.0f + 0.5f));
        minimumWidth.setOnSeekBarChangeListener(minimumWidthSeekBarListener);

        minimumAlpha = (SeekBar) view.findViewById(R.id.lecturenotesprefs_velocitysensitive_minimum_alpha);
        minimumAlpha.setMax(99);      // range is [0.01, 1.00] in steps of 0.01
        // Same conversion and ordering as for the width bar.
        minimumAlpha.setProgress((int)((minimumLineAlpha - 0.01f) * 100.0f + 0.5f));
        minimumAlpha.setOnSeekBarChangeListener(minimumAlphaSeekBarListener);

        inverseWidthDependency = (CheckBox) view.findViewById(R.id.lecturenotesprefs_velocitysensitive_inverse_width_dependency);
        inverseAlphaDependency = (CheckBox) view.findViewById(R.id.lecturenotesprefs_velocitysensitive_inverse_alpha_dependency);

        // The boxes are only ever checked here, never cleared, so a false preference leaves each
        // box in whatever state the layout gives it.
        if (LectureNotesPrefs.getInverseWidthVelocityDependency(context)) inverseWidthDependency.setChecked(true);
        if (LectureNotesPrefs.getInverseAlphaVelocityDependency(context)) inverseAlphaDependency.setChecked(true);

        // onPrepareDialogBuilder and showDialog read this flag; until this line runs it keeps its
        // false default.
        fullScreen = Communication.willShowFullScreen(view);

        if (fullScreen) Communication.setFullScreenDialogPadding(view);
        else Communication.setDialogPadding(view);

        return view;
    }


    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // If onCreateDialogView has not run yet, fullScreen is still false and the normal theme is
        // applied.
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

        if (positiveResult) {
            // The check boxes are read at close time because their state is not copied into
            // fields; the fractions come from the listener-updated fields.
            LectureNotesPrefs.setVelocitySensitive(context, minimumLineWidth, minimumLineAlpha, inverseWidthDependency.isChecked(), inverseAlphaDependency.isChecked());
        }
    }
}
