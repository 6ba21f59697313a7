/*
 * Handles the OK button of the go-to-page dialog. It closes the thumbnail grid if it is shown,
 * then scrolls the notebook view so the page held in the dialog's page field is in focus. Finally
 * it fades the focus marker and scroll bars out again.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;
import android.view.View;

class NotebookContentActivity$1GoToPageDialog$8 implements DialogInterface.OnClickListener {
   NotebookContentActivity$1GoToPageDialog$8(final NotebookContentActivity$1GoToPageDialog dialog, final NotebookContentActivity activity) {
      super();
      this.dialog = dialog;
      this.activity = activity;
   }
   
   @Override
   public void onClick(final DialogInterface dialog1, final int which) {
      // Clears the activity's record of the open dialog, which the dialog set just before showing
      // itself.
      this.dialog.activity.communicationShown = null;
      if (this.dialog.notebookOverviewGridView.getVisibility() == View.VISIBLE) {
         this.dialog.destroyNotebookOverviewGridView();
      }
      
      this.dialog.activity.scrollEffectCounter++;
      this.dialog.activity.notebookContentView.showPageInFocus();
      this.dialog.activity.notebookContentView.setScrollBars(1.0f);
      // The page offset runs along x when paper is fitted by height and along y otherwise: for
      // page 3 on paper 1000 units wide, a height fit gives an x offset of 3000 with y kept.
      switch (this.dialog.activity.notebook.getPaperFit()) {
         case Height:
         case HeightZoom:
            this.dialog.activity.notebookContentView.setOffset((float) this.dialog.page * this.dialog.activity.notebook.getPaperWidth(), this.dialog.activity.notebookContentView.getOffsetY());
            break;
         default:
            this.dialog.activity.notebookContentView.setOffset(this.dialog.activity.notebookContentView.getOffsetX(), (float) this.dialog.page * this.dialog.activity.notebook.getPaperHeight());
            break;
      }
      
      this.dialog.activity.focusMode = NotebookContentActivity.FocusMode.FocusExact;
      this.dialog.activity.notebookContentView.refresh();
      this.dialog.activity.fadeOutPageInFocusAndScrollBars();
   }
   final NotebookContentActivity$1GoToPageDialog dialog;
   final NotebookContentActivity activity;
}
