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

public class NewNotebookActivity extends Activity {
	private int dialogSize=0;
	
	private Notebook.PaperPattern pattern=Notebook.defaultPattern;
	private float screenDensityScale=1.0f;
	
	private int width=1280;
	private int height=1811;
	
	private PaperView paperView=null;
	
	private ColorPickerView patternColorPicker=null;
	private TextView patternColorPickerText=null;
	private TextView patternColorPickerTextRed=null;
	private TextView patternColorPickerTextGreen=null;
	private TextView patternColorPickerTextBlue=null;
	private SeekBar paperPatternSize=null;
	private TextView paperPatternSizeText=null;
	private RadioGroup paperGroupPlainRuled=null;
	private RadioGroup paperGroupCheckeredImage=null;
	private RadioGroup paperGroupCustom=null;
	private RadioButton paperRuledButton=null;
	private RadioButton paperCheckeredButton=null;
	
	private Communication communicationShown=null;
	
	
	
	/**
	 * Builds and shows a dialog that suggests pattern sizes for common paper rulings, based on the
	 * PDF export format the notebook would print on. Choosing an entry sets the pattern, its size
	 * and the related controls.
	 */
	private class PaperPatternHelpDialog {
		private final float[] distance={5.0f, 10.0f, 6.35f, 7.1f, 8.7f};
		private final float[] paperScale={0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
		private final int paperWidth;
		private final int paperHeight;
		private final float scalingX;
		private final float scalingY;
		
		
		public PaperPatternHelpDialog() {			
			// Out-of-range notebook dimensions fall back to 1280x1811, so that paperRatio and
			// paperScale are never built from a zero or extreme size.
			if(width<100 || width>Notebook.widthMax || height<100 || height>Notebook.heightMax) {
				paperWidth=1280;
				paperHeight=1811;
			}
			else {
				paperWidth=width;
				paperHeight=height;
			}
			
			int[] paperFormats;
			
			// Candidate page formats come from the PDF export preference; any value not listed
			// here uses the automatic set.
			switch(LectureNotesPrefs.getExportPDFPaperFormat(NewNotebookActivity.this)) {
				case USLetter:					
					paperFormats=NotebookExportPDFActivity.paperFormatsPDFUSLetter;
					break;
					
				case A4:					
					paperFormats=NotebookExportPDFActivity.paperFormatsPDFA4;
					break;
					
				case A3:					
					paperFormats=NotebookExportPDFActivity.paperFormatsPDFA3;
					break;
					
				case USLedger:					
					paperFormats=NotebookExportPDFActivity.paperFormatsPDFUSLedger;
					break;
				
				default:
					paperFormats=NotebookExportPDFActivity.paperFormatsPDFAutomatic;					
					break;				
			}
			
			final float marginX=LectureNotesPrefs.getExportPDFLeftMargin(NewNotebookActivity.this)+LectureNotesPrefs.getExportPDFRightMargin(NewNotebookActivity.this);
			final float marginY=LectureNotesPrefs.getExportPDFTopMargin(NewNotebookActivity.this)+LectureNotesPrefs.getExportPDFBottomMargin(NewNotebookActivity.this);
			
			final float paperRatio=(float)paperWidth/(float)paperHeight;
			
			// pick the PDF paper format whose aspect ratio is closest to the notebook's
			int indexMinimum=paperFormats[0];
			// Squared difference of aspect ratios, so the comparison ignores sign. The first entry
			// seeds the minimum; on a tie the earlier format is kept, because the loop only
			// replaces it on a strictly smaller value.
			float error=paperRatio-((float)NotebookExportPDFActivity.paperWidthPDF[indexMinimum]-marginX)/((float)NotebookExportPDFActivity.paperHeightPDF[indexMinimum]-marginY);
			float minimum=error*error;
										
			for(int i=1 ; i<paperFormats.length ; i++) {				
				int index=paperFormats[i];
				error=paperRatio-((float)NotebookExportPDFActivity.paperWidthPDF[index]-marginX)/((float)NotebookExportPDFActivity.paperHeightPDF[index]-marginY);
				float delta=error*error;
						
				if(delta<minimum) {
					indexMinimum=index;
					minimum=delta;
				}											
			}
			
			// Fits the notebook page into the printable area while keeping its aspect ratio: use
			// the full printable width, or the printable height times paperRatio if that is
			// smaller. scalingY then follows from the same ratio.
			scalingX=Math.min((float)NotebookExportPDFActivity.paperWidthPDF[indexMinimum]-marginX, ((float)NotebookExportPDFActivity.paperHeightPDF[indexMinimum]-marginY)*paperRatio);
			scalingY=scalingX/paperRatio;			
			
			// Maps each ruling distance in mm to a pattern-size factor. scalingY is the printed
			// page height in points; dividing by 72 and multiplying by 25.4 gives mm, and dividing
			// by distance[i] gives the number of lines that fit on the page. The subtraction and
			// division by paperWidth/150 and paperWidth/25 undo the pattern's pixel spacing, so
			// that spacing equals paperHeight divided by that line count.
			for(int i=0 ; i<distance.length ; i++) paperScale[i]=((float)paperHeight/(scalingY/72.0f*25.4f/distance[i])-(float)paperWidth/150.0f)/((float)paperWidth/25.0f);
						
			
			// Order must match distance[]: 5 mm checkered, 10 mm, then narrow, medium and wide
			// ruled.
			int[] paperPatterns={
					R.string.paperpatternhelp_message_5mm,
					R.string.paperpatternhelp_message_10mm,
					R.string.paperpatternhelp_message_narrow_ruled,
					R.string.paperpatternhelp_message_medium_ruled,
					R.string.paperpatternhelp_message_wide_ruled,										
			};		
			
			// Padding scales with screen density and the selected dialog size.
			int padding=(int)(2.0f*screenDensityScale*LectureNotes.dialogSizeFraction[dialogSize]);
			
			TextView[] textViews=new TextView[paperPatterns.length];
			
			for(int i=0 ; i<textViews.length ; i++) {
				textViews[i]=new TextView(NewNotebookActivity.this);
				SpannableString string=new SpannableString(getString(paperPatterns[i]));
				// Hanging indent: the first line starts at 0 and wrapped lines are indented by
				// four paddings.
				LeadingMarginSpan span=new LeadingMarginSpan.Standard(0, padding*4);
				string.setSpan(span, 0, string.length(), 0);
				textViews[i].setText(string);				
				textViews[i].setTextSize(LectureNotes.textSize[dialogSize]);
				textViews[i].setPadding(padding*2, padding, padding*2, padding);
			}

			TextView textHelp1=new TextView(NewNotebookActivity.this);
			textHelp1.setText(EditableTools.formatParagraphs(getString(R.string.paperpatternhelp_message1, getString(NotebookExportPDFActivity.paperNamePDF[indexMinimum]))));
			textHelp1.setTextSize(LectureNotes.textSize[dialogSize]);		
			textHelp1.setTag("TAG_TEXTVIEW_LONG_TEXT");
			
			TextView textHelp2=new TextView(NewNotebookActivity.this);
			textHelp2.setText(EditableTools.formatParagraphs(getString(R.string.paperpatternhelp_message2)));
			textHelp2.setTextSize(LectureNotes.textSize[dialogSize]);		
			textHelp2.setTag("TAG_TEXTVIEW_LONG_TEXT");
						
			ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			ListView list=new ExpandedListView(NewNotebookActivity.this);
			list.setLayoutParams(params);
			list.setPadding(0, padding, 0, padding);
			list.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
			ViewAdapter adapter=new ViewAdapter(NewNotebookActivity.this, textViews);
			list.setAdapter(adapter);
			
			LinearLayout linearLayout=new LinearLayout(NewNotebookActivity.this);
			linearLayout.setLayoutParams(params);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.addView(textHelp1);
			linearLayout.addView(list);
			linearLayout.addView(textHelp2);
			
			ScrollView scrollView=new ScrollView(NewNotebookActivity.this);
			scrollView.setLayoutParams(params);
			scrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
			scrollView.addView(linearLayout);			
			
			Communication.Builder builder=new Communication.Builder(NewNotebookActivity.this);
			builder.setCancelable(true).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					communicationShown=null;					
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {				
				@Override
				public void onCancel(DialogInterface dialog) {					
					communicationShown=null;					
				}
			});
			
			final Communication communicationCode=builder.create();
			communicationCode.setTitle(R.string.paperpatternhelp_title);
			communicationCode.setView(scrollView);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					communicationCode.dismiss();
					// Cleared both here and in the cancel and negative-button handlers, so
					// communicationShown refers only to the dialog while it is on screen.
					communicationShown=null;
					// Clamps position to 0..4, so indexing paperScale can't go out of bounds even
					// for an unexpected position.
					position=Math.min(Math.max(position, 0), paperPatterns.length-1);																										
					
					// Entry 0 (5 mm) is the only checkered choice; every other entry selects ruled
					// paper. Clearing the other radio groups keeps only one pattern button checked
					// across the three groups.
					if(position==0) {
						// Converts the size factor to the seek bar scale: progress 100 corresponds
						// to a factor of 1.5, and +0.5 rounds to the nearest step. For example, a
						// factor of 0.9 gives 60.
						paperPatternSize.setProgress((int)(paperScale[0]/1.5f*100.0f+0.5f));
						pattern=Notebook.PaperPattern.Checkered;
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
					}
					else {
						paperPatternSize.setProgress((int)(paperScale[position]/1.5f*100.0f+0.5f));
						pattern=Notebook.PaperPattern.Ruled;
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
					}
				}
			});			
			
			// Set before show(), so the field already holds this dialog when it appears.
			communicationShown=communicationCode;
			communicationCode.show();
		}
	}
	
}
