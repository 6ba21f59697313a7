package com.cydario.lecturenotestrial;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ChangeQuickNotebookActivity extends Activity {
    private boolean useDarkTheme = false;
    private boolean changes = false;
    private NotebookCoverView coverView = null;
    private Communication communicationShown = null;
    /**
     * Long-pressing the cover view flashes it and opens the cover dialog. Returning true consumes
     * the event for every view.
     */
    private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (view.getId() == R.id.changequicknotebook_notebook_cover_view) {
                coverView.flashHighlight();
                new NotebookCoverDialog();
            }
            return true;
        }
    };
    private String timeStampString(int timeStampChoice) {
        String[] times = StringTools.getFileTimeStamps(getString(R.string.general_time_stamp_format));
        // A choice of -1 selects the first time stamp. Any other value is used directly as an
        // index into the array.
        return times[timeStampChoice == -1 ? 0 : timeStampChoice];
    }
    /**
     * Copies the picture behind sourceUri into the external-storage file named
     * destinationFileName. Returns null if that file can't be obtained or if any exception or
     * error occurs while copying. A partly written file may then remain.
     */
    public File copyBitmapUriToBitmapFile(Uri sourceUri, String destinationFileName) {
        File destinationFile = ExternalStorage.getFile(ChangeQuickNotebookActivity.this, destinationFileName);
        if (destinationFile != null) {
            try {
                // FileUtils.copy is only available from API level 29 on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    InputStream inputStream = getContentResolver().openInputStream(sourceUri);
                    OutputStream outputStream = new FileOutputStream(destinationFile);
                    FileUtils.copy(inputStream, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                } else {
                    // Pre-Q fallback: copies in chunks of up to 1 MiB (1048576 bytes) until read
                    // returns -1 at end of stream.
                    byte[] buf = new byte[1048576];
                    BufferedInputStream inputStream =
                            new BufferedInputStream(getContentResolver().openInputStream(sourceUri));
                    OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
                    int len = inputStream.read(buf, 0, buf.length);
                    while (len > 0) {
                        outputStream.write(buf, 0, len);
                        len = inputStream.read(buf, 0, buf.length);
                    }
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (Exception | Error exc) {
                return null;
            }
            return destinationFile;
        } else {
            return null;
        }
    }
    private void discardChangesDialog() {
        Communication.Builder builder = new Communication.Builder(ChangeQuickNotebookActivity.this);
        builder.setMessage(R.string.general_modified_dialog_content)
                .setCancelable(true)
                .setPositiveButton(R.string.general_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                communicationShown = null;
                                // Confirming discards the changes. The caller gets RESULT_CANCELED
                                // rather than an updated notebook.
                                ChangeQuickNotebookActivity.this.setResult(RESULT_CANCELED);
                                ChangeQuickNotebookActivity.this.finish();
                            }
                        })
                .setNegativeButton(R.string.general_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                communicationShown = null;
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        communicationShown = null;
                    }
                });
        final Communication alert = builder.create();
        alert.setTitle(R.string.general_discard_changes);
        alert.setIcon(useDarkTheme ?
                R.drawable.ic_dialog_question_dark : R.drawable.ic_dialog_question);
        // Keeping the dialog in communicationShown lets the activity know one is open. Each button
        // and cancelling clear it again.
        communicationShown = alert;
        alert.show();
    }
}
