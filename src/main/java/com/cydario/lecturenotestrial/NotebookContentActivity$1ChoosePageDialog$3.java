/*
 * Checks the typed page number after each edit. Text made only of digits, commas and minus signs
 * goes to handleString. A value in 1..numberOfPages updates the label, moves the seekbar to it and
 * checks the edittext choice; if the grid is visible it also tags the thumbnail. Any other text
 * falls back to the seekbar choice.
 */
package com.cydario.lecturenotestrial;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.Locale;

class NotebookContentActivity$1ChoosePageDialog$3
  implements TextWatcher
{
  final ChoosePageDialog dialog;

  NotebookContentActivity$1ChoosePageDialog$3(ChoosePageDialog dialog)
  {
    this.dialog = dialog;
  }

  /**
   * Stores the parsed number in pageValue and returns true only for 1..numberOfPages. A number out
   * of that range stays in pageValue but returns false, and the range check in the click handler
   * rejects it as well.
   */
  private boolean handleString(String paramString)
  {
    try
    {
      this.dialog.pageValue = Integer.parseInt(paramString);
      if ((this.dialog.pageValue < 1) || (this.dialog.pageValue > this.dialog.numberOfPages)) {
        // Throwing sends range failures to the same catch as parse errors.
        throw new NumberFormatException();
      }
      return true;
    }
    catch (Exception localException)
    {
      return false;
    }
    catch (Error localError)
    {
      return false;
    }
  }
  
  public void afterTextChanged(Editable paramEditable)
  {
    EditableTools.removeSpans(paramEditable);
    String str = paramEditable.toString();
    // 0 marks that no valid page has been read yet.
    this.dialog.pageValue = 0;
    // Any character other than a digit, comma or minus rejects the text at once. Text such as
    // "1,2" or empty text passes this filter and then fails Integer.parseInt.
    boolean bool = str.replaceAll("[0-9,-]", "").length() != 0;
    if (!bool) {
      bool |= !handleString(str);
    }
    if (bool)
    {
      this.dialog.seekbar.setChecked(true);
      this.dialog.edittext.setChecked(false);
      return;
    }
    String str1 = String.format(Locale.ENGLISH, "%d", new Object[] { this.dialog.pageValue });
    this.dialog.choosePageText.setText(str1);
    // Seekbar progress is 0-based, so page 3 sets progress 2.
    this.dialog.choosePage.setProgress(-1 + this.dialog.pageValue);
    this.dialog.seekbar.setChecked(false);
    this.dialog.edittext.setChecked(true);
    if (this.dialog.PDFThumbnailGridView.getVisibility() == 0)
    {
      int i = 1;
      while (i <= this.dialog.numberOfPages)
      {
        this.dialog.PDFThumbnails.get(i - 1).setTagged(i == this.dialog.pageValue);
        i++;
      }
      this.dialog.PDFThumbnailGridView.setSelection(-1 + this.dialog.pageValue);
      int j = 0;
      while (j < this.dialog.PDFThumbnailGridView.getChildCount())
      {
        View localView = this.dialog.PDFThumbnailGridView.getChildAt(j);
        if (localView != null) {
          localView.invalidate();
        }
        j++;
      }
      this.dialog.PDFThumbnailGridView.invalidate();
    }
  }
  
  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}
  
  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}
}
