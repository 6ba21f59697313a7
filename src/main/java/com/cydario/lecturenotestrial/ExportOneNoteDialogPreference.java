/*
 * Presents a dialog of fourteen checkboxes that choose what an export includes, and saves them as
 * one set. onCreateDialogView reads the stored choices from LectureNotesPrefs, finds the boxes,
 * hides the recordings and videos boxes when their extension cannot serve them, and sets each
 * box's checked and enabled state. A shared listener on the two master boxes keeps the boxes that
 * depend on them enabled or disabled. onDialogClosed writes every box's state back only on a
 * positive result, so all view fields must be set by onCreateDialogView before either runs.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class ExportOneNoteDialogPreference extends SearchableDialogPreference {

	private static final String TAG = "LectureNotes";
	private static final boolean log = false;
	/**
	 * Kept for the LectureNotesPrefs reads and writes and the extension checks, which all need a
	 * Context.
	 */
	private final Context context;
	/**
	 * Set in onCreateDialogView and read later by onPrepareDialogBuilder and showDialog, so those
	 * rely on the view having been created first.
	 */
	private boolean fullScreen = false;

	/**
	 * Only seed the initial checked states; onCreateDialogView overwrites these defaults, and
	 * onDialogClosed saves the checkbox states, not these fields.
	 */
	private boolean includeIndividualPages = true;
	private boolean includePaperBackground = false;
	private boolean includePaperPattern = false;
	private boolean includeVisibleLayers = false;
	private boolean includeLayer1 = true;
	private boolean includeLayer2 = true;
	private boolean includeLayer3 = true;
	private boolean includeTextLayer = true;
	private boolean individualLayers = false;
	private boolean includeKeywords = false;
	private boolean includeIndex = false;
	private boolean includePDF = false;
	private boolean includeRecordings = false;
	private boolean includeVideos = false;

	/**
	 * Null until onCreateDialogView finds them; the listener and onDialogClosed dereference them
	 * without checks.
	 */
	private CheckBox includeIndividualPagesView = null;
	private CheckBox includePaperBackgroundView = null;
	private CheckBox includePaperPatternView = null;
	private CheckBox includeVisibleLayersView = null;
	private CheckBox includeLayer1View = null;
	private CheckBox includeLayer2View = null;
	private CheckBox includeLayer3View = null;
	private CheckBox includeTextLayerView = null;
	private CheckBox individualLayersView = null;
	private CheckBox includeKeywordsView = null;
	private CheckBox includeIndexView = null;
	private CheckBox includePDFView = null;
	private CheckBox includeRecordingsView = null;
	private CheckBox includeVideosView = null;

	/**
	 * Enforces two levels of dependency: unchecking individual pages disables nine page-related
	 * boxes, and checking visible layers disables the four per-layer boxes. Index, PDF, recordings
	 * and videos are never touched here.
	 */
	private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// A disabled box can only change through setChecked in code, and those cases are
				// handled explicitly in onCreateDialogView. For example, with pages off, the
				// visible-layers box is disabled before setChecked(true), so this returns and the
				// layer boxes are disabled directly.
				if (!buttonView.isEnabled()) {
					return;
				}
				switch (buttonView.getId()) {
					case R.id.lecturenotesprefs_exportonenote_include_individual_pages:
					{
						// Read so that re-enabling pages leaves the layer boxes disabled while
						// visible layers is checked. For example, pages on and visible layers on
						// gives layer1 enabled = true && !true = false.
						final boolean layer_elements_enabled = includeVisibleLayersView.isChecked();

						includePaperBackgroundView.setEnabled(isChecked);
						includePaperPatternView.setEnabled(isChecked);
						includeVisibleLayersView.setEnabled(isChecked);
						includeLayer1View.setEnabled(isChecked && !layer_elements_enabled);
						includeLayer2View.setEnabled(isChecked && !layer_elements_enabled);
						includeLayer3View.setEnabled(isChecked && !layer_elements_enabled);
						includeTextLayerView.setEnabled(isChecked && !layer_elements_enabled);
						individualLayersView.setEnabled(isChecked);
						includeKeywordsView.setEnabled(isChecked);
						break;
					}
					// Only enabled state changes; the layer boxes keep their checked state, which
					// is still saved on close.
					case R.id.lecturenotesprefs_exportonenote_include_visible_layers:
					{
						includeLayer1View.setEnabled(!isChecked);
						includeLayer2View.setEnabled(!isChecked);
						includeLayer3View.setEnabled(!isChecked);
						includeTextLayerView.setEnabled(!isChecked);
						break;
					}
				}
			}
		};

	/**
	 * Both constructors store the context for later preference access.
	 */
	public ExportOneNoteDialogPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public ExportOneNoteDialogPreference(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Builds the dialog view anew on each show and reloads the stored values, so edits from a
	 * cancelled dialog do not persist. All boxes are looked up before any setChecked call, because
	 * setChecked may fire the listener, which touches every dependent box.
	 */
	@Override
	public View onCreateDialogView() {
		final View v = super.onCreateDialogView();

		includeIndividualPages = LectureNotesPrefs.getIncludeIndividualPagesIntoOneNoteExport(context);
		includePaperBackground = LectureNotesPrefs.getIncludePaperBackgroundIntoOneNoteExport(context);
		includePaperPattern = LectureNotesPrefs.getIncludePaperPatternIntoOneNoteExport(context);
		includeVisibleLayers = LectureNotesPrefs.getIncludeVisibleLayersIntoOneNoteExport(context);
		includeLayer1 = LectureNotesPrefs.getIncludeLayer1IntoOneNoteExport(context);
		includeLayer2 = LectureNotesPrefs.getIncludeLayer2IntoOneNoteExport(context);
		includeLayer3 = LectureNotesPrefs.getIncludeLayer3IntoOneNoteExport(context);
		includeTextLayer = LectureNotesPrefs.getIncludeTextLayerIntoOneNoteExport(context);
		individualLayers = LectureNotesPrefs.getIndividualLayersIntoOneNoteExport(context);
		includeKeywords = LectureNotesPrefs.getIncludeKeywordsIntoOneNoteExport(context);
		includeIndex = LectureNotesPrefs.getIncludeIndexIntoOneNoteExport(context);
		includePDF = LectureNotesPrefs.getIncludePDFIntoOneNoteExport(context);
		includeRecordings = LectureNotesPrefs.getIncludeRecordingsIntoOneNoteExport(context);
		includeVideos = LectureNotesPrefs.getIncludeVideosIntoOneNoteExport(context);

		includeIndividualPagesView = (CheckBox)v.findViewById(R.id.lecturenotesprefs_exportonenote_include_individual_pages);
		// The listener goes only on the two master boxes and is attached before the initial
		// setChecked calls, so those calls can trigger it.
		includeIndividualPagesView.setOnCheckedChangeListener(onCheckedChangeListener);
		includePaperBackgroundView = (CheckBox)v.findViewById(R.id.lecturenotesprefs_exportonenote_include_paper_background);
		includePaperPatternView = (CheckBox)v.findViewById(R.id.lecturenotesprefs_exportonenote_include_paper_pattern);
		includeVisibleLayersView = (CheckBox)v.findViewById(R.id.lecturenotesprefs_exportonenote_include_visible_layers);
		includeVisibleLayersView.setOnCheckedChangeListener(onCheckedChangeListener);
		includeLayer1View = (CheckBox)v.findViewById(R.id.lecturenotesprefs_exportonenote_include_layer1);
		includeLayer2View = (CheckBox)v.findViewById(R.id.lecturenotesprefs_exportonenote_include_layer2);
		includeLayer3View = (CheckBox)v.findViewById(R.id.lecturenotesprefs_exportonenote_include_layer3);
		includeTextLayerView = (CheckBox)v.findViewById(R.id.lecturenotesprefs_exportonenote_include_text_layer);
		individualLayersView = (CheckBox)v.findViewById(R.id.lecturenotesprefs_exportonenote_individual_layers);
		includeKeywordsView = (CheckBox)v.findViewById(R.id.lecturenotesprefs_exportonenote_include_keywords);
		includeIndexView = (CheckBox)v.findViewById(R.id.lecturenotesprefs_exportonenote_include_index);
		includePDFView = (CheckBox)v.findViewById(R.id.lecturenotesprefs_exportonenote_include_pdf);
		includeRecordingsView = (CheckBox)v.findViewById(R.id.lecturenotesprefs_exportonenote_include_recordings);
		includeVideosView = (CheckBox)v.findViewById(R.id.lecturenotesprefs_exportonenote_include_videos);

		// Below Android N only the extension's presence is required; from N on it must also handle
		// content URIs. A hidden box is forced to false, so a stored true is saved back as false
		// on the next positive close.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
			? !Extensions.LectureRecordings.isAvailable(context)
			: !Extensions.LectureRecordings.isAvailable(context) || !Extensions.LectureRecordings.canHandleContentUri(context)
		) {
			includeRecordingsView.setVisibility(View.GONE);
			includeRecordings = false;
		}
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
			? !Extensions.LectureVideos.isAvailable(context)
			: !Extensions.LectureVideos.isAvailable(context) || !Extensions.LectureVideos.canHandleContentUri(context)
		) {
			includeVideosView.setVisibility(View.GONE);
			includeVideos = false;
		}

		// Checking the box lets the listener enable the dependents. Leaving it unchecked fires
		// nothing, so the dependents are disabled here directly.
		if (includeIndividualPages) {
			// At this point visible layers is not yet checked, so the listener enables the layer
			// boxes; the block at 164 disables them again if needed.
			includeIndividualPagesView.setChecked(true);
		} else {
			includePaperBackgroundView.setEnabled(false);
			includePaperPatternView.setEnabled(false);
			includeVisibleLayersView.setEnabled(false);
			includeLayer1View.setEnabled(false);
			includeLayer2View.setEnabled(false);
			includeLayer3View.setEnabled(false);
			includeTextLayerView.setEnabled(false);
			individualLayersView.setEnabled(false);
			includeKeywordsView.setEnabled(false);
		}
		if (includePaperBackground) {
			includePaperBackgroundView.setChecked(true);
		}
		if (includePaperPattern) {
			includePaperPatternView.setChecked(true);
		}
		// Disables the layer boxes explicitly because the listener skips this change when the
		// visible-layers box is already disabled.
		if (includeVisibleLayers) {
			includeVisibleLayersView.setChecked(true);
			includeLayer1View.setEnabled(false);
			includeLayer2View.setEnabled(false);
			includeLayer3View.setEnabled(false);
			includeTextLayerView.setEnabled(false);
		}
		if (includeLayer1) {
			includeLayer1View.setChecked(true);
		}
		if (includeLayer2) {
			includeLayer2View.setChecked(true);
		}
		if (includeLayer3) {
			includeLayer3View.setChecked(true);
		}
		if (includeTextLayer) {
			includeTextLayerView.setChecked(true);
		}
		if (individualLayers) {
			individualLayersView.setChecked(true);
		}
		if (includeKeywords) {
			includeKeywordsView.setChecked(true);
		}
		if (includeIndex) {
			includeIndexView.setChecked(true);
		}
		if (includePDF) {
			includePDFView.setChecked(true);
		}
		if (includeRecordings) {
			includeRecordingsView.setChecked(true);
		}
		if (includeVideos) {
			includeVideosView.setChecked(true);
		}

		// The assignment inside the condition records the full-screen decision for
		// onPrepareDialogBuilder and showDialog.
		if ((fullScreen = Communication.willShowFullScreen(v))) {
			Communication.setFullScreenDialogPadding(v);
		} else {
			Communication.setDialogPadding(v);
		}
		return v;
	}

	/**
	 * Applies the theme matching the earlier full-screen decision before the superclass finishes
	 * configuring the builder.
	 */
	@Override
	public void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
		if (fullScreen) {
			Communication.setFullScreenAlertDialogBuilderTheme(builder);
		} else {
			Communication.setAlertDialogBuilderTheme(builder);
		}

		super.onPrepareDialogBuilder(builder);
	}

	/**
	 * The controller can only be applied after super.showDialog, because that is when getDialog
	 * has a dialog to return.
	 */
	@Override
	public void showDialog(final Bundle state) {
		super.showDialog(state);

		if (fullScreen) {
			Communication.setFullScreenPreferenceDialogController(getDialog());
		}
	}

	/**
	 * On a positive result, saves all fourteen checkbox states in one call, including those of
	 * disabled or hidden boxes, exactly as they are checked. A negative result saves nothing.
	 */
	@Override
	public void onDialogClosed(final boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			LectureNotesPrefs.setOneNoteExport(context,
												includeIndividualPagesView.isChecked(),
												includePaperBackgroundView.isChecked(),
												includePaperPatternView.isChecked(),
												includeVisibleLayersView.isChecked(),
												includeLayer1View.isChecked(),
												includeLayer2View.isChecked(),
												includeLayer3View.isChecked(),
												includeTextLayerView.isChecked(),
												individualLayersView.isChecked(),
												includeKeywordsView.isChecked(),
												includeIndexView.isChecked(),
												includePDFView.isChecked(),
												includeRecordingsView.isChecked(),
												includeVideosView.isChecked());
		}
	}
}
