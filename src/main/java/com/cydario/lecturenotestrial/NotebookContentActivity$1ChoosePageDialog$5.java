/*
 * Tapping a thumbnail selects its page: the grid position becomes a page number, which is shown in
 * the label, the input field and the seekbar, and the seekbar choice is checked.
 */
package com.cydario.lecturenotestrial;

import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

class NotebookContentActivity$1ChoosePageDialog$5
  implements AdapterView.OnItemClickListener
{
  final ChoosePageDialog dialog;

  NotebookContentActivity$1ChoosePageDialog$5(ChoosePageDialog dialog)
  {
    this.dialog = dialog;
  }

  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // Positions are 0-based and clamped to 1..numberOfPages, so position 0 gives page 1.
    this.dialog.page = Math.min(Math.max(paramInt + 1, 1), this.dialog.numberOfPages);
    String str = String.format(Locale.ENGLISH, "%d", new Object[] { this.dialog.page });
    this.dialog.choosePageText.setText(str);
    this.dialog.choosePageValue.setText(str);
    this.dialog.choosePageValue.setSelection(str.length());
    this.dialog.choosePage.setProgress(-1 + this.dialog.page);
    this.dialog.seekbar.setChecked(true);
    this.dialog.edittext.setChecked(false);
  }
}
