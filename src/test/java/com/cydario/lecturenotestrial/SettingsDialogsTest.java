/*
 * Each settings dialog is opened the way a tap on its entry would open it, and the tests check
 * what it shows and what it stores on each button. tap finds the preference's row in the
 * fragment's list by identity, clicks it, and returns the dialog the DialogPreference holds. open
 * and close are package-private for use elsewhere. collect walks a screen's preference tree, so
 * one test can open every dialog on every screen. Most tests change controls, press the positive
 * button and read the results back through LectureNotesPrefs. Some then reopen the dialog, or
 * cancel, to check that only confirmed choices are kept.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings dialogs, opened from their settings screens as a tap on the entry opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Throws an AssertionError when the preference is not a row of the fragment's own list, for
     * example when it sits on a nested screen.
     */
    private static AlertDialog tap(PreferenceFragment fragment, Preference preference) {
        // Entries whose switch is off are greyed out; they open the same way once it is on.
        preference.setEnabled(true);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) == preference) {
                // A null view is passed, so the click is dispatched by position and id alone;
                // idling lets the preference show its dialog.
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                // The dialog is taken from the preference, not from the latest-dialog shadow, so
                // the caller gets the one this entry opened.
                return (AlertDialog) ((DialogPreference) preference).getDialog();
            }
        throw new AssertionError("not listed: " + preference.getKey());
    }

    static AlertDialog open(String screen, String key) {
        PreferenceFragment fragment = SettingsTest.open(screen);
        return tap(fragment, fragment.findPreference(key));
    }

    static void close(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(PreferenceGroup group, List<DialogPreference> out) {
        // Depth-first: DialogPreferences are gathered in screen order, and any other group is
        // searched for nested ones.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p instanceof DialogPreference) out.add((DialogPreference) p);
            else if (p instanceof PreferenceGroup) collect((PreferenceGroup) p, out);
        }
    }

    private static TextView text(AlertDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private static void check(AlertDialog dialog, int id) {
        ((CompoundButton) dialog.findViewById(id)).performClick();
    }

    private static void slide(AlertDialog dialog, int id, int progress) {
        ((SeekBar) dialog.findViewById(id)).setProgress(progress);
    }

    @Test
    public void everyDialogOpensFromItsScreen() {
        // Every DialogPreference on the ten screens must open and show. Each is cancelled so
        // nothing is stored, and the total must stay 53; adding or removing such an entry changes
        // that number.
        int opened = 0;
        for (String name : new String[] {"Display", "Input", "Handling", "Tools", "Menu", "Storage", "Import", "Export", "WidgetExtensions", "BackupRestore"}) {
            PreferenceFragment fragment = SettingsTest.open(name);
            List<DialogPreference> prefs = new ArrayList<>();
            collect(fragment.getPreferenceScreen(), prefs);
            for (DialogPreference p : prefs) {
                AlertDialog dialog = tap(fragment, p);
                assertNotNull(p.getKey(), dialog);
                assertTrue(p.getKey(), dialog.isShowing());
                close(dialog, DialogInterface.BUTTON_NEGATIVE);
                opened++;
            }
        }
        assertEquals(53, opened);
    }

    @Test
    public void twoFingersGestureStoresTheChosenDistanceAndDelay() {
        // Distance slider 10 and delay slider 5 should give 20 mm and 500 ms; the label uses a
        // narrow no-break space before "ms".
        AlertDialog dialog = open("Input", "two_fingers_gesture_setup");
        slide(dialog, R.id.lecturenotesprefs_twofingersgesture_mindistance, 10);
        slide(dialog, R.id.lecturenotesprefs_twofingersgesture_delay, 5);
        assertEquals("500\u202fms", text(dialog, R.id.lecturenotesprefs_twofingersgesture_delay_value).getText().toString());
        close(dialog, DialogInterface.BUTTON_POSITIVE);
        float density = context.getResources().getDisplayMetrics().density;
        // The stored distance is in pixels; dividing by 160 × density gives inches, and 25.4 turns
        // that into millimetres.
        assertEquals(20f, LectureNotesPrefs.getTwoFingersGestureMinDistance(context) / (160f * density) * 25.4f, 1e-3f);
        assertEquals(500L, LectureNotesPrefs.getTwoFingersGestureDelay(context));
    }

    @Test
    public void thickerDialogsStoreTheChosenFactors() {
        // Thickness slider 10 shows and stores ×2.0; confirming also turns the thicker option on.
        AlertDialog dialog = open("Handling", "thicker_setup");
        slide(dialog, R.id.lecturenotesprefs_thicker_thickerfactor, 10);
        assertEquals("\u00d72.0", text(dialog, R.id.lecturenotesprefs_thicker_thickerfactor_value).getText().toString());
        close(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(LectureNotesPrefs.getThicker(context));
        assertEquals(2.0f, LectureNotesPrefs.getThickerFactor(context), 1e-4f);

        dialog = open("Display", "thicker_scroll_and_zoom_bars_setup");
        // On the scroll and zoom bars dialog, slider 5 maps to a factor of 1.5.
        slide(dialog, R.id.lecturenotesprefs_thickerscrollandzoombars_thickness, 5);
        close(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(LectureNotesPrefs.getThickerScrollAndZoomBars(context));
        assertEquals(1.5f, LectureNotesPrefs.getThickerScrollAndZoomBarsFactor(context), 1e-4f);
    }

    @Test
    public void inputZoneKeepsZoneAndBottomSafeZoneWithinThreeQuarters() {
        // Preset state: input zone 0.3 in landscape, bottom safe zone on at 0.4, auto-move off.
        // The dialog reads these values when it opens.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("input_zone_fraction_landscape", "0.3").putBoolean("input_zone_bottom_safe_zone", true)
                .putString("input_zone_bottom_safe_zone_fraction_landscape", "0.4").putBoolean("input_zone_auto_move", false).commit();
        AlertDialog dialog = open("Input", "input_zone_setup");
        assertEquals("30%", text(dialog, R.id.lecturenotesprefs_inputzone_fraction_landscape_value).getText().toString());
        // With auto-move off, the position-keeping choice is disabled.
        assertFalse(dialog.findViewById(R.id.lecturenotesprefs_inputzone_position_keep).isEnabled());

        // Slider 49 sets the zone to 50%, and the bottom safe zone drops from 40% to 25%: the two
        // together stay at three quarters, 0.5 + 0.25 = 0.75.
        slide(dialog, R.id.lecturenotesprefs_inputzone_fraction_landscape, 49);
        assertEquals("25%", text(dialog, R.id.lecturenotesprefs_inputzone_bottomsafezone_fraction_landscape_value).getText().toString());
        // Turning auto-move on enables the position choice and disables the delay choice, and
        // confirming stores mode Position.
        check(dialog, R.id.lecturenotesprefs_inputzone_position_automove);
        assertTrue(dialog.findViewById(R.id.lecturenotesprefs_inputzone_position_keep).isEnabled());
        assertFalse(dialog.findViewById(R.id.lecturenotesprefs_inputzone_delay_delay).isEnabled());
        close(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(0.5f, LectureNotesPrefs.getInputZoneFractionLandscape(context), 1e-4f);
        assertEquals(0.25f, LectureNotesPrefs.getInputZoneBottomSafeZoneFractionLandscape(context), 1e-4f);
        assertTrue(LectureNotesPrefs.getInputZoneAutoMove(context));
        assertEquals(LectureNotesPrefs.InputZoneAutoMoveMode.Position, LectureNotesPrefs.getInputZoneAutoMoveMode(context));

        // A cancelled edit is dropped, and the next opening shows the stored value again.
        dialog = open("Input", "input_zone_setup");
        // Choosing no auto-move and then cancelling leaves auto-move stored as on. Reopening shows
        // the stored 50%, not the cancelled edit.
        check(dialog, R.id.lecturenotesprefs_inputzone_no_automove);
        close(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(LectureNotesPrefs.getInputZoneAutoMove(context));
        assertEquals("50%", text(open("Input", "input_zone_setup"), R.id.lecturenotesprefs_inputzone_fraction_landscape_value).getText().toString());
    }

    @Test
    public void filterInputMapsSlidersToOrderAndThreshold() {
        AlertDialog dialog = open("Input", "filter_input_setup");
        // The Savitzky–Golay order slider is disabled until its filter is checked.
        assertFalse(dialog.findViewById(R.id.lecturenotesprefs_filterinput_sg_input_order).isEnabled());
        check(dialog, R.id.lecturenotesprefs_filterinput_filter_sg_input);
        assertTrue(dialog.findViewById(R.id.lecturenotesprefs_filterinput_sg_input_order).isEnabled());
        // Order slider 2 shows and stores order 9.
        slide(dialog, R.id.lecturenotesprefs_filterinput_sg_input_order, 2);
        assertEquals("9", text(dialog, R.id.lecturenotesprefs_filterinput_sg_input_order_value).getText().toString());
        check(dialog, R.id.lecturenotesprefs_filterinput_filter_rdp_input);
        // RDP strength 50 is stored as the threshold 0.002785911. Reopening shows 50 again, so the
        // stored threshold leads back to the same slider value.
        slide(dialog, R.id.lecturenotesprefs_filterinput_rdp_input_strength, 50);
        close(dialog, DialogInterface.BUTTON_POSITIVE);

        assertTrue(LectureNotesPrefs.getFilterSGInput(context));
        assertEquals(9, LectureNotesPrefs.getFilterSGInputOrder(context));
        assertTrue(LectureNotesPrefs.getFilterRDPInput(context));
        assertEquals(0.002785911f, LectureNotesPrefs.getFilterRDPInputThreshold(context), 1e-7f);
        assertEquals("50", text(open("Input", "filter_input_setup"), R.id.lecturenotesprefs_filterinput_rdp_input_strength_value).getText().toString());
    }

    @Test
    public void shiftInputAlternativeReplacesTheStandardShift() {
        AlertDialog dialog = open("Input", "shift_input_setup");
        // Choosing the alternative shift disables the standard horizontal and separate controls
        // and enables the third horizontal slider; slider 38 stores -12.
        check(dialog, R.id.lecturenotesprefs_shiftinput_alternative);
        assertFalse(dialog.findViewById(R.id.lecturenotesprefs_shiftinput_horizontal).isEnabled());
        assertFalse(dialog.findViewById(R.id.lecturenotesprefs_shiftinput_separate).isEnabled());
        assertTrue(dialog.findViewById(R.id.lecturenotesprefs_shiftinput_horizontal3).isEnabled());
        slide(dialog, R.id.lecturenotesprefs_shiftinput_horizontal3, 38);
        close(dialog, DialogInterface.BUTTON_POSITIVE);

        assertTrue(LectureNotesPrefs.getShiftInputAlternative(context));
        assertEquals(-12f, LectureNotesPrefs.getShiftInputHorizontal3(context), 1e-4f);
    }

    @Test
    public void importPDFLayerStoresLayersOnlyForTheChosenMode() {
        AlertDialog dialog = open("Import", "import_pdf_layer_setup");
        // Keep is the default mode, and it leaves the work-layer-2-of-2 choice disabled.
        assertTrue(((CompoundButton) dialog.findViewById(R.id.lecturenotesprefs_importpdflayer_singlepdf_keep)).isChecked());
        assertFalse(dialog.findViewById(R.id.lecturenotesprefs_importpdflayer_singlepdf_work_layer2of2).isEnabled());
        // The add-layer-2 mode with import into layer 2 and work on layer 1 stores minimum layers
        // 2, target 2 and work 1. The multiple-page setting keeps its minimum of 1.
        check(dialog, R.id.lecturenotesprefs_importpdflayer_singlepdf_add_layer2);
        check(dialog, R.id.lecturenotesprefs_importpdflayer_singlepdf_import_layer2of2);
        check(dialog, R.id.lecturenotesprefs_importpdflayer_singlepdf_work_layer1of2);
        close(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, LectureNotesPrefs.getImportSinglePagePDFMinLayers(context));
        assertEquals(2, LectureNotesPrefs.getImportSinglePagePDFTargetLayer(context));
        assertEquals(1, LectureNotesPrefs.getImportSinglePagePDFWorkLayer(context));
        assertEquals(1, LectureNotesPrefs.getImportMultiplePagesPDFMinLayers(context));

        // Back to keep: the layer choices shown are not stored.
        dialog = open("Import", "import_pdf_layer_setup");
        // Reopening shows the stored import-into-layer-2 choice. Switching back to keep then
        // stores minimum 1, target 0 and work 0, whatever layer choices stay checked.
        assertTrue(((CompoundButton) dialog.findViewById(R.id.lecturenotesprefs_importpdflayer_singlepdf_import_layer2of2)).isChecked());
        check(dialog, R.id.lecturenotesprefs_importpdflayer_singlepdf_keep);
        close(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, LectureNotesPrefs.getImportSinglePagePDFMinLayers(context));
        assertEquals(0, LectureNotesPrefs.getImportSinglePagePDFTargetLayer(context));
        assertEquals(0, LectureNotesPrefs.getImportSinglePagePDFWorkLayer(context));
    }

    @Test
    public void exportPDFGrayscaleRenamesInversionAndStoresPaperFormat() {
        AlertDialog dialog = open("Export", "export_pdf_setup");
        // Checking grayscale relabels the invert option to the grayscale wording; picking A3
        // unchecks the automatic paper format.
        check(dialog, R.id.lecturenotesprefs_exportpdf_grayscale);
        assertEquals(context.getString(R.string.lecturenotesprefs_exportpdf_invert_grayscales),
                text(dialog, R.id.lecturenotesprefs_exportpdf_invert_colors).getText().toString());
        check(dialog, R.id.lecturenotesprefs_exportpdf_paper_format_a3);
        assertFalse(((CompoundButton) dialog.findViewById(R.id.lecturenotesprefs_exportpdf_paper_format_automatic)).isChecked());
        close(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(LectureNotesPrefs.PDFColorSpace.Gray, LectureNotesPrefs.getExportPDFColorSpace(context));
        assertEquals(LectureNotesPrefs.PDFPaperFormat.A3, LectureNotesPrefs.getExportPDFPaperFormat(context));
    }

    @Test
    public void stylusEraserToolsAndCustomPencilAreOneChoice() {
        AlertDialog dialog = open("Handling", "stylus_eraser_setup");
        // The eraser, custom pencil and hand choices act as one group: checking one unchecks the
        // others.
        assertTrue(((CompoundButton) dialog.findViewById(R.id.lecturenotesprefs_styluseraser_eraser1)).isChecked());
        check(dialog, R.id.lecturenotesprefs_styluseraser_custom1);
        assertFalse(((CompoundButton) dialog.findViewById(R.id.lecturenotesprefs_styluseraser_eraser1)).isChecked());
        // Custom pencil with slider 3 stores 3. Reopening shows custom checked, and choosing the
        // hand option then stores -3.
        slide(dialog, R.id.lecturenotesprefs_styluseraser_custom1_value, 3);
        close(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, LectureNotesPrefs.getStylusEraser(context));

        dialog = open("Handling", "stylus_eraser_setup");
        assertTrue(((CompoundButton) dialog.findViewById(R.id.lecturenotesprefs_styluseraser_custom1)).isChecked());
        check(dialog, R.id.lecturenotesprefs_styluseraser_hand1);
        assertFalse(((CompoundButton) dialog.findViewById(R.id.lecturenotesprefs_styluseraser_custom1)).isChecked());
        close(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(-3, LectureNotesPrefs.getStylusEraser(context));
    }

    @Test
    public void exportGeneralKeepsAnAppWithoutLabelWhenTheScreenTurns() {
        // A target whose label the package manager cannot read.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "org.example.nolabel";
        target.activityInfo.name = "org.example.nolabel.Send";
        shadowOf(context.getPackageManager()).addResolveInfoForIntentNoDefaults(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*"), target);
        PreferenceFragment fragment = SettingsTest.open("Export");
        DialogPreference preference = (DialogPreference) fragment.findPreference("export_general_setup");
        AlertDialog dialog = tap(fragment, preference);
        ListView apps = dialog.findViewById(R.id.lecturenotesprefs_exportgeneral_appcomponents_view);
        // Selects the first listed app, the unlabelled one registered above.
        apps.performItemClick(null, 0, 0);

        // Saving and restoring the screen's hierarchy state stands for a screen rotation, with the
        // dialog open and an app selected.
        Bundle state = new Bundle();
        fragment.getPreferenceScreen().saveHierarchyState(state);
        fragment.getPreferenceScreen().restoreHierarchyState(state);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is fetched again from the preference after the restore. Confirming stores the
        // selected app's component as package/class.
        close((AlertDialog) preference.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("org.example.nolabel/org.example.nolabel.Send", LectureNotesPrefs.getAppForGeneralExport(context));
    }

    @Test
    public void appDirectoryStaysLockedInTheTrialVersion() {
        AlertDialog dialog = open("Storage", "app_directory_setup");
        // In the trial build, the standard and custom directory choices and the directory name
        // field are all disabled.
        for (int id : new int[] {R.id.lecturenotesprefs_appdirectory_standard, R.id.lecturenotesprefs_appdirectory_custom_full,
                R.id.lecturenotesprefs_appdirectory_custom_full_dirname})
            assertFalse(dialog.findViewById(id).isEnabled());
        // Confirming the locked dialog leaves the fallback method stored as on.
        close(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(LectureNotesPrefs.getFallbackMethod(context));
    }
}
