/*
 * Builds and shows the PDF import dialog, in which the user picks a page of the selected PDF with
 * a seek bar or by typing into a text field, each chosen through its own radio button. The
 * constructor inflates one of three layouts by dialog size, creates five listener objects and the
 * OK, cancel and optional full-screen handlers, and records the dialog as the activity's shown
 * communication. When thumbnails are enabled, it also fills a grid with one PDFThumbnail per page
 * and installs a configuration listener that rearranges the layout by orientation.
 * destroyPDFThumbnailGridView and invalidatePDFThumbnailGridView later act on that grid and its
 * list. An exception while building shows an error snack.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextWatcher;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

class ChoosePageDialog {

    final NotebookContentActivity activity;
    
    final int numberOfPages;
    
    final Uri selectedPDFUri;

    /**
     * One entry per page in page order, so page n sits at index n - 1; filled by
     * setUpPDFThumbnailGridView and emptied by destroyPDFThumbnailGridView.
     */
    final ArrayList<PDFThumbnail> PDFThumbnails;
    
    /**
     * Created only when thumbnails are enabled and null otherwise, which
     * destroyPDFThumbnailGridView checks before destroying it.
     */
    private PDFThumbnailAdapter PDFThumbnailAdapter;

    private TextView text;
    TextView choosePageText;

    RadioButton seekbar;
    RadioButton edittext;

    SeekBar choosePage;
    EditText choosePageValue;
    /**
     * Both pageValue and page start at 1 in the constructor, matching seek bar progress 0 and the
     * first thumbnail being tagged.
     */
    int pageValue;

    int page;

    GridView PDFThumbnailGridView;
        
    private final View.OnClickListener onClickListener;
    private final SeekBar.OnSeekBarChangeListener pageSeekBarListener;
    private final TextWatcher pageValueTextWatcher;
    private final View.OnTouchListener onTouchListener;
    private final AdapterView.OnItemClickListener onItemClickListener;
    
    public ChoosePageDialog(final NotebookContentActivity activity, boolean fullScreen, String pageRangeToSet, int numberOfPages, Uri selectedPDFUri) {

        this.activity = activity;

        this.numberOfPages = numberOfPages;

        this.selectedPDFUri = selectedPDFUri;
        
        this.PDFThumbnails = new ArrayList<>();

        this.PDFThumbnailAdapter = null;
        
        this.text = null;
        this.choosePageText = null;

        this.seekbar = null;
        this.edittext = null;
        
        this.choosePage = null;
        this.choosePageValue = null;

        this.PDFThumbnailGridView = null;
        
        // Each listener object is created once and shared: onClickListener serves both radio
        // buttons, and the others serve the seek bar, the text field and the grid.
        this.onClickListener = new NotebookContentActivity$1ChoosePageDialog$1(this);
        this.pageSeekBarListener = new NotebookContentActivity$1ChoosePageDialog$2(this);
        this.pageValueTextWatcher = new NotebookContentActivity$1ChoosePageDialog$3(this);
        this.onTouchListener = new NotebookContentActivity$1ChoosePageDialog$4(this);
        this.onItemClickListener = new NotebookContentActivity$1ChoosePageDialog$5(this);
        
        // thumbnails are shown only when page rendering is available and neither video nor presentation is active
        boolean enablePDFThumbnails = (activity.renderPagesAShMemAvailable && LectureNotesPrefs.getImportSinglePagePDFDisplayPages(activity) &&
                                       !activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("NotebookContent:videoActive", activity.notebookVideoActive) &&
                                       !activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("NotebookContent:presentationActive", activity.notebookPresentationActive));
        
        final Communication.Builder builder = new Communication.Builder(activity);
        builder.setCancelable(false)
               .setPositiveButton(R.string.general_OK, new NotebookContentActivity$1ChoosePageDialog$7(this, activity))
               .setNegativeButton(R.string.general_cancel, new NotebookContentActivity$1ChoosePageDialog$6(this, activity));
        // The full-screen neutral button is offered only in the windowed dialog and only with
        // thumbnails, so a dialog that is already full screen never offers it.
        if (!fullScreen && enablePDFThumbnails)
            builder.setFullScreenNeutralButton(new NotebookContentActivity$1ChoosePageDialog$8(this, activity, selectedPDFUri, numberOfPages));
        
        Communication dialog = builder.create();
        
        dialog.setTitle(R.string.general_import_pdf);

        try {

            View view;
            
            LayoutInflater li = (LayoutInflater)activity.getSystemService(
                                                 Context.LAYOUT_INFLATER_SERVICE);

            // dialogSize 1 and 2 pick the two smaller layouts, and any other value uses the
            // standard one; the same value indexes LectureNotes.dialogSizeFraction further down.
            if (activity.dialogSize == 1)
                view = li.inflate(R.layout.choosepage_small1layout, null);
            else if (activity.dialogSize == 2)
                view = li.inflate(R.layout.choosepage_small2layout, null);
            else
                view = li.inflate(R.layout.choosepage_layout, null);

            pageValue = 1;

            page = 1;

            text = view.findViewById(R.id.notebookcontent_choosepage_text);
            // numberOfPages both selects the plural form and fills it in, so 1 gives the singular
            // text and 12 the plural one.
            text.setText(activity.getResources().getQuantityString(R.plurals.general_pdf_contains_pages, numberOfPages, numberOfPages));

            // Locale.ENGLISH keeps Western digits whatever the device locale is.
            String pageString = String.format(Locale.ENGLISH, "%d", page);

            choosePageText = view.findViewById(R.id.notebookcontent_choosepage_page_value);
            choosePageText.setText(pageString);

            seekbar = view.findViewById(R.id.notebookcontent_choosepage_seekbar);
            seekbar.setOnClickListener(onClickListener);
            seekbar.setChecked(true);

            edittext = view.findViewById(R.id.notebookcontent_choosepage_edittext);
            edittext.setOnClickListener(onClickListener);
            edittext.setChecked(false);

            choosePage = view.findViewById(R.id.notebookcontent_choosepage_page);
            // Progress runs from 0 to numberOfPages - 1 and maps to pages 1 to numberOfPages; with
            // 12 pages the maximum is 11, and page 1 is progress 0.
            choosePage.setMax(numberOfPages - 1);
            choosePage.setProgress(page - 1);
            choosePage.setOnSeekBarChangeListener(pageSeekBarListener);
            
            choosePageValue = view.findViewById(R.id.notebookcontent_choosepage_edittext_value);
            choosePageValue.setText(pageString);
            // Puts the cursor after the number so typing appends to it.
            choosePageValue.setSelection(pageString.length());
            choosePageValue.addTextChangedListener(pageValueTextWatcher);

            PDFThumbnailGridView = view.findViewById(R.id.notebookcontent_choosepage_gridview);
            // The dismiss listener is set only in this branch, the one in which a thumbnail
            // adapter is built.
            if (enablePDFThumbnails) {

                dialog.setOnDismissListener(new NotebookContentActivity$1ChoosePageDialog$9(this, activity));

                PDFThumbnailGridView.setOnTouchListener(onTouchListener);
                PDFThumbnailGridView.setOnItemClickListener(onItemClickListener);

                // Must run after the grid view is looked up above, since it sizes and fills that
                // view.
                setUpPDFThumbnailGridView();

                final LinearLayout choosePageLinearLayout = view.findViewById(R.id.notebookcontent_choosepage_linearlayout);
                final View choosePageView1 = view.findViewById(R.id.notebookcontent_choosepage_portrait1);
                final View choosePageView2 = view.findViewById(R.id.notebookcontent_choosepage_portrait2);

                // Parallel arrays: index 0 describes choosePageView1 and index 1 choosePageView2.
                // Landscape gives view 1 a fixed width and zero height, and portrait gives it zero
                // width and a fixed height.
                final View[] choosePageViews =
                              { choosePageView1, choosePageView2 };
                // With a density scale of 2 and a size fraction of 1, view 1 is 20 px wide in
                // landscape and 60 px tall in portrait.
                final int[] choosePageViewsWidthLandscape =
                            { (int)(10.0f * activity.screenDensityScale * LectureNotes.dialogSizeFraction[activity.dialogSize]), ViewGroup.LayoutParams.WRAP_CONTENT };
                final int[] choosePageViewsHeightLandscape =
                            { 0, ViewGroup.LayoutParams.WRAP_CONTENT };
                final int[] choosePageViewsWidthPortrait =
                            { 0, ViewGroup.LayoutParams.MATCH_PARENT };
                final int[] choosePageViewsHeightPortrait =
                            { (int)(30.0f * activity.screenDensityScale * LectureNotes.dialogSizeFraction[activity.dialogSize]), ViewGroup.LayoutParams.WRAP_CONTENT };

                // Unlike the pixel sizes above, these thresholds stay in dp and only shrink with
                // the dialog size; with a fraction of 1 they are 900, 700 and 540 dp.
                final int fullWidthDpLandscape = (int)(900.0f * LectureNotes.dialogSizeFraction[activity.dialogSize]);
                final int minWidthDpLandscape = (int)(700.0f * LectureNotes.dialogSizeFraction[activity.dialogSize]);
                final int minHeightDpPortrait = (int)(540.0f * LectureNotes.dialogSizeFraction[activity.dialogSize]);

                NotebookContentActivity$1ChoosePageDialog$10 notebooksConfigurationListener =
                    (new NotebookContentActivity$1ChoosePageDialog$10(this, activity, fullWidthDpLandscape, minWidthDpLandscape, minHeightDpPortrait,
                                                         fullScreen, choosePageLinearLayout, choosePageViews,
                                                         choosePageViewsWidthLandscape, choosePageViewsHeightLandscape,
                                                         dialog, selectedPDFUri, numberOfPages,
                                                         choosePageViewsWidthPortrait, choosePageViewsHeightPortrait));
                dialog.setOnConfigurationChangedListener(notebooksConfigurationListener);
                // Before the dialog is shown, the configuration listener receives a portrait
                // configuration with zero screen sizes, so it starts from a portrait state; the
                // real configuration is passed after show, and only in landscape.
                Configuration configuration = new Configuration();
                configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
                // screenWidthDp and screenHeightDp exist only from API level 13, hence the version
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

                    configuration.screenHeightDp = 0;
                    configuration.screenWidthDp = 0;
                }
                dialog.configurationChanged(configuration);
            }
            else {

                // Without thumbnails the grid is removed from layout, which also makes the
                // visibility check after show fail.
                PDFThumbnailGridView.setVisibility(View.GONE);
            }

            dialog.setView(view);

            // In full screen the caller may hand over text for the field. It is written after
            // setView, with the cursor moved after it, and the text watcher attached earlier sees
            // this change.
            if (fullScreen) {

                dialog.showFullScreen(true);

                if (pageRangeToSet != null) {

                    choosePageValue.setText(pageRangeToSet);

                    choosePageValue.setSelection(pageRangeToSet.length());
                }
            }

            // Recorded before show, so the activity already refers to this dialog while it is
            // being shown.
            activity.communicationShown = dialog;

            dialog.show();

            // Landscape is reapplied only after show, using the activity's current configuration;
            // a portrait device keeps the arrangement set before show.
            if (PDFThumbnailGridView.getVisibility() == View.VISIBLE) {
                
                Configuration configuration = activity.getResources().getConfiguration();
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    dialog.configurationChanged(configuration);
            }
        }
        catch (InflateException ie) {

            // Both failure paths show the same error snack, and an exception from the snack itself
            // is swallowed, so the error handling never throws.
            try {

                Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            }
            catch (Exception | Error e2) { }
        }
        catch (Exception | Error e) {

            try {

                Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            }
            catch (Exception | Error e2) { }
        }
    }

    /**
     * Sizes the grid to one square cell of thumbnailWidth, creates one thumbnail per page and
     * attaches an adapter over that list.
     */
    private void setUpPDFThumbnailGridView() {
        
        // 200 dp scaled by density and dialog size, with a floor of 8 px; for example, 200 * 1.5 *
        // 1.0 gives 300, which stays 300, while 301 would drop to 300 on the next lines.
        int thumbnailWidth = Math.max((int)(200.0f * activity.screenDensityScale * LectureNotes.dialogSizeFraction[activity.dialogSize]), 8);
        // keep the thumbnail width even
        if ((thumbnailWidth & 1) != 0)
            thumbnailWidth--;
        PDFThumbnailGridView.setColumnWidth(thumbnailWidth);
        // The same width is used for width and height, so the grid starts as one square cell, and
        // layout() places it at that size at once.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailWidth, thumbnailWidth);
        PDFThumbnailGridView.setLayoutParams(layoutParams);
        PDFThumbnailGridView.layout(0, 0, thumbnailWidth, thumbnailWidth);

        // Only page 1 is tagged, matching page and pageValue starting at 1.
        for (int pageNumber = 1; pageNumber <= numberOfPages; pageNumber++) {

            PDFThumbnail thumbnail = new PDFThumbnail(pageNumber, thumbnailWidth);
            thumbnail.setTagged((pageNumber == 1));
            PDFThumbnails.add(thumbnail);
        }

        int layoutId;
        boolean small = false;
        // Mirrors the layout choice in the constructor; only dialogSize 2 also sets the small
        // flag.
        if (activity.dialogSize == 1)
            layoutId = R.layout.pdfthumbnailadapter_small1layout;
        else if (activity.dialogSize == 2) {

            layoutId = R.layout.pdfthumbnailadapter_small2layout;
            small = true;
        }
        else
            layoutId = R.layout.pdfthumbnailadapter_layout;

        // A Notebook for the activity's path and name is opened here only to read its paper color
        // for the thumbnails.
        Notebook notebook = new Notebook(activity, true, activity.path, activity.name);

        // The last argument is 25 when the smaller page cache preference is set, and 50 otherwise.
        PDFThumbnailAdapter = new PDFThumbnailAdapter(activity, layoutId, selectedPDFUri.toString(), PDFThumbnails, thumbnailWidth, small,
                                                      notebook.getPaperColor(), false, LectureNotesPrefs.getImportSinglePagePDFTranslucent(activity),
                                                      LectureNotesPrefs.getSmallerPageCache(activity) ? 25 : 50);
        PDFThumbnailGridView.setAdapter(PDFThumbnailAdapter);

        // Scrolls to the first cell, which holds the tagged page 1.
        PDFThumbnailGridView.setSelection(0);
        PDFThumbnailGridView.invalidate();
    }

    /**
     * Detaches the adapter before destroying it so the grid stops drawing from it. The field is
     * then nulled, so a repeated call skips destroy and only clears the already empty list.
     */
    final void destroyPDFThumbnailGridView() {
        
        PDFThumbnailGridView.setAdapter(null);
        if (PDFThumbnailAdapter != null) {
            
            PDFThumbnailAdapter.destroy();
            PDFThumbnailAdapter = null;
        }
        
        PDFThumbnails.clear();
    }
    
    /**
     * Redraws each currently attached cell and then the grid itself, so changed thumbnail state
     * shows without the adapter being set again.
     */
    final void invalidatePDFThumbnailGridView() {

        for (int i = 0; i < PDFThumbnailGridView.getChildCount(); i++) {
            
            View child = PDFThumbnailGridView.getChildAt(i);
            if (child != null)
                child.invalidate();
        }

        PDFThumbnailGridView.invalidate();
    }
}
