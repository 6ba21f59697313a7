/*
 * Handles the full-screen button of the go-to-page dialog by closing its thumbnail grid and
 * opening a new full-screen copy that keeps the page number typed so far.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;

class NotebookContentActivity$1GoToPageDialog$9 implements DialogInterface.OnClickListener {
   NotebookContentActivity$1GoToPageDialog$9(final NotebookContentActivity$1GoToPageDialog dialog, final NotebookContentActivity activity, final int numberOfPages) {
      super();
      this.dialog = dialog;
      this.activity = activity;
      this.numberOfPages = numberOfPages;
   }
   
   @Override
   public void onClick(final DialogInterface dialog1, final int which) {
      this.dialog.activity.communicationShown = null;
      // Zero is View.VISIBLE, so the grid's adapter and bitmap are released only while the grid is
      // shown.
      if (this.dialog.notebookOverviewGridView.getVisibility() == 0) {
         this.dialog.destroyNotebookOverviewGridView();
      }
      
      // Passing true for fullscreen keeps the new copy from adding this button again.
      new NotebookContentActivity$1GoToPageDialog(this.dialog.activity, true, this.dialog.goToPageValue != null ? this.dialog.goToPageValue.getText().toString() : null, this.numberOfPages);
   }
   final NotebookContentActivity$1GoToPageDialog dialog;
   final NotebookContentActivity activity;
   final int numberOfPages;
}
