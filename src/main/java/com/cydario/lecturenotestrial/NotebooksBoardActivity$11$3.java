/*
 * Neutral (later) button listener of the rating prompt from NotebooksBoardActivity$11; it only
 * clears communicationShown and opens nothing.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;

class NotebooksBoardActivity$11$3 implements DialogInterface.OnClickListener {
    final NotebooksBoardActivity$11 this$1;
    NotebooksBoardActivity$11$3(final NotebooksBoardActivity$11 this$1) {
        this.this$1 = this$1;
    }

    public void onClick(final DialogInterface dialog, final int id) {
        this.this$1.this$0.communicationShown = null;
    }
}
