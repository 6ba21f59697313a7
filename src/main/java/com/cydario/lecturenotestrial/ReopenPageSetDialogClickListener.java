/*
 * Handles a dialog button by closing the current page-set dialog's state and constructing a fresh
 * page-set dialog for the same PDF. The URI and page count are captured at construction and
 * reused, while the range text is read from the old dialog at click time.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

class ReopenPageSetDialogClickListener
    implements DialogInterface.OnClickListener
{
    private NotebooksBoardActivity._1ChoosePageSetDialog dialog;
    private NotebooksBoardActivity activity;
    /**
     * Captured when the listener is built, so they stay fixed even if the old dialog's own values
     * change later.
     */
    private Uri selectedPdfUri;
    private int numberOfPages;


    ReopenPageSetDialogClickListener (NotebooksBoardActivity._1ChoosePageSetDialog __dialog, NotebooksBoardActivity __activity,
        Uri __selectedPdfUri, int __numberOfPages)
    {
        super ();

        dialog = __dialog;
        activity = __activity;
        selectedPdfUri = __selectedPdfUri;
        numberOfPages = __numberOfPages;
    }


    @Override
    public void onClick (DialogInterface _dialog, int which)
    {
        dialog.activity.communicationShown = null;
        if (dialog.PDFThumbnailGridView.getVisibility () == View.VISIBLE)
            dialog.destroyPDFThumbnailGridView ();
        // Passes the current range text, or null when there is no range field, along with the
        // captured page count and URI.
        new NotebooksBoardActivity._1ChoosePageSetDialog (dialog.activity, true, dialog.subsetValue != null
            ? dialog.subsetValue.getText ().toString () : null, numberOfPages, selectedPdfUri);
    }
}
