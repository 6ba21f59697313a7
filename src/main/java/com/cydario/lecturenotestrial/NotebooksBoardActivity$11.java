/*
 * Handles a click on an item in the list of a Communication dialog. Picking item 0 or 1 closes
 * that dialog and opens a second Communication asking whether to rate an app in its store. The
 * four listeners $11$1 to $11$4 reach back through this$1: they read val$installer and clear the
 * activity's communicationShown when the prompt ends.
 */
package com.cydario.lecturenotestrial;

import android.view.View;
import android.widget.AdapterView;

class NotebooksBoardActivity$11 implements AdapterView.OnItemClickListener {
    final NotebooksBoardActivity this$0;
    final Communication val$communicationCode;
    final String val$installer;
    NotebooksBoardActivity$11(final NotebooksBoardActivity this$0, final Communication val$communicationCode, final String val$installer) {
        this.this$0 = this$0;
        this.val$communicationCode = val$communicationCode;
        this.val$installer = val$installer;
    }

    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // For every position, the list dialog is dismissed and communicationShown is cleared, so
        // any position other than 0 or 1 just closes it.
        this.val$communicationCode.dismiss();
        this.this$0.communicationShown = null;
        if (position == 0 || position == 1) {
            final Communication.Builder builder = new Communication.Builder(this.this$0);
            // Cancelable is true, so leaving the prompt without a button goes through $11$1, which
            // also clears communicationShown.
            builder.setMessage(R.string.notebooksboard_market_message2).setCancelable(true).setNegativeButton(R.string.general_no, new NotebooksBoardActivity$11$4(this)).setNeutralButton(R.string.general_later, new NotebooksBoardActivity$11$3(this)).setPositiveButton(R.string.general_yes, new NotebooksBoardActivity$11$2(this)).setOnCancelListener(new NotebooksBoardActivity$11$1(this));
            final Communication communication = builder.create();
            communication.setTitle(R.string.general_market_rating);
            // communicationShown is set before show, so the activity tracks the open prompt until
            // a button or cancel sets it back to null.
            this.this$0.communicationShown = communication;
            communication.show();
        }
    }
}
