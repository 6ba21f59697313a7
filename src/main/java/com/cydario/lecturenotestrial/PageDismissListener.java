/*
 * When a go-to-page dialog is dismissed, clears the activity's record of the shown communication
 * and releases the notebook overview grid if it is visible.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;
import android.view.View;

class PageDismissListener implements DialogInterface.OnDismissListener {

    final NotebookContentActivity$1GoToPageDialog goToPageDialog;
    final NotebookContentActivity activity;

    PageDismissListener(NotebookContentActivity$1GoToPageDialog goToPageDialog, NotebookContentActivity activity) {
        
        this.goToPageDialog = goToPageDialog;
        this.activity = activity;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {

        // Reads the activity through the dialog, not through the activity field.
        goToPageDialog.activity.communicationShown = null;

        if (goToPageDialog.notebookOverviewGridView.getVisibility() == View.VISIBLE)
            goToPageDialog.destroyNotebookOverviewGridView();
    }
}
