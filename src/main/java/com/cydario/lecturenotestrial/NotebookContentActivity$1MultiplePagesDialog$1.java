/*
 * Keeps the multiple-pages dialog's page count and its text in step with the seek bar.
 */
package com.cydario.lecturenotestrial;

import android.widget.SeekBar;

import java.util.Locale;

class NotebookContentActivity$1MultiplePagesDialog$1 implements SeekBar.OnSeekBarChangeListener {
    NotebookContentActivity$1MultiplePagesDialog$1(final NotebookContentActivity$1MultiplePagesDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // The seek bar is zero-based, so progress 0 means one page and progress 4 five; the text
        // shows the count in ASCII digits.
        this.dialog.pages = progress + 1;
        this.dialog.multiplePagesText.setText (String.format (Locale.ENGLISH, "%d", this.dialog.pages));
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekbar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekbar) {
    }

    final NotebookContentActivity$1MultiplePagesDialog dialog;
}
