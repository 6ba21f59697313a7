/*
 * Resets communicationShown and removes the thumbnail grid if it is visible whenever the page-set
 * dialog is dismissed, whichever button or action closed it.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;
import android.view.View;

class PageSetDismissListener
    implements DialogInterface.OnDismissListener
{
    private NotebooksBoardActivity._1ChoosePageSetDialog dialog;
    private NotebooksBoardActivity activity;


    PageSetDismissListener (NotebooksBoardActivity._1ChoosePageSetDialog __dialog, NotebooksBoardActivity __activity)
    {
        super ();

        dialog = __dialog;
        activity = __activity;
    }


    @Override
    public void onDismiss (DialogInterface _dialog)
    {
        dialog.activity.communicationShown = null;
        if (dialog.PDFThumbnailGridView.getVisibility () == View.VISIBLE)
            dialog.destroyPDFThumbnailGridView ();
    }
}
