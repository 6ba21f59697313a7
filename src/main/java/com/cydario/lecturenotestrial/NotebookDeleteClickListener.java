/*
 * Handles a dialog button that deletes the notebook whose path and name were stored under the
 * NotebookImportPDF keys, then rebuilds the notebooks board. Before that, it resets
 * communicationShown, removes a visible thumbnail grid and clears the delayedTunnel flag.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

class NotebookDeleteClickListener
    implements DialogInterface.OnClickListener
{
    private NotebooksBoardActivity._1ChoosePageSetDialog dialog;
    private NotebooksBoardActivity activity;


    NotebookDeleteClickListener (NotebooksBoardActivity._1ChoosePageSetDialog __dialog, NotebooksBoardActivity __activity)
    {
        super ();

        dialog = __dialog;
        activity = __activity;
    }


    @Override
    public void onClick (DialogInterface _dialog, int which)
    {
        dialog.activity.communicationShown = null;
        if (dialog.PDFThumbnailGridView.getVisibility () == View.VISIBLE)
            dialog.destroyPDFThumbnailGridView ();
        dialog.activity.getSharedPreferences ("LectureNotes", Context.MODE_PRIVATE).edit ()
            .putBoolean ("NotebookContent:delayedTunnel", false).commit ();
        String path = dialog.activity.getSharedPreferences ("LectureNotes", Context.MODE_PRIVATE)
            .getString ("NotebookImportPDF:path", "");
        // Both values default to an empty string; an empty name skips the deletion and the
        // rebuild, while an empty path is still passed on.
        String name = dialog.activity.getSharedPreferences ("LectureNotes", Context.MODE_PRIVATE)
            .getString ("NotebookImportPDF:name", "");
        if (!name.isEmpty ())
        {
            new Notebook (dialog.activity, path, name).delete ();
            // The board is rebuilt after the deletion so that it no longer lists the deleted
            // notebook.
            dialog.activity.createNotebooksBoard ();
        }
    }
}
