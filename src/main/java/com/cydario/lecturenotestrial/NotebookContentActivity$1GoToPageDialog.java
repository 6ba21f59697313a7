/*
 * Builds and shows the go-to-page dialog: a page-count line, two radio buttons choosing between a
 * seek bar and a text field for the page number, and a grid of page thumbnails. The constructor
 * binds listener objects to this instance, builds the dialog with its buttons, inflates a layout
 * chosen by the activity's dialogSize, and fills the widgets from the page in focus. It then sets
 * up the grid, shows the dialog and stores it in the activity. The button listeners read page,
 * goToPageValue and the grid from here, and call destroyNotebookOverviewGridView to release the
 * grid's adapter and bitmap.
 */
package com.cydario.lecturenotestrial;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextWatcher;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

class NotebookContentActivity$1GoToPageDialog {
   public NotebookContentActivity$1GoToPageDialog(final NotebookContentActivity activity1, final boolean fullscreen, final String string, final int numberOfPages1) {
      super();
      this.activity = activity1;
      this.numberOfPages = numberOfPages1;
      this.notebookOverviews = new ArrayList<>();
      this.notebookOverviewAdapter = null;
      this.customPaperLock = new Object();
      this.scaledImageBitmap = null;
      this.text = null;
      this.goToPageText = null;
      this.seekbar = null;
      this.edittext = null;
      this.goToPage = null;
      this.goToPageValue = null;
      this.notebookOverviewGridView = null;
      // Each listener receives this instance so it can read and update the dialog's fields.
      this.onClickListener = new PageSourceClickListener(this);
      this.pageSeekBarListener = new PageSeekBarListener(this);
      this.pageValueTextWatcher = new PageValueTextWatcher(this);
      this.onTouchListener = new PageTouchListener(this);
      this.onItemClickListener = new PageItemClickListener(this);
      Communication.Builder builder = new Communication.Builder(this.activity);
      // OK scrolls to the chosen page; cancel and dismiss get their own listeners bound to this
      // dialog and the activity.
      builder.setCancelable(true).setPositiveButton(R.string.general_OK, new NotebookContentActivity$1GoToPageDialog$8(this, activity1)).setNegativeButton(R.string.general_cancel, new PagePositiveButtonListener(this, activity1)).setOnDismissListener(new PageDismissListener(this, activity1));
      // The full-screen button is offered only in the normal dialog, since the full-screen copy is
      // built with fullscreen set to true.
      if (!fullscreen) {
         builder.setFullScreenNeutralButton(new NotebookContentActivity$1GoToPageDialog$9(this, activity1, numberOfPages1));
      }
      
      Communication communication = builder.create();
      communication.setTitle(R.string.notebookcontent_go_to_page);

      // A successful setup breaks out of this labelled block, so the error snack after the catches
      // runs only when something threw.
      inflate: {
         try {
	         LayoutInflater inflater = (LayoutInflater) activity1.getSystemService("layout_inflater");
	         View view;
	         // Dialog sizes 1 and 2 pick the two smaller layouts; every other value uses the
	         // standard one.
	         switch (this.activity.dialogSize) {
	            case 1:
	               view = inflater.inflate(R.layout.gotopage_small1layout, null);
	               break;
	            case 2:
	               view = inflater.inflate(R.layout.gotopage_small2layout, null);
	               break;
	            default:
	               view = inflater.inflate(R.layout.gotopage_layout, null);
	         }
	         // page and pageValue both start at the page in focus.
	         this.page = this.pageValue = activity1.notebook.getPageInFocus();
	         this.text = (TextView) view.findViewById(R.id.notebookcontent_gotopage_text);
	         this.text.setText(activity1.getResources().getQuantityString(R.plurals.general_notebook_contains_pages, numberOfPages1, numberOfPages1));
	         this.seekbar = (RadioButton) view.findViewById(R.id.notebookcontent_gotopage_seekbar);
	         this.seekbar.setOnClickListener(this.onClickListener);
	         this.seekbar.setChecked(true);
	         this.edittext = (RadioButton) view.findViewById(R.id.notebookcontent_gotopage_edittext);
	         this.edittext.setOnClickListener(this.onClickListener);
	         this.edittext.setChecked(false);
	         // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
	         String value = String.format(Locale.ENGLISH, "%d", this.page);
	         this.goToPageText = (TextView) view.findViewById(R.id.notebookcontent_gotopage_page_value);
	         this.goToPageText.setText(value);
	         this.goToPage = (SeekBar) view.findViewById(R.id.notebookcontent_gotopage_page);
	         // The seek bar is zero-based: with 8 pages and page 3 in focus the maximum is 7 and
	         // the progress 2.
	         this.goToPage.setMax(numberOfPages1 - 1);
	         this.goToPage.setProgress(this.page - 1);
	         this.goToPage.setOnSeekBarChangeListener(this.pageSeekBarListener);
	         this.goToPageValue = (EditText) view.findViewById(R.id.notebookcontent_gotopage_edittext_value);
	         this.goToPageValue.setText(value);
	         this.goToPageValue.setSelection(value.length());
	         // The watcher is added after the initial setText, so filling in the start value does
	         // not fire it.
	         this.goToPageValue.addTextChangedListener(this.pageValueTextWatcher);
	         communication.setOnDismissListener(new PageOverviewDismissListener(this, activity1));
	         this.notebookOverviewGridView = (GridView) view.findViewById(R.id.notebookcontent_gotopage_gridview);
	         this.notebookOverviewGridView.setOnTouchListener(this.onTouchListener);
	         this.notebookOverviewGridView.setOnItemClickListener(this.onItemClickListener);
	         this.setUpNotebookOverviewGridView();
	         final LinearLayout layout = (LinearLayout) view.findViewById(R.id.notebookcontent_gotopage_linearlayout);
	         final View[] portraitViews = new View[]{view.findViewById(R.id.notebookcontent_gotopage_portrait1), view.findViewById(R.id.notebookcontent_gotopage_portrait2)};
	         // Backplate sizes are width and height pairs, where -2 and -1 are the layout
	         // constants for wrap content and match parent; the first width is 10 density-scaled
	         // pixels times the size fraction, e.g. 20 at density 2 and fraction 1.0.
	         int[] backplateParams1 = new int[]{(int) (this.activity.screenDensityScale * 10.0f * LectureNotes.dialogSizeFraction[this.activity.dialogSize]), -2};
	         int[] backplateParams2 = new int[]{0, -2};
	         int[] backplateParams3 = new int[]{0, -1};
	         final int[] backplateParams4 = new int[]{(int) (this.activity.screenDensityScale * 30.0f * LectureNotes.dialogSizeFraction[this.activity.dialogSize]), -2};
	         // These sizes are base values scaled only by the dialog size fraction, not by
	         // density; they go with the layouts and backplates to the configuration listener.
	         final int portraitWidth = (int) (LectureNotes.dialogSizeFraction[this.activity.dialogSize] * 900.0f);
	         final int landscapeWidth = (int) (LectureNotes.dialogSizeFraction[this.activity.dialogSize] * 700.0f);
	         final int landscapeHeight = (int) (LectureNotes.dialogSizeFraction[this.activity.dialogSize] * 540.0f);
	         communication.setOnConfigurationChangedListener(new PageConfigurationListener(this, activity1, portraitWidth, landscapeWidth, landscapeHeight, layout, portraitViews, backplateParams1, backplateParams2, backplateParams3, backplateParams4));
	         // The dialog is first laid out for portrait (orientation 1) with zero screen sizes;
	         // the dp size fields exist only from API level 13, hence the version check.
	         Configuration config = new Configuration();
	         config.orientation = 1;
	         if (Build.VERSION.SDK_INT >= 13) {
	            config.screenHeightDp = 0;
	            config.screenWidthDp = 0;
	         }
	         
	         communication.configurationChanged(config);
	         communication.setView(view);
	         // The carried text is set after the watcher is attached, so it is handled like typed
	         // input.
	         if (fullscreen) {
	            communication.showFullScreen(true);
	            if (string != null) {
	               this.goToPageValue.setText(string);
	               this.goToPageValue.setSelection(string.length());
	            }
	         }
	
	         // Stored before show so the button listeners can clear it when the dialog closes.
	         this.activity.communicationShown = communication;
	         communication.show();
	         // The real configuration is checked only after showing; in landscape (2) the layout
	         // is redone for it, while portrait keeps the setup above.
	         config = activity1.getResources().getConfiguration();
	         if (config.orientation == 2) {
	            communication.configurationChanged(config);
	         }

            break inflate;
         } catch (final InflateException e) {
         } catch (final Exception e) {
         } catch (final Error e) {
	      }

         // the dialog could not be set up
         try {
            // Failures while showing this snack are swallowed too.
            Snack.makeText(this.activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
         } catch (final Exception | Error e) {
         }
      }

   }

   /**
    * Sizes the grid and its items and fills it with one overview per page. Two sizes are derived:
    * the image size, scaled by the overview zoom preference times the dialog fraction (at least
    * 0.25), and the thumbnail size, scaled by the fraction alone. In both, the longer paper side
    * gets factor times density times 280 pixels, at least 8 and rounded down to even, and the
    * other side follows the aspect ratio.
    */
   private void setUpNotebookOverviewGridView() {
      final int width = this.activity.notebook.getPaperWidth();
      final int height = this.activity.notebook.getPaperHeight();
      float dialogsize = LectureNotes.dialogSizeFraction[this.activity.dialogSize];
      final float scale = Math.max(LectureNotesPrefs.getNotebookOverviewZoom(this.activity) * dialogsize, 0.25f);
      final int pageinfocus = this.activity.notebook.getPageInFocus();
      final float fraction = (float) width / (float) height;
      int imagewidth;
      int imageheight;
      // Example: 750 by 1000 paper gives fraction 0.75; with scale 1 and density 1.5 the height is
      // 420 and the width 315, rounded down to 314.
      if (fraction <= 1.0f) {
         imageheight = Math.max((int) (scale * this.activity.screenDensityScale * 280.0f), 8);
         // Clearing the low bit makes the size even; the minimum of 8 is already even.
         if ((imageheight & 1) != 0) {
            --imageheight;
         }

         imagewidth = Math.max((int) (fraction * (float) imageheight), 8);
         if ((imagewidth & 1) != 0) {
            --imagewidth;
         }
      } else {
         imagewidth = Math.max((int) (scale * this.activity.screenDensityScale * 280.0f), 8);
         if ((imagewidth & 1) != 0) {
            --imagewidth;
         }

         imageheight = Math.max((int) ((float) imagewidth / fraction), 8);
         if ((imageheight & 1) != 0) {
            --imageheight;
         }
      }

      int thumbnailwidth;
      int thumbnailheight;
      if (fraction <= 1.0f) {
         thumbnailheight = Math.max((int) (dialogsize * this.activity.screenDensityScale * 280.0f), 8);
         if ((thumbnailheight & 1) != 0) {
            --thumbnailheight;
         }

         thumbnailwidth = Math.max((int) (fraction * (float) thumbnailheight), 8);
         if ((thumbnailwidth & 1) != 0) {
            --thumbnailwidth;
         }
      } else {
         thumbnailwidth = Math.max((int) (dialogsize * this.activity.screenDensityScale * 280.0f), 8);
         if ((thumbnailwidth & 1) != 0) {
            --thumbnailwidth;
         }

         thumbnailheight = Math.max((int) ((float) thumbnailwidth / fraction), 8);
         if ((thumbnailheight & 1) != 0) {
            --thumbnailheight;
         }
      }

      // The grid's column width and its own layout are set to one thumbnail, and layout() gives it
      // those bounds at once.
      this.notebookOverviewGridView.setColumnWidth(thumbnailwidth);
      LinearLayout.LayoutParams gridlayoutparams = new LinearLayout.LayoutParams(thumbnailwidth, thumbnailheight);
      this.notebookOverviewGridView.setLayoutParams(gridlayoutparams);
      this.notebookOverviewGridView.layout(0, 0, thumbnailwidth, thumbnailheight);
      final Notebook.PaperPattern pattern = this.activity.notebook.getPaperPattern();
      // For an image pattern the view's image bitmap is scaled once into a bitmap of image size,
      // which is handed to the adapter.
      if (pattern == Notebook.PaperPattern.Image) {
         Bitmap bitmap = this.activity.notebookContentView.getImageBitmap();

         try {
            this.scaledImageBitmap = Bitmap.createBitmap(imagewidth, imageheight, Bitmap.Config.ARGB_8888);
         } catch (final OutOfMemoryError e) {
            try {
               Snack.makeText(this.activity, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
            } catch (final Exception e1) {
            } catch (final Error e1) {
            }
         }

         if (this.scaledImageBitmap != null) {
            Canvas canvas = new Canvas(this.scaledImageBitmap);
            // A missing or recycled source leaves the scaled bitmap blank.
            if (bitmap != null && !bitmap.isRecycled()) {
               canvas.drawBitmap(bitmap, null, new Rect(0, 0, imagewidth, imageheight), this.activity.bitmapFilterDither);
            }
         }
      } else if (pattern == Notebook.PaperPattern.Custom) {
         // For a custom pattern the view's custom drawing tool is cleared before its custom paper
         // and tool are handed to the adapter below.
         this.activity.notebookContentView.clearCustomDrawingTool();
      }

      int pagenumber = 1;

      // Pages are numbered from 1, and only the page in focus is tagged.
      while (pagenumber <= this.numberOfPages) {
         NotebookOverview notebookOverview = new NotebookOverview(this.activity.notebook, pagenumber, false);
         notebookOverview.setTagged(pagenumber == pageinfocus);
         this.notebookOverviews.add(notebookOverview);
         ++pagenumber;
      }

      boolean resizebackplate = false;
      int layoutitemxml;
      // Only dialog size 2 asks the adapter to resize the backplate.
      switch (this.activity.dialogSize) {
         case 1:
            layoutitemxml = R.layout.notebookoverviewadapter_small1layout;
            break;
         case 2:
            layoutitemxml = R.layout.notebookoverviewadapter_small2layout;
            resizebackplate = true;
            break;
         default:
            layoutitemxml = R.layout.notebookoverviewadapter_layout;
      }

      // The adapter receives both sizes, the scaled image, the custom paper and tool, and
      // customPaperLock, one object created per dialog.
      this.notebookOverviewAdapter = new NotebookOverviewAdapter(this.activity, layoutitemxml, this.notebookOverviews, imagewidth, imageheight, thumbnailwidth, thumbnailheight, resizebackplate, true, this.scaledImageBitmap, this.activity.notebookContentView.getCustomPaperAndDrawingTool(), this.customPaperLock);
      this.notebookOverviewGridView.setAdapter(this.notebookOverviewAdapter);
      // Grid positions are zero-based, so page 5 sits at position 4.
      this.notebookOverviewGridView.setSelection(pageinfocus - 1);
      this.notebookOverviewGridView.invalidate();
   }

   /**
    * Releases the grid's resources, detaching the adapter from the grid before destroying it so
    * the grid no longer holds it. setUpNotebookOverviewGridView must have run first, as
    * notebookOverviewGridView is dereferenced directly. The OK and full-screen listeners call this
    * while the grid is visible.
    */
   final void destroyNotebookOverviewGridView() {
      this.notebookOverviewGridView.setAdapter(null);
      if (this.notebookOverviewAdapter != null) {
         this.notebookOverviewAdapter.destroy();
         this.notebookOverviewAdapter = null;
      }

      this.notebookOverviews.clear();

      try {
         if (this.scaledImageBitmap != null) {
            // A bitmap already recycled is not recycled again; the field is nulled either way, so
            // a later call skips it.
            if (!this.scaledImageBitmap.isRecycled()) {
               this.scaledImageBitmap.recycle();
            }

            this.scaledImageBitmap = null;
         }
      } catch (final Exception e) {
      } catch (final Error e) {
      }

   }

   /**
    * Redraws the grid's child views and then the grid; only children currently laid out are
    * reached.
    */
   final void invalidateNotebookOverviewGridView() {
      for (int i = 0; i < this.notebookOverviewGridView.getChildCount(); i++) {
         View overview = this.notebookOverviewGridView.getChildAt(i);
         if (overview != null) {
            overview.invalidate();
         }
      }
      this.notebookOverviewGridView.invalidate();
   }

   final NotebookContentActivity activity;
   private TextView text;
   TextView goToPageText;
   int pageValue;
   RadioButton seekbar;
   RadioButton edittext;
   SeekBar goToPage;
   EditText goToPageValue;
   GridView notebookOverviewGridView;
   /**
    * Target page read by the OK listener to compute the scroll offset; starts at the page in
    * focus.
    */
   int page;
   /**
    * One overview per page, filled in setUpNotebookOverviewGridView and cleared in
    * destroyNotebookOverviewGridView; the same list is passed to the adapter.
    */
   final ArrayList<NotebookOverview> notebookOverviews;
   private NotebookOverviewAdapter notebookOverviewAdapter;
   private final Object customPaperLock;
   /**
    * Scaled paper image for an image pattern; null otherwise or when allocation failed, and
    * recycled in destroyNotebookOverviewGridView.
    */
   private Bitmap scaledImageBitmap;
   private final View.OnClickListener onClickListener;
   private final SeekBar.OnSeekBarChangeListener pageSeekBarListener;
   private final TextWatcher pageValueTextWatcher;
   private final View.OnTouchListener onTouchListener;
   private final AdapterView.OnItemClickListener onItemClickListener;
   /**
    * Page count given at construction; it sets the seek bar range and the number of overviews.
    */
   final int numberOfPages;

}
