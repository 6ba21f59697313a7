/*
 * Touch listener that lets a view keep a gesture from its parent. On touch down it asks the parent
 * not to intercept. On up or cancel it lifts that request and has the dialog invalidate its
 * thumbnail grid. It always returns false, so the view still receives and handles the event
 * itself.
 */
package com.cydario.lecturenotestrial;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

class NotebooksBoardActivity$1ChoosePageSetDialog$4 implements View.OnTouchListener {
    final NotebooksBoardActivity._1ChoosePageSetDialog this$1;
    NotebooksBoardActivity$1ChoosePageSetDialog$4(final NotebooksBoardActivity._1ChoosePageSetDialog this$1) {
        this.this$1 = this$1;
    }

    public boolean onTouch(final View v, final MotionEvent event) {
        final ViewParent parent = v.getParent();
        switch (event.getActionMasked()) {
            // Action codes 1 and 3 (up and cancel) end the gesture; code 0 (down) starts it.
            case 1:
            case 3: {
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                this.this$1.invalidatePDFThumbnailGridView();
                break;
            }
            case 0: {
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                }
                break;
            }
        }
        return false;
    }
}
