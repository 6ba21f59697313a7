/*
 * Lets the user pick a stroke-widening factor from 1.0 to 4.0 on a seek bar, and saves it only
 * when the dialog is closed with its positive button. onCreateDialogView loads the stored factor
 * through getFactor, shows it and sets up the bar. The bar's listener keeps thickerFactor and its
 * label in step, and onDialogClosed hands the last value to setFactor. Subclasses swap the view
 * ids and the getFactor and setFactor pair to reuse the same dialog for another factor.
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

/**
 * The "Thicker" setup of the Handling settings: the factor that widens every stroke written on
 * the notebook screen, stored with LectureNotesPrefs.setThicker.
 */
public class ThickerDialogPreference
    extends SearchableDialogPreference
{
    protected final Context context;

    public ThickerDialogPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;

    }

    public ThickerDialogPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        this.context = context;

    }

    private Locale locale = Locale.ENGLISH;
    /**
     * Set in onCreateDialogView and read again in onPrepareDialogBuilder and showDialog, so the
     * theme and the controller match the padding chosen there; until the view is built it stays
     * false.
     */
    private boolean fullScreen = false;
    private float thickerFactor = 1.0f;
    private TextView thickerFactorValue = null;

    @Override
    public View onCreateDialogView()
    {
        View dialog = super.onCreateDialogView();

        locale = LectureNotesPrefs.getLocale(context);
        thickerFactor = getFactor();

        thickerFactorValue = (TextView)dialog.findViewById(valueId);
        showFactor();

        // The listener is attached after setProgress, so the stored factor stays exact until the bar is moved.
        SeekBar factor = (SeekBar)dialog.findViewById(factorId);
        // 1.0 to 4.0 in 30 steps of 0.1
        factor.setMax(30);
        // The inverse of the listener's mapping, rounded to the nearest step: a factor of 2.5
        // gives progress 15.
        factor.setProgress(Math.round((thickerFactor - 1.0f) * 10.0f));
        factor.setOnSeekBarChangeListener(seekBarListener);

        fullScreen = Communication.willShowFullScreen(dialog);
        if (fullScreen)
            Communication.setFullScreenDialogPadding(dialog);
        else
            Communication.setDialogPadding(dialog);

        return dialog;

    }

    private void showFactor()
    {
        // Formatted with the app's locale, so the decimal separator follows it; 2.5 may show as
        // ×2,5.
        thickerFactorValue.setText(String.format(locale, "\u00d7%.1f", thickerFactor));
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

        // Cancelling keeps the stored setting; moving the bar only changed the shown value.
        if (positiveResult)
            setFactor(thickerFactor);

    }

    /** The views of the dialog's layout; ThickerScrollAndZoomBarsDialogPreference has its own. */
    protected int factorId = R.id.lecturenotesprefs_thicker_thickerfactor;
    protected int valueId = R.id.lecturenotesprefs_thicker_thickerfactor_value;

    protected float getFactor()
    {
        // A switched-off setting reads as 1.0, the bar's left end, whatever factor is stored.
        return LectureNotesPrefs.getThicker(context) ? LectureNotesPrefs.getThickerFactor(context) : 1.0f;
    }

    protected void setFactor(float factor)
    {
        LectureNotesPrefs.setThicker(context, factor);
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Progress 0 to 30 maps to 1.0 to 4.0; progress 15 gives 2.5.
            thickerFactor = 1.0f + progress / 10.0f;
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
