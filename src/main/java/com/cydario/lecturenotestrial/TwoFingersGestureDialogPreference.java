/*
 * Lets the user set, on two seek bars, how far the fingers must move (kept in pixels) and the
 * delay in milliseconds before a two-finger gesture is taken, and saves both together only on a
 * positive close. onCreateDialogView reads the display density and the stored values, fills the
 * labels and places both bars. One listener serves both bars and updates the matching field and
 * label, and onDialogClosed writes the pair.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The two-finger gesture setup of the Input settings: the minimum distance the fingers move and the
 * delay before a two-finger gesture is taken, stored with LectureNotesPrefs.setTwoFingersGesture.
 */
public class TwoFingersGestureDialogPreference
    extends SearchableDialogPreference
{
    private final Context context;

    public TwoFingersGestureDialogPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;

    }

    public TwoFingersGestureDialogPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        this.context = context;

    }

    private Locale locale = Locale.ENGLISH;
    private boolean fullScreen = false;
    private float gestureMinDistance = 0;
    private long gestureDelay = 0;
    private TextView minDistanceValue = null;
    private TextView delayValue = null;
    private String unitMm = null;
    private String unitInch = null;
    private String unitMillisecond = null;
    private float screenDensity = 160;
    /**
     * Defaults for a 160 dpi screen until onCreateDialogView reads the real density.
     */
    private float scaleFactor = 12.598425f; /* 160 * 2 / 25.4 */

    @Override
    public View onCreateDialogView()
    {
        View dialog = super.onCreateDialogView();

        locale = LectureNotesPrefs.getLocale(context);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Dots per inch: a density of 2.0 gives 320, so one step of 2 mm is 320 × 2 / 25.4 ≈ 25.2
        // pixels.
        screenDensity = 160.0f * metrics.density;
        // pixels per 2 mm, one seek bar step, as in SafeZoneDialogPreference
        scaleFactor = screenDensity * 2.0f / 25.4f;

        gestureMinDistance = LectureNotesPrefs.getTwoFingersGestureMinDistance(context);
        gestureDelay = LectureNotesPrefs.getTwoFingersGestureDelay(context);

        unitMm = context.getString(R.string.general_unit_mm);
        unitInch = context.getString(R.string.general_unit_inch);
        unitMillisecond = context.getString(R.string.general_unit_millisecond);

        minDistanceValue = (TextView)dialog.findViewById(R.id.lecturenotesprefs_twofingersgesture_mindistance_value);
        showMinDistance();
        delayValue = (TextView)dialog.findViewById(R.id.lecturenotesprefs_twofingersgesture_delay_value);
        showDelay();

        // The listeners are attached after setProgress, so the stored values stay exact until a bar is moved.
        SeekBar minDistance = (SeekBar)dialog.findViewById(R.id.lecturenotesprefs_twofingersgesture_mindistance);
        // 80 steps of 2 mm
        minDistance.setMax(80);
        // Truncates to whole steps: 100 pixels at that scale is 3.97 steps, so the bar shows step
        // 3 while the field keeps 100.
        minDistance.setProgress((int)(gestureMinDistance / scaleFactor));
        minDistance.setOnSeekBarChangeListener(seekBarListener);

        SeekBar delay = (SeekBar)dialog.findViewById(R.id.lecturenotesprefs_twofingersgesture_delay);
        // 40 steps of 100 ms
        delay.setMax(40);
        // Integer division drops the rest, so a stored 250 ms sits at step 2.
        delay.setProgress((int)(gestureDelay / 100));
        delay.setOnSeekBarChangeListener(seekBarListener);

        fullScreen = Communication.willShowFullScreen(dialog);
        if (fullScreen)
            Communication.setFullScreenDialogPadding(dialog);
        else
            Communication.setDialogPadding(dialog);

        return dialog;

    }

    private void showMinDistance()
    {
        // Converts pixels to millimetres and inches with the same density: 100 pixels at 320 dpi
        // show as 8 mm and 0.3 inch, in whole millimetres and tenths of an inch, joined by narrow
        // no-break spaces.
        minDistanceValue.setText(String.format(
            locale,
            "%.0f\u202f%s/%.1f\u202f%s",
            gestureMinDistance / screenDensity * 25.4f,
            unitMm,
            gestureMinDistance / screenDensity,
            unitInch));
    }

    private void showDelay()
    {
        // The delay is a whole number, so it is formatted in English whatever the app's locale;
        // only the unit comes from resources.
        delayValue.setText(String.format(
            Locale.ENGLISH,
            "%d\u202f%s",
            gestureDelay,
            unitMillisecond));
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

        // Both values are written in one call, and only when confirmed; cancelling leaves the
        // stored gesture as it was.
        if (positiveResult)
            LectureNotesPrefs.setTwoFingersGesture(context, gestureMinDistance, gestureDelay);

    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // The bar is told apart by its id; any other bar counts as the delay bar.
            if (seekBar.getId() == R.id.lecturenotesprefs_twofingersgesture_mindistance)
            {
                // Back to pixels, the inverse of setProgress: step 4 at 25.2 pixels per step gives
                // about 100.8 pixels, up to step 80 or 160 mm.
                gestureMinDistance = progress * scaleFactor;
                showMinDistance();
            }
            else
            {
                // Steps of 100 ms, up to 4000 ms at step 40.
                gestureDelay = progress * 100L;
                showDelay();
            }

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
