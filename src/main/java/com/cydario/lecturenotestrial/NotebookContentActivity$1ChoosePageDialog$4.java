/*
 * Stops the parent from intercepting gestures while a finger is down on the view. On release or
 * cancel it gives interception back and asks the dialog to redraw its thumbnail grid.
 */
package com.cydario.lecturenotestrial;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

class NotebookContentActivity$1ChoosePageDialog$4
  implements View.OnTouchListener
{
  final ChoosePageDialog dialog;

  NotebookContentActivity$1ChoosePageDialog$4(ChoosePageDialog dialog)
  {
    this.dialog = dialog;
  }

  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    ViewParent localViewParent = paramView.getParent();
    switch (paramMotionEvent.getActionMasked())
    {
    case MotionEvent.ACTION_DOWN:
      if (localViewParent != null) {
        localViewParent.requestDisallowInterceptTouchEvent(true);
      }
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      if (localViewParent != null) {
        localViewParent.requestDisallowInterceptTouchEvent(false);
      }
      this.dialog.invalidatePDFThumbnailGridView();
      break;
    }
    // Returning false leaves the event to the view's own handling.
    return false;
  }
}
