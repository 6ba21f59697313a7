/*
 * A preference dialog that lets the user choose, separately for single-page and multi-page PDF
 * imports, whether pages keep one layer or get two or three, and which layer gets the PDF and
 * which is worked on. onCreateDialogView loads the six stored values into int fields, attaches one
 * shared listener to every radio button, and checks and enables buttons to match those values. The
 * listener then keeps the fields in step with the user's clicks. onDialogClosed writes all six
 * back only on a positive result. The fullScreen flag is set while the view is built and is read
 * by onPrepareDialogBuilder and showDialog, so those two rely on the view having been created
 * first.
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

public class ImportPDFLayerDialogPreference extends SearchableDialogPreference {
	private static final boolean log = false;
	private static final String TAG = "LectureNotes";

	/**
	 * Kept so the preference reads in onCreateDialogView and the single write in onDialogClosed
	 * use the same context.
	 */
	private final Context context;
	/**
	 * Decided from the built view in onCreateDialogView; until then it stays false, so theme and
	 * controller choices made earlier would take the non-full-screen path.
	 */
	private boolean fullScreen = false;

	public ImportPDFLayerDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ImportPDFLayerDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Working copies of the six stored values, edited by the listener and saved on a positive
	 * close. MinLayers is 1 for keep, 2 or 3 for the layered options. Target and work layers count
	 * from 1, and the keep option sets both to 0.
	 */
	private int singlePDFMinLayers = 1;
	private int singlePDFTargetLayer = 0;
	private int singlePDFWorkLayer = 0;
	private int multiplePDFMinLayers = 1;
	private int multiplePDFTargetLayer = 0;
	private int multiplePDFWorkLayer = 0;

	/**
	 * View references looked up anew each time the dialog view is created; they stay null until
	 * then, and the listener depends on them being set.
	 */
	private TextView text1 = null;
	private RadioButton singlePDFKeep = null;
	private RadioButton singlePDFLayer2 = null;
	private RadioButton singlePDFLayer2Import1 = null;
	private RadioButton singlePDFLayer2Import2 = null;
	private TextView singlePDFLayer2And = null;
	private RadioButton singlePDFLayer2Work1 = null;
	private RadioButton singlePDFLayer2Work2 = null;
	private RadioButton singlePDFLayers23 = null;
	private RadioButton singlePDFLayers23Import1 = null;
	private RadioButton singlePDFLayers23Import2 = null;
	private RadioButton singlePDFLayers23Import3 = null;
	private TextView singlePDFLayers23And = null;
	private RadioButton singlePDFLayers23Work1 = null;
	private RadioButton singlePDFLayers23Work2 = null;
	private RadioButton singlePDFLayers23Work3 = null;
	private TextView text2 = null;
	private RadioButton multiplePDFKeep = null;
	private RadioButton multiplePDFLayer2 = null;
	private RadioButton multiplePDFLayer2Import1 = null;
	private RadioButton multiplePDFLayer2Import2 = null;
	private TextView multiplePDFLayer2And = null;
	private RadioButton multiplePDFLayer2Work1 = null;
	private RadioButton multiplePDFLayer2Work2 = null;
	private RadioButton multiplePDFLayers23 = null;
	private RadioButton multiplePDFLayers23Import1 = null;
	private RadioButton multiplePDFLayers23Import2 = null;
	private RadioButton multiplePDFLayers23Import3 = null;
	private TextView multiplePDFLayers23And = null;
	private RadioButton multiplePDFLayers23Work1 = null;
	private RadioButton multiplePDFLayers23Work2 = null;
	private RadioButton multiplePDFLayers23Work3 = null;

	@Override
	public View onCreateDialogView() {
		// The base class builds the layout; every lookup below expects the ids to exist in it,
		// otherwise the listener attachment throws.
		View v = super.onCreateDialogView();

		singlePDFMinLayers = LectureNotesPrefs.getImportSinglePagePDFMinLayers(context);
		singlePDFTargetLayer = LectureNotesPrefs.getImportSinglePagePDFTargetLayer(context);
		singlePDFWorkLayer = LectureNotesPrefs.getImportSinglePagePDFWorkLayer(context);
		// a work layer of 0 means the same as the target layer
		if (singlePDFWorkLayer == 0) {
			singlePDFWorkLayer = singlePDFTargetLayer;
		}
		// The same rule as for single pages applies: a stored work layer of 0 is shown and kept as
		// the target layer, so with target 2 and work 0 the dialog starts with work layer 2.
		multiplePDFMinLayers = LectureNotesPrefs.getImportMultiplePagesPDFMinLayers(context);
		multiplePDFTargetLayer = LectureNotesPrefs.getImportMultiplePagesPDFTargetLayer(context);
		multiplePDFWorkLayer = LectureNotesPrefs.getImportMultiplePagesPDFWorkLayer(context);
		if (multiplePDFWorkLayer == 0) {
			multiplePDFWorkLayer = multiplePDFTargetLayer;
		}

		// The listener is attached before any setChecked call below, so those calls can reach it.
		// Because it ignores disabled buttons, each branch of the switches disables the unused
		// groups before checking their default buttons.
		text1 = (TextView) v.findViewById(R.id.lecturenotesprefs_importpdflayer_text1);
		text2 = (TextView) v.findViewById(R.id.lecturenotesprefs_importpdflayer_text2);
		singlePDFLayer2And = (TextView) v.findViewById(R.id.lecturenotesprefs_importpdflayer_singlepdf_add_layer2_text);
		singlePDFLayers23And = (TextView) v.findViewById(R.id.lecturenotesprefs_importpdflayer_singlepdf_add_layers23_text);
		multiplePDFLayer2And = (TextView) v.findViewById(R.id.lecturenotesprefs_importpdflayer_multiplepdf_add_layer2_text);
		multiplePDFLayers23And = (TextView) v.findViewById(R.id.lecturenotesprefs_importpdflayer_multiplepdf_add_layers23_text);
		singlePDFKeep = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_singlepdf_keep);
		singlePDFKeep.setOnCheckedChangeListener(onCheckedChangeListener);
		singlePDFLayer2 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_singlepdf_add_layer2);
		singlePDFLayer2.setOnCheckedChangeListener(onCheckedChangeListener);
		singlePDFLayer2Import1 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_singlepdf_import_layer1of2);
		singlePDFLayer2Import1.setOnCheckedChangeListener(onCheckedChangeListener);
		singlePDFLayer2Import2 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_singlepdf_import_layer2of2);
		singlePDFLayer2Import2.setOnCheckedChangeListener(onCheckedChangeListener);
		singlePDFLayer2Work1 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_singlepdf_work_layer1of2);
		singlePDFLayer2Work1.setOnCheckedChangeListener(onCheckedChangeListener);
		singlePDFLayer2Work2 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_singlepdf_work_layer2of2);
		singlePDFLayer2Work2.setOnCheckedChangeListener(onCheckedChangeListener);
		singlePDFLayers23 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_singlepdf_add_layers23);
		singlePDFLayers23.setOnCheckedChangeListener(onCheckedChangeListener);
		singlePDFLayers23Import1 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_singlepdf_import_layer1of3);
		singlePDFLayers23Import1.setOnCheckedChangeListener(onCheckedChangeListener);
		singlePDFLayers23Import2 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_singlepdf_import_layer2of3);
		singlePDFLayers23Import2.setOnCheckedChangeListener(onCheckedChangeListener);
		singlePDFLayers23Import3 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_singlepdf_import_layer3of3);
		singlePDFLayers23Import3.setOnCheckedChangeListener(onCheckedChangeListener);
		singlePDFLayers23Work1 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_singlepdf_work_layer1of3);
		singlePDFLayers23Work1.setOnCheckedChangeListener(onCheckedChangeListener);
		singlePDFLayers23Work2 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_singlepdf_work_layer2of3);
		singlePDFLayers23Work2.setOnCheckedChangeListener(onCheckedChangeListener);
		singlePDFLayers23Work3 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_singlepdf_work_layer3of3);
		singlePDFLayers23Work3.setOnCheckedChangeListener(onCheckedChangeListener);
		multiplePDFKeep = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_multiplepdf_keep);
		multiplePDFKeep.setOnCheckedChangeListener(onCheckedChangeListener);
		multiplePDFLayer2 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_multiplepdf_add_layer2);
		multiplePDFLayer2.setOnCheckedChangeListener(onCheckedChangeListener);
		multiplePDFLayer2Import1 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_multiplepdf_import_layer1of2);
		multiplePDFLayer2Import1.setOnCheckedChangeListener(onCheckedChangeListener);
		multiplePDFLayer2Import2 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_multiplepdf_import_layer2of2);
		multiplePDFLayer2Import2.setOnCheckedChangeListener(onCheckedChangeListener);
		multiplePDFLayer2Work1 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_multiplepdf_work_layer1of2);
		multiplePDFLayer2Work1.setOnCheckedChangeListener(onCheckedChangeListener);
		multiplePDFLayer2Work2 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_multiplepdf_work_layer2of2);
		multiplePDFLayer2Work2.setOnCheckedChangeListener(onCheckedChangeListener);
		multiplePDFLayers23 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_multiplepdf_add_layers23);
		multiplePDFLayers23.setOnCheckedChangeListener(onCheckedChangeListener);
		multiplePDFLayers23Import1 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_multiplepdf_import_layer1of3);
		multiplePDFLayers23Import1.setOnCheckedChangeListener(onCheckedChangeListener);
		multiplePDFLayers23Import2 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_multiplepdf_import_layer2of3);
		multiplePDFLayers23Import2.setOnCheckedChangeListener(onCheckedChangeListener);
		multiplePDFLayers23Import3 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_multiplepdf_import_layer3of3);
		multiplePDFLayers23Import3.setOnCheckedChangeListener(onCheckedChangeListener);
		multiplePDFLayers23Work1 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_multiplepdf_work_layer1of3);
		multiplePDFLayers23Work1.setOnCheckedChangeListener(onCheckedChangeListener);
		multiplePDFLayers23Work2 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_multiplepdf_work_layer2of3);
		multiplePDFLayers23Work2.setOnCheckedChangeListener(onCheckedChangeListener);
		multiplePDFLayers23Work3 = (RadioButton) v.findViewById(R.id.lecturenotesprefs_importpdflayer_multiplepdf_work_layer3of3);
		multiplePDFLayers23Work3.setOnCheckedChangeListener(onCheckedChangeListener);

		// Only the two section headings get the title style, using the dark-theme flag and the
		// dialog size from the stored preferences.
		boolean dark = LectureNotesPrefs.getUseDarkTheme(context);
		int dialogSize = LectureNotesPrefs.getDialogSize(context);
		LectureNotes.setDialogPreferencePartTitleStyle(text1, dark, dialogSize);
		LectureNotes.setDialogPreferencePartTitleStyle(text2, dark, dialogSize);

		// Values 0, 1 and anything outside 2 to 3 all fall to the keep option. For example, a
		// stored 5 shows keep, and a keep event then sets the fields to 1, 0, 0.
		switch (singlePDFMinLayers) {
		case 0:
		case 1:
		default:
			// Checking keep first lets its handler reset the fields and disable both sub-groups.
			// The default checks that follow (import layer 1, work layer 2 in each group) reach
			// the listener only as disabled buttons, so they are ignored. Later they pre-select
			// target 1 and work 2 when the user picks a layered option.
			singlePDFKeep.setChecked(true);
			singlePDFLayer2Import1.setEnabled(false);
			singlePDFLayer2Import2.setEnabled(false);
			singlePDFLayer2And.setEnabled(false);
			singlePDFLayer2Work1.setEnabled(false);
			singlePDFLayer2Work2.setEnabled(false);
			singlePDFLayers23Import1.setEnabled(false);
			singlePDFLayers23Import2.setEnabled(false);
			singlePDFLayers23Import3.setEnabled(false);
			singlePDFLayers23And.setEnabled(false);
			singlePDFLayers23Work1.setEnabled(false);
			singlePDFLayers23Work2.setEnabled(false);
			singlePDFLayers23Work3.setEnabled(false);
			singlePDFLayer2Import1.setChecked(true);
			singlePDFLayer2Work2.setChecked(true);
			singlePDFLayers23Import1.setChecked(true);
			singlePDFLayers23Work2.setChecked(true);
			break;
		case 2:
			// The two-layer handler runs here, reads whatever is already checked in its group, and
			// enables the group. The target and work checks below then reach the listener as
			// enabled buttons and set the fields. A stored target of 0 or 3 lands in the default
			// branch, checks import layer 1, and the field becomes 1.
			singlePDFLayer2.setChecked(true);
			switch (singlePDFTargetLayer) {
			case 1:
			default:
				singlePDFLayer2Import1.setChecked(true);
				break;
			case 2:
				singlePDFLayer2Import2.setChecked(true);
				break;
			}
			switch (singlePDFWorkLayer) {
			case 1:
			default:
				singlePDFLayer2Work1.setChecked(true);
				break;
			case 2:
				singlePDFLayer2Work2.setChecked(true);
				break;
			}
			// The three-layer group is disabled before its defaults are checked, so those defaults
			// do not overwrite the two-layer target and work values just set.
			singlePDFLayers23Import1.setEnabled(false);
			singlePDFLayers23Import2.setEnabled(false);
			singlePDFLayers23Import3.setEnabled(false);
			singlePDFLayers23And.setEnabled(false);
			singlePDFLayers23Work1.setEnabled(false);
			singlePDFLayers23Work2.setEnabled(false);
			singlePDFLayers23Work3.setEnabled(false);
			singlePDFLayers23Import1.setChecked(true);
			singlePDFLayers23Work2.setChecked(true);
			break;
		case 3:
			// Same flow as the two-layer case. Any target or work value outside 1 to 3 shows as
			// layer 1 and becomes 1 in the fields through the listener.
			singlePDFLayers23.setChecked(true);
			switch (singlePDFTargetLayer) {
			case 1:
			default:
				singlePDFLayers23Import1.setChecked(true);
				break;
			case 2:
				singlePDFLayers23Import2.setChecked(true);
				break;
			case 3:
				singlePDFLayers23Import3.setChecked(true);
				break;
			}
			switch (singlePDFWorkLayer) {
			case 1:
			default:
				singlePDFLayers23Work1.setChecked(true);
				break;
			case 2:
				singlePDFLayers23Work2.setChecked(true);
				break;
			case 3:
				singlePDFLayers23Work3.setChecked(true);
				break;
			}
			// The two-layer group is disabled first and then given its defaults, so a later switch
			// to two layers starts from target 1, work 2.
			singlePDFLayer2Import1.setEnabled(false);
			singlePDFLayer2Import2.setEnabled(false);
			singlePDFLayer2And.setEnabled(false);
			singlePDFLayer2Work1.setEnabled(false);
			singlePDFLayer2Work2.setEnabled(false);
			singlePDFLayer2Import1.setChecked(true);
			singlePDFLayer2Work2.setChecked(true);
			break;
		}
		// Mirrors the single-page switch for multi-page imports, with the same default handling of
		// out-of-range values and the same disable-then-check order.
		switch (multiplePDFMinLayers) {
		case 0:
		case 1:
		default:
			multiplePDFKeep.setChecked(true);
			multiplePDFLayer2Import1.setEnabled(false);
			multiplePDFLayer2Import2.setEnabled(false);
			multiplePDFLayer2And.setEnabled(false);
			multiplePDFLayer2Work1.setEnabled(false);
			multiplePDFLayer2Work2.setEnabled(false);
			multiplePDFLayers23Import1.setEnabled(false);
			multiplePDFLayers23Import2.setEnabled(false);
			multiplePDFLayers23Import3.setEnabled(false);
			multiplePDFLayers23And.setEnabled(false);
			multiplePDFLayers23Work1.setEnabled(false);
			multiplePDFLayers23Work2.setEnabled(false);
			multiplePDFLayers23Work3.setEnabled(false);
			multiplePDFLayer2Import1.setChecked(true);
			multiplePDFLayer2Work2.setChecked(true);
			multiplePDFLayers23Import1.setChecked(true);
			multiplePDFLayers23Work2.setChecked(true);
			break;
		case 2:
			// Same as the single-page two-layer branch: the handler enables this group, then the
			// checks below set the multi-page target and work fields.
			multiplePDFLayer2.setChecked(true);
			switch (multiplePDFTargetLayer) {
			case 1:
			default:
				multiplePDFLayer2Import1.setChecked(true);
				break;
			case 2:
				multiplePDFLayer2Import2.setChecked(true);
				break;
			}
			switch (multiplePDFWorkLayer) {
			case 1:
			default:
				multiplePDFLayer2Work1.setChecked(true);
				break;
			case 2:
				multiplePDFLayer2Work2.setChecked(true);
				break;
			}
			multiplePDFLayers23Import1.setEnabled(false);
			multiplePDFLayers23Import2.setEnabled(false);
			multiplePDFLayers23Import3.setEnabled(false);
			multiplePDFLayers23And.setEnabled(false);
			multiplePDFLayers23Work1.setEnabled(false);
			multiplePDFLayers23Work2.setEnabled(false);
			multiplePDFLayers23Work3.setEnabled(false);
			multiplePDFLayers23Import1.setChecked(true);
			multiplePDFLayers23Work2.setChecked(true);
			break;
		case 3:
			// As in the single-page three-layer branch, only the enabled group's checks reach the
			// fields, and unknown values fall back to layer 1.
			multiplePDFLayers23.setChecked(true);
			switch (multiplePDFTargetLayer) {
			case 1:
			default:
				multiplePDFLayers23Import1.setChecked(true);
				break;
			case 2:
				multiplePDFLayers23Import2.setChecked(true);
				break;
			case 3:
				multiplePDFLayers23Import3.setChecked(true);
				break;
			}
			switch (multiplePDFWorkLayer) {
			case 1:
			default:
				multiplePDFLayers23Work1.setChecked(true);
				break;
			case 2:
				multiplePDFLayers23Work2.setChecked(true);
				break;
			case 3:
				multiplePDFLayers23Work3.setChecked(true);
				break;
			}
			multiplePDFLayer2Import1.setEnabled(false);
			multiplePDFLayer2Import2.setEnabled(false);
			multiplePDFLayer2And.setEnabled(false);
			multiplePDFLayer2Work1.setEnabled(false);
			multiplePDFLayer2Work2.setEnabled(false);
			multiplePDFLayer2Import1.setChecked(true);
			multiplePDFLayer2Work2.setChecked(true);
			break;
		}

		// The result decides the padding here and the builder theme and controller in the two
		// methods below.
		fullScreen = Communication.willShowFullScreen(v);
		if (fullScreen) {
			Communication.setFullScreenDialogPadding(v);
		} else {
			Communication.setDialogPadding(v);
		}
		return v;
	}

	/**
	 * One listener serves all 26 radio buttons and tells them apart by view id. It is the only
	 * place, besides the loading above, that changes the six fields before they are saved.
	 */
	private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Disabled buttons are skipped so that programmatic checks in inactive groups cannot
			// change the fields. This covers the defaults set in onCreateDialogView and any group
			// switch made while a group is disabled.
			if (!buttonView.isEnabled())
				return;
			switch (buttonView.getId()) {
			case R.id.lecturenotesprefs_importpdflayer_singlepdf_keep:
				// Only the newly checked button acts; the matching uncheck event of its partner is
				// ignored. Target and work are set to 0 because the keep option has no layer
				// choice, and 0 is what gets saved.
				if (isChecked) {
					singlePDFMinLayers = 1;
					singlePDFTargetLayer = singlePDFWorkLayer = 0;
					singlePDFLayer2Import1.setEnabled(false);
					singlePDFLayer2Import2.setEnabled(false);
					singlePDFLayer2And.setEnabled(false);
					singlePDFLayer2Work1.setEnabled(false);
					singlePDFLayer2Work2.setEnabled(false);
					singlePDFLayers23Import1.setEnabled(false);
					singlePDFLayers23Import2.setEnabled(false);
					singlePDFLayers23Import3.setEnabled(false);
					singlePDFLayers23And.setEnabled(false);
					singlePDFLayers23Work1.setEnabled(false);
					singlePDFLayers23Work2.setEnabled(false);
					singlePDFLayers23Work3.setEnabled(false);
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_singlepdf_add_layer2:
				if (isChecked) {
					// The target and work are taken from the group's current checks so the fields
					// match what the user sees. With the defaults this gives target 1 and work 2.
					// If no button in a chain is checked, the field keeps its previous value.
					singlePDFMinLayers = 2;
					if (singlePDFLayer2Import1.isChecked()) {
						singlePDFTargetLayer = 1;
					} else if (singlePDFLayer2Import2.isChecked()) {
						singlePDFTargetLayer = 2;
					}
					if (singlePDFLayer2Work1.isChecked()) {
						singlePDFWorkLayer = 1;
					} else if (singlePDFLayer2Work2.isChecked()) {
						singlePDFWorkLayer = 2;
					}
					// This group is enabled so its own clicks reach the listener, and the
					// three-layer group is disabled so its checks are ignored.
					singlePDFLayer2Import1.setEnabled(true);
					singlePDFLayer2Import2.setEnabled(true);
					singlePDFLayer2And.setEnabled(true);
					singlePDFLayer2Work1.setEnabled(true);
					singlePDFLayer2Work2.setEnabled(true);
					singlePDFLayers23Import1.setEnabled(false);
					singlePDFLayers23Import2.setEnabled(false);
					singlePDFLayers23Import3.setEnabled(false);
					singlePDFLayers23And.setEnabled(false);
					singlePDFLayers23Work1.setEnabled(false);
					singlePDFLayers23Work2.setEnabled(false);
					singlePDFLayers23Work3.setEnabled(false);
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_singlepdf_add_layers23:
				if (isChecked) {
					// The same idea applies with three choices. The first checked button in order
					// 1, 2, 3 wins, and the two-layer group is disabled so its checks stop
					// affecting the fields.
					singlePDFMinLayers = 3;
					if (singlePDFLayers23Import1.isChecked()) {
						singlePDFTargetLayer = 1;
					} else if (singlePDFLayers23Import2.isChecked()) {
						singlePDFTargetLayer = 2;
					} else if (singlePDFLayers23Import3.isChecked()) {
						singlePDFTargetLayer = 3;
					}
					if (singlePDFLayers23Work1.isChecked()) {
						singlePDFWorkLayer = 1;
					} else if (singlePDFLayers23Work2.isChecked()) {
						singlePDFWorkLayer = 2;
					} else if (singlePDFLayers23Work3.isChecked()) {
						singlePDFWorkLayer = 3;
					}
					singlePDFLayer2Import1.setEnabled(false);
					singlePDFLayer2Import2.setEnabled(false);
					singlePDFLayer2And.setEnabled(false);
					singlePDFLayer2Work1.setEnabled(false);
					singlePDFLayer2Work2.setEnabled(false);
					singlePDFLayers23Import1.setEnabled(true);
					singlePDFLayers23Import2.setEnabled(true);
					singlePDFLayers23Import3.setEnabled(true);
					singlePDFLayers23And.setEnabled(true);
					singlePDFLayers23Work1.setEnabled(true);
					singlePDFLayers23Work2.setEnabled(true);
					singlePDFLayers23Work3.setEnabled(true);
				}
				break;
			// The layer buttons change only the target or work field. Because disabled buttons are
			// filtered out above, only the group matching the current layer count can reach these
			// cases.
			case R.id.lecturenotesprefs_importpdflayer_singlepdf_import_layer1of2:
				if (isChecked) {
					singlePDFTargetLayer = 1;
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_singlepdf_import_layer2of2:
				if (isChecked) {
					singlePDFTargetLayer = 2;
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_singlepdf_import_layer1of3:
				if (isChecked) {
					singlePDFTargetLayer = 1;
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_singlepdf_import_layer2of3:
				if (isChecked) {
					singlePDFTargetLayer = 2;
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_singlepdf_import_layer3of3:
				if (isChecked) {
					singlePDFTargetLayer = 3;
				}
				break;
			// The work layer is set independently of the target, so any pair within the active
			// group's range can be stored, including equal values.
			case R.id.lecturenotesprefs_importpdflayer_singlepdf_work_layer1of2:
				if (isChecked) {
					singlePDFWorkLayer = 1;
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_singlepdf_work_layer2of2:
				if (isChecked) {
					singlePDFWorkLayer = 2;
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_singlepdf_work_layer1of3:
				if (isChecked) {
					singlePDFWorkLayer = 1;
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_singlepdf_work_layer2of3:
				if (isChecked) {
					singlePDFWorkLayer = 2;
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_singlepdf_work_layer3of3:
				if (isChecked) {
					singlePDFWorkLayer = 3;
				}
				break;
			// The multi-page cases repeat the single-page handling exactly, acting only on the
			// multiplePDF fields and buttons.
			case R.id.lecturenotesprefs_importpdflayer_multiplepdf_keep:
				if (isChecked) {
					multiplePDFMinLayers = 1;
					multiplePDFTargetLayer = multiplePDFWorkLayer = 0;
					multiplePDFLayer2Import1.setEnabled(false);
					multiplePDFLayer2Import2.setEnabled(false);
					multiplePDFLayer2And.setEnabled(false);
					multiplePDFLayer2Work1.setEnabled(false);
					multiplePDFLayer2Work2.setEnabled(false);
					multiplePDFLayers23Import1.setEnabled(false);
					multiplePDFLayers23Import2.setEnabled(false);
					multiplePDFLayers23Import3.setEnabled(false);
					multiplePDFLayers23And.setEnabled(false);
					multiplePDFLayers23Work1.setEnabled(false);
					multiplePDFLayers23Work2.setEnabled(false);
					multiplePDFLayers23Work3.setEnabled(false);
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_multiplepdf_add_layer2:
				if (isChecked) {
					// The same reading of the current group state as for single pages: with the
					// defaults, choosing two layers gives target 1 and work 2.
					multiplePDFMinLayers = 2;
					if (multiplePDFLayer2Import1.isChecked()) {
						multiplePDFTargetLayer = 1;
					} else if (multiplePDFLayer2Import2.isChecked()) {
						multiplePDFTargetLayer = 2;
					}
					if (multiplePDFLayer2Work1.isChecked()) {
						multiplePDFWorkLayer = 1;
					} else if (multiplePDFLayer2Work2.isChecked()) {
						multiplePDFWorkLayer = 2;
					}
					multiplePDFLayer2Import1.setEnabled(true);
					multiplePDFLayer2Import2.setEnabled(true);
					multiplePDFLayer2And.setEnabled(true);
					multiplePDFLayer2Work1.setEnabled(true);
					multiplePDFLayer2Work2.setEnabled(true);
					multiplePDFLayers23Import1.setEnabled(false);
					multiplePDFLayers23Import2.setEnabled(false);
					multiplePDFLayers23Import3.setEnabled(false);
					multiplePDFLayers23And.setEnabled(false);
					multiplePDFLayers23Work1.setEnabled(false);
					multiplePDFLayers23Work2.setEnabled(false);
					multiplePDFLayers23Work3.setEnabled(false);
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_multiplepdf_add_layers23:
				if (isChecked) {
					// As with single pages, the earliest checked button sets each field, and the
					// two-layer group is disabled.
					multiplePDFMinLayers = 3;
					if (multiplePDFLayers23Import1.isChecked()) {
						multiplePDFTargetLayer = 1;
					} else if (multiplePDFLayers23Import2.isChecked()) {
						multiplePDFTargetLayer = 2;
					} else if (multiplePDFLayers23Import3.isChecked()) {
						multiplePDFTargetLayer = 3;
					}
					if (multiplePDFLayers23Work1.isChecked()) {
						multiplePDFWorkLayer = 1;
					} else if (multiplePDFLayers23Work2.isChecked()) {
						multiplePDFWorkLayer = 2;
					} else if (multiplePDFLayers23Work3.isChecked()) {
						multiplePDFWorkLayer = 3;
					}
					multiplePDFLayer2Import1.setEnabled(false);
					multiplePDFLayer2Import2.setEnabled(false);
					multiplePDFLayer2And.setEnabled(false);
					multiplePDFLayer2Work1.setEnabled(false);
					multiplePDFLayer2Work2.setEnabled(false);
					multiplePDFLayers23Import1.setEnabled(true);
					multiplePDFLayers23Import2.setEnabled(true);
					multiplePDFLayers23Import3.setEnabled(true);
					multiplePDFLayers23And.setEnabled(true);
					multiplePDFLayers23Work1.setEnabled(true);
					multiplePDFLayers23Work2.setEnabled(true);
					multiplePDFLayers23Work3.setEnabled(true);
				}
				break;
			// Per-layer clicks in the multi-page groups update one field each, like their
			// single-page counterparts.
			case R.id.lecturenotesprefs_importpdflayer_multiplepdf_import_layer1of2:
				if (isChecked) {
					multiplePDFTargetLayer = 1;
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_multiplepdf_import_layer2of2:
				if (isChecked) {
					multiplePDFTargetLayer = 2;
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_multiplepdf_import_layer1of3:
				if (isChecked) {
					multiplePDFTargetLayer = 1;
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_multiplepdf_import_layer2of3:
				if (isChecked) {
					multiplePDFTargetLayer = 2;
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_multiplepdf_import_layer3of3:
				if (isChecked) {
					multiplePDFTargetLayer = 3;
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_multiplepdf_work_layer1of2:
				if (isChecked) {
					multiplePDFWorkLayer = 1;
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_multiplepdf_work_layer2of2:
				if (isChecked) {
					multiplePDFWorkLayer = 2;
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_multiplepdf_work_layer1of3:
				if (isChecked) {
					multiplePDFWorkLayer = 1;
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_multiplepdf_work_layer2of3:
				if (isChecked) {
					multiplePDFWorkLayer = 2;
				}
				break;
			case R.id.lecturenotesprefs_importpdflayer_multiplepdf_work_layer3of3:
				if (isChecked) {
					multiplePDFWorkLayer = 3;
				}
				break;
			}
		}
	};

	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// The builder theme follows the fullScreen flag computed when the view was built, and it
		// is applied before the base class prepares the builder.
		if (fullScreen) {
			Communication.setFullScreenAlertDialogBuilderTheme(builder);
		} else {
			Communication.setAlertDialogBuilderTheme(builder);
		}
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	public void showDialog(Bundle state) {
		// Only after the base class has shown the dialog can getDialog return it for the
		// full-screen controller to be attached.
		super.showDialog(state);
		if (fullScreen)
			Communication.setFullScreenPreferenceDialogController(getDialog());
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		// On cancel nothing is saved. The next onCreateDialogView reloads the stored values, so
		// edits made in a cancelled dialog are discarded.
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// All six values are written in one call. Work and target layers for the keep option
			// go out as 0, and work 0 is read back on reload as the target layer.
			LectureNotesPrefs.setImportPDFLayer(context, singlePDFMinLayers, singlePDFTargetLayer, singlePDFWorkLayer,
					multiplePDFMinLayers, multiplePDFTargetLayer, multiplePDFWorkLayer);
		}
	}

}
