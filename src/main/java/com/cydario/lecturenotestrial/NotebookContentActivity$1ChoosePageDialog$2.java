/*
 * Keeps the dialog in step while the seekbar moves: progress becomes a 1-based page, which is
 * written to the label and the input field. The seekbar choice is then checked, and if the
 * thumbnail grid is visible the matching thumbnail is tagged and scrolled to.
 */
package com.cydario.lecturenotestrial;

import android.view.View;
import android.widget.SeekBar;

import java.util.Locale;

class NotebookContentActivity$1ChoosePageDialog$2
  implements SeekBar.OnSeekBarChangeListener
{
  final ChoosePageDialog dialog;

  NotebookContentActivity$1ChoosePageDialog$2(ChoosePageDialog dialog)
  {
    this.dialog = dialog;
  }

  public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // Progress is 0-based, so progress 4 gives page 5.
    this.dialog.page = 1 + paramInt;
    String str = String.format(Locale.ENGLISH, "%d", new Object[] { this.dialog.page });
    this.dialog.choosePageText.setText(str);
    this.dialog.choosePageValue.setText(str);
    this.dialog.choosePageValue.setSelection(str.length());
    this.dialog.seekbar.setChecked(true);
    this.dialog.edittext.setChecked(false);
    if (this.dialog.PDFThumbnailGridView.getVisibility() == 0)
    {
      int i = 1;
      while (i <= this.dialog.numberOfPages)
      {
        // Only the thumbnail at index page-1 is tagged, so PDFThumbnails must hold numberOfPages
        // entries.
        this.dialog.PDFThumbnails.get(i - 1).setTagged(i == this.dialog.page);
        i++;
      }
      this.dialog.PDFThumbnailGridView.setSelection(-1 + this.dialog.page);
      // Visible grid children are redrawn so the changed tags show at once.
      for (int j = 0; j < this.dialog.PDFThumbnailGridView.getChildCount(); j++)
      {
        View localView = this.dialog.PDFThumbnailGridView.getChildAt(j);
        if (localView != null) {
          localView.invalidate();
        }
      }
      this.dialog.PDFThumbnailGridView.invalidate();
    }
  }
  
  public void onStartTrackingTouch(SeekBar paramSeekBar) {}
  
  public void onStopTrackingTouch(SeekBar paramSeekBar) {}
}
