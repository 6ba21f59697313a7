/*
 * Shows and edits the safe-zone gesture settings in a dialog: one-finger or two-finger gesture, a
 * minimum distance and a delay on seek bars, one of four arrest modes, and snap-to-boundary.
 * onCreateDialogView loads the stored values into fields, fills the views and attaches the
 * listeners. The listeners change only the fields and the labels. onDialogClosed writes the fields
 * back, and only when the dialog is confirmed. The fullScreen flag set while the view is built is
 * read again by onPrepareDialogBuilder and showDialog.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class SafeZoneDialogPreference
    extends SearchableDialogPreference
{
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    private final Context context;

    public SafeZoneDialogPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;

    }

    public SafeZoneDialogPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        this.context = context;

    }

    private Locale locale = Locale.ENGLISH;
    private boolean fullScreen = false;
    private LectureNotesPrefs.SafeZoneArrest arrest = LectureNotesPrefs.SafeZoneArrest.Full;
    /**
     * Distance in pixels: divided by screenDensity (pixels per inch) it gives inches, and times
     * 25.4 it gives millimetres.
     */
    private float gestureMinDistance = 0;
    /**
     * Delay in milliseconds; the seek bar moves it in steps of 100 ms.
     */
    private long gestureDelay = 0;
    private RadioButton oneFingerGesture = null;
    private RadioButton twoFingersGesture = null;
    private TextView minDistanceText = null;
    private SeekBar minDistance = null;
    private TextView minDistanceValue = null;
    private TextView delayText = null;
    private SeekBar delay = null;
    private TextView delayValue = null;
    private TextView arrestText = null;
    private RadioButton full = null;
    private RadioButton sizeAndVertically = null;
    private RadioButton sizeAndHorizontally = null;
    private RadioButton size = null;
    private CheckBox snapToBoundary = null;
    private String unitMm = null;
    private String unitInch = null;
    private String unitMillisecond = null;
    /**
     * Pixels per inch, starting at the 160 baseline; onCreateDialogView replaces it from the real
     * display density.
     */
    private float screenDensity = 160;
    private float scaleFactor = 12.598425f; /* 160 * 2 / 25.4 */

    @Override
    public View onCreateDialogView()
    {
        @SuppressWarnings("UnnecessaryLocalVariable")
        View dialog = super.onCreateDialogView();

        locale = LectureNotesPrefs.getLocale(context);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenDensity = 160.0f * metrics.density;
        // Example: at density 2.0, screenDensity is 320 and scaleFactor is 320 * 2 / 25.4 ≈ 25.2
        // px per step.
        scaleFactor = screenDensity * 2.0f / 25.4f; /* pixels per 2 mm, one seek bar step */

        // The dialog edits copies of the stored values, so nothing changes in the preferences
        // until onDialogClosed gets a positive result.
        arrest = LectureNotesPrefs.getSafeZoneArrest(context);
        gestureMinDistance = LectureNotesPrefs.getSafeZoneGestureMinDistance(context);
        gestureDelay = LectureNotesPrefs.getSafeZoneGestureDelay(context);

        snapToBoundary = (CheckBox)dialog.findViewById(R.id.lecturenotesprefs_safezone_snap_to_boundary);

        oneFingerGesture = (RadioButton)dialog.findViewById(R.id.lecturenotesprefs_safezone_one_finger_gesture);
        twoFingersGesture = (RadioButton)dialog.findViewById(R.id.lecturenotesprefs_safezone_two_fingers_gesture);
        // Only the two-fingers button gets a listener; its checked state alone turns the distance,
        // delay and arrest controls on or off.
        twoFingersGesture.setOnCheckedChangeListener(onCheckedChangeListener);

        full = (RadioButton)dialog.findViewById(R.id.lecturenotesprefs_safezone_full);
        full.setOnCheckedChangeListener(onCheckedChangeListener);
        sizeAndVertically = (RadioButton)dialog.findViewById(R.id.lecturenotesprefs_safezone_size_vertically);
        sizeAndVertically.setOnCheckedChangeListener(onCheckedChangeListener);
        sizeAndHorizontally = (RadioButton)dialog.findViewById(R.id.lecturenotesprefs_safezone_size_horizontally);
        sizeAndHorizontally.setOnCheckedChangeListener(onCheckedChangeListener);
        size = (RadioButton)dialog.findViewById(R.id.lecturenotesprefs_safezone_size);
        size.setOnCheckedChangeListener(onCheckedChangeListener);

        unitMm = context.getString(R.string.general_unit_mm);
        unitInch = context.getString(R.string.general_unit_inch);
        unitMillisecond = context.getString(R.string.general_unit_millisecond);

        minDistanceText = (TextView)dialog.findViewById(R.id.lecturenotesprefs_safezone_mindistance_text);
        minDistanceValue = (TextView)dialog.findViewById(R.id.lecturenotesprefs_safezone_mindistance_value);
        // Millimetres are shown with no decimals and inches with one, joined by a narrow no-break
        // space (U+202F). Example: 252 px at 320 px/inch shows as "20 mm/0.8 inch".
        minDistanceValue.setText(String.format(
            locale,
            "%.0f\u202f%s/%.1f\u202f%s",
            gestureMinDistance / screenDensity * 25.4f,
            unitMm,
            gestureMinDistance / screenDensity,
            unitInch));

        delayText = (TextView)dialog.findViewById(R.id.lecturenotesprefs_safezone_delay_text);
        delayValue = (TextView)dialog.findViewById(R.id.lecturenotesprefs_safezone_delay_value);
        delayValue.setText(String.format(
            locale,
            "%d\u202f%s",
            gestureDelay,
            unitMillisecond));

        arrestText = (TextView)dialog.findViewById(R.id.lecturenotesprefs_safezone_arrest_text);

        minDistance = (SeekBar)dialog.findViewById(R.id.lecturenotesprefs_safezone_mindistance);
        // 80 steps of 2 mm give a range of 0 to 160 mm.
        minDistance.setMax(80);
        // The progress is the stored distance divided by scaleFactor, truncated. The listener is
        // attached only after this call, so the stored value is not replaced by its rounded step
        // until the user moves the bar.
        minDistance.setProgress((int)(gestureMinDistance / scaleFactor));
        minDistance.setOnSeekBarChangeListener(minDistanceSeekBarListener);

        delay = (SeekBar)dialog.findViewById(R.id.lecturenotesprefs_safezone_delay);
        // 40 steps of 100 ms give a range of 0 to 4000 ms; the integer division drops any
        // remainder below 100 ms from the displayed position.
        delay.setMax(40);
        delay.setProgress((int)(gestureDelay / 100));
        delay.setOnSeekBarChangeListener(delaySeekBarListener);

        // The arrest buttons are disabled here before the switch below checks one of them, so the
        // listener ignores that setChecked and arrest keeps its loaded value.
        if (LectureNotesPrefs.getSafeZoneOneFingerGesture(context))
        {
            // dim everything but oneFingerGesture
            oneFingerGesture.setChecked(true);

            minDistanceText.setEnabled(false);
            minDistance.setEnabled(false);
            minDistanceValue.setEnabled(false);

            delayText.setEnabled(false);
            delay.setEnabled(false);
            delayValue.setEnabled(false);

            arrestText.setEnabled(false);
            full.setEnabled(false);
            sizeAndVertically.setEnabled(false);
            sizeAndHorizontally.setEnabled(false);
            size.setEnabled(false);
        }
        else
            twoFingersGesture.setChecked(true);

        // An arrest value with no matching case leaves all four buttons unchecked, while arrest
        // keeps the loaded value.
        switch (arrest)
        {
            case Full:
                full.setChecked(true);
                break;
            case SizeAndVertically:
                sizeAndVertically.setChecked(true);
                break;
            case SizeAndHorizontally:
                sizeAndHorizontally.setChecked(true);
                break;
            case Size:
                size.setChecked(true);
                break;
            default:
                break;
        }

        if (LectureNotesPrefs.getSafeZoneSnapToBoundary(context))
            snapToBoundary.setChecked(true);

        // The decision is kept in a field because DialogPreference builds the content view before
        // it calls onPrepareDialogBuilder, and showDialog needs it again after that.
        fullScreen = Communication.willShowFullScreen(dialog);
        if (fullScreen)
            Communication.setFullScreenDialogPadding(dialog);
        else
            Communication.setDialogPadding(dialog);

        return dialog;

    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        if (fullScreen)
            Communication.setFullScreenAlertDialogBuilderTheme(builder);
        else
            Communication.setAlertDialogBuilderTheme(builder);

        // The theme is applied to the builder before the superclass fills it in.
        super.onPrepareDialogBuilder(builder);

    }

    @Override
    public void showDialog(Bundle state)
    {
        super.showDialog(state);

        // getDialog is only available after super.showDialog has created and shown the dialog.
        if (fullScreen)
            Communication.setFullScreenPreferenceDialogController(getDialog());

    }

    @Override
    public void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);

        // Cancelling discards every change, since the changes were held only in fields and views.
        // The one-finger choice is taken from its button's state and not from a field.
        if (positiveResult)
            LectureNotesPrefs.setSafeZone(
                context,
                oneFingerGesture.isChecked(),
                arrest,
                gestureMinDistance,
                gestureDelay,
                snapToBoundary.isChecked());

    }

    /**
     * Shared by the two-fingers button and the four arrest buttons; the view id picks the action.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Disabled buttons are ignored, which blocks the setChecked calls made in
            // onCreateDialogView while one-finger mode has dimmed the controls.
            if (!buttonView.isEnabled())
                return;

            switch (buttonView.getId())
            {
                case R.id.lecturenotesprefs_safezone_two_fingers_gesture:
                    minDistanceText.setEnabled(isChecked);
                    minDistance.setEnabled(isChecked);
                    minDistanceValue.setEnabled(isChecked);

                    delayText.setEnabled(isChecked);
                    delay.setEnabled(isChecked);
                    delayValue.setEnabled(isChecked);

                    arrestText.setEnabled(isChecked);
                    full.setEnabled(isChecked);
                    sizeAndVertically.setEnabled(isChecked);
                    sizeAndHorizontally.setEnabled(isChecked);
                    size.setEnabled(isChecked);
                    break;
                case R.id.lecturenotesprefs_safezone_full:
                    // Only the newly checked button sets arrest. The button losing its check
                    // arrives with isChecked false and changes nothing.
                    if (isChecked)
                        arrest = LectureNotesPrefs.SafeZoneArrest.Full;
                    break;
                case R.id.lecturenotesprefs_safezone_size_vertically:
                    if (isChecked)
                        arrest = LectureNotesPrefs.SafeZoneArrest.SizeAndVertically;
                    break;
                case R.id.lecturenotesprefs_safezone_size_horizontally:
                    if (isChecked)
                        arrest = LectureNotesPrefs.SafeZoneArrest.SizeAndHorizontally;
                    break;
                case R.id.lecturenotesprefs_safezone_size:
                    if (isChecked)
                        arrest = LectureNotesPrefs.SafeZoneArrest.Size;
                    break;
            }

        }

    };

    private final SeekBar.OnSeekBarChangeListener minDistanceSeekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Example: progress 10 at scaleFactor 25.2 gives 252 px, shown as 20 mm.
            gestureMinDistance = progress * scaleFactor;
            minDistanceValue.setText(String.format(
                locale,
                "%.0f\u202f%s/%.1f\u202f%s",
                gestureMinDistance / screenDensity * 25.4f,
                unitMm,
                gestureMinDistance / screenDensity,
                unitInch));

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

    private final SeekBar.OnSeekBarChangeListener delaySeekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // The 100L literal makes the product a long, matching the type of gestureDelay.
            gestureDelay = progress * 100L;

            delayValue.setText(String.format(
                Locale.ENGLISH,
                "%d\u202f%s",
                gestureDelay,
                unitMillisecond));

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
