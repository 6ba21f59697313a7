/*
 * Handles a click on an item in the list of a Communication dialog. Choosing item 0 or 1 replaces
 * that dialog with a prompt, built from notebooksboard_market_message3, asking to rate an app.
 * Listeners $14$1 to $14$4 use this$1 to read val$installer and to clear the activity's
 * communicationShown when the prompt ends.
 */
package com.cydario.lecturenotestrial;

import android.view.View;
import android.widget.AdapterView;

class NotebooksBoardActivity$14 implements AdapterView.OnItemClickListener {
    final NotebooksBoardActivity this$0;
    final Communication val$communicationCode;
    final String val$installer;
    NotebooksBoardActivity$14(final NotebooksBoardActivity this$0, final Communication val$communicationCode, final String val$installer) {
        this.this$0 = this$0;
        this.val$communicationCode = val$communicationCode;
        this.val$installer = val$installer;
    }

    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Dismissal and clearing happen for every position, so positions other than 0 and 1 only
        // close the list dialog.
        this.val$communicationCode.dismiss();
        this.this$0.communicationShown = null;
        if (position == 0 || position == 1) {
            final Communication.Builder builder = new Communication.Builder(this.this$0);
            builder.setMessage(R.string.notebooksboard_market_message3).setCancelable(true).setNegativeButton(R.string.general_no, new NotebooksBoardActivity$14$4(this)).setNeutralButton(R.string.general_later, new NotebooksBoardActivity$14$3(this)).setPositiveButton(R.string.general_yes, new NotebooksBoardActivity$14$2(this)).setOnCancelListener(new NotebooksBoardActivity$14$1(this));
            final Communication communication = builder.create();
            communication.setTitle(R.string.general_market_rating);
            // The prompt is recorded in communicationShown before it is shown; its buttons and its
            // cancel listener each reset the field to null.
            this.this$0.communicationShown = communication;
            communication.show();
        }
    }
}
