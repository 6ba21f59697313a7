/*
 * Handles the positive button of the second rating prompt by opening a store listing in a store
 * client chosen from the val$installer string captured in NotebooksBoardActivity$14. It clears
 * communicationShown and builds a VIEW intent. It launches a chooser only once the package manager
 * resolves that intent. Every failure path, whether nothing resolves or the start throws, shows
 * the same error snack.
 */
package com.cydario.lecturenotestrial;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class NotebooksBoardActivity$14$2 implements DialogInterface.OnClickListener {
    final NotebooksBoardActivity$14 this$1;
    NotebooksBoardActivity$14$2(final NotebooksBoardActivity$14 this$1) {
        this.this$1 = this$1;
    }

    public void onClick(final DialogInterface dialog, final int id) {
        this.this$1.this$0.communicationShown = null;
        Uri uri;
        if (this.this$1.val$installer.equals("Amazon")) {
            uri = Uri.parse("amzn://apps/android?p=com.cydario.lecturepresentations");
        } else {
            uri = Uri.parse("market://details?id=com.cydario.lecturepresentations");
        }
        final Intent ratingReviewIntent = new Intent("android.intent.action.VIEW", uri);
        // Checking resolveActivity first means a device with no matching app gets the error snack
        // instead of an empty chooser.
        if (this.this$1.this$0.getPackageManager().resolveActivity(ratingReviewIntent, 65536) != null) {
            try {
                // A chooser titled with general_view_link_title lets the user pick the app that
                // opens the listing.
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
