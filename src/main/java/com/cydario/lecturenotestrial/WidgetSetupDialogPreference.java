/*
 * Lets the user edit how the notebook widget is drawn, in a preference dialog. When the dialog
 * view is built, it reads five stored values from LectureNotesPrefs, keeps a copy of each in the
 * old* fields, and binds them to three checkboxes, two radio buttons and a seek bar. On a positive
 * close it writes the values back and, only if one of them differs from its copy, broadcasts a
 * forced update to the widget provider. fullScreen is set when the view is built and is read later
 * by onPrepareDialogBuilder and showDialog.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/** @noinspection unused*/
public class WidgetSetupDialogPreference extends SearchableDialogPreference {
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    /**
     * Kept for the preference reads and writes and for sending the update broadcast.
     */
    private final Context context;

    private boolean fullScreen = false;

    /**
     * Each setting has an old* copy taken in onCreateDialogView; onDialogClosed compares the two
     * to decide whether the widget needs a forced update.
     */
    private boolean includePaperPattern = true;
    private boolean oldIncludePaperPattern = true;
    private boolean invertColors = false;
    private boolean oldInvertColors = false;
    private boolean displayPageInFocus = true;
    private boolean oldDisplayPageInFocus = true;
    /**
     * When true, the "value" radio button is selected; when false, the "content" one is.
     */
    private boolean displayPageInFocusValue = false;
    private boolean oldDisplayPageInFocusValue =false;
    /**
     * Seek bar position from 0 to 6. The seek bar listener updates it live, and onDialogClosed
     * does not read it back from the view.
     */
    private int widgetSize = 0;
    private int oldWidgetSize = 0;

    private CheckBox includePaperPatternView = null;
    private CheckBox invertColorsView = null;
    private CheckBox displayPageInFocusView = null;
    private RadioButton displayPageInFocusContentView = null;
    private RadioButton displayPageInFocusValueView = null;
    private SeekBar size = null;
    private TextView sizeValue = null;

    public WidgetSetupDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public WidgetSetupDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Disabled buttons are ignored, so state changes made while a control is
                    // greyed out do not toggle the radio buttons.
                    if (!buttonView.isEnabled()) {
                        return;
                    }
                    int id = buttonView.getId();
                    // The two radio buttons are usable only while the display-page-in-focus
                    // checkbox is checked.
                    if (id == R.id.lecturenotesprefs_widgetsetup_display_page_in_focus) {
                        displayPageInFocusContentView.setEnabled(isChecked);
                        displayPageInFocusValueView.setEnabled(isChecked);
                    }
                }
            };

    private final SeekBar.OnSeekBarChangeListener sizeSeekBarListener =
            new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // A cancelled dialog leaves this field changed, but onCreateDialogView reloads
                    // it from the preferences the next time the dialog opens.
                    widgetSize = progress;
                    // Locale.ENGLISH keeps the digits ASCII, so a progress of 3 shows as "3".
                    sizeValue.setText(String.format(Locale.ENGLISH, "%d", widgetSize));
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            };

    @Override
    public View onCreateDialogView() {
        View view = super.onCreateDialogView();

        // Each chained assignment sets the working value and its old copy to the same stored
        // value.
        oldIncludePaperPattern = includePaperPattern = LectureNotesPrefs.getIncludePaperPatternIntoWidget(context);
        oldInvertColors = invertColors = LectureNotesPrefs.getInvertColorsInWidget(context);
        oldDisplayPageInFocus = displayPageInFocus = LectureNotesPrefs.getDisplayPageInFocusInWidget(context);
        oldDisplayPageInFocusValue = displayPageInFocusValue = LectureNotesPrefs.getDisplayPageInFocusValueInWidget(context);
        oldWidgetSize = widgetSize = LectureNotesPrefs.getWidgetSize(context);

        displayPageInFocusContentView = view.findViewById(R.id.lecturenotesprefs_widgetsetup_display_page_in_focus_content);
        displayPageInFocusValueView = view.findViewById(R.id.lecturenotesprefs_widgetsetup_display_page_in_focus_value);
        includePaperPatternView = view.findViewById(R.id.lecturenotesprefs_widgetsetup_include_paper_pattern);
        invertColorsView = view.findViewById(R.id.lecturenotesprefs_widgetsetup_invert_colors);
        displayPageInFocusView = view.findViewById(R.id.lecturenotesprefs_widgetsetup_display_page_in_focus);
        displayPageInFocusView.setOnCheckedChangeListener(onCheckedChangeListener);
        sizeValue = view.findViewById(R.id.lecturenotesprefs_widgetsetup_size_value);
        sizeValue.setText(String.format(Locale.ENGLISH, "%d", widgetSize));
        size = view.findViewById(R.id.lecturenotesprefs_widgetsetup_size);
        // setProgress clamps to 0..6. The listener is attached only afterwards, so this first
        // setProgress does not reach it or change widgetSize.
        size.setMax(6);
        size.setProgress(widgetSize);
        size.setOnSeekBarChangeListener(sizeSeekBarListener);

        // Exactly one of the two radio buttons starts checked.
        if (displayPageInFocusValue) {
            displayPageInFocusValueView.setChecked(true);
        } else {
            displayPageInFocusContentView.setChecked(true);
        }
        if (includePaperPattern) {
            includePaperPatternView.setChecked(true);
        }
        if (invertColors) {
            invertColorsView.setChecked(true);
        }
        // Checking the box fires the listener attached above, which enables both radio buttons. In
        // the else branch they are disabled directly instead.
        if (displayPageInFocus) {
            displayPageInFocusView.setChecked(true);
        }
        else {
            displayPageInFocusContentView.setEnabled(false);
            displayPageInFocusValueView.setEnabled(false);
        }

        // This result also picks the builder theme and the dialog controller used later.
        fullScreen = Communication.willShowFullScreen(view);
        if (fullScreen) {
            Communication.setFullScreenDialogPadding(view);
        } else {
            Communication.setDialogPadding(view);
        }

        return view;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (fullScreen) {
            Communication.setFullScreenAlertDialogBuilderTheme(builder);
        }
        else {
            Communication.setAlertDialogBuilderTheme(builder);
        }
        // The theme is applied before super builds the dialog from the builder.
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void showDialog(Bundle state) {
        // The dialog exists only after super runs, so getDialog() is called afterwards.
        super.showDialog(state);
        if (fullScreen) {
            Communication.setFullScreenPreferenceDialogController(getDialog());
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // The checkbox and radio states are read from the views. widgetSize already holds the seek
        // bar value.
        if (positiveResult) {
            includePaperPattern = includePaperPatternView.isChecked();
            invertColors = invertColorsView.isChecked();
            displayPageInFocus = displayPageInFocusView.isChecked();
            // This is read even when the radio buttons are disabled, so the last choice is stored
            // anyway.
            displayPageInFocusValue = displayPageInFocusValueView.isChecked();

            LectureNotesPrefs.setWidget(context, includePaperPattern, invertColors, displayPageInFocus, displayPageInFocusValue, widgetSize);

            // The broadcast is sent only if a setting changed; for example, moving the size from 2
            // to 3 and back to 2 sends nothing.
            if (   includePaperPattern            != oldIncludePaperPattern
                    || invertColors               != oldInvertColors
                    || displayPageInFocus         != oldDisplayPageInFocus
                    || displayPageInFocusValue    != oldDisplayPageInFocusValue
                    || widgetSize                 != oldWidgetSize) {
                // The settings are already saved above, so any Exception or Error here is
                // swallowed and does not stop the dialog from closing.
                try {
                    Intent intent = new Intent("com.cydario.lecturenotestrial.action.FORCE_WIDGET_UPDATE");
                    // An explicit component sends the intent straight to NotebookWidgetProvider,
                    // together with an empty NOTEBOOK extra.
                    intent.setComponent(ComponentName.unflattenFromString("com.cydario.lecturenotestrial/com.cydario.lecturenotestrial.NotebookWidgetProvider"));
                    intent.putExtra("NOTEBOOK", "");
                    context.sendBroadcast(intent);
                } catch (Exception ignored) {
                } catch (Error ignored) {}
            }
        }
    }
}
