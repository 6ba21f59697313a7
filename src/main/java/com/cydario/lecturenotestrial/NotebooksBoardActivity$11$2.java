/*
 * Handles the positive button of the rating prompt by opening a store listing in a store client
 * chosen from the val$installer string captured in NotebooksBoardActivity$11. It clears
 * communicationShown first and builds a VIEW intent. It starts a chooser only after checking that
 * some activity resolves that intent. Every failure path shows the same error snack.
 */
package com.cydario.lecturenotestrial;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class NotebooksBoardActivity$11$2 implements DialogInterface.OnClickListener {
    final NotebooksBoardActivity$11 this$1;
    NotebooksBoardActivity$11$2(final NotebooksBoardActivity$11 this$1) {
        this.this$1 = this$1;
    }

    public void onClick(final DialogInterface dialog, final int id) {
        this.this$1.this$0.communicationShown = null;
        Uri uri;
        if (this.this$1.val$installer.equals("Amazon")) {
            uri = Uri.parse("amzn://apps/android?p=com.cydario.pdfview");
        } else {
            uri = Uri.parse("market://details?id=com.cydario.pdfview");
        }
        final Intent ratingReviewIntent = new Intent("android.intent.action.VIEW", uri);
        // Resolving first avoids starting a chooser with no targets; when nothing resolves, the
        // else branch reports the error instead.
        if (this.this$1.this$0.getPackageManager().resolveActivity(ratingReviewIntent, 65536) != null) {
            try {
                // A chooser titled with general_view_link_title is started, not the bare intent,
                // so the user picks which app opens the link.
                this.this$1.this$0.startActivity(Intent.createChooser(ratingReviewIntent, this.this$1.this$0.getString(R.string.general_view_link_title)));
            }
            catch (ActivityNotFoundException e) {
                Snack.makeText(this.this$1.this$0, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
            }
            catch (Exception ex) {
                Snack.makeText(this.this$1.this$0, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
            }
            catch (Error err) {
                Snack.makeText(this.this$1.this$0, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
            }
        }
        else {
            Snack.makeText(this.this$1.this$0, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
        }
    }
}
