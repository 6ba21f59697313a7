/*
 * Edits two pressure-sensitivity preferences, the minimum line width and minimum line alpha, as
 * percentages through two seek bars in a preference dialog. onCreateDialogView loads the stored
 * values, shows them as text, positions the bars and only then attaches the listeners, which
 * update the fields and labels as the user drags. The full-screen decision made there is read
 * later by onPrepareDialogBuilder and showDialog. On a positive close the two fields are stored;
 * otherwise they are dropped and reloaded the next time the view is created.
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

public class PressureSensitiveDialogPreference extends SearchableDialogPreference {
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    private final Context context;
    private Locale locale = Locale.ENGLISH;

    private boolean fullScreen = false;

    /**
     * Working copies edited by the seek bars, reloaded from preferences each time the dialog view
     * is created.
     */
    private float minimumLineWidth = 0.1f;
    private float minimumLineAlpha = 1.00f;

    private SeekBar minimumWidth = null;
    private TextView minimumWidthValue = null;

    private SeekBar minimumAlpha = null;
    private TextView minimumAlphaValue = null;

    private final SeekBar.OnSeekBarChangeListener minimumWidthSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 to 99 maps to 0.01 to 1.00, so the value never reaches zero; progress 49
            // gives 0.50, which is shown as 50%.
            final float minimumLineWidth = (progress / 100.0f + 0.01f);
            PressureSensitiveDialogPreference.this.minimumLineWidth = minimumLineWidth;
            minimumWidthValue.setText(String.format(locale, "%.0f%%", 100.0f * minimumLineWidth));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final SeekBar.OnSeekBarChangeListener minimumAlphaSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Uses the same mapping as the width bar, so progress 99 gives 1.00, shown as 100%.
            final float minimumLineAlpha = (progress / 100.0f + 0.01f);
            PressureSensitiveDialogPreference.this.minimumLineAlpha = minimumLineAlpha;
            minimumAlphaValue.setText(String.format(locale, "%.0f%%", 100.0f * minimumLineAlpha));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public PressureSensitiveDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PressureSensitiveDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public View onCreateDialogView() {
        View layout = super.onCreateDialogView();

        locale = LectureNotesPrefs.getLocale(context);

        minimumLineWidth = LectureNotesPrefs.getPressureSensitiveMinimumWidth(context);
        minimumLineAlpha = LectureNotesPrefs.getPressureSensitiveMinimumAlpha(context);

        minimumWidthValue = (TextView) layout.findViewById(R.id.lecturenotesprefs_pressuresensitive_minimum_width_value);
        minimumWidthValue.setText(String.format(locale, "%.0f%%", 100.0f * minimumLineWidth));

        minimumAlphaValue = (TextView) layout.findViewById(R.id.lecturenotesprefs_pressuresensitive_minimum_alpha_value);
        minimumAlphaValue.setText(String.format(locale, "%.0f%%", 100.0f * minimumLineAlpha));

        minimumWidth = (SeekBar) layout.findViewById(R.id.lecturenotesprefs_pressuresensitive_minimum_width);
        // The maximum is set before the progress so the position is clamped to 0..99. The progress
        // inverts the listener's mapping with rounding, so a stored 0.1 gives (int)(9.0 + 0.5) =
        // 9.
        minimumWidth.setMax(99);
        minimumWidth.setProgress((int) ((minimumLineWidth - 0.01f) * 100.0f + 0.5f));
        // The listener is attached after setProgress, so opening the dialog does not recompute the
        // field; the exact stored value is saved back unless the user moves the bar.
        minimumWidth.setOnSeekBarChangeListener(minimumWidthSeekBarListener);

        minimumAlpha = (SeekBar) layout.findViewById(R.id.lecturenotesprefs_pressuresensitive_minimum_alpha);
        minimumAlpha.setMax(99);
        minimumAlpha.setProgress((int) ((minimumLineAlpha - 0.01f) * 100.0f + 0.5f));
        minimumAlpha.setOnSeekBarChangeListener(minimumAlphaSeekBarListener);

        // Records the full-screen decision used by onPrepareDialogBuilder and showDialog.
        if (fullScreen = Communication.willShowFullScreen(layout)) {
            Communication.setFullScreenDialogPadding(layout);
        } else {
            Communication.setDialogPadding(layout);
        }

        return layout;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        // Apply style to the builder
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

        if (fullScreen) {
            Communication.setFullScreenPreferenceDialogController(getDialog());
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // Both values are saved together, and only on a positive close.
        if (positiveResult) {
            LectureNotesPrefs.setPressureSensitive(context, minimumLineWidth, minimumLineAlpha);
        }

    }
}
