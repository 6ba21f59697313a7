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

public class NewNotebookActivity extends Activity
{
  private int   dialogSize            = 0;
  private float screenDensityScale    = 1.0f;

  private EditText     widthView      = null;
  private EditText     heightView     = null;

  private Communication communicationShown = null;
  private boolean       paperSizeHelpCommunicationShown = false;

  /**
   * Works out notebook sizes for each paper format from the export margins and the
   * device screen, then shows a dialog listing them; picking one fills the width and
   * height fields.
   */
  private class PaperSizeHelpDialog
  {
    private final int    widthNative;
    private final int    heightNativePrime;
    private final int    heightNative;

    private int widthA4Portrait;
    private int heightA4Portrait;
    private int widthA4Landscape;
    private int heightA4Landscape;
    private int widthUSLetterPortrait;
    private int heightUSLetterPortrait;
    private int widthUSLetterLandscape;
    private int heightUSLetterLandscape;
    private int widthA3Portrait;
    private int heightA3Portrait;
    private int widthA3Landscape;
    private int heightA3Landscape;
    private int widthUSLedgerPortrait;
    private int heightUSLedgerPortrait;
    private int widthUSLedgerLandscape;
    private int heightUSLedgerLandscape;

    public PaperSizeHelpDialog()
    {
      int orientation = getResources().getConfiguration().orientation;
      // From API 24 the real display metrics are used. Earlier versions use the current size of
      // the decor view instead.
      if ( Build.VERSION.SDK_INT >= 24 ) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        widthNative       = displayMetrics.widthPixels;
        heightNativePrime = displayMetrics.heightPixels;
      } else {
        widthNative       = getWindow().getDecorView().getWidth();
        heightNativePrime = getWindow().getDecorView().getHeight();
      }
      // The native height leaves room for the action bar. The prime height is the full height that
      // was measured.
      heightNative = heightNativePrime - getActionBar().getHeight();
      float horizontalMargins = LectureNotesPrefs.getExportPDFLeftMargin(NewNotebookActivity.this) + LectureNotesPrefs.getExportPDFRightMargin(NewNotebookActivity.this);
      float verticalMargins   = LectureNotesPrefs.getExportPDFTopMargin(NewNotebookActivity.this) + LectureNotesPrefs.getExportPDFBottomMargin(NewNotebookActivity.this);
      widthA4Portrait = widthNative;
      // Halve the screen width until it fits Notebook.widthMax, rounding each odd result down so
      // the width stays even. For example, 2700 becomes 1350, which rounds down to 1348, then 674.
      // The result is never larger than the native width.
      while ( widthA4Portrait > Notebook.widthMax ) {
        widthA4Portrait /= 2;
        if ( ( widthA4Portrait & 1 ) != 0 ) {
          --widthA4Portrait;
        }
      }  
      // Every paper format starts from the same screen-derived width. Each one is then shrunk on
      // its own below, so the formats can end up with different widths.
      widthA4Landscape = widthUSLetterPortrait = widthUSLetterLandscape = widthA3Portrait = widthA3Landscape = widthUSLedgerPortrait = widthUSLedgerLandscape = widthA4Portrait;
      // The height keeps the printable aspect ratio of the page, which is the paper size minus the
      // export margins, rounded to the nearest pixel. For example, a width of 800 and a printable
      // ratio of 1.4 give (int)(1120.0 + 0.5) = 1120.
      heightA4Portrait = (int)( widthA4Portrait * ( NotebookExportPDFActivity.paperHeightPDF[ 0 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 0 ] - horizontalMargins ) + 0.5f );
      // If the derived height is too tall, halve the width again (keeping it even) and recompute
      // the height. The width only ever shrinks here, so it stays within widthMax.
      while ( heightA4Portrait > Notebook.heightMax ) {
        widthA4Portrait /= 2;
        if ( ( widthA4Portrait & 1 ) != 0 ) {
          --widthA4Portrait;
        }
        heightA4Portrait = (int)( widthA4Portrait * ( NotebookExportPDFActivity.paperHeightPDF[ 0 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 0 ] - horizontalMargins ) + 0.5f );
      }
      // Indices 0 to 7 of paperWidthPDF and paperHeightPDF must follow the same format order as
      // the paperSizes list and the click switch below.
      heightA4Landscape = (int)( widthA4Landscape * ( NotebookExportPDFActivity.paperHeightPDF[ 1 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 1 ] - horizontalMargins ) + 0.5f );
      while ( heightA4Landscape > Notebook.heightMax ) {
        widthA4Landscape /= 2;
        if ( ( widthA4Landscape & 1 ) != 0 ) {
          --widthA4Landscape;
        }
        heightA4Landscape = (int)( widthA4Landscape * ( NotebookExportPDFActivity.paperHeightPDF[ 1 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 1 ] - horizontalMargins ) + 0.5f );
      }
      heightUSLetterPortrait = (int)( widthUSLetterPortrait * ( NotebookExportPDFActivity.paperHeightPDF[ 2 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 2 ] - horizontalMargins ) + 0.5f );
      while ( heightUSLetterPortrait > Notebook.heightMax ) {
        widthUSLetterPortrait /= 2;
        if ( ( widthUSLetterPortrait & 1 ) != 0 ) {
          --widthUSLetterPortrait;
        }
        heightUSLetterPortrait = (int)( widthUSLetterPortrait * ( NotebookExportPDFActivity.paperHeightPDF[ 2 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 2 ] - horizontalMargins ) + 0.5f );
      }
      heightUSLetterLandscape = (int)( widthUSLetterLandscape * ( NotebookExportPDFActivity.paperHeightPDF[ 3 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 3 ] - horizontalMargins ) + 0.5f );
      while ( heightUSLetterLandscape > Notebook.heightMax ) {
        widthUSLetterLandscape /= 2;
        if ( ( widthUSLetterLandscape & 1 ) != 0 ) {
          --widthUSLetterLandscape;
        }
        heightUSLetterLandscape = (int)( widthUSLetterLandscape * ( NotebookExportPDFActivity.paperHeightPDF[ 3 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 3 ] - horizontalMargins ) + 0.5f );
      }
      heightA3Portrait = (int)( widthA3Portrait * ( NotebookExportPDFActivity.paperHeightPDF[ 4 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 4 ] - horizontalMargins ) + 0.5f );
      while ( heightA3Portrait > Notebook.heightMax ) {
        widthA3Portrait /= 2;
        if ( ( widthA3Portrait & 1 ) != 0 ) {
          --widthA3Portrait;
        }
        heightA3Portrait = (int)( widthA3Portrait * ( NotebookExportPDFActivity.paperHeightPDF[ 4 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 4 ] - horizontalMargins ) + 0.5f );
      }
      heightA3Landscape = (int)( widthA3Landscape * ( NotebookExportPDFActivity.paperHeightPDF[ 5 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 5 ] - horizontalMargins ) + 0.5f );
      while ( heightA3Landscape > Notebook.heightMax ) {
        widthA3Landscape /= 2;
        if ( ( widthA3Landscape & 1 ) != 0 ) {
          --widthA3Landscape;
        }
        heightA3Landscape = (int)( widthA3Landscape * ( NotebookExportPDFActivity.paperHeightPDF[ 5 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 5 ] - horizontalMargins ) + 0.5f );
      }
      heightUSLedgerPortrait = (int)( widthUSLedgerPortrait * ( NotebookExportPDFActivity.paperHeightPDF[ 6 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 6 ] - horizontalMargins ) + 0.5f );
      while ( heightUSLedgerPortrait > Notebook.heightMax ) {
        widthUSLedgerPortrait /= 2;
        if ( ( widthUSLedgerPortrait & 1 ) != 0 ) {
          --widthUSLedgerPortrait;
        }
        heightUSLedgerPortrait = (int)( widthUSLedgerPortrait * ( NotebookExportPDFActivity.paperHeightPDF[ 6 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 6 ] - horizontalMargins ) + 0.5f );
      }
      heightUSLedgerLandscape = (int)( widthUSLedgerLandscape * ( NotebookExportPDFActivity.paperHeightPDF[ 7 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 7 ] - horizontalMargins ) + 0.5f );
      while ( heightUSLedgerLandscape > Notebook.heightMax ) {
        widthUSLedgerLandscape /= 2;
        if ( ( widthUSLedgerLandscape & 1 ) != 0 ) {
          --widthUSLedgerLandscape;
        }
        heightUSLedgerLandscape = (int)( widthUSLedgerLandscape * ( NotebookExportPDFActivity.paperHeightPDF[ 7 ] - verticalMargins ) / ( NotebookExportPDFActivity.paperWidthPDF[ 7 ] - horizontalMargins ) + 0.5f );
      }

      // The order here sets the list positions that the item click switch maps back to sizes. The
      // two native entries must stay last, because ignorePaperSizes trims entries from the end.
      final int[] paperSizes = {
        R.string.papersizehelp_message_a4_portrait,
        R.string.papersizehelp_message_a4_landscape,
        R.string.papersizehelp_message_usletter_portrait,
        R.string.papersizehelp_message_usletter_landscape,
        R.string.papersizehelp_message_a3_portrait,
        R.string.papersizehelp_message_a3_landscape,
        R.string.papersizehelp_message_usledger_portrait,
        R.string.papersizehelp_message_usledger_landscape,
        R.string.papersizehelp_message_native,
        R.string.papersizehelp_message_nativeprime
      };

      // number of native screen sizes left off the end of the list
      final int ignorePaperSizes =
        ( ( widthNative       <= Notebook.widthMax  ) && ( heightNative      <= Notebook.heightMax ) ) ? ( ( ( heightNativePrime <= Notebook.heightMax ) && ( heightNativePrime != heightNative ) && ( !Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("amazon") || !Build.MODEL.toLowerCase(Locale.ENGLISH).startsWith("kf") ) ) ? 0 : 1 ) : 2;
      // The spacing scales with screen density and dialog size. For example, a density of 2.0 and
      // a size fraction of 1.0 give (int)(2 × 2.0 × 1.0) = 4 px.
      final int dialogInteritemSpacing = (int)( 2.0f * screenDensityScale * LectureNotes.dialogSizeFraction[ dialogSize ] );

      // Only the entries that are not trimmed get a row. Row i shows the message for
      // paperSizes[i].
      TextView[] paperSizeMessages = new TextView[ paperSizes.length - ignorePaperSizes ];
      for ( int paperSizeType = 0; paperSizeType < paperSizeMessages.length; ++paperSizeType ) {
        paperSizeMessages[ paperSizeType ] = new TextView(NewNotebookActivity.this);
        String paperSizeMessage = getString(paperSizes[paperSizeType]);
        // Each message may contain any of these placeholders. Replacing all of them lets any
        // message quote any format's size.
        paperSizeMessage = paperSizeMessage.replace( "[WIDTHA4PORTRAIT]"          , Integer.toString(widthA4Portrait) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTA4PORTRAIT]"         , Integer.toString(heightA4Portrait) );
        paperSizeMessage = paperSizeMessage.replace( "[WIDTHA4LANDSCAPE]"         , Integer.toString(widthA4Landscape) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTA4LANDSCAPE]"        , Integer.toString(heightA4Landscape) );
        paperSizeMessage = paperSizeMessage.replace( "[WIDTHUSLETTERPORTRAIT]"    , Integer.toString(widthUSLetterPortrait) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTUSLETTERPORTRAIT]"   , Integer.toString(heightUSLetterPortrait) );
        paperSizeMessage = paperSizeMessage.replace( "[WIDTHUSLETTERLANDSCAPE]"   , Integer.toString(widthUSLetterLandscape) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTUSLETTERLANDSCAPE]"  , Integer.toString(heightUSLetterLandscape) );
        paperSizeMessage = paperSizeMessage.replace( "[WIDTHA3PORTRAIT]"          , Integer.toString(widthA3Portrait) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTA3PORTRAIT]"         , Integer.toString(heightA3Portrait) );
        paperSizeMessage = paperSizeMessage.replace( "[WIDTHA3LANDSCAPE]"         , Integer.toString(widthA3Landscape) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTA3LANDSCAPE]"        , Integer.toString(heightA3Landscape) );
        paperSizeMessage = paperSizeMessage.replace( "[WIDTHUSLEDGERPORTRAIT]"    , Integer.toString(widthUSLedgerPortrait) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTUSLEDGERPORTRAIT]"   , Integer.toString(heightUSLedgerPortrait) );
        paperSizeMessage = paperSizeMessage.replace( "[WIDTHUSLEDGERLANDSCAPE]"   , Integer.toString(widthUSLedgerLandscape) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTUSLEDGERLANDSCAPE]"  , Integer.toString(heightUSLedgerLandscape) );
        paperSizeMessage = paperSizeMessage.replace( "[WIDTHNATIVE]"              , Integer.toString(widthNative) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTNATIVE]"             , Integer.toString(heightNative) );
        paperSizeMessage = paperSizeMessage.replace( "[HEIGHTNATIVEPRIME]"        , Integer.toString(heightNativePrime) );
        SpannableString paperSizeMessageSpan = new SpannableString(paperSizeMessage);
        // Creates a hanging indent: the first line starts at 0, and wrapped lines are indented by
        // four spacing units.
        paperSizeMessageSpan.setSpan(new LeadingMarginSpan.Standard(0, (int)(4*dialogInteritemSpacing) ), 0, paperSizeMessageSpan.length(), 0);
        paperSizeMessages[paperSizeType].setText( paperSizeMessageSpan );
        paperSizeMessages[paperSizeType].setTextSize(LectureNotes.textSize[dialogSize]);
        paperSizeMessages[paperSizeType].setPadding( 2*dialogInteritemSpacing, dialogInteritemSpacing, 2*dialogInteritemSpacing, dialogInteritemSpacing );
      }

      TextView paperSizeHelpMessage1 = new TextView(NewNotebookActivity.this);
      // The intro text shows the full measured size, width by prime height, with wording chosen by
      // the current orientation. An undefined orientation falls back to the square text.
      paperSizeHelpMessage1.setText( EditableTools.formatParagraphs(
        ( getString( R.string.papersizehelp_message1 ) + "\n" +
        ( ( orientation == Configuration.ORIENTATION_PORTRAIT  ) ? getString( R.string.papersizehelp_message1_portrait  ) :
          ( orientation == Configuration.ORIENTATION_LANDSCAPE ) ? getString( R.string.papersizehelp_message1_landscape ) : getString( R.string.papersizehelp_message1_square ) ) )
        .replace( "[WIDTH]" , Integer.toString(widthNative) )
        .replace( "[HEIGHT]", Integer.toString(heightNativePrime) ) ) );
      paperSizeHelpMessage1.setTextSize(LectureNotes.textSize[dialogSize]);
      paperSizeHelpMessage1.setTag("TAG_TEXTVIEW_LONG_TEXT");

      TextView paperSizeHelpMessage2 = new TextView(NewNotebookActivity.this);
      paperSizeHelpMessage2.setText( EditableTools.formatParagraphs(
        getString( R.string.papersizehelp_message2 ) ) );
      paperSizeHelpMessage2.setTextSize(LectureNotes.textSize[dialogSize]);
      paperSizeHelpMessage2.setTag("TAG_TEXTVIEW_LONG_TEXT");

      ViewGroup.LayoutParams viewLayout = new ViewGroup.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );

      // The list sits inside a ScrollView together with the help texts, so the whole dialog
      // scrolls as one.
      ListView paperSizeList = new ExpandedListView(NewNotebookActivity.this);
      paperSizeList.setLayoutParams(viewLayout);
      paperSizeList.setPadding( 0, dialogInteritemSpacing, 0, dialogInteritemSpacing );
      paperSizeList.setOverScrollMode(ListView.OVER_SCROLL_IF_CONTENT_SCROLLS);
      paperSizeList.setAdapter(new ViewAdapter(NewNotebookActivity.this, paperSizeMessages));

      LinearLayout paperSizeHelpLayout = new LinearLayout(NewNotebookActivity.this);
      paperSizeHelpLayout.setLayoutParams(viewLayout);
      paperSizeHelpLayout.setOrientation(LinearLayout.VERTICAL);
      paperSizeHelpLayout.addView(paperSizeHelpMessage1);
      paperSizeHelpLayout.addView(paperSizeList);
      paperSizeHelpLayout.addView(paperSizeHelpMessage2);

      ScrollView paperSizeHelpScreen = new ScrollView(NewNotebookActivity.this);
      paperSizeHelpScreen.setLayoutParams(viewLayout);      
      paperSizeHelpScreen.setOverScrollMode(ScrollView.OVER_SCROLL_IF_CONTENT_SCROLLS);
      paperSizeHelpScreen.addView(paperSizeHelpLayout);

      Communication.Builder dialog = new Communication.Builder(NewNotebookActivity.this);
      dialog.setCancelable(true)
        .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
        {
          @Override public void onClick( DialogInterface dialogInterface, int id )
          {
            // Cancel and back both clear the shown-dialog state, the same way a list pick does.
            communicationShown = null;
            paperSizeHelpCommunicationShown = false;
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override public void onCancel( DialogInterface dialogInterface )
          {
            communicationShown = null;
            paperSizeHelpCommunicationShown = false;
          }
        });
      final Communication communicationCode = dialog.create();
      communicationCode.setTitle(R.string.papersizehelp_title);
      communicationCode.setView(paperSizeHelpScreen);

      paperSizeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
        {
          // Dismiss the dialog and clear its tracking state before the fields are filled.
          communicationCode.dismiss();
          communicationShown = null;
          paperSizeHelpCommunicationShown = false;

          String width = "", height = "";
          // Clamp the position into the range of rows that are shown. This way a trimmed native
          // entry can never be picked, and negative positions go to case 0.
          switch ( Math.min( Math.max( position, 0 ), paperSizes.length - ignorePaperSizes - 1 ) ) {
          case 0:
            width  = Integer.toString(widthA4Portrait);
            height = Integer.toString(heightA4Portrait);
            break;
          case 1:
            width  = Integer.toString(widthA4Landscape);
            height = Integer.toString(heightA4Landscape);
            break;
          case 2:
            width  = Integer.toString(widthUSLetterPortrait);
            height = Integer.toString(heightUSLetterPortrait);
            break;
          case 3:
            width  = Integer.toString(widthUSLetterLandscape);
            height = Integer.toString(heightUSLetterLandscape);
            break;
          case 4:
            width  = Integer.toString(widthA3Portrait);
            height = Integer.toString(heightA3Portrait);
            break;
          case 5:
            width  = Integer.toString(widthA3Landscape);
            height = Integer.toString(heightA3Landscape);
            break;
          case 6:
            width  = Integer.toString(widthUSLedgerPortrait);
            height = Integer.toString(heightUSLedgerPortrait);
            break;
          case 7:
            width  = Integer.toString(widthUSLedgerLandscape);
            height = Integer.toString(heightUSLedgerLandscape);
            break;
          case 8:
            width  = Integer.toString(widthNative);
            height = Integer.toString(heightNative);
            break;
          case 9:
            width  = Integer.toString(widthNative);
            height = Integer.toString(heightNativePrime);
            break;
          }

          // Move the cursor to the end and clear any earlier validation error on both fields.
          widthView.setText( width );
          widthView.setSelection( width.length() );
          widthView.setError(null);
          heightView.setText( height );
          heightView.setSelection( height.length() );
          heightView.setError(null);
        }
      });

      // The tracking fields are set just before showing, so they always point to the dialog that
      // is currently open.
      paperSizeHelpCommunicationShown = true;
      communicationShown = communicationCode;
      communicationCode.show();
    }
  };
}
