/*
 * Shows the PDF-export settings in a preference dialog and saves them back. Creating the dialog
 * view reads each stored setting from LectureNotesPrefs, finds the checkboxes, radio buttons and
 * margin seek bars in the inflated view, and pushes the stored values into them. A shared
 * checked-change listener enables, disables or relabels dependent controls and records the chosen
 * paper format. Four seek-bar listeners hold the margins in points and show them in millimetres
 * and inches. The full-screen choice made while the view is built is reused when the builder is
 * themed and after the dialog is shown, and a positive close writes everything in one setPDFExport
 * call.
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

/**
 * Holds a copy of each export setting beside a reference to its control. The initial field values
 * only matter until onCreateDialogView overwrites them from the stored preferences.
 */
public class ExportPDFDialogPreference extends SearchableDialogPreference {
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    /**
     * Kept so each opening of the dialog can read preferences and strings, and so the close can
     * write preferences.
     */
    private final Context context;
    /**
     * Locale used to format the margin labels, and so their decimal separator. It stays English
     * until onCreateDialogView loads the app's locale.
     */
    private Locale locale = Locale.ENGLISH;

    /**
     * Set in onCreateDialogView and read later by onPrepareDialogBuilder and showDialog, so those
     * two see the value from the most recent view creation.
     */
    private boolean fullScreen = false;

    private boolean includePaperBackground = false;
    private boolean translucentBackground = false;
    private boolean includePaperPattern = false;
    private boolean includeVisibleLayers = false;
    private boolean includeLayer1 = true;
    private boolean includeLayer2 = true;
    private boolean includeLayer3 = true;
    private boolean includeTextLayer = true;
    private boolean grayscale = false;
    private boolean invertColors = false;
    private boolean automaticallyInvertColors = false;
    /**
     * Paper format is the one choice not read back from its controls at close. The radio-button
     * listener keeps this field current instead.
     */
    private LectureNotesPrefs.PDFPaperFormat paperFormat = LectureNotesPrefs.PDFPaperFormat.Automatic;
    /**
     * Margins are in PDF points (1/72 inch). The seek-bar listeners overwrite them with integer
     * progress, and onDialogClosed saves them.
     */
    private float leftMarginPt = 0f;
    private float rightMarginPt = 0f;
    private float topMarginPt = 0f;
    private float bottomMarginPt = 0f;
    private boolean includeKeywords = false;
    private boolean pagedKeywords = true;
    private boolean sortedKeywords = true;
    private boolean encodeBookmarksAsUTF16 = false;

    private CheckBox includePaperBackgroundView = null;
    private CheckBox translucentBackgroundView = null;
    private CheckBox includePaperPatternView = null;
    private CheckBox includeVisibleLayersView = null;
    private CheckBox includeLayer1View = null;
    private CheckBox includeLayer2View = null;
    private CheckBox includeLayer3View = null;
    private CheckBox includeTextLayerView = null;
    private CheckBox grayscaleView = null;
    private CheckBox invertColorsView = null;
    private CheckBox automaticallyInvertColorsView = null;

    private RadioButton formatAutomatic = null;
    private RadioButton formatA4 = null;
    private RadioButton formatUSletter = null;
    private RadioButton formatA3 = null;
    private RadioButton formatUSledger = null;
    private SeekBar leftMargin = null;
    private TextView leftMarginValue = null;
    private SeekBar rightMargin = null;
    private TextView rightMarginValue = null;
    private SeekBar topMargin = null;
    private TextView topMarginValue = null;
    private SeekBar bottomMargin = null;
    private TextView bottomMarginValue = null;

    private CheckBox includeKeywordsView = null;
    private CheckBox pagedKeywordsView = null;
    private CheckBox sortedKeywordsView = null;
    private CheckBox encodeBookmarksAsUTF16View = null;

    /**
     * Unit labels are loaded in onCreateDialogView before any margin label is formatted. If they
     * were formatted while still null, the label would read "null".
     */
    private String unitMm = null;
    private String unitInch = null;

    /**
     * One listener serves the five paper-format radio buttons and the five checkboxes whose state
     * changes other controls.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A disabled button returns before any side effect. So it never changes the paper
            // format or the enabled state or labels of other controls.
            if (!buttonView.isEnabled()) return;
            switch (buttonView.getId()) {
                // Each radio case acts only when isChecked is true. The button being unchecked
                // reports false and is ignored, so switching from A4 to A3 leaves paperFormat as
                // A3 whatever order the two events come in.
                case R.id.lecturenotesprefs_exportpdf_paper_format_automatic:
                    if (isChecked) {
                        paperFormat = LectureNotesPrefs.PDFPaperFormat.Automatic;
                    }
                    break;
                case R.id.lecturenotesprefs_exportpdf_paper_format_a4:
                    if (isChecked) {
                        paperFormat = LectureNotesPrefs.PDFPaperFormat.A4;
                    }
                    break;
                case R.id.lecturenotesprefs_exportpdf_paper_format_us_letter:
                    if (isChecked) {
                        paperFormat = LectureNotesPrefs.PDFPaperFormat.USLetter;
                    }
                    break;
                case R.id.lecturenotesprefs_exportpdf_paper_format_a3:
                    if (isChecked) {
                        paperFormat = LectureNotesPrefs.PDFPaperFormat.A3;
                    }
                    break;
                case R.id.lecturenotesprefs_exportpdf_paper_format_us_ledger:
                    if (isChecked) {
                        paperFormat = LectureNotesPrefs.PDFPaperFormat.USLedger;
                    }
                    break;
                // Checking paper background disables the translucent option but leaves its checked
                // state alone. onDialogClosed still saves that state.
                case R.id.lecturenotesprefs_exportpdf_include_paper_background:
                    translucentBackgroundView.setEnabled(!isChecked);
                    break;
                // Including the visible layers disables the four per-layer boxes. Their checked
                // states are kept and still saved at close.
                case R.id.lecturenotesprefs_exportpdf_include_visible_layers:
                    includeLayer1View.setEnabled(!isChecked);
                    includeLayer2View.setEnabled(!isChecked);
                    includeLayer3View.setEnabled(!isChecked);
                    includeTextLayerView.setEnabled(!isChecked);
                    break;
                // Grayscale only changes the wording of the two invert options so they speak of
                // grayscales. Their checked values stay as they are.
                case R.id.lecturenotesprefs_exportpdf_grayscale:
                    if (isChecked) {
                        invertColorsView.setText(context.getString(R.string.lecturenotesprefs_exportpdf_invert_grayscales));
                        automaticallyInvertColorsView.setText(context.getString(R.string.lecturenotesprefs_exportpdf_invert_grayscales_automatically));
                    } else {
                        invertColorsView.setText(context.getString(R.string.general_invert_colors));
                        automaticallyInvertColorsView.setText(context.getString(R.string.lecturenotesprefs_exportpdf_invert_colors_automatically));
                    }
                    break;
                // Manual inversion disables the automatic inversion box while it is checked.
                case R.id.lecturenotesprefs_exportpdf_invert_colors:
                    automaticallyInvertColorsView.setEnabled(!isChecked);
                    break;
                // The paged and sorted keyword options are enabled only while keywords are
                // included.
                case R.id.lecturenotesprefs_exportpdf_include_keywords:
                    pagedKeywordsView.setEnabled(isChecked);
                    sortedKeywordsView.setEnabled(isChecked);
                    break;
            }
        }
    };

    /**
     * Progress is taken directly as points. The label shows millimetres as pt / 72 * 25.4 rounded
     * to a whole number, and inches as pt / 72 to one decimal, with narrow no-break spaces before
     * the units. For example, 36 pt gives 12.7, shown as "13", and 0.5 inches.
     */
    private final SeekBar.OnSeekBarChangeListener leftSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is not checked, so any progress change made after the listener is attached
            // also updates the field.
            leftMarginPt = progress;
            leftMarginValue.setText(String.format(locale, "%.0f\u202f%s/%.1f\u202f%s",
                    leftMarginPt / 72f * 25.4f, unitMm,
                    leftMarginPt / 72f, unitInch));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same conversion as the left listener, writing rightMarginPt and its label.
     */
    private final SeekBar.OnSeekBarChangeListener rightSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            rightMarginPt = progress;
            rightMarginValue.setText(String.format(locale, "%.0f\u202f%s/%.1f\u202f%s",
                    rightMarginPt / 72f * 25.4f, unitMm,
                    rightMarginPt / 72f, unitInch));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same conversion for the top margin. At the maximum of 283 pt it shows 99.8 mm rounded to
     * "100" and 3.93 inches shown as "3.9".
     */
    private final SeekBar.OnSeekBarChangeListener topSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            topMarginPt = progress;
            topMarginValue.setText(String.format(locale, "%.0f\u202f%s/%.1f\u202f%s",
                    topMarginPt / 72f * 25.4f, unitMm,
                    topMarginPt / 72f, unitInch));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Same conversion for the bottom margin, writing bottomMarginPt and its label.
     */
    private final SeekBar.OnSeekBarChangeListener bottomSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            bottomMarginPt = progress;
            bottomMarginValue.setText(String.format(locale, "%.0f\u202f%s/%.1f\u202f%s",
                    bottomMarginPt / 72f * 25.4f, unitMm,
                    bottomMarginPt / 72f, unitInch));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Both constructors only pass their arguments up and keep the context. Settings are loaded
     * later, when the view is created.
     */
    public ExportPDFDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ExportPDFDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public View onCreateDialogView() {
        // The view comes from the superclass. Every findViewById below expects that view to
        // contain these ids, and a missing one gives null, which fails at its first use.
        final View dialog = super.onCreateDialogView();
        // Settings are reloaded each time the view is created. So edits from a cancelled session
        // do not carry over to the next opening.
        locale = LectureNotesPrefs.getLocale(context);
        includePaperBackground = LectureNotesPrefs.getIncludePaperBackgroundIntoPDFExport(context);
        translucentBackground = LectureNotesPrefs.getTranslucentBackgroundInPDFExport(context);
        includePaperPattern = LectureNotesPrefs.getIncludePaperPatternIntoPDFExport(context);
        includeVisibleLayers = LectureNotesPrefs.getIncludeVisibleLayersIntoPDFExport(context);
        includeLayer1 = LectureNotesPrefs.getIncludeLayer1IntoPDFExport(context);
        includeLayer2 = LectureNotesPrefs.getIncludeLayer2IntoPDFExport(context);
        includeLayer3 = LectureNotesPrefs.getIncludeLayer3IntoPDFExport(context);
        includeTextLayer = LectureNotesPrefs.getIncludeTextLayerIntoPDFExport(context);
        // The stored color space is reduced to one checkbox: Gray checks it, and any other value
        // leaves it unchecked. At close the box maps back to Gray or RGB.
        grayscale = LectureNotesPrefs.getExportPDFColorSpace(context) == LectureNotesPrefs.PDFColorSpace.Gray;
        invertColors = LectureNotesPrefs.getInvertColorsInPDFExport(context);
        automaticallyInvertColors = LectureNotesPrefs.getAutomaticallyInvertColorsInPDFExport(context);
        paperFormat = LectureNotesPrefs.getExportPDFPaperFormat(context);
        leftMarginPt = LectureNotesPrefs.getExportPDFLeftMargin(context);
        rightMarginPt = LectureNotesPrefs.getExportPDFRightMargin(context);
        topMarginPt = LectureNotesPrefs.getExportPDFTopMargin(context);
        bottomMarginPt = LectureNotesPrefs.getExportPDFBottomMargin(context);
        includeKeywords = LectureNotesPrefs.getIncludeKeywordsIntoPDFExport(context);
        pagedKeywords = LectureNotesPrefs.getPagedKeywordsInPDFExport(context);
        sortedKeywords = LectureNotesPrefs.getSortedKeywordsInPDFExport(context);
        encodeBookmarksAsUTF16 = LectureNotesPrefs.getEncodeBookmarksAsUTF16InPDFExport(context);
        // Listeners go on only the boxes whose state affects other controls. The remaining boxes
        // are simply read at close.
        includePaperBackgroundView = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_include_paper_background);
        // The listener is attached before the setChecked calls below. That way, restoring a
        // checked state triggers the same enabling and relabelling as a user tap.
        includePaperBackgroundView.setOnCheckedChangeListener(onCheckedChangeListener);
        translucentBackgroundView = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_translucent_background);
        includePaperPatternView = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_include_paper_pattern);
        includeVisibleLayersView = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_include_visible_layers);
        includeVisibleLayersView.setOnCheckedChangeListener(onCheckedChangeListener);
        includeLayer1View = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_include_layer1);
        includeLayer2View = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_include_layer2);
        includeLayer3View = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_include_layer3);
        includeTextLayerView = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_include_text_layer);
        grayscaleView = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_grayscale);
        grayscaleView.setOnCheckedChangeListener(onCheckedChangeListener);
        invertColorsView = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_invert_colors);
        invertColorsView.setOnCheckedChangeListener(onCheckedChangeListener);
        automaticallyInvertColorsView = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_invert_colors_automatically);
        includeKeywordsView = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_include_keywords);
        includeKeywordsView.setOnCheckedChangeListener(onCheckedChangeListener);
        pagedKeywordsView = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_paged_keywords);
        sortedKeywordsView = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_sorted_keywords);
        encodeBookmarksAsUTF16View = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_encode_bookmarks_as_utf16);
        // Must be loaded before the margin labels below are formatted.
        unitMm = context.getString(R.string.general_unit_mm);
        unitInch = context.getString(R.string.general_unit_inch);
        formatAutomatic = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_paper_format_automatic);
        formatAutomatic.setOnCheckedChangeListener(onCheckedChangeListener);
        formatA4 = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_paper_format_a4);
        formatA4.setOnCheckedChangeListener(onCheckedChangeListener);
        formatUSletter = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_paper_format_us_letter);
        formatUSletter.setOnCheckedChangeListener(onCheckedChangeListener);
        formatA3 = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_paper_format_a3);
        formatA3.setOnCheckedChangeListener(onCheckedChangeListener);
        formatUSledger = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_paper_format_us_ledger);
        formatUSledger.setOnCheckedChangeListener(onCheckedChangeListener);
        leftMarginValue = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_left_value);
        // Labels are set directly because setProgress below runs before the seek-bar listeners are
        // attached, so no listener formats them. For example, a stored 0 shows 0 mm and 0.0
        // inches.
        leftMarginValue.setText(String.format(locale, "%.0f\u202f%s/%.1f\u202f%s",
                leftMarginPt / 72f * 25.4f, unitMm,
                leftMarginPt / 72f, unitInch));
        rightMarginValue = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_right_value);
        rightMarginValue.setText(String.format(locale, "%.0f\u202f%s/%.1f\u202f%s",
                rightMarginPt / 72f * 25.4f, unitMm,
                rightMarginPt / 72f, unitInch));
        topMarginValue = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_top_value);
        topMarginValue.setText(String.format(locale, "%.0f\u202f%s/%.1f\u202f%s",
                topMarginPt / 72f * 25.4f, unitMm,
                topMarginPt / 72f, unitInch));
        bottomMarginValue = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_bottom_value);
        bottomMarginValue.setText(String.format(locale, "%.0f\u202f%s/%.1f\u202f%s",
                bottomMarginPt / 72f * 25.4f, unitMm,
                bottomMarginPt / 72f, unitInch));
        leftMargin = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_left);
        // The 283 pt maximum is 283 / 72 = 3.93 inches, or about 99.8 mm.
        leftMargin.setMax(283);
        // The cast truncates a fractional stored margin for the bar only. For example, 10.6 pt
        // puts the bar at 10, but the field keeps 10.6 and saves it unless the bar is moved.
        leftMargin.setProgress((int) leftMarginPt);
        // The listener is attached after setProgress, so the initial positioning does not
        // overwrite the field with the truncated value.
        leftMargin.setOnSeekBarChangeListener(leftSeekBarListener);
        rightMargin = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_right);
        rightMargin.setMax(283);
        rightMargin.setProgress((int) rightMarginPt);
        rightMargin.setOnSeekBarChangeListener(rightSeekBarListener);
        topMargin = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_top);
        topMargin.setMax(283);
        topMargin.setProgress((int) topMarginPt);
        topMargin.setOnSeekBarChangeListener(topSeekBarListener);
        bottomMargin = dialog.findViewById(R.id.lecturenotesprefs_exportpdf_bottom);
        bottomMargin.setMax(283);
        bottomMargin.setProgress((int) bottomMarginPt);
        bottomMargin.setOnSeekBarChangeListener(bottomSeekBarListener);
        // Checking this box fires the listener, which already disables the translucent option. The
        // explicit call below gives the same result.
        if (includePaperBackground) {
            includePaperBackgroundView.setChecked(true);
            translucentBackgroundView.setEnabled(false);
        }
        // Only true values are pushed into the views. A false value leaves the box in whatever
        // state the inflated view already has.
        if (translucentBackground) translucentBackgroundView.setChecked(true);
        if (includePaperPattern) includePaperPatternView.setChecked(true);
        if (includeVisibleLayers) includeVisibleLayersView.setChecked(true);
        if (includeLayer1) includeLayer1View.setChecked(true);
        if (includeLayer2) includeLayer2View.setChecked(true);
        if (includeLayer3) includeLayer3View.setChecked(true);
        if (includeTextLayer) includeTextLayerView.setChecked(true);
        if (grayscale) grayscaleView.setChecked(true);
        if (invertColors) invertColorsView.setChecked(true);
        if (automaticallyInvertColors) automaticallyInvertColorsView.setChecked(true);
        // When keywords are off, the box stays unchecked and no change event fires, so the
        // sub-options are disabled here. When keywords are on, the listener enables them.
        if (includeKeywords) {
            includeKeywordsView.setChecked(true);
        } else {
            pagedKeywordsView.setEnabled(false);
            sortedKeywordsView.setEnabled(false);
        }
        // Paged and sorted states are restored even while disabled, so they keep their values if
        // keywords are turned on later.
        if (pagedKeywords) pagedKeywordsView.setChecked(true);
        if (sortedKeywords) sortedKeywordsView.setChecked(true);
        if (encodeBookmarksAsUTF16) encodeBookmarksAsUTF16View.setChecked(true);
        // Checking the matching radio button fires the listener, which assigns the same
        // paperFormat again. A value outside these five cases checks no button, and the loaded
        // value stays in the field.
        switch (paperFormat) {
            case Automatic:
                formatAutomatic.setChecked(true);
                break;
            case A4:
                formatA4.setChecked(true);
                break;
            case USLetter:
                formatUSletter.setChecked(true);
                break;
            case A3:
                formatA3.setChecked(true);
                break;
            case USLedger:
                formatUSledger.setChecked(true);
                break;
        }
        // The full-screen decision is made once per view creation and stored for
        // onPrepareDialogBuilder and showDialog.
        fullScreen = Communication.willShowFullScreen(dialog);
        if (fullScreen) {
            Communication.setFullScreenDialogPadding(dialog);
        } else {
            Communication.setDialogPadding(dialog);
        }
        return dialog;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The theme depends on the flag set in onCreateDialogView, so that method must already
        // have run for this dialog for the flag to match.
        if (fullScreen) {
            Communication.setFullScreenAlertDialogBuilderTheme(builder);
        } else {
            Communication.setAlertDialogBuilderTheme(builder);
        }
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void showDialog(Bundle state) {
        // Once the superclass has shown the dialog, getDialog returns it. Only a full-screen
        // dialog gets the extra controller.
        super.showDialog(state);
        if (fullScreen) {
            Communication.setFullScreenPreferenceDialogController(getDialog());
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // A cancelled dialog saves nothing. The next opening reloads the stored values, which
        // discards the edits.
        if (positiveResult) {
            // Checkbox values are read from the views, including disabled ones, so hidden choices
            // keep their last states. The paper format and margins come from the fields the
            // listeners maintain, and the grayscale box maps back to the Gray or RGB color space.
            LectureNotesPrefs.setPDFExport(context,
                    includePaperBackgroundView.isChecked(),
                    translucentBackgroundView.isChecked(),
                    includePaperPatternView.isChecked(),
                    includeVisibleLayersView.isChecked(),
                    includeLayer1View.isChecked(),
                    includeLayer2View.isChecked(),
                    includeLayer3View.isChecked(),
                    includeTextLayerView.isChecked(),
                    grayscaleView.isChecked() ? LectureNotesPrefs.PDFColorSpace.Gray : LectureNotesPrefs.PDFColorSpace.RGB,
                    invertColorsView.isChecked(),
                    automaticallyInvertColorsView.isChecked(),
                    paperFormat,
                    leftMarginPt,
                    rightMarginPt,
                    topMarginPt,
                    bottomMarginPt,
                    includeKeywordsView.isChecked(),
                    pagedKeywordsView.isChecked(),
                    sortedKeywordsView.isChecked(),
                    encodeBookmarksAsUTF16View.isChecked()
            );
        }
    }
}
