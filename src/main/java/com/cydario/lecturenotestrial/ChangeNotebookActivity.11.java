package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

public class ChangeNotebookActivity extends Activity {
    private int dialogSize = 0;
    private Notebook.PaperPattern oldPattern = Notebook.defaultPattern;
    private float screenDensityScale = 1.0f;
    private int width = 1280;
    private int height = 1811;
    private Notebook.PaperPattern pattern = Notebook.defaultPattern;
    private PaperView paperView = null;
    private SeekBar paperPatternSize = null;
    private TextView paperPatternSizeText = null;
    private ColorPickerView patternColorPicker = null;
    private TextView patternColorPickerText = null;
    private TextView patternColorPickerTextRed = null;
    private TextView patternColorPickerTextGreen = null;
    private TextView patternColorPickerTextBlue = null;
    private RadioGroup paperGroupPlainRuled = null;
    private RadioGroup paperGroupCheckeredImage = null;
    private RadioGroup paperGroupCustom = null;
    private RadioButton paperRuledButton = null;
    private RadioButton paperCheckeredButton = null;
    private Communication communicationShown = null;

    private class PaperPatternHelpDialog {
        private final float[] distance = { 5f, 10f, 6.35f, 7.1f, 8.7f };
        private final float[] paperScale = { 0f, 0f, 0f, 0f, 0f };
        private final int paperWidth = width;
        private final int paperHeight = height;
        private final float scalingX;
        private final float scalingY;

        public PaperPatternHelpDialog() {
            // distance[] is more or less the distance of the horizontal lines in this order:
            //   Checkered 5 mm,
            //   Checkered 10 mm,
            //   Lined     6.35 mm,
            //   Lined     7.1 mm,
            //   Lined     8.7 mm.
            // This allows to calculate the paper scale (function of the seekbar) needed to paint the
            // patterns with a metrical distance of the horizontal lines that match the real table sheet.

            // Beginning of using the distances above
            int usepaperFormatsPDF[];
            // Any preference value not listed, including automatic, falls back to the automatic
            // format list.
            switch (LectureNotesPrefs.getExportPDFPaperFormat(ChangeNotebookActivity.this)) {
            default:
                usepaperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFAutomatic;
                break;
            case A3:
                usepaperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFA3;
                break;
            case A4:
                usepaperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFA4;
                break;
            case USLetter:
                usepaperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFUSLetter;
                break;
            case USLedger:
                usepaperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFUSLedger;
                break;
            }

            // Get margins
            float marginHorizontalPDF = LectureNotesPrefs.getExportPDFLeftMargin(ChangeNotebookActivity.this)
                    + LectureNotesPrefs.getExportPDFRightMargin(ChangeNotebookActivity.this);
            float marginVerticalPDF = LectureNotesPrefs.getExportPDFTopMargin(ChangeNotebookActivity.this)
                    + LectureNotesPrefs.getExportPDFBottomMargin(ChangeNotebookActivity.this);

            // Set best fitting paper format taking into account the margins
            float notebookRatio = (float) paperWidth / (float) paperHeight;
            int index = 0;
            int usePaper = usepaperFormatsPDF[index];
            // Start from the first format, so the format array must hold at least one entry. The
            // error is the gap between the notebook aspect ratio and the printable area (paper
            // minus margins) of that format.
            float error = notebookRatio -
                    (NotebookExportPDFActivity.paperWidthPDF[usePaper] - marginHorizontalPDF)
                            / (NotebookExportPDFActivity.paperHeightPDF[usePaper] - marginVerticalPDF);
            // The error is squared so formats that are too wide and too narrow are ranked alike.
            float errorMin = error * error;
            for (index = 1; index < usepaperFormatsPDF.length; index++) {
                int candidatePaper = usepaperFormatsPDF[index];
                error = notebookRatio -
                        (NotebookExportPDFActivity.paperWidthPDF[candidatePaper] - marginHorizontalPDF)
                                / (NotebookExportPDFActivity.paperHeightPDF[candidatePaper] - marginVerticalPDF);
                error *= error;
                // Strict less-than means that on a tie the earlier format in the array is kept.
                if (error < errorMin) {
                    usePaper = candidatePaper;
                    errorMin = error;
                }
            }

            // Get and set scaling in PDF in PostScript points units (1 pt = 1/72 inches) and allow space for margins
            scalingX = Math.min(NotebookExportPDFActivity.paperWidthPDF[usePaper] - marginHorizontalPDF,
                    (NotebookExportPDFActivity.paperHeightPDF[usePaper] - marginVerticalPDF) * notebookRatio);
            // scalingY is the printed page height in points. Every paperScale entry depends on it.
            scalingY = scalingX / notebookRatio; // Scaling to keep aspect ratio

            // Calculate scale from the distance between horizontal ruler lines in metrical distance
            for (index = 0; index < distance.length; index++) {
                // Convert distance from points (1 pt=1/72 inch) to mm for scaling
                float scaleHeight = paperHeight / (scalingY / 72.0f * 25.4f / (distance[index]));
                // For painting calculate as if the width of the paper would be fixed and the height of the paper would be determined
                paperScale[index] = (scaleHeight - (float) paperWidth / 150.0f)
                        / (paperWidth / 25.0f);
            }
            // End of using the distances above

            final int[] paperPatterns = { R.string.paperpatternhelp_message_5mm, R.string.paperpatternhelp_message_10mm,
                    R.string.paperpatternhelp_message_narrow_ruled, R.string.paperpatternhelp_message_medium_ruled,
                    R.string.paperpatternhelp_message_wide_ruled };

            // The padding scales with screen density and with the chosen dialog size. Text rows
            // below use it as a hanging indent of four paddings.
            final int padding = (int) (screenDensityScale * 2.0f *
                    LectureNotes.dialogSizeFraction[dialogSize]);
            TextView[] viewItems = new TextView[paperPatterns.length];
            for (int i = 0; i < viewItems.length; i++) {
                viewItems[i] = new TextView(ChangeNotebookActivity.this);
                final SpannableString text = new SpannableString(getString(paperPatterns[i]));
                // Span flag 0 applies the indent from the second line on, so wrapped text lines up
                // under the first word.
                text.setSpan(new LeadingMarginSpan.Standard(0, padding * 4), 0, text.length(), 0);
                viewItems[i].setText(text);
                viewItems[i].setTextSize(LectureNotes.textSize[dialogSize]);
                viewItems[i].setPadding(2 * padding, padding, 2 * padding, padding);
            }

            final TextView longTextView = new TextView(ChangeNotebookActivity.this);
            longTextView.setText(EditableTools.formatParagraphs(
                    getString(R.string.paperpatternhelp_message1,
                            getString(NotebookExportPDFActivity.paperNamePDF[usePaper]))));
            longTextView.setTextSize(LectureNotes.textSize[dialogSize]);
            // This tag lets the long help text be found again in the view tree.
            longTextView.setTag("TAG_TEXTVIEW_LONG_TEXT");
            final ViewGroup.LayoutParams layoutParamsFillFill = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The list sits inside a ScrollView, so it is an ExpandedListView and the outer view
            // handles scrolling.
            final ListView viewList = new ExpandedListView(ChangeNotebookActivity.this);
            viewList.setLayoutParams(layoutParamsFillFill);
            viewList.setPadding(0, padding, 0, 0);
            viewList.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            viewList.setAdapter(new ViewAdapter(ChangeNotebookActivity.this, viewItems));

            final LinearLayout linearLayout = new LinearLayout(ChangeNotebookActivity.this);
            linearLayout.setLayoutParams(layoutParamsFillFill);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(longTextView);
            linearLayout.addView(viewList);
            final ScrollView scrollView = new ScrollView(ChangeNotebookActivity.this);
            scrollView.setLayoutParams(layoutParamsFillFill);
            scrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            scrollView.addView(linearLayout);

            Communication.Builder builder = new Communication.Builder(ChangeNotebookActivity.this);
            builder.setCancelable(true)
                    .setNegativeButton(R.string.general_cancel,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reset on every way of closing the dialog (cancel button,
                                    // back key and item click) so communicationShown only refers
                                    // to a dialog that is still open.
                                    communicationShown = null;
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            communicationShown = null;
                        }
                    });
            final Communication communicationCode = builder.create();
            communicationCode.setTitle(R.string.paperpatternhelp_title);
            communicationCode.setView(scrollView);

            viewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // Dismiss before changing the paper so the dialog is gone and
                    // communicationShown is reset whatever happens next.
                    communicationCode.dismiss();
                    communicationShown = null;
                    // Clamp the clicked row into the range of paperPatterns so that paperScale is
                    // never read out of bounds.
                    int indexCorrected = Math.min(Math.max(index, 0), paperPatterns.length - 1);
                    // Row 0 is the 5 mm checkered entry. Every other row selects ruled paper,
                    // including row 1 (10 mm), even though distance[1] is a checkered spacing.
                    if (0 == indexCorrected) {
                        // Seekbar progress is scale / 1.5 as a percentage, rounded to nearest.
                        // Example: 0.46 / 1.5 * 100 + 0.5 = 31.2, which gives progress 31.
                        paperPatternSize.setProgress((int) (paperScale[0] / 1.5f * 100 + 0.5f));
                        pattern = Notebook.PaperPattern.Checkered;
                        // Checkered sits in its own radio group, so the other groups are cleared
                        // by hand to keep only one pattern checked.
                        paperCheckeredButton.setChecked(true);
                        paperView.setPattern(pattern);
                        paperPatternSize.setEnabled(true);
                        paperPatternSizeText.setEnabled(true);
                        patternColorPicker.setEnabled(true);
                        patternColorPickerText.setEnabled(true);
                        patternColorPickerTextRed.setEnabled(true);
                        patternColorPickerTextGreen.setEnabled(true);
                        patternColorPickerTextBlue.setEnabled(true);
                        paperGroupPlainRuled.clearCheck();
                        paperGroupCustom.clearCheck();
                        // Passes 1 only when the chosen pattern differs from the one the notebook
                        // started with, otherwise 0.
                        access$1876(ChangeNotebookActivity.this, (pattern == oldPattern) ? 0 : 1);
                    } else {
                        paperPatternSize.setProgress((int) (paperScale[indexCorrected] / 1.5f * 100 + 0.5f));
                        pattern = Notebook.PaperPattern.Ruled;
                        // Ruled shares a group with plain, so only the checkered/image group and
                        // the custom group need clearing.
                        paperRuledButton.setChecked(true);
                        paperView.setPattern(pattern);
                        paperPatternSize.setEnabled(true);
                        paperPatternSizeText.setEnabled(true);
                        patternColorPicker.setEnabled(true);
                        patternColorPickerText.setEnabled(true);
                        patternColorPickerTextRed.setEnabled(true);
                        patternColorPickerTextGreen.setEnabled(true);
                        patternColorPickerTextBlue.setEnabled(true);
                        paperGroupCheckeredImage.clearCheck();
                        paperGroupCustom.clearCheck();
                        access$1876(ChangeNotebookActivity.this, (pattern == oldPattern) ? 0 : 1);
                    }
                }
            });
            // Keep the reference before showing so the open dialog can be found while it is on
            // screen.
            communicationShown = communicationCode;
            communicationCode.show();
        }
    }
}
