/*
 * Shows a full-screen dialog whose grid holds one thumbnail per notebook page; tapping a cell
 * focuses that page, scrolls the notebook view to it and closes the dialog. A long press opens a
 * popup menu whose go-to-page item replays that tap through performItemClick. The constructor
 * wires the listeners, then setUpNotebookOverviewGridView sizes the cells, builds the page list,
 * the optional scaled paper image and the adapter, and only then is the dialog shown. Cancel and
 * dismiss both clear the activity's communicationShown, tear down the adapter, page list and
 * bitmap, and dismiss any popup still tracked.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupMenu;

import java.util.ArrayList;

class OverviewDialog {
	private final NotebookContentActivity notebookContentActivity;
	/**
	 * One entry per page, filled in page order by setUpNotebookOverviewGridView and emptied by
	 * destroyNotebookOverviewGridView.
	 */
	private final ArrayList<NotebookOverview> notebookOverviews = new ArrayList<>();
	NotebookOverviewAdapter notebookOverviewAdapter = null;
	/**
	 * Lock object created here and handed to the adapter together with the custom paper and
	 * drawing tool.
	 */
	private final Object customPaperLock = new Object();
	/**
	 * Paper image scaled to one cell; only made for the Image paper pattern, null otherwise or
	 * when allocation fails, and recycled on teardown.
	 */
	private Bitmap scaledImageBitmap = null;
	GridView notebookOverviewGridView = null;
	/**
	 * Popup menu currently open, tracked only on API 14 and above so it can be dismissed when a
	 * new one opens or the dialog closes.
	 */
	PopupMenu notebookOverviewPopupMenuShown = null;

	public OverviewDialog(final NotebookContentActivity notebookContentActivity) {
		this.notebookContentActivity = notebookContentActivity;
		Communication.Builder builder = new Communication.Builder(notebookContentActivity);
		builder.setCancelable(true)
			.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
			 	@Override
				public void onClick(DialogInterface dialog, int which) {
					notebookContentActivity.communicationShown = null;
					destroyNotebookOverviewGridView();
					dismissPopupMenu();
				}

			})
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					notebookContentActivity.communicationShown = null;
					destroyNotebookOverviewGridView();
					dismissPopupMenu();
				}

			});
		final Communication communication = builder.create();
		communication.setTitle(R.string.notebookcontent_overview);
		try {
			final LayoutInflater inflater = (LayoutInflater) notebookContentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view;
			switch (notebookContentActivity.dialogSize) {
				case 1: view = inflater.inflate(R.layout.overview_small1layout, null); break;
				case 2: view = inflater.inflate(R.layout.overview_small2layout, null); break;
				default: view = inflater.inflate(R.layout.overview_layout, null); break;
			}

			// The created dialog gets the same cleanup listener as the builder's dismiss listener.
			communication.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					notebookContentActivity.communicationShown = null;
					destroyNotebookOverviewGridView();
					dismissPopupMenu();
				}

			});
	
			notebookOverviewGridView = (GridView) view.findViewById(R.id.overview_gridview);
			notebookOverviewGridView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On touch down the parent is told not to intercept, so drags scroll the grid
					// rather than whatever contains it; on up or cancel that is released and the
					// visible cells are redrawn.
					final ViewParent parent = v.getParent();
					final int action = event.getActionMasked();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						if (action == MotionEvent.ACTION_DOWN) {
							if (parent != null)
								parent.requestDisallowInterceptTouchEvent(true);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (parent != null)
							parent.requestDisallowInterceptTouchEvent(false);
						invalidateNotebookOverviewGridView();
						break;
					}
					// Returning false leaves the event to the GridView, which still does its own
					// scrolling and item clicks.
					return false;
				}

			});
			notebookOverviewGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final PageNavigation pageNavigation = notebookContentActivity.notebookContentView.pageNavigation;
					// Grid positions are 0-based and pages 1-based, so the first cell asks for
					// page 1. When the call returns true the view scrolls to the focused page's
					// left or right edge depending on layout direction, otherwise to the
					// notebook's own left or right edge.
					if (notebookContentActivity.notebook.setPageInFocus(position + 1)) {
						if (notebookContentActivity.notebook.getLayoutDirection() == Notebook.PageLayoutDirection.LeftToRight)
							notebookContentActivity.notebookContentView.scrollToLeft(pageNavigation.getFocusedPage().left, true);
						else
							notebookContentActivity.notebookContentView.scrollToRight(pageNavigation.getFocusedPage().right, true);

						notebookContentActivity.updatePager(true, notebookContentActivity.notebook.getSwipeEffect());
					} else {
						if (notebookContentActivity.notebook.getLayoutDirection() == Notebook.PageLayoutDirection.LeftToRight)
							notebookContentActivity.notebookContentView.scrollToLeftEdge(true);
						else
							notebookContentActivity.notebookContentView.scrollToRightEdge(true);
					}

					// Navigation is reset and the page display updated after scrolling, then the
					// dialog is closed and the grid torn down; repeated teardown is harmless since
					// the adapter and bitmap are null-checked and nulled.
					pageNavigation.reset();
					notebookContentActivity.updateCurrentPageDisplay();

					if (communication != null)
						communication.dismiss();
					destroyNotebookOverviewGridView();
				}

			});
			notebookOverviewGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Returning true consumes the long press, so no item click follows it.
					showPopupMenu(view, position, id);
					return true;
				}

			});
	
			// Sizes, adapter and selection are set before the view is attached and shown.
			setUpNotebookOverviewGridView();

			communication.setView(view);
			communication.showFullScreen(true);
			notebookContentActivity.communicationShown = communication;
			communication.show();
		} catch (InflateException e) {
			try {
				Snack.makeText(notebookContentActivity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception | Error e2) { }
		} catch (Exception | Error e) {
			try {
				Snack.makeText(notebookContentActivity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception | Error e2) { }
		}
	}

	private void setUpNotebookOverviewGridView() {
		int columnWidth, columnHeight;
		final int numberOfPages = notebookContentActivity.notebook.getNumberOfPages();
		final int notebookPaperWidth = notebookContentActivity.notebook.getPaperWidth();
		final int notebookPaperHeight = notebookContentActivity.notebook.getPaperHeight();
		// dialogSize must be a valid index into dialogSizeFraction.
		final float dialogScale = LectureNotes.dialogSizeFraction[notebookContentActivity.dialogSize];
		// Both zoom factors are floored at 0.25, so a very small preference or dialog scale still
		// gives usable cells.
		final float notebookOverviewZoom = Math.max(LectureNotesPrefs.getNotebookOverviewZoom(notebookContentActivity) * dialogScale, 0.25f);
		final float notebookContentOverviewZoom = Math.max(LectureNotesPrefs.getNotebookContentOverviewZoom(notebookContentActivity) * dialogScale, 0.25f);
		final int pageInFocus = notebookContentActivity.notebook.getPageInFocus();

		final float notebookAspectRatio = (float) notebookPaperWidth / notebookPaperHeight;
		float imageSize = 140.0f;
		// notebook overview view
		if (notebookAspectRatio <= 1.0f) {
			// In portrait or square paper the height is set from zoom and the width follows from
			// the aspect ratio; each side is made even and at least 8. Example: zoom 1.0, scale
			// 1.0, density 1.5 gives 1.5 * 2 * 140 = 420 high; aspect 0.75 gives 315 wide, lowered
			// to 314.
			columnHeight = Math.max((int) (notebookOverviewZoom * notebookContentActivity.screenDensityScale * 2.0f * imageSize), 8);
			if ((columnHeight & 1) != 0)
				columnHeight--;
			columnWidth = Math.max((int) (columnHeight * notebookAspectRatio), 8);
			if ((columnWidth & 1) != 0)
				columnWidth--;
		} else {
			// In landscape paper the width is the fixed side and the height is width / aspect
			// ratio, with the same even and minimum-8 rules.
			columnWidth = Math.max((int) (notebookOverviewZoom * notebookContentActivity.screenDensityScale * 2.0f * imageSize), 8);
			if ((columnWidth & 1) != 0)
				columnWidth--;
			columnHeight = Math.max((int) (columnWidth / notebookAspectRatio), 8);
			if ((columnHeight & 1) != 0)
				columnHeight--;
		}
		// A second size pair from the content overview zoom sets the grid's column width and
		// spacing, while the first pair sizes the page image and both pairs go to the adapter.
		int columnOverviewWidth, columnOverviewHeight;
		// notebook content overview view
		if (notebookAspectRatio <= 1.0f) {
			columnOverviewHeight = Math.max((int) (notebookContentOverviewZoom * notebookContentActivity.screenDensityScale * 2.0f * imageSize), 8);
			if ((columnOverviewHeight & 1) != 0)
				columnOverviewHeight--;
			columnOverviewWidth = Math.max((int) (columnOverviewHeight * notebookAspectRatio), 8);
			if ((columnOverviewWidth & 1) != 0)
				columnOverviewWidth--;
		} else {
			columnOverviewWidth = Math.max((int) (notebookContentOverviewZoom * notebookContentActivity.screenDensityScale * 2.0f * imageSize), 8);
			if ((columnOverviewWidth & 1) != 0)
				columnOverviewWidth--;
			columnOverviewHeight = Math.max((int) (columnOverviewWidth / notebookAspectRatio), 8);
			if ((columnOverviewHeight & 1) != 0)
				columnOverviewHeight--;
		}

		notebookOverviewGridView.setColumnWidth(columnOverviewWidth);
		// Spacing is 32 units scaled by zoom and density, e.g. 1.0 * 1.5 * 32 = 48 pixels between
		// cells both ways.
		int padding = (int) (notebookContentOverviewZoom * notebookContentActivity.screenDensityScale * 16.0f * 2.0f);
		notebookOverviewGridView.setHorizontalSpacing(padding);
		notebookOverviewGridView.setVerticalSpacing(padding);

		final Notebook.PaperPattern paperPattern = notebookContentActivity.notebook.getPaperPattern();
		if (paperPattern == Notebook.PaperPattern.Image) {
			final Bitmap sourceBitmap = notebookContentActivity.notebookContentView.getImageBitmap();
			try {
				// On out-of-memory the error snack is shown and scaledImageBitmap stays null, so
				// the adapter then receives null for the image.
				scaledImageBitmap = Bitmap.createBitmap(columnWidth, columnHeight, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				try {
					Snack.makeText(notebookContentActivity, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
				} catch (Exception | Error e1) { }
			}
			if (scaledImageBitmap != null) {
				final Canvas canvas = new Canvas(scaledImageBitmap);
				if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
					// draw source bitmap
					final Rect rect = new Rect(0, 0, columnWidth, columnHeight);
					// The whole source image is stretched over the cell with the activity's
					// filter/dither paint; if the source is missing or recycled the bitmap is left
					// transparent.
					canvas.drawBitmap(sourceBitmap, null, rect, notebookContentActivity.bitmapFilterDither);
				}
			}
		} else if (paperPattern == Notebook.PaperPattern.Custom)
			notebookContentActivity.notebookContentView.clearCustomDrawingTool();

		// Pages are numbered from 1; a notebook with zero pages gives an empty grid.
		for (int i = 1; i <= numberOfPages; i++) {
			final NotebookOverview notebookOverview = new NotebookOverview(notebookContentActivity.notebook, i, false);
			notebookOverviews.add(notebookOverview);
		}

		final int overviewItemLayoutId;
		final boolean smallerSize;
		// smallerSize is true only for dialogSize 2.
		switch (notebookContentActivity.dialogSize) {
			case 1: overviewItemLayoutId = R.layout.notebookoverviewadapter_small1layout; smallerSize = false; break;
			case 2: overviewItemLayoutId = R.layout.notebookoverviewadapter_small2layout; smallerSize = true; break;
			default: overviewItemLayoutId = R.layout.notebookoverviewadapter_layout; smallerSize = false; break;
		}
		notebookOverviewAdapter = new NotebookOverviewAdapter(notebookContentActivity, overviewItemLayoutId, notebookOverviews, columnWidth, columnHeight, columnOverviewWidth, columnOverviewHeight, smallerSize, true, scaledImageBitmap, notebookContentActivity.notebookContentView.getCustomPaperAndDrawingTool(), customPaperLock);
		notebookOverviewGridView.setAdapter(notebookOverviewAdapter);

		// Converts the 1-based focused page to a 0-based position so the grid opens on it.
		notebookOverviewGridView.setSelection(pageInFocus - 1);
		notebookOverviewGridView.invalidate();
	}

	// destroy all elements used for gridview
	final void destroyNotebookOverviewGridView() {
		// The grid drops the adapter first, so it stops asking for cells before the adapter is
		// destroyed.
		notebookOverviewGridView.setAdapter(null);
		if (notebookOverviewAdapter != null) {
			notebookOverviewAdapter.destroy();
			notebookOverviewAdapter = null;
		}
		notebookOverviews.clear();
		try {
			// The bitmap is recycled only after the adapter that was given it has been destroyed;
			// any failure here is ignored.
			if (scaledImageBitmap != null) {
				if (!scaledImageBitmap.isRecycled())
					scaledImageBitmap.recycle();
				scaledImageBitmap = null;
			}
		} catch (Exception | Error e) { }
	}

	final void invalidateNotebookOverviewGridView() {
		// getChildCount covers only the cells currently on screen, so just those and the grid
		// itself are redrawn.
		for (int i = 0; i < notebookOverviewGridView.getChildCount(); i++) {
		   	View view = notebookOverviewGridView.getChildAt(i);
			if (view != null) {
		   		view.invalidate();
			}
		}

		notebookOverviewGridView.invalidate();
	}

	final void showPopupMenu(final View view, final int position, final long id) {
		try {
			// inflating popup menu
			final PopupMenu popupMenu = new PopupMenu(notebookContentActivity, notebookOverviewGridView);
			final Menu menu = popupMenu.getMenu();
			final MenuInflater menuInflater = popupMenu.getMenuInflater();
			menuInflater.inflate(R.menu.notebookcontent_overview_popupmenu, menu);
			
			// registering popup with on menu item selected listener
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// A chosen item closes the menu, so the tracked reference is cleared first.
					notebookOverviewPopupMenuShown = null;
					// A null adapter means the grid was torn down, so the item is not handled.
					if (notebookOverviewAdapter == null)
						return false;
					if (item.getItemId() == R.id.notebookcontent_overview_popupmenu_go_to_page)
						notebookOverviewGridView.performItemClick(view, position, id);
					return true;
				}

			});
			// Earlier API levels get no tracking; their popup is shown untracked and is not
			// dismissed by dismissPopupMenu.
			if (Build.VERSION.SDK_INT >= 14) {
				// Closes an earlier popup still open, so at most one is tracked at a time.
				if (notebookOverviewPopupMenuShown != null) {
					try {
						notebookOverviewPopupMenuShown.dismiss();
					} catch (Exception | Error e) { }
					notebookOverviewPopupMenuShown = null;
				}
				popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
					@Override
					public void onDismiss(PopupMenu menu) {
						notebookOverviewPopupMenuShown = null;
					}

				});
				notebookOverviewPopupMenuShown = popupMenu;
			}
			// showing the popup menu
			popupMenu.show();
		} catch (Exception | Error e) { }
	}

	final void dismissPopupMenu() {
		// Only a popup tracked on API 14 and above can be closed here; errors while dismissing are
		// ignored and the reference is cleared either way.
		if (Build.VERSION.SDK_INT >= 14) {
			if (notebookOverviewPopupMenuShown != null) {
				try {
					notebookOverviewPopupMenuShown.dismiss();
				} catch (Exception | Error e) { }
				notebookOverviewPopupMenuShown = null;
			}
		}
	}

}
