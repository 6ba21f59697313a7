/*
 * Shows a preference dialog that sets how an imported image set is placed: whether aspect ratio is
 * kept, whether and in which direction images are auto-rotated, four margin fractions and
 * horizontal and vertical gravity. onCreateDialogView loads the stored values from
 * LectureNotesPrefs into working fields, finds the widgets and wires the listeners. The listeners
 * keep the dependent rotation controls enabled or disabled and update the working fields.
 * onDialogClosed writes everything back in one call, and only when the dialog is confirmed. The
 * fullScreen flag is set in onCreateDialogView and read by onPrepareDialogBuilder and showDialog,
 * so the view must be created before those two run.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class ImportImageSetDialogPreference extends SearchableDialogPreference {

    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    /**
     * Kept so the LectureNotesPrefs reads and writes can be made outside the constructor.
     */
    private final Context context;

    public ImportImageSetDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ImportImageSetDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Locale used to format the margin percentages. It is replaced by the stored app locale each
     * time the dialog view is built.
     */
    private Locale locale = Locale.ENGLISH;
    /**
     * Decided from the dialog view in onCreateDialogView. It then picks both the builder theme and
     * the full-screen dialog controller.
     */
    private boolean fullScreen = false;
    /**
     * The three flags below hold the stored values only while the view is set up. onDialogClosed
     * reads the checkbox and radio states directly instead.
     */
    private boolean keepAspectRatio = true;
    private boolean autoRotate = true;
    private boolean autoRotateCounterClockwise = true;
    /**
     * Working copies of the margins as fractions of the page, e.g. 0.025 for 2.5%. Seek bar
     * listeners change them and onDialogClosed saves them.
     */
    private float leftMarginFraction = 0;
    private float rightMarginFraction = 0;
    private float topMarginFraction = 0;
    private float bottomMarginFraction = 0;
    /**
     * Working gravity, changed only when one of its radio buttons becomes checked.
     */
    private LectureNotesPrefs.ImportHorizontalGravity horizontalGravity =
            LectureNotesPrefs.ImportHorizontalGravity.Center;
    private LectureNotesPrefs.ImportVerticalGravity verticalGravity =
            LectureNotesPrefs.ImportVerticalGravity.Center;

    private CheckBox keepAspectRatioView = null;
    private CheckBox autoRotateView = null;
    private RadioButton autoRotateCounterClockwiseView = null;
    private RadioButton autoRotateClockwiseView = null;
    private SeekBar leftMargin = null;
    private TextView leftMarginValue = null;
    private SeekBar rightMargin = null;
    private TextView rightMarginValue = null;
    private SeekBar topMargin = null;
    private TextView topMarginValue = null;
    private SeekBar bottomMargin = null;
    private TextView bottomMarginValue = null;
    private RadioButton horizontalLeft = null;
    private RadioButton horizontalCenter = null;
    private RadioButton horizontalRight = null;
    private RadioButton verticalTop = null;
    private RadioButton verticalCenter = null;
    private RadioButton verticalBottom = null;

    @Override
    public View onCreateDialogView() {

        View view = super.onCreateDialogView();

        // The working fields are reloaded on every view creation, so edits left over from a
        // cancelled dialog are dropped.
        locale = LectureNotesPrefs.getLocale(context);
        keepAspectRatio = LectureNotesPrefs.getKeepAspectRatioOfImportedImageSet(context);
        autoRotate = LectureNotesPrefs.getAutoRotateImportedImageSet(context);
        autoRotateCounterClockwise =
                LectureNotesPrefs.getAutoRotateCounterClockwiseImportedImageSet(context);
        leftMarginFraction = LectureNotesPrefs.getImportImageSetLeftMargin(context);
        rightMarginFraction = LectureNotesPrefs.getImportImageSetRightMargin(context);
        topMarginFraction = LectureNotesPrefs.getImportImageSetTopMargin(context);
        bottomMarginFraction = LectureNotesPrefs.getImportImageSetBottomMargin(context);
        horizontalGravity = LectureNotesPrefs.getImportImageSetHorizontalGravity(context);
        verticalGravity = LectureNotesPrefs.getImportImageSetVerticalGravity(context);

        // Each gravity button gets the listener before the switch below checks one of them. That
        // check then runs the listener, which writes back the same gravity.
        horizontalLeft = view.findViewById(R.id.lecturenotesprefs_importimageset_gravity_left);
        horizontalLeft.setOnCheckedChangeListener(onCheckedChangeListener);
        horizontalCenter = view.findViewById(R.id.lecturenotesprefs_importimageset_gravity_center);
        horizontalCenter.setOnCheckedChangeListener(onCheckedChangeListener);
        horizontalRight = view.findViewById(R.id.lecturenotesprefs_importimageset_gravity_right);
        horizontalRight.setOnCheckedChangeListener(onCheckedChangeListener);
        verticalTop = view.findViewById(R.id.lecturenotesprefs_importimageset_gravity_top);
        verticalTop.setOnCheckedChangeListener(onCheckedChangeListener);
        verticalCenter = view.findViewById(R.id.lecturenotesprefs_importimageset_gravity_center2);
        verticalCenter.setOnCheckedChangeListener(onCheckedChangeListener);
        verticalBottom = view.findViewById(R.id.lecturenotesprefs_importimageset_gravity_bottom);
        verticalBottom.setOnCheckedChangeListener(onCheckedChangeListener);

        // The rotation direction buttons get no listener. Their state is only enabled or disabled
        // here and read when the dialog closes.
        autoRotateCounterClockwiseView =
                view.findViewById(R.id.lecturenotesprefs_importimageset_counter_clockwise);
        autoRotateClockwiseView =
                view.findViewById(R.id.lecturenotesprefs_importimageset_clockwise);

        keepAspectRatioView = view.findViewById(R.id.lecturenotesprefs_importimageset_keep_aspect_ratio);
        keepAspectRatioView.setOnCheckedChangeListener(onCheckedChangeListener);
        autoRotateView = view.findViewById(R.id.lecturenotesprefs_importimageset_auto_rotate);
        autoRotateView.setOnCheckedChangeListener(onCheckedChangeListener);

        leftMarginValue = view.findViewById(R.id.lecturenotesprefs_importimageset_left_value);
        // The label shows the stored fraction as a percentage with one decimal, e.g. 0.025 gives
        // "2.5%".
        leftMarginValue.setText(String.format(locale, "%.1f%%", 100 * leftMarginFraction));
        rightMarginValue = view.findViewById(R.id.lecturenotesprefs_importimageset_right_value);
        rightMarginValue.setText(String.format(locale, "%.1f%%", 100 * rightMarginFraction));
        topMarginValue = view.findViewById(R.id.lecturenotesprefs_importimageset_top_value);
        topMarginValue.setText(String.format(locale, "%.1f%%", 100 * topMarginFraction));
        bottomMarginValue = view.findViewById(R.id.lecturenotesprefs_importimageset_bottom_value);
        bottomMarginValue.setText(String.format(locale, "%.1f%%", 100 * bottomMarginFraction));

        leftMargin = view.findViewById(R.id.lecturenotesprefs_importimageset_left);
        // Progress 0 to 99 in steps of 0.005, so the bar covers margins from 0% to 49.5%.
        leftMargin.setMax(99);
        // Truncates to a step, e.g. 0.0125 / 0.005 = 2.5 gives progress 2. The listener is
        // attached only afterwards, so this call leaves the stored fraction and label unchanged.
        // The field is replaced only when the bar moves.
        leftMargin.setProgress((int)( leftMarginFraction / 0.005f));
        leftMargin.setOnSeekBarChangeListener(leftSeekBarListener);
        rightMargin = view.findViewById(R.id.lecturenotesprefs_importimageset_right);
        rightMargin.setMax(99);
        rightMargin.setProgress((int)( rightMarginFraction / 0.005f));
        rightMargin.setOnSeekBarChangeListener(rightSeekBarListener);
        topMargin = view.findViewById(R.id.lecturenotesprefs_importimageset_top);
        topMargin.setMax(99);
        topMargin.setProgress((int)( topMarginFraction / 0.005f));
        topMargin.setOnSeekBarChangeListener(topSeekBarListener);
        bottomMargin = view.findViewById(R.id.lecturenotesprefs_importimageset_bottom);
        bottomMargin.setMax(99);
        bottomMargin.setProgress((int)( bottomMarginFraction / 0.005f));
        bottomMargin.setOnSeekBarChangeListener(bottomSeekBarListener);

        // Any gravity other than Left or Right falls through to Center.
        switch (horizontalGravity) {
            default:
            case Center:
                horizontalCenter.setChecked(true);
                break;
            case Left:
                horizontalLeft.setChecked(true);
                break;
            case Right:
                horizontalRight.setChecked(true);
                break;
        }
        switch (verticalGravity) {
            default:
            case Center:
                verticalCenter.setChecked(true);
                break;
            case Top:
                verticalTop.setChecked(true);
                break;
            case Bottom:
                verticalBottom.setChecked(true);
                break;
        }
        // The order matters because the listener already runs during setup. Checking
        // keep-aspect-ratio while auto-rotate is still unchecked disables the direction buttons.
        // The auto-rotate check below then enables them again through the listener.
        if (keepAspectRatio) {
            keepAspectRatioView.setChecked(true);
        } else {
            // Without keep-aspect-ratio, auto-rotate is disabled. Its setChecked(true) below is
            // then ignored by the listener because the box is disabled, so the direction buttons
            // stay disabled.
            autoRotateView.setEnabled(false);
            autoRotateCounterClockwiseView.setEnabled(false);
            autoRotateClockwiseView.setEnabled(false);
        }

        if (autoRotate) {
            autoRotateView.setChecked(true);
        } else {
            autoRotateCounterClockwiseView.setEnabled(false);
            autoRotateClockwiseView.setEnabled(false);
        }

        // Exactly one direction button is checked here, even when both are disabled, so the saved
        // direction is always defined.
        if (autoRotateCounterClockwise) {
            autoRotateCounterClockwiseView.setChecked(true);
        } else {
            autoRotateClockwiseView.setChecked(true);
        }

        // The padding has to match the full-screen or normal presentation chosen for this view.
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

        // The theme is set on the builder before the superclass adds its own settings to it.
        if (fullScreen) {
            Communication.setFullScreenAlertDialogBuilderTheme(builder);
        } else {
            Communication.setAlertDialogBuilderTheme(builder);
        }

        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void showDialog(Bundle state) {
        // getDialog() only returns the dialog after the superclass has shown it, so the
        // full-screen controller is attached afterwards.
        super.showDialog(state);
        if (fullScreen) {
            Communication.setFullScreenPreferenceDialogController(getDialog());
        }
    }

    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Changes on disabled buttons are ignored. This makes setup calls on disabled
                    // controls, such as checking auto-rotate while keep-aspect-ratio is off, leave
                    // the enabled state alone.
                    if (compoundButton.isEnabled()) {
                        int id = compoundButton.getId();
                        switch (id) {
                            case R.id.lecturenotesprefs_importimageset_keep_aspect_ratio: {
                                // Auto-rotate is usable only with keep-aspect-ratio. The direction
                                // buttons are enabled only when both boxes are checked, e.g.
                                // checking keep-aspect-ratio with auto-rotate unchecked leaves
                                // them disabled.
                                autoRotateView.setEnabled(checked);
                                if (checked && autoRotateView.isChecked()) {
                                    autoRotateCounterClockwiseView.setEnabled(true);
                                    autoRotateClockwiseView.setEnabled(true);
                                } else {
                                    autoRotateCounterClockwiseView.setEnabled(false);
                                    autoRotateClockwiseView.setEnabled(false);
                                }
                            }
                            break;
                            case R.id.lecturenotesprefs_importimageset_auto_rotate:
                                // The direction follows auto-rotate directly. This is reachable
                                // only while auto-rotate is enabled, which means keep-aspect-ratio
                                // is checked.
                                autoRotateCounterClockwiseView.setEnabled(checked);
                                autoRotateClockwiseView.setEnabled(checked);
                                break;
                            case R.id.lecturenotesprefs_importimageset_gravity_left:
                                // Only the check event counts. Unchecking a button leaves the
                                // gravity set by whichever button was checked last.
                                if (checked) {
                                    horizontalGravity = LectureNotesPrefs.ImportHorizontalGravity.Left;
                                }
                                break;
                            case R.id.lecturenotesprefs_importimageset_gravity_center:
                                if (checked) {
                                    horizontalGravity = LectureNotesPrefs.ImportHorizontalGravity.Center;
                                }
                                break;
                            case R.id.lecturenotesprefs_importimageset_gravity_right:
                                if (checked) {
                                    horizontalGravity = LectureNotesPrefs.ImportHorizontalGravity.Right;
                                }
                                break;
                            case R.id.lecturenotesprefs_importimageset_gravity_top:
                                if (checked) {
                                    verticalGravity = LectureNotesPrefs.ImportVerticalGravity.Top;
                                }
                                break;
                            case R.id.lecturenotesprefs_importimageset_gravity_center2:
                                if (checked) {
                                    verticalGravity = LectureNotesPrefs.ImportVerticalGravity.Center;
                                }
                                break;
                            case R.id.lecturenotesprefs_importimageset_gravity_bottom:
                                if (checked) {
                                    verticalGravity = LectureNotesPrefs.ImportVerticalGravity.Bottom;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            };

    private final SeekBar.OnSeekBarChangeListener leftSeekBarListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Converts progress back to a fraction, e.g. progress 7 gives 0.035, shown as
                    // "3.5%". It applies to user and programmatic changes alike.
                    leftMarginFraction = 0.005f * progress;
                    leftMarginValue.setText(
                            String.format(locale, "%.1f%%", 100 * leftMarginFraction));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            };

    private final SeekBar.OnSeekBarChangeListener rightSeekBarListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Same mapping as the left margin: progress times 0.005, up to 0.495 at
                    // progress 99.
                    rightMarginFraction = 0.005f * progress;
                    rightMarginValue.setText(
                            String.format(locale, "%.1f%%", 100 * rightMarginFraction));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            };

    private final SeekBar.OnSeekBarChangeListener topSeekBarListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Same mapping as the left margin, applied to the top margin fraction and its
                    // label.
                    topMarginFraction = 0.005f * progress;
                    topMarginValue.setText(
                            String.format(locale, "%.1f%%", 100 * topMarginFraction));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            };

    private final SeekBar.OnSeekBarChangeListener bottomSeekBarListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Same mapping as the left margin, applied to the bottom margin fraction and
                    // its label.
                    bottomMarginFraction = 0.005f * progress;
                    bottomMarginValue.setText(
                            String.format(locale, "%.1f%%", 100 * bottomMarginFraction));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            };

    @Override
    public void onDialogClosed(boolean positive) {
        super.onDialogClosed(positive);

        // Cancelling saves nothing, so the stored values stay as they were. The checkbox and
        // direction states come from the views, while margins and gravity come from the working
        // fields. A margin whose bar was never moved is saved with its loaded fraction, not the
        // truncated step.
        if (positive) {
            LectureNotesPrefs.setImportImageSet(context,
                    keepAspectRatioView.isChecked(),
                    autoRotateView.isChecked(),
                    autoRotateCounterClockwiseView.isChecked(),
                    leftMarginFraction, rightMarginFraction,
                    topMarginFraction, bottomMarginFraction,
                    horizontalGravity, verticalGravity);
        }
    }
}
