/*
 * Preference dialog that, when confirmed, writes all preferences to a settings file in external
 * storage and offers it as text/xml through the system share chooser. Failures end in a snack
 * message. When no path is available or writing fails, it is an error naming the file. When no app
 * can receive the share or launching the chooser throws, it is the backup message. Building the
 * view decides the full-screen layout that later picks the builder theme and the controller.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class BackupSettingsDialogPreference extends SearchableDialogPreference {
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    private final Context context;
    private boolean fullScreen = false;

    public BackupSettingsDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BackupSettingsDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public View onCreateDialogView() {
        View view = super.onCreateDialogView();

        // The result is kept in fullScreen for onPrepareDialogBuilder and showDialog.
        if (fullScreen=Communication.willShowFullScreen(view))
            Communication.setFullScreenDialogPadding(view);
        else
            Communication.setDialogPadding(view);

        return view;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (fullScreen) {
            Communication.setFullScreenAlertDialogBuilderTheme(builder);
        } else
            Communication.setAlertDialogBuilderTheme(builder);

        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
        if (fullScreen)
            Communication.setFullScreenPreferenceDialogController(getDialog());
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // get file path
            File fileSettings = ExternalStorage.getFile(context, LectureNotesPrefs.getSettingsFilename());
            // A null path means there is nowhere to write; the final else reports it with the same
            // error as a failed write.
            if (fileSettings != null) {
                if (LectureNotesPrefs.writePreferences(context, fileSettings)) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/xml");
                    // Receivers get the file as a content URI from FileProvider, passed in
                    // EXTRA_STREAM.
                    Uri uri = FileProvider.getUriForFile(context, fileSettings);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // resolveActivity confirms at least one activity accepts ACTION_SEND with this
                    // type before the chooser is started.
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        // Any Exception or Error while launching the chooser falls back to the
                        // backup message.
                        try {
                            context.startActivity(Intent.createChooser(intent, context.getString(R.string.lecturenotesprefs_share_settings_title)));
                        } catch (Exception|Error e) {
                            Snack.makeText(context, R.string.lecturenotesprefs_backup_settings_toast).show();
                        }
                    } else {
                        // no applications can perform share operation for xml files
                        Snack.makeText(context, R.string.lecturenotesprefs_backup_settings_toast).show();
                    }
                } else {
                    // writing failed
                    Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, LectureNotesPrefs.getSettingsFilename()), Snack.Type.Error).show();
                }
            } else {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, LectureNotesPrefs.getSettingsFilename()), Snack.Type.Error).show();
            }
        }
    }
}
