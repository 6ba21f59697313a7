/*
 * Adds the chosen number of pages to the notebook off the UI thread, then updates the view on it.
 * doInBackground raises the activity's running flag around addPages and returns whether the add
 * succeeded. onPostExecute reports failure, sets focus and scrolling for the new page count and
 * redraws. It then dismisses the progress dialog that the OK listener opened, nulling it so a
 * later click can open another.
 */
package com.cydario.lecturenotestrial;

import android.os.AsyncTask;

class NotebookContentActivity$1MultiplePagesDialog$4$1AddMultiplePages extends AsyncTask<Integer, Void, Boolean> {
    NotebookContentActivity$1MultiplePagesDialog$4$1AddMultiplePages(final NotebookContentActivity$1MultiplePagesDialog$4 listener) {
        super();
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(final Integer... params) {
        // The flag is lowered again before returning, on success and on failure alike.
        this.listener.dialog.activity.addDeleteMoveOrAddRemoveExchangeMergeRunning = true;
        boolean ok;
        // A missing notebook or a count of zero or less, e.g. when the 8-page cap left nothing to
        // add, gives false without calling addPages.
        ok = (this.listener.dialog.activity.notebook != null && this.listener.dialog.pages > 0) ? this.listener.dialog.activity.notebook.addPages(this.listener.dialog.pages) : false;
        ok &= this.listener.dialog.activity.notebook != null;
        if (ok && this.listener.dialog.activity.advancement != null) {
            this.listener.dialog.activity.advancement.sleep();
        }
        this.listener.dialog.activity.addDeleteMoveOrAddRemoveExchangeMergeRunning = false;
        return ok;
    }

    @Override
    public void onPostExecute(final Boolean show) {
        if (!show) {
            Snack.makeText(this.listener.dialog.activity, R.string.general_cannot_add_multiple_pages_toast, Snack.Type.Error).show();
        }
        if (this.listener.dialog.activity.notebook != null && this.listener.dialog.activity.notebookContentView != null) {
            if (show) {
                // One page after a successful add means the notebook had been empty, so page 1 is
                // focused and the view refocused; with more pages the current offsets are kept and
                // focus is exact.
                switch (this.listener.dialog.activity.notebook.getNumberOfPages()) {
                    case 0:
                        break;
                    case 1:
                        this.listener.dialog.activity.notebook.setPageInFocus(1);
                        this.listener.dialog.activity.notebookContentView.refocus(false);
                        this.listener.dialog.activity.scrollEffectCounter++;
                        this.listener.dialog.activity.notebookContentView.showPageInFocus();
                        this.listener.dialog.activity.notebookContentView.setScrollBars(1.0f);
                        this.listener.dialog.activity.focusMode = NotebookContentActivity.FocusMode.FocusOnPage;
                        break;
                    default:
                        this.listener.dialog.activity.scrollEffectCounter++;
                        this.listener.dialog.activity.notebookContentView.showPageInFocus();
                        this.listener.dialog.activity.notebookContentView.setScrollBars(1.0f);
                        this.listener.dialog.activity.notebookContentView.setOffset(this.listener.dialog.activity.notebookContentView.getOffsetX(), this.listener.dialog.activity.notebookContentView.getOffsetY());
                        this.listener.dialog.activity.focusMode = NotebookContentActivity.FocusMode.FocusExact;
                }
                // Passes the first new page number: 5 pages after adding 3 gives 3.
                this.listener.dialog.activity.plusAppended(this.listener.dialog.activity.notebook.getNumberOfPages() - this.listener.dialog.pages + 1);
            }

            // drawView(true) pairs with the drawView(false) made before the task started, and runs
            // even when adding failed.
            this.listener.dialog.activity.notebookContentView.drawView(true);
            this.listener.dialog.activity.notebookContentView.refresh();
            if (show) {
                this.listener.dialog.activity.fadeOutPageInFocusAndScrollBars();
            }
        }

        // Nulling advancement lets the OK listener's null check start the next add.
        if (this.listener.dialog.activity.advancement != null) {
            this.listener.dialog.activity.advancement.dismiss();
        }
        this.listener.dialog.activity.advancement = null;
    }

    final NotebookContentActivity$1MultiplePagesDialog$4 listener;
}
