/*
 * A preference dialog for the stylus software emulation size. It loads the stored size and shows
 * it on a 61-position seek bar with a numeric label. It writes the value back only when the dialog
 * is confirmed. onCreateDialogView reads the stored values and sets fullScreen, which
 * onPrepareDialogBuilder and showDialog read to pick the dialog theme and controller.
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

public class UseStylusSoftwareEmulationSizeDialogPreference extends SearchableDialogPreference {

    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    private final Context context;

    private Locale locale = Locale.ENGLISH;

    private boolean fullScreen = false;

    /**
     * Working value in the units of the stored preference. Seek bar moves change only this field,
     * so closing the dialog without confirming discards them.
     */
    private float emulationSize = 0.005f;

    private SeekBar size = null;
    private TextView sizeValue = null;


    /**
     * Progress is inverted: progress 0 gives 0.3 and progress 60 gives 0.0, e.g. progress 10 gives
     * 0.3 - 0.05 = 0.25. The label shows (0.3 - size) / 0.005, which is the progress again, so a
     * larger number means a smaller size. It uses sizeValue, which onCreateDialogView looks up
     * before attaching this listener.
     */
    private final SeekBar.OnSeekBarChangeListener sizeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // range is [0.0, 0.3] in steps of 0.005 --> 61 steps
            emulationSize = 0.3f - 0.005f * progress;
            sizeValue.setText(String.format(locale, "%.0f", (0.3f - emulationSize) / 0.005f));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


    public UseStylusSoftwareEmulationSizeDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public UseStylusSoftwareEmulationSizeDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    @Override
    public View onCreateDialogView() {
        View view = super.onCreateDialogView();

        locale = LectureNotesPrefs.getLocale(context);
        emulationSize = LectureNotesPrefs.getUseStylusSoftwareEmulationSize(context);

        sizeValue = (TextView) view.findViewById(R.id.lecturenotesprefs_usestylussoftwareemulationsize_size_value);
        sizeValue.setText(String.format(locale, "%.0f", (0.3f - emulationSize) / 0.005f));

        size = (SeekBar) view.findViewById(R.id.lecturenotesprefs_usestylussoftwareemulationsize_size);
        size.setMax(60);      // range is [0.0, 0.3] in steps of 0.005 --> 61 steps
        // The + 0.5 rounds to the nearest step, so float error such as 58.9999 does not truncate a
        // step away. E.g. a stored 0.005 gives 0.295 / 0.005 = 59. The listener is attached only
        // after this call, so placing the bar does not rewrite emulationSize.
        size.setProgress((int)((0.3f - emulationSize) / 0.005f + 0.5f));
        size.setOnSeekBarChangeListener(sizeSeekBarListener);

        // onPrepareDialogBuilder and showDialog read this flag; until this line runs it keeps its
        // false default.
        fullScreen = Communication.willShowFullScreen(view);

        if (fullScreen) Communication.setFullScreenDialogPadding(view);
        else Communication.setDialogPadding(view);

        return view;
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

        // Only a positive close persists the value; any other close leaves the stored preference
        // unchanged.
        if (positiveResult) LectureNotesPrefs.setUseStylusSoftwareEmulationSize(context, emulationSize);
    }
}
