/*
 * Shows a dialog that edits heuristic palm rejection: a left or right handedness choice and a
 * delay set on a seek bar in 500 ms steps. onCreateDialogView loads handedness and delay from
 * LectureNotesPrefs into fields, shows the delay as text, and wires radio and seek bar listeners
 * that update those fields and that text. It also decides fullScreen, which onPrepareDialogBuilder
 * and showDialog read later to choose the theme and the controller. Only a positive close saves
 * handedness and delay, both in one call.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class HeuristicPalmRejectionDialogPreference extends SearchableDialogPreference {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    private final Context context;
    private boolean fullScreen = false;

    private LectureNotesPrefs.HeuristicPalmRejectionHandedness handedness = LectureNotesPrefs.HeuristicPalmRejectionHandedness.Right;
    /**
     * Delay in milliseconds; the seek bar only ever writes multiples of 500 from 0 to 20000.
     */
    private long delayTime = 0L;

    private RadioButton right = null;
    private RadioButton left = null;
    private SeekBar delay = null;
    private TextView delayValue = null;
    /**
     * Unit label loaded from resources in onCreateDialogView and appended to every delay text.
     */
    private String unitMillisecond = null;

    public HeuristicPalmRejectionDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HeuristicPalmRejectionDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    @Override
    public View onCreateDialogView() {
        final View view = super.onCreateDialogView();
        handedness = LectureNotesPrefs.getHeuristicPalmRejectionHandedness(context);
        delayTime = LectureNotesPrefs.getHeuristicPalmRejectionDelay(context);
        unitMillisecond = context.getString(R.string.general_unit_millisecond);

        right = view.findViewById(R.id.lecturenotesprefs_heuristicpalmrejection_right);
        right.setOnCheckedChangeListener(onCheckedChangeListener);
        left = view.findViewById(R.id.lecturenotesprefs_heuristicpalmrejection_left);
        left.setOnCheckedChangeListener(onCheckedChangeListener);

        delayValue = view.findViewById(R.id.lecturenotesprefs_heuristicpalmrejection_delay_value);
        // Locale.ENGLISH keeps the digits ASCII, and a narrow no-break space separates the number
        // from the unit, so 1500 shows as 1500, that space, then the unit label.
        delayValue.setText(String.format(Locale.ENGLISH, "%d\u202f%s", delayTime, unitMillisecond));

        // seek bar steps are 500 ms each
        delay = view.findViewById(R.id.lecturenotesprefs_heuristicpalmrejection_delay);
        // 40 steps of 500 ms give a range of 0 to 20000 ms.
        delay.setMax(40);
        // Integer division drops any remainder, and the listener is attached only afterwards, so
        // this call leaves delayTime alone. A stored 1250 puts the thumb at 2 yet still shows and
        // saves 1250 until the bar moves, and a value above 20000 leaves the thumb at the end.
        delay.setProgress((int) (delayTime / 500L));
        delay.setOnSeekBarChangeListener(delaySeekBarListener);

        // Any handedness other than Right checks the left button; the listeners are already
        // attached, so this also runs the handedness listener, which writes the same value back.
        if (handedness == LectureNotesPrefs.HeuristicPalmRejectionHandedness.Right)
            right.setChecked(true);
        else left.setChecked(true);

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
        if (fullScreen) Communication.setFullScreenPreferenceDialogController(getDialog());
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Both values are saved together and only when the dialog is confirmed; otherwise the
        // edits are discarded.
        if (positiveResult) LectureNotesPrefs.setHeuristicPalmRejection(context, handedness, delayTime);
    }

    /**
     * Acts only for the button that becomes checked and ignores disabled buttons, so the uncheck
     * event of the other button changes nothing.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!buttonView.isEnabled()) return;
            switch (buttonView.getId()) {
                case R.id.lecturenotesprefs_heuristicpalmrejection_left:
                    if (isChecked) handedness = LectureNotesPrefs.HeuristicPalmRejectionHandedness.Left;
                    break;
                case R.id.lecturenotesprefs_heuristicpalmrejection_right:
                    if (isChecked) handedness = LectureNotesPrefs.HeuristicPalmRejectionHandedness.Right;
                    break;
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener delaySeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        // Runs on every progress change, including ones not made by the user, and derives the
        // delay from the step; for example position 3 gives 1500 ms.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            delayTime = (long) progress * 500;
            delayValue.setText(String.format(Locale.ENGLISH, "%d\u202f%s", delayTime, unitMillisecond));
        }
    };
}
