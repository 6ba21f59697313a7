/*
 * Clears the activity's communicationShown reference when a dialog is cancelled, the same reset
 * ChoosePageSetDialog's buttons perform.
 */
package com.cydario.lecturenotestrial;

import android.content.DialogInterface;

class CommunicationCancelListener implements DialogInterface.OnCancelListener
{
    private final NotebooksBoardActivity activity;

    CommunicationCancelListener(NotebooksBoardActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.communicationShown = null;
    }
}
