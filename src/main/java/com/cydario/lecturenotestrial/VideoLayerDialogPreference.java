/*
 * A preference dialog that edits which layers are left out of videos. When its view is built, it
 * turns a stored bit mask and a text-layer flag into four check boxes. On a confirmed close it
 * packs them back and saves them. The full-screen choice is made while the view is built, and the
 * builder-theme and show steps reuse it.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import java.util.Locale;

public class VideoLayerDialogPreference extends SearchableDialogPreference {

	// Set to true to write log messages
	private static final boolean log = false;

	// Tag for Android log entries
	private static final String TAG = "LectureNotes";

	private final Context context;
	private Locale locale = Locale.ENGLISH;

	/**
	 * Keeps the value from the last onCreateDialogView call and is false before the first one. The
	 * theme and controller steps read it.
	 */
	private boolean fullScreen = false;

	// check boxes with the video layer options
	private CheckBox excludeLayer1View = null;
	private CheckBox excludeLayer2View = null;
	private CheckBox excludeLayer3View = null;
	private CheckBox excludeTextLayerView = null;

	public VideoLayerDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public VideoLayerDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public View onCreateDialogView() {
		View view = super.onCreateDialogView();
		locale = LectureNotesPrefs.getLocale(context);
		int excludeLayers = LectureNotesPrefs.getExcludeLayersInVideo(context);
		// initializes the check boxes with the video layer options
		excludeLayer1View = (CheckBox)view.findViewById(R.id.lecturenotesprefs_videolayer_exclude_layer1);
		excludeLayer2View = (CheckBox)view.findViewById(R.id.lecturenotesprefs_videolayer_exclude_layer2);
		excludeLayer3View = (CheckBox)view.findViewById(R.id.lecturenotesprefs_videolayer_exclude_layer3);
		excludeTextLayerView = (CheckBox)view.findViewById(R.id.lecturenotesprefs_videolayer_exclude_text_layer);
		// Bit 1 is layer 1, bit 2 is layer 2 and bit 4 is layer 3. A mask of 5 checks layers 1 and
		// 3. Boxes are only set checked here, never cleared.
		if ((excludeLayers & 1) != 0)
			excludeLayer1View.setChecked(true);
		if ((excludeLayers & 2) != 0)
			excludeLayer2View.setChecked(true);
		if ((excludeLayers & 4) != 0)
			excludeLayer3View.setChecked(true);
		if (LectureNotesPrefs.getExcludeTextLayerInVideo(context))
			excludeTextLayerView.setChecked(true);
		// The assignment inside the condition stores the full-screen decision for the later steps
		// as well as choosing the padding.
		if ((fullScreen = Communication.willShowFullScreen(view)))
			Communication.setFullScreenDialogPadding(view);
		else
			Communication.setDialogPadding(view);
		return view;
	}

	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder alertDialogBuilder) {
		if (fullScreen)
			Communication.setFullScreenAlertDialogBuilderTheme(alertDialogBuilder);
		else
			Communication.setAlertDialogBuilderTheme(alertDialogBuilder);
		// The theme is applied before the superclass prepares the builder.
		super.onPrepareDialogBuilder(alertDialogBuilder);
	}

	@Override
	public void showDialog(Bundle state) {
		// The dialog is available through getDialog only after the superclass has shown it.
		super.showDialog(state);
		if (fullScreen)
			Communication.setFullScreenPreferenceDialogController(getDialog());
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// A cancelled close saves nothing. A confirmed one needs the check boxes that
		// onCreateDialogView set.
		if (positiveResult) {
			// Rebuilds the mask with the same bits that were read. Layers 1 and 3 checked give 1 |
			// 4 = 5.
			int layers = 0;
			if (excludeLayer1View.isChecked())
				layers |= 1;
			if (excludeLayer2View.isChecked())
				layers |= 2;
			if (excludeLayer3View.isChecked())
				layers |= 4;
			LectureNotesPrefs.setVideoLayers(context, layers, excludeTextLayerView.isChecked());
		}
	}
}
