/*
 * Cancel listener for the rating prompt built in NotebooksBoardActivity$11; cancelling that prompt
 * clears communicationShown on the activity.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;

class NotebooksBoardActivity$11$1 implements DialogInterface.OnCancelListener {
    final NotebooksBoardActivity$11 this$1;
    NotebooksBoardActivity$11$1(final NotebooksBoardActivity$11 this$1) {
        this.this$1 = this$1;
    }

    public void onCancel(final DialogInterface dialog) {
        this.this$1.this$0.communicationShown = null;
    }
}
