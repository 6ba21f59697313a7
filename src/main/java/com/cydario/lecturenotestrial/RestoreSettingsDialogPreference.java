/*
 * A preference dialog that restores the app settings from a backup file. When the dialog view is
 * created, it looks up whether and where a settings file is available, adjusts the dialog texts to
 * match and decides on full-screen or normal styling. onPrepareDialogBuilder and showDialog read
 * that decision, so onCreateDialogView has to run before them; otherwise they apply the normal
 * styling. On confirmation the file is read into the preferences and the LectureNotes activity is
 * started again, clearing the activities above it.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class RestoreSettingsDialogPreference extends SearchableDialogPreference {
  private static final String TAG = "LectureNotes";
  private static final boolean log = false;
  
  private final Context context;
  private boolean fullScreen = false;
  /**
   * Stays null until onCreateDialogView runs, and onDialogClosed dereferences it.
   */
  private LectureNotesPrefs.BackupRestorePreference.SettingsAvailabilityAndFile settingsAvailabilityAndFile = null;

  public RestoreSettingsDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public RestoreSettingsDialogPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
  }

  @Override
  public View onCreateDialogView() {
    View view = super.onCreateDialogView();
    settingsAvailabilityAndFile = LectureNotesPrefs.BackupRestorePreference.getSettingsAvailabilityAndFile(context);
    TextView text1, text2;
    // A file in downloads changes only the first text. A file in the app directory keeps the
    // layout's texts. Any other availability replaces both texts with the no-file messages.
    switch(settingsAvailabilityAndFile.settingsAvailability) {
      case SettingsDownloads:
        text1 = (TextView) view.findViewById(R.id.lecturenotesprefs_restoresettings_text1);
        text1.setText(R.string.lecturenotesprefs_restoresettings_text1_download);
        break;
      case SettingsAppDirectory:
        break;
      default:
        text1 = (TextView) view.findViewById(R.id.lecturenotesprefs_restoresettings_text1);
        text2 = (TextView) view.findViewById(R.id.lecturenotesprefs_restoresettings_text2);
        text1.setText(R.string.lecturenotesprefs_restoresettings_text1_no_file);
        text2.setText(R.string.lecturenotesprefs_restoresettings_text2_no_file);
        break;
    }
    fullScreen = Communication.willShowFullScreen(view);
    if(fullScreen) {
      Communication.setFullScreenDialogPadding(view);
    }
    else {
      Communication.setDialogPadding(view);
    }
    return view;
  }

  @Override
  public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    if(fullScreen) Communication.setFullScreenAlertDialogBuilderTheme(builder);
    else Communication.setAlertDialogBuilderTheme(builder);
    super.onPrepareDialogBuilder(builder);
  }

  @Override
  public void showDialog(Bundle savedInstanceState) {
    super.showDialog(savedInstanceState);
    if(fullScreen) Communication.setFullScreenPreferenceDialogController(getDialog());
  }

  @Override
  public void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    if(positiveResult) {
      // only continue if there is a settings file
      if(settingsAvailabilityAndFile.settingsFile!=null) {
        // check once more that the settings file exists
        if(settingsAvailabilityAndFile.settingsFile.exists()) {
          // first read settings from this file
          if (LectureNotesPrefs.readPreferences(context, settingsAvailabilityAndFile.settingsFile)) {
            Snack.makeText(context, R.string.lecturenotesprefs_restore_settings_toast).show();
          }
          Intent intent = new Intent(context, LectureNotes.class);
          // FLAG_ACTIVITY_CLEAR_TOP: clear the activities on top of LectureNotes
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          try {
            context.startActivity(intent);
          } catch (Exception | Error e) {
            Snack.makeText(context, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
          }
        } else {
          Snack.makeText(context, R.string.lecturenotesprefs_restore_settings_cannot_read_toast, Snack.Type.Error).show();
        }
      }
    }
  }
}
