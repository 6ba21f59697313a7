/*
 * Turns a tap on a notebook overview cell into the selected page of a go-to-page dialog and copies
 * that page into the label, the text field and the seek bar.
 */
package com.cydario.lecturenotestrial;

import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

class PageItemClickListener implements AdapterView.OnItemClickListener {

    final NotebookContentActivity$1GoToPageDialog goToPageDialog;
    
    PageItemClickListener(NotebookContentActivity$1GoToPageDialog goToPageDialog) {
        
        this.goToPageDialog = goToPageDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
     
        // Position 0 is page 1, and the result is clamped to 1..numberOfPages, so position 4 gives
        // page 5.
        goToPageDialog.page = Math.min(Math.max(position + 1, 1), goToPageDialog.numberOfPages);

        String pageString = String.format(Locale.ENGLISH, "%d", goToPageDialog.page);
        goToPageDialog.goToPageText.setText(pageString);
        goToPageDialog.goToPageValue.setText(pageString);
        goToPageDialog.goToPageValue.setSelection(pageString.length());

        goToPageDialog.goToPage.setProgress(goToPageDialog.page - 1);

        // A tap counts as seek bar input, so that radio button is selected.
        goToPageDialog.seekbar.setChecked(true);
        goToPageDialog.edittext.setChecked(false);
    }
}
