package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.DialogInterface;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

class MultiplePagesDialog {
	TextView multiplePagesText;
	SeekBar multiplePages;
	int pages;
	private final SeekBar.OnSeekBarChangeListener pagesSeekBarListener;

	public MultiplePagesDialog(final NotebookContentActivity notebookContentActivity) {
		multiplePagesText = null;
		multiplePages = null;
		pagesSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The seek bar runs from 0 to 14, so progress maps to 1 to 15 pages; the +1 keeps
				// at least one page.
				pages = progress + 1;
				// The listener is created before the view is inflated, so the text field may still
				// be null here.
				if (multiplePagesText != null)
					multiplePagesText.setText(String.format(Locale.ENGLISH, "%d", pages));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		};

		Communication.Builder builder = new Communication.Builder(notebookContentActivity);
		builder.setCancelable(true)
			.setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
			  	@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null)
						dialog.dismiss();

					// Appends the count last chosen on the seek bar, which starts at 1 if the user
					// never moves it.
					notebookContentActivity.appendPages(pages);
				}

			})
			.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null)
						dialog.dismiss();
				}

			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Only cancel clears communicationShown; the OK and Cancel buttons just
					// dismiss the dialog.
					notebookContentActivity.communicationShown = null;
				}

			});
		final Communication communication = builder.create();
		communication.setTitle(R.string.general_append_pages);
		try {
			final LayoutInflater inflater = (LayoutInflater) notebookContentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view;
			switch (notebookContentActivity.dialogSize) {
				case 1: view = inflater.inflate(R.layout.multiplepages_small1layout, null); break;
				case 2: view = inflater.inflate(R.layout.multiplepages_small2layout, null); break;
				default: view = inflater.inflate(R.layout.multiplepages_layout, null); break;
			}
			// Set before the listener is attached, so setProgress below does not depend on a
			// callback to initialise pages.
			pages = 1;
			multiplePagesText = (TextView) view.findViewById(R.id.notebookcontent_multiplepages_pages_value);
			multiplePagesText.setText(String.format(Locale.ENGLISH, "%d", pages));
			multiplePages = (SeekBar) view.findViewById(R.id.notebookcontent_multiplepages_pages);
			// Max 14 with the +1 offset caps a single append at 15 pages.
			multiplePages.setMax(14);
			multiplePages.setProgress(pages - 1);
			multiplePages.setOnSeekBarChangeListener(pagesSeekBarListener);

			final HorizontalScrollView view1 = (HorizontalScrollView) view.findViewById(R.id.notebookcontent_multiplepages_parent);
			final LinearLayout layout = (LinearLayout) view.findViewById(R.id.notebookcontent_multiplepages_child);
			// halve the seek bar width if the content does not fit the scroll view
			view1.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The delay lets layout run first; widths are zero until the views are
					// measured, and then nothing is changed.
					if (multiplePages.getWidth() > 0 && view1.getWidth() > 0 && layout.getWidth() > 0) {
						if (layout.getWidth() > view1.getWidth()) {
							final ViewGroup.LayoutParams params = multiplePages.getLayoutParams();
							// Runs once per dialog, so the width is halved at most once.
							params.width /= 2;
							multiplePages.setLayoutParams(params);
						}
					}
				}
			}, 100);

			communication.setView(view);
			// Recorded before show() so the activity can find the open dialog.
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

}
