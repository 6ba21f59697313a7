/*
 * When the positive button of a go-to-page dialog is pressed, clears the activity's shown
 * communication and releases the notebook overview grid if it is visible; no page navigation
 * happens here.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;
import android.view.View;

class PagePositiveButtonListener implements DialogInterface.OnClickListener {

    final NotebookContentActivity$1GoToPageDialog goToPageDialog;
    final NotebookContentActivity activity;
    
    PagePositiveButtonListener(NotebookContentActivity$1GoToPageDialog goToPageDialog, NotebookContentActivity activity) {
        
        this.goToPageDialog = goToPageDialog;
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
        
        goToPageDialog.activity.communicationShown = null;

        // The visibility check limits the release to a dialog whose overview grid is shown.
        if (goToPageDialog.notebookOverviewGridView.getVisibility() == View.VISIBLE)
            goToPageDialog.destroyNotebookOverviewGridView();
    }
}
