/*
 * Negative (no) button listener of the rating prompt from NotebooksBoardActivity$14; it only
 * clears communicationShown and opens nothing.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;

class NotebooksBoardActivity$14$4 implements DialogInterface.OnClickListener {
    final NotebooksBoardActivity$14 this$1;
    NotebooksBoardActivity$14$4(final NotebooksBoardActivity$14 this$1) {
        this.this$1 = this$1;
    }

    public void onClick(final DialogInterface dialog, final int id) {
        this.this$1.this$0.communicationShown = null;
    }
}
