/*
 * Shows and saves the auto-scroll page settings: four edge boundaries that can each be turned on,
 * how much of the page to keep in view on each axis, a delay, a new-line step size and a new-page
 * switch. onCreateDialogView loads the stored values from LectureNotesPrefs into fields, puts them
 * on check boxes and seek bars, and attaches listeners. From then on the listeners update the
 * fields and labels as the user edits. Each keep fraction is held at or below one minus every
 * enabled boundary on its axis; this is applied on slider moves, on checking a box and again at
 * close. Only a positive close writes the fields back, in one setAutoScrollPage call.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class AutoScrollPageDialogPreference extends SearchableDialogPreference
{
  private static final String TAG = "LectureNotes";
  private static final boolean log = false;

  /**
   * Used for the percentage labels. It is replaced by the app's configured locale each time the
   * view is built, so decimal separators follow that locale.
   */
  private Locale locale = Locale.ENGLISH;

  /**
   * Kept because preference reads and writes and string lookups happen outside the constructors.
   */
  private final Context context;

  /**
   * Set while the view is built and read later by onPrepareDialogBuilder and showDialog, so the
   * view must be created before either of them runs.
   */
  private boolean fullScreen = false;

  // bit mask of enabled directions: 1 right, 2 left, 4 bottom, 8 top
  private int directions = 0;
  /**
   * Each boundary is a fraction of the page, from 0.01 to 0.50 in steps of 0.005 as mapped by its
   * seek bar; these starting values are overwritten from preferences when the view is built.
   */
  private float rightBoundaryFraction = 0.1f, leftBoundaryFraction = 0.1f, bottomBoundaryFraction = 0.1f, topBoundaryFraction = 0.1f;
  /**
   * Share of the page to keep in view on each axis, from 0.01 to 0.99 in steps of 0.01, capped at
   * one minus each enabled boundary on the same axis.
   */
  private float keepHorizontalFraction = 0.1f, keepVerticalFraction = 0.1f;
  /**
   * Milliseconds, a multiple of 50 from 0 to 2000 as set by the delay seek bar.
   */
  private long delayTime = 0L;
  /**
   * Fraction of the page, from 0 to 0.1 in steps of 0.0005.
   */
  private float newLineStepSize = 0.1f;
  /**
   * Unit text added after the number in the delay label.
   */
  private String unitMillisecond = null;

  /**
   * The view references stay null until onCreateDialogView assigns them, and the listeners use
   * them, so no listener may fire before that.
   */
  private CheckBox rightBoundaryView = null;
  private SeekBar rightBoundary = null;
  private TextView rightBoundaryValue = null;
  private CheckBox leftBoundaryView = null;
  private SeekBar leftBoundary = null;
  private TextView leftBoundaryValue = null;
  private CheckBox bottomBoundaryView = null;
  private SeekBar bottomBoundary = null;
  private TextView bottomBoundaryValue = null;
  private CheckBox topBoundaryView = null;
  private SeekBar topBoundary = null;
  private TextView topBoundaryValue = null;

  private SeekBar keepHorizontal = null;
  private TextView keepHorizontalValue = null;
  private SeekBar keepVertical = null;
  private TextView keepVerticalValue = null;

  private SeekBar delay = null;
  private TextView delayValue = null;

  private CheckBox newLineView = null;
  private SeekBar newLine = null;
  private TextView newLineValue = null;
  private TextView text = null;

  private CheckBox newPageView = null;

  public AutoScrollPageDialogPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
  }

  public AutoScrollPageDialogPreference(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    this.context = context;
  }

  /**
   * Loads the stored state, then builds the UI. Each slider gets its max, progress and listener
   * before any check box is set checked, because setting a box checked runs
   * onCheckedChangeListener, which uses those sliders.
   */
  @Override
  public View onCreateDialogView()
  {
    View view = super.onCreateDialogView();

    // Reloaded on every opening, so field edits left over from a cancelled dialog are dropped
    // here.
    locale = LectureNotesPrefs.getLocale(context);
    directions = LectureNotesPrefs.getAutoScrollPageDirections(context);
    rightBoundaryFraction = LectureNotesPrefs.getAutoScrollPageRightBoundary(context);
    leftBoundaryFraction = LectureNotesPrefs.getAutoScrollPageLeftBoundary(context);
    bottomBoundaryFraction = LectureNotesPrefs.getAutoScrollPageBottomBoundary(context);
    topBoundaryFraction = LectureNotesPrefs.getAutoScrollPageTopBoundary(context);
    keepHorizontalFraction = LectureNotesPrefs.getAutoScrollPageKeepHorizontalFraction(context);
    keepVerticalFraction = LectureNotesPrefs.getAutoScrollPageKeepVerticalFraction(context);
    delayTime = LectureNotesPrefs.getAutoScrollPageDelay(context);
    newLineStepSize = LectureNotesPrefs.getAutoScrollPageNewLineStepSize(context);

    unitMillisecond = context.getString(R.string.general_unit_millisecond);

    // The check-box listeners are attached now but only run when a box changes state later, once
    // all sliders exist.
    rightBoundaryView = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_right_checked);
    rightBoundaryView.setOnCheckedChangeListener(onCheckedChangeListener);
    leftBoundaryView = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_left_checked);
    leftBoundaryView.setOnCheckedChangeListener(onCheckedChangeListener);
    bottomBoundaryView = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_bottom_checked);
    bottomBoundaryView.setOnCheckedChangeListener(onCheckedChangeListener);
    topBoundaryView = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_top_checked);
    topBoundaryView.setOnCheckedChangeListener(onCheckedChangeListener);

    newLineView = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_newline_checked);
    newLineView.setOnCheckedChangeListener(onCheckedChangeListener);

    // The new-page box gets no listener; its state is only read when the dialog closes.
    newPageView = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_newpage_checked);

    rightBoundaryValue = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_right_value);
    // Boundaries show one decimal place, e.g. a fraction of 0.1 shows as "10.0%".
    rightBoundaryValue.setText(String.format(locale, "%.1f%%", 100.0f * rightBoundaryFraction));

    leftBoundaryValue = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_left_value);
    leftBoundaryValue.setText(String.format(locale, "%.1f%%", 100.0f * leftBoundaryFraction));

    bottomBoundaryValue = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_bottom_value);
    bottomBoundaryValue.setText(String.format(locale, "%.1f%%", 100.0f * bottomBoundaryFraction));

    topBoundaryValue = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_top_value);
    topBoundaryValue.setText(String.format(locale, "%.1f%%", 100.0f * topBoundaryFraction));

    newLineValue = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_newline_value);
    // Two decimals are needed because a step is 0.05 percent, e.g. 0.0125 shows as "1.25%".
    newLineValue.setText(String.format(locale, "%.2f%%", 100.0f * newLineStepSize));

    keepHorizontalValue = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_keep_horizontal_value);
    // Keep fractions move in whole percent steps, so no decimals are shown.
    keepHorizontalValue.setText(String.format(locale, "%.0f%%", 100.0f * keepHorizontalFraction));

    keepVerticalValue = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_keep_vertical_value);
    keepVerticalValue.setText(String.format(locale, "%.0f%%", 100.0f * keepVerticalFraction));

    delayValue = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_delay_value);
    // The integer uses a fixed English locale. A narrow no-break space keeps the number and the
    // unit on one line.
    delayValue.setText(String.format(Locale.ENGLISH, "%d\u202f%s", delayTime, unitMillisecond));

    text = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_text);

    rightBoundary = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_right);
    // The max is set before the progress so the progress is not clipped to an older maximum.
    // Progress 0 stands for 0.01 and progress 98 stands for 0.50.
    rightBoundary.setMax(98);
    // Inverse of the listener's mapping, fraction = 0.01 + 0.005 × progress; the int cast
    // truncates toward zero. The listener is not attached yet, so this call does not run it, and
    // the label was already set above.
    rightBoundary.setProgress((int)((rightBoundaryFraction - 0.01f) / 0.005f));
    rightBoundary.setOnSeekBarChangeListener(rightSeekBarListener);
    // The slider starts disabled when its direction bit is clear; ticking the box later enables it
    // again through onCheckedChangeListener.
    if ((directions & 1) == 0) rightBoundary.setEnabled(false);

    leftBoundary = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_left);
    leftBoundary.setMax(98);
    leftBoundary.setProgress((int)((leftBoundaryFraction - 0.01f) / 0.005f));
    leftBoundary.setOnSeekBarChangeListener(leftSeekBarListener);
    if ((directions & 2) == 0) leftBoundary.setEnabled(false);

    bottomBoundary = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_bottom);
    bottomBoundary.setMax(98);
    bottomBoundary.setProgress((int)((bottomBoundaryFraction - 0.01f) / 0.005f));
    bottomBoundary.setOnSeekBarChangeListener(bottomSeekBarListener);
    if ((directions & 4) == 0) bottomBoundary.setEnabled(false);

    topBoundary = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_top);
    topBoundary.setMax(98);
    topBoundary.setProgress((int)((topBoundaryFraction - 0.01f) / 0.005f));
    topBoundary.setOnSeekBarChangeListener(topSeekBarListener);
    if ((directions & 8) == 0) topBoundary.setEnabled(false);

    keepHorizontal = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_keep_horizontal);
    keepHorizontal.setMax(98);
    // Inverse of keep fraction = 0.01 + 0.01 × progress, so the full slider at 98 stands for 0.99.
    keepHorizontal.setProgress((int)((keepHorizontalFraction - 0.01f) / 0.01f));
    keepHorizontal.setOnSeekBarChangeListener(keepHorizontalSeekBarListener);

    keepVertical = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_keep_vertical);
    keepVertical.setMax(98);
    keepVertical.setProgress((int)((keepVerticalFraction - 0.01f) / 0.01f));
    keepVertical.setOnSeekBarChangeListener(keepVerticalSeekBarListener);

    delay = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_delay);
    // 40 steps of 50 ms cover 0 to 2000 ms.
    delay.setMax(40);
    // Long division drops any remainder, e.g. 275 ms lands on step 5, which is 250 ms if the
    // slider is later moved and saved.
    delay.setProgress((int)(delayTime / 50L));
    delay.setOnSeekBarChangeListener(delaySeekBarListener);

    newLine = view.findViewById(R.id.lecturenotesprefs_autoscrollpage_newline);
    // 200 steps of 0.0005 cover 0 to 0.1. Setting the max first matters here because the progress
    // can go above the default maximum of 100.
    newLine.setMax(200);
    newLine.setProgress((int)(newLineStepSize / 0.0005f));
    newLine.setOnSeekBarChangeListener(newLineSeekBarListener);
    // With new-line off, the step slider and its text start disabled; the new-line box's listener
    // switches them on and off later.
    if (!LectureNotesPrefs.getAutoScrollPageNewLine(context)) {
      newLine.setEnabled(false);
      text.setEnabled(false);
    }

    // Done last, once the sliders and listeners are ready. When this changes a box from unchecked
    // to checked, onCheckedChangeListener enables the slider and caps the keep fraction.
    if ((directions & 1) != 0) rightBoundaryView.setChecked(true);
    if ((directions & 2) != 0) leftBoundaryView.setChecked(true);
    if ((directions & 4) != 0) bottomBoundaryView.setChecked(true);
    if ((directions & 8) != 0) topBoundaryView.setChecked(true);

    if (LectureNotesPrefs.getAutoScrollPageNewLine(context)) newLineView.setChecked(true);
    if (LectureNotesPrefs.getAutoScrollPageNewPage(context)) newPageView.setChecked(true);

    // This one decision picks the padding here and, later, the builder theme and the dialog
    // controller.
    fullScreen = Communication.willShowFullScreen(view);
    if (fullScreen) Communication.setFullScreenDialogPadding(view);
    else Communication.setDialogPadding(view);

    return view;
  }

  /**
   * Themes the builder to match the full-screen choice made when the view was built, then hands
   * over to the superclass.
   */
  @Override
  public void onPrepareDialogBuilder(AlertDialog.Builder builder)
  {
    if (fullScreen) Communication.setFullScreenAlertDialogBuilderTheme(builder);
    else Communication.setAlertDialogBuilderTheme(builder);
    super.onPrepareDialogBuilder(builder);
  }

  /**
   * A full-screen dialog gets its controller only after the superclass has shown it, so getDialog
   * returns the dialog being displayed.
   */
  @Override
  public void showDialog(Bundle bundle)
  {
    super.showDialog(bundle);
    if (fullScreen) Communication.setFullScreenPreferenceDialogController(getDialog());
  }

  /**
   * Writes only on a positive result. Cancelling leaves the stored preferences as they were, and
   * the edited fields are reloaded at the next opening.
   */
  @Override
  public void onDialogClosed(boolean positiveResult)
  {
    super.onDialogClosed(positiveResult);
    if (positiveResult) {
      // The mask is rebuilt from the boxes, e.g. right and bottom ticked gives 1 | 4 = 5.
      directions = 0;
      if (rightBoundaryView.isChecked()) directions = directions | 1;
      if (leftBoundaryView.isChecked()) directions = directions | 2;
      if (bottomBoundaryView.isChecked()) directions = directions | 4;
      if (topBoundaryView.isChecked()) directions = directions | 8;

      // Applies the caps again so the saved values respect them in whatever order the user changed
      // things. E.g. with right 0.3 and left 0.4 both ticked, keep horizontal ends at most 0.6.
      if (rightBoundaryView.isChecked()) {
        if (keepHorizontalFraction > 1.0f - rightBoundaryFraction) keepHorizontalFraction = 1.0f - rightBoundaryFraction;
      }
      if (leftBoundaryView.isChecked()) {
        if (keepHorizontalFraction > 1.0f - leftBoundaryFraction) keepHorizontalFraction = 1.0f - leftBoundaryFraction;
      }
      if (bottomBoundaryView.isChecked()) {
        if (keepVerticalFraction > 1.0f - bottomBoundaryFraction) keepVerticalFraction = 1.0f - bottomBoundaryFraction;
      }
      if (topBoundaryView.isChecked()) {
        if (keepVerticalFraction > 1.0f - topBoundaryFraction) keepVerticalFraction = 1.0f - topBoundaryFraction;
      }
      // The new-line and new-page flags come straight from their boxes, since no field holds them.
      LectureNotesPrefs.setAutoScrollPage(context, directions, rightBoundaryFraction, leftBoundaryFraction, bottomBoundaryFraction, topBoundaryFraction, keepHorizontalFraction, keepVerticalFraction, delayTime, newLineView.isChecked(), newLineStepSize, newPageView.isChecked());
    }
  }

  private final SeekBar.OnSeekBarChangeListener rightSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
      // Maps progress to a fraction, e.g. progress 18 gives 0.01 + 0.09 = 0.10, shown as "10.0%".
      rightBoundaryFraction = 0.01f + 0.005f * (float)progress;
      rightBoundaryValue.setText(String.format(locale, "%.1f%%", 100.0f * rightBoundaryFraction));
      // Caps only while the right box is ticked. E.g. right 0.4 with keep 0.8 lowers keep to 0.6
      // and moves its slider; that setProgress runs keepHorizontalSeekBarListener, which
      // recomputes from the new progress and applies both horizontal caps again.
      if ((rightBoundaryView.isChecked()) && (keepHorizontalFraction > 1.0f - rightBoundaryFraction)) {
         keepHorizontalFraction = 1.0f - rightBoundaryFraction;
         keepHorizontal.setProgress((int)((keepHorizontalFraction - 0.01f) / 0.01f));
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

  /**
   * Same as the right listener, but caps keep horizontal by the left boundary while the left box
   * is ticked.
   */
  private final SeekBar.OnSeekBarChangeListener leftSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
      leftBoundaryFraction = 0.01f + 0.005f * (float)progress;
      leftBoundaryValue.setText(String.format(locale, "%.1f%%", 100.0f * leftBoundaryFraction));
      if ((leftBoundaryView.isChecked()) && (keepHorizontalFraction > 1.0f - leftBoundaryFraction)) {
         keepHorizontalFraction = 1.0f - leftBoundaryFraction;
         keepHorizontal.setProgress((int)((keepHorizontalFraction - 0.01f) / 0.01f));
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

  /**
   * Same pattern on the vertical axis: caps keep vertical by the bottom boundary while the bottom
   * box is ticked.
   */
  private final SeekBar.OnSeekBarChangeListener bottomSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
      bottomBoundaryFraction = 0.01f + 0.005f * (float)progress;
      bottomBoundaryValue.setText(String.format(locale, "%.1f%%", 100.0f * bottomBoundaryFraction));
      if ((bottomBoundaryView.isChecked()) && (keepVerticalFraction > 1.0f - bottomBoundaryFraction)) {
         keepVerticalFraction = 1.0f - bottomBoundaryFraction;
         keepVertical.setProgress((int)((keepVerticalFraction - 0.01f) / 0.01f));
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

  /**
   * Caps keep vertical by the top boundary while the top box is ticked, as the bottom listener
   * does.
   */
  private final SeekBar.OnSeekBarChangeListener topSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
      topBoundaryFraction = 0.01f + 0.005f * (float)progress;
      topBoundaryValue.setText(String.format(locale, "%.1f%%", 100.0f * topBoundaryFraction));
      if ((topBoundaryView.isChecked()) && (keepVerticalFraction > 1.0f - topBoundaryFraction)) {
         keepVerticalFraction = 1.0f - topBoundaryFraction;
         keepVertical.setProgress((int)((keepVerticalFraction - 0.01f) / 0.01f));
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

  private final SeekBar.OnSeekBarChangeListener keepHorizontalSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
      // E.g. progress 90 gives 0.91. With right 0.3 ticked, this is capped to 0.70 and the label
      // shows "70%", while the thumb stays at 90 until it is released.
      keepHorizontalFraction = 0.01f + 0.01f * (float)progress;
      // Both ticked sides apply one after the other, so the result is at most one minus the larger
      // enabled horizontal boundary.
      if ((rightBoundaryView.isChecked()) && (keepHorizontalFraction > 1.0f - rightBoundaryFraction)) keepHorizontalFraction = 1.0f - rightBoundaryFraction;
      if ((leftBoundaryView.isChecked()) && (keepHorizontalFraction > 1.0f - leftBoundaryFraction)) keepHorizontalFraction = 1.0f - leftBoundaryFraction;
      keepHorizontalValue.setText(String.format(locale, "%.0f%%", 100.0f * keepHorizontalFraction));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
      // On release the thumb moves to the capped value. The resulting progress change runs
      // onProgressChanged again, which yields the same capped fraction.
      keepHorizontal.setProgress((int)((keepHorizontalFraction - 0.01f) / 0.01f));
    }
  };

  /**
   * Vertical counterpart of the keep horizontal listener: caps by the bottom and top boundaries
   * and moves the thumb on release.
   */
  private final SeekBar.OnSeekBarChangeListener keepVerticalSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
      keepVerticalFraction = 0.01f + 0.01f * (float)progress;
      if ((bottomBoundaryView.isChecked()) && (keepVerticalFraction > 1.0f - bottomBoundaryFraction)) keepVerticalFraction = 1.0f - bottomBoundaryFraction;
      if ((topBoundaryView.isChecked()) && (keepVerticalFraction > 1.0f - topBoundaryFraction)) keepVerticalFraction = 1.0f - topBoundaryFraction;
      keepVerticalValue.setText(String.format(locale, "%.0f%%", 100.0f * keepVerticalFraction));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
      keepVertical.setProgress((int)((keepVerticalFraction - 0.01f) / 0.01f));
    }
  };

  private final SeekBar.OnSeekBarChangeListener delaySeekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
      // E.g. progress 7 gives 350 ms.
      delayTime = 50L * (long)progress;
      delayValue.setText(String.format(Locale.ENGLISH, "%d\u202f%s", delayTime, unitMillisecond));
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

  private final SeekBar.OnSeekBarChangeListener newLineSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
      // No offset, so progress 0 means a step of zero; e.g. progress 30 gives 0.015, shown as
      // "1.50%".
      newLineStepSize = 0.0005f * (float)progress;
      newLineValue.setText(String.format(locale, "%.2f%%", 100.0f * newLineStepSize));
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

  /**
   * One listener serves all five boxes that have one and chooses its action by view id.
   */
  private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
      // Changes on a disabled box are ignored, so its slider and the keep fractions stay as they
      // are.
      if (!buttonView.isEnabled()) return;
      switch (buttonView.getId())
      {
      case R.id.lecturenotesprefs_autoscrollpage_right_checked:
        {
          // Ticking enables the slider and at once caps the keep fraction by the current boundary.
          // Unticking only disables the slider: the boundary value is kept for saving, and the
          // keep fraction is not raised back.
          if (isChecked) {
            rightBoundary.setEnabled(true);
            if (keepHorizontalFraction > 1.0f - rightBoundaryFraction) {
              keepHorizontalFraction = 1.0f - rightBoundaryFraction;
              keepHorizontal.setProgress((int)((keepHorizontalFraction - 0.01f) / 0.01f));
            }
          } else {
            rightBoundary.setEnabled(false);
          }
        }
        break;
      case R.id.lecturenotesprefs_autoscrollpage_left_checked:
        {
          if (isChecked) {
            leftBoundary.setEnabled(true);
            if (keepHorizontalFraction > 1.0f - leftBoundaryFraction) {
              keepHorizontalFraction = 1.0f - leftBoundaryFraction;
              keepHorizontal.setProgress((int)((keepHorizontalFraction - 0.01f) / 0.01f));
            }
          } else {
            leftBoundary.setEnabled(false);
          }
        }
        break;
      case R.id.lecturenotesprefs_autoscrollpage_bottom_checked:
        {
          if (isChecked) {
            bottomBoundary.setEnabled(true);
            if (keepVerticalFraction > 1.0f - bottomBoundaryFraction) {
              keepVerticalFraction = 1.0f - bottomBoundaryFraction;
              keepVertical.setProgress((int)((keepVerticalFraction - 0.01f) / 0.01f));
            }
          } else {
            bottomBoundary.setEnabled(false);
          }
        }
        break;
      case R.id.lecturenotesprefs_autoscrollpage_top_checked:
        {
          if (isChecked) {
            topBoundary.setEnabled(true);
            if (keepVerticalFraction > 1.0f - topBoundaryFraction) {
              keepVerticalFraction = 1.0f - topBoundaryFraction;
              keepVertical.setProgress((int)((keepVerticalFraction - 0.01f) / 0.01f));
            }
          } else {
            topBoundary.setEnabled(false);
          }
        }
        break;
      // Switches the step slider and its text on or off together with the box.
      case R.id.lecturenotesprefs_autoscrollpage_newline_checked:
        {
          newLine.setEnabled(isChecked);
          text.setEnabled(isChecked);
        }
        break;
      }
    }
  };
}
