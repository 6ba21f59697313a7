/*
 * A preference dialog for pen-input filtering: pressure filtering with a threshold and enforced
 * lifting, dropping historical events, SG smoothing with an order, and RDP simplification with a
 * strength. onCreateDialogView copies the stored values into fields, finds the views, sets each
 * slider from its value and attaches the listeners. As the user edits, the listeners rewrite the
 * fields and enable or disable the dependent controls. onDialogClosed stores all fields in one
 * call, and only on a positive result. The fullScreen flag set while building the view then picks
 * the theme and controller.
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

public class FilterInputDialogPreference extends SearchableDialogPreference {
   private static final String TAG = "LectureNotes";
   private static final boolean log = false;

   private final Context context;
   private Locale locale = Locale.ENGLISH;
   private boolean fullScreen = false;

   private boolean filterPressure = false;
   /**
    * Default equals the lowest slider position, 1%.
    */
   private float filterPressureThreshold = 0.01f;
   private boolean filterPressureEnforceLifting = false;
   private boolean discardHistoricalEvents = false;
   private boolean filterSGInput = false;
   /**
    * Kept odd, 5 to 11, by the slider mapping below.
    */
   private int filterSGInputOrder = 5;
   private boolean filterRDPInput = false;
   private float filterRDPInputThreshold = 0.0002f;

   private CheckBox pressure = null;
   private TextView thresholdText = null;
   private SeekBar threshold = null;
   private TextView thresholdValue = null;
   private CheckBox pressureEnforceLifting = null;
   private CheckBox discard = null;
   private CheckBox filterSG = null;
   private TextView orderSGText = null;
   private SeekBar orderSG = null;
   private TextView orderSGValue = null;
   private CheckBox filterRDP = null;
   private TextView strengthRDPText = null;
   private SeekBar strengthRDP = null;
   private TextView strengthRDPValue = null;

   /**
    * The RDP threshold is filterPrefactor * filterBase^(50 - progress): progress 50 gives
    * 0.002785911, and progress 0 gives about 0.0000144.
    */
   private static final float filterPrefactor = 0.002785911f;
   private static final float filterBase = 0.9f; // FloatMath.pow(filterBase, 50) = 0.005153774f

   private final SeekBar.OnSeekBarChangeListener thresholdSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
      public void onProgressChanged(SeekBar seekBar, int progress,
                  boolean fromTouch) {
         // Maps progress 0..99 to 0.01..1.00, shown as a percentage; progress 49 gives 0.50, shown
         // as "50%".
         filterPressureThreshold = (float) progress * 0.01f + 0.01f;
         thresholdValue.setText(String.format(locale, "%.0f%%", 100f*filterPressureThreshold));
      }

      public void onStartTrackingTouch(SeekBar seekBar) {}
      public void onStopTrackingTouch(SeekBar seekBar) {}
   };

   private final SeekBar.OnSeekBarChangeListener orderSGSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
      public void onProgressChanged(SeekBar seekBar, int progress,
                  boolean fromTouch) {
         // Maps progress 0..3 to the orders 5, 7, 9 and 11.
         filterSGInputOrder = progress * 2 + 5;
         orderSGValue.setText(String.format(Locale.ENGLISH, "%d", filterSGInputOrder));
      }

      public void onStartTrackingTouch(SeekBar seekBar) {}
      public void onStopTrackingTouch(SeekBar seekBar) {}
   };

   private final SeekBar.OnSeekBarChangeListener strengthRDPSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
      public void onProgressChanged(SeekBar seekBar, int progress,
                  boolean fromTouch) {
         // Higher progress gives a larger threshold; progress 25 gives about 0.0002, the field
         // default.
         filterRDPInputThreshold = filterPrefactor * FloatMath.pow(filterBase, 50 - progress);
         strengthRDPValue.setText(String.format(Locale.ENGLISH, "%d", progress));
      }

      public void onStartTrackingTouch(SeekBar seekBar) {}
      public void onStopTrackingTouch(SeekBar seekBar) {}
   };

   private final CheckBox.OnCheckedChangeListener onCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton cBox, boolean isChecked) {
          // Changes arriving while a box is disabled leave the fields alone, for instance the
          // enforce-lifting box checked during setup while pressure filtering is off.
          if (!cBox.isEnabled()) return;
          switch (cBox.getId()) {
             case R.id.lecturenotesprefs_filterinput_discard_historical_events:
                discardHistoricalEvents = isChecked;
                break;
             case R.id.lecturenotesprefs_filterinput_filter_rdp_input:
                filterRDPInput = isChecked;
                // The strength label, slider and value follow the RDP box.
                if (filterRDPInput) {
                   strengthRDPText.setEnabled(true);
                   strengthRDP.setEnabled(true);
                   strengthRDPValue.setEnabled(true);
                } else {
                   strengthRDPText.setEnabled(false);
                   strengthRDP.setEnabled(false);
                   strengthRDPValue.setEnabled(false);
                }
                break;
             case R.id.lecturenotesprefs_filterinput_filter_sg_input:
                filterSGInput = isChecked;
                if (filterSGInput) {
                   orderSGText.setEnabled(true);
                   orderSG.setEnabled(true);
                   orderSGValue.setEnabled(true);
                } else {
                   orderSGText.setEnabled(false);
                   orderSG.setEnabled(false);
                   orderSGValue.setEnabled(false);
                }
                break;
             // Besides the threshold controls, this box also gates the enforce-lifting box.
             case R.id.lecturenotesprefs_filterinput_filter_pressure:
                filterPressure = isChecked;
                if (filterPressure) {
                   thresholdText.setEnabled(true);
                   threshold.setEnabled(true);
                   thresholdValue.setEnabled(true);
                   pressureEnforceLifting.setEnabled(true);
                } else {
                   thresholdText.setEnabled(false);
                   threshold.setEnabled(false);
                   thresholdValue.setEnabled(false);
                   pressureEnforceLifting.setEnabled(false);
                }
                break;
             case R.id.lecturenotesprefs_filterinput_filter_pressure_enforce_lifting:
                filterPressureEnforceLifting = isChecked;
                break;
          }
      }
   };

   public FilterInputDialogPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
   }

   public FilterInputDialogPreference(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.context = context;
   }

   @Override
   public View onCreateDialogView() {
      View view = super.onCreateDialogView();

      // Stored values are loaded first, so every text, slider and checkbox below starts from them;
      // the fields stay the working copy until the dialog closes.
      locale = LectureNotesPrefs.getLocale(context);
      filterPressure = LectureNotesPrefs.getFilterPressure(context);
      filterPressureThreshold = LectureNotesPrefs.getFilterPressureThreshold(context);
      filterPressureEnforceLifting = LectureNotesPrefs.getFilterPressureEnforceLifting(context);
      discardHistoricalEvents = LectureNotesPrefs.getDiscardHistoricalEvents(context);
      filterSGInput = LectureNotesPrefs.getFilterSGInput(context);
      filterSGInputOrder = LectureNotesPrefs.getFilterSGInputOrder(context);
      filterRDPInput = LectureNotesPrefs.getFilterRDPInput(context);
      filterRDPInputThreshold = LectureNotesPrefs.getFilterRDPInputThreshold(context);

      thresholdText = (TextView) view.findViewById(R.id.lecturenotesprefs_filterinput_pressure_threshold_text);
      thresholdValue = (TextView) view.findViewById(R.id.lecturenotesprefs_filterinput_pressure_threshold_value);
      thresholdValue.setText(String.format(locale, "%.0f%%", 100f * filterPressureThreshold));

      orderSGText = (TextView) view.findViewById(R.id.lecturenotesprefs_filterinput_sg_input_order_text);
      orderSGValue = (TextView) view.findViewById(R.id.lecturenotesprefs_filterinput_sg_input_order_value);
      orderSGValue.setText(String.format(Locale.ENGLISH, "%d", filterSGInputOrder));

      strengthRDPText = (TextView) view.findViewById(R.id.lecturenotesprefs_filterinput_rdp_input_strength_text);
      strengthRDPValue = (TextView) view.findViewById(R.id.lecturenotesprefs_filterinput_rdp_input_strength_value);
      // Inverts the slider mapping: log base filterBase of threshold/prefactor, rounded by adding
      // 0.5 before truncating. For 0.0002 the ratio is about 25.0, so the shown strength is 25.
      strengthRDPValue.setText(String.format(Locale.ENGLISH, "%d", 50 - (int) (FloatMath.log(filterRDPInputThreshold/filterPrefactor) / FloatMath.log(filterBase) + 0.5f)));

      pressure = (CheckBox) view.findViewById(R.id.lecturenotesprefs_filterinput_filter_pressure);
      // Checkbox listeners are attached before the setChecked calls further down, so those calls
      // run through the same handler.
      pressure.setOnCheckedChangeListener(onCheckedChangeListener);

      pressureEnforceLifting = (CheckBox) view.findViewById(R.id.lecturenotesprefs_filterinput_filter_pressure_enforce_lifting);
      pressureEnforceLifting.setOnCheckedChangeListener(onCheckedChangeListener);

      discard = (CheckBox) view.findViewById(R.id.lecturenotesprefs_filterinput_discard_historical_events);
      discard.setOnCheckedChangeListener(onCheckedChangeListener);

      filterSG = (CheckBox) view.findViewById(R.id.lecturenotesprefs_filterinput_filter_sg_input);
      filterSG.setOnCheckedChangeListener(onCheckedChangeListener);

      filterRDP = (CheckBox) view.findViewById(R.id.lecturenotesprefs_filterinput_filter_rdp_input);
      filterRDP.setOnCheckedChangeListener(onCheckedChangeListener);

      threshold = (SeekBar) view.findViewById(R.id.lecturenotesprefs_filterinput_pressure_threshold);
      // 99 steps cover 1% to 100% in 1% steps.
      threshold.setMax(99);
      // Progress is set before the listener is attached, so the stored threshold is not replaced
      // by the slider's truncated value.
      threshold.setProgress((int) ((filterPressureThreshold - 0.01f) / 0.01f));
      threshold.setOnSeekBarChangeListener(thresholdSeekBarListener);

      orderSG = (SeekBar) view.findViewById(R.id.lecturenotesprefs_filterinput_sg_input_order);
      orderSG.setMax(3);
      // Order 9 gives progress 2; an even order would truncate to the step below.
      orderSG.setProgress((filterSGInputOrder - 5) / 2);
      orderSG.setOnSeekBarChangeListener(orderSGSeekBarListener);

      strengthRDP = (SeekBar) view.findViewById(R.id.lecturenotesprefs_filterinput_rdp_input_strength);
      strengthRDP.setMax(50);
      // Same inverse mapping as the strength text; for the default 0.0002 the progress is 25.
      strengthRDP.setProgress(50 - (int) (FloatMath.log(filterRDPInputThreshold/filterPrefactor) / FloatMath.log(filterBase) + 0.5f));
      strengthRDP.setOnSeekBarChangeListener(strengthRDPSeekBarListener);

      // Only the on case is sent to the handler. For the off case the dependent controls are
      // disabled directly here.
      if (filterPressure) {
         pressure.setChecked(true);
      } else {
         thresholdText.setEnabled(false);
         threshold.setEnabled(false);
         thresholdValue.setEnabled(false);
         pressureEnforceLifting.setEnabled(false);
      }
      // If pressure filtering is off, the box was just disabled. The handler then ignores this
      // check, and the field keeps its stored value.
      if (filterPressureEnforceLifting) {
         pressureEnforceLifting.setChecked(true);
      }
      if (discardHistoricalEvents) {
         discard.setChecked(true);
      }
      if (filterSGInput) {
         filterSG.setChecked(true);
      } else {
         orderSGText.setEnabled(false);
         orderSG.setEnabled(false);
         orderSGValue.setEnabled(false);
      }
      if (filterRDPInput) {
         filterRDP.setChecked(true);
      } else {
         strengthRDPText.setEnabled(false);
         strengthRDP.setEnabled(false);
         strengthRDPValue.setEnabled(false);
      }

      // The flag set here is read later by onPrepareDialogBuilder and showDialog.
      fullScreen = Communication.willShowFullScreen(view);
      if (fullScreen) {
         Communication.setFullScreenDialogPadding(view);
      } else {
         Communication.setDialogPadding(view);
      }

      return view;
   }

   @Override
   public void onPrepareDialogBuilder (AlertDialog.Builder builder) {
      // Depends on fullScreen having been set in onCreateDialogView.
      if (fullScreen) {
         Communication.setFullScreenAlertDialogBuilderTheme(builder);
      } else {
         Communication.setAlertDialogBuilderTheme(builder);
      }
      // The theme is applied before the superclass sets up the builder.
      super.onPrepareDialogBuilder(builder);
   }

   @Override
   public void showDialog (Bundle state) {
      // The dialog exists only after super.showDialog, so the full-screen controller is attached
      // afterwards.
      super.showDialog(state);
      if (fullScreen) {
         Communication.setFullScreenPreferenceDialogController(getDialog());
      }
   }

   @Override
   public void onDialogClosed(boolean positiveResult) {
      super.onDialogClosed(positiveResult);

      // On cancel nothing is stored. The fields are reloaded from the preferences the next time
      // the view is created.
      if (positiveResult) {
         LectureNotesPrefs.setFilterInput(context, filterPressure, filterPressureThreshold,
                  filterPressureEnforceLifting, discardHistoricalEvents, filterSGInput, filterSGInputOrder,
                  filterRDPInput, filterRDPInputThreshold);
      }
   }
}
