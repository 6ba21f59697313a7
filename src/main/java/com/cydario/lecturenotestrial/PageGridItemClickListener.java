/*
 * Toggles the tag of a tapped PDF thumbnail and keeps the dialog in step with it. It rebuilds
 * pageSubset from the tags of every thumbnail, then sets the all/subset checkboxes and the range
 * text to match. The visible grid cells are invalidated so they redraw their new tag state.
 */
package com.cydario.lecturenotestrial;

import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

class PageGridItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{
    private NotebooksBoardActivity._1ChoosePageSetDialog dialog;


    PageGridItemClickListener (NotebooksBoardActivity._1ChoosePageSetDialog __dialog)
    {
        super ();

        dialog = __dialog;
    }


    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id)
    {
        // The position is clamped to 0 through numberOfPages - 1, so an out-of-range position
        // still toggles a real thumbnail.
        int page = Math.max (position, 0);
        page = Math.min (page, dialog.numberOfPages - 1);
        dialog.PDFThumbnails.get (page).toggleTagged ();
        // The subset is rebuilt from scratch from the tags, using 1-based page numbers, so it
        // always matches the thumbnails.
        dialog.pageSubset.clear ();
        for (int i = 1; i <= dialog.numberOfPages; i++)
            if (dialog.PDFThumbnails.get (i - 1).isTagged ())
                dialog.pageSubset.add (i);
        // With nothing tagged, the dialog switches back to "all" and every thumbnail is re-tagged,
        // while pageSubset holds only the tapped page.
        if (dialog.pageSubset.size () == 0)
        {
            // nothing tagged any more: fall back to all pages
            dialog.all.setChecked (true);
            dialog.subset.setChecked (false);
            dialog.pageSubset.add (page + 1);
            for (int i = 1; i <= dialog.numberOfPages; i++)
                dialog.PDFThumbnails.get (i - 1).setTagged (true);
            // Only the child views currently attached to the grid are invalidated; the null check
            // skips empty slots.
            for (int i = 0; i < dialog.PDFThumbnailGridView.getChildCount (); i++)
            {
                View v = dialog.PDFThumbnailGridView.getChildAt (i);
                if (v != null)
                    v.invalidate ();
            }
            dialog.PDFThumbnailGridView.invalidate ();
        }
        else if (dialog.pageSubset.size () == dialog.numberOfPages)
        {
            // With every page tagged, the range text becomes "1-N", for example "1-12" for twelve
            // pages, and the cursor moves to its end.
            dialog.all.setChecked (true);
            dialog.subset.setChecked (false);
            String r = String.format (Locale.ENGLISH, "1-%d", dialog.numberOfPages);
            dialog.subsetValue.setText (r);
            dialog.subsetValue.setSelection (r.length ());
            for (int i = 0; i < dialog.PDFThumbnailGridView.getChildCount (); i++)
            {
                View v = dialog.PDFThumbnailGridView.getChildAt (i);
                if (v != null)
                    v.invalidate ();
            }
            dialog.PDFThumbnailGridView.invalidate ();
        }
        else
        {
            dialog.all.setChecked (false);
            dialog.subset.setChecked (true);
            // build a page range text such as "1-3,5,7-9"
            StringBuilder pdfSequence = new StringBuilder (1000);
            // run is the first page of the open run of tagged pages and last its latest page; -1
            // means no run is open.
            int run = -1;
            int last = -1;
            for (int i = 1; i <= dialog.numberOfPages; i++)
                if (dialog.pageSubset.contains (i))
                {
                    if (run == -1)
                    {
                        if (pdfSequence.length () > 0)
                            pdfSequence.append (",");
                        pdfSequence.append (Integer.toString (i));
                        run = i;
                        last = run;
                    }
                    else
                        last = i;
                }
                else if (run != -1)
                {
                    // A closing run adds "-last" only when it spans at least two pages, so a
                    // single page stays a single number.
                    if (last - run >= 1)
                    {
                        pdfSequence.append ("-");
                        pdfSequence.append (Integer.toString (last));
                    }
                    run = -1;
                    last = -1;
                }
            // A run still open after the loop must end at the last page, so numberOfPages is
            // appended; for 9 pages tagged {1,2,3,5,7,8,9} the text is "1-3,5,7-9".
            if (run != -1)
                if (last - run >= 1)
                {
                    pdfSequence.append ("-");
                    pdfSequence.append (Integer.toString (dialog.numberOfPages));
                }
            dialog.subsetValue.setText (pdfSequence);
            // The cursor is placed after the text so further typing appends to it.
            dialog.subsetValue.setSelection (pdfSequence.length ());
            for (int i = 0; i < dialog.PDFThumbnailGridView.getChildCount (); i++)
            {
                View v = dialog.PDFThumbnailGridView.getChildAt (i);
                if (v != null)
                    v.invalidate ();
            }
            dialog.PDFThumbnailGridView.invalidate ();
        }
    }
}
