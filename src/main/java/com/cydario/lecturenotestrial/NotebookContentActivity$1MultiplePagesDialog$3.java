/*
 * Handles a button of the multiple-pages dialog that adds nothing: it only clears the activity's
 * communicationShown field, the same step the cancel listener takes.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;

class NotebookContentActivity$1MultiplePagesDialog$3 implements DialogInterface.OnClickListener {
   NotebookContentActivity$1MultiplePagesDialog$3(final NotebookContentActivity$1MultiplePagesDialog dialog, final NotebookContentActivity activity) {
      super();
      this.dialog = dialog;
      this.activity = activity;
   }

   @Override
   public void onClick(final DialogInterface dialog, final int which) {
      this.dialog.activity.communicationShown = null;
   }

   final NotebookContentActivity$1MultiplePagesDialog dialog;
   final NotebookContentActivity activity;
}
