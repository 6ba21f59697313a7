/*
 * Clears the board activity's communicationShown field when this dialog button is clicked, so no
 * dialog is recorded as open.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;

class NotebooksBoardActivity$10 implements DialogInterface.OnClickListener {
    final NotebooksBoardActivity this$0;
    NotebooksBoardActivity$10(final NotebooksBoardActivity this$0) {
        this.this$0 = this$0;
    }

    public void onClick(final DialogInterface dialog, final int id) {
        this.this$0.communicationShown = null;
    }
}
