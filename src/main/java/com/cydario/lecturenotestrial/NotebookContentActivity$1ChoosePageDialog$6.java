/*
 * Handles one of the dialog's buttons: it clears communicationShown and tears down a visible
 * thumbnail grid. If a preference holds a layer to focus after image or PDF import, that layer is
 * applied to the notebook and the menu, and the preference is reset. The notebook view is
 * refreshed in every case.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.DialogInterface;

class NotebookContentActivity$1ChoosePageDialog$6
  implements DialogInterface.OnClickListener
{
  final ChoosePageDialog dialog;
  final NotebookContentActivity activity;

  NotebookContentActivity$1ChoosePageDialog$6(ChoosePageDialog dialog, NotebookContentActivity activity)
  {
    this.dialog = dialog;
    this.activity = activity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.dialog.activity.communicationShown = null;
    if (this.dialog.PDFThumbnailGridView.getVisibility() == 0) {
      this.dialog.destroyPDFThumbnailGridView();
    }
    int i = this.dialog.activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("NotebookContent:layerInFocusAfterImageOrPDFImport", 0);
    // 0 means no layer is pending; any other value is used once and then reset to 0.
    if (i != 0)
    {
      // Only layer numbers from 1 to the notebook's layer count are applied; an invalid number is
      // still cleared below.
      if ((this.dialog.activity.notebook != null) && (i >= 1) && (i <= this.dialog.activity.notebook.getNumberOfLayers()))
      {
        this.dialog.activity.notebook.setLayerInFocus(i);
        if (this.dialog.activity.notebookContentView != null) {
          // Layers are 1-based and shown through a bitmask, so layer 3 gives 1 << 2 = 4, which
          // shows only that layer.
          this.dialog.activity.notebookContentView.displayLayers(1 << i - 1);
        }
        if (this.dialog.activity.customMenuItemsSet)
        {
          if (this.dialog.activity.notebook.getNumberOfLayers() > 1)
          {
            // Only layers 1 to 3 have menu items to check.
            switch (i)
            {
            case 1:
              this.dialog.activity.layerWorkOnLayer1Item.setChecked(true);
              this.dialog.activity.layerDisplayLayer1Item.setChecked(true);
              break;
            case 2:
              this.dialog.activity.layerWorkOnLayer2Item.setChecked(true);
              this.dialog.activity.layerDisplayLayer2Item.setChecked(true);
              break;
            case 3:
              this.dialog.activity.layerWorkOnLayer3Item.setChecked(true);
              this.dialog.activity.layerDisplayLayer3Item.setChecked(true);
              break;
            }
            if (this.dialog.activity.mode == NotebookContentActivity.Mode.Keyboard) {
              this.dialog.activity.setLayerMenuIconT();
            } else {
              this.dialog.activity.setLayerMenuIcon(i);
            }
          }
          else
          {
            this.dialog.activity.setLayerMenuIcon();
          }
        }
      }
      // Both custom layer values are zeroed whenever a layer was stored, valid or not.
      this.dialog.activity.customLayerInFocus = 0;
      this.dialog.activity.customDisplayedLayers = 0;
      // commit writes the reset synchronously, so the stored layer is applied only once.
      this.dialog.activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putInt("NotebookContent:layerInFocusAfterImageOrPDFImport", 0).commit();
    }
    this.dialog.activity.notebookContentView.refresh();
  }
}
