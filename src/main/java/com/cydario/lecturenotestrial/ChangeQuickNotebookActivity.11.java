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

public class ChangeQuickNotebookActivity extends Activity {
	private int dialogSize = 0;																		// dialog size
	private float screenDensityScale = 1.0f;														// display scale

	private int width = 1280, height = 1811;														// paper size
	private Notebook.PaperPattern pattern = Notebook.defaultPattern;								// paper pattern

	private Notebook.PaperPattern oldPattern = Notebook.defaultPattern;								// old paper pattern

	private PaperView paperView = null;																// paper page view
	private SeekBar paperPatternSize = null;														// paper pattern size seek bar
	private TextView paperPatternSizeText = null;													// paper pattern size text
	private ColorPickerView patternColorPicker = null;												// pattern color picker
	private TextView patternColorPickerText = null, patternColorPickerTextRed = null,
		patternColorPickerTextGreen = null, patternColorPickerTextBlue = null;						// pattern color text

	private RadioGroup paperGroupPlainRuled = null;													// plain ruled group
	private RadioGroup paperGroupCheckeredImage = null;												// checkered image group
	private RadioGroup paperGroupCustom = null;														// custom group
	private RadioButton paperRuledButton = null;													// ruled button
	private RadioButton paperCheckeredButton = null;												// checkered button

	private Communication communicationShown = null;												// dialog shown

	/*
	 *  PRIVATE CLASS PaperPatternHelpDialog - paper pattern help dialog
	 */

	private class PaperPatternHelpDialog {
		private final float distance[] = {
				5.0f, 10.0f, 6.35f, 7.1f, 8.7f	};													// white space distance [mm]
		private final float paperScale[] = {
				0.0f, 0.0f, 0.0f, 0.0f, 0.0f	};													// paper scaling optimal
		private final int paperWidth, paperHeight;													// paper width/height [px]
		private final float scalingX, scalingY;														// scaling width/height [pt]

		public PaperPatternHelpDialog() {
			// variables
			int paperFormatsPDF[];

			// initialize
			if ((width >= 100 && width <= Notebook.widthMax) && (height >= 100 && height <= Notebook.heightMax)) {
				paperWidth = width;
				paperHeight = height;
			} else {
				paperWidth = 1280;
				paperHeight = 1811;
			}

			// get formats
			switch (LectureNotesPrefs.getExportPDFPaperFormat(ChangeQuickNotebookActivity.this)) {
				case A4:			paperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFA4; break;
				case USLetter:		paperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFUSLetter; break;
				case A3:			paperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFA3; break;
				case USLedger:		paperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFUSLedger; break;
				default:			paperFormatsPDF = NotebookExportPDFActivity.paperFormatsPDFAutomatic; break;
			}

			// calculate corresponding paper
			final float horizontal = LectureNotesPrefs.getExportPDFLeftMargin(ChangeQuickNotebookActivity.this) + LectureNotesPrefs
					.getExportPDFRightMargin(ChangeQuickNotebookActivity.this);
			final float vertical = LectureNotesPrefs.getExportPDFTopMargin(ChangeQuickNotebookActivity.this) + LectureNotesPrefs
					.getExportPDFBottomMargin(ChangeQuickNotebookActivity.this);
			// Squared difference between the notebook aspect ratio and the printable aspect ratio
			// (paper minus margins) of each candidate format. The format with the smallest error
			// is kept in j.
			final float error1 = (float) paperWidth / (float)paperHeight - (NotebookExportPDFActivity.paperWidthPDF[paperFormatsPDF[0]] - horizontal) /
					(NotebookExportPDFActivity.paperHeightPDF[paperFormatsPDF[0]] - vertical);
			int j = paperFormatsPDF[0];
			float error = error1 * error1;

			for (int i = 1; i < paperFormatsPDF.length; i++) {
				final float error2 = (float) paperWidth / (float)paperHeight - (NotebookExportPDFActivity.paperWidthPDF[paperFormatsPDF[i]] - horizontal) /
						(NotebookExportPDFActivity.paperHeightPDF[paperFormatsPDF[i]] - vertical);
				final float errorTemp = error2 * error2;
				// Strict less-than, so on a tie the earlier format in the list wins, and the first
				// entry is kept when nothing beats it.
				if (errorTemp < error) {
					error = errorTemp;
					j = paperFormatsPDF[i];
				}
			}

			// effective sizes
			scalingX = Math.min(NotebookExportPDFActivity.paperWidthPDF[j] - horizontal, (NotebookExportPDFActivity.paperHeightPDF[j] - vertical) *
					((float)paperWidth / (float)paperHeight));
			// Height follows from the width at the same aspect ratio.
			scalingY = scalingX / ((float)paperWidth / (float)paperHeight);

			// calculate paper scaling optimal
			for (int i = 0; i < distance.length; i++) {
				// Line spacing in paper pixels: the page height in mm (points / 72 * 25.4) divided
				// by the spacing gives the line count, and the pixel height is divided by that.
				// For example, scalingY = 720 pt is 254 mm; at 5 mm that is 50.8 lines, so 1811 px
				// gives about 35.6 px.
				final float distanceInch = paperHeight / (scalingY / 72.0f * 25.4f / distance[i]);
				// Converts the pixel spacing into the pattern size scale by taking off width/150
				// and dividing by width/25. With 1280 px wide: (35.6 - 8.53) / 51.2 is about 0.53.
				paperScale[i] = (distanceInch - paperWidth / 150.0f) / (((float)paperWidth) / 25.0f);
			}

			// prepare items
			final int paperPatternHelpIDs[] = {
					R.string.paperpatternhelp_message_5mm, R.string.paperpatternhelp_message_10mm,
					R.string.paperpatternhelp_message_narrow_ruled, R.string.paperpatternhelp_message_medium_ruled,
					R.string.paperpatternhelp_message_wide_ruled
			};
			// Base padding scales with screen density and dialog size. List items indent wrapped
			// lines by four times this value, and their sides by twice.
			final int padding = (int) (screenDensityScale * 2.0f * LectureNotes.dialogSizeFraction[dialogSize]);
			final TextView paperTextHelpItem[] = new TextView[paperPatternHelpIDs.length];
			for (int i = 0; i < paperTextHelpItem.length; i++) {
				paperTextHelpItem[i] = new TextView(ChangeQuickNotebookActivity.this);
				SpannableString s = new SpannableString(getString(paperPatternHelpIDs[i]));
				s.setSpan(new LeadingMarginSpan.Standard(0, padding * 4), 0, s.length(), 0);
				paperTextHelpItem[i].setText(s);
				paperTextHelpItem[i].setTextSize(LectureNotes.textSize[dialogSize]);
				paperTextHelpItem[i].setPadding(padding * 2, padding, padding * 2, padding);
			}
			final TextView paperTextHelp1 = new TextView(ChangeQuickNotebookActivity.this);
			paperTextHelp1.setText(EditableTools.formatParagraphs(getString(R.string.paperpatternhelp_message1, getString(NotebookExportPDFActivity.paperNamePDF[j]))));
			paperTextHelp1.setTextSize(LectureNotes.textSize[dialogSize]);
			paperTextHelp1.setTag("TAG_TEXTVIEW_LONG_TEXT");
			final TextView paperTextHelp2 = new TextView(ChangeQuickNotebookActivity.this);
			paperTextHelp2.setText(EditableTools.formatParagraphs(getString(R.string.paperpatternhelp_message2)));
			paperTextHelp2.setTextSize(LectureNotes.textSize[dialogSize]);
			paperTextHelp2.setTag("TAG_TEXTVIEW_LONG_TEXT");

			// create objects
			final ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			final ListView paperPatternListView = new ExpandedListView(ChangeQuickNotebookActivity.this);
			paperPatternListView.setLayoutParams(layout);
			paperPatternListView.setPadding(0, padding, 0, padding);
			paperPatternListView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            final ViewAdapter adapter = new ViewAdapter(ChangeQuickNotebookActivity.this, paperTextHelpItem);
			paperPatternListView.setAdapter(adapter);
			final LinearLayout vertical1 = new LinearLayout(ChangeQuickNotebookActivity.this);
			vertical1.setLayoutParams(layout);
			vertical1.setOrientation(LinearLayout.VERTICAL);
			vertical1.addView(paperTextHelp1);
			vertical1.addView(paperPatternListView);
			vertical1.addView(paperTextHelp2);
			final ScrollView vertical2 = new ScrollView(ChangeQuickNotebookActivity.this);
			vertical2.setLayoutParams(layout);
			vertical2.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
			vertical2.addView(vertical1);

			// show dialog
			final Communication.Builder builder = new Communication.Builder(ChangeQuickNotebookActivity.this);
			builder.setCancelable(true)
					.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							communicationShown = null;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							communicationShown = null;
						}
					});
			final Communication helpDialog = builder.create();
			helpDialog.setTitle(R.string.paperpatternhelp_title);
			helpDialog.setView(vertical2);
			// The item listener is attached after the dialog is created, because it dismisses that
			// dialog.
			paperPatternListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					helpDialog.dismiss();
					// Cleared on every way the dialog can close (cancel button, cancel, item
					// choice), so the activity does not hold a closed dialog as shown.
					communicationShown = null;
					// Clamps the position so it always indexes paperScale and the help texts.
					position = Math.min(Math.max(position, 0), paperPatternHelpIDs.length - 1);
					// Only the first entry (5 mm) selects the checkered pattern. All other entries
					// select ruled.
					if (position == 0) {
						// Maps the scale onto seek bar progress as scale / 1.5 * 100, rounded. A
						// scale of 0.53 gives 35, and 1.5 would give 100.
						paperPatternSize.setProgress((int)(paperScale[0] / 1.5f * 100.0f + 0.5f));
						pattern = Notebook.PaperPattern.Checkered;
						paperCheckeredButton.setChecked(true);
						paperView.setPattern(pattern);
						paperPatternSize.setEnabled(true);
						paperPatternSizeText.setEnabled(true);
						patternColorPicker.setEnabled(true);
						patternColorPickerText.setEnabled(true);
						patternColorPickerTextRed.setEnabled(true);
						patternColorPickerTextGreen.setEnabled(true);
						patternColorPickerTextBlue.setEnabled(true);
						// The radio buttons are spread over three groups, so the other groups are
						// cleared by hand to keep only one option checked.
						paperGroupPlainRuled.clearCheck();
						paperGroupCustom.clearCheck();
						// Passes 1 when the chosen pattern differs from the pattern at start, else
						// 0.
						ChangeQuickNotebookActivity.access$4076(ChangeQuickNotebookActivity.this, pattern != oldPattern ? 1 : 0);
					} else {
						paperPatternSize.setProgress((int)(paperScale[position] / 1.5f * 100.0f + 0.5f));
						pattern = Notebook.PaperPattern.Ruled;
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
						ChangeQuickNotebookActivity.access$4076(ChangeQuickNotebookActivity.this, pattern != oldPattern ? 1 : 0);
					}
				}
			});
			// Recorded before show so the activity can refer to the open dialog.
			communicationShown = helpDialog;
			helpDialog.show();
		}
	}
}
