/*
 * Provides a preference dialog where the user edits the hover display and hover scrolling
 * settings, with a live preview made of a circle and four arrows. Each time the dialog view is
 * built, the stored settings are loaded into working fields, the controls are looked up and filled
 * in, and listeners are attached. From then on the listeners update the working fields and enable
 * or disable the controls that depend on them. Only a positive close writes the working fields and
 * the checkbox states back, in one call. The chosen preview shape survives recreation through a
 * saved Bundle, and the full-screen flag decided while building the view steers the builder theme
 * and the shown dialog.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Lifecycle order matters here: onCreateDialogView fills every view field and sets fullScreen, and
 * the listeners, onPrepareDialogBuilder, showDialog and onDialogClosed all rely on what it left
 * behind.
 */
public class HoverDialogPreference extends SearchableDialogPreference {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    /**
     * Bundle keys for the instance state; both values are stored as text and parsed back in
     * onRestoreInstanceState.
     */
    private static final String KEY_SUPER_STATE = "superState";
    private static final String KEY_HOVER_CIRCLE = "hoverCircle";
    private static final String KEY_HOVER_ORIENTATION = "hoverOrientation";

    /**
     * Kept from the constructor and used for every preference read and write and for the unit
     * string.
     */
    private final Context context;

    /**
     * Locale for the percentage labels; it is replaced by the stored app locale each time the view
     * is built.
     */
    private Locale locale = Locale.ENGLISH;

    /**
     * Set while building the view and read later by onPrepareDialogBuilder and showDialog. It
     * stays false until a view has been built.
     */
    private boolean fullScreen = false;

    /**
     * Working copies of the settings: loaded in onCreateDialogView, changed by the listeners
     * below, and persisted only on a positive close. The defaults written here only matter before
     * the first load.
     */
    private boolean displayHover = false;
    /**
     * Together with hoverOrientation this picks one of five preview shapes: true means the circle;
     * otherwise orientation 0 to 3 picks an arrow.
     */
    private boolean hoverCircle = true;
    private int hoverOrientation = 0;
    private float hoverSize = 1.0f;
    private float hoverOpacity = 0.00f;
    private boolean hoverScrolling = false;
    private LectureNotesPrefs.HoverScrollingMode hoverScrollingMode = LectureNotesPrefs.HoverScrollingMode.Manual;
    private float hoverScrollingBoundary = 0.05f;
    private long hoverScrollingDelayTime = 0L;
    private float hoverScrollingVelocity = 1.0f;

    /**
     * Unit label appended to the delay value. It is loaded together with the settings, so it is
     * null until the view is built.
     */
    private String unitMillisecond = null;

    /**
     * All view references stay null until onCreateDialogView looks them up. The listeners
     * dereference them without checks, so the listeners must only fire after that.
     */
    private CheckBox display = null;
    private HoverView circle = null;
    private HoverView arrow0 = null;
    private HoverView arrow1 = null;
    private HoverView arrow2 = null;
    private HoverView arrow3 = null;
    private TextView sizeText = null;
    private SeekBar size = null;
    private TextView sizeValue = null;
    private TextView opacityText = null;
    private SeekBar opacity = null;
    private TextView opacityValue = null;
    private CheckBox displayPencil = null;
    private CheckBox displayPencilDrawingTool = null;
    private CheckBox displayEraser = null;
    private CheckBox displayKeyboard = null;
    private CheckBox displayCutter = null;
    private CheckBox displayHand = null;
    private CheckBox scrolling = null;
    private RadioButton manual = null;
    private RadioButton automatic = null;
    private CheckBox automaticLeft = null;
    private CheckBox automaticRight = null;
    private CheckBox automaticTop = null;
    private CheckBox automaticBottom = null;
    private TextView boundaryText = null;
    private TextView boundaryText2 = null;
    private SeekBar boundary = null;
    private TextView boundaryValue = null;
    private TextView delayText = null;
    private SeekBar delay = null;
    private TextView delayValue = null;
    private TextView velocityText = null;
    private SeekBar velocity = null;
    private TextView velocityValue = null;

    /**
     * Shared by the display, scrolling, manual and automatic buttons. It tells them apart by view
     * id and keeps the working fields in step with the enabled state of the dependent controls.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {

            // Events from disabled buttons are ignored, so a setChecked on a control that was
            // disabled earlier changes neither a working field nor any dependent control. In
            // onCreateDialogView the radio buttons are checked before the scrolling block can
            // disable them, so their initial state still passes through here.
            if (!checkBox.isEnabled()) return;

            switch (checkBox.getId()) {

                // Toggles all five preview shapes, the size and opacity controls and the per-tool
                // checkboxes together. Their checked and selected states are left as they are.
                case R.id.lecturenotesprefs_hover_display_hover: {

                    if (isChecked) {

                        displayHover = true;

                        circle.setEnabled(true);
                        arrow0.setEnabled(true);
                        arrow1.setEnabled(true);
                        arrow2.setEnabled(true);
                        arrow3.setEnabled(true);
                        sizeText.setEnabled(true);
                        size.setEnabled(true);
                        sizeValue.setEnabled(true);
                        opacityText.setEnabled(true);
                        opacity.setEnabled(true);
                        opacityValue.setEnabled(true);
                        displayPencil.setEnabled(true);
                        displayPencilDrawingTool.setEnabled(true);
                        displayEraser.setEnabled(true);
                        displayKeyboard.setEnabled(true);
                        displayCutter.setEnabled(true);
                        displayHand.setEnabled(true);

                    } else {

                        displayHover = false;

                        circle.setEnabled(false);
                        arrow0.setEnabled(false);
                        arrow1.setEnabled(false);
                        arrow2.setEnabled(false);
                        arrow3.setEnabled(false);
                        sizeText.setEnabled(false);
                        size.setEnabled(false);
                        sizeValue.setEnabled(false);
                        opacityText.setEnabled(false);
                        opacity.setEnabled(false);
                        opacityValue.setEnabled(false);
                        displayPencil.setEnabled(false);
                        displayPencilDrawingTool.setEnabled(false);
                        displayEraser.setEnabled(false);
                        displayKeyboard.setEnabled(false);
                        displayCutter.setEnabled(false);
                        displayHand.setEnabled(false);

                    }
                }
                break;

                case R.id.lecturenotesprefs_hover_allow_hover_scrolling: {

                    if (isChecked) {

                        hoverScrolling = true;

                        manual.setEnabled(true);
                        automatic.setEnabled(true);

                        // Turning scrolling on re-enables the automatic-only controls only when
                        // the automatic mode is current; in manual mode they stay disabled.
                        if (hoverScrollingMode == LectureNotesPrefs.HoverScrollingMode.Automatic) {

                            automaticLeft.setEnabled(true);
                            automaticRight.setEnabled(true);
                            automaticTop.setEnabled(true);
                            automaticBottom.setEnabled(true);
                            boundaryText.setEnabled(true);
                            boundaryText2.setEnabled(true);
                            boundary.setEnabled(true);
                            boundaryValue.setEnabled(true);
                            delayText.setEnabled(true);
                            delay.setEnabled(true);
                            delayValue.setEnabled(true);
                            velocityText.setEnabled(true);
                            velocity.setEnabled(true);
                            velocityValue.setEnabled(true);

                        }

                    } else {

                        // Turning scrolling off disables the mode buttons and every automatic
                        // control whatever the mode. hoverScrollingMode is left unchanged, so the
                        // same mode applies again when scrolling is turned back on.
                        hoverScrolling = false;

                        manual.setEnabled(false);
                        automatic.setEnabled(false);
                        automaticLeft.setEnabled(false);
                        automaticRight.setEnabled(false);
                        automaticTop.setEnabled(false);
                        automaticBottom.setEnabled(false);
                        boundaryText.setEnabled(false);
                        boundaryText2.setEnabled(false);
                        boundary.setEnabled(false);
                        boundaryValue.setEnabled(false);
                        delayText.setEnabled(false);
                        delay.setEnabled(false);
                        delayValue.setEnabled(false);
                        velocityText.setEnabled(false);
                        velocity.setEnabled(false);
                        velocityValue.setEnabled(false);

                    }
                }
                break;

                case R.id.lecturenotesprefs_hover_scrolling_manual: {

                    // An event with isChecked false does nothing, so only the button that becomes
                    // checked updates the mode.
                    if (isChecked) {

                        hoverScrollingMode = LectureNotesPrefs.HoverScrollingMode.Manual;

                        automaticLeft.setEnabled(false);
                        automaticRight.setEnabled(false);
                        automaticTop.setEnabled(false);
                        automaticBottom.setEnabled(false);
                        boundaryText.setEnabled(false);
                        boundaryText2.setEnabled(false);
                        boundary.setEnabled(false);
                        boundaryValue.setEnabled(false);
                        delayText.setEnabled(false);
                        delay.setEnabled(false);
                        delayValue.setEnabled(false);
                        velocityText.setEnabled(false);
                        velocity.setEnabled(false);
                        velocityValue.setEnabled(false);

                    }
                }
                break;

                // Mirror of the manual case. Because disabled buttons are ignored above, this runs
                // only while the radio button is enabled, which the scrolling handling keeps in
                // line with the scrolling checkbox.
                case R.id.lecturenotesprefs_hover_scrolling_automatic: {

                    if (isChecked) {

                        hoverScrollingMode = LectureNotesPrefs.HoverScrollingMode.Automatic;

                        automaticLeft.setEnabled(true);
                        automaticRight.setEnabled(true);
                        automaticTop.setEnabled(true);
                        automaticBottom.setEnabled(true);
                        boundaryText.setEnabled(true);
                        boundaryText2.setEnabled(true);
                        boundary.setEnabled(true);
                        boundaryValue.setEnabled(true);
                        delayText.setEnabled(true);
                        delay.setEnabled(true);
                        delayValue.setEnabled(true);
                        velocityText.setEnabled(true);
                        velocity.setEnabled(true);
                        velocityValue.setEnabled(true);

                    }
                }
                break;

                default:
                    break;

            }
        }
    };

    /**
     * Resizes all five preview shapes as the bar moves, so the preview always matches the value
     * that will be saved.
     */
    private final SeekBar.OnSeekBarChangeListener sizeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Progress 0 to 99 (the max set in onCreateDialogView) maps to 0.01 to 1.00. For
            // example, progress 49 gives 0.01 + 0.49 = 0.50, shown as "50%".
            hoverSize = 0.01f + 0.01f * progress;

            sizeValue.setText(String.format(locale, "%.0f%%", hoverSize * 100.0f));

            circle.setSize(hoverSize);
            arrow0.setSize(hoverSize);
            arrow1.setSize(hoverSize);
            arrow2.setSize(hoverSize);
            arrow3.setSize(hoverSize);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private final SeekBar.OnSeekBarChangeListener opacitySeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Unlike size, opacity has no offset: with max 100 it runs from 0 to 1.0, and progress
            // 35 gives 0.35, shown as "35%".
            hoverOpacity = 0.01f * progress;

            opacityValue.setText(String.format(locale, "%.0f%%", hoverOpacity * 100.0f));

            circle.setOpacity(hoverOpacity);
            arrow0.setOpacity(hoverOpacity);
            arrow1.setOpacity(hoverOpacity);
            arrow2.setOpacity(hoverOpacity);
            arrow3.setOpacity(hoverOpacity);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private final SeekBar.OnSeekBarChangeListener boundarySeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // The boundary runs from 0.01 to 0.30 over progress 0 to 29. The field default 0.05
            // matches progress 4, shown as "5%". Only the label is updated, since no preview
            // depends on it.
            hoverScrollingBoundary = 0.01f + 0.01f * progress;

            boundaryValue.setText(String.format(locale, "%.0f%%", hoverScrollingBoundary * 100.0f));

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private final SeekBar.OnSeekBarChangeListener delaySeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // The delay moves in 50 ms steps over progress 0 to 40, giving 0 to 2000 ms; progress
            // 6 gives 300. The int product is widened to long on assignment.
            hoverScrollingDelayTime = progress * 50;

            // Plain integer output uses a fixed English locale. A narrow no-break space keeps the
            // number and the unit label together.
            delayValue.setText(String.format(Locale.ENGLISH, "%d\u202f%s", hoverScrollingDelayTime, unitMillisecond));

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private final SeekBar.OnSeekBarChangeListener velocitySeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Velocity runs from 0.1 to 1.0 over progress 0 to 9 and is shown as a percentage.
            // Progress 4 gives 0.1 + 0.4 = 0.5, shown as "50%".
            hoverScrollingVelocity = 0.1f + 0.1f * progress;

            velocityValue.setText(String.format(locale, "%.0f%%", hoverScrollingVelocity * 100.0f));

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Both constructors pass straight through to the superclass and keep the context for later
     * preference access.
     */
    public HoverDialogPreference(Context context, AttributeSet attrs) {

        super(context, attrs);

        this.context = context;

    }

    public HoverDialogPreference(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        this.context = context;

    }

    /**
     * Rebuilds the dialog content on each call. Reloading the stored settings first means that
     * edits left over from a cancelled opening are discarded instead of carried into the new
     * dialog.
     */
    @Override
    public View onCreateDialogView() {

        View view = super.onCreateDialogView();

        locale = LectureNotesPrefs.getLocale(context);

        // The reload runs before any listener is attached, so the controls are seeded from the
        // stored values and not from the previous working values.
        displayHover = LectureNotesPrefs.getDisplayHover(context);
        hoverCircle = LectureNotesPrefs.getHoverCircle(context);
        hoverOrientation = LectureNotesPrefs.getHoverOrientation(context);
        hoverSize = LectureNotesPrefs.getHoverSize(context);
        hoverOpacity = LectureNotesPrefs.getHoverOpacity(context);
        hoverScrolling = LectureNotesPrefs.getAllowHoverScrolling(context);
        hoverScrollingMode = LectureNotesPrefs.getHoverScrollingMode(context);
        hoverScrollingBoundary = LectureNotesPrefs.getHoverScrollingBoundary(context);
        hoverScrollingDelayTime = LectureNotesPrefs.getHoverScrollingDelay(context);
        hoverScrollingVelocity = LectureNotesPrefs.getHoverScrollingVelocity(context);

        unitMillisecond = context.getString(R.string.general_unit_millisecond);

        // Each shape gets the stored size and opacity before the seek bars exist. The click
        // handlers turn the five shapes into a single choice: each selects itself and clears the
        // other four.
        circle = view.findViewById(R.id.lecturenotesprefs_hover_circle);
        circle.setSize(hoverSize);
        circle.setOpacity(hoverOpacity);
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Choosing the circle also resets the orientation to 0, so the saved pair never
                // carries a stale arrow orientation.
                hoverCircle = true;
                hoverOrientation = 0;

                circle.setSelected(true);
                arrow0.setSelected(false);
                arrow1.setSelected(false);
                arrow2.setSelected(false);
                arrow3.setSelected(false);
            }
        });
        arrow0 = view.findViewById(R.id.lecturenotesprefs_hover_arrow0);
        arrow0.setSize(hoverSize);
        arrow0.setOpacity(hoverOpacity);
        arrow0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each arrow clears the circle flag and stores its own orientation, 0 to 3.
                hoverCircle = false;
                hoverOrientation = 0;

                arrow0.setSelected(true);
                circle.setSelected(false);
                arrow1.setSelected(false);
                arrow2.setSelected(false);
                arrow3.setSelected(false);
            }
        });
        arrow1 = view.findViewById(R.id.lecturenotesprefs_hover_arrow1);
        arrow1.setSize(hoverSize);
        arrow1.setOpacity(hoverOpacity);
        arrow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hoverCircle = false;
                hoverOrientation = 1;

                arrow1.setSelected(true);
                circle.setSelected(false);
                arrow0.setSelected(false);
                arrow2.setSelected(false);
                arrow3.setSelected(false);
            }
        });
        arrow2 = view.findViewById(R.id.lecturenotesprefs_hover_arrow2);
        arrow2.setSize(hoverSize);
        arrow2.setOpacity(hoverOpacity);
        arrow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hoverCircle = false;
                hoverOrientation = 2;

                arrow2.setSelected(true);
                circle.setSelected(false);
                arrow0.setSelected(false);
                arrow1.setSelected(false);
                arrow3.setSelected(false);
            }
        });
        arrow3 = view.findViewById(R.id.lecturenotesprefs_hover_arrow3);
        arrow3.setSize(hoverSize);
        arrow3.setOpacity(hoverOpacity);
        arrow3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hoverCircle = false;
                hoverOrientation = 3;

                arrow3.setSelected(true);
                circle.setSelected(false);
                arrow0.setSelected(false);
                arrow1.setSelected(false);
                arrow2.setSelected(false);
            }
        });

        // Listeners go on the four buttons that drive state before their checked states are set
        // below, so those setChecked calls run through the shared listener. The per-tool
        // checkboxes get no listener; their states are read only when the dialog closes.
        display = view.findViewById(R.id.lecturenotesprefs_hover_display_hover);
        display.setOnCheckedChangeListener(onCheckedChangeListener);
        displayPencil = view.findViewById(R.id.lecturenotesprefs_hover_display_pencil_without_drawing_tool);
        displayPencilDrawingTool = view.findViewById(R.id.lecturenotesprefs_hover_display_pencil_with_drawing_tool);
        displayEraser = view.findViewById(R.id.lecturenotesprefs_hover_display_eraser);
        displayKeyboard = view.findViewById(R.id.lecturenotesprefs_hover_display_keyboard);
        displayCutter = view.findViewById(R.id.lecturenotesprefs_hover_display_cutter);
        displayHand = view.findViewById(R.id.lecturenotesprefs_hover_display_hand);

        scrolling = view.findViewById(R.id.lecturenotesprefs_hover_allow_hover_scrolling);
        scrolling.setOnCheckedChangeListener(onCheckedChangeListener);
        automaticLeft = view.findViewById(R.id.lecturenotesprefs_hover_scrolling_automatic_left);
        automaticRight = view.findViewById(R.id.lecturenotesprefs_hover_scrolling_automatic_right);
        automaticTop = view.findViewById(R.id.lecturenotesprefs_hover_scrolling_automatic_top);
        automaticBottom = view.findViewById(R.id.lecturenotesprefs_hover_scrolling_automatic_bottom);
        manual = view.findViewById(R.id.lecturenotesprefs_hover_scrolling_manual);
        manual.setOnCheckedChangeListener(onCheckedChangeListener);
        automatic = view.findViewById(R.id.lecturenotesprefs_hover_scrolling_automatic);
        automatic.setOnCheckedChangeListener(onCheckedChangeListener);

        sizeText = view.findViewById(R.id.lecturenotesprefs_hover_size_text);
        sizeValue = view.findViewById(R.id.lecturenotesprefs_hover_size_value);
        // The seek bar listeners are attached only after setProgress below, so they do not fire
        // for the initial values. The labels are therefore filled here directly from the loaded
        // values.
        sizeValue.setText(String.format(locale, "%.0f%%", hoverSize * 100.0f));
        opacityText = view.findViewById(R.id.lecturenotesprefs_hover_opacity_text);
        opacityValue = view.findViewById(R.id.lecturenotesprefs_hover_opacity_value);
        opacityValue.setText(String.format(locale, "%.0f%%", hoverOpacity * 100.0f));
        boundaryText = view.findViewById(R.id.lecturenotesprefs_hover_scrolling_automatic_boundary_text);
        boundaryText2 = view.findViewById(R.id.lecturenotesprefs_hover_scrolling_automatic_boundary_text2);
        boundaryValue = view.findViewById(R.id.lecturenotesprefs_hover_scrolling_automatic_boundary_value);
        boundaryValue.setText(String.format(locale, "%.0f%%", hoverScrollingBoundary * 100.0f));
        delayText = view.findViewById(R.id.lecturenotesprefs_hover_scrolling_automatic_delay_text);
        delayValue = view.findViewById(R.id.lecturenotesprefs_hover_scrolling_automatic_delay_value);
        delayValue.setText(String.format(Locale.ENGLISH, "%d\u202f%s", hoverScrollingDelayTime, unitMillisecond));
        velocityText = view.findViewById(R.id.lecturenotesprefs_hover_scrolling_automatic_velocity_text);
        velocityValue = view.findViewById(R.id.lecturenotesprefs_hover_scrolling_automatic_velocity_value);
        velocityValue.setText(String.format(locale, "%.0f%%", hoverScrollingVelocity * 100.0f));

        // Each max and inverse mapping must match its listener's formula; any change to a step or
        // an offset has to be made in both places. For example, a stored size of 0.50 gives (0.50
        // - 0.01) / 0.01, about 49, which maps back to 0.50.
        size = view.findViewById(R.id.lecturenotesprefs_hover_size);
        size.setMax(99);
        size.setProgress((int) ((hoverSize - 0.01f) / 0.01f));
        size.setOnSeekBarChangeListener(sizeSeekBarListener);
        opacity = view.findViewById(R.id.lecturenotesprefs_hover_opacity);
        opacity.setMax(100);
        opacity.setProgress((int) (hoverOpacity / 0.01f));
        opacity.setOnSeekBarChangeListener(opacitySeekBarListener);
        boundary = view.findViewById(R.id.lecturenotesprefs_hover_scrolling_automatic_boundary);
        boundary.setMax(29);
        // The stored default boundary of 0.05 gives (0.05 - 0.01) / 0.01, about 4.
        boundary.setProgress((int) ((hoverScrollingBoundary - 0.01f) / 0.01f));
        boundary.setOnSeekBarChangeListener(boundarySeekBarListener);
        delay = view.findViewById(R.id.lecturenotesprefs_hover_scrolling_automatic_delay);
        delay.setMax(40);
        // Integer division by the 50 ms step; a stored 300 gives progress 6.
        delay.setProgress((int) (hoverScrollingDelayTime / 50));
        delay.setOnSeekBarChangeListener(delaySeekBarListener);
        velocity = view.findViewById(R.id.lecturenotesprefs_hover_scrolling_automatic_velocity);
        velocity.setMax(9);
        velocity.setProgress((int) ((hoverScrollingVelocity - 0.1f) / 0.1f));
        velocity.setOnSeekBarChangeListener(velocitySeekBarListener);

        // The tool checkboxes are only ever checked here, never unchecked, so when a stored flag
        // is false the box keeps whatever state the layout gave it.
        if (LectureNotesPrefs.getDisplayHoverPencil(context)) {
            displayPencil.setChecked(true);
        }
        if (LectureNotesPrefs.getDisplayHoverPencilDrawingTool(context)) {
            displayPencilDrawingTool.setChecked(true);
        }
        if (LectureNotesPrefs.getDisplayHoverEraser(context)) {
            displayEraser.setChecked(true);
        }
        if (LectureNotesPrefs.getDisplayHoverKeyboard(context)) {
            displayKeyboard.setChecked(true);
        }
        if (LectureNotesPrefs.getDisplayHoverCutter(context)) {
            displayCutter.setChecked(true);
        }
        if (LectureNotesPrefs.getDisplayHoverHand(context)) {
            displayHand.setChecked(true);
        }

        // Restores the single shape selection. An orientation outside 1 to 3 selects arrow0.
        if (hoverCircle) {
            circle.setSelected(true);
        } else {
            switch (hoverOrientation) {

                case 1:
                    arrow1.setSelected(true);
                    break;
                case 2:
                    arrow2.setSelected(true);
                    break;
                case 3:
                    arrow3.setSelected(true);
                    break;
                case 0:
                default:
                    arrow0.setSelected(true);
                    break;

            }
        }

        // Checking a radio button runs the shared listener while the button is still enabled,
        // which sets the mode and the enabled state of the automatic controls.
        if (hoverScrollingMode == LectureNotesPrefs.HoverScrollingMode.Manual) {
            manual.setChecked(true);
        } else {
            automatic.setChecked(true);
        }

        // Checking the box runs the listener, which enables the display controls. In the unchecked
        // case they are disabled directly, because leaving the box unchanged triggers no listener
        // call.
        if (displayHover) {
            display.setChecked(true);
        } else {
            circle.setEnabled(false);
            arrow0.setEnabled(false);
            arrow1.setEnabled(false);
            arrow2.setEnabled(false);
            arrow3.setEnabled(false);
            sizeText.setEnabled(false);
            size.setEnabled(false);
            sizeValue.setEnabled(false);
            opacityText.setEnabled(false);
            opacity.setEnabled(false);
            opacityValue.setEnabled(false);
            displayPencil.setEnabled(false);
            displayPencilDrawingTool.setEnabled(false);
            displayEraser.setEnabled(false);
            displayKeyboard.setEnabled(false);
            displayCutter.setEnabled(false);
            displayHand.setEnabled(false);
        }

        // scrolling.setChecked runs the listener, which enables the mode buttons. The manual
        // branch then disables the automatic controls explicitly. When scrolling is off,
        // everything is disabled here, including controls the radio listener may just have
        // enabled.
        if (hoverScrolling) {
            scrolling.setChecked(true);
            if (hoverScrollingMode == LectureNotesPrefs.HoverScrollingMode.Manual) {
                automaticLeft.setEnabled(false);
                automaticRight.setEnabled(false);
                automaticTop.setEnabled(false);
                automaticBottom.setEnabled(false);
                boundaryText.setEnabled(false);
                boundaryText2.setEnabled(false);
                boundary.setEnabled(false);
                boundaryValue.setEnabled(false);
                delayText.setEnabled(false);
                delay.setEnabled(false);
                delayValue.setEnabled(false);
                velocityText.setEnabled(false);
                velocity.setEnabled(false);
                velocityValue.setEnabled(false);
            }
        } else {
            manual.setEnabled(false);
            automatic.setEnabled(false);
            automaticLeft.setEnabled(false);
            automaticRight.setEnabled(false);
            automaticTop.setEnabled(false);
            automaticBottom.setEnabled(false);
            boundaryText.setEnabled(false);
            boundaryText2.setEnabled(false);
            boundary.setEnabled(false);
            boundaryValue.setEnabled(false);
            delayText.setEnabled(false);
            delay.setEnabled(false);
            delayValue.setEnabled(false);
            velocityText.setEnabled(false);
            velocity.setEnabled(false);
            velocityValue.setEnabled(false);
        }

        // The edge checkboxes have no listener, so setting them after the enabled states changes
        // nothing else.
        if (LectureNotesPrefs.getHoverScrollingLeftBoundary(context)) {
            automaticLeft.setChecked(true);
        }
        if (LectureNotesPrefs.getHoverScrollingRightBoundary(context)) {
            automaticRight.setChecked(true);
        }
        if (LectureNotesPrefs.getHoverScrollingTopBoundary(context)) {
            automaticTop.setChecked(true);
        }
        if (LectureNotesPrefs.getHoverScrollingBottomBoundary(context)) {
            automaticBottom.setChecked(true);
        }

        // The assignment inside the condition stores the full-screen decision for
        // onPrepareDialogBuilder and showDialog and picks the matching padding in the same step.
        if (fullScreen = Communication.willShowFullScreen(view)) {
            Communication.setFullScreenDialogPadding(view);
        } else {
            Communication.setDialogPadding(view);
        }

        return view;
    }

    /**
     * Picks the builder theme from fullScreen as last set by onCreateDialogView, then lets the
     * superclass configure the builder.
     */
    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        if (fullScreen) {
            Communication.setFullScreenAlertDialogBuilderTheme(builder);
        } else {
            Communication.setAlertDialogBuilderTheme(builder);
        }

        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Wraps the superclass state and the current shape choice in a Bundle, storing the two values
     * as strings. Any exception or error returns null instead of a partly filled bundle.
     */
    @Override
    public Parcelable onSaveInstanceState() {

        try {

            final Bundle bundle = new Bundle();

            bundle.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState());

            bundle.putCharSequence(KEY_HOVER_CIRCLE, Boolean.toString(hoverCircle));
            bundle.putCharSequence(KEY_HOVER_ORIENTATION, Integer.toString(hoverOrientation));

            return bundle;

        } catch (Exception | Error error) {

            return null;

        }
    }

    /**
     * Unwraps the Bundle written by onSaveInstanceState. A missing key makes getCharSequence
     * return null and toString throw; the catch then leaves restored false, and the superclass
     * receives the state exactly as it arrived.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // if the bundle cannot be read, the original state is handed on unchanged
        Parcelable superState = state;
        // Locals shadow the fields, so a bundle that is only partly parsed never changes the
        // working values.
        boolean hoverCircle = true;
        int hoverOrientation = 0;

        boolean restored = false;

        if (state instanceof Bundle) {

            try {

                final Bundle bundle = (Bundle) state;

                hoverCircle = Boolean.parseBoolean(bundle.getCharSequence(KEY_HOVER_CIRCLE).toString());
                hoverOrientation = Integer.parseInt(bundle.getCharSequence(KEY_HOVER_ORIENTATION).toString());

                superState = bundle.getParcelable(KEY_SUPER_STATE);

                restored = true;

            } catch (Exception | Error error) {

                restored = false;

            }

        }

        // The superclass always gets its state first, whether parsing succeeded or not.
        super.onRestoreInstanceState(superState);

        // Applied only when the shape views exist, that is after onCreateDialogView has run;
        // otherwise the parsed choice is dropped. All five shapes are cleared first and then
        // exactly one is selected.
        if (restored && (circle != null) && (arrow0 != null) && (arrow1 != null) && (arrow2 != null) && (arrow3 != null)) {

            this.hoverCircle = hoverCircle;
            this.hoverOrientation = hoverOrientation;

            circle.setSelected(false);
            arrow0.setSelected(false);
            arrow1.setSelected(false);
            arrow2.setSelected(false);
            arrow3.setSelected(false);

            if (hoverCircle) {

                circle.setSelected(true);

            } else {

                // Same mapping as in onCreateDialogView: any orientation outside 1 to 3 falls back
                // to arrow0.
                switch (hoverOrientation) {

                    case 1:
                        arrow1.setSelected(true);
                        break;
                    case 2:
                        arrow2.setSelected(true);
                        break;
                    case 3:
                        arrow3.setSelected(true);
                        break;
                    case 0:
                    default:
                        arrow0.setSelected(true);
                        break;

                }
            }

        }
    }

    /**
     * Once the superclass has shown the dialog, a full-screen layout also hands the dialog to the
     * helper, using fullScreen as it stands after that call.
     */
    @Override
    public void showDialog(Bundle state) {

        super.showDialog(state);

        if (fullScreen) {
            Communication.setFullScreenPreferenceDialogController(getDialog());
        }
    }

    /**
     * Persists only on a positive result. On any other close nothing is written, and the next
     * onCreateDialogView reloads the stored values.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {

        super.onDialogClosed(positiveResult);

        if (positiveResult) {

            // One call combines the working fields with the checkbox states read now. Many
            // booleans sit next to each other, so the compiler cannot catch a swapped argument,
            // and the order must match the setter's parameter list.
            LectureNotesPrefs.setHover(context, displayHover, displayPencil.isChecked(),
                    displayPencilDrawingTool.isChecked(), displayEraser.isChecked(),
                    displayKeyboard.isChecked(), displayCutter.isChecked(),
                    displayHand.isChecked(), hoverCircle, hoverOrientation, hoverSize, hoverOpacity,
                    hoverScrolling, hoverScrollingMode, automaticLeft.isChecked(), automaticRight.isChecked(),
                    automaticTop.isChecked(), automaticBottom.isChecked(), hoverScrollingBoundary,
                    hoverScrollingDelayTime, hoverScrollingVelocity);

        }
    }
}
