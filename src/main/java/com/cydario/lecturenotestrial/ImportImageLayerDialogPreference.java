/*
 * Lets the user choose, in a preference dialog, whether an imported image keeps the page's layers
 * or needs at least two or three layers, and which layer the image goes into and which layer is
 * worked on. onCreateDialogView loads the stored values from LectureNotesPrefs into three fields.
 * It wires one shared listener to every radio button and checks the buttons that match those
 * values. The listener then keeps the fields, and which sub-options are enabled, in step with each
 * click. onDialogClosed writes the fields back only on a positive close. onCreateDialogView must
 * run before onPrepareDialogBuilder and showDialog, because it sets the fullScreen flag that both
 * of them read.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * The fields below are a working copy: edits land there and reach the stored preferences only
 * through onDialogClosed.
 */
public class ImportImageLayerDialogPreference extends SearchableDialogPreference {
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    /**
     * Kept so the stored values can be read when the view is built and written when the dialog
     * closes.
     */
    private final Context context;

    /**
     * Set in onCreateDialogView from the built view, then read for the theme, the padding and the
     * dialog controller, so it is only meaningful once the view exists.
     */
    private boolean fullScreen = false;

    /**
     * Working copy of the choice. 1 means keep the layers, while 2 or 3 is the minimum layer
     * count. Target and work layers are 1-based within that count, and both are 0 while the layers
     * are kept.
     */
    private int imageMinLayers = 1;
    private int imageTargetLayer = 0;
    private int imageWorkLayer = 0;

    /**
     * imageKeep, imageLayer2 and imageLayers23 are the top-level choices. Each of the last two
     * owns import and work sub-buttons plus a label, which are enabled only while that choice is
     * checked.
     */
    private RadioButton imageKeep = null;
    private RadioButton imageLayer2 = null;
    private RadioButton imageLayer2Import1 = null;
    private RadioButton imageLayer2Import2 = null;
    private TextView imageLayer2And = null;
    private RadioButton imageLayer2Work1 = null;
    private RadioButton imageLayer2Work2 = null;
    private RadioButton imageLayers23 = null;
    private RadioButton imageLayers23Import1 = null;
    private RadioButton imageLayers23Import2 = null;
    private RadioButton imageLayers23Import3 = null;
    private TextView imageLayers23And = null;
    private RadioButton imageLayers23Work1 = null;
    private RadioButton imageLayers23Work2 = null;
    private RadioButton imageLayers23Work3 = null;

    public ImportImageLayerDialogPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;
    }

    public ImportImageLayerDialogPreference(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);

        this.context = context;
    }

    @Override
    public View onCreateDialogView () {
        View view = super.onCreateDialogView();

        int minLayers = LectureNotesPrefs.getImportImageMinLayers(context);
        imageMinLayers = minLayers;
        imageTargetLayer = LectureNotesPrefs.getImportImageTargetLayer(context);
        // Example: stored values 2, 2 and 0 give a work layer of 2 after the fallback below, so
        // the 2-of-2 work button is checked later.
        imageWorkLayer = LectureNotesPrefs.getImportImageWorkLayer(context);
        // no stored work layer: work on the layer the image is imported into
        if (imageWorkLayer == 0) imageWorkLayer = imageTargetLayer;

        // These labels are only enabled or disabled to match their option, never listened to.
        imageLayer2And = (TextView) view.findViewById(R.id.lecturenotesprefs_importimagelayer_image_add_layer2_text);
        imageLayers23And = (TextView) view.findViewById(R.id.lecturenotesprefs_importimagelayer_image_add_layers23_text);

        // The listener is attached to every button before any setChecked call below, so the
        // preselection runs through the same code as a user tap and sets the fields from the
        // buttons.
        imageKeep = (RadioButton) view.findViewById(R.id.lecturenotesprefs_importimagelayer_image_keep);
        imageKeep.setOnCheckedChangeListener(onCheckedChangeListener);

        imageLayer2 = (RadioButton) view.findViewById(R.id.lecturenotesprefs_importimagelayer_image_add_layer2);
        imageLayer2.setOnCheckedChangeListener(onCheckedChangeListener);
        imageLayer2Import1 = (RadioButton) view.findViewById(R.id.lecturenotesprefs_importimagelayer_image_import_layer1of2);
        imageLayer2Import1.setOnCheckedChangeListener(onCheckedChangeListener);
        imageLayer2Import2 = (RadioButton) view.findViewById(R.id.lecturenotesprefs_importimagelayer_image_import_layer2of2);
        imageLayer2Import2.setOnCheckedChangeListener(onCheckedChangeListener);

        imageLayer2Work1 = (RadioButton) view.findViewById(R.id.lecturenotesprefs_importimagelayer_image_work_layer1of2);
        imageLayer2Work1.setOnCheckedChangeListener(onCheckedChangeListener);
        imageLayer2Work2 = (RadioButton) view.findViewById(R.id.lecturenotesprefs_importimagelayer_image_work_layer2of2);
        imageLayer2Work2.setOnCheckedChangeListener(onCheckedChangeListener);

        imageLayers23 = (RadioButton) view.findViewById(R.id.lecturenotesprefs_importimagelayer_image_add_layers23);
        imageLayers23.setOnCheckedChangeListener(onCheckedChangeListener);
        imageLayers23Import1 = (RadioButton) view.findViewById(R.id.lecturenotesprefs_importimagelayer_image_import_layer1of3);
        imageLayers23Import1.setOnCheckedChangeListener(onCheckedChangeListener);
        imageLayers23Import2 = (RadioButton) view.findViewById(R.id.lecturenotesprefs_importimagelayer_image_import_layer2of3);
        imageLayers23Import2.setOnCheckedChangeListener(onCheckedChangeListener);
        imageLayers23Import3 = (RadioButton) view.findViewById(R.id.lecturenotesprefs_importimagelayer_image_import_layer3of3);
        imageLayers23Import3.setOnCheckedChangeListener(onCheckedChangeListener);

        imageLayers23Work1 = (RadioButton) view.findViewById(R.id.lecturenotesprefs_importimagelayer_image_work_layer1of3);
        imageLayers23Work1.setOnCheckedChangeListener(onCheckedChangeListener);
        imageLayers23Work2 = (RadioButton) view.findViewById(R.id.lecturenotesprefs_importimagelayer_image_work_layer2of3);
        imageLayers23Work2.setOnCheckedChangeListener(onCheckedChangeListener);
        imageLayers23Work3 = (RadioButton) view.findViewById(R.id.lecturenotesprefs_importimagelayer_image_work_layer3of3);
        imageLayers23Work3.setOnCheckedChangeListener(onCheckedChangeListener);

        // The switch reads the stored count once. Any value other than 2 or 3, including 1, 0 or a
        // larger number, falls to the keep option, and the listener then resets the count to 1.
        switch (imageMinLayers) {
            case 2:
                // The parent is checked first so the listener enables the 2-layer sub-buttons.
                // Only enabled buttons update the fields, so the target and work checks must
                // follow it. Example: a stored target of 0 is not 2, so the 1-of-2 button is
                // checked and the listener sets imageTargetLayer to 1.
                imageLayer2.setChecked(true);
                if (imageTargetLayer != 2) imageLayer2Import1.setChecked(true);
                else imageLayer2Import2.setChecked(true);
                if (imageWorkLayer != 2) imageLayer2Work1.setChecked(true);
                else imageLayer2Work2.setChecked(true);
                imageLayers23Import1.setEnabled(false);
                imageLayers23Import2.setEnabled(false);
                imageLayers23Import3.setEnabled(false);
                imageLayers23And.setEnabled(false);
                imageLayers23Work1.setEnabled(false);
                imageLayers23Work2.setEnabled(false);
                imageLayers23Work3.setEnabled(false);

                // These buttons are checked while disabled, so the listener returns early and the
                // fields stay as set above. They only preselect import layer 1 and work layer 2,
                // which the three-layer branch of the listener reads if the user switches to that
                // option.
                imageLayers23Import1.setChecked(true);
                imageLayers23Work2.setChecked(true);
                break;
            case 3:
                imageLayers23.setChecked(true);
                // A target other than 2 or 3, such as a stored 0 or 1, selects layer 1. The work
                // layer below follows the same rule.
                if (imageTargetLayer == 2) {
                    imageLayers23Import2.setChecked(true);
                } else if (imageTargetLayer == 3) {
                    imageLayers23Import3.setChecked(true);
                } else {
                    imageLayers23Import1.setChecked(true);
                }
                if (imageWorkLayer == 2) {
                    imageLayers23Work2.setChecked(true);
                } else if (imageWorkLayer == 3) {
                    imageLayers23Work3.setChecked(true);
                } else {
                    imageLayers23Work1.setChecked(true);
                }
                imageLayer2Import1.setEnabled(false);
                imageLayer2Import2.setEnabled(false);
                imageLayer2And.setEnabled(false);
                imageLayer2Work1.setEnabled(false);
                imageLayer2Work2.setEnabled(false);

                // This silently preselects the two-layer sub-options while they are disabled, so
                // switching to that option later starts from import layer 1 and work layer 2.
                imageLayer2Import1.setChecked(true);
                imageLayer2Work2.setChecked(true);
                break;
            default:
                // Checking keep makes the listener set the count to 1 and both layers to 0,
                // replacing whatever was stored.
                imageKeep.setChecked(true);
                imageLayer2Import1.setEnabled(false);
                imageLayer2Import2.setEnabled(false);
                imageLayer2And.setEnabled(false);
                imageLayer2Work1.setEnabled(false);
                imageLayer2Work2.setEnabled(false);
                imageLayers23Import1.setEnabled(false);
                imageLayers23Import2.setEnabled(false);
                imageLayers23Import3.setEnabled(false);
                imageLayers23And.setEnabled(false);
                imageLayers23Work1.setEnabled(false);
                imageLayers23Work2.setEnabled(false);
                imageLayers23Work3.setEnabled(false);

                // Both sub-option sets are preselected while disabled, so the fields stay at the
                // keep values set above.
                imageLayer2Import1.setChecked(true);
                imageLayer2Work2.setChecked(true);
                imageLayers23Import1.setChecked(true);
                imageLayers23Work2.setChecked(true);
                break;
        }

        // Decided here from the built view and reused by onPrepareDialogBuilder and showDialog.
        fullScreen = Communication.willShowFullScreen(view);
        if (fullScreen) Communication.setFullScreenDialogPadding(view);
        else Communication.setDialogPadding(view);

        return view;
    }

    /**
     * One listener for all radio buttons, dispatched on the view id. Only a newly checked button
     * changes anything: the isChecked tests ignore the uncheck callback of the button it replaces.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Disabled buttons are ignored. This lets onCreateDialogView preselect the inactive
            // sub-options without overwriting the fields, and keeps the inactive sub-options from
            // changing them.
            if (!buttonView.isEnabled()) return;
            switch (buttonView.getId()) {
                case R.id.lecturenotesprefs_importimagelayer_image_keep:
                    if (isChecked) {
                        imageMinLayers = 1;
                        // 0 marks that there is no target or work layer while the page keeps its
                        // layers.
                        imageWorkLayer = imageTargetLayer = 0;

                        imageLayer2Import1.setEnabled(false);
                        imageLayer2Import2.setEnabled(false);
                        imageLayer2And.setEnabled(false);
                        imageLayer2Work1.setEnabled(false);
                        imageLayer2Work2.setEnabled(false);

                        imageLayers23Import1.setEnabled(false);
                        imageLayers23Import2.setEnabled(false);
                        imageLayers23Import3.setEnabled(false);
                        imageLayers23And.setEnabled(false);
                        imageLayers23Work1.setEnabled(false);
                        imageLayers23Work2.setEnabled(false);
                        imageLayers23Work3.setEnabled(false);
                    }
                    break;
                case R.id.lecturenotesprefs_importimagelayer_image_add_layer2:
                    if (isChecked) {
                        imageMinLayers = 2;
                        // The choice is read back from whichever 2-layer sub-buttons are checked,
                        // so switching back restores the earlier selection. If neither button of a
                        // pair is checked, that field keeps its previous value. Example: import
                        // 1-of-2 with work 2-of-2 gives target 1 and work 2.
                        if (imageLayer2Import1.isChecked()) imageTargetLayer = 1;
                        else if (imageLayer2Import2.isChecked()) imageTargetLayer = 2;
                        if (imageLayer2Work1.isChecked()) imageWorkLayer = 1;
                        else if (imageLayer2Work2.isChecked()) imageWorkLayer = 2;

                        // Only the options of the chosen count are enabled, so taps on the other
                        // set are filtered out by the enabled check.
                        imageLayer2Import1.setEnabled(true);
                        imageLayer2Import2.setEnabled(true);
                        imageLayer2And.setEnabled(true);
                        imageLayer2Work1.setEnabled(true);
                        imageLayer2Work2.setEnabled(true);

                        imageLayers23Import1.setEnabled(false);
                        imageLayers23Import2.setEnabled(false);
                        imageLayers23Import3.setEnabled(false);
                        imageLayers23And.setEnabled(false);
                        imageLayers23Work1.setEnabled(false);
                        imageLayers23Work2.setEnabled(false);
                        imageLayers23Work3.setEnabled(false);
                    }
                    break;
                case R.id.lecturenotesprefs_importimagelayer_image_import_layer1of2:
                    // Sub-button taps arrive here only while their parent option is checked,
                    // because the enabled check filters out the rest.
                    if (isChecked) imageTargetLayer = 1;
                    break;
                case R.id.lecturenotesprefs_importimagelayer_image_import_layer2of2:
                    if (isChecked) imageTargetLayer = 2;
                    break;
                case R.id.lecturenotesprefs_importimagelayer_image_work_layer1of2:
                    if (isChecked) imageWorkLayer = 1;
                    break;
                case R.id.lecturenotesprefs_importimagelayer_image_work_layer2of2:
                    if (isChecked) imageWorkLayer = 2;
                    break;
                case R.id.lecturenotesprefs_importimagelayer_image_add_layers23:
                    if (isChecked) {
                        imageMinLayers = 3;
                        // This is the same read-back as the two-layer branch, over three buttons
                        // each. Example: from keep, with the defaults set when the dialog opened,
                        // import 1-of-3 and work 2-of-3 give target 1 and work 2.
                        if (imageLayers23Import1.isChecked()) imageTargetLayer = 1;
                        else if (imageLayers23Import2.isChecked()) imageTargetLayer = 2;
                        else if (imageLayers23Import3.isChecked()) imageTargetLayer = 3;
                        if (imageLayers23Work1.isChecked()) imageWorkLayer = 1;
                        else if (imageLayers23Work2.isChecked()) imageWorkLayer = 2;
                        else if (imageLayers23Work3.isChecked()) imageWorkLayer = 3;

                        imageLayer2Import1.setEnabled(false);
                        imageLayer2Import2.setEnabled(false);
                        imageLayer2And.setEnabled(false);
                        imageLayer2Work1.setEnabled(false);
                        imageLayer2Work2.setEnabled(false);

                        imageLayers23Import1.setEnabled(true);
                        imageLayers23Import2.setEnabled(true);
                        imageLayers23Import3.setEnabled(true);
                        imageLayers23And.setEnabled(true);
                        imageLayers23Work1.setEnabled(true);
                        imageLayers23Work2.setEnabled(true);
                        imageLayers23Work3.setEnabled(true);
                    }
                    break;
                case R.id.lecturenotesprefs_importimagelayer_image_import_layer1of3:
                    if (isChecked) imageTargetLayer = 1;
                    break;
                case R.id.lecturenotesprefs_importimagelayer_image_import_layer2of3:
                    if (isChecked) imageTargetLayer = 2;
                    break;
                case R.id.lecturenotesprefs_importimagelayer_image_import_layer3of3:
                    if (isChecked) imageTargetLayer = 3;
                    break;
                case R.id.lecturenotesprefs_importimagelayer_image_work_layer1of3:
                    if (isChecked) imageWorkLayer = 1;
                    break;
                case R.id.lecturenotesprefs_importimagelayer_image_work_layer2of3:
                    if (isChecked) imageWorkLayer = 2;
                    break;
                case R.id.lecturenotesprefs_importimagelayer_image_work_layer3of3:
                    if (isChecked) imageWorkLayer = 3;
                    break;
            }
        }
    };

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The theme is chosen from fullScreen before the superclass prepares the dialog with this
        // builder.
        if (fullScreen) Communication.setFullScreenAlertDialogBuilderTheme(builder);
        else Communication.setAlertDialogBuilderTheme(builder);
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
        // Runs after super.showDialog, which provides the dialog returned by getDialog.
        if (fullScreen) Communication.setFullScreenPreferenceDialogController(getDialog());
    }

    @Override
    public void onDialogClosed (boolean positiveResult) {
        // Only a positive close stores the three fields. On cancel the edits are dropped, and the
        // next onCreateDialogView reloads the stored values.
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            LectureNotesPrefs.setImportImageLayer(context, imageMinLayers, imageTargetLayer, imageWorkLayer);
        }
    }
}
