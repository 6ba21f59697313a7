/*
 * Keeps a go-to-page dialog in step with its seek bar. Each progress change sets the page, updates
 * the label and text field, selects the seek bar radio button and, when the overview grid is
 * shown, moves the tag and the grid selection to that page.
 */
package com.cydario.lecturenotestrial;

import android.view.View;
import android.widget.SeekBar;

import java.util.Locale;

class PageSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final NotebookContentActivity$1GoToPageDialog goToPageDialog;

    PageSeekBarListener(NotebookContentActivity$1GoToPageDialog goToPageDialog) {
        
        this.goToPageDialog = goToPageDialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Progress is zero-based, so progress 0 is page 1 and progress 9 is page 10.
        goToPageDialog.page = progress + 1;

        String pageString = String.format(Locale.ENGLISH, "%d", goToPageDialog.page);
        goToPageDialog.goToPageText.setText(pageString);
        goToPageDialog.goToPageValue.setText(pageString);
        goToPageDialog.goToPageValue.setSelection(pageString.length());
        
        goToPageDialog.seekbar.setChecked(true);
        goToPageDialog.edittext.setChecked(false);
        
        if (goToPageDialog.notebookOverviewGridView.getVisibility() == View.VISIBLE) {
            
            // Tags the current page's overview and untags the others, so notebookOverviews must
            // hold at least numberOfPages entries.
            for (int i = 1; i <= goToPageDialog.numberOfPages; i++)
                goToPageDialog.notebookOverviews.get(i - 1).setTagged((i == goToPageDialog.page));
            
            goToPageDialog.notebookOverviewGridView.setSelection(goToPageDialog.page - 1);

            // Visible cells are invalidated one by one so their changed tag state is drawn.
            for (int i = 0; i < goToPageDialog.notebookOverviewGridView.getChildCount(); i++) {
            
                View child = goToPageDialog.notebookOverviewGridView.getChildAt(i);
                if (child != null)
                    child.invalidate();
            }

            goToPageDialog.notebookOverviewGridView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
