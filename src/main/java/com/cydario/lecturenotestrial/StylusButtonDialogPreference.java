/*
 * Lets the user pick what each of two stylus buttons does, and saves the choice when the dialog is
 * confirmed. onCreateDialogView reads the stored codes and turns any non-negative code into action
 * 0 plus a custom pencil index. It then wires the radio buttons, seek bars and hover checkbox to
 * one shared check listener and two seek bar listeners. Those listeners keep firstButton,
 * secondButton and the two pencil indexes in step with the controls, and they relabel the second
 * button's caption. onDialogClosed turns the pencil index back into a code and, only on a positive
 * result, passes both codes and the hover flag to LectureNotesPrefs.setStylusButtons; fullScreen,
 * set while the view is built, later picks the dialog theme and controller.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class StylusButtonDialogPreference extends SearchableDialogPreference {
  /** Application-specific constants */
  private static final String TAG = "LectureNotes";
  private static final String appName = "LectureNotes";
  private static final boolean log = false;
  
  private final Context context;
  private boolean fullScreen = false;
  // button actions: -1 eraser, -2 cutter, -3 hand, -4 pointer, -100 undo, -101 redo, 0 custom pencil
  private int firstButton = -1;
  /**
   * Index into customName of the first button's pencil; it is used only while firstButton is 0.
   */
  private int firstCustomPencil = 0;
  private int secondButton = -2;
  private int secondCustomPencil = 0;
  /**
   * Display names of the 18 custom pencils, filled in onCreateDialogView. A null or empty entry
   * falls back to a numbered generic label, and the length also fixes the seek bar range at 0..17.
   */
  private final String customName[] = new String[18];
  /**
   * True only when the HTC pen class loads on SDKs below 14. It picks the _htc variants wherever a
   * button caption is set.
   */
  private boolean htcButtons = false;
  
  private TextView   button1 = null;
  private RadioGroup group1a = null;
  private RadioButton custom1 = null;
  private RadioGroup group1b = null;
  private RadioButton eraser1 = null;
  private RadioButton cutter1 = null;
  private RadioButton hand1 = null;
  private RadioButton pointer1 = null;
  private RadioButton undo1 = null;
  private RadioButton redo1 = null;
  private SeekBar custom1Value = null;
  private TextView   button2 = null;
  private RadioGroup group2a = null;
  private RadioButton custom2 = null;
  private RadioGroup group2b = null;
  private RadioButton eraser2 = null;
  private RadioButton cutter2 = null;
  private RadioButton hand2 = null;
  private RadioButton pointer2 = null;
  private RadioButton undo2 = null;
  private RadioButton redo2 = null;
  private SeekBar custom2Value = null;
  private CheckBox hover = null;
  
  /**
   * Single handler for every radio button and the hover checkbox, dispatched by view id. Each
   * button's two groups act as one choice: checking the custom pencil clears group b, checking any
   * tool clears group a, so at most one of them stays checked.
   */
  private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        // Disabled controls are ignored, so a programmatic setChecked on a control disabled by the
        // two-button or hover rules leaves the codes untouched.
        if(!compoundButton.isEnabled()) {
          return;
        }
        switch (compoundButton.getId()) {
        case R.id.lecturenotesprefs_stylusbutton_eraser1:
          if(value) {
            firstButton = -1;
            group1a.clearCheck();
            custom1Value.setEnabled(false);
          }
          break;
        case R.id.lecturenotesprefs_stylusbutton_cutter1:
          if(value) {
            firstButton = -2;
            group1a.clearCheck();
            custom1Value.setEnabled(false);
          }
          break;
        case R.id.lecturenotesprefs_stylusbutton_hand1:
          if(value) {
            firstButton = -3;
            group1a.clearCheck();
            custom1Value.setEnabled(false);
          }
          break;
        case R.id.lecturenotesprefs_stylusbutton_undo1:
          if(value) {
            firstButton = -100;
            group1a.clearCheck();
            custom1Value.setEnabled(false);
            // Undo or redo on the first button rules out the hover caption for the second button,
            // so the plain caption is shown. button2 is only relabelled while it is enabled.
            if(button2.isEnabled()) {
              button2.setText(context.getString(htcButtons ? R.string.lecturenotesprefs_stylusbutton_button2_htc : R.string.lecturenotesprefs_stylusbutton_button2));
            }
          }
          else if(button2.isEnabled()) {
            // When undo loses its check, the hover caption comes back only if hover is on and
            // firstButton does not already hold redo (-101).
            button2.setText(context.getString(hover.isChecked() && firstButton != -101 ? (htcButtons ? R.string.lecturenotesprefs_stylusbutton_button2_hover_htc : R.string.lecturenotesprefs_stylusbutton_button2_hover) : (htcButtons ? R.string.lecturenotesprefs_stylusbutton_button2_htc : R.string.lecturenotesprefs_stylusbutton_button2)));
          }
          break;
        case R.id.lecturenotesprefs_stylusbutton_redo1:
          if(value) {
            firstButton = -101;
            group1a.clearCheck();
            custom1Value.setEnabled(false);
            if(button2.isEnabled()) {
              button2.setText(context.getString(htcButtons ? R.string.lecturenotesprefs_stylusbutton_button2_htc : R.string.lecturenotesprefs_stylusbutton_button2));
            }
          }
          else if(button2.isEnabled()) {
            button2.setText(context.getString(hover.isChecked() && firstButton != -100 ? (htcButtons ? R.string.lecturenotesprefs_stylusbutton_button2_hover_htc : R.string.lecturenotesprefs_stylusbutton_button2_hover) : (htcButtons ? R.string.lecturenotesprefs_stylusbutton_button2_htc : R.string.lecturenotesprefs_stylusbutton_button2)));
          }
          break;
        case R.id.lecturenotesprefs_stylusbutton_pointer1:
          if(value) {
            firstButton = -4;
            group1a.clearCheck();
            custom1Value.setEnabled(false);
          }
          break;
        // Choosing the custom pencil clears the tool group instead, and it is the only choice that
        // enables the seek bar.
        case R.id.lecturenotesprefs_stylusbutton_custom1:
          if(value) {
            firstButton = 0;
            group1b.clearCheck();
            custom1Value.setEnabled(true);
          }
          break;
        case R.id.lecturenotesprefs_stylusbutton_eraser2:
          if(value) {
            secondButton = -1;
            group2a.clearCheck();
            custom2Value.setEnabled(false);
          }
          break;
        case R.id.lecturenotesprefs_stylusbutton_cutter2:
          if(value) {
            secondButton = -2;
            group2a.clearCheck();
            custom2Value.setEnabled(false);
          }
          break;
        case R.id.lecturenotesprefs_stylusbutton_hand2:
          if(value) {
            secondButton = -3;
            group2a.clearCheck();
            custom2Value.setEnabled(false);
          }
          break;
        case R.id.lecturenotesprefs_stylusbutton_undo2:
          if(value) {
            secondButton = -100;
            group2a.clearCheck();
            custom2Value.setEnabled(false);
          }
          break;
        case R.id.lecturenotesprefs_stylusbutton_redo2:
          if(value) {
            secondButton = -101;
            group2a.clearCheck();
            custom2Value.setEnabled(false);
          }
          break;
        case R.id.lecturenotesprefs_stylusbutton_pointer2:
          if(value) {
            secondButton = -4;
            group2a.clearCheck();
            custom2Value.setEnabled(false);
          }
          break;
        case R.id.lecturenotesprefs_stylusbutton_custom2:
          if(value) {
            secondButton = 0;
            group2b.clearCheck();
            custom2Value.setEnabled(true);
          }
          break;
        // The hover state decides whether undo and redo are offered on either button.
        case R.id.lecturenotesprefs_stylusbutton_hover:
          if(button2.isEnabled()) {
            // Same caption rule as above: the hover wording needs hover checked and a first button
            // that is neither undo nor redo.
            button2.setText(context.getString(value && firstButton != -100 && firstButton != -101 ? (htcButtons ? R.string.lecturenotesprefs_stylusbutton_button2_hover_htc : R.string.lecturenotesprefs_stylusbutton_button2_hover) : (htcButtons ? R.string.lecturenotesprefs_stylusbutton_button2_htc : R.string.lecturenotesprefs_stylusbutton_button2)));
          }
          if(value) {
            undo1.setEnabled(true);
            redo1.setEnabled(true);
            undo2.setEnabled(true);
            redo2.setEnabled(true);
          }
          else {
            // Before undo and redo are disabled, a first-button undo or redo falls back to eraser
            // and a second-button one falls back to cutter. Checking first keeps any callback from
            // the displaced undo or redo button from being dropped by the enabled check.
            if(firstButton == -100 || firstButton == -101) {
              eraser1.setChecked(true);
            }
            if(secondButton == -100 || secondButton == -101) {
              cutter2.setChecked(true);
            }
            undo1.setEnabled(false);
            redo1.setEnabled(false);
            undo2.setEnabled(false);
            redo2.setEnabled(false);
          }
          break;
        default:
          break;
        }
      }
  };
  
  /**
   * Tracks the first button's pencil index and relabels custom1 with the stored name, or else with
   * general_custompencil numbered from 1. For example, progress 3 with no stored name formats the
   * string with 4.
   */
  private final SeekBar.OnSeekBarChangeListener custom1SeekBarListener = new SeekBar.OnSeekBarChangeListener() {
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        firstCustomPencil = progress;
        custom1.setText(customName[firstCustomPencil] != null && !customName[firstCustomPencil].isEmpty() ? customName[firstCustomPencil] : context.getString(R.string.general_custompencil, (firstCustomPencil + 1)));
      }
      public void onStartTrackingTouch(SeekBar seekBar) {
      }
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
  };
  
  /**
   * Works like custom1SeekBarListener, but for the second button, and reads the same customName
   * table.
   */
  private final SeekBar.OnSeekBarChangeListener custom2SeekBarListener = new SeekBar.OnSeekBarChangeListener() {
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        secondCustomPencil = progress;
        custom2.setText(customName[secondCustomPencil] != null && !customName[secondCustomPencil].isEmpty() ? customName[secondCustomPencil] : context.getString(R.string.general_custompencil, (secondCustomPencil + 1)));
      }
      public void onStartTrackingTouch(SeekBar seekBar) {
      }
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
  };
  
  public StylusButtonDialogPreference(Context context, AttributeSet attrs) { 
    super(context, attrs); 
    this.context = context;
  }
  
  public StylusButtonDialogPreference(Context context, AttributeSet attrs, int defStyle) { 
    super(context, attrs, defStyle); 
    this.context = context;
  }
     
  /**
   * Must run before onPrepareDialogBuilder and showDialog read fullScreen. Listeners are attached
   * before the first setChecked calls, so the initial check also runs the handler, which writes
   * back the same code and clears the other group.
   */
  @Override 
  public View onCreateDialogView() {
    View view = super.onCreateDialogView();
    
    SharedPreferences sharedPreferences = null;
    // Reads the keys NotebookContent:customName1 through customName18 from the app's private
    // preferences; a missing key stays null.
    for(int i = 0; i < customName.length; ++i) {
      sharedPreferences = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
      customName[i] = sharedPreferences.getString("NotebookContent:customName" + (i+1), null);
    }
    
    button1   = (TextView) view.findViewById(R.id.lecturenotesprefs_stylusbutton_button1);
    button2   = (TextView) view.findViewById(R.id.lecturenotesprefs_stylusbutton_button2);
    
    // A stored code of 0 or more is a custom pencil index. It is split so that firstButton becomes
    // 0 and the index moves to firstCustomPencil: a stored 5 gives firstButton 0 and
    // firstCustomPencil 5, and onDialogClosed rebuilds the 5. A negative code is a tool and resets
    // the index to 0.
    firstButton  = LectureNotesPrefs.getFirstStylusButton(context);
    if(firstButton >= 0) {
      firstCustomPencil = firstButton;
      firstButton = 0;
    }
    else {
      firstCustomPencil = 0;
    }

    secondButton  = LectureNotesPrefs.getSecondStylusButton(context);
    if(secondButton >= 0) {
      secondCustomPencil = secondButton;
      secondButton = 0;
    }
    else {
      secondCustomPencil = 0;
    }
    
    group1a    = (RadioGroup) view.findViewById(R.id.lecturenotesprefs_stylusbutton_group1a);
    group1b    = (RadioGroup) view.findViewById(R.id.lecturenotesprefs_stylusbutton_group1b);
    group2a    = (RadioGroup) view.findViewById(R.id.lecturenotesprefs_stylusbutton_group2a);
    group2b    = (RadioGroup) view.findViewById(R.id.lecturenotesprefs_stylusbutton_group2b);
    eraser1    = (RadioButton) view.findViewById(R.id.lecturenotesprefs_stylusbutton_eraser1);  
    eraser1.setOnCheckedChangeListener(onCheckedChangeListener);
    cutter1    = (RadioButton) view.findViewById(R.id.lecturenotesprefs_stylusbutton_cutter1);
    cutter1.setOnCheckedChangeListener(onCheckedChangeListener);
    hand1      = (RadioButton) view.findViewById(R.id.lecturenotesprefs_stylusbutton_hand1);
    hand1.setOnCheckedChangeListener(onCheckedChangeListener);
    pointer1   = (RadioButton) view.findViewById(R.id.lecturenotesprefs_stylusbutton_pointer1);
    pointer1.setOnCheckedChangeListener(onCheckedChangeListener);
    undo1      = (RadioButton) view.findViewById(R.id.lecturenotesprefs_stylusbutton_undo1);
    undo1.setOnCheckedChangeListener(onCheckedChangeListener);
    redo1      = (RadioButton) view.findViewById(R.id.lecturenotesprefs_stylusbutton_redo1);
    redo1.setOnCheckedChangeListener(onCheckedChangeListener); 
    custom1    = (RadioButton) view.findViewById(R.id.lecturenotesprefs_stylusbutton_custom1);
    custom1.setOnCheckedChangeListener(onCheckedChangeListener); 
    // Indexes customName directly, so a stored custom index must lie in 0..17.
    custom1.setText(customName[firstCustomPencil] != null && !customName[firstCustomPencil].isEmpty() ? customName[firstCustomPencil] : context.getString(R.string.general_custompencil, (firstCustomPencil + 1)));
    custom1Value = (SeekBar) view.findViewById(R.id.lecturenotesprefs_stylusbutton_custom1_value);  
    // A max of 17 keeps every progress value a valid customName index.
    custom1Value.setMax(customName.length - 1);  
    custom1Value.setProgress(firstCustomPencil);
    custom1Value.setOnSeekBarChangeListener(custom1SeekBarListener);
    
    // Checks the radio that matches the decoded first code. Any other value, including 0, selects
    // the custom pencil and leaves the seek bar enabled.
    if(firstButton == -1) {
      eraser1.setChecked(true);
      group1a.clearCheck();
      custom1Value.setEnabled(false);
    }
    else if(firstButton == -2) {
      cutter1.setChecked(true);
      group1a.clearCheck();
      custom1Value.setEnabled(false);
    }
    else if(firstButton == -3) {
      hand1.setChecked(true);
      group1a.clearCheck();
      custom1Value.setEnabled(false);
    }
    else if(firstButton == -4) {
      pointer1.setChecked(true);
      group1a.clearCheck();
      custom1Value.setEnabled(false);
    }
    else if(firstButton == -100) {
      undo1.setChecked(true);
      group1a.clearCheck();
      custom1Value.setEnabled(false);
    }
    else if(firstButton == -101) {
      redo1.setChecked(true);
      group1a.clearCheck();
      custom1Value.setEnabled(false);
    }
    else {
      custom1.setChecked(true);
      group1b.clearCheck();
    }
    
    eraser2    = (RadioButton) view.findViewById(R.id.lecturenotesprefs_stylusbutton_eraser2);
    eraser2.setOnCheckedChangeListener(onCheckedChangeListener);
    cutter2    = (RadioButton) view.findViewById(R.id.lecturenotesprefs_stylusbutton_cutter2);
    cutter2.setOnCheckedChangeListener(onCheckedChangeListener);
    hand2      = (RadioButton) view.findViewById(R.id.lecturenotesprefs_stylusbutton_hand2);      
    hand2.setOnCheckedChangeListener(onCheckedChangeListener);
    pointer2   = (RadioButton) view.findViewById(R.id.lecturenotesprefs_stylusbutton_pointer2);
    pointer2.setOnCheckedChangeListener(onCheckedChangeListener);
    undo2      = (RadioButton) view.findViewById(R.id.lecturenotesprefs_stylusbutton_undo2);   
    undo2.setOnCheckedChangeListener(onCheckedChangeListener);
    redo2      = (RadioButton) view.findViewById(R.id.lecturenotesprefs_stylusbutton_redo2);      
    redo2.setOnCheckedChangeListener(onCheckedChangeListener);
    custom2    = (RadioButton) view.findViewById(R.id.lecturenotesprefs_stylusbutton_custom2); 
    custom2.setOnCheckedChangeListener(onCheckedChangeListener); 
    custom2.setText(customName[secondCustomPencil] != null && !customName[secondCustomPencil].isEmpty() ? customName[secondCustomPencil] : context.getString(R.string.general_custompencil, (secondCustomPencil + 1)));
    custom2Value = (SeekBar) view.findViewById(R.id.lecturenotesprefs_stylusbutton_custom2_value);     
    custom2Value.setMax(customName.length - 1);  
    custom2Value.setProgress(secondCustomPencil);
    custom2Value.setOnSeekBarChangeListener(custom2SeekBarListener);
    
    SharedPreferences prefs = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
    // The second button's choices are live only when this stored flag is true. Otherwise its
    // caption and controls are disabled, no second-button radio is checked, and secondButton keeps
    // its decoded value.
    boolean stylusTwoButtonsSupportedByDefault = prefs.getBoolean("LectureNotes:stylusTwoButtonsSupported", false);
    if (stylusTwoButtonsSupportedByDefault) {
      // On SDKs below 14 the HTC pen class is probed by reflection, and HTC captions are used if
      // it loads. Exception and Error are both caught, so a missing or unlinkable class just keeps
      // the default captions.
      if (Build.VERSION.SDK_INT < 14) {
        try {
          Class c = Class.forName("com.htc.pen.PenEvent");
          if (c != null) {
            button1.setText(context.getString(R.string.lecturenotesprefs_stylusbutton_button1_htc));
            button2.setText(context.getString(R.string.lecturenotesprefs_stylusbutton_button2_htc));
            htcButtons = true;
          }
        } catch (Exception|Error e) {
          // no HTC stylus
        }
      }
      // Same mapping as for the first button, applied only when two buttons are supported.
      if(secondButton == -1) {
        eraser2.setChecked(true);
        group2a.clearCheck();
        custom2Value.setEnabled(false);
      }
      else if(secondButton == -2) {
        cutter2.setChecked(true);
        group2a.clearCheck();
        custom2Value.setEnabled(false);
      }
      else if(secondButton == -3) {
        hand2.setChecked(true);
        group2a.clearCheck();
        custom2Value.setEnabled(false);
      }
      else if(secondButton == -4) {
        pointer2.setChecked(true);
        group2a.clearCheck();
        custom2Value.setEnabled(false);
      }
      else if(secondButton == -100) {
        undo2.setChecked(true);
        group2a.clearCheck();
        custom2Value.setEnabled(false);
      }
      else if(secondButton == -101) {
        redo2.setChecked(true);
        group2a.clearCheck();
        custom2Value.setEnabled(false);
      }
      else {
        custom2.setChecked(true);
        group2b.clearCheck();
      }
    }
    else {
      // undo2 and redo2 are not disabled here; the hover handling below decides them on SDK 14 and
      // later.
      button2.setEnabled(false);
      eraser2.setEnabled(false);
      cutter2.setEnabled(false);
      hand2.setEnabled(false);
      pointer2.setEnabled(false);
      custom2.setEnabled(false);
      custom2Value.setEnabled(false);
    }
    
    hover         = (CheckBox) view.findViewById(R.id.lecturenotesprefs_stylusbutton_hover);
    // Hover detection is offered from SDK 14 on. If the stored setting is on, checking the box
    // runs the handler, which enables undo and redo and sets the caption. If it is off, the
    // handler's unchecked branch is repeated here, so undo or redo fall back to eraser or cutter
    // and are then disabled.
    if(Build.VERSION.SDK_INT >= 14) {
      hover.setOnCheckedChangeListener(onCheckedChangeListener); 
      if(LectureNotesPrefs.getDetectStylusButtonInHoverMode(context)) {
        hover.setChecked(true);
      }
      else {
        if(firstButton == -100 || firstButton == -101) {
          eraser1.setChecked(true);
        }
        if(secondButton == -100 || secondButton == -101) {
          cutter2.setChecked(true);
        }
        undo1.setEnabled(false);
        redo1.setEnabled(false);
        undo2.setEnabled(false);
        redo2.setEnabled(false);
      }
    }
    else {
      // Below SDK 14 the checkbox is disabled with no listener attached, and the undo and redo
      // radios are left as they are.
      hover.setEnabled(false);
    }

    // Records fullScreen for onPrepareDialogBuilder and showDialog, and chooses which padding
    // Communication applies to the view.
    if((fullScreen = Communication.willShowFullScreen(view))) {
      Communication.setFullScreenDialogPadding(view);
    }
    else {
      Communication.setDialogPadding(view);
    }
    
    return view; 
  }
  
  @Override
  public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    // Depends on fullScreen from onCreateDialogView. The theme is applied before the superclass
    // prepares the builder.
    if(fullScreen) {
      Communication.setFullScreenAlertDialogBuilderTheme(builder);
    }
    else {
      Communication.setAlertDialogBuilderTheme(builder);
    }
    super.onPrepareDialogBuilder(builder);
  }
  
  @Override
  public void showDialog(Bundle state) {
    super.showDialog(state);
    
    // Runs after the superclass call so that getDialog() has a dialog to hand over.
    if(fullScreen) {
      Communication.setFullScreenPreferenceDialogController(getDialog());
    }
  }
  
  @Override
  public void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    
    // Nothing is stored on cancel. A code of 0 becomes the pencil index, so the custom pencil with
    // the seek bar at 7 saves 7, while negative tool codes pass through unchanged.
    if (positiveResult) {
      if(firstButton == 0) {
        firstButton = firstCustomPencil;
      }
      if(secondButton == 0) {
        secondButton = secondCustomPencil;
      }
      // Reads hover, so onCreateDialogView must have run. Below SDK 14 the box is disabled and its
      // current check state is passed as it is.
      boolean detectInHoverMode = (hover.isChecked() ? true : false);
      LectureNotesPrefs.setStylusButtons(context, firstButton, secondButton, detectInHoverMode);
    }
  }
     
}
