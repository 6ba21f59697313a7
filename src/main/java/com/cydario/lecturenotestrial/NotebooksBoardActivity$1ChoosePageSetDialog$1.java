/*
 * Handles clicks on the all and subset choices of the page-set dialog, keeping the two choices
 * exclusive and the page thumbnails' tags in step. Choosing all tags every page. Choosing subset
 * tags only pages listed in pageSubset, and falls back to the all behaviour when pageSubset is
 * empty. Thumbnail work runs only while PDFThumbnailGridView is visible. Each pass ends by
 * invalidating the grid's current children and then the grid, so the new tags get drawn.
 */
package com.cydario.lecturenotestrial;

import android.view.View;

class NotebooksBoardActivity$1ChoosePageSetDialog$1 implements View.OnClickListener {
    final NotebooksBoardActivity._1ChoosePageSetDialog this$1;
    NotebooksBoardActivity$1ChoosePageSetDialog$1(final NotebooksBoardActivity._1ChoosePageSetDialog this$1) {
        this.this$1 = this$1;
    }

    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.notebooksboardnotebookoverview_choosepageset_all: {
                // subset is unchecked so that only the all choice stays selected.
                this.this$1.subset.setChecked(false);
                // Tags are touched only while the grid is visible (visibility 0); otherwise only
                // the check state changes.
                if (this.this$1.PDFThumbnailGridView.getVisibility() == 0) {
                    // Pages are numbered from 1 while PDFThumbnails is indexed from 0, so page i
                    // is PDFThumbnails.get(i - 1); the list must hold at least numberOfPages
                    // entries.
                    for (int i = 1; i <= this.this$1.numberOfPages; ++i) {
                        this.this$1.PDFThumbnails.get(i - 1).setTagged(true);
                    }
                    // Only the children the grid currently holds are invalidated here, followed by
                    // the grid itself.
                    for (int i = 0; i < this.this$1.PDFThumbnailGridView.getChildCount(); ++i) {
                        final View child = this.this$1.PDFThumbnailGridView.getChildAt(i);
                        if (child != null) {
                            child.invalidate();
                        }
                    }
                    this.this$1.PDFThumbnailGridView.invalidate();
                    break;
                }
                break;
            }
            case R.id.notebooksboardnotebookoverview_choosepageset_subset: {
                // A subset choice only applies if the typed text produced at least one page.
                if (this.this$1.pageSubset.size() > 0) {
                    this.this$1.all.setChecked(false);
                    if (this.this$1.PDFThumbnailGridView.getVisibility() == 0) {
                        for (int i = 1; i <= this.this$1.numberOfPages; ++i) {
                            // Page i is tagged only if pageSubset contains it; e.g. pageSubset {2,
                            // 3} with 4 pages tags pages 2 and 3 and untags 1 and 4.
                            this.this$1.PDFThumbnails.get(i - 1).setTagged(this.this$1.pageSubset.contains(i));
                        }
                        for (int i = 0; i < this.this$1.PDFThumbnailGridView.getChildCount(); ++i) {
                            final View child = this.this$1.PDFThumbnailGridView.getChildAt(i);
                            if (child != null) {
                                child.invalidate();
                            }
                        }
                        this.this$1.PDFThumbnailGridView.invalidate();
                        break;
                    }
                    break;
                }
                // With pageSubset empty, the subset choice cannot apply, so it is unchecked and
                // every page is tagged exactly as for all.
                this.this$1.subset.setChecked(false);
                if (this.this$1.PDFThumbnailGridView.getVisibility() == 0) {
                    for (int i = 1; i <= this.this$1.numberOfPages; ++i) {
                        this.this$1.PDFThumbnails.get(i - 1).setTagged(true);
                    }
                    for (int i = 0; i < this.this$1.PDFThumbnailGridView.getChildCount(); ++i) {
                        final View child = this.this$1.PDFThumbnailGridView.getChildAt(i);
                        if (child != null) {
                            child.invalidate();
                        }
                    }
                    this.this$1.PDFThumbnailGridView.invalidate();
                    break;
                }
                break;
            }
        }
    }
}
