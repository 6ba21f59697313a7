/*
 * Shows and saves the toolbox preferences in a dialog: which tool groups appear, how many custom
 * pencils, palettes and custom drawing tools, the thicker, thinner and rotated variants with their
 * screen orientations, and appearance and size. onCreateDialogView reads the stored values through
 * LectureNotesPrefs into fields, binds the widgets, attaches one shared check listener and three
 * seek bar listeners, then ticks the widgets and calls updateDialog. Most changes go through
 * updateDialog, which enables or disables dependent controls and rewrites the thicker, thinner and
 * rotate labels with grid sizes from getHeight and getWidth. When the dialog is confirmed,
 * onDialogClosed writes the fields and checkbox states back in one setToolbox call.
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

public class ToolboxDialogPreference extends SearchableDialogPreference {
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    /**
     * Set in onCreateDialogView from the created view and read later by onPrepareDialogBuilder and
     * showDialog, so it is only meaningful after the view has been created; until then it stays
     * false.
     */
    private boolean fullScreen = false;

    /**
     * Kept for string formatting in updateDialog and for every LectureNotesPrefs read and write,
     * since those all take a Context.
     */
    private final Context context;

    /**
     * Only affects the thicker branch of getHeight and getWidth, where the color picker counts 3
     * rows or columns when true and 6 when false.
     */
    private boolean selectRGB = false;

    /**
     * The three counts are overwritten from preferences in onCreateDialogView and afterwards only
     * by the seek bar listeners, which keep them at 3 to 18 in steps of 3, or 6 to 18 in steps of
     * 6 while the thicker box is ticked.
     */
    private int customPencils = 18;
    private int palettes = 6;
    private int customDrawingTools = 6;
    /**
     * Coded as 0 ultra compact, 1 compact, 2 normal, the same mapping in the switch of
     * onCreateDialogView and in the check listener.
     */
    private int toolboxAppearance = 0;
    /**
     * Coded as 0 normal, 1 large, 2 small, 3 very small, matching the radio buttons in
     * onCreateDialogView and the check listener.
     */
    private int toolboxSize = 0;
    /**
     * The three orientations change only when one of their radio buttons becomes checked, and are
     * saved as they stand, even when the matching checkbox is unticked.
     */
    private LectureNotesPrefs.ToolboxDisplayOrientation toolboxThickerOrientation = LectureNotesPrefs.ToolboxDisplayOrientation.PortraitAndLandscape;
    private LectureNotesPrefs.ToolboxDisplayOrientation toolboxThinnerOrientation = LectureNotesPrefs.ToolboxDisplayOrientation.PortraitAndLandscape;
    private LectureNotesPrefs.ToolboxDisplayOrientation toolboxRotateOrientation = LectureNotesPrefs.ToolboxDisplayOrientation.PortraitAndLandscape;

    /**
     * All widget fields stay null until onCreateDialogView looks them up; updateDialog and the
     * listeners dereference them without checks, so they must not run before that lookup.
     */
    private CheckBox displaySwitch = null;
    private CheckBox displayStandardPencils = null;
    private CheckBox displayCustomPencils = null;
    private TextView numberOfCustomPencilsText = null;
    private SeekBar numberOfCustomPencils = null;
    private TextView numberOfCustomPencilsValue = null;
    private CheckBox displayColorPicker = null;
    private CheckBox displayAlphaPicker = null;
    private CheckBox displayLineWidthPicker = null;
    private CheckBox useLogarithmicLineWidthPicker = null;
    private CheckBox displayPalettes = null;
    private TextView numberOfPalettesText = null;
    private SeekBar numberOfPalettes = null;
    private TextView numberOfPalettesValue = null;
    private CheckBox displayDrawingTools = null;
    private CheckBox displayCustomDrawingTools = null;
    private TextView numberOfCustomDrawingToolsText = null;
    private SeekBar numberOfCustomDrawingTools = null;
    private TextView numberOfCustomDrawingToolsValue = null;
    private CheckBox thicker = null;
    private TextView thickerOrientation = null;
    private RadioButton thickerPortraitLandscape = null;
    private RadioButton thickerPortrait = null;
    private RadioButton thickerLandscape = null;
    private CheckBox thinner = null;
    private TextView thinnerOrientation = null;
    private RadioButton thinnerPortraitLandscape = null;
    private RadioButton thinnerPortrait = null;
    private RadioButton thinnerLandscape = null;
    private CheckBox rotate = null;
    private TextView rotateOrientation = null;
    private RadioButton rotatePortraitLandscape = null;
    private RadioButton rotatePortrait = null;
    private RadioButton rotateLandscape = null;
    private TextView appearance = null;
    private RadioButton appearanceNormal = null;
    private RadioButton appearanceCompact = null;
    private RadioButton appearanceUltraCompact = null;
    private TextView size = null;
    private RadioButton sizeNormal = null;
    private RadioButton sizeLarge = null;
    private RadioButton sizeSmall = null;
    private RadioButton sizeVerySmall = null;

    public ToolboxDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public ToolboxDialogPreference(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }

    /**
     * Returns the toolbox extent in grid cells along its height. Unrotated, the height is the
     * fixed cross size of the bar: 6 for thicker, 1 for thinner, 3 otherwise. Rotated, height and
     * width swap, so the height becomes the length that getWidth would return unrotated.
     */
    private int getHeight(boolean thickerOrientation, boolean thinnerOrientation, boolean rotateOrientation) {
        if (rotateOrientation) {
            // Rounds a count down to a whole number of rows of the bar's cross size, never below
            // one row. With thicker and 15 custom pencils, (15 - 6)/6*6 + 6 = 1*6 + 6 = 12; with 3
            // it gives (-3)/6*6 + 6 = 0 + 6 = 6, since Java division truncates toward zero.
            // Without thicker, the multiples of 3 from the seek bar pass through unchanged.
            int maxNumberOfCustomTools = (thickerOrientation ? ((customPencils - 6)/6*6)+6 : ((customPencils - 3)/3*3)+3);
            int maxNumberOfCustomDrawingTools = (thickerOrientation ? ((customDrawingTools - 6)/6*6)+6 : ((customDrawingTools - 3)/3*3)+3);
            int maxNumberOfPalettes = (thickerOrientation ? ((palettes - 6)/6*6)+6 : ((palettes - 3)/3*3)+3);

            // The length is a sum of per-group lengths. Thicker divides item counts by 6: standard
            // pencils 2, the color picker 3 or 6 depending on selectRGB, alpha and line width
            // pickers 1 each, drawing tools 1. Regular divides by 3: standard pencils 4, color
            // picker 3, drawing tools 2. Thinner lays every item in one line: 12 standard pencils
            // and 6 drawing tools, with no pickers, since updateDialog allows thinner only without
            // them.
            return (thickerOrientation ? ((displayStandardPencils.isChecked() ? 2 : 0) +
                                         (displayCustomPencils.isChecked() ? (maxNumberOfCustomTools)/6 : 0) +
                                         (displayColorPicker.isChecked() ? (selectRGB ? 3 : 6) : 0) +
                                         (displayAlphaPicker.isChecked() ? 1 : 0) +
                                         (displayLineWidthPicker.isChecked() ? 1 : 0) +
                                         (displayPalettes.isChecked() ? (maxNumberOfPalettes)/6 : 0) +
                                         (displayDrawingTools.isChecked() ? 1 : 0) +
                                         (displayCustomDrawingTools.isChecked() ? (maxNumberOfCustomDrawingTools)/6 : 0)
                                                  ) :
                                         (!thinnerOrientation ? ((displayStandardPencils.isChecked() ? 4 : 0) +
                                         (displayCustomPencils.isChecked() ? (maxNumberOfCustomTools)/3 : 0) +
                                         (displayColorPicker.isChecked() ? 3 : 0) +
                                         (displayAlphaPicker.isChecked() ? 1 : 0) +
                                         (displayLineWidthPicker.isChecked() ? 1 : 0) +
                                         (displayPalettes.isChecked() ? (maxNumberOfPalettes)/3 : 0) +
                                         (displayDrawingTools.isChecked() ? 2 : 0) +
                                         (displayCustomDrawingTools.isChecked() ? (maxNumberOfCustomDrawingTools)/3 : 0)
                                         ) :
                                         ((displayStandardPencils.isChecked() ? 12 : 0) +
                                          (displayCustomPencils.isChecked() ? maxNumberOfCustomTools : 0) +
                                          (displayPalettes.isChecked() ? maxNumberOfPalettes : 0) +
                                          (displayDrawingTools.isChecked() ? 6 : 0) +
                                          (displayCustomDrawingTools.isChecked() ? maxNumberOfCustomDrawingTools : 0)
                                         ))
                    );
        } else if (thickerOrientation) {
            // These fixed cross sizes are the same values getWidth returns for the rotated case,
            // so the two methods stay mirror images of each other.
            return 6;
        } else if (thinnerOrientation) {
            return 1;
        } else {
            return 3;
        }
    }

    /**
     * Mirror of getHeight: rotated, the width is the fixed cross size; unrotated, it is the summed
     * length. Example, unrotated and regular with standard pencils, 6 custom pencils, the color
     * picker and 6 palettes: 4 + 6/3 + 3 + 6/3 = 11 wide and 3 high. The same selection with
     * thicker and selectRGB false gives 2 + 1 + 6 + 1 = 10 wide and 6 high.
     */
    private int getWidth(boolean thickerOrientation, boolean thinnerOrientation, boolean rotateOrientation) {
        if (rotateOrientation) {
            // Thicker takes precedence when both flags are set; for example, rotated thicker gives
            // width 6 whatever the thinner flag says.
            return (!thickerOrientation) ? (thinnerOrientation ? 1 : 3) : 6;
        }

        // Same rounding as in getHeight, so the two methods agree on the number of rows each group
        // needs.
        int maxNumberOfCustomTools = (thickerOrientation ? ((customPencils - 6)/6*6)+6 : ((customPencils - 3)/3*3)+3);
        int maxNumberOfCustomDrawingTools = (thickerOrientation ? ((customDrawingTools - 6)/6*6)+6 : ((customDrawingTools - 3)/3*3)+3);
        int maxNumberOfPalettes = (thickerOrientation ? ((palettes - 6)/6*6)+6 : ((palettes - 3)/3*3)+3);

        // This sum must stay identical to the rotated sum in getHeight; if only one is edited, the
        // sizes shown on the labels stop being a plain swap of each other.
        return (thickerOrientation ? ((displayStandardPencils.isChecked() ? 2 : 0) +
                (displayCustomPencils.isChecked() ? (maxNumberOfCustomTools)/6 : 0) +
                (displayColorPicker.isChecked() ? (selectRGB ? 3 : 6) : 0) +
                (displayAlphaPicker.isChecked() ? 1 : 0) +
                (displayLineWidthPicker.isChecked() ? 1 : 0) +
                (displayPalettes.isChecked() ? (maxNumberOfPalettes)/6 : 0) +
                (displayDrawingTools.isChecked() ? 1 : 0) +
                (displayCustomDrawingTools.isChecked() ? (maxNumberOfCustomDrawingTools)/6 : 0)
        ) :
                (!thinnerOrientation ? ((displayStandardPencils.isChecked() ? 4 : 0) +
                        (displayCustomPencils.isChecked() ? (maxNumberOfCustomTools)/3 : 0) +
                        (displayColorPicker.isChecked() ? 3 : 0) +
                        (displayAlphaPicker.isChecked() ? 1 : 0) +
                        (displayLineWidthPicker.isChecked() ? 1 : 0) +
                        (displayPalettes.isChecked() ? (maxNumberOfPalettes)/3 : 0) +
                        (displayDrawingTools.isChecked() ? 2 : 0) +
                        (displayCustomDrawingTools.isChecked() ? (maxNumberOfCustomDrawingTools)/3 : 0)
                ) :
                        ((displayStandardPencils.isChecked() ? 12 : 0) +
                                (displayCustomPencils.isChecked() ? maxNumberOfCustomTools : 0) +
                                (displayPalettes.isChecked() ? maxNumberOfPalettes : 0) +
                                (displayDrawingTools.isChecked() ? 6 : 0) +
                                (displayCustomDrawingTools.isChecked() ? maxNumberOfCustomDrawingTools : 0)
                        ))
        );
    }

    /**
     * Recomputes which controls are usable and what the three variant labels show, from the
     * current checkbox states and count fields. It does not change any checked state, so calling
     * it from inside the check listener does not start another round of callbacks.
     */
    private void updateDialog() {
        // Any of the three pickers counts as an auxiliary tool, which rules out the thinner bar
        // and gives the thinner label the text without sizes.
        boolean hasAuxiliaryTools =
                displayColorPicker.isChecked() || displayAlphaPicker.isChecked() || displayLineWidthPicker.isChecked();

        // The toolbox counts as enabled when at least one tool group is shown; the display switch
        // and the layout options are disabled when none is.
        boolean enableToolbox = (displayStandardPencils.isChecked() || displayCustomPencils.isChecked() ||
                                 hasAuxiliaryTools ||
                                 displayPalettes.isChecked() || displayDrawingTools.isChecked() || displayCustomDrawingTools.isChecked()
                                );

        // a thinner toolbox needs no pickers, no thicker toolbox and at most 24 items in a single row
        boolean enableThinnerOrientation = (!hasAuxiliaryTools  && !thicker.isChecked() &&
                 (displayStandardPencils.isChecked() ? 12 : 0) + (displayCustomPencils.isChecked() ? customPencils : 0) +
                 (displayPalettes.isChecked() ? palettes : 0) + (displayDrawingTools.isChecked() ? 6 : 0) +
                 (displayCustomDrawingTools.isChecked() ? customDrawingTools : 0)
                 <= 24
                );

        // Example for the thinner rule above: standard pencils (12) plus 9 custom pencils sum to
        // 21 and thinner stays available, while also showing drawing tools (6) makes 27, so
        // thinner and its orientation controls are disabled.
        displaySwitch.setEnabled(enableToolbox);

        // The orientation label and radio buttons of each variant follow the variant's checkbox,
        // so they can only be used while that variant is ticked.
        thicker.setEnabled(enableToolbox);
        thickerOrientation.setEnabled(enableToolbox && thicker.isChecked());
        thickerPortraitLandscape.setEnabled(enableToolbox && thicker.isChecked());
        thickerPortrait.setEnabled(enableToolbox && thicker.isChecked());
        thickerLandscape.setEnabled(enableToolbox && thicker.isChecked());

        // A ticked thinner box keeps its checked state while disabled; only its controls and the
        // size calculation below react to the disabled state.
        thinner.setEnabled(enableToolbox && enableThinnerOrientation);
        thinnerOrientation.setEnabled(enableToolbox && enableThinnerOrientation && thinner.isChecked());
        thinnerPortraitLandscape.setEnabled(enableToolbox && enableThinnerOrientation && thinner.isChecked());
        thinnerPortrait.setEnabled(enableToolbox && enableThinnerOrientation && thinner.isChecked());
        thinnerLandscape.setEnabled(enableToolbox && enableThinnerOrientation && thinner.isChecked());

        rotate.setEnabled(enableToolbox);
        rotateOrientation.setEnabled(enableToolbox && rotate.isChecked());
        rotatePortraitLandscape.setEnabled(enableToolbox && rotate.isChecked());
        rotatePortrait.setEnabled(enableToolbox && rotate.isChecked());
        rotateLandscape.setEnabled(enableToolbox && rotate.isChecked());

        appearance.setEnabled(enableToolbox);
        appearanceNormal.setEnabled(enableToolbox);
        appearanceCompact.setEnabled(enableToolbox);
        appearanceUltraCompact.setEnabled(enableToolbox);

        size.setEnabled(enableToolbox);
        sizeNormal.setEnabled(enableToolbox);
        sizeLarge.setEnabled(enableToolbox);
        sizeSmall.setEnabled(enableToolbox);
        sizeVerySmall.setEnabled(enableToolbox);

        // Sizes are only computed when some group is shown; otherwise every label falls back to
        // the text without sizes.
        if (enableToolbox) {
            // A variant only affects the rotated sizes if it applies in both portrait and
            // landscape, because rotate is judged against the layout it would actually be combined
            // with.
            boolean thickerIsPortraitLandscape = (
                    thicker.isChecked() &&
                    thickerPortraitLandscape.isChecked());
            // Thinner also needs to be enabled here, since a thinner box left ticked while too
            // many items are shown must not make the rotate label report the one-line thinner
            // layout.
            boolean thinnerIsPortraitLandscape = (
                    thinner.isEnabled() &&
                    thinner.isChecked() &&
                    thinnerPortraitLandscape.isChecked());
            boolean rotateIsPortraitLandscape = (
                    rotate.isChecked() &&
                    rotatePortraitLandscape.isChecked());

            // The regular, thicker and thinner pairs are computed rotated when rotate applies in
            // both orientations, so the thicker and thinner labels compare like with like.
            int regularHeight = getHeight(false, false, rotateIsPortraitLandscape);
            int regularWidth = getWidth(false, false, rotateIsPortraitLandscape);

            int thickerHeight = getHeight(true, false, rotateIsPortraitLandscape);
            int thickerWidth = getWidth(true, false,  rotateIsPortraitLandscape);

            int thinnerHeight = getHeight(false, true,  rotateIsPortraitLandscape);
            int thinnerWidth = getWidth(false, true,  rotateIsPortraitLandscape);

            // For the rotate label, the unrotated and rotated pairs both use the thicker and
            // thinner flags derived above, with only the rotate flag differing.
            int regularRotateHeight = getHeight(thickerIsPortraitLandscape, thinnerIsPortraitLandscape, false);
            int regularRotateWidth = getWidth(thickerIsPortraitLandscape, thinnerIsPortraitLandscape, false);

            int rotateHeight = getHeight(thickerIsPortraitLandscape, thinnerIsPortraitLandscape, true);
            int rotateWidth = getWidth(thickerIsPortraitLandscape, thinnerIsPortraitLandscape, true);

            // The format arguments are the variant's height and width followed by the regular
            // height and width, so the string resource is expected to take four integers in that
            // order.
            thicker.setText(context.getString(R.string.lecturenotesprefs_thicker_toolbox,
                            thickerHeight, thickerWidth, regularHeight, regularWidth
                            ));

            // With a picker shown the thinner bar is not possible, so no size is given for it.
            if (hasAuxiliaryTools)
                thinner.setText(R.string.lecturenotesprefs_thinner_toolbox_nosize);
            else
                thinner.setText(context.getString(R.string.lecturenotesprefs_thinner_toolbox,
                                thinnerHeight, thinnerWidth, regularHeight, regularWidth
                                ));

            rotate.setText(context.getString(R.string.lecturenotesprefs_rotate_toolbox,
                           rotateHeight, rotateWidth, regularRotateHeight, regularRotateWidth
                           ));
        } else {
            thicker.setText(R.string.lecturenotesprefs_thicker_toolbox_nosize);
            thinner.setText(R.string.lecturenotesprefs_thinner_toolbox_nosize);
            rotate.setText(R.string.lecturenotesprefs_rotate_toolbox_nosize);
        }
    }

    /**
     * Builds the dialog content and brings it in line with the stored preferences. All widget
     * lookups come before any setChecked call, because setChecked fires the shared listener, which
     * calls updateDialog and touches every widget field.
     */
    @Override
    public View onCreateDialogView() {
        View v = super.onCreateDialogView();

        // The stored values go into fields first, because the seek bar positions, the value labels
        // and the size calculations all read these fields.
        this.selectRGB = LectureNotesPrefs.getSelectColorsRGB(context);
        this.customPencils = LectureNotesPrefs.getNumberOfCustomPencilsInToolbox(context);
        this.palettes = LectureNotesPrefs.getNumberOfPalettesInToolbox(context);
        this.customDrawingTools = LectureNotesPrefs.getNumberOfCustomDrawingToolsInToolbox(context);
        this.toolboxThickerOrientation = LectureNotesPrefs.getThickerToolboxDisplayOrientation(context);
        this.toolboxThinnerOrientation = LectureNotesPrefs.getThinnerToolboxDisplayOrientation(context);
        this.toolboxRotateOrientation = LectureNotesPrefs.getRotateToolboxDisplayOrientation(context);
        this.toolboxAppearance = LectureNotesPrefs.getToolboxAppearance(context);
        this.toolboxSize = LectureNotesPrefs.getToolboxSize(context);

        // The display switch changes only enable states and is saved on close; it is not part of
        // any size calculation.
        displaySwitch = (CheckBox) v.findViewById(R.id.lecturenotesprefs_toolbox_display_switch);
        displaySwitch.setOnCheckedChangeListener(onCheckedChangeListener);

        displayStandardPencils = (CheckBox) v.findViewById(R.id.lecturenotesprefs_toolbox_display_standard_pencils);
        displayStandardPencils.setOnCheckedChangeListener(onCheckedChangeListener);

        displayCustomPencils = (CheckBox) v.findViewById(R.id.lecturenotesprefs_toolbox_display_custom_pencils);
        displayCustomPencils.setOnCheckedChangeListener(onCheckedChangeListener);

        displayColorPicker = (CheckBox) v.findViewById(R.id.lecturenotesprefs_toolbox_display_color_picker);
        displayColorPicker.setOnCheckedChangeListener(onCheckedChangeListener);

        displayAlphaPicker = (CheckBox) v.findViewById(R.id.lecturenotesprefs_toolbox_display_alpha_picker);
        displayAlphaPicker.setOnCheckedChangeListener(onCheckedChangeListener);

        displayLineWidthPicker = (CheckBox) v.findViewById(R.id.lecturenotesprefs_toolbox_display_line_width_picker);
        displayLineWidthPicker.setOnCheckedChangeListener(onCheckedChangeListener);

        // No listener here: the logarithmic option changes nothing else in the dialog and is only
        // read when the dialog is closed.
        useLogarithmicLineWidthPicker = (CheckBox) v.findViewById(R.id.lecturenotesprefs_toolbox_display_line_width_picker_logarithmic_scale);

        displayPalettes = (CheckBox) v.findViewById(R.id.lecturenotesprefs_toolbox_display_palettes);
        displayPalettes.setOnCheckedChangeListener(onCheckedChangeListener);

        displayDrawingTools = (CheckBox) v.findViewById(R.id.lecturenotesprefs_toolbox_display_drawing_tools);
        displayDrawingTools.setOnCheckedChangeListener(onCheckedChangeListener);

        displayCustomDrawingTools = (CheckBox) v.findViewById(R.id.lecturenotesprefs_toolbox_display_custom_drawing_tools);
        displayCustomDrawingTools.setOnCheckedChangeListener(onCheckedChangeListener);

        thicker = (CheckBox) v.findViewById(R.id.lecturenotesprefs_toolbox_thicker);
        thicker.setOnCheckedChangeListener(onCheckedChangeListener);

        thinner = (CheckBox) v.findViewById(R.id.lecturenotesprefs_toolbox_thinner);
        thinner.setOnCheckedChangeListener(onCheckedChangeListener);

        rotate = (CheckBox) v.findViewById(R.id.lecturenotesprefs_toolbox_rotate);
        rotate.setOnCheckedChangeListener(onCheckedChangeListener);

        numberOfCustomPencilsText = (TextView) v.findViewById(R.id.lecturenotesprefs_toolbox_number_of_custom_pencils_text);
        numberOfCustomPencilsValue = (TextView) v.findViewById(R.id.lecturenotesprefs_toolbox_number_of_custom_pencils_value);
        numberOfCustomPencilsValue.setText(String.format(Locale.ENGLISH, "%d", customPencils));

        numberOfPalettesText = (TextView) v.findViewById(R.id.lecturenotesprefs_toolbox_number_of_palettes_text);
        numberOfPalettesValue = (TextView) v.findViewById(R.id.lecturenotesprefs_toolbox_number_of_palettes_value);
        numberOfPalettesValue.setText(String.format(Locale.ENGLISH, "%d", palettes));

        numberOfCustomDrawingToolsText = (TextView) v.findViewById(R.id.lecturenotesprefs_toolbox_number_of_custom_drawing_tools_text);
        numberOfCustomDrawingToolsValue = (TextView) v.findViewById(R.id.lecturenotesprefs_toolbox_number_of_custom_drawing_tools_value);
        numberOfCustomDrawingToolsValue.setText(String.format(Locale.ENGLISH, "%d", customDrawingTools));

        thickerOrientation = (TextView) v.findViewById(R.id.lecturenotesprefs_toolbox_thicker_orientation);
        thinnerOrientation = (TextView) v.findViewById(R.id.lecturenotesprefs_toolbox_thinner_orientation);
        rotateOrientation = (TextView) v.findViewById(R.id.lecturenotesprefs_toolbox_rotate_orientation);

        appearance = (TextView) v.findViewById(R.id.lecturenotesprefs_toolbox_appearance);
        size = (TextView) v.findViewById(R.id.lecturenotesprefs_toolbox_size);

        // The regular scale has six steps, 0 to 5, for 3 to 18 items in steps of 3; for 12 stored
        // pencils the progress is (12 - 3)/3 = 3.
        numberOfCustomPencils = (SeekBar) v.findViewById(R.id.lecturenotesprefs_toolbox_number_of_custom_pencils);
        numberOfCustomPencils.setMax(5);
        numberOfCustomPencils.setProgress((customPencils - 3)/3);
        // The listener is attached after setProgress, so setting the initial position does not
        // call back into the listener and recompute customPencils.
        numberOfCustomPencils.setOnSeekBarChangeListener(numberOfCustomPencilsSeekBarListener);

        numberOfPalettes = (SeekBar) v.findViewById(R.id.lecturenotesprefs_toolbox_number_of_palettes);
        numberOfPalettes.setMax(5);
        numberOfPalettes.setProgress((palettes - 3)/3);
        numberOfPalettes.setOnSeekBarChangeListener(numberOfPalettesSeekBarListener);

        numberOfCustomDrawingTools = (SeekBar) v.findViewById(R.id.lecturenotesprefs_toolbox_number_of_custom_drawing_tools);
        numberOfCustomDrawingTools.setMax(5);
        numberOfCustomDrawingTools.setProgress((customDrawingTools - 3)/3);
        numberOfCustomDrawingTools.setOnSeekBarChangeListener(numberOfCustomDrawingToolsSeekBarListener);

        thickerPortraitLandscape = (RadioButton) v.findViewById(R.id.lecturenotesprefs_toolbox_thicker_portrait_landscape);
        thickerPortraitLandscape.setOnCheckedChangeListener(onCheckedChangeListener);

        thickerPortrait = (RadioButton) v.findViewById(R.id.lecturenotesprefs_toolbox_thicker_portrait);
        thickerPortrait.setOnCheckedChangeListener(onCheckedChangeListener);

        thickerLandscape = (RadioButton) v.findViewById(R.id.lecturenotesprefs_toolbox_thicker_landscape);
        thickerLandscape.setOnCheckedChangeListener(onCheckedChangeListener);

        thinnerPortraitLandscape = (RadioButton) v.findViewById(R.id.lecturenotesprefs_toolbox_thinner_portrait_landscape);
        thinnerPortraitLandscape.setOnCheckedChangeListener(onCheckedChangeListener);

        thinnerPortrait = (RadioButton) v.findViewById(R.id.lecturenotesprefs_toolbox_thinner_portrait);
        thinnerPortrait.setOnCheckedChangeListener(onCheckedChangeListener);

        thinnerLandscape = (RadioButton) v.findViewById(R.id.lecturenotesprefs_toolbox_thinner_landscape);
        thinnerLandscape.setOnCheckedChangeListener(onCheckedChangeListener);

        rotatePortraitLandscape = (RadioButton) v.findViewById(R.id.lecturenotesprefs_toolbox_rotate_portrait_landscape);
        rotatePortraitLandscape.setOnCheckedChangeListener(onCheckedChangeListener);

        rotatePortrait = (RadioButton) v.findViewById(R.id.lecturenotesprefs_toolbox_rotate_portrait);
        rotatePortrait.setOnCheckedChangeListener(onCheckedChangeListener);

        rotateLandscape = (RadioButton) v.findViewById(R.id.lecturenotesprefs_toolbox_rotate_landscape);
        rotateLandscape.setOnCheckedChangeListener(onCheckedChangeListener);

        appearanceNormal = (RadioButton) v.findViewById(R.id.lecturenotesprefs_toolbox_appearance_normal);
        appearanceNormal.setOnCheckedChangeListener(onCheckedChangeListener);

        appearanceCompact = (RadioButton) v.findViewById(R.id.lecturenotesprefs_toolbox_appearance_compact);
        appearanceCompact.setOnCheckedChangeListener(onCheckedChangeListener);

        appearanceUltraCompact = (RadioButton) v.findViewById(R.id.lecturenotesprefs_toolbox_appearance_ultracompact);
        appearanceUltraCompact.setOnCheckedChangeListener(onCheckedChangeListener);

        sizeNormal = (RadioButton) v.findViewById(R.id.lecturenotesprefs_toolbox_size_normal);
        sizeNormal.setOnCheckedChangeListener(onCheckedChangeListener);

        sizeLarge = (RadioButton) v.findViewById(R.id.lecturenotesprefs_toolbox_size_large);
        sizeLarge.setOnCheckedChangeListener(onCheckedChangeListener);

        sizeSmall = (RadioButton) v.findViewById(R.id.lecturenotesprefs_toolbox_size_small);
        sizeSmall.setOnCheckedChangeListener(onCheckedChangeListener);

        sizeVerySmall = (RadioButton) v.findViewById(R.id.lecturenotesprefs_toolbox_size_verysmall);
        sizeVerySmall.setOnCheckedChangeListener(onCheckedChangeListener);

        // A stored appearance outside 0 to 2 checks none of the buttons, and toolboxAppearance
        // keeps that value until the user picks one.
        switch (toolboxAppearance) {
            case 1:
                appearanceCompact.setChecked(true);
                break;
            case 2:
                appearanceNormal.setChecked(true);
                break;
            case 0:
                appearanceUltraCompact.setChecked(true);
                break;
        }

        // Likewise, a stored size outside 0 to 3 leaves every size button unchecked.
        switch (toolboxSize) {
            case 1:
                sizeLarge.setChecked(true);
                break;
            case 0:
                sizeNormal.setChecked(true);
                break;
            case 2:
                sizeSmall.setChecked(true);
                break;
            case 3:
                sizeVerySmall.setChecked(true);
                break;
        }

        // Boxes are only ticked when the stored value is true; otherwise they keep the state the
        // layout gives them.
        if (LectureNotesPrefs.getDisplaySwitchInToolbox(context)) {
            displaySwitch.setChecked(true);
        }

        if (LectureNotesPrefs.getDisplayStandardPencilsInToolbox(context)) {
            displayStandardPencils.setChecked(true);
        }

        // Ticking the box also enables the count controls via the listener, but the unticked case
        // must disable them here, because no change event arrives for it.
        if (LectureNotesPrefs.getDisplayCustomPencilsInToolbox(context)) {
            displayCustomPencils.setChecked(true);
        } else {
            numberOfCustomPencilsText.setEnabled(false);
            numberOfCustomPencils.setEnabled(false);
            numberOfCustomPencilsValue.setEnabled(false);
        }

        if (LectureNotesPrefs.getDisplayColorPickerInToolbox(context)) {
            displayColorPicker.setChecked(true);
        }

        if (LectureNotesPrefs.getDisplayAlphaPickerInToolbox(context)) {
            displayAlphaPicker.setChecked(true);
        }

        if (LectureNotesPrefs.getDisplayLineWidthPickerInToolbox(context)) {
            displayLineWidthPicker.setChecked(true);
        } else {
            useLogarithmicLineWidthPicker.setEnabled(false);
        }

        if (LectureNotesPrefs.getUseLogarithmicLineWidthPickerInToolbox(context)) {
            useLogarithmicLineWidthPicker.setChecked(true);
        }

        if (LectureNotesPrefs.getDisplayPalettesInToolbox(context)) {
            displayPalettes.setChecked(true);
        } else {
            numberOfPalettesText.setEnabled(false);
            numberOfPalettes.setEnabled(false);
            numberOfPalettesValue.setEnabled(false);
        }

        if (LectureNotesPrefs.getDisplayDrawingToolsInToolbox(context)) {
            displayDrawingTools.setChecked(true);
        }

        if (LectureNotesPrefs.getDisplayCustomDrawingToolsInToolbox(context)) {
            displayCustomDrawingTools.setChecked(true);
        } else {
            numberOfCustomDrawingToolsText.setEnabled(false);
            numberOfCustomDrawingTools.setEnabled(false);
            numberOfCustomDrawingToolsValue.setEnabled(false);
        }

        // Ticking thicker here fires the listener, which switches all three seek bars to the
        // 6-step scale and re-derives the counts before updateDialog runs.
        if (LectureNotesPrefs.getThickerToolbox(context)) {
            thicker.setChecked(true);
        }

        // Checking the matching radio button also writes the same orientation back into the field
        // through the listener.
        switch (toolboxThickerOrientation) {
            case PortraitAndLandscape:
                thickerPortraitLandscape.setChecked(true);
                break;
            case Portrait:
                thickerPortrait.setChecked(true);
                break;
            case Landscape:
                thickerLandscape.setChecked(true);
                break;
        }

        if (LectureNotesPrefs.getThinnerToolbox(context)) {
            thinner.setChecked(true);
        }

        switch (toolboxThinnerOrientation) {
            case PortraitAndLandscape:
                thinnerPortraitLandscape.setChecked(true);
                break;
            case Portrait:
                thinnerPortrait.setChecked(true);
                break;
            case Landscape:
                thinnerLandscape.setChecked(true);
                break;
        }

        if (LectureNotesPrefs.getRotateToolbox(context)) {
            rotate.setChecked(true);
        }

        switch (toolboxRotateOrientation) {
            case PortraitAndLandscape:
                rotatePortraitLandscape.setChecked(true);
                break;
            case Portrait:
                rotatePortrait.setChecked(true);
                break;
            case Landscape:
                rotateLandscape.setChecked(true);
                break;
        }

        // Called once at the end, because the change events above may not have run for every
        // widget, so enable states and labels would otherwise reflect only part of the loaded
        // state.
        updateDialog();

        // The assignment inside the condition records the result for onPrepareDialogBuilder and
        // showDialog.
        if ((fullScreen = Communication.willShowFullScreen(v))) {
            Communication.setFullScreenDialogPadding(v);
        } else {
            Communication.setDialogPadding(v);
        }

        return v;
    }

    /**
     * Applies the full-screen or the normal dialog theme before the parent class configures the
     * builder, based on the flag set in onCreateDialogView.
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
     * The dialog only exists after super.showDialog, so the full-screen controller can only be
     * attached afterwards.
     */
    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
        if (fullScreen) {
            Communication.setFullScreenPreferenceDialogController(getDialog());
        }
    }

    /**
     * Only a positive result saves anything; cancelling discards all edits, since they live only
     * in this object's fields and widgets.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // The counts and orientations come from the fields kept by the listeners, while the
            // on/off choices are read straight from the checkboxes, including boxes that are
            // currently disabled.
            LectureNotesPrefs.setToolbox(context,
                    displaySwitch.isChecked(),
                    displayStandardPencils.isChecked(),
                    displayCustomPencils.isChecked(),
                    customPencils,
                    displayColorPicker.isChecked(),
                    displayAlphaPicker.isChecked(),
                    displayLineWidthPicker.isChecked(),
                    useLogarithmicLineWidthPicker.isChecked(),
                    displayPalettes.isChecked(),
                    palettes,
                    displayDrawingTools.isChecked(),
                    displayCustomDrawingTools.isChecked(),
                    customDrawingTools,
                    thicker.isChecked(),
                    toolboxThickerOrientation,
                    thinner.isChecked(),
                    toolboxThinnerOrientation,
                    rotate.isChecked(),
                    toolboxRotateOrientation,
                    toolboxAppearance,
                    toolboxSize);
        }
    }

    /**
     * One listener is shared by every checkbox and radio button and dispatches on the view id.
     * Display and variant changes rerun updateDialog; appearance and size buttons only record a
     * code, because they do not influence any calculated size.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Events from disabled buttons are ignored, so a state change on a disabled widget
            // updates no field and no label.
            if (!buttonView.isEnabled())
                return;

            // These boxes need nothing besides a refresh of enable states and labels.
            switch (buttonView.getId()) {
                case R.id.lecturenotesprefs_toolbox_display_switch:
                case R.id.lecturenotesprefs_toolbox_display_standard_pencils:
                case R.id.lecturenotesprefs_toolbox_display_color_picker:
                case R.id.lecturenotesprefs_toolbox_display_alpha_picker:
                case R.id.lecturenotesprefs_toolbox_display_drawing_tools:
                case R.id.lecturenotesprefs_toolbox_rotate:
                case R.id.lecturenotesprefs_toolbox_thinner:
                    updateDialog();
                    break;
                // The count controls follow the box, so the count can only be changed while the
                // group is shown; the stored count is kept either way.
                case R.id.lecturenotesprefs_toolbox_display_custom_pencils:
                    numberOfCustomPencilsText.setEnabled(isChecked);
                    numberOfCustomPencils.setEnabled(isChecked);
                    numberOfCustomPencilsValue.setEnabled(isChecked);
                    updateDialog();
                    break;
                case R.id.lecturenotesprefs_toolbox_display_line_width_picker:
                    useLogarithmicLineWidthPicker.setEnabled(isChecked);
                    updateDialog();
                    break;
                case R.id.lecturenotesprefs_toolbox_display_palettes:
                    numberOfPalettesText.setEnabled(isChecked);
                    numberOfPalettes.setEnabled(isChecked);
                    numberOfPalettesValue.setEnabled(isChecked);
                    updateDialog();
                    break;
                case R.id.lecturenotesprefs_toolbox_display_custom_drawing_tools:
                    numberOfCustomDrawingToolsText.setEnabled(isChecked);
                    numberOfCustomDrawingTools.setEnabled(isChecked);
                    numberOfCustomDrawingToolsValue.setEnabled(isChecked);
                    updateDialog();
                    break;
                // Switches the three seek bars between the 6-step scale for 3 to 18 and the 3-step
                // scale for 6 to 18, re-deriving each count. Example: 15 custom pencils become
                // progress (15 - 6)/6 = 1 when ticked, which the seek bar listener turns into 6 +
                // 1*6 = 12; unticking then gives progress (12 - 3)/3 = 3, which is 3 + 3*3 = 12
                // again.
                case R.id.lecturenotesprefs_toolbox_thicker:
                    // keep the current values, since changing max and progress triggers the seek bar listeners
                    int tempCustomPencils = customPencils;
                    // All three counts are copied before any max or progress change, since each
                    // change can rewrite the count fields through the seek bar listeners.
                    int tempCustomDrawingTools = customDrawingTools;
                    int tempPalettes = palettes;

                    // thicker.isChecked() already returns the new state here, so the seek bar
                    // listeners fired by these calls use the matching formula.
                    if (isChecked) {
                        numberOfCustomPencils.setMax(2);
                        numberOfCustomPencils.setProgress((tempCustomPencils - 6)/6);

                        numberOfPalettes.setMax(2);
                        numberOfPalettes.setProgress((tempPalettes - 6)/6);

                        numberOfCustomDrawingTools.setMax(2);
                        numberOfCustomDrawingTools.setProgress((tempCustomDrawingTools - 6)/6);
                    } else {
                        // Six steps on the regular scale; any multiple of 3 from 3 to 18 maps back
                        // to exactly the same count.
                        numberOfCustomPencils.setMax(5);
                        numberOfCustomPencils.setProgress((tempCustomPencils - 3)/3);

                        numberOfPalettes.setMax(5);
                        numberOfPalettes.setProgress((tempPalettes - 3)/3);

                        numberOfCustomDrawingTools.setMax(5);
                        numberOfCustomDrawingTools.setProgress((tempCustomDrawingTools - 3)/3);
                    }

                    // Variant sizes depend on the scale and the new counts, so labels are
                    // refreshed after the seek bars have settled.
                    updateDialog();
                    break;
                // An unchecked event for the radio button being left only refreshes the labels;
                // the field is set by the event of the newly checked button.
                case R.id.lecturenotesprefs_toolbox_thicker_portrait_landscape:
                    if (isChecked) {
                        toolboxThickerOrientation = LectureNotesPrefs.ToolboxDisplayOrientation.PortraitAndLandscape;
                    }

                    updateDialog();
                    break;
                case R.id.lecturenotesprefs_toolbox_thicker_portrait:
                    if (isChecked) {
                        toolboxThickerOrientation = LectureNotesPrefs.ToolboxDisplayOrientation.Portrait;
                    }

                    updateDialog();
                    break;
                case R.id.lecturenotesprefs_toolbox_thicker_landscape:
                    if (isChecked) {
                        toolboxThickerOrientation = LectureNotesPrefs.ToolboxDisplayOrientation.Landscape;
                    }

                    updateDialog();
                    break;
                case R.id.lecturenotesprefs_toolbox_thinner_portrait_landscape:
                    if (isChecked) {
                        toolboxThinnerOrientation = LectureNotesPrefs.ToolboxDisplayOrientation.PortraitAndLandscape;
                    }

                    updateDialog();
                    break;
                case R.id.lecturenotesprefs_toolbox_thinner_portrait:
                    if (isChecked) {
                        toolboxThinnerOrientation = LectureNotesPrefs.ToolboxDisplayOrientation.Portrait;
                    }

                    updateDialog();
                    break;
                case R.id.lecturenotesprefs_toolbox_thinner_landscape:
                    if (isChecked) {
                        toolboxThinnerOrientation = LectureNotesPrefs.ToolboxDisplayOrientation.Landscape;
                    }

                    updateDialog();
                    break;
                case R.id.lecturenotesprefs_toolbox_rotate_portrait_landscape:
                    if (isChecked) {
                        toolboxRotateOrientation = LectureNotesPrefs.ToolboxDisplayOrientation.PortraitAndLandscape;
                    }

                    updateDialog();
                    break;
                case R.id.lecturenotesprefs_toolbox_rotate_portrait:
                    if (isChecked) {
                        toolboxRotateOrientation = LectureNotesPrefs.ToolboxDisplayOrientation.Portrait;
                    }

                    updateDialog();
                    break;
                case R.id.lecturenotesprefs_toolbox_rotate_landscape:
                    if (isChecked) {
                        toolboxRotateOrientation = LectureNotesPrefs.ToolboxDisplayOrientation.Landscape;
                    }

                    updateDialog();
                    break;
                // Appearance codes here must match the switch in onCreateDialogView, or a saved
                // value would come back checked on a different button.
                case R.id.lecturenotesprefs_toolbox_appearance_normal:
                    if (isChecked) {
                        toolboxAppearance = 2;
                    }
                    break;
                case R.id.lecturenotesprefs_toolbox_appearance_compact:
                    if (isChecked) {
                        toolboxAppearance = 1;
                    }
                    break;
                case R.id.lecturenotesprefs_toolbox_appearance_ultracompact:
                    if (isChecked) {
                        toolboxAppearance = 0;
                    }
                    break;
                // Size codes likewise must match the size switch in onCreateDialogView.
                case R.id.lecturenotesprefs_toolbox_size_normal:
                    if (isChecked) {
                        toolboxSize = 0;
                    }
                    break;
                case R.id.lecturenotesprefs_toolbox_size_large:
                    if (isChecked) {
                        toolboxSize = 1;
                    }
                    break;
                case R.id.lecturenotesprefs_toolbox_size_small:
                    if (isChecked) {
                        toolboxSize = 2;
                    }
                    break;
                case R.id.lecturenotesprefs_toolbox_size_verysmall:
                    if (isChecked) {
                        toolboxSize = 3;
                    }
                    break;
            }
        }
    };

    /**
     * Converts a progress step into a count, shows it, and refreshes the labels. It fires both for
     * user drags and for setMax and setProgress calls from the thicker case in the check listener.
     */
    private final SeekBar.OnSeekBarChangeListener numberOfCustomPencilsSeekBarListener =
            new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Example: progress 2 gives 6 + 2*6 = 18 on the thicker scale, and 3 + 2*3 = 9 on the
            // regular scale.
            customPencils = (thicker.isChecked() ? 6 + progress*6 : 3 + progress*3);
            numberOfCustomPencilsValue.setText(String.format(Locale.ENGLISH, "%d", customPencils));

            // The count feeds both the thinner limit of 24 items and the grid sizes, so every step
            // refreshes the dialog.
            updateDialog();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar){
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar){
        }
    };

    /**
     * Same conversion as for custom pencils, applied to the number of palettes.
     */
    private final SeekBar.OnSeekBarChangeListener numberOfPalettesSeekBarListener =
            new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            palettes = (thicker.isChecked() ? 6 + progress*6 : 3 + progress*3);
            numberOfPalettesValue.setText(String.format(Locale.ENGLISH, "%d", palettes));

            updateDialog();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar){
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar){
        }
    };

    /**
     * Same conversion again, for the number of custom drawing tools.
     */
    private final SeekBar.OnSeekBarChangeListener numberOfCustomDrawingToolsSeekBarListener =
            new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            customDrawingTools = (thicker.isChecked() ? 6 + progress*6 : 3 + progress*3);
            numberOfCustomDrawingToolsValue.setText(String.format(Locale.ENGLISH, "%d", customDrawingTools));

            updateDialog();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar){
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar){
        }
    };
}
