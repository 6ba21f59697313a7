/*
 * Handles cancelling of the multiple-pages dialog by clearing the activity's communicationShown
 * field through the dialog; no pages are added on this path.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;

class NotebookContentActivity$1MultiplePagesDialog$2 implements DialogInterface.OnCancelListener {
    NotebookContentActivity$1MultiplePagesDialog$2(final NotebookContentActivity$1MultiplePagesDialog dialog, final NotebookContentActivity activity) {
        super();
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialoginterface) {
        this.dialog.activity.communicationShown = null;
    }

    final NotebookContentActivity$1MultiplePagesDialog dialog;
    final NotebookContentActivity activity;
}
