/*
 * Lets the notebook overview grid of a go-to-page dialog scroll by itself inside its parent, and
 * redraws the grid when a touch ends.
 */
package com.cydario.lecturenotestrial;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

class PageTouchListener implements View.OnTouchListener {

    final NotebookContentActivity$1GoToPageDialog goToPageDialog;
    
    PageTouchListener(NotebookContentActivity$1GoToPageDialog goToPageDialog) {
        
        this.goToPageDialog = goToPageDialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        ViewParent parent = v.getParent();

        switch (event.getActionMasked()) {

            // While a finger is down the parent may not take over the gesture; up or cancel gives
            // interception back.
            case MotionEvent.ACTION_DOWN:
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(false);
                goToPageDialog.invalidateNotebookOverviewGridView();
                break;
        }
        
        // Returning false leaves the event to the grid's own handling.
        return false;
    }
}
