/*
 * Adapts the page-choice dialog to configuration changes by switching its container between
 * horizontal and vertical layout and giving each view a size passed to the constructor. In wide
 * enough landscape it either rearranges in place when showFullScreenKeep is set, or dismisses the
 * dialog and builds a new ChoosePageDialog with the typed text, page count and PDF uri. Any other
 * configuration gets the portrait layout.
 */
package com.cydario.lecturenotestrial;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

class NotebookContentActivity$1ChoosePageDialog$10
  implements Communication.OnConfigurationChangedListener
{
  final ChoosePageDialog dialog;
  final NotebookContentActivity activity;
  final int fullWidthDpLandscape;
  final int minWidthDpLandscape;
  final int minHeightDpPortrait;
  final boolean showFullScreenKeep;
  final LinearLayout linearLayout;
  final View[] views;
  final int[] widthsLandscape;
  final int[] heightsLandscape;
  final Communication communicationXML;
  final Uri selectedPDFUri;
  final int numberOfPages;
  final int[] widthsPortrait;
  final int[] heightsPortrait;

  NotebookContentActivity$1ChoosePageDialog$10(ChoosePageDialog dialog, NotebookContentActivity activity, int fullWidthDpLandscape, int minWidthDpLandscape, int minHeightDpPortrait, boolean showFullScreenKeep, LinearLayout linearLayout, View[] views, int[] widthsLandscape, int[] heightsLandscape, Communication communicationXML, Uri selectedPDFUri, int numberOfPages, int[] widthsPortrait, int[] heightsPortrait)
  {
    this.dialog = dialog;
    this.activity = activity;
    this.fullWidthDpLandscape = fullWidthDpLandscape;
    this.minWidthDpLandscape = minWidthDpLandscape;
    this.minHeightDpPortrait = minHeightDpPortrait;
    this.showFullScreenKeep = showFullScreenKeep;
    this.linearLayout = linearLayout;
    this.views = views;
    this.widthsLandscape = widthsLandscape;
    this.heightsLandscape = heightsLandscape;
    this.communicationXML = communicationXML;
    this.selectedPDFUri = selectedPDFUri;
    this.numberOfPages = numberOfPages;
    this.widthsPortrait = widthsPortrait;
    this.heightsPortrait = heightsPortrait;
  }

  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    // Orientation 2 is landscape. Before API 13 landscape alone qualifies; later the width must
    // exceed fullWidthDpLandscape, or exceed minWidthDpLandscape while the height is below
    // minHeightDpPortrait. For example 700x380 dp with a minimum width of 600 and a minimum height
    // of 400 passes the second test.
    if ((paramConfiguration.orientation == 2) && ((Build.VERSION.SDK_INT < 13) || (paramConfiguration.screenWidthDp > this.fullWidthDpLandscape) || ((paramConfiguration.screenWidthDp > this.minWidthDpLandscape) && (paramConfiguration.screenHeightDp < this.minHeightDpPortrait))))
    {
      if (this.showFullScreenKeep)
      {
        // 0 is LinearLayout.HORIZONTAL; views[i] takes widthsLandscape[i] and heightsLandscape[i],
        // so both arrays need at least views.length entries.
        this.linearLayout.setOrientation(0);
        for (int i = 0; i < this.views.length; i++)
        {
          ViewGroup.LayoutParams localLayoutParams2 = this.views[i].getLayoutParams();
          localLayoutParams2.width = this.widthsLandscape[i];
          localLayoutParams2.height = this.heightsLandscape[i];
          this.views[i].setLayoutParams(localLayoutParams2);
        }
        return;
      }
      // layout cannot be kept in landscape, so reopen the dialog with the current input
      this.communicationXML.dismiss();
      // The activity's communicationShown is cleared and a visible thumbnail grid is torn down
      // before the replacement dialog is built, the same cleanup the dialog's buttons and dismiss
      // listener do.
      this.dialog.activity.communicationShown = null;
      if (this.dialog.PDFThumbnailGridView.getVisibility() == 0) {
        this.dialog.destroyPDFThumbnailGridView();
      }
      // The typed text is carried into the new dialog; null is passed when the input field does
      // not exist.
      new ChoosePageDialog(this.dialog.activity, true, this.dialog.choosePageValue != null ? this.dialog.choosePageValue.getText().toString() : null, this.numberOfPages, this.selectedPDFUri);
      return;
    }
    // 1 is LinearLayout.VERTICAL; each view gets the size at its index in widthsPortrait and
    // heightsPortrait.
    this.linearLayout.setOrientation(1);
    for (int j = 0; j < this.views.length; j++)
    {
      ViewGroup.LayoutParams localLayoutParams1 = this.views[j].getLayoutParams();
      localLayoutParams1.width = this.widthsPortrait[j];
      localLayoutParams1.height = this.heightsPortrait[j];
      this.views[j].setLayoutParams(localLayoutParams1);
    }
  }
}
