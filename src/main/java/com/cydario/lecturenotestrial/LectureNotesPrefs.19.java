package com.cydario.lecturenotestrial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

public class LectureNotesPrefs extends PreferenceActivity {

  public static class HandlingPreference extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    private Preference blackboardModePreference;
    private Preference autoBlackboardModePreference;
    private Preference pressureSensitivePreference;
    private Preference velocitySensitivePreference;
    private Preference stylusButtonSetupPreference;
    private Preference stylusEraserSetupPreference;
    private Preference disabledBackKeyPreference;
    private Preference freeFloatingPagesPreference;
    private Preference freeFloatingPagesSetupPreference;
    private Preference alignPagesPreference;
    private Preference useVolumeKeysPreference;
    private Preference swapVolumeKeysPreference;
    private Preference useBackKeyForUndoPreference;
    private Communication communicationShown = null;

    @Override
    public void onPause() {
      super.onPause();

      Activity activity = getActivity();

      try {
        EditText preference_search_text = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);

        // Selection is saved with commit() so it is written before the fragment goes away; the key
        // "searchSelectionEd" must match the one read back in onCreate.
        activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                .edit()
                .putInt("LectureNotesPrefs:searchSelectionStart", preference_search_text.getSelectionStart())
                .putInt("LectureNotesPrefs:searchSelectionEd", preference_search_text.getSelectionEnd())
                .commit();
      } catch (Exception ex) {
        // Don't care...
      } catch (Error ex) {}

      // An open hint dialog is dismissed on pause so it does not outlive the fragment's window;
      // the field is cleared so a later show starts fresh.
      if (communicationShown != null) {
        communicationShown.dismiss();
        communicationShown = null;
      }
    }

    @Override
    public void onResume() {
      super.onResume();

      Activity activity = getActivity();

      // On API 26 and above the title is set again only while the custom search view is shown in
      // the action bar.
      if (Build.VERSION.SDK_INT >= 26) {
        try {
          if ((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0)
            activity.setTitle(R.string.lecturenotesprefs_handling_title);
        } catch (Exception ex) {
          // Don't care...
        } catch (Error ex) {}
      }

      try {
        EditText preference_search_text = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Search field width is the smaller of 400 dp and half the screen width; e.g. density 2.0
        // on a 720 px wide screen gives min(800, 360) = 360 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Math.min(400 * displayMetrics.density, displayMetrics.widthPixels / 2), LinearLayout.LayoutParams.MATCH_PARENT);
        preference_search_text.setLayoutParams(layoutParams);
      } catch (Exception ex) {
        // Don't care...
      } catch (Error ex) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Activity activity = getActivity();

      try {
        // Any dialog size other than 1 or 2 falls through to the default full-size layout.
        switch (LectureNotesPrefs.getDialogSize(activity)) {
          default:
          case 0: {
            addPreferencesFromResource(R.xml.settings_handling);
            break;
          }
          case 1: {
            addPreferencesFromResource(R.xml.settings_small1_handling);
            break;
          }
          case 2: {
            addPreferencesFromResource(R.xml.settings_small2_handling);
            break;
          }
        }

        // The search box replaces the action bar's custom view each time this fragment is created;
        // the fragments share one stored search string, so the filter carries over between them.
        ActionBar action_bar = activity.getActionBar();
        action_bar.setCustomView(R.layout.preferencesearchmenu_layout);
        action_bar.setDisplayShowCustomEnabled(true);

        EditText preference_search_text = (EditText) action_bar.getCustomView().findViewById(R.id.preferencesearch_text);

        String preference_search_string = activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                                                  .getString("LectureNotesPrefs:searchString", "");

        preference_search_text.setText(preference_search_string);
        // Stored selection bounds are clamped to 0..length of the restored text, so a saved
        // position beyond a shorter string cannot throw in setSelection; e.g. saved start 12 with
        // a 5-char string becomes 5.
        preference_search_text.setSelection(Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                                                                      .getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), preference_search_string.length()),
                                            Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                                                                      .getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), preference_search_string.length()));

        // Focus goes to the search field only when a non-empty search is restored.
        if (!preference_search_string.isEmpty())
          preference_search_text.requestFocus();

        preference_search_text.addTextChangedListener(textWatcher);
      } catch (Resources.NotFoundException ex) {
        try {
          Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
        } catch (Exception ex2) {
          // Don't care...
        } catch (Error ex2) {}

        activity.finish();
      } catch (Exception ex) {
        try {
          Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
        } catch (Exception ex2) {
          // Don't care...
        } catch (Error ex2) {}

        activity.finish();
      } catch (Error ex) {
        try {
          Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
        } catch (Exception ex2) {
          // Don't care...
        } catch (Error ex2) {}

        activity.finish();
      }

      // Get the preferences...

      blackboardModePreference = findPreference("blackboard_mode");
      // The preferences below are looked up by key after the catch blocks, so these keys must
      // exist in all three handling layouts.
      blackboardModePreference.setOnPreferenceChangeListener(this);
      autoBlackboardModePreference = findPreference("auto_blackboard_mode");
      autoBlackboardModePreference.setOnPreferenceChangeListener(this);

      pressureSensitivePreference = findPreference("pressure_sensitive");
      pressureSensitivePreference.setOnPreferenceChangeListener(this);
      velocitySensitivePreference = findPreference("velocity_sensitive");
      velocitySensitivePreference.setOnPreferenceChangeListener(this);

      stylusButtonSetupPreference = findPreference("stylus_button_setup");
      stylusEraserSetupPreference = findPreference("stylus_eraser_setup");

      disabledBackKeyPreference = findPreference("disable_back_key");
      disabledBackKeyPreference.setOnPreferenceChangeListener(this);
      useBackKeyForUndoPreference = findPreference("use_back_key_for_undo");

      freeFloatingPagesPreference = findPreference("free_floating_pages");
      freeFloatingPagesSetupPreference = findPreference("free_floating_pages_setup");
      freeFloatingPagesPreference.setOnPreferenceChangeListener(this);
      alignPagesPreference = findPreference("align_pages");
      alignPagesPreference.setOnPreferenceChangeListener(this);

      useVolumeKeysPreference = findPreference("use_volume_keys");
      useVolumeKeysPreference.setOnPreferenceChangeListener(this);
      swapVolumeKeysPreference = findPreference("swap_volume_keys");

      // Update the preferences...

      if (LectureNotesPrefs.getBlackboardMode(activity)) {
        autoBlackboardModePreference.setEnabled(false);
        autoBlackboardModePreference.setSelectable(false);
      } else if (LectureNotesPrefs.getAutoBlackboardMode(activity)) {
        blackboardModePreference.setEnabled(false);
        blackboardModePreference.setSelectable(false);
      }

      // Pressure and velocity sensitivity exclude each other in the same way, with pressure taking
      // priority.
      if (LectureNotesPrefs.getPressureSensitive(activity)) {
        velocitySensitivePreference.setEnabled(false);
        velocitySensitivePreference.setSelectable(false);
      } else if (LectureNotesPrefs.getVelocitySensitive(activity)) {
        pressureSensitivePreference.setEnabled(false);
        pressureSensitivePreference.setSelectable(false);
      }

      if (!LectureNotesPrefs.getUseStylusButton(activity)) {
        stylusButtonSetupPreference.setEnabled(false);
        stylusButtonSetupPreference.setSelectable(false);
      }

      // The eraser setup is only offered when the stylus is used, or when no software emulation or
      // palm rejection is active and an input zone with stylus is provided.
      if (!LectureNotesPrefs.getUseStylus(activity) &&
          (LectureNotesPrefs.getUseStylusSoftwareEmulation(activity) ||
           LectureNotesPrefs.getHeuristicPalmRejection(activity) ||
           !LectureNotesPrefs.getProvideInputZone(activity) ||
           !LectureNotesPrefs.getInputZoneUseStylus(activity))) {
        stylusEraserSetupPreference.setEnabled(false);
        stylusEraserSetupPreference.setSelectable(false);
      }

      if (LectureNotesPrefs.getDisableBackKey(activity)) {
        useBackKeyForUndoPreference.setEnabled(false);
        useBackKeyForUndoPreference.setSelectable(false);
      }

      // Free-floating pages and page alignment exclude each other; the free-floating setup entry
      // is only active while free-floating pages are on.
      if (LectureNotesPrefs.getFreeFloatingPages(activity)) {
        alignPagesPreference.setEnabled(false);
        alignPagesPreference.setSelectable(false);
      } else {
        freeFloatingPagesSetupPreference.setEnabled(false);
        freeFloatingPagesSetupPreference.setSelectable(false);

        if (LectureNotesPrefs.getAlignPages(activity)) {
          freeFloatingPagesPreference.setEnabled(false);
          freeFloatingPagesPreference.setSelectable(false);
        }
      }

      if (!LectureNotesPrefs.getUseVolumeKeys(activity)) {
        swapVolumeKeysPreference.setEnabled(false);
        swapVolumeKeysPreference.setSelectable(false);
      }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
      Activity activity = getActivity();

      // Every preference with this listener is a check box, so the new value is always a Boolean.
      boolean newCheckBoxValue = (Boolean)newValue;

      // Each branch mirrors the enable rules set up in onCreate, using the value about to be
      // stored instead of the saved one.
      if (preference == blackboardModePreference) {
        autoBlackboardModePreference.setEnabled(!newCheckBoxValue);
        autoBlackboardModePreference.setSelectable(!newCheckBoxValue);
      } else if (preference == autoBlackboardModePreference) {
        blackboardModePreference.setEnabled(!newCheckBoxValue);
        blackboardModePreference.setSelectable(!newCheckBoxValue);
      } else if (preference == pressureSensitivePreference) {
        velocitySensitivePreference.setEnabled(!newCheckBoxValue);
        velocitySensitivePreference.setSelectable(!newCheckBoxValue);
      } else if (preference == velocitySensitivePreference) {
        pressureSensitivePreference.setEnabled(!newCheckBoxValue);
        pressureSensitivePreference.setSelectable(!newCheckBoxValue);
      } else if (preference == disabledBackKeyPreference) {
        useBackKeyForUndoPreference.setEnabled(!newCheckBoxValue);
        useBackKeyForUndoPreference.setSelectable(!newCheckBoxValue);

        // Turning the back key off shows an explanation; the dialog is kept in communicationShown
        // so onPause can dismiss it.
        if (newCheckBoxValue) {
          boolean is_dark_theme = LectureNotesPrefs.getUseDarkTheme(activity);

          Communication.Builder communicationBuilder = new Communication.Builder(activity);

          communicationBuilder.setMessage(R.string.lecturenotesprefs_disable_back_key_message)
                              .setCancelable(false)
                              .setPositiveButton(R.string.general_OK,
                                                 new DialogInterface.OnClickListener() {
                                                   // The OK button only forgets the reference; the
                                                   // dialog closes itself.
                                                   public void onClick(DialogInterface communication, int id) {
                                                     communicationShown = null;
                                                   }
                                                 });

          communicationShown = communicationBuilder.create();

          communicationShown.setTitle(R.string.lecturenotesprefs_disable_back_key_title);
          communicationShown.setIcon(is_dark_theme ? R.drawable.ic_dialog_info_dark : R.drawable.ic_dialog_info);
          communicationShown.show();
        }
      } else if (preference == freeFloatingPagesPreference) {
        freeFloatingPagesSetupPreference.setEnabled(newCheckBoxValue);
        freeFloatingPagesSetupPreference.setSelectable(newCheckBoxValue);
        alignPagesPreference.setEnabled(!newCheckBoxValue);
        alignPagesPreference.setSelectable(!newCheckBoxValue);
      } else if (preference == alignPagesPreference) {
        freeFloatingPagesPreference.setEnabled(!newCheckBoxValue);
        freeFloatingPagesPreference.setSelectable(!newCheckBoxValue);

        // Aligning pages while auto page scrolling is on shows a hint about how the two interact.
        if (newCheckBoxValue && LectureNotesPrefs.getAutoScrollPage(activity)) {
          boolean is_dark_theme = LectureNotesPrefs.getUseDarkTheme(activity);

          Communication.Builder communicationBuilder = new Communication.Builder(activity);

          communicationBuilder.setMessage(R.string.lecturenotesprefs_align_pages_and_auto_scroll_page_message)
                              .setCancelable(false)
                              .setPositiveButton(R.string.general_OK,
                                                 new DialogInterface.OnClickListener() {
                                                   public void onClick(DialogInterface communication, int id) {
                                                     communicationShown = null;
                                                   }
                                                 });

          communicationShown = communicationBuilder.create();

          communicationShown.setTitle(R.string.general_hint);
          communicationShown.setIcon(is_dark_theme ? R.drawable.ic_dialog_info_dark : R.drawable.ic_dialog_info);
          communicationShown.show();
        }
      } else if (preference == useVolumeKeysPreference) {
        swapVolumeKeysPreference.setEnabled(newCheckBoxValue);
        swapVolumeKeysPreference.setSelectable(newCheckBoxValue);
      }

      // Returning true always lets the new value be stored.
      return true;
    }

    final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
          // Spans are stripped so the stored search string holds only plain text.
          EditableTools.removeSpans(s);

          String search_string = s.toString();

          try {
            // apply() writes asynchronously, which is enough here since the string is saved on
            // every keystroke.
            getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                              .edit()
                              .putString("LectureNotesPrefs:searchString", search_string)
                              .apply();

          } catch (Exception ex) {
            // Don't care...
          } catch (Error ex) {}
          // Refreshing the root adapter redraws the list so it reflects the new search text.
          try {
            ((BaseAdapter)getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
          } catch (Exception ex) {
            // Don't care...
          } catch (Error ex) {}
        }
      };
  }

  public static class MenuPreference extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    private Preference useAppPopupMenuPreference;
    private Preference hideFolderPathInNavigationPreference;
    private Preference appIconOnRightSidePreference;
    private Preference hideActionBarInitiallyPreference;
    private Preference hideAppNamePreference;
    private Preference hideMicrophoneIconPreference;
    private Preference hideSpeakerIconPreference;
    private Preference hideVideoCameraIconPreference;
    private Preference hidePresentationIconPreference;
    private Preference hideCreateShortcutItemPreference;

    @Override
    public void onPause() {
      super.onPause();

      Activity activity = getActivity();

      // Same selection save as in the handling screen; keys must match those read in onCreate.
      try {
        EditText preference_search_text = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);

        activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                .edit()
                .putInt("LectureNotesPrefs:searchSelectionStart", preference_search_text.getSelectionStart())
                .putInt("LectureNotesPrefs:searchSelectionEd", preference_search_text.getSelectionEnd())
                .commit();
      } catch (Exception ex) {
        // Don't care...
      } catch (Error ex) {}
    }

    @Override
    public void onResume() {
      super.onResume();

      Activity activity = getActivity();

      if (Build.VERSION.SDK_INT >= 26) {
        try {
          if ((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0)
            activity.setTitle(R.string.lecturenotesprefs_menu_title);
        } catch (Exception ex) {
          // Don't care...
        } catch (Error ex) {}
      }

      try {
        EditText preference_search_text = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Same width rule as the handling screen: at most 400 dp and never more than half the
        // screen width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Math.min(400 * displayMetrics.density, displayMetrics.widthPixels / 2), LinearLayout.LayoutParams.MATCH_PARENT);
        preference_search_text.setLayoutParams(layoutParams);
      } catch (Exception ex) {
        // Don't care...
      } catch (Error ex) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Activity activity = getActivity();

      try {
        // Dialog sizes other than 1 or 2 use the default menu layout.
        switch (LectureNotesPrefs.getDialogSize(activity)) {
          default:
          case 0: {
            addPreferencesFromResource(R.xml.settings_menu);
            break;
          }
          case 1: {
            addPreferencesFromResource(R.xml.settings_small1_menu);
            break;
          }
          case 2: {
            addPreferencesFromResource(R.xml.settings_small2_menu);
            break;
          }
        }

        ActionBar action_bar = activity.getActionBar();
        action_bar.setCustomView(R.layout.preferencesearchmenu_layout);
        action_bar.setDisplayShowCustomEnabled(true);

        EditText preference_search_text = (EditText) action_bar.getCustomView().findViewById(R.id.preferencesearch_text);

        String preference_search_string = activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                                                  .getString("LectureNotesPrefs:searchString", "");

        preference_search_text.setText(preference_search_string);
        // Restored selection bounds are clamped to the restored text length, as in the handling
        // screen.
        preference_search_text.setSelection(Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                                                                      .getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), preference_search_string.length()),
                                            Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                                                                      .getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), preference_search_string.length()));

        if (!preference_search_string.isEmpty())
          preference_search_text.requestFocus();

        preference_search_text.addTextChangedListener(textWatcher);
      } catch (Resources.NotFoundException ex) {
        try {
          Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
        } catch (Exception ex2) {
          // Don't care...
        } catch (Error ex2) {}

        activity.finish();
      } catch (Exception ex) {
        try {
          Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
        } catch (Exception ex2) {
          // Don't care...
        } catch (Error ex2) {}

        activity.finish();
      } catch (Error ex) {
        try {
          Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
        } catch (Exception ex2) {
          // Don't care...
        } catch (Error ex2) {}

        activity.finish();
      }

      // Get the preferences...

      useAppPopupMenuPreference = findPreference("use_app_popup_menu");
      // These keys must exist in all three menu layouts, since findPreference results are used
      // without a null check.
      useAppPopupMenuPreference.setOnPreferenceChangeListener(this);
      hideFolderPathInNavigationPreference = findPreference("hide_folder_path_in_navigation");
      appIconOnRightSidePreference = findPreference("app_icon_on_right_side");
      hideActionBarInitiallyPreference = findPreference("hide_action_bar_initially");

      hideAppNamePreference = findPreference("hide_app_name");
      hideAppNamePreference.setOnPreferenceChangeListener(this);
      hideMicrophoneIconPreference = findPreference("hide_microphone_icon");
      hideSpeakerIconPreference = findPreference("hide_speaker_icon");
      hideVideoCameraIconPreference = findPreference("hide_camera_icon");
      hidePresentationIconPreference = findPreference("hide_presentation_icon");
      hideCreateShortcutItemPreference = findPreference("hide_create_shortcut_page_entry");

      // Update the preferences...

      if (!LectureNotesPrefs.getUseAppPopupMenu(activity)) {
        hideFolderPathInNavigationPreference.setEnabled(false);
        hideFolderPathInNavigationPreference.setSelectable(false);
        appIconOnRightSidePreference.setEnabled(false);
        appIconOnRightSidePreference.setSelectable(false);
        hideActionBarInitiallyPreference.setEnabled(false);
        hideActionBarInitiallyPreference.setSelectable(false);
      }

      // From Android N on, recording icons are only offered if the extension is installed and can
      // also handle content URIs; on older versions being installed is enough.
      if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? Extensions.LectureRecordings.isAvailable(activity) && Extensions.LectureRecordings.canHandleContentUri(activity)
            : Extensions.LectureRecordings.isAvailable(activity))) {
        hideMicrophoneIconPreference.setEnabled(false);
        hideMicrophoneIconPreference.setSelectable(false);
        hideSpeakerIconPreference.setEnabled(false);
        hideSpeakerIconPreference.setSelectable(false);
      }

      // Video camera icon uses the same availability rule as the recording icons.
      if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? Extensions.LectureVideos.isAvailable(activity) && Extensions.LectureVideos.canHandleContentUri(activity)
            : Extensions.LectureVideos.isAvailable(activity))) {
        hideVideoCameraIconPreference.setEnabled(false);
        hideVideoCameraIconPreference.setSelectable(false);
      }

      if (!Extensions.LecturePresentations.isAvailable(activity)) {
        hidePresentationIconPreference.setEnabled(false);
        hidePresentationIconPreference.setSelectable(false);
      }

      // When launcher shortcuts are marked as unavailable, the shortcut entry cannot be hidden,
      // since there is nothing to hide.
      if (activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("LectureNotes:noLauncherShortcutsOrWidgets", false)) {
        hideCreateShortcutItemPreference.setEnabled(false);
        hideCreateShortcutItemPreference.setSelectable(false);
      }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
      Activity activity = getActivity();

      boolean newCheckBoxValue = (Boolean) newValue;

      if (preference == useAppPopupMenuPreference) {
        hideFolderPathInNavigationPreference.setEnabled(newCheckBoxValue);
        hideFolderPathInNavigationPreference.setSelectable(newCheckBoxValue);
        appIconOnRightSidePreference.setEnabled(newCheckBoxValue);
        appIconOnRightSidePreference.setSelectable(newCheckBoxValue);
        hideActionBarInitiallyPreference.setEnabled(newCheckBoxValue);
        hideActionBarInitiallyPreference.setSelectable(newCheckBoxValue);
      } else if (preference == hideAppNamePreference) {
        // The title is only changed while it still contains the short app name, so a title set by
        // another screen is left alone. Checked shows the short name; unchecked shows the full
        // name with the trial suffix added.
        String app_name = activity.getString(R.string.lecturenotesprefs_title);
        String app_name_truncated = app_name.replace("LectureNotes \u2014 ", "");
        if (activity.getTitle().toString().contains(app_name_truncated))
          activity.setTitle(newCheckBoxValue ? app_name_truncated : app_name.replace("LectureNotes", "LectureNotes (Trial Version)"));
      }

      return true;
    }

    final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
          EditableTools.removeSpans(s);

          String search_string = s.toString();

          try {
            getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
                              .edit()
                              .putString("LectureNotesPrefs:searchString", search_string)
                              .apply();

          } catch (Exception ex) {
            // Don't care...
          } catch (Error ex) {}
          try {
            ((BaseAdapter)getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
          } catch (Exception ex) {
            // Don't care...
          } catch (Error ex) {}
        }
      };
  }

}
