/*
 * Tests the preference screens of LectureNotesPrefs under Robolectric. open() starts the activity
 * on one screen's fragment with the header list suppressed, and click() taps a preference by its
 * key, as a user would. Each test writes default shared preferences with commit() before it acts,
 * so every value is stored before the activity or a static getter reads it. The tests check the
 * header list against SCREENS, that every screen has content at every dialog size, how checking a
 * box changes other entries' enabled state, and that a backup file round-trips through
 * readPreferences.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings: headers, the eleven screens in each dialog size, a check box, backup and restore. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The order must match the activity's header list, because settingsOpenWithTheirHeaders
     * compares the count and then each position; a new screen goes in at the same index.
     */
    private static final String[] SCREENS = {"Display", "Input", "Handling", "Tools", "Menu", "Storage",
            "Import", "Export", "Search", "WidgetExtensions", "BackupRestore"};

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the binary name of a nested class, e.g. "Menu" gives
     * LectureNotesPrefs$MenuPreference; the '$' form is what a header's fragment field holds.
     */
    private static String fragmentName(String screen) {
        return LectureNotesPrefs.class.getName() + "$" + screen + "Preference";
    }

    /** A settings screen as its header opens it. */
    static PreferenceFragment open(String screen) {
        // EXTRA_SHOW_FRAGMENT together with EXTRA_NO_HEADERS makes PreferenceActivity show only
        // that fragment, with no header list beside it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LectureNotesPrefs.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragmentName(screen))
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        LectureNotesPrefs activity = Robolectric.buildActivity(LectureNotesPrefs.class, intent).setup().get();
        // Runs the posted work on the main looper, so pending fragment transactions finish before
        // the fragment manager is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // a screen whose preferences cannot be inflated finishes the activity
        assertFalse(screen, activity.isFinishing());
        // Returns the first PreferenceFragment found and skips other fragments; an empty result
        // ends in the AssertionError below.
        for (Fragment fragment : activity.getFragmentManager().getFragments())
            if (fragment instanceof PreferenceFragment) return (PreferenceFragment) fragment;
        throw new AssertionError(screen + " shows no preferences");
    }

    @Test
    public void settingsOpenWithTheirHeaders() {
        // With no intent extras the activity shows its header list, which getListAdapter exposes.
        LectureNotesPrefs activity = Robolectric.buildActivity(LectureNotesPrefs.class).setup().get();
        ListAdapter headers = activity.getListAdapter();
        assertEquals(SCREENS.length, headers.getCount());
        for (int i = 0; i < SCREENS.length; i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getItem(i);
            assertEquals(fragmentName(SCREENS[i]), header.fragment);
            // PreferenceActivity refuses to open a header whose fragment isValidFragment rejects,
            // so every listed screen must pass.
            assertTrue(activity.isValidFragment(header.fragment));
        }
    }

    @Test
    public void eachScreenListsItsPreferencesInEachDialogSize() {
        for (String dialogSize : new String[] {"0", "1", "2"}) {
            // dialog_size is stored as a string, "0" to "2", and each screen is opened again after
            // every change.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dialog_size", dialogSize).commit();
            for (String screen : SCREENS)
                assertTrue(screen, open(screen).getPreferenceScreen().getPreferenceCount() > 0);
        }
    }

    private static void click(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        int position = 0;
        while (!key.equals(((Preference) list.getItemAtPosition(position)).getKey())) position++;
        // Clicking the row by its position goes through the list's item-click path, as a tap does,
        // so the preference toggles and stores its new value.
        list.performItemClick(null, position, 0);
    }

    @Test
    public void checkBoxChangesItsGetter() {
        PreferenceFragment menu = open("Menu");
        // In a fresh test the getter reads true before any click, so one click must turn it to
        // false.
        assertTrue(LectureNotesPrefs.getUseAppPopupMenu(context));
        click(menu, "use_app_popup_menu");
        assertFalse(LectureNotesPrefs.getUseAppPopupMenu(context));
        // the entries that only the app popup menu uses are greyed out with it
        assertFalse(menu.findPreference("hide_folder_path_in_navigation").isEnabled());
    }

    @Test
    public void inputModesExcludeEachOther() {
        PreferenceFragment input = open("Input");
        // Palm rejection starts enabled, so its greying below comes from the click and not from
        // the defaults.
        assertTrue(input.findPreference("heuristic_palm_rejection").isEnabled());
        click(input, "use_stylus_software_emulation");
        assertTrue(LectureNotesPrefs.getUseStylusSoftwareEmulation(context));
        assertTrue(input.findPreference("use_stylus_software_emulation_size").isEnabled());
        assertFalse(input.findPreference("heuristic_palm_rejection").isEnabled());
        assertFalse(input.findPreference("provide_input_zone").isEnabled());
        assertFalse(input.findPreference("provide_save_zone").isEnabled());
    }

    @Test
    public void backupThenRestoreBringsAChangedSettingBack() {
        // The value written to the file is false; it is then overwritten with true, so only a
        // successful restore can bring false back.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("use_app_popup_menu", false).commit();
        File file = ExternalStorage.getFile(context, LectureNotesPrefs.getSettingsFilename());
        assertTrue(LectureNotesPrefs.writePreferences(context, file));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("use_app_popup_menu", true).commit();

        LectureNotesPrefs.BackupRestorePreference.SettingsAvailabilityAndFile found =
                LectureNotesPrefs.BackupRestorePreference.getSettingsAvailabilityAndFile(context);
        // The lookup must find the file just written in the app directory, not in some other
        // place.
        assertEquals(LectureNotesPrefs.BackupRestorePreference.SettingsAvailability.SettingsAppDirectory, found.settingsAvailability);
        assertTrue(LectureNotesPrefs.readPreferences(context, found.settingsFile));
        assertFalse(LectureNotesPrefs.getUseAppPopupMenu(context));
    }

    @Test
    public void restoreKeepsStylusOffWithoutStylusHardware() {
        // Only use_stylus is set here. The stylus-hardware flag in the "LectureNotes" preferences
        // stays unset, unlike in StylusInputTest, so the getter must read false after the restore
        // even though the file held true.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("use_stylus", true).commit();
        File file = ExternalStorage.getFile(context, LectureNotesPrefs.getSettingsFilename());
        assertTrue(LectureNotesPrefs.writePreferences(context, file));
        assertTrue(LectureNotesPrefs.readPreferences(context, file));
        assertFalse(LectureNotesPrefs.getUseStylus(context));
    }
}
