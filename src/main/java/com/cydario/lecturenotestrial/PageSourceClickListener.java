/*
 * Handles clicks on the two radio buttons that choose between seek bar input and typed page input
 * in a go-to-page dialog.
 */
package com.cydario.lecturenotestrial;

import android.view.View;

class PageSourceClickListener implements View.OnClickListener {

    final NotebookContentActivity$1GoToPageDialog goToPageDialog;

    PageSourceClickListener(NotebookContentActivity$1GoToPageDialog goToPageDialog) {
        
        this.goToPageDialog = goToPageDialog;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.notebookcontent_gotopage_seekbar:
                goToPageDialog.edittext.setChecked(false);
                break;

            // The text field button stays selected only when pageValue is a page in
            // 1..numberOfPages; for a value such as 0, which is left after unusable text, it is
            // unchecked again.
            case R.id.notebookcontent_gotopage_edittext:
                if (goToPageDialog.pageValue >= 1 && goToPageDialog.pageValue <= goToPageDialog.numberOfPages)
                    goToPageDialog.seekbar.setChecked(false);
                else
                    goToPageDialog.edittext.setChecked(false);
                break;
        }
    }
}
