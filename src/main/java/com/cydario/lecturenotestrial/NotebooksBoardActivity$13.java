/*
 * Clears the board activity's communicationShown field when this dialog button is clicked, leaving
 * no dialog recorded as open.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;

class NotebooksBoardActivity$13 implements DialogInterface.OnClickListener {
    final NotebooksBoardActivity this$0;
    NotebooksBoardActivity$13(final NotebooksBoardActivity this$0) {
        this.this$0 = this$0;
    }

    public void onClick(final DialogInterface dialog, final int id) {
        this.this$0.communicationShown = null;
    }
}
