/*
 * Provides a preference dialog with two sliders, one for an offset time and one for a multiplex
 * offset time, each in milliseconds. onCreateDialogView loads both values from the preferences,
 * sets up the sliders and labels, and hides the multiplex row when that feature can't be used. It
 * also decides whether the dialog is shown full screen, which the builder and show steps then
 * read. Slider moves update the fields and labels at once, but the values are written back only
 * when the dialog closes with the positive button.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class OffsetTimeDialogPreference extends SearchableDialogPreference {
  private static final String TAG = "LectureNotes";
  private static final boolean log = false;

  private final Context context;
  private boolean fullScreen = false;
  /**
   * Both offsets are in milliseconds and the sliders move them in steps of 250.
   */
  private int offsetTime = 0;
  private int multiplexOffsetTime = 0;
  private String unitMillisecond = null;
  private SeekBar offset = null;
  private TextView offsetValue = null;
  private SeekBar multiplexOffset = null;
  private TextView multiplexOffsetValue = null;

  public OffsetTimeDialogPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    
    this.context = context;
  }

  public OffsetTimeDialogPreference(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    
    this.context = context;
  }

  @Override
  public View onCreateDialogView() {
    final View view = super.onCreateDialogView();

    this.offsetTime = LectureNotesPrefs.getOffsetTime(context);
    this.multiplexOffsetTime = LectureNotesPrefs.getMultiplexOffsetTime(context);
    this.unitMillisecond = this.context.getString(R.string.general_unit_millisecond);
    
    this.offsetValue = view.findViewById(R.id.lecturenotesprefs_offsettime_time_value);
    this.offsetValue.setText(String.format(Locale.ENGLISH, "%d\u202f%s", this.offsetTime, this.unitMillisecond));
    this.multiplexOffsetValue = view.findViewById(R.id.lecturenotesprefs_offsettime_multiplex_time_value);
    this.multiplexOffsetValue.setText(String.format(Locale.ENGLISH, "%d\u202f%s", this.multiplexOffsetTime, this.unitMillisecond));
    
    this.offset = view.findViewById(R.id.lecturenotesprefs_offsettime_time);
    this.offset.setMax(10);
    // Slider positions 0 to 10 cover 0 to 2500 ms; 750 ms gives position 3. The listener is
    // attached only after this call, so the initial setProgress doesn't overwrite offsetTime. A
    // stored value that isn't a multiple of 250 is kept until the user moves the slider.
    this.offset.setProgress(this.offsetTime /250);
    this.offset.setOnSeekBarChangeListener(this.offsetSeekBarListener);

    this.multiplexOffset = view.findViewById(R.id.lecturenotesprefs_offsettime_multiplex_time);
    this.multiplexOffset.setMax(10);
    this.multiplexOffset.setProgress(this.multiplexOffsetTime /250);
    this.multiplexOffset.setOnSeekBarChangeListener(this.multiplexOffsetSeekBarListener);

    // From Android N on, the multiplex row also needs content URIs to be handled; on older
    // versions, multiplex availability alone decides.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      if (!Extensions.LectureVideos.isMultiplexAvailable(this.context) || !Extensions.LectureVideos.canHandleContentUri(this.context)) view.findViewById(R.id.lecturenotesprefs_offsettime_multiplex_layout).setVisibility(View.GONE);
    }
    else {
      if (!Extensions.LectureVideos.isMultiplexAvailable(this.context)) view.findViewById(R.id.lecturenotesprefs_offsettime_multiplex_layout).setVisibility(View.GONE);
    }

    // fullScreen is stored here for onPrepareDialogBuilder and showDialog, which read it after the
    // view has been created; until then it is false.
    this.fullScreen = Communication.willShowFullScreen(view);
    if (fullScreen) {
      Communication.setFullScreenDialogPadding(view);
    }
    else {
      Communication.setDialogPadding(view);
    }
    return view;
  }

  @Override
  public void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
    if (fullScreen) {
      Communication.setFullScreenAlertDialogBuilderTheme(builder);
    }
    else {
      Communication.setAlertDialogBuilderTheme(builder);
    }
    super.onPrepareDialogBuilder(builder);
  }

  @Override
  public void showDialog(final Bundle state) {
    super.showDialog(state);
    
    if (fullScreen) Communication.setFullScreenPreferenceDialogController(getDialog());
  }

  @Override
  public void onDialogClosed(final boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    
    // Cancelling discards slider changes, because the next onCreateDialogView reloads both values
    // from the preferences.
    if (positiveResult) LectureNotesPrefs.setOffsetTime(context, this.offsetTime, this.multiplexOffsetTime);
  }

  private final SeekBar.OnSeekBarChangeListener offsetSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
      // Position times 250; for example position 4 gives 1000 ms, shown immediately in the label.
      OffsetTimeDialogPreference.this.offsetTime  = 250* progress;
      OffsetTimeDialogPreference.this.offsetValue.setText(String.format(Locale.ENGLISH, "%d\u202f%s", OffsetTimeDialogPreference.this.offsetTime, OffsetTimeDialogPreference.this.unitMillisecond));
    }

    @Override
      public void onStartTrackingTouch(final SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) { }
  };

  private final SeekBar.OnSeekBarChangeListener multiplexOffsetSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
      // Same mapping as the first slider, for the multiplex offset; position 10 gives 2500 ms.
      OffsetTimeDialogPreference.this.multiplexOffsetTime  = 250* progress;
      OffsetTimeDialogPreference.this.multiplexOffsetValue.setText(String.format(Locale.ENGLISH, "%d\u202f%s", OffsetTimeDialogPreference.this.multiplexOffsetTime, OffsetTimeDialogPreference.this.unitMillisecond));
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) { }
  };
}
