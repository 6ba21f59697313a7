package com.cydario.lecturenotestrial;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The "Thicker scroll and zoom bars" setup of the Display settings: the factor that widens the
 * notebook screen's scroll and zoom bars, stored with LectureNotesPrefs.setThickerScrollAndZoomBars;
 * the dialog is ThickerDialogPreference's, on its own layout.
 */
public class ThickerScrollAndZoomBarsDialogPreference
    extends ThickerDialogPreference
{
    public ThickerScrollAndZoomBarsDialogPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The base constructor has already set its own ids. Replacing them here is in time, as
        // they are first read in onCreateDialogView.
        factorId = R.id.lecturenotesprefs_thickerscrollandzoombars_thickness;
        valueId = R.id.lecturenotesprefs_thickerscrollandzoombars_thickness_value;

    }

    public ThickerScrollAndZoomBarsDialogPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        factorId = R.id.lecturenotesprefs_thickerscrollandzoombars_thickness;
        valueId = R.id.lecturenotesprefs_thickerscrollandzoombars_thickness_value;

    }

    @Override
    protected float getFactor()
    {
        // The factor is 1.0 while the thicker bars are off, so the dialog then starts at its low
        // end.
        return LectureNotesPrefs.getThickerScrollAndZoomBars(context) ? LectureNotesPrefs.getThickerScrollAndZoomBarsFactor(context) : 1.0f;
    }

    @Override
    protected void setFactor(float factor)
    {
        // This is called only when the dialog closes with OK.
        LectureNotesPrefs.setThickerScrollAndZoomBars(context, factor);
    }

}
