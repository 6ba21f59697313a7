/*
 * Renders the chosen PDF page for import when its button is pressed. With renderPagesAShMem it
 * stores the uri and page in preferences and starts RenderPDFActivity with request code 7.
 * Otherwise it sends an explicit RENDER_PAGES intent asking another app's activity to write the
 * page as a PNG file, with request code 6. Launch failures show an error snack instead of
 * propagating.
 */
package com.cydario.lecturenotestrial;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

class NotebookContentActivity$1ChoosePageDialog$7
  implements DialogInterface.OnClickListener
{
  final ChoosePageDialog dialog;
  final NotebookContentActivity activity;

  NotebookContentActivity$1ChoosePageDialog$7(ChoosePageDialog dialog, NotebookContentActivity activity)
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
    if (this.dialog.activity.renderPagesAShMem)
    {
      // The uri and page go into preferences, written with commit so they are stored before the
      // activity starts.
      this.dialog.activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putString("RenderPDF:uri", this.dialog.selectedPDFUri.toString()).putInt("RenderPDF:page", this.dialog.page).commit();
      this.dialog.activity.drawOnSurfaceView = false;
      try
      {
        this.dialog.activity.startActivityForResult(new Intent(this.dialog.activity, RenderPDFActivity.class), 7);
        return;
      }
      catch (Exception localException)
      {
        Snack.makeText(this.dialog.activity, R.string.general_pdfview_abort_toast, Snack.Type.Error).show();
        return;
      }
      catch (Error localError)
      {
        Snack.makeText(this.dialog.activity, R.string.general_pdfview_abort_toast, Snack.Type.Error).show();
        return;
      }
    }
    // The page set holds only the one selected page.
    int[] arrayOfInt = { this.dialog.page };
    String str = ExternalStorage.getFilename(this.dialog.activity, "pdfpage.png");
    // Without a destination file name nothing is launched and the problem snack is shown.
    if (str == null)
    {
      Snack.makeText(this.dialog.activity, R.string.general_pdfview_problem_toast, Snack.Type.Error).show();
      return;
    }
    Intent localIntent = new Intent("com.cydario.pdfview.action.RENDER_PAGES");
    localIntent.setComponent(ComponentName.unflattenFromString("com.cydario.pdfview/com.cydario.pdfview.PDFViewActivity"));
    localIntent.setDataAndType(this.dialog.selectedPDFUri, "application/pdf");
    if (this.dialog.activity.countRenderPagesViaFileProvider) {
      // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, so the receiving app can read the content
      // uri.
      localIntent.setFlags(1);
    }
    localIntent.putExtra("DISPLAY_ORIENTATION", LectureNotesPrefs.getAppDisplayOrientationNumerical(this.dialog.activity));
    if (this.dialog.activity.countRenderPagesViaFileProvider) {
      localIntent.putExtra("CONTENT_PROVIDER_CHANGE", false);
    }
    localIntent.putExtra("PAGE_SET", arrayOfInt);
    localIntent.putExtra("RESOLUTION", LectureNotesPrefs.getImportSinglePagePDFResolution(this.dialog.activity));
    localIntent.putExtra("TRANSLUCENT", LectureNotesPrefs.getImportSinglePagePDFTranslucent(this.dialog.activity));
    localIntent.putExtra("DESTINATION", str);
    this.dialog.activity.drawOnSurfaceView = false;
    try
    {
      // Request code 6 tells this result apart from the in-app renderer's code 7.
      this.dialog.activity.startActivityForResult(localIntent, 6);
      return;
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      Snack.makeText(this.dialog.activity, R.string.general_pdfview_abort_toast, Snack.Type.Error).show();
      return;
    }
    catch (SecurityException localSecurityException)
    {
      // A refused launch gets its own security message; every other failure shows the general
      // abort snack.
      Snack.makeText(this.dialog.activity, R.string.general_pdfview_security_problem_toast, Snack.Type.Error).show();
      return;
    }
    catch (Exception localException1)
    {
      Snack.makeText(this.dialog.activity, R.string.general_pdfview_abort_toast, Snack.Type.Error).show();
      return;
    }
    catch (Error localError1)
    {
      Snack.makeText(this.dialog.activity, R.string.general_pdfview_abort_toast, Snack.Type.Error).show();
    }
  }
}
