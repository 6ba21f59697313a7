/*
 * A preference dialog in which the user sets six fixed zoom levels, each with its own seek bar and
 * percentage label. onCreateDialogView reads the minimum zoom, the maximum zoom and the six stored
 * levels, clamps each level into that range, and places each bar at the matching position. Each
 * listener maps bar positions back to a zoom value in the matching field, so the fields always
 * hold the values on screen. The fullScreen flag set while the view is built picks the padding and
 * is later read by onPrepareDialogBuilder and showDialog. Only a positive close writes the six
 * fields back; cancelling leaves the stored values as they were.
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

public class FixedZoomDialogPreference extends SearchableDialogPreference {
    
    private final static boolean        log = false;
    private final static String         TAG = "LectureNotes";
      
    /**
     * Highest bar position, so each bar has 196 positions from 0 to 195 and one step is (maxZoom -
     * minZoom) / 195, for example 0.01 when the range is 0.5 to 2.45.
     */
    private final static int            zoomSteps = 195;
    
    /**
     * Replaced by the stored locale in onCreateDialogView before any label is formatted.
     */
    private Locale                      locale =  Locale.ENGLISH;
    private boolean                     fullScreen = false;
    
    /**
     * Both stay 0 until onCreateDialogView reads them, and every mapping between zoom and bar
     * position depends on them.
     */
    private float                       maxZoom;
    private float                       minZoom;
    
    /**
     * These defaults are overwritten with clamped stored values each time the dialog view is
     * built. After that they hold the live edited values that onDialogClosed saves.
     */
    private float                       firstFixedZoom = 0.8f;
    private float                       secondFixedZoom = 1.2f;
    private float                       thirdFixedZoom = 1.4f;
    private float                       fourthFixedZoom = 1.6f;
    private float                       fifthFixedZoom = 1.8f;
    private float                       sixthFixedZoom = 2.0f;
    
    /**
     * Kept so the preference getters and setters can be reached from the dialog callbacks.
     */
    private final Context               context;
    
    /**
     * Bound in onCreateDialogView. The listeners write to the label fields, so they must only fire
     * after binding.
     */
    private SeekBar                     first = null;
    private TextView                    firstValue = null;
    private SeekBar                     second = null;
    private TextView                    secondValue = null;
    private SeekBar                     third = null;
    private TextView                    thirdValue = null;
    private SeekBar                     fourth = null;
    private TextView                    fourthValue = null;
    private SeekBar                     fifth = null;
    private TextView                    fifthValue = null;
    private SeekBar                     sixth = null;
    private TextView                    sixthValue = null;


    public FixedZoomDialogPreference (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    public FixedZoomDialogPreference (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    
    /**
     * Maps a bar position linearly back to a zoom value and shows it rounded to a whole percent.
     * For example, with min 0.5, max 4.0 and progress 78, the result is 0.5 + 3.5 * 78 / 195 =
     * 1.9, shown as "190%". A value placed by dragging is therefore always a whole step of the
     * range.
     */
    private final SeekBar.OnSeekBarChangeListener firstSeekBarListener =
    new SeekBar.OnSeekBarChangeListener () {
        @Override
        public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
            firstFixedZoom = minZoom + (maxZoom - minZoom) * progress /(float) zoomSteps;
            firstValue.setText (String.format (locale, "%.0f%%", 100.0f * firstFixedZoom));
        }
        @Override
        public void onStartTrackingTouch (SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch (SeekBar seekBar) {}
    };
    
    /**
     * Same mapping as the first listener, applied to the second level.
     */
    private final SeekBar.OnSeekBarChangeListener secondSeekBarListener =
    new SeekBar.OnSeekBarChangeListener () {
        @Override
        public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
            secondFixedZoom = minZoom + (maxZoom - minZoom) * progress /(float) zoomSteps;
            secondValue.setText (String.format (locale, "%.0f%%", 100.0f * secondFixedZoom));
        }
        @Override
        public void onStartTrackingTouch (SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch (SeekBar seekBar) {}
    };
    
    /**
     * Same mapping as the first listener, applied to the third level.
     */
    private final SeekBar.OnSeekBarChangeListener thirdSeekBarListener =
    new SeekBar.OnSeekBarChangeListener () {
        @Override
        public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
            thirdFixedZoom = minZoom + (maxZoom - minZoom) * progress /(float) zoomSteps;
            thirdValue.setText (String.format (locale, "%.0f%%", 100.0f * thirdFixedZoom));
        }
        @Override
        public void onStartTrackingTouch (SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch (SeekBar seekBar) {}
    };
    
    /**
     * Same mapping as the first listener, applied to the fourth level.
     */
    private final SeekBar.OnSeekBarChangeListener fourthSeekBarListener =
    new SeekBar.OnSeekBarChangeListener () {
        @Override
        public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
            fourthFixedZoom = minZoom + (maxZoom - minZoom) * progress /(float) zoomSteps;
            fourthValue.setText (String.format (locale, "%.0f%%", 100.0f * fourthFixedZoom));
        }
        @Override
        public void onStartTrackingTouch (SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch (SeekBar seekBar) {}
    };
    
    /**
     * Same mapping as the first listener, applied to the fifth level.
     */
    private final SeekBar.OnSeekBarChangeListener fifthSeekBarListener =
    new SeekBar.OnSeekBarChangeListener () {
        @Override
        public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
            fifthFixedZoom = minZoom + (maxZoom - minZoom) * progress /(float) zoomSteps;
            fifthValue.setText (String.format (locale, "%.0f%%", 100.0f * fifthFixedZoom));
        }
        @Override
        public void onStartTrackingTouch (SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch (SeekBar seekBar) {}
    };
    
    /**
     * Same mapping as the first listener, applied to the sixth level.
     */
    private final SeekBar.OnSeekBarChangeListener sixthSeekBarListener =
    new SeekBar.OnSeekBarChangeListener () {
        @Override
        public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
            sixthFixedZoom = minZoom + (maxZoom - minZoom) * progress /(float) zoomSteps;
            sixthValue.setText (String.format (locale, "%.0f%%", 100.0f * sixthFixedZoom));
        }
        @Override
        public void onStartTrackingTouch (SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch (SeekBar seekBar) {}
    };
    
    @Override
    public View onCreateDialogView () {
        View    view = super.onCreateDialogView ();
        
        // Read first so the labels below use the stored locale for their digits.
        locale = LectureNotesPrefs.getLocale (context);
        
        // Must be read before the clamping and the bar positions below, which both depend on the
        // range. If max equals min, each position works out as 0/0, which is NaN in float, and the
        // int cast turns it into progress 0.
        minZoom = LectureNotesPrefs.getMinZoom (context);
        maxZoom = LectureNotesPrefs.getMaxZoom (context);
        
        // Clamping keeps every bar position inside 0..195. For example, a stored 5.0 with max 4.0
        // becomes 4.0, and a stored 0.3 with min 0.5 becomes 0.5. The same pattern repeats for the
        // other five levels.
        firstFixedZoom = LectureNotesPrefs.getFirstFixedZoom (context);
        firstFixedZoom = Math.max (firstFixedZoom, minZoom);
        firstFixedZoom = Math.min (firstFixedZoom, maxZoom);
        
        secondFixedZoom = LectureNotesPrefs.getSecondFixedZoom (context);
        secondFixedZoom = Math.max (secondFixedZoom, minZoom);
        secondFixedZoom = Math.min (secondFixedZoom, maxZoom);
        
        thirdFixedZoom = LectureNotesPrefs.getThirdFixedZoom (context);
        thirdFixedZoom = Math.max (thirdFixedZoom, minZoom);
        thirdFixedZoom = Math.min (thirdFixedZoom, maxZoom);
        
        fourthFixedZoom = LectureNotesPrefs.getFourthFixedZoom (context);
        fourthFixedZoom = Math.max (fourthFixedZoom, minZoom);
        fourthFixedZoom = Math.min (fourthFixedZoom, maxZoom);
        
        fifthFixedZoom = LectureNotesPrefs.getFifthFixedZoom (context);
        fifthFixedZoom = Math.max (fifthFixedZoom, minZoom);
        fifthFixedZoom = Math.min (fifthFixedZoom, maxZoom);
        
        sixthFixedZoom = LectureNotesPrefs.getSixthFixedZoom (context);
        sixthFixedZoom = Math.max (sixthFixedZoom, minZoom);
        sixthFixedZoom = Math.min (sixthFixedZoom, maxZoom);
    
        // The labels are filled directly here because each listener is attached only after its bar
        // is placed, so placing a bar does not update its label.
        firstValue = (TextView) view.findViewById (R.id.lecturenotesprefs_fixedzoom_first_value);
        firstValue.setText (String.format (locale, "%.0f%%", 100.0f * firstFixedZoom));
        
        secondValue = (TextView) view.findViewById (R.id.lecturenotesprefs_fixedzoom_second_value);
        secondValue.setText (String.format (locale, "%.0f%%", 100.0f * secondFixedZoom));
        
        thirdValue = (TextView) view.findViewById (R.id.lecturenotesprefs_fixedzoom_third_value);
        thirdValue.setText (String.format (locale, "%.0f%%", 100.0f * thirdFixedZoom));
        
        fourthValue = (TextView) view.findViewById (R.id.lecturenotesprefs_fixedzoom_fourth_value);
        fourthValue.setText (String.format (locale, "%.0f%%", 100.0f * fourthFixedZoom));
        
        fifthValue = (TextView) view.findViewById (R.id.lecturenotesprefs_fixedzoom_fifth_value);
        fifthValue.setText (String.format (locale, "%.0f%%", 100.0f * fifthFixedZoom));
        
        sixthValue = (TextView) view.findViewById (R.id.lecturenotesprefs_fixedzoom_sixth_value);
        sixthValue.setText (String.format (locale, "%.0f%%", 100.0f * sixthFixedZoom));
        
        first = (SeekBar) view.findViewById (R.id.lecturenotesprefs_fixedzoom_first);
        // The max is set before the progress because a SeekBar clamps progress to its current max,
        // which defaults to 100.
        first.setMax (zoomSteps);
        // Inverse of the listener mapping, rounded to the nearest step by adding 0.5 before
        // truncating. For example, 1.9 in the range 0.5 to 4.0 gives 195 * 1.4 / 3.5 = 78, plus
        // 0.5, truncated to 78.
        first.setProgress ((int)(0.5f + zoomSteps * (firstFixedZoom-minZoom)/(maxZoom-minZoom)));
        // Attached after setProgress, so the initial placement leaves the clamped stored value
        // unrounded unless the user moves the bar.
        first.setOnSeekBarChangeListener (firstSeekBarListener);
        
        second = (SeekBar) view.findViewById (R.id.lecturenotesprefs_fixedzoom_second);
        second.setMax (zoomSteps);
        second.setProgress ((int)(0.5f + zoomSteps * (secondFixedZoom-minZoom)/(maxZoom-minZoom)));
        second.setOnSeekBarChangeListener (secondSeekBarListener);
        
        third = (SeekBar) view.findViewById (R.id.lecturenotesprefs_fixedzoom_third);
        third.setMax (zoomSteps);
        third.setProgress ((int)(0.5f + zoomSteps * (thirdFixedZoom-minZoom)/(maxZoom-minZoom)));
        third.setOnSeekBarChangeListener (thirdSeekBarListener);
        
        fourth = (SeekBar) view.findViewById (R.id.lecturenotesprefs_fixedzoom_fourth);
        fourth.setMax (zoomSteps);
        fourth.setProgress ((int)(0.5f + zoomSteps * (fourthFixedZoom-minZoom)/(maxZoom-minZoom)));
        fourth.setOnSeekBarChangeListener (fourthSeekBarListener);
        
        fifth = (SeekBar) view.findViewById (R.id.lecturenotesprefs_fixedzoom_fifth);
        fifth.setMax (zoomSteps);
        fifth.setProgress ((int)(0.5f + zoomSteps * (fifthFixedZoom-minZoom)/(maxZoom-minZoom)));
        fifth.setOnSeekBarChangeListener (fifthSeekBarListener);
        
        sixth = (SeekBar) view.findViewById (R.id.lecturenotesprefs_fixedzoom_sixth);
        sixth.setMax (zoomSteps);
        sixth.setProgress ((int)(0.5f + zoomSteps * (sixthFixedZoom-minZoom)/(maxZoom-minZoom)));
        sixth.setOnSeekBarChangeListener (sixthSeekBarListener);
        
        // The result is reused by onPrepareDialogBuilder and showDialog, which only see the right
        // value if this view was built before they run.
        fullScreen = Communication.willShowFullScreen (view);
        
        if (fullScreen) {
            Communication.setFullScreenDialogPadding (view);
        } else {
            Communication.setDialogPadding (view);
        }

        return view;
    }
    
    @Override
    public void onPrepareDialogBuilder (AlertDialog.Builder builder) {
        // The theme is applied before super so the base class builds on the already themed
        // builder.
        if (fullScreen) {
            Communication.setFullScreenAlertDialogBuilderTheme (builder);
        } else {
            Communication.setAlertDialogBuilderTheme (builder);
        }
        super.onPrepareDialogBuilder (builder);
    }
    
    @Override
    public void showDialog (Bundle state) {
        // Runs after super, once getDialog can return the created dialog, and only in full-screen
        // mode.
        super.showDialog (state);
        if (fullScreen) {
            Communication.setFullScreenPreferenceDialogController (getDialog ());
        }
    }
    
    @Override
    public void onDialogClosed (boolean positiveResult) {
        super.onDialogClosed (positiveResult);
        // All six values are saved together on a positive result. On cancel nothing is written,
        // and the next opening reloads the stored levels, discarding any edits.
        if (positiveResult) {
            LectureNotesPrefs.setFixedZoom (context, firstFixedZoom, secondFixedZoom,
                                            thirdFixedZoom, fourthFixedZoom, fifthFixedZoom, sixthFixedZoom);
        }
    }
}
