/*
 * When the page dialog is dismissed, clears the activity's communicationShown and destroys the
 * thumbnail grid if it is visible.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;

class NotebookContentActivity$1ChoosePageDialog$9
  implements DialogInterface.OnDismissListener
{
  final ChoosePageDialog dialog;
  final NotebookContentActivity activity;

  NotebookContentActivity$1ChoosePageDialog$9(ChoosePageDialog dialog, NotebookContentActivity activity)
  {
    this.dialog = dialog;
    this.activity = activity;
  }

  public void onDismiss(DialogInterface paramDialogInterface)
  {
    this.dialog.activity.communicationShown = null;
    // Visibility 0 is View.VISIBLE; a hidden grid is left alone.
    if (this.dialog.PDFThumbnailGridView.getVisibility() == 0) {
      this.dialog.destroyPDFThumbnailGridView();
    }
  }
}
