package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The "Thicker scroll and zoom bars" setup of the Display settings: the factor that widens the
 * notebook screen's scroll and zoom bars, stored with LectureNotesPrefs.setThickerScrollAndZoomBars.
 */
public class ThickerScrollAndZoomBarsDialogPreference
    extends SearchableDialogPreference
{
    private final Context context;

    public ThickerScrollAndZoomBarsDialogPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;

    }

    public ThickerScrollAndZoomBarsDialogPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        this.context = context;

    }

    private Locale locale = Locale.ENGLISH;
    private boolean fullScreen = false;
    private float thicknessFactor = 1.0f;
    private TextView thicknessValue = null;

    @Override
    public View onCreateDialogView()
    {
        View dialog = super.onCreateDialogView();

        locale = LectureNotesPrefs.getLocale(context);
        thicknessFactor = LectureNotesPrefs.getThickerScrollAndZoomBars(context) ? LectureNotesPrefs.getThickerScrollAndZoomBarsFactor(context) : 1.0f;

        thicknessValue = (TextView)dialog.findViewById(R.id.lecturenotesprefs_thickerscrollandzoombars_thickness_value);
        showFactor();

        // The listener is attached after setProgress, so the stored factor stays exact until the bar is moved.
        SeekBar thickness = (SeekBar)dialog.findViewById(R.id.lecturenotesprefs_thickerscrollandzoombars_thickness);
        // 1.0 to 4.0 in 30 steps of 0.1
        thickness.setMax(30);
        thickness.setProgress(Math.round((thicknessFactor - 1.0f) * 10.0f));
        thickness.setOnSeekBarChangeListener(seekBarListener);

        fullScreen = Communication.willShowFullScreen(dialog);
        if (fullScreen)
            Communication.setFullScreenDialogPadding(dialog);
        else
            Communication.setDialogPadding(dialog);

        return dialog;

    }

    private void showFactor()
    {
        thicknessValue.setText(String.format(locale, "\u00d7%.1f", thicknessFactor));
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
            LectureNotesPrefs.setThickerScrollAndZoomBars(context, thicknessFactor);

    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            thicknessFactor = 1.0f + progress / 10.0f;
            showFactor();

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    };

}
