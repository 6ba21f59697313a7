/*
 * A preference dialog with two seek bars that set a minimum and maximum zoom between 25% and 1000%
 * in 5% steps. onCreateDialogView loads the stored values into the bars and labels. The two
 * listeners update minZoom and maxZoom as the bars move, and each pushes the other bar so that min
 * never exceeds max. Only a positive close writes both values back through LectureNotesPrefs.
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

public class MinMaxZoomDialogPreference extends SearchableDialogPreference
{
	@SuppressWarnings("unused")
	private static final String TAG = "LectureNotes";
	@SuppressWarnings("unused")
	private static final boolean log = false;
	
	private final Context context;
	private Locale locale = Locale.ENGLISH;
	/**
	 * Starts false and is set only in onCreateDialogView, so the dialog theme and full-screen
	 * controller follow the value found there.
	 */
	private boolean fullScreen = false;
	
	private static final float minMinZoom = 0.25f;
	private static final float maxMaxZoom = 10.0f;
	/**
	 * 195 steps over the 0.25 to 10 range gives (10-0.25)/195 = 0.05, that is 5% per step.
	 */
	private static final int zoomSteps = 20*9+15;

	private float minZoom = minMinZoom;
	private float maxZoom = maxMaxZoom;

	private SeekBar min = null;
	private TextView minValue = null;
	private SeekBar max = null;
	private TextView maxValue = null;

    public MinMaxZoomDialogPreference(Context c, AttributeSet attrs)
    {
        super(c, attrs);
        this.context = c;
    }
    
    public MinMaxZoomDialogPreference(Context c, AttributeSet attrs, int defStyle)
    {
        super(c, attrs, defStyle);
        this.context = c;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
    	if (fullScreen)
    		Communication.setFullScreenAlertDialogBuilderTheme(builder);
    	else
    		Communication.setAlertDialogBuilderTheme(builder);
        super.onPrepareDialogBuilder(builder);
    }
    
    @Override
    public void showDialog(Bundle state)
    {
        super.showDialog(state);      
        if (fullScreen)
        	Communication.setFullScreenPreferenceDialogController(getDialog());
    }
    
    @Override
    public void onDialogClosed(boolean positiveResult)
    {
    	super.onDialogClosed(positiveResult);
        if (positiveResult)
        	LectureNotesPrefs.setMinMaxZoom(context, minZoom, maxZoom);
    }
    
    @Override
    public View onCreateDialogView()
    {
        View layout = super.onCreateDialogView();
        locale = LectureNotesPrefs.getLocale(context);
        
        minZoom = LectureNotesPrefs.getMinZoom(context);
        maxZoom = LectureNotesPrefs.getMaxZoom(context);
        
        minValue = layout.findViewById(R.id.lecturenotesprefs_minmaxzoom_min_value);
        minValue.setText(String.format(locale, "%.0f%%", minZoom*100.0f));
        maxValue = layout.findViewById(R.id.lecturenotesprefs_minmaxzoom_max_value);
        maxValue.setText(String.format(locale, "%.0f%%", maxZoom*100.0f));
        
        min = layout.findViewById(R.id.lecturenotesprefs_minmaxzoom_min);
        min.setMax(zoomSteps);
        // Zoom to progress, rounded to the nearest step: 1.0 gives 0.75/9.75*195 = 15, and 10.0
        // gives 195.
        min.setProgress((int)((minZoom - minMinZoom) / (maxMaxZoom-minMinZoom) * (float)zoomSteps + 0.5f));
        min.setOnSeekBarChangeListener(minSeekBarListener);
        max = layout.findViewById(R.id.lecturenotesprefs_minmaxzoom_max);
        max.setMax(zoomSteps);
        max.setProgress((int)((maxZoom - minMinZoom) / (maxMaxZoom-minMinZoom) * (float)zoomSteps + 0.5f));
        max.setOnSeekBarChangeListener(maxSeekBarListener);
        
        fullScreen = Communication.willShowFullScreen(layout);
        if (fullScreen)
        	Communication.setFullScreenDialogPadding(layout);
        else
        	Communication.setDialogPadding(layout);
        return layout;
    }
    
    private final SeekBar.OnSeekBarChangeListener minSeekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
    	public void onStartTrackingTouch(SeekBar seekBar) {;}

    	public void onStopTrackingTouch(SeekBar seekBar) {;}

    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    	{
    		// Progress to zoom is the inverse of the mapping used in onCreateDialogView: progress
    		// 15 gives 0.25 + 15*0.05 = 1.0.
    		minZoom = minMinZoom + (float)progress * (maxMaxZoom-minMinZoom) / (float)zoomSteps;
    		minValue.setText(String.format(locale, "%.0f%%", minZoom*100.0f));
    		// Moving the minimum above the maximum drags the maximum bar along. That setProgress
    		// call runs the max listener, which finds min no longer above max and stops there.
    		if (minZoom > maxZoom)
    		{
    			maxZoom = minZoom;
    			max.setProgress((int)((maxZoom - minMinZoom) / (maxMaxZoom-minMinZoom) * (float)zoomSteps + 0.5f));
    		}
    	}
    };
    
    private final SeekBar.OnSeekBarChangeListener maxSeekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
    	public void onStartTrackingTouch(SeekBar seekBar) {;}

    	public void onStopTrackingTouch(SeekBar seekBar) {;}

    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    	{
    		maxZoom = minMinZoom + (float)progress * (maxMaxZoom-minMinZoom) / (float)zoomSteps;
    		maxValue.setText(String.format(locale, "%.0f%%", maxZoom*100.0f));
    		// Mirrors the min listener: lowering the maximum below the minimum pulls the minimum
    		// down with it, so min stays at or below max.
    		if (maxZoom < minZoom)
    		{
    			minZoom = maxZoom;
    			min.setProgress((int)((minZoom - minMinZoom) / (maxMaxZoom-minMinZoom) * (float)zoomSteps + 0.5f));
    		}
    	}
    };
}
