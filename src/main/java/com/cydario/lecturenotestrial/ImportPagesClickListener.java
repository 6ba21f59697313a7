/*
 * Handles the confirm button of the page-set dialog by turning the user's choice into a list of
 * 1-based PDF page numbers and starting the import. It first clears the activity's
 * communicationShown marker and tears down the thumbnail grid if it is visible. The pages are all
 * of them when "all" is checked, otherwise the dialog's non-empty pageSubset, and there are two
 * ways to hand them on. With renderPagesAShMem set, the URI, page set and counts go into shared
 * preferences and NotebookImportPDFActivity is started with request code 17. Otherwise only the
 * counts are stored, and renderPages sends the page numbers in an intent with request code 16.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the page-set dialog whose checkboxes, page count, subset and selected URI are read on each
 * click.
 */
class ImportPagesClickListener
    implements DialogInterface.OnClickListener
{
    private NotebooksBoardActivity._1ChoosePageSetDialog dialog;
    private NotebooksBoardActivity activity;


    ImportPagesClickListener (NotebooksBoardActivity._1ChoosePageSetDialog __dialog, NotebooksBoardActivity __activity)
    {
        super ();

        dialog = __dialog;
        activity = __activity;
    }


    @Override
    public void onClick (DialogInterface _dialog, int which)
    {
        // Cleared first, before any branch, so the marker is reset even when the click only ends
        // in an error message.
        dialog.activity.communicationShown = null;
        // The grid is destroyed only while visible, so a hidden or already removed grid is not
        // torn down twice.
        if (dialog.PDFThumbnailGridView.getVisibility () == View.VISIBLE)
            dialog.destroyPDFThumbnailGridView ();
        if (dialog.all.isChecked ())
        {
            // String page numbers are needed because SharedPreferences can store a set of strings
            // but not an int array.
            if (dialog.activity.renderPagesAShMem)
            {
                // A HashSet keeps no order, so a reader must sort the entries itself; with
                // numberOfPages 3 this holds "1", "2" and "3".
                Set<String> pageSet = new HashSet<> ();
                for (int i = 1; i <= dialog.numberOfPages; i++)
                    pageSet.add (Integer.toString (i));
                // commit writes synchronously, so every value is stored before the import activity
                // is started below; numberOfPDFPages is the document's size and numberOfPages the
                // count to import, which are equal on this branch.
                dialog.activity.getSharedPreferences ("LectureNotes", Context.MODE_PRIVATE).edit ()
                    .putString ("NotebookImportPDF:uri", dialog.selectedPdfUri.toString ())
                    .putInt ("NotebookImportPDF:numberOfPDFPages", dialog.numberOfPages)
                    .putStringSet ("NotebookImportPDF:pageSet", pageSet)
                    .putInt ("NotebookImportPDF:numberOfPages", dialog.numberOfPages)
                    .putBoolean ("NotebookImportPDF:invertColors", dialog.invertColors.isChecked ())
                    .commit ();
                try
                {
                    Intent ni = new Intent (dialog.activity, NotebookImportPDFActivity.class);
                    dialog.activity.startActivityForResult (ni, 17);
                }
                catch (Exception | Error e)
                {
                    // Any Exception or Error thrown while starting the activity is shown as the
                    // same abort message instead of propagating.
                    Snack.makeText (dialog.activity, R.string.general_pdfview_abort_toast, Snack.Type.Error).show ();
                }
            }
            else
            {
                // Fills 1 to numberOfPages in ascending order, for example [1, 2, 3] for a
                // three-page document.
                int[] pageSet = new int[dialog.numberOfPages];
                for (int i = 0; i < dialog.numberOfPages; i++)
                    pageSet[i] = i + 1;
                // Neither the URI nor the page set is stored on this path, because both travel in
                // the render intent.
                dialog.activity.getSharedPreferences ("LectureNotes", Context.MODE_PRIVATE).edit ()
                    .putInt ("NotebookImportPDF:numberOfPDFPages", dialog.numberOfPages)
                    .putInt ("NotebookImportPDF:numberOfPages", dialog.numberOfPages)
                    .putBoolean ("NotebookImportPDF:invertColors", dialog.invertColors.isChecked ())
                    .commit ();
                // Paper width and height come from the NewNotebook keys and are -1 when unset,
                // which makes renderPages use its default page size.
                renderPages (dialog.activity, dialog.selectedPdfUri, pageSet, dialog.activity.countRenderPagesViaFileProvider,
                    dialog.activity.getSharedPreferences ("LectureNotes", Context.MODE_PRIVATE).getInt ("NewNotebook:paperWidth", -1),
                    dialog.activity.getSharedPreferences ("LectureNotes", Context.MODE_PRIVATE).getInt ("NewNotebook:paperHeight", -1), 16);
            }
        }
        else if (dialog.pageSubset.size () > 0)
        {
            if (dialog.activity.renderPagesAShMem)
            {
                Set<String> pageSet = new HashSet<> ();
                // Walking 1 to numberOfPages and testing membership keeps only pages inside the
                // document; with 5 pages and a subset {2, 4, 9}, the set is "2" and "4" and
                // numberOfPages is stored as 2.
                for (int i = 1; i <= dialog.numberOfPages; i++)
                    if (dialog.pageSubset.contains (i))
                        pageSet.add (Integer.toString (i));
                dialog.activity.getSharedPreferences ("LectureNotes", Context.MODE_PRIVATE).edit ()
                    .putString ("NotebookImportPDF:uri", dialog.selectedPdfUri.toString ())
                    .putInt ("NotebookImportPDF:numberOfPDFPages", dialog.numberOfPages)
                    .putStringSet ("NotebookImportPDF:pageSet", pageSet)
                    .putInt ("NotebookImportPDF:numberOfPages", pageSet.size ())
                    .putBoolean ("NotebookImportPDF:invertColors", dialog.invertColors.isChecked ())
                    .commit ();
                try
                {
                    Intent ni = new Intent (dialog.activity, NotebookImportPDFActivity.class);
                    dialog.activity.startActivityForResult (ni, 17);
                }
                catch (Exception | Error e)
                {
                    Snack.makeText (dialog.activity, R.string.general_pdfview_abort_toast, Snack.Type.Error).show ();
                }
            }
            else
            {
                // The loop writes tagged pages in ascending order whatever order pageSubset holds
                // them in, so a subset {4, 2} becomes [2, 4].
                int[] pageSet = new int[dialog.pageSubset.size ()];
                int index = 0;
                for (int i = 1; i <= dialog.numberOfPages; i++)
                    if (dialog.pageSubset.contains (i))
                        pageSet[index++] = i;
                // Here numberOfPages is the array length, the number of pages chosen, while
                // numberOfPDFPages stays the document's total.
                dialog.activity.getSharedPreferences ("LectureNotes", Context.MODE_PRIVATE).edit ()
                    .putInt ("NotebookImportPDF:numberOfPDFPages", dialog.numberOfPages)
                    .putInt ("NotebookImportPDF:numberOfPages", pageSet.length)
                    .putBoolean ("NotebookImportPDF:invertColors", dialog.invertColors.isChecked ())
                    .commit ();
                renderPages (dialog.activity, dialog.selectedPdfUri, pageSet, dialog.activity.countRenderPagesViaFileProvider,
                    dialog.activity.getSharedPreferences ("LectureNotes", Context.MODE_PRIVATE).getInt ("NewNotebook:paperWidth", -1),
                    dialog.activity.getSharedPreferences ("LectureNotes", Context.MODE_PRIVATE).getInt ("NewNotebook:paperHeight", -1), 16);
            }
        }
        else
            Snack.makeText (dialog.activity, R.string.general_pdfview_problem_toast, Snack.Type.Error).show ();
    }


    /**
     * PDFView renders the pages of pageSet into the files "pdfpage<page>.png" on external storage,
     * which NotebookImportPDFActivity then takes in: the path of the page-set dialog and of the
     * page overview where PDFView's render service is not used. width and height are the paper's
     * (-1 where unknown); the result comes to requestCode.
     */
    static void renderPages (Activity activity, Uri selectedPdfUri, int[] pageSet, boolean viaFileProvider, int width, int height, int requestCode)
    {
        // The pattern keeps %d for the renderer to fill in per page; a null result means no
        // external storage path is available, and then only an error message is shown.
        String externalStorageDestination =
            ExternalStorage.getFilename (activity, "pdfpage%d.png");
        if (externalStorageDestination != null)
        {
            // An explicit component is set, so the intent goes only to that renderer activity and
            // fails with ActivityNotFoundException when it is not installed.
            Intent renderPageIntent = new Intent ("com.cydario.pdfview.action.RENDER_PAGES");
            renderPageIntent.setComponent (ComponentName.unflattenFromString ("com.cydario.pdfview/com.cydario.pdfview.PDFViewActivity"));
            renderPageIntent.setDataAndType (selectedPdfUri, "application/pdf");
            // setFlags replaces any earlier flags; read permission on the URI is granted only when
            // the document is passed through a file provider.
            if (viaFileProvider)
                renderPageIntent.setFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
            renderPageIntent.putExtra ("DISPLAY_ORIENTATION",
                LectureNotesPrefs.getAppDisplayOrientationNumerical (activity));
            if (viaFileProvider)
                renderPageIntent.putExtra ("CONTENT_PROVIDER_CHANGE", false);
            renderPageIntent.putExtra ("PAGE_SET", pageSet);
            renderPageIntent.putExtra ("RESOLUTION",
                LectureNotesPrefs.getImportMultiplePagesPDFResolution (activity));
            // With auto-adjust on, the renderer receives a target page size and a rotate setting;
            // without it, only RESOLUTION sets the output size.
            if (LectureNotesPrefs.getImportMultiplePagesPDFResolutionAutoAdjust (activity))
            {
                if (width > 0 && height > 0)
                {
                    // The paper width shrinks by the left and right margin fractions, and the
                    // compound assignment narrows the product back to int; for example, 1415 with
                    // margins 0.05 and 0.05 gives 1273.5, stored as 1273.
                    width *= 1 - LectureNotesPrefs.getImportMultiplePagesPDFLeftMargin (activity)
                              - LectureNotesPrefs.getImportMultiplePagesPDFRightMargin (activity);
                    // An odd width loses one pixel, so 1273 becomes 1272; height below is treated
                    // the same way.
                    width = (width & 1) != 0 ? width - 1 : width;
                    height *= 1 - LectureNotesPrefs.getImportMultiplePagesPDFTopMargin (activity)
                              - LectureNotesPrefs.getImportMultiplePagesPDFBottomMargin (activity);
                    height = (height & 1) != 0 ? height - 1 : height;
                    renderPageIntent.putExtra ("PAGE_WIDTH", width);
                    renderPageIntent.putExtra ("PAGE_HEIGHT", height);
                }
                else
                {
                    // default page size when no paper size is known
                    renderPageIntent.putExtra ("PAGE_WIDTH", 1280);
                    renderPageIntent.putExtra ("PAGE_HEIGHT", 1811);
                }
                // AUTO_ROTATE is sent only on the auto-adjust branch.
                renderPageIntent.putExtra ("AUTO_ROTATE",
                    LectureNotesPrefs.getAutoRotateImportedMultiplePagesPDF (activity));
            }
            renderPageIntent.putExtra ("TRANSLUCENT",
                LectureNotesPrefs.getImportMultiplePagesPDFTranslucent (activity));
            // Each rendered page is written to this destination with its page number put in place
            // of %d.
            renderPageIntent.putExtra ("DESTINATION", externalStorageDestination);
            try
            {
                activity.startActivityForResult (renderPageIntent, requestCode);
            }
            catch (ActivityNotFoundException e)
            {
                // The renderer activity could not be resolved.
                Snack.makeText (activity, R.string.general_pdfview_abort_toast, Snack.Type.Error).show ();
            }
            catch (SecurityException e)
            {
                // A SecurityException gets its own message, separate from the general abort.
                Snack.makeText (activity, R.string.general_pdfview_security_problem_toast,
                    Snack.Type.Error).show ();
            }
            catch (Exception | Error e)
            {
                // Any other failure, including an Error, ends in the abort message.
                Snack.makeText (activity, R.string.general_pdfview_abort_toast, Snack.Type.Error).show ();
            }
        }
        else
            Snack.makeText (activity, R.string.general_pdfview_problem_toast, Snack.Type.Error)
                .show ();
    }
}
