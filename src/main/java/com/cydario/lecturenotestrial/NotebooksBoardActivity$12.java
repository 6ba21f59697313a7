/*
 * Cancel listener on a board activity dialog; cancelling only sets the activity's
 * communicationShown back to null.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;

class NotebooksBoardActivity$12 implements DialogInterface.OnCancelListener {
    final NotebooksBoardActivity this$0;
    NotebooksBoardActivity$12(final NotebooksBoardActivity this$0) {
        this.this$0 = this$0;
    }

    public void onCancel(final DialogInterface dialog) {
        this.this$0.communicationShown = null;
    }
}
