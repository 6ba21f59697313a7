/*
 * Preference dialog that edits a single value, the zoom of the pattern overview.
 * onCreateDialogView loads the stored zoom and locale, maps the zoom onto a seek bar and decides
 * whether the dialog is full screen. The seek bar listener maps progress back to a zoom and
 * updates the percent label. onPrepareDialogBuilder and showDialog then read that full-screen
 * flag, and the zoom is saved only when the dialog closes with a positive result.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/** Preference dialog to set some values about the way to present a list of pattern examples.
 *  Current values are:
 *  <ul>
 *     <li>Zoom.</li>
 *  </ul> */
public class JavaScriptPaperPatternOverviewAppearanceDialogPreference extends SearchableDialogPreference
{
	private static final boolean log = false;
	private static final String TAG = "LectureNotes";
	
	private final Context context;
	private boolean fullScreen;
	private Locale locale;
	/**
	 * Working value that the slider edits; it is reloaded from preferences each time the dialog
	 * view is created.
	 */
	private float javascriptpaperpatternOverviewZoom;
	private SeekBar zoom;
	private TextView zoomValue;
	private final SeekBar.OnSeekBarChangeListener zoomSeekBarListener = new SeekBar.OnSeekBarChangeListener(){
		@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    	{
			// Progress 0–140 maps to zoom 0.2–3.0; for example, 40 gives 40/50+0.2 = 1.0, which is
			// shown as "100%".
			javascriptpaperpatternOverviewZoom = (float) progress / 50f + 0.2f;
			zoomValue.setText(String.format(locale, "%.0f%%", javascriptpaperpatternOverviewZoom * 100));
		}
		@Override public void onStartTrackingTouch(SeekBar seekBar){}
		@Override public void onStopTrackingTouch(SeekBar seekBar){}
	};
	
	public JavaScriptPaperPatternOverviewAppearanceDialogPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// English formats the label until onCreateDialogView replaces it with the app locale.
		this.locale = Locale.ENGLISH;
		this.fullScreen = false;
		this.javascriptpaperpatternOverviewZoom = 1f;
		this.zoom = null;
		this.zoomValue = null;
		this.context = context;
	}
	
	public JavaScriptPaperPatternOverviewAppearanceDialogPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.locale = Locale.ENGLISH;
		this.fullScreen = false;
		this.javascriptpaperpatternOverviewZoom = 1f;
		this.zoom = null;
		this.zoomValue = null;
		this.context = context;
	}
	
	@Override public View onCreateDialogView()
	{
		View view = super.onCreateDialogView();
		this.locale = LectureNotesPrefs.getLocale(context);
		
		// Get preferences values:
		javascriptpaperpatternOverviewZoom = LectureNotesPrefs.getJavaScriptPaperPatternOverviewZoom(context);
		
		// Set zoom:
		zoomValue = (TextView) view.findViewById(R.id.lecturenotesprefs_javascriptpaperpatternoverviewappearance_zoom_value);
		zoomValue.setText(String.format(locale, "%.0f%%", javascriptpaperpatternOverviewZoom * 100));
		zoom = (SeekBar) view.findViewById(R.id.lecturenotesprefs_javascriptpaperpatternoverviewappearance_zoom);
		// A max of 140 caps the zoom at 140/50+0.2 = 3.0.
		zoom.setMax(140);
		// This is the inverse of the listener's mapping, rounded; for example, zoom 1.5 gives
		// (1.3*50)+0.5 = 65.5, which truncates to 65.
		zoom.setProgress((int) ((javascriptpaperpatternOverviewZoom - 0.2f) * 50f + 0.5f));
		zoom.setOnSeekBarChangeListener(zoomSeekBarListener);
		
		// Set theme:
		if (fullScreen = Communication.willShowFullScreen(view))
			Communication.setFullScreenDialogPadding(view);
		else
			Communication.setDialogPadding(view);
		
		return view;
	}

	@Override public void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		// Relies on fullScreen having been set in onCreateDialogView, which DialogPreference calls
		// before it prepares the builder.
		if (fullScreen)	Communication.setFullScreenAlertDialogBuilderTheme(builder);
		else Communication.setAlertDialogBuilderTheme(builder);
		super.onPrepareDialogBuilder(builder);
	}
	
	@Override public void showDialog(Bundle state)
	{
		super.showDialog(state);
		// Runs after super.showDialog because the dialog exists only once it has been shown.
		if (fullScreen) Communication.setFullScreenPreferenceDialogController(getDialog());
	}
	
	@Override public void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		
		// Return if 'Cancel' was clicked:
		if (!positiveResult) return;
		
		// Save preferences:
		LectureNotesPrefs.setJavaScriptPaperPatternOverviewAppearance(context, javascriptpaperpatternOverviewZoom);
	}
	
}
