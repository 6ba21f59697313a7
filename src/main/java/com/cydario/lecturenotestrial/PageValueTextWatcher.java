/*
 * Checks what is typed into a go-to-page dialog's page field. A valid page number moves the label,
 * seek bar, radio buttons and overview grid to that page; any other text selects the seek bar
 * instead.
 */
package com.cydario.lecturenotestrial;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.Locale;

class PageValueTextWatcher implements TextWatcher {

    final NotebookContentActivity$1GoToPageDialog goToPageDialog;

    PageValueTextWatcher(NotebookContentActivity$1GoToPageDialog goToPageDialog) {
        
        this.goToPageDialog = goToPageDialog;
    }

    /**
     * Parses s into pageValue and returns true only for a page in 1..numberOfPages. An
     * out-of-range number returns false but stays in pageValue (for example 12 with 10 pages), so
     * readers must recheck the range; empty text or "-" fails parsing and leaves pageValue as it
     * was.
     */
    private boolean handleString(String s) {
        
        try {
            
            goToPageDialog.pageValue = Integer.parseInt(s);
            if (goToPageDialog.pageValue < 1 || goToPageDialog.pageValue > goToPageDialog.numberOfPages)
                throw new NumberFormatException();
            
            return true;
        }
        catch (Exception | Error e) {

            return false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        EditableTools.removeSpans(s);

        String pageText = s.toString();

        // Reset first, so text that fails parsing leaves 0, which PageSourceClickListener treats
        // as out of range.
        goToPageDialog.pageValue = 0;

        // fall back to the seek bar if the text holds other characters or no valid page number
        boolean mustUseSeekBar = ((pageText.replaceAll("[0-9,-]", "")).length() != 0);
        // handleString runs only when the text holds nothing but digits, commas and hyphens;
        // ranges such as 3-5 or lists such as 1,2 still fail parsing and fall back to the seek
        // bar.
        mustUseSeekBar |= (!mustUseSeekBar && !handleString(pageText));

        if (mustUseSeekBar) {
            
            goToPageDialog.seekbar.setChecked(true);
            goToPageDialog.edittext.setChecked(false);
        }
        else {
            
            // With 10 pages, typing 7 shows 7 in the label, sets progress 6 and selects the text
            // field button.
            String pageString = String.format(Locale.ENGLISH, "%d", goToPageDialog.pageValue);
            goToPageDialog.goToPageText.setText(pageString);

            goToPageDialog.goToPage.setProgress(goToPageDialog.pageValue - 1);

            goToPageDialog.seekbar.setChecked(false);
            goToPageDialog.edittext.setChecked(true);
            
            if (goToPageDialog.notebookOverviewGridView.getVisibility() == View.VISIBLE) {
                
                // Only the typed page's overview stays tagged, and the grid scrolls to it.
                for (int i = 1;i <= goToPageDialog.numberOfPages; i++)
                    goToPageDialog.notebookOverviews.get(i - 1).setTagged((i == goToPageDialog.pageValue));

                goToPageDialog.notebookOverviewGridView.setSelection(goToPageDialog.pageValue - 1);

                for (int i = 0; i < goToPageDialog.notebookOverviewGridView.getChildCount(); i++) {

                    View child = goToPageDialog.notebookOverviewGridView.getChildAt(i);
                    if (child != null)
                        child.invalidate();
                }

                goToPageDialog.notebookOverviewGridView.invalidate();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
