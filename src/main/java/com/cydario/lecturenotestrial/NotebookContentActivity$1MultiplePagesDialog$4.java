/*
 * Handles OK in the multiple-pages dialog. It caps the request, opens a non-cancelable progress
 * dialog and starts the task that adds the pages in the background.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;

class NotebookContentActivity$1MultiplePagesDialog$4 implements DialogInterface.OnClickListener {
    NotebookContentActivity$1MultiplePagesDialog$4(final NotebookContentActivity$1MultiplePagesDialog dialog, final NotebookContentActivity activity) {
        super();
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.dialog.activity.communicationShown = null;
        // the trial version keeps notebooks at 8 pages or fewer
        if (this.dialog.activity.notebook.getNumberOfPages() + this.dialog.pages > 8) {
            Snack.makeText(this.dialog.activity, R.string.general_add_page_trialversion_toast, Snack.Type.Error).show();
            // Example: with 6 pages and 5 requested the total would be 11, so pages becomes 2;
            // with 8 pages already it becomes 0 and the task then reports failure.
            this.dialog.pages = 8 - this.dialog.activity.notebook.getNumberOfPages();
        }
        // A progress dialog that is still set means an add is running, so a second click starts
        // nothing; the task clears it when done.
        if (this.dialog.activity.advancement == null) {
            try {
                this.dialog.activity.advancement = new Advancement(this.dialog.activity);
                this.dialog.activity.advancement.setProgressStyle(0);
                this.dialog.activity.advancement.setCancelable(false);
                this.dialog.activity.advancement.setTitle(R.string.notebookcontent_add_multiple_pages_progress_title);
                this.dialog.activity.advancement.setMessage(R.string.general_writing_progress_message);
                // Drawing is switched off before the pages change and switched back on in the
                // task's onPostExecute.
                this.dialog.activity.notebookContentView.drawView(false);
                this.dialog.activity.advancement.show();

                // The task reads its count from the dialog, so no parameters are passed.
                new NotebookContentActivity$1MultiplePagesDialog$4$1AddMultiplePages(this).execute(new Integer[0]);
            } catch (final Exception | Error e) {
            }
        }
    }

    final NotebookContentActivity$1MultiplePagesDialog dialog;
    final NotebookContentActivity activity;
}
