/*
 * Checked-change listener for the page-set dialog's toggles; only the invert-colors toggle has an
 * effect. It pushes its state into PDFThumbnailAdapter and refreshes the grid, but only while the
 * grid is visible and the adapter exists.
 */
package com.cydario.lecturenotestrial;

import android.widget.CompoundButton;

class NotebooksBoardActivity$1ChoosePageSetDialog$3 implements CompoundButton.OnCheckedChangeListener {
    final NotebooksBoardActivity._1ChoosePageSetDialog this$1;
    NotebooksBoardActivity$1ChoosePageSetDialog$3(final NotebooksBoardActivity._1ChoosePageSetDialog this$1) {
        this.this$1 = this$1;
    }

    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Changes reported for a disabled button are ignored.
        if (!buttonView.isEnabled()) {
            return;
        }
        if (buttonView.getId() == R.id.notebooksboardnotebookoverview_choosepageset_invertcolors && this.this$1.PDFThumbnailGridView.getVisibility() == 0 && this.this$1.PDFThumbnailAdapter != null) {
            // The adapter is told to rebuild its item views so the thumbnails redraw with the new
            // color setting.
            this.this$1.PDFThumbnailAdapter.setInvertColors(isChecked);
            this.this$1.PDFThumbnailAdapter.notifyDataSetChanged();
            this.this$1.PDFThumbnailGridView.invalidate();
        }
    }
}
