/*
 * Reopens the page dialog when its button is pressed. It clears communicationShown, tears down a
 * visible thumbnail grid, and builds a new ChoosePageDialog with the typed text, the same page
 * count and the same PDF uri.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;
import android.net.Uri;

class NotebookContentActivity$1ChoosePageDialog$8
  implements DialogInterface.OnClickListener
{
  final ChoosePageDialog dialog;
  final NotebookContentActivity activity;
  final Uri selectedPDFUri;
  final int numberOfPages;

  NotebookContentActivity$1ChoosePageDialog$8(ChoosePageDialog dialog, NotebookContentActivity activity, Uri selectedPDFUri, int numberOfPages)
  {
    this.dialog = dialog;
    this.activity = activity;
    this.selectedPDFUri = selectedPDFUri;
    this.numberOfPages = numberOfPages;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.dialog.activity.communicationShown = null;
    if (this.dialog.PDFThumbnailGridView.getVisibility() == 0) {
      this.dialog.destroyPDFThumbnailGridView();
    }
    // The true argument is the same one passed when the dialog is rebuilt on a configuration
    // change; null text is passed when the input field does not exist.
    new ChoosePageDialog(this.dialog.activity, true, this.dialog.choosePageValue != null ? this.dialog.choosePageValue.getText().toString() : null, this.numberOfPages, this.selectedPDFUri);
  }
}
