package com.cydario.lecturenotestrial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

public class LectureNotesPrefs extends PreferenceActivity
{
    public static class DisplayPreference extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
                                                                               SharedPreferences.OnSharedPreferenceChangeListener
    {
        private static final String FRAGMENT_DISPLAY_PREFERENCE = "com.cydario.lecturenotestrial.LectureNotesPrefs$DisplayPreference";
        
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            
            final Activity activity = getActivity();
            
            try
            {
                int dialogSize = getDialogSize(activity);
                
                // Sizes 1 and 2 load smaller layouts. Every other value, including 0, loads the
                // full layout.
                switch (dialogSize)
                {
                case 1:
                    addPreferencesFromResource(R.xml.settings_small1_display);
                    break;
                case 2:
                    addPreferencesFromResource(R.xml.settings_small2_display);
                    break;
                default:
                    addPreferencesFromResource(R.xml.settings_display);
                    break;
                }
                
                ActionBar actionBar = activity.getActionBar();
                actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
                actionBar.setDisplayShowCustomEnabled(true);
                
                EditText searchText = (EditText)actionBar.getCustomView().findViewById(R.id.preferencesearch_text);
                final SharedPreferences sharedPreferencesFinally = activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE);
                String searchString = sharedPreferencesFinally.getString("LectureNotesPrefs:searchString", "");
                searchText.setText(searchString);
                // The saved selection is clamped to 0..length of the restored text, because a
                // stored position may exceed a shorter string. For example, a saved start of 12
                // with "page" gives 4.
                int selectionStart = Math.min(Math.max(sharedPreferencesFinally.getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), searchString.length());
                // The key is spelled "searchSelectionEd" here and in onPause, so both places must
                // be changed together.
                int selectionEnd = Math.min(Math.max(sharedPreferencesFinally.getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), searchString.length());
                searchText.setSelection(selectionStart, selectionEnd);
                if (!searchString.isEmpty())
                {
                    searchText.requestFocus();
                }
                searchText.addTextChangedListener(textWatcher);
            }
            catch (Resources.NotFoundException e)
            {
                try
                {
                    Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception e2)
                {
                }
                catch (Error e2)
                {
                }
                activity.finish();
            }
            catch (Exception e)
            {
                try
                {
                    Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception e2)
                {
                }
                catch (Error e2)
                {
                }
                activity.finish();
            }
            catch (Error e)
            {
                try
                {
                    Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception e2)
                {
                }
                catch (Error e2)
                {
                }
                activity.finish();
            }
            
            // This runs after the catch blocks as well, so a failed inflate that calls finish()
            // can still reach here. findPreference may then return null.
            useDarkThemePreference = findPreference("use_dark_theme");
            useDarkThemePreference.setOnPreferenceChangeListener(this);
            hideNavigationBarPreference = findPreference("hide_system_bar");
            hideNavigationBarPreference.setOnPreferenceChangeListener(this);
            useElaborateIconsPreference = findPreference("use_elaborate_icons");
            useElaborateIconsPreference.setOnPreferenceChangeListener(this);
            
            // Below API level 19 the summary is swapped for a version that describes the limited
            // behaviour on those systems.
            if (Build.VERSION.SDK_INT < 19)
            {
                hideNavigationBarPreference.setSummary(R.string.lecturenotesprefs_hide_navigation_bar_hcicsjb_summary);
            }
        }
        
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue)
        {
            final Activity activity = getActivity();
            // All three listened preferences are boolean, so the cast holds only while no other
            // kind of preference registers this listener.
            final boolean newBooleanValue = (Boolean)newValue;
            if (preference == useDarkThemePreference)
            {
                // The switch is made unselectable so it cannot be toggled again before the app
                // restarts.
                useDarkThemePreference.setSelectable(false);
                final boolean useDarkTheme = getUseDarkTheme(activity);
                if (Build.VERSION.SDK_INT >= 31)
                {
                    try
                    {
                        // The splash theme is picked from the theme read before the change. With a
                        // light theme read, the dark logo theme is set, and with a dark theme
                        // read, 0 clears it. This follows the new value, as long as the stored
                        // setting still holds the old one.
                        activity.getSplashScreen().setSplashScreenTheme(useDarkTheme ? 0 : R.style.Theme_Dark_Logo);
                    }
                    catch (Exception e)
                    {
                    }
                    catch (Error e)
                    {
                    }
                }
                Communication.Builder alertDialogBuilderWithTitleAndIcon;
                alertDialogBuilderWithTitleAndIcon = new Communication.Builder(activity);
                alertDialogBuilderWithTitleAndIcon.setMessage(R.string.lecturenotesprefs_use_dark_theme_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Clearing restartOnPause before starting the activity stops onPause from
                        // launching LectureNotes a second time.
                        communicationShown = null;
                        restartOnPause = false;
                        Intent intent = new Intent(activity, LectureNotes.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try
                        {
                            startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                        }
                        catch (Error e)
                        {
                            Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                        }
                    }
                });
                Communication alertDialog = alertDialogBuilderWithTitleAndIcon.create();
                
                alertDialog.setTitle(R.string.lecturenotesprefs_use_dark_theme_title2);
                alertDialog.setIcon(!useDarkTheme ? R.drawable.ic_dialog_info : R.drawable.ic_dialog_info_dark);
                communicationShown = alertDialog;
                alertDialog.show();
                // This is set after show(), so leaving the screen without pressing OK still
                // restarts the app in onPause and applies the theme.
                restartOnPause = true;
            }
            else if (preference == useElaborateIconsPreference)
            {
                // Icon files are cleared only on the first toggle per fragment instance. Later
                // toggles in the same session do no work.
                if (useElaborateIconsFirstTime)
                {
                    for (String notebookName : Notebook.getAllNotebooks(activity))
                    {
                        // Passing null for each notebook and folder clears the stored icon, so it
                        // is drawn again in the new style.
                        Notebook.writeIconBitmapToFile(activity, notebookName, null);
                    }
                    for (String folderName : Folder.getAllFolders(activity))
                    {
                        Folder.writeIconBitmapToFile(activity, folderName, null);
                    }
                    // App shortcuts exist from API level 25, so only then are the icons of the
                    // seven recent notebooks rebuilt and the shortcuts refreshed.
                    if (Build.VERSION.SDK_INT >= 25)
                    {
                        final SharedPreferences preferences = activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE);
                        String openedRecently0 = preferences.getString("NotebooksBoard:openedRecently0", "");
                        String openedRecently1 = preferences.getString("NotebooksBoard:openedRecently1", "");
                        String openedRecently2 = preferences.getString("NotebooksBoard:openedRecently2", "");
                        String openedRecently3 = preferences.getString("NotebooksBoard:openedRecently3", "");
                        String openedRecently4 = preferences.getString("NotebooksBoard:openedRecently4", "");
                        String openedRecently5 = preferences.getString("NotebooksBoard:openedRecently5", "");
                        String openedRecently6 = preferences.getString("NotebooksBoard:openedRecently6", "");
                        String[] openedRecently = new String[] { openedRecently0, openedRecently1, openedRecently2, openedRecently3, openedRecently4, openedRecently5, openedRecently6 };
                        for (int i = 0; i < openedRecently.length; ++i)
                        {
                            // Empty slots and names that no longer refer to a notebook are
                            // skipped.
                            if ((!openedRecently[i].isEmpty()) && Notebook.isNotebook(activity, openedRecently[i]))
                            {
                                NotebookFolderIcon.getNotebookIcon(activity, new Notebook(activity, true, openedRecently[i]), newBooleanValue);
                            }
                        }
                        NotebooksBoardActivity.updateShortcutInfo(activity);
                    }
                    useElaborateIconsFirstTime = false;
                }
            }
            else if (preference == hideNavigationBarPreference)
            {
                if (newBooleanValue)
                {
                    // Hiding the navigation bar gets a warning only below API level 19. Switching
                    // it off never shows a dialog.
                    if (Build.VERSION.SDK_INT < 19)
                    {
                        final boolean useDarkTheme = getUseDarkTheme(activity);
                        Communication.Builder alertDialogBuilderWithTitleAndIcon;
                        alertDialogBuilderWithTitleAndIcon = new Communication.Builder(activity);
                        alertDialogBuilderWithTitleAndIcon.setMessage(R.string.lecturenotesprefs_hide_navigation_bar_hcicsjb_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                communicationShown = null;
                            }
                        });
                        Communication alertDialog = alertDialogBuilderWithTitleAndIcon.create();
                        alertDialog.setTitle(R.string.lecturenotesprefs_hide_navigation_bar_title);
                        alertDialog.setIcon(!useDarkTheme ? R.drawable.ic_dialog_info : R.drawable.ic_dialog_info_dark);
                        communicationShown = alertDialog;
                        alertDialog.show();
                    }
                }
            }
            return true;
        }
        
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            // A null key is possible when preferences are cleared, so it is ignored.
            if (key == null) return;
            final Activity activity = getActivity();
            if (key.equals("dialog_size"))
            {
                // A change of dialog size reopens the display page with CLEAR_TOP and no
                // animation. This reloads the size-specific XML while keeping the pane mode and
                // the dark or light activity.
                if (activity instanceof PreferenceActivity)
                {
                    final PreferenceActivity preferenceActivity = (PreferenceActivity)activity;
                    boolean useDarkTheme = getUseDarkTheme(activity);
                    boolean singlePane = preferenceActivity.onIsHidingHeaders() || !preferenceActivity.onIsMultiPane();
                    final Intent intent = new Intent(activity, useDarkTheme ? LectureNotesPrefsDark.class : LectureNotesPrefs.class);
                    intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, DisplayPreference.FRAGMENT_DISPLAY_PREFERENCE);
                    intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, singlePane);
                    if (Build.VERSION.SDK_INT >= 14)
                    {
                        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, R.string.lecturenotesprefs_display_title);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try
                    {
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                    catch (Exception e)
                    {
                        Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                    }
                    catch (Error e)
                    {
                        Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                    }
                }
            }
            else if (key.equals("app_display_orientation"))
            {
                // The orientation is stored as a string. Values 1 to 4 map to fixed orientations
                // and all others release the lock. A value that is not a number throws
                // NumberFormatException.
                int appDisplayOrientation = Integer.parseInt(sharedPreferences.getString("app_display_orientation", "0"));
                switch (appDisplayOrientation)
                {
                case 1:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case 2:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case 3:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case 4:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                default:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        }
        
        @Override
        public void onResume()
        {
            super.onResume();
            final Activity activity = getActivity();
            if (Build.VERSION.SDK_INT >= 26)
            {
                try
                {
                    // From API level 26 the title is set again, but only while the custom search
                    // view is shown.
                    if ((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0)
                    {
                        activity.setTitle(R.string.lecturenotesprefs_display_title);
                    }
                }
                catch (Exception e)
                {
                }
                catch (Error e)
                {
                }
            }
            try
            {
                EditText searchText = (EditText)activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // The search field is capped at 400 dp or half the screen width, whichever is
                // smaller. For example, at density 2.0 on a 1080 px wide screen this gives
                // min(800, 540) = 540 px.
                searchText.setLayoutParams(new LinearLayout.LayoutParams(Math.min((int)(400.0f * metrics.density), metrics.widthPixels / 2), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            catch (Exception e)
            {
            }
            catch (Error e)
            {
            }
            // The listener is registered here and removed in onPause, so it receives changes only
            // while the fragment is in the foreground.
            PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this);
        }
        
        @Override
        public void onPause()
        {
            super.onPause();
            final Activity activity = getActivity();
            try
            {
                EditText searchText = (EditText)activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
                // commit() writes synchronously, so the selection is stored before the fragment
                // may be destroyed.
                activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putInt("LectureNotesPrefs:searchSelectionStart", searchText.getSelectionStart()).putInt("LectureNotesPrefs:searchSelectionEd", searchText.getSelectionEnd()).commit();
            }
            catch (Exception e)
            {
            }
            catch (Error e)
            {
            }
            // An open dialog is dismissed so it does not outlive the activity window.
            if (communicationShown != null)
            {
                communicationShown.dismiss();
                communicationShown = null;
            }
            PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(this);
            // If the theme dialog was left without OK, the app still restarts here so the new
            // theme takes effect.
            if (restartOnPause)
            {
                Intent intent = new Intent(activity, LectureNotes.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try
                {
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                }
                catch (Error e)
                {
                    Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                }
            }
        }
        
        private Preference useDarkThemePreference, hideNavigationBarPreference, useElaborateIconsPreference;
        private boolean useElaborateIconsFirstTime = true;
        private boolean restartOnPause = false;
        private Communication communicationShown = null;
        // stores the search string and refreshes the preference list on every edit
        final TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // Spans are removed from the text before it is stored as a plain string.
                EditableTools.removeSpans(s);
                String searchString = s.toString();
                try
                {
                    // The string key is shared by every settings page, so the search text carries
                    // over between them.
                    DisplayPreference.this.getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString", searchString).apply();
                }
                catch (Exception e)
                {
                }
                catch (Error e)
                {
                }
                try
                {
                    ((BaseAdapter)DisplayPreference.this.getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
                }
                catch (Exception e)
                {
                }
                catch (Error e)
                {
                }
            }
        };
    }
    
    public static class InputPreference extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
                                                                              SharedPreferences.OnSharedPreferenceChangeListener
    {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue)
        {
            final Activity activity = getActivity();
            final boolean newBooleanValue = (Boolean)newValue;
            // Each flag takes the incoming value for the preference being changed and the stored
            // value for all others, because the new value has not been saved yet when this
            // listener runs.
            boolean enableStylus = stylusOnlyHardwareSupported && (preference == useStylusPreference ? newBooleanValue : getUseStylus(activity));
            boolean enableSoftwareEmulation = preference == useStylusSoftwareEmulationPreference ? newBooleanValue : getUseStylusSoftwareEmulation(activity);
            boolean enablePalmRejection = preference == heuristicPalmRejectionPreference ? newBooleanValue : getHeuristicPalmRejection(activity);
            boolean enableInputZone = preference == provideInputZonePreference ? newBooleanValue : getProvideInputZone(activity);
            boolean enableSafeZone = preference == provideSafeZonePreference ? newBooleanValue : getProvideSafeZone(activity);
            boolean enableOneFingerScrolling = preference == allowOneFingerScrollingPreference ? newBooleanValue : getAllowOneFingerScrolling(activity);
            boolean enableTwoFingersScrolling = preference == allowTwoFingersScrollingPreference ? newBooleanValue : getAllowTwoFingersScrolling(activity);
            boolean enableTwoFingersZooming = preference == allowTwoFingersZoomingPreference ? newBooleanValue : getAllowTwoFingersZooming(activity);
            
            // The stylus switch is usable only while software emulation, palm rejection, input
            // zone and safe zone are all off, so these input modes exclude each other.
            boolean isUseStylusPreferenceEnabled = !(enableSoftwareEmulation || enablePalmRejection || enableInputZone || enableSafeZone);
            boolean isTreatMouseAsStylusEnabled = isUseStylusPreferenceEnabled && enableStylus; 
            
            // Software emulation, palm rejection, input zone and safe zone each stay usable only
            // while every other input mode is off. Turning one on greys out the rest until it is
            // turned off again.
            boolean isUseStylusSoftwareEmulationPreferenceEnabled = !enableStylus && !(enablePalmRejection || enableInputZone || enableSafeZone);
            boolean isUseStylusSoftwareEmulationSizePreferenceEnabled = isUseStylusSoftwareEmulationPreferenceEnabled && enableSoftwareEmulation;
            
            boolean isPalmRejectionPreferenceEnabled = !enableStylus && !enableSoftwareEmulation && !(enableInputZone || enableSafeZone);
            boolean isPalmRejectionSetupPreferenceEnabled = isPalmRejectionPreferenceEnabled && enablePalmRejection;
            
            boolean isInputZonePreferenceEnabled = !enableStylus && !enableSoftwareEmulation && !enablePalmRejection && !enableSafeZone;
            boolean isInputZoneSetupPreferenceEnabled = isInputZonePreferenceEnabled && enableInputZone;
            
            boolean isSafeZonePreferenceEnabled = !enableStylus && !enableSoftwareEmulation && !enablePalmRejection && !enableInputZone;
            // The safe zone setup also opens while the input zone setup is usable and the stored
            // input zone safe zone flag is set, even if the safe zone itself is off.
            boolean isSafeZoneSetupPreferenceEnabled = isSafeZonePreferenceEnabled && enableSafeZone ||
                    isInputZoneSetupPreferenceEnabled && getInputZoneSafeZone(activity);
            
            // one finger scrolling is only selectable with stylus input or its software emulation
            boolean isAllowOneFingerScrollingEnabled = enableStylus || enableSoftwareEmulation;
            // two fingers scrolling is selectable when one finger scrolling is off, or without stylus input when palm rejection is off
            boolean isAllowTwoFingersScrollingEnabled = isAllowOneFingerScrollingEnabled ? !enableOneFingerScrolling : !enablePalmRejection;
            boolean isAllowTwoFingersScrollingContinueOneFingerEnabled = isAllowTwoFingersScrollingEnabled && enableTwoFingersScrolling;
            
            // Two finger zooming is blocked only while palm rejection is both selectable and on.
            boolean isAllowTwoFingersZoomingEnabled = !(isPalmRejectionPreferenceEnabled && enablePalmRejection);
            // Double click zooming becomes usable as soon as any gesture that moves the page is
            // both usable and on.
            boolean isAllowDoubleClickZoomingEnabled = isInputZonePreferenceEnabled && enableInputZone || isAllowOneFingerScrollingEnabled && enableOneFingerScrolling || isAllowTwoFingersScrollingEnabled && enableTwoFingersScrolling || isAllowTwoFingersZoomingEnabled && enableTwoFingersZooming;
            boolean isTwoFingersGestureSetupEnabled = isAllowTwoFingersScrollingEnabled && enableTwoFingersScrolling || isAllowTwoFingersZoomingEnabled && enableTwoFingersZooming;
            // One finger erasing needs stylus input or its emulation, and is blocked while one
            // finger scrolling is on, since both would claim the same touch.
            boolean isAllowOneFingerErasingEnabled = (enableStylus || enableSoftwareEmulation) && !enableOneFingerScrolling;
            
            useStylusPreference.setEnabled(isUseStylusPreferenceEnabled);
            useStylusPreference.setSelectable(isUseStylusPreferenceEnabled);
            treatMouseAsStylusPreference.setEnabled(isTreatMouseAsStylusEnabled);
            treatMouseAsStylusPreference.setSelectable(isTreatMouseAsStylusEnabled);
            useStylusSoftwareEmulationPreference.setEnabled(isUseStylusSoftwareEmulationPreferenceEnabled);
            useStylusSoftwareEmulationPreference.setSelectable(isUseStylusSoftwareEmulationPreferenceEnabled);
            useStylusSoftwareEmulationSizePreference.setEnabled(isUseStylusSoftwareEmulationSizePreferenceEnabled);
            useStylusSoftwareEmulationSizePreference.setSelectable(isUseStylusSoftwareEmulationSizePreferenceEnabled);
            heuristicPalmRejectionPreference.setEnabled(isPalmRejectionPreferenceEnabled);
            heuristicPalmRejectionPreference.setSelectable(isPalmRejectionPreferenceEnabled);
            heuristicPalmRejectionSetupPreference.setEnabled(isPalmRejectionSetupPreferenceEnabled);
            heuristicPalmRejectionSetupPreference.setSelectable(isPalmRejectionSetupPreferenceEnabled);
            provideInputZonePreference.setEnabled(isInputZonePreferenceEnabled);
            provideInputZonePreference.setSelectable(isInputZonePreferenceEnabled);
            inputZoneSetupPreference.setEnabled(isInputZoneSetupPreferenceEnabled);
            inputZoneSetupPreference.setSelectable(isInputZoneSetupPreferenceEnabled);
            provideSafeZonePreference.setEnabled(isSafeZonePreferenceEnabled);
            provideSafeZonePreference.setSelectable(isSafeZonePreferenceEnabled);
            safeZoneSetupPreference.setEnabled(isSafeZoneSetupPreferenceEnabled);
            safeZoneSetupPreference.setSelectable(isSafeZoneSetupPreferenceEnabled);
            useStylusButtonPreference.setEnabled(stylusButtonSupported);
            useStylusButtonPreference.setSelectable(stylusButtonSupported);
            allowOneFingerScrollingPreference.setEnabled(isAllowOneFingerScrollingEnabled);
            allowOneFingerScrollingPreference.setSelectable(isAllowOneFingerScrollingEnabled);
            allowTwoFingersScrollingPreference.setEnabled(isAllowTwoFingersScrollingEnabled);
            allowTwoFingersScrollingPreference.setSelectable(isAllowTwoFingersScrollingEnabled);
            allowTwoFingersScrollingContinueOneFingerPreference.setEnabled(isAllowTwoFingersScrollingContinueOneFingerEnabled);
            allowTwoFingersScrollingContinueOneFingerPreference.setSelectable(isAllowTwoFingersScrollingContinueOneFingerEnabled);
            allowTwoFingersZoomingPreference.setEnabled(isAllowTwoFingersZoomingEnabled);
            allowTwoFingersZoomingPreference.setSelectable(isAllowTwoFingersZoomingEnabled);
            allowDoubleClickZoomingPreference.setEnabled(isAllowDoubleClickZoomingEnabled);
            allowDoubleClickZoomingPreference.setSelectable(isAllowDoubleClickZoomingEnabled);
            twoFingersGestureSetupPreference.setEnabled(isTwoFingersGestureSetupEnabled);
            twoFingersGestureSetupPreference.setSelectable(isTwoFingersGestureSetupEnabled);
            allowOneFingerErasingPreference.setEnabled(isAllowOneFingerErasingEnabled);
            allowOneFingerErasingPreference.setSelectable(isAllowOneFingerErasingEnabled);
            
            // The explanation dialog appears only when a mode is switched on, never when it is
            // switched off. For the stylus it also needs API level 14 or higher.
            if (preference == useStylusPreference && enableStylus && Build.VERSION.SDK_INT >= 14 ||
                    preference == useStylusSoftwareEmulationPreference && enableSoftwareEmulation ||
                    preference == heuristicPalmRejectionPreference && enablePalmRejection ||
                    preference == provideInputZonePreference && enableInputZone ||
                    preference == provideSafeZonePreference && enableSafeZone)
            {
                final boolean useDarkTheme = getUseDarkTheme(activity);
                // The trailing 0 cannot be reached, because the if above admits only these five
                // preferences.
                int messageId = preference == useStylusPreference
                        ? R.string.lecturenotesprefs_use_stylus_android4_message
                        : preference == useStylusSoftwareEmulationPreference
                            ? R.string.lecturenotesprefs_use_stylus_software_emulation_message
                            : preference == heuristicPalmRejectionPreference
                                ? R.string.lecturenotesprefs_heuristic_palm_rejection_message
                                : preference == provideInputZonePreference
                                    ? R.string.lecturenotesprefs_provide_input_zone_message
                                    : preference == provideSafeZonePreference
                                        ? R.string.lecturenotesprefs_provide_safe_zone_message
                                        : 0;
                Communication.Builder alertDialogBuilderWithTitleAndIcon;
                alertDialogBuilderWithTitleAndIcon = new Communication.Builder(activity);
                alertDialogBuilderWithTitleAndIcon.setMessage(messageId).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        communicationShown = null;
                    }
                });
                Communication alertDialog = alertDialogBuilderWithTitleAndIcon.create();
                alertDialog.setTitle(R.string.lecturenotesprefs_input_general_settings_title);
                alertDialog.setIcon(!useDarkTheme ? R.drawable.ic_dialog_info : R.drawable.ic_dialog_info_dark);
                communicationShown = alertDialog;
                alertDialog.show();
            }
            // Returning true always lets the change be saved. The enabling logic above only greys
            // out the other entries.
            return true;
        }
        
        private boolean stylusOnlyHardwareSupported = false;
        private Preference useStylusPreference, useStylusSoftwareEmulationPreference,
                useStylusSoftwareEmulationSizePreference, heuristicPalmRejectionPreference,
                heuristicPalmRejectionSetupPreference, provideInputZonePreference,
                inputZoneSetupPreference, provideSafeZonePreference, safeZoneSetupPreference,
                allowOneFingerScrollingPreference, allowTwoFingersScrollingPreference,
                allowTwoFingersScrollingContinueOneFingerPreference, allowTwoFingersZoomingPreference,
                allowDoubleClickZoomingPreference, twoFingersGestureSetupPreference,
                allowOneFingerErasingPreference;
        private boolean stylusButtonSupported = false;
        private Preference treatMouseAsStylusPreference;
        private Preference hoverSetupPreference;
        private Preference ignoreInputWindowFrame;
        private Preference useStylusButtonPreference;
        private Communication communicationShown = null;
        // stores the search string and refreshes the preference list on every edit
        final TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                EditableTools.removeSpans(s);
                String searchString = s.toString();
                try
                {
                    InputPreference.this.getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString", searchString).apply();
                }
                catch (Exception e)
                {
                }
                catch (Error e)
                {
                }
                try
                {
                    ((BaseAdapter)InputPreference.this.getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
                }
                catch (Exception e)
                {
                }
                catch (Error e)
                {
                }
            }
        };
    }
}
