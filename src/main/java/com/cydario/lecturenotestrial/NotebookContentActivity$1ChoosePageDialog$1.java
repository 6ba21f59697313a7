/*
 * Clicks on the dialog's two choice views decide which one stays checked, using the typed page
 * value as the test.
 */
package com.cydario.lecturenotestrial;

import android.view.View;

class NotebookContentActivity$1ChoosePageDialog$1
  implements View.OnClickListener
{
  final ChoosePageDialog dialog;

  NotebookContentActivity$1ChoosePageDialog$1(ChoosePageDialog dialog)
  {
    this.dialog = dialog;
  }

  public void onClick(View paramView)
  {
    int id = paramView.getId();
    if (id != R.id.notebookcontent_choosepage_edittext)
    {
      if (id == R.id.notebookcontent_choosepage_seekbar) {
        this.dialog.edittext.setChecked(false);
      }
      return;
    }
    // A typed page in 1..numberOfPages keeps the edittext choice and clears the seekbar one;
    // otherwise the edittext choice is cleared, since afterTextChanged leaves pageValue at 0 for
    // unusable text.
    if ((this.dialog.pageValue >= 1) && (this.dialog.pageValue <= this.dialog.numberOfPages))
    {
      this.dialog.seekbar.setChecked(false);
      return;
    }
    this.dialog.edittext.setChecked(false);
  }
}
