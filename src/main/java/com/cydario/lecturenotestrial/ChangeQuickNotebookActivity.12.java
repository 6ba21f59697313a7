package com.cydario.lecturenotestrial;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.Locale;

/*
* The activity implementing a dialog where the user can change
* parameters such as width and height of the current quick notebook.
*
* */


public class ChangeQuickNotebookActivity extends Activity {

    /**
     * dialogSize indexes the size tables in LectureNotes, so it must stay a valid index into
     * dialogSizeFraction and textSize.
     */
    private int dialogSize = 0;
    /**
     * The default of 1 leaves the padding unscaled until a real density is stored.
     */
    private float screenDensityScale = 1;

    private EditText widthView = null;
    private EditText heightView = null;

    /**
     * communicationShown holds the dialog currently displayed, or null when none is open.
     * paperSizeHelpCommunicationShown marks whether that dialog is the paper size help.
     */
    private Communication communicationShown = null;
    private boolean paperSizeHelpCommunicationShown = false;

    /*
    * The dialog for paper size help
    * */
    private class PaperSizeHelpDialog
    {
        /**
         * The native width and heights are final because they come from the display once. The
         * paper size fields may be halved during construction and are then read by the item click
         * handler.
         */
        private final int widthNative;		private final int heightNative;
        private final int heightNativePrime;
        private int widthA4Portrait;        private int heightA4Portrait;
        private int widthA4Landscape;       private int heightA4Landscape;
        private int widthUSLetterPortrait;  private int heightUSLetterPortrait;
        private int widthUSLetterLandscape; private int heightUSLetterLandscape;
        private int widthA3Portrait;        private int heightA3Portrait;
        private int widthA3Landscape;       private int heightA3Landscape;
        private int widthUSLedgerPortrait;  private int heightUSLedgerPortrait;
        private int widthUSLedgerLandscape; private int heightUSLedgerLandscape;

        /**
         * Building this object computes all sizes, builds the views and shows the dialog right
         * away. Creating one is enough to display it.
         */
        public PaperSizeHelpDialog()
        {

            int deviceOrientation = getResources().getConfiguration().orientation;
            //SCREEN METRICS
            // get real screen metrics
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                widthNative = metrics.widthPixels;
                heightNativePrime = metrics.heightPixels;
            } else {
                View decorView = getWindow().getDecorView();
                widthNative = decorView.getWidth();
                heightNativePrime = decorView.getHeight();
            }
            // heightNative is the usable height below the action bar. heightNativePrime keeps the
            // full height and is offered as a separate choice.
            heightNative = heightNativePrime - getActionBar().getHeight();

            //Determine the sizes of each of the paper sizes.
            //Constrain the sizes so that their width is not greater than
            //Notebook.widthMax and their height is not greater than Notebook.heightMax.
            final float exportPDFMarginH = LectureNotesPrefs.getExportPDFLeftMargin(ChangeQuickNotebookActivity.this) + LectureNotesPrefs.getExportPDFRightMargin(ChangeQuickNotebookActivity.this);
            final float exportPDFMarginV = LectureNotesPrefs.getExportPDFTopMargin(ChangeQuickNotebookActivity.this) + LectureNotesPrefs.getExportPDFBottomMargin(ChangeQuickNotebookActivity.this);
            // The padding scales with screen density and with the dialog size fraction, so the
            // spacing grows with the chosen dialog size. dialogSize indexes both
            // dialogSizeFraction and textSize.
            int dialogPadding = (int)(2.0f *screenDensityScale*LectureNotes.dialogSizeFraction[dialogSize]);

            //halve the native width until it fits, keeping it even
            widthA4Portrait = widthNative;
            // Halving repeats until the width fits Notebook.widthMax, and an odd result is lowered
            // by one. For example, 1502 becomes 751 and then 750. Every paper size starts from
            // this same width.
            while (widthA4Portrait > Notebook.widthMax) {
                widthA4Portrait /= 2;
                if ((widthA4Portrait & 1) != 0) --widthA4Portrait; //if widthA4Portrait is odd we change it to even
            }
            //all paper sizes start with the same width
            widthA4Landscape = widthA4Portrait;
            widthUSLetterPortrait = widthA4Portrait;
            widthUSLetterLandscape = widthA4Portrait;
            widthA3Portrait = widthA4Portrait;
            widthA3Landscape = widthA4Portrait;
            widthUSLedgerPortrait = widthA4Portrait;
            widthUSLedgerLandscape = widthA4Portrait;
            //get the corresponding heights according to paper dimensions
            heightA4Portrait = (int)( ((float)widthA4Portrait)* (NotebookExportPDFActivity.paperHeightPDF[0]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[0]-exportPDFMarginH) +0.5f);
            // If the derived height still exceeds Notebook.heightMax, the width is halved again
            // (kept even) and the height is recomputed from it. Each paper size runs its own loop,
            // so the final widths can differ between sizes even though they all start equal.
            while(heightA4Portrait > Notebook.heightMax)
            {
                widthA4Portrait /= 2;
                if ((widthA4Portrait & 1) != 0) --widthA4Portrait; //if widthA4Portrait is odd we change it to even
                heightA4Portrait = (int)( ((float)widthA4Portrait)* (NotebookExportPDFActivity.paperHeightPDF[0]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[0]-exportPDFMarginH) +0.5f);
            }
            // Index 1 of the paperHeightPDF/paperWidthPDF tables is used for A4 landscape. The
            // indices 0 to 7 here must match the order of the templates in paperDimensions and the
            // cases in the click handler.
            heightA4Landscape = (int)( ((float)widthA4Landscape)* (NotebookExportPDFActivity.paperHeightPDF[1]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[1]-exportPDFMarginH) +0.5f);
            while(heightA4Landscape > Notebook.heightMax)
            {
                widthA4Landscape /= 2;
                if ((widthA4Landscape & 1) != 0) --widthA4Landscape; //if widthA4Landscape is odd we change it to even
                heightA4Landscape = (int)( ((float)widthA4Landscape)* (NotebookExportPDFActivity.paperHeightPDF[1]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[1]-exportPDFMarginH) +0.5f);
            }
            heightUSLetterPortrait = (int)( ((float)widthUSLetterPortrait)* (NotebookExportPDFActivity.paperHeightPDF[2]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[2]-exportPDFMarginH) +0.5f);
            while(heightUSLetterPortrait > Notebook.heightMax)
            {
                widthUSLetterPortrait /= 2;
                if ((widthUSLetterPortrait & 1) != 0) --widthUSLetterPortrait; //if widthUSLetterPortrait is odd we change it to even
                heightUSLetterPortrait = (int)( ((float)widthUSLetterPortrait)* (NotebookExportPDFActivity.paperHeightPDF[2]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[2]-exportPDFMarginH) +0.5f);
            }
            heightUSLetterLandscape = (int)( ((float)widthUSLetterLandscape)* (NotebookExportPDFActivity.paperHeightPDF[3]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[3]-exportPDFMarginH) +0.5f);
            while(heightUSLetterLandscape > Notebook.heightMax)
            {
                widthUSLetterLandscape /= 2;
                if ((widthUSLetterLandscape & 1) != 0) --widthUSLetterLandscape; //if widthUSLetterLandscape is odd we change it to even
                heightUSLetterLandscape = (int)( ((float)widthUSLetterLandscape)* (NotebookExportPDFActivity.paperHeightPDF[3]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[3]-exportPDFMarginH) +0.5f);
            }
            heightA3Portrait = (int)( ((float)widthA3Portrait)* (NotebookExportPDFActivity.paperHeightPDF[4]-exportPDFMarginV)/((float)(NotebookExportPDFActivity.paperWidthPDF[4]-exportPDFMarginH)) +0.5f);
            while(heightA3Portrait > Notebook.heightMax)
            {
                widthA3Portrait /= 2;
                if ((widthA3Portrait & 1) != 0) --widthA3Portrait; //if widthA3Portrait is odd we change it to even
                heightA3Portrait = (int)( ((float)widthA3Portrait)* (NotebookExportPDFActivity.paperHeightPDF[4]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[4]-exportPDFMarginH) +0.5f);
            }
            heightA3Landscape = (int)( ((float)widthA3Landscape)* (NotebookExportPDFActivity.paperHeightPDF[5]-exportPDFMarginV)/((float)(NotebookExportPDFActivity.paperWidthPDF[5]-exportPDFMarginH)) +0.5f);
            while(heightA3Landscape > Notebook.heightMax)
            {
                widthA3Landscape /= 2;
                if ((widthA3Landscape & 1) != 0) --widthA3Landscape; //if widthA3Landscape is odd we change it to even
                heightA3Landscape = (int)( ((float)widthA3Landscape)* (NotebookExportPDFActivity.paperHeightPDF[5]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[5]-exportPDFMarginH) +0.5f);
            }
            heightUSLedgerPortrait = (int)( ((float)widthUSLedgerPortrait)* (NotebookExportPDFActivity.paperHeightPDF[6]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[6]-exportPDFMarginH) +0.5f);
            while(heightUSLedgerPortrait > Notebook.heightMax)
            {
                widthUSLedgerPortrait /= 2;
                if ((widthUSLedgerPortrait & 1) != 0) --widthUSLedgerPortrait; //if widthUSLedgerPortrait is odd we change it to even
                heightUSLedgerPortrait = (int)( ((float)widthUSLedgerPortrait)* (NotebookExportPDFActivity.paperHeightPDF[6]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[6]-exportPDFMarginH) +0.5f);
            }
            heightUSLedgerLandscape = (int)( ((float)widthUSLedgerLandscape)* (NotebookExportPDFActivity.paperHeightPDF[7]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[7]-exportPDFMarginH) +0.5f);
            while(heightUSLedgerLandscape > Notebook.heightMax)
            {
                widthUSLedgerLandscape /= 2;
                if ((widthUSLedgerLandscape & 1) != 0) --widthUSLedgerLandscape; //if widthUSLedgerLandscape is odd we change it to even
                heightUSLedgerLandscape = (int)( ((float)widthUSLedgerLandscape)* (NotebookExportPDFActivity.paperHeightPDF[7]-exportPDFMarginV)/(NotebookExportPDFActivity.paperWidthPDF[7]-exportPDFMarginH) +0.5f);
            }

            //message templates for the list entries
            int[] paperDimensions = new int[] {
                    R.string.papersizehelp_message_a4_portrait,
                    R.string.papersizehelp_message_a4_landscape,
                    R.string.papersizehelp_message_usletter_portrait,
                    R.string.papersizehelp_message_usletter_landscape,
                    R.string.papersizehelp_message_a3_portrait,
                    R.string.papersizehelp_message_a3_landscape,
                    R.string.papersizehelp_message_usledger_portrait,
                    R.string.papersizehelp_message_usledger_landscape,
                    R.string.papersizehelp_message_native,
                    R.string.papersizehelp_message_nativeprime };

            //check if native metrics are usable as paper dialog dimensions
            int ignoreNative = 0;
            // ignoreNative counts how many entries are dropped from the end of paperDimensions. 2
            // hides both native rows and 1 hides only the native prime row. This works only while
            // the two native templates stay last in the array, in that order.
            if(widthNative > Notebook.widthMax || heightNative > Notebook.heightMax)
                ignoreNative = 2;
            else
                // native prime height is only offered if it fits and differs
                // from native height, and not on Amazon "kf" devices
                if(heightNativePrime > Notebook.heightMax || heightNativePrime == heightNative
                        || (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("amazon")
                        && Build.MODEL.toLowerCase(Locale.ENGLISH).startsWith("kf")))
                    ignoreNative = 1;

            //one indented text view per shown paper size
            TextView[] paperSizeViews = new TextView[paperDimensions.length-ignoreNative];
            // Only the first paperDimensions.length - ignoreNative templates get a view, so the
            // hidden native rows are simply cut off the tail of the list.
            for (int i = 0; i < paperSizeViews.length; ++i)
            {
                paperSizeViews[i] = new TextView(ChangeQuickNotebookActivity.this);
                // Every template is passed through the full set of replacements, so any template
                // may use any placeholder. A placeholder a template does not contain is simply
                // left alone.
                String[] paperSizes = { Integer.toString(widthA4Portrait),
                        Integer.toString(heightA4Portrait),
                        Integer.toString(widthA4Landscape),
                        Integer.toString(heightA4Landscape),
                        Integer.toString(widthUSLetterPortrait),
                        Integer.toString(heightUSLetterPortrait),
                        Integer.toString(widthUSLetterLandscape),
                        Integer.toString(heightUSLetterLandscape),
                        Integer.toString(widthA3Portrait),
                        Integer.toString(heightA3Portrait),
                        Integer.toString(widthA3Landscape),
                        Integer.toString(heightA3Landscape),
                        Integer.toString(widthUSLedgerPortrait),
                        Integer.toString(heightUSLedgerPortrait),
                        Integer.toString(widthUSLedgerLandscape),
                        Integer.toString(heightUSLedgerLandscape),
                        Integer.toString(widthNative),
                        Integer.toString(heightNative),
                        Integer.toString(heightNativePrime)
                };
                CharSequence paperSizesMessage = ChangeQuickNotebookActivity.this.getString(paperDimensions[i])
                        .replace("[WIDTHA4PORTRAIT]", paperSizes[0])
                        .replace("[HEIGHTA4PORTRAIT]", paperSizes[1])
                        .replace("[WIDTHA4LANDSCAPE]", paperSizes[2])
                        .replace("[HEIGHTA4LANDSCAPE]", paperSizes[3])
                        .replace("[WIDTHUSLETTERPORTRAIT]", paperSizes[4])
                        .replace("[HEIGHTUSLETTERPORTRAIT]", paperSizes[5])
                        .replace("[WIDTHUSLETTERLANDSCAPE]", paperSizes[6])
                        .replace("[HEIGHTUSLETTERLANDSCAPE]", paperSizes[7])
                        .replace("[WIDTHA3PORTRAIT]", paperSizes[8])
                        .replace("[HEIGHTA3PORTRAIT]", paperSizes[9])
                        .replace("[WIDTHA3LANDSCAPE]", paperSizes[10])
                        .replace("[HEIGHTA3LANDSCAPE]", paperSizes[11])
                        .replace("[WIDTHUSLEDGERPORTRAIT]", paperSizes[12])
                        .replace("[HEIGHTUSLEDGERPORTRAIT]", paperSizes[13])
                        .replace("[WIDTHUSLEDGERLANDSCAPE]", paperSizes[14])
                        .replace("[HEIGHTUSLEDGERLANDSCAPE]", paperSizes[15])
                        .replace("[WIDTHNATIVE]", paperSizes[16])
                        .replace("[HEIGHTNATIVE]", paperSizes[17])
                        .replace("[HEIGHTNATIVEPRIME]", paperSizes[18]);
                // Indent the wrapped lines of each item
                SpannableString spannedIndentedParagraph = new SpannableString(
                        paperSizesMessage);
                // Leading margin span
                LeadingMarginSpan.Standard leadingMarginSpan = new LeadingMarginSpan.Standard(0, 4*dialogPadding);
                // The first line gets no indent and the wrapped lines get 4*dialogPadding, which
                // gives each entry a hanging indent.
                spannedIndentedParagraph.setSpan(leadingMarginSpan, 0, spannedIndentedParagraph.length(), 0);
                paperSizeViews[i].setText(spannedIndentedParagraph);
                paperSizeViews[i].setTextSize(LectureNotes.textSize[dialogSize]);

                // The horizontal padding is twice the vertical padding, so the entries line up
                // with the help paragraphs around them.
                paperSizeViews[i].setPadding(2*dialogPadding, dialogPadding, 2*dialogPadding, dialogPadding);
            }

            //Get the paper size help message
            TextView paperSizeHelpView = null;
            String paperSizeHelpMessage = ChangeQuickNotebookActivity.this.getString(R.string.papersizehelp_message1)+'\n';
            // The opening paragraph is chosen by the current orientation. Any value other than
            // portrait or landscape gets the square text.
            switch (deviceOrientation)
            {
                case Configuration.ORIENTATION_PORTRAIT:
                    paperSizeHelpMessage += ChangeQuickNotebookActivity.this.getString(R.string.papersizehelp_message1_portrait);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    paperSizeHelpMessage += ChangeQuickNotebookActivity.this.getString(R.string.papersizehelp_message1_landscape);
                    break;
                default:
                    paperSizeHelpMessage += ChangeQuickNotebookActivity.this.getString(R.string.papersizehelp_message1_square);
            }
            // Fill in the native width and native prime height
            paperSizeHelpMessage = paperSizeHelpMessage
                    .replace("[WIDTH]", Integer.toString(widthNative))
                    .replace("[HEIGHT]", Integer.toString(heightNativePrime));

            paperSizeHelpView = new TextView(ChangeQuickNotebookActivity.this);
            paperSizeHelpView.setText(EditableTools.formatParagraphs(paperSizeHelpMessage));
            paperSizeHelpView.setTextSize(LectureNotes.textSize[dialogSize]);
            // Both help paragraphs carry the same tag, so they can be found later as long text
            // views.
            paperSizeHelpView.setTag("TAG_TEXTVIEW_LONG_TEXT");

            TextView paperSizeHelpParagraph2View = new TextView(ChangeQuickNotebookActivity.this);
            String paperSizeHelpParagraph2Message = ChangeQuickNotebookActivity.this.getString(R.string.papersizehelp_message2);
            paperSizeHelpParagraph2View.setText(EditableTools.formatParagraphs(paperSizeHelpParagraph2Message));
            paperSizeHelpParagraph2View.setTextSize(LectureNotes.textSize[dialogSize]);
            paperSizeHelpParagraph2View.setTag("TAG_TEXTVIEW_LONG_TEXT");

            // Create a layout to hold the paper size listView and the help texts
            // Layout parameters to be used by the listView and the layouts
            final ViewGroup.LayoutParams paperSizeListViewLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The list sits inside a vertical LinearLayout within a ScrollView, so the help texts
            // and the list scroll together as one block.
            ListView paperSizeListView = new ExpandedListView(ChangeQuickNotebookActivity.this);
            paperSizeListView.setLayoutParams(paperSizeListViewLayoutParams);
            paperSizeListView.setPadding(0, dialogPadding, 0, dialogPadding);
            paperSizeListView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

            // The adapter receives the prebuilt views, so the list shows exactly the entries
            // created above and never more.
            paperSizeListView.setAdapter(new ViewAdapter(ChangeQuickNotebookActivity.this, paperSizeViews));

            LinearLayout paperSizeLayoutView = new LinearLayout(ChangeQuickNotebookActivity.this);
            paperSizeLayoutView.setLayoutParams(paperSizeListViewLayoutParams);
            paperSizeLayoutView.setOrientation(LinearLayout.VERTICAL);
            paperSizeLayoutView.addView(paperSizeHelpView);
            paperSizeLayoutView.addView(paperSizeListView);
            paperSizeLayoutView.addView(paperSizeHelpParagraph2View);

            //scroll view for paperSizeLayoutView
            ScrollView paperSizeDialogView = new ScrollView( ChangeQuickNotebookActivity.this);
            paperSizeDialogView.setLayoutParams(paperSizeListViewLayoutParams);
            paperSizeDialogView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            paperSizeDialogView.addView(paperSizeLayoutView);


            Communication.Builder paperSizeHelpDialogBuilder =  new Communication.Builder(ChangeQuickNotebookActivity.this);
            paperSizeHelpDialogBuilder
                    .setCancelable(true)
                    .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
                    {
                        // Cancel clears both tracking fields so the activity no longer treats the
                        // help dialog as open.
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            communicationShown = null;
                            paperSizeHelpCommunicationShown = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Back press or an outside tap goes through this listener, which must
                        // reset the same state as the Cancel button.
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            communicationShown = null;
                            paperSizeHelpCommunicationShown = false;
                        }
                    });

            // The dialog is created before the item listener is attached because the listener has
            // to dismiss this same instance.
            final Communication communicationCode = paperSizeHelpDialogBuilder.create();
            communicationCode.setTitle(R.string.papersizehelp_title);
            communicationCode.setView(paperSizeDialogView);

            //add onItemClick listener to paperSizeListView
            final int ignorePaperSizes = ignoreNative;
            final int[] paperSizes = paperDimensions;
            paperSizeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

                    // The dialog is dismissed and the tracking fields are cleared before the
                    // fields are filled, so the help dialog is no longer recorded as shown once a
                    // size is chosen.
                    communicationCode.dismiss();
                    communicationShown = null;
                    paperSizeHelpCommunicationShown = false;
                    // Both strings start empty, but the clamp ensures one of the cases always
                    // assigns them.
                    String width = "";
                    String height = "";
                    // The clamp keeps the row index within the entries actually shown, so an
                    // out-of-range index falls back to the first or last visible size. The case
                    // numbers must keep the same order as paperDimensions, because each row index
                    // maps straight to a case.
                    switch(Math.min(Math.max(i, 0), paperSizes.length-ignorePaperSizes-1)) {
                        case 0:
                            width = Integer.toString(widthA4Portrait);
                            height = Integer.toString(heightA4Portrait);
                            break;
                        case 1:
                            width = Integer.toString(widthA4Landscape);
                            height = Integer.toString(heightA4Landscape);
                            break;
                        case 2:
                            width = Integer.toString(widthUSLetterPortrait);
                            height = Integer.toString(heightUSLetterPortrait);
                            break;
                        case 3:
                            width = Integer.toString(widthUSLetterLandscape);
                            height = Integer.toString(heightUSLetterLandscape);
                            break;
                        case 4:
                            width = Integer.toString(widthA3Portrait);
                            height = Integer.toString(heightA3Portrait);
                            break;
                        case 5:
                            width = Integer.toString(widthA3Landscape);
                            height = Integer.toString(heightA3Landscape);
                            break;
                        case 6:
                            width = Integer.toString(widthUSLedgerPortrait);
                            height = Integer.toString(heightUSLedgerPortrait);
                            break;
                        case 7:
                            width = Integer.toString(widthUSLedgerLandscape);
                            height = Integer.toString(heightUSLedgerLandscape);
                            break;
                        // Case 8 uses the height reduced by the action bar. Case 9 uses the full
                        // native prime height with the same native width.
                        case 8:
                            width = Integer.toString(widthNative);
                            height = Integer.toString(heightNative);
                            break;
                        case 9:
                            width = Integer.toString(widthNative);
                            height = Integer.toString(heightNativePrime);
                            break;
                    }
                    // Setting the selection to the text length puts the cursor at the end of the
                    // new value. Clearing the errors removes any earlier validation message, since
                    // the chosen size fits the limits.
                    widthView.setText(width);
                    widthView.setSelection(width.length());
                    widthView.setError(null);
                    heightView.setText(height);
                    heightView.setSelection(height.length());
                    heightView.setError(null);
                }
            });

            // Both fields are set before show, so the activity's state already points at the open
            // help dialog when it appears.
            paperSizeHelpCommunicationShown = true;
            communicationShown = communicationCode;
            communicationCode.show();
        }
    }

}
