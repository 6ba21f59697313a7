/*
 * Edits one stored int through LectureNotesPrefs. A value from -1 to -4 selects one of four fixed
 * radio buttons, and a value from 0 to 17 selects a custom pencil slot picked with a seek bar.
 * onCreateDialogView reads that int and the 18 custom names from shared preferences, splits the
 * int into the working pair eraser/eraserCustomPencil, wires the buttons and seek bar, and checks
 * the matching button. The listeners keep that pair current while the dialog is open.
 * onDialogClosed merges the pair back into one int and writes it only on a positive result.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

public class StylusEraserDialogPreference extends SearchableDialogPreference {

    private static final String appName = "LectureNotes";
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    /**
     * Set in onCreateDialogView and read by onPrepareDialogBuilder and showDialog, so those two
     * see the right value only after the dialog view has been created.
     */
    private final Context context;
    private boolean fullScreen = false;

    /** Variables related to the used components **/
    private int eraser = -1;
    /**
     * Zero-based custom slot from 0 to 17, matching the seek bar range; it is used only while
     * eraser is 0.
     */
    private int eraserCustomPencil = 0;
    /**
     * Entry i holds the name saved under key number i+1, or null when none is saved.
     */
    private final String[] customName = new String[18];
    private RadioGroup group1a = null;
    private RadioButton custom1 = null;
    private RadioGroup group1b = null;
    private RadioButton eraser1 = null;
    private RadioButton cutter1 = null;
    private RadioButton hand1 = null;
    private RadioButton pointer1 = null;
    private SeekBar custom1Value = null;

    /**
     * Updates when a check is changed
     **/
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean b) {
            // Checks on disabled buttons are ignored and leave eraser unchanged.
            if (!view.isEnabled()) return;
            switch (view.getId()) {
                case R.id.lecturenotesprefs_styluseraser_eraser1:
                    if (b) {
                        // Unchecking events (b false) change nothing, because the newly checked
                        // button's own event sets the value.
                        eraser = -1;
                        // The custom button sits in group1a and the fixed buttons in group1b, so
                        // each side must clear the other by hand to keep a single selection; the
                        // resulting uncheck event is ignored.
                        group1a.clearCheck();
                        custom1Value.setEnabled(false);
                    }
                    break;
                case R.id.lecturenotesprefs_styluseraser_cutter1:
                    if (b) {
                        eraser = -2;
                        group1a.clearCheck();
                        custom1Value.setEnabled(false);
                    }
                    break;
                case R.id.lecturenotesprefs_styluseraser_hand1:
                    if (b) {
                        eraser = -3;
                        group1a.clearCheck();
                        custom1Value.setEnabled(false);
                    }
                    break;
                case R.id.lecturenotesprefs_styluseraser_pointer1:
                    if (b) {
                        eraser = -4;
                        group1a.clearCheck();
                        custom1Value.setEnabled(false);
                    }
                    break;
                case R.id.lecturenotesprefs_styluseraser_custom1:
                    if (b) {
                        eraser = 0;
                        // Here 0 marks "custom selected", not slot 0; the slot stays in
                        // eraserCustomPencil until the dialog closes.
                        group1b.clearCheck();
                        custom1Value.setEnabled(true);
                    }
                    break;
            }
        }
    };

    /**
     * SeekBar listener
     **/
    private final SeekBar.OnSeekBarChangeListener custom1SeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // For example, progress 4 labels the custom button with customName[4], or with the
            // general_custompencil string formatted with 5 when that name is null or empty.
            eraserCustomPencil = progress;
            custom1.setText(customName[eraserCustomPencil] != null && !customName[eraserCustomPencil].isEmpty() ? customName[eraserCustomPencil] : context.getString(R.string.general_custompencil, eraserCustomPencil + 1));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            // Do nothing
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // Do nothing
        }
    };

    /* ********************************************** CONSTRUCTOR ********************************************** */

    public StylusEraserDialogPreference(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
    }

    public StylusEraserDialogPreference(Context c, AttributeSet attrs, int defStyleAttr) {
        super(c, attrs, defStyleAttr);
        context = c;
    }

    /* ********************************************** MAIN METHODS ********************************************** */

    @Override
    public View onCreateDialogView() {
        View view = super.onCreateDialogView();

        // Get custom names
        for(int i=0; i<customName.length; i++) {
            // Keys are 1-based, so customName[0] comes from the key ending in 1.
            customName[i] = context.getSharedPreferences(appName, Context.MODE_PRIVATE).getString("NotebookContent:customName" + (i+1), null);
        }

        // Get what is selected and set the corresponding default
        eraser = LectureNotesPrefs.getStylusEraser(context);
        // For example, stored 5 gives eraserCustomPencil 5 and eraser 0, while stored -3 gives
        // eraserCustomPencil 0 and eraser -3, which checks hand1 below.
        if(eraser >= 0) {
            eraserCustomPencil = eraser;
            eraser = 0;
        }
        else {
            eraserCustomPencil = 0;
        }

        group1a = view.findViewById(R.id.lecturenotesprefs_styluseraser_group1a);
        group1b = view.findViewById(R.id.lecturenotesprefs_styluseraser_group1b);

        // Set listeners for the radio buttons
        eraser1 = view.findViewById(R.id.lecturenotesprefs_styluseraser_eraser1);
        eraser1.setOnCheckedChangeListener(onCheckedChangeListener);
        cutter1 = view.findViewById(R.id.lecturenotesprefs_styluseraser_cutter1);
        cutter1.setOnCheckedChangeListener(onCheckedChangeListener);
        hand1 = view.findViewById(R.id.lecturenotesprefs_styluseraser_hand1);
        hand1.setOnCheckedChangeListener(onCheckedChangeListener);
        pointer1 = view.findViewById(R.id.lecturenotesprefs_styluseraser_pointer1);
        pointer1.setOnCheckedChangeListener(onCheckedChangeListener);
        custom1 = view.findViewById(R.id.lecturenotesprefs_styluseraser_custom1);
        custom1.setOnCheckedChangeListener(onCheckedChangeListener);
        // The label is set here because setProgress below runs before the seek bar listener is
        // attached, so onProgressChanged does not label the initial slot.
        custom1.setText(customName[eraserCustomPencil] != null && !customName[eraserCustomPencil].isEmpty() ? customName[eraserCustomPencil] : context.getString(R.string.general_custompencil, eraserCustomPencil + 1));

        // Set up the seekbar
        custom1Value = view.findViewById(R.id.lecturenotesprefs_styluseraser_custom1_value);
        // A maximum of 17 gives 18 positions, one per customName entry.
        custom1Value.setMax(17);
        custom1Value.setProgress(eraserCustomPencil);
        custom1Value.setOnSeekBarChangeListener(custom1SeekBarListener);

        // Set default values for the radio buttons
        if (eraser == -1) {
            // The listeners are already attached, so setChecked also runs onCheckedChanged with
            // the same code.
            eraser1.setChecked(true);
            group1a.clearCheck();
            custom1Value.setEnabled(false);
        } else if (eraser == -2) {
            cutter1.setChecked(true);
            group1a.clearCheck();
            custom1Value.setEnabled(false);
        } else if (eraser == -3) {
            hand1.setChecked(true);
            group1a.clearCheck();
            custom1Value.setEnabled(false);
        } else if (eraser == -4) {
            pointer1.setChecked(true);
            group1a.clearCheck();
            custom1Value.setEnabled(false);
        } else {
            // The seek bar stays enabled only in this branch, because custom is the only choice
            // that uses it.
            custom1.setChecked(true);
            group1b.clearCheck();
        }

        // Set the padding
        fullScreen = Communication.willShowFullScreen(view);
        if (fullScreen) {
            Communication.setFullScreenDialogPadding(view);
        } else {
            Communication.setDialogPadding(view);
        }

        return view;
    }

    /**
     * The theme is chosen before super runs, so the base builder setup is applied on top of it.
     */
    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Select the correct theme
        if (fullScreen) {
            Communication.setFullScreenAlertDialogBuilderTheme(builder);
        } else {
            Communication.setAlertDialogBuilderTheme(builder);
        }
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * getDialog is called after super.showDialog, which builds and shows the dialog it returns.
     */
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

        // On cancel nothing is written; the next onCreateDialogView reloads the stored value and
        // discards the working pair.
        if (positiveResult) {
            // Get the value of the radiobuttons and update preferences
            if (eraser == 0) eraser = eraserCustomPencil;

            LectureNotesPrefs.setStylusEraser(context, eraser);
        }
    }
}
