/*
 * A preference dialog edits two parallel groups of index display settings, each a zoom seek bar
 * with a percentage label, an include-table-of-contents checkbox and two radio buttons for the
 * order of index and table of contents. onCreateDialogView loads stored values into the widgets
 * and attaches listeners that keep the zoom fields, their labels and the enabled state of the
 * order radios in step with the controls. onDialogClosed writes all six values back only when the
 * dialog is confirmed. The fullScreen flag set while creating the view chooses theme, padding and
 * controller in the other overrides, so those rely on it having been set first.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Dialog for setting display options for the notebook indices.
 */

public class NotebookIndexAppearanceDialogPreference extends SearchableDialogPreference {
	private static final String TAG = "LectureNotes";
	private static final boolean log = false;

	private final Context context;

	private Locale locale = Locale.ENGLISH;
	private boolean fullScreen = false;

	/**
	 * Zoom factors kept as floats; the seek bar mapping limits them to 1.0 through 3.0.
	 */
	private float notebookIndexZoom = 1.0F, notebookContentIndexZoom = 1.0F;
	private TextView text1 = null;
	private SeekBar zoom = null;
	private TextView zoomValue = null;
	private CheckBox includeToc = null;
	private RadioButton tocBeforeIndex = null, indexBeforeToc = null;
	private TextView text2 = null;
	private SeekBar zoom2 = null;
	private TextView zoom2Value = null;
	private CheckBox includeToc2 = null;
	private RadioButton tocBeforeIndex2 = null, indexBeforeToc2 = null;

	/**
	 * Recomputes the zoom on each progress change, e.g. progress 25 gives 1.0 + 25/50 = 1.5, shown
	 * as "150%".
	 */
	private final SeekBar.OnSeekBarChangeListener zoomSeekBarListener =
			new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					notebookIndexZoom = 1.0F + (float) progress / 50.0F;
					zoomValue.setText(String.format(locale, "%.0f%%", notebookIndexZoom * 100.0F));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			};

	private final SeekBar.OnSeekBarChangeListener zoom2SeekBarListener =
			new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					notebookContentIndexZoom = 1.0F + (float) progress / 50.0F;
					zoom2Value.setText(String.format(locale, "%.0f%%", notebookContentIndexZoom * 100.0F));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			};

	/**
	 * Shared by both checkboxes and told apart by view id, so each checkbox enables or disables
	 * only its own pair of order radios.
	 */
	private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener =
			new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					// Changes on a disabled checkbox leave the radios as they are.
					if (!compoundButton.isEnabled())
						return;

					switch (compoundButton.getId()) {
						case R.id.lecturenotesprefs_notebookindexappearance_include_toc:
							tocBeforeIndex.setEnabled(isChecked);
							indexBeforeToc.setEnabled(isChecked);
							break;
						case R.id.lecturenotesprefs_notebookindexappearance_include_toc2:
							tocBeforeIndex2.setEnabled(isChecked);
							indexBeforeToc2.setEnabled(isChecked);
							break;
					}
				}
			};

	public NotebookIndexAppearanceDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public NotebookIndexAppearanceDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public View onCreateDialogView() {
		View view = super.onCreateDialogView();

		// Reloaded every time the view is created, so a reopened dialog shows stored values rather
		// than those of a cancelled session.
		locale = LectureNotesPrefs.getLocale(context);
		notebookIndexZoom = LectureNotesPrefs.getNotebookIndexZoom(context);
		notebookContentIndexZoom = LectureNotesPrefs.getNotebookContentIndexZoom(context);

		text1 = view.findViewById(R.id.lecturenotesprefs_notebookindexappearance_text1);
		text2 = view.findViewById(R.id.lecturenotesprefs_notebookindexappearance_text2);

		zoomValue = view.findViewById(R.id.lecturenotesprefs_notebookindexappearance_zoom_value);
		zoomValue.setText(String.format(locale, "%.0f%%", notebookIndexZoom * 100.0F));

		zoom2Value = view.findViewById(R.id.lecturenotesprefs_notebookindexappearance_zoom2_value);
		zoom2Value.setText(String.format(locale, "%.0f%%", notebookContentIndexZoom * 100.0F));

		zoom = view.findViewById(R.id.lecturenotesprefs_notebookindexappearance_zoom);
		zoom.setMax(100);
		// Inverse of the listener mapping with rounding: zoom 1.5 gives 25.0 + 0.5, truncated to
		// 25, and 1.49 gives 24.5 + 0.5, also 25.
		zoom.setProgress((int) ((notebookIndexZoom - 1.0F) * 50.0F + 0.5F));
		// Attached after setProgress, so the initial progress does not call the listener; the
		// label was set directly above.
		zoom.setOnSeekBarChangeListener(zoomSeekBarListener);

		zoom2 = view.findViewById(R.id.lecturenotesprefs_notebookindexappearance_zoom2);
		zoom2.setMax(100);
		zoom2.setProgress((int) ((notebookContentIndexZoom - 1.0F) * 50.0F + 0.5F));
		zoom2.setOnSeekBarChangeListener(zoom2SeekBarListener);

		includeToc = view.findViewById(R.id.lecturenotesprefs_notebookindexappearance_include_toc);
		includeToc.setOnCheckedChangeListener(onCheckedChangeListener);
		includeToc2 = view.findViewById(R.id.lecturenotesprefs_notebookindexappearance_include_toc2);
		includeToc2.setOnCheckedChangeListener(onCheckedChangeListener);

		tocBeforeIndex = view.findViewById(R.id.lecturenotesprefs_notebookindexappearance_toc_before_index);
		indexBeforeToc = view.findViewById(R.id.lecturenotesprefs_notebookindexappearance_index_before_toc);
		tocBeforeIndex2 = view.findViewById(R.id.lecturenotesprefs_notebookindexappearance_toc_before_index2);
		indexBeforeToc2 = view.findViewById(R.id.lecturenotesprefs_notebookindexappearance_index_before_toc2);

		boolean useDarkTheme = LectureNotesPrefs.getUseDarkTheme(context);
		int dialogSiz = LectureNotesPrefs.getDialogSize(context);
		LectureNotes.setDialogPreferencePartTitleStyle(text1, useDarkTheme, dialogSiz);
		LectureNotes.setDialogPreferencePartTitleStyle(text2, useDarkTheme, dialogSiz);

		// setChecked(true) calls the listener attached above, whose branch for this checkbox
		// enables the order radios; when unchecked they are disabled directly.
		if (LectureNotesPrefs.getNotebookIndexIncludeToc(context))
			includeToc.setChecked(true);
		else {
			tocBeforeIndex.setEnabled(false);
			indexBeforeToc.setEnabled(false);
		}
		if (LectureNotesPrefs.getNotebookIndexIndexBeforeToc(context))
			indexBeforeToc.setChecked(true);
		else
			tocBeforeIndex.setChecked(true);
		if (LectureNotesPrefs.getNotebookContentIndexIncludeToc(context))
			includeToc2.setChecked(true);
		else {
			tocBeforeIndex2.setEnabled(false);
			indexBeforeToc2.setEnabled(false);
		}
		if (LectureNotesPrefs.getNotebookContentIndexIndexBeforeToc(context))
			indexBeforeToc2.setChecked(true);
		else
			tocBeforeIndex2.setChecked(true);

		// The assignment stores the result so onPrepareDialogBuilder and showDialog can match the
		// theme and controller to the padding chosen here.
		if ((fullScreen = Communication.willShowFullScreen(view)))
			Communication.setFullScreenDialogPadding(view);
		else
			Communication.setDialogPadding(view);

		return view;
	}

	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		if (fullScreen)
			Communication.setFullScreenAlertDialogBuilderTheme(builder);
		else
			Communication.setAlertDialogBuilderTheme(builder);
		// The theme is applied to the builder before the superclass prepares it.
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	public void showDialog(Bundle state) {
		super.showDialog(state);
		// Called after super.showDialog so that getDialog returns the dialog just shown.
		if (fullScreen)
			Communication.setFullScreenPreferenceDialogController(getDialog());
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// All six values are saved together from the fields and widgets; a cancelled dialog
			// saves nothing, so its changes are dropped.
			LectureNotesPrefs.setNotebookIndexAppearance(context, notebookIndexZoom, includeToc.isChecked(), indexBeforeToc.isChecked(), notebookContentIndexZoom, includeToc2.isChecked(), indexBeforeToc2.isChecked());
		}
	}
}
