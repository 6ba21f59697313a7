/*
 * Preference dialog with two seek bars that set the zoom of the notebook overview and of the
 * notebook content overview, each shown as a percentage. onCreateDialogView loads both zooms and
 * the locale from the stored preferences and wires up the sliders. The slider listeners only
 * update the fields and labels, and onDialogClosed writes both values back only when the dialog is
 * confirmed. Whether the dialog is full screen is decided while the view is created, and
 * onPrepareDialogBuilder and showDialog then use that result to pick the matching theme and
 * controller.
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

public class NotebookOverviewAppearanceDialogPreference extends SearchableDialogPreference
{
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;
    
    /**
     * Used to format the percentage labels; replaced by the stored locale each time the dialog
     * view is created.
     */
    private Locale locale = Locale.ENGLISH;
    private final Context context;
    private boolean fullScreen = false;
    /**
     * Working values that the sliders edit; they reach the preferences only through onDialogClosed
     * with a positive result.
     */
    private float notebookOverviewZoom = 1.0f;
    private float notebookContentOverviewZoom = 1.0f;
    private TextView text1 = null, zoomValue = null, text2 = null, zoom2Value = null;
    private SeekBar zoom = null, zoom2 = null;
    
    
    public NotebookOverviewAppearanceDialogPreference(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }
    
    public NotebookOverviewAppearanceDialogPreference(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    
    
    
    
    @Override
    public View onCreateDialogView()
    {
        final Context context = this.context;
        final View view = super.onCreateDialogView();
        locale = LectureNotesPrefs.getLocale(context);
        notebookOverviewZoom = LectureNotesPrefs.getNotebookOverviewZoom(context);
        notebookContentOverviewZoom = LectureNotesPrefs.getNotebookContentOverviewZoom(context);
        
        text1 = (TextView) view.findViewById(R.id.lecturenotesprefs_notebookoverviewappearance_text1);
        text2 = (TextView) view.findViewById(R.id.lecturenotesprefs_notebookoverviewappearance_text2);
        zoomValue = (TextView) view.findViewById(R.id.lecturenotesprefs_notebookoverviewappearance_zoom_value);
        zoomValue.setText(String.format(locale, "%.0f%%", notebookOverviewZoom * 100.0f));
        zoom2Value = (TextView) view.findViewById(R.id.lecturenotesprefs_notebookoverviewappearance_zoom2_value);
        zoom2Value.setText(String.format(locale, "%.0f%%", notebookContentOverviewZoom * 100.0f));
        // seek bar progress p maps to zoom p / 50 + 0.2
        zoom = (SeekBar) view.findViewById(R.id.lecturenotesprefs_notebookoverviewappearance_zoom);
        // A maximum of 140 gives zooms from 0.2 to 3.0 in steps of 0.02.
        zoom.setMax(140);
        // The inverse mapping adds 0.5 to round: a stored zoom of 1.0 gives 40.5, truncated to 40,
        // which maps back to 1.0. A stored zoom outside the range is clamped by the SeekBar to
        // 0..140.
        zoom.setProgress((int) ((notebookOverviewZoom - 0.2f) * 50.0f + 0.5f));
        // The listener is attached after setProgress, so setting the initial value does not call
        // it.
        zoom.setOnSeekBarChangeListener(zoomSeekBarListener);
        zoom2 = (SeekBar) view.findViewById(R.id.lecturenotesprefs_notebookoverviewappearance_zoom2);
        zoom2.setMax(140);
        zoom2.setProgress((int) ((notebookContentOverviewZoom - 0.2f) * 50.0f + 0.5f));
        zoom2.setOnSeekBarChangeListener(zoom2SeekBarListener);
        
        final boolean isDarkTheme = LectureNotesPrefs.getUseDarkTheme(context);
        final int dialogSize = LectureNotesPrefs.getDialogSize(context);
        LectureNotes.setDialogPreferencePartTitleStyle(text1, isDarkTheme, dialogSize);
        LectureNotes.setDialogPreferencePartTitleStyle(text2, isDarkTheme, dialogSize);
        
        // The assignment records whether the view will be full screen, so onPrepareDialogBuilder
        // and showDialog apply the matching theme and controller to the same dialog.
        if (fullScreen = Communication.willShowFullScreen(view)) Communication.setFullScreenDialogPadding(view);
        else Communication.setDialogPadding(view);
        return view;
    }
    
    private final SeekBar.OnSeekBarChangeListener zoomSeekBarListener = new SeekBar.OnSeekBarChangeListener(){
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
        {
            // Progress 65 gives 1.5, shown as 150%; the label updates on every change, whether or
            // not the user made it.
            notebookOverviewZoom = (progress / 50.0f) + 0.2f;
            zoomValue.setText(String.format(locale, "%.0f%%", notebookOverviewZoom * 100.0f));
        }
        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) { }
        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) { }
    };
    
    private final SeekBar.OnSeekBarChangeListener zoom2SeekBarListener = new SeekBar.OnSeekBarChangeListener(){
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
        {
            // Same mapping as the first slider, here for the content overview zoom.
            notebookContentOverviewZoom = (progress / 50.0f) + 0.2f;
            zoom2Value.setText(String.format(locale, "%.0f%%", notebookContentOverviewZoom * 100.0f));
        }
        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) { }
        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) { }
    };
    
    
    
    @Override
    public void onPrepareDialogBuilder(final AlertDialog.Builder builder)
    {
        if (fullScreen) Communication.setFullScreenAlertDialogBuilderTheme(builder);
        else Communication.setAlertDialogBuilderTheme(builder);
        super.onPrepareDialogBuilder(builder);
    }
    
    
    @Override
    public void showDialog(final Bundle state)
    {
        super.showDialog(state);
        // Applied after super.showDialog, since only then does getDialog return the dialog it
        // created.
        if (fullScreen) Communication.setFullScreenPreferenceDialogController(getDialog());
    }
    
    @Override
    public void onDialogClosed(final boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);
        // A cancelled dialog discards both slider values, and the next opening reloads the stored
        // ones.
        if (positiveResult) LectureNotesPrefs.setNotebookOverviewAppearance(context, notebookOverviewZoom, notebookContentOverviewZoom);
    }
    
}
