/*
 * Shows a dialog for picking a page count on a seek bar, starting at one page. The constructor
 * wires the OK, Cancel and cancel handlers, each a separate listener class given this object and
 * the activity, then inflates one of three layouts chosen by the activity's dialogSize. It records
 * the dialog as the activity's communicationShown and shows it. The pages field and the
 * multiplePagesText and multiplePages views stay on this object, which the handlers and the seek
 * bar listener are handed.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Dialog for adding several pages at the end of the notebook; its OK button adds them within the
 * trial version's cap of 8 pages.
 */
class NotebookContentActivity$1MultiplePagesDialog {
	final NotebookContentActivity activity;
	TextView multiplePagesText;
	SeekBar multiplePages;
	/**
	 * Page count shown in the dialog; set to 1 once the layout is inflated, with the seek bar
	 * starting at progress pages - 1.
	 */
	int pages;
	private final SeekBar.OnSeekBarChangeListener pagesSeekBarListener;

	public NotebookContentActivity$1MultiplePagesDialog(final NotebookContentActivity notebookContentActivity) {
		activity = notebookContentActivity;
		multiplePagesText = null;
		multiplePages = null;
		// Created here but attached only after the initial progress is set, so that first
		// setProgress call does not reach it.
		pagesSeekBarListener = new NotebookContentActivity$1MultiplePagesDialog$1(this);

		Communication.Builder builder = new Communication.Builder(notebookContentActivity);
		builder.setCancelable(true)
			.setPositiveButton(R.string.general_OK, new NotebookContentActivity$1MultiplePagesDialog$4(this, notebookContentActivity))
			.setNegativeButton(R.string.general_cancel, new NotebookContentActivity$1MultiplePagesDialog$3(this, notebookContentActivity))
			.setOnCancelListener(new NotebookContentActivity$1MultiplePagesDialog$2(this, notebookContentActivity));
		final Communication communication = builder.create();
		communication.setTitle(R.string.general_append_pages);
		try {
			final LayoutInflater inflater = (LayoutInflater) notebookContentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view;
			// dialogSize 1 and 2 pick the smaller layouts; any other value uses the default one.
			switch (notebookContentActivity.dialogSize) {
				case 1: view = inflater.inflate(R.layout.multiplepages_small1layout, null); break;
				case 2: view = inflater.inflate(R.layout.multiplepages_small2layout, null); break;
				default: view = inflater.inflate(R.layout.multiplepages_layout, null); break;
			}
			pages = 1;
			multiplePagesText = (TextView) view.findViewById(R.id.notebookcontent_multiplepages_pages_value);
			// Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
			multiplePagesText.setText(String.format(Locale.ENGLISH, "%d", pages));
			multiplePages = (SeekBar) view.findViewById(R.id.notebookcontent_multiplepages_pages);
			// Progress runs from 0 to 14, so with progress = pages - 1 the bar spans 1 to 15
			// pages, and progress 0 stands for the single page set above.
			multiplePages.setMax(14);
			multiplePages.setProgress(pages - 1);
			multiplePages.setOnSeekBarChangeListener(pagesSeekBarListener);

			final HorizontalScrollView view1 = (HorizontalScrollView) view.findViewById(R.id.notebookcontent_multiplepages_parent);
			final LinearLayout layout = (LinearLayout) view.findViewById(R.id.notebookcontent_multiplepages_child);
			// halve the seek bar width if the content does not fit the scroll view
			view1.postDelayed(() -> {
					// Runs 100 ms after posting so the views can be laid out; a zero width means a
					// view is not measured yet, and then nothing changes. If the child row is
					// wider than the scroll view, the seek bar's layout width is halved once, e.g.
					// 600 becomes 300.
					if (multiplePages.getWidth() > 0 && view1.getWidth() > 0 && layout.getWidth() > 0) {
						if (layout.getWidth() > view1.getWidth()) {
							final ViewGroup.LayoutParams params = multiplePages.getLayoutParams();
							params.width /= 2;
							multiplePages.setLayoutParams(params);
						}
					}
			}, 100);

			communication.setView(view);
			// Stored on the activity as the dialog currently shown before it is displayed.
			notebookContentActivity.communicationShown = communication;
			communication.show();
		} catch (InflateException e) {
			// An inflation failure and any other exception or error during setup end the same way:
			// an error snack appears and the dialog is never shown, and a failure while showing
			// the snack is ignored.
			try {
				Snack.makeText(notebookContentActivity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception | Error e2) { }
		} catch (Exception | Error e) {
			try {
				Snack.makeText(notebookContentActivity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception | Error e2) { }
		}
	}

}
