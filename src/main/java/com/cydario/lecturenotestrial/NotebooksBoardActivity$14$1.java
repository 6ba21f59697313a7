/*
 * Cancel listener for the rating prompt built in NotebooksBoardActivity$14; cancelling that prompt
 * clears communicationShown on the activity.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;

class NotebooksBoardActivity$14$1 implements DialogInterface.OnCancelListener {
    final NotebooksBoardActivity$14 this$1;
    NotebooksBoardActivity$14$1(final NotebooksBoardActivity$14 this$1) {
        this.this$1 = this$1;
    }

    public void onCancel(final DialogInterface dialog) {
        this.this$1.this$0.communicationShown = null;
    }
}
