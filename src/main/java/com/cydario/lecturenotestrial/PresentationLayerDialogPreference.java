/*
 * Lets the user pick which drawing layers to leave out of a presentation, using four check boxes
 * in a preference dialog. onCreateDialogView loads the stored choices into the boxes and decides
 * between full-screen and normal dialog styling. onPrepareDialogBuilder and showDialog then read
 * that decision, so they depend on onCreateDialogView having run first for the same dialog. On a
 * positive close the boxes are packed back into a bit mask plus a text-layer flag and stored.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import java.util.Locale;

public class PresentationLayerDialogPreference extends SearchableDialogPreference {
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    private final Context context;
    private Locale locale = Locale.ENGLISH;

    /**
     * Set in onCreateDialogView and read later by onPrepareDialogBuilder and showDialog; until the
     * view is created it keeps its last value, which is false at first.
     */
    private boolean fullScreen = false;

    private CheckBox excludeLayer1View = null;
    private CheckBox excludeLayer2View = null;
    private CheckBox excludeLayer3View = null;
    private CheckBox excludeTextLayerView = null;

    public PresentationLayerDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PresentationLayerDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public View onCreateDialogView() {
        View layout = super.onCreateDialogView();

        locale = LectureNotesPrefs.getLocale(context);

        int excludeLayersInPresentation = LectureNotesPrefs.getExcludeLayersInPresentation(context);

        excludeLayer1View = (CheckBox) layout.findViewById(R.id.lecturenotesprefs_presentationlayer_exclude_layer1);
        excludeLayer2View = (CheckBox) layout.findViewById(R.id.lecturenotesprefs_presentationlayer_exclude_layer2);
        excludeLayer3View = (CheckBox) layout.findViewById(R.id.lecturenotesprefs_presentationlayer_exclude_layer3);
        excludeTextLayerView = (CheckBox) layout.findViewById(R.id.lecturenotesprefs_presentationlayer_exclude_text_layer);

        // Layers 1, 2 and 3 map to bits 1, 2 and 4 of the stored mask, so a mask of 5 checks
        // layers 1 and 3; the text layer has its own boolean preference.
        if ((excludeLayersInPresentation & 1) != 0) excludeLayer1View.setChecked(true);
        if ((excludeLayersInPresentation & 2) != 0) excludeLayer2View.setChecked(true);
        if ((excludeLayersInPresentation & 4) != 0) excludeLayer3View.setChecked(true);
        if (LectureNotesPrefs.getExcludeTextLayerInPresentation(context)) excludeTextLayerView.setChecked(true);

        // The assignment inside the condition records the full-screen decision for the later
        // dialog steps while choosing the padding.
        if (fullScreen = Communication.willShowFullScreen(layout)) {
            Communication.setFullScreenDialogPadding(layout);
        } else {
            Communication.setDialogPadding(layout);
        }

        return layout;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        // Apply style to the builder
        if (fullScreen) {
            Communication.setFullScreenAlertDialogBuilderTheme(builder);
        } else {
            Communication.setAlertDialogBuilderTheme(builder);
        }

        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);

        if (fullScreen) {
            Communication.setFullScreenPreferenceDialogController(getDialog());
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // A negative close stores nothing. The check boxes are read here, so they must already
        // exist from onCreateDialogView.
        if (positiveResult) {

            // Rebuilds the mask from zero so that unchecked layers clear their bits: checking only
            // layers 2 and 3 gives 2 | 4 = 6.
            int excludeLayersInPresentation = 0;
            boolean excludeTextLayerInPresentation = false;

            if (excludeLayer1View.isChecked()) excludeLayersInPresentation |= 1;
            if (excludeLayer2View.isChecked()) excludeLayersInPresentation |= 2;
            if (excludeLayer3View.isChecked()) excludeLayersInPresentation |= 4;
            if (excludeTextLayerView.isChecked()) excludeTextLayerInPresentation = true;

            LectureNotesPrefs.setPresentationLayers(context,excludeLayersInPresentation,excludeTextLayerInPresentation);
        }

    }
}
