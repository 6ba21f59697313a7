package com.cydario.lecturenotestrial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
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

    public static enum VideoSize {
        _360p, _720p, _1080p
    }

    public static class WidgetExtensionsPreference extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

        private Preference widgetSetupPreference;
        private Preference restartRecordingsPreference;
        private Preference recordInHigherQualityPreference;
        private Preference displayRecordingDuration;
        private Preference smallerVideoSizePreference;
        private Preference largerVideoSizePreference;
        private Preference lowerVideoFrameRatePreference;
        private Preference displayOnlyOnePageVideoPreference;
        private Preference keepAspectRatioOfDisplayVideoPreference;
        private Preference hideUIElementsVideoPreference;
        private Preference videoLayerSetupPreference;
        private Preference displayVideoDurationPreference;
        private Preference offsetTimeSetupPreference;
        private Preference shareMP4ContainerFilePreference;
        private Preference swapUVPreference;
        private Preference displayOnlyOnePagePresentationPreference;
        private Preference keepAspectRatioOfDisplayPresentationPreference;
        private Preference hideUIElementsPresentationPreference;
        private Preference presentationLayerSetupPreference;
        private Preference displayPresentationDurationPreference;

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Only checkbox-style preferences get this listener (smaller/larger video size and the
            // two display-only-one-page switches), so newValue is always a Boolean here. Attaching
            // it to a non-boolean preference would throw ClassCastException.
            boolean isChecked = (Boolean) newValue;
            // Smaller and larger video size exclude each other: checking one disables the other,
            // and unchecking re-enables it. The same rule is applied at startup from the stored
            // video size.
            if (preference == smallerVideoSizePreference) {
                largerVideoSizePreference.setEnabled(!isChecked);
                largerVideoSizePreference.setSelectable(!isChecked);
            } else if (preference == largerVideoSizePreference) {
                smallerVideoSizePreference.setEnabled(!isChecked);
                smallerVideoSizePreference.setSelectable(!isChecked);
            } else if (preference == displayOnlyOnePageVideoPreference) {
                keepAspectRatioOfDisplayVideoPreference.setEnabled(!isChecked);
                keepAspectRatioOfDisplayVideoPreference.setSelectable(!isChecked);
                hideUIElementsVideoPreference.setEnabled(!isChecked);
                hideUIElementsVideoPreference.setSelectable(!isChecked);
            } else if (preference == displayOnlyOnePagePresentationPreference) {
                keepAspectRatioOfDisplayPresentationPreference.setEnabled(!isChecked);
                keepAspectRatioOfDisplayPresentationPreference.setSelectable(!isChecked);
                hideUIElementsPresentationPreference.setEnabled(!isChecked);
                hideUIElementsPresentationPreference.setSelectable(!isChecked);
            }
            // Returning true lets the framework persist the new value. The enable/disable changes
            // above are only side effects on the UI.
            return true;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final Activity parent = getActivity();
            try {
                // Choose the layout variant by dialog size: 1 and 2 select the small variants, and
                // any other value uses the full layout. All variants must define the same
                // preference keys, because findPreference below dereferences them without null
                // checks.
                switch (LectureNotesPrefs.getDialogSize(parent)) {
                case 1:
                    addPreferencesFromResource(R.xml.settings_small1_widget_extensions);
                    break;
                case 2:
                    addPreferencesFromResource(R.xml.settings_small2_widget_extensions);
                    break;
                default:
                    addPreferencesFromResource(R.xml.settings_widget_extensions);
                    break;
                }
                ActionBar actionBar = parent.getActionBar();
                actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
                actionBar.setDisplayShowCustomEnabled(true);
                EditText editTextView = (EditText) actionBar.getCustomView().findViewById(R.id.preferencesearch_text);
                // The search text is shared through one key by all preference screens, so typing
                // on one screen carries over to the next.
                String searchString = parent.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("LectureNotesPrefs:searchString", "");
                editTextView.setText(searchString);
                // Clamp each stored offset to 0..searchString.length() before use, because
                // setSelection throws on an index outside the text. A stale offset can exceed the
                // current length, e.g. stored 12 for a 5-character string becomes 5. The end key
                // is spelled "searchSelectionEd" here and in onPause, so both places must change
                // together.
                editTextView.setSelection(
                    Math.min(Math.max(parent.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), searchString.length()),
                    Math.min(Math.max(parent.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), searchString.length())
                );
                // Focus the field only when a search is active, so an empty field does not grab
                // focus and the soft keyboard.
                if (!searchString.isEmpty()) {
                    editTextView.requestFocus();
                }
                // Add the watcher after setText, so restoring the saved text does not write it
                // back or trigger a needless refresh.
                editTextView.addTextChangedListener(textWatcher);
            } catch (Resources.NotFoundException ex) {
                try { Snack.makeText(parent, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show(); } catch (Exception|Error ex2) {}
                parent.finish();
            } catch (Exception|Error ex) {
                try { Snack.makeText(parent, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show(); } catch (Exception|Error ex2) {}
                parent.finish();
            }
            // These lookups run even after the catch above has called finish(). If inflation
            // failed, findPreference returns null, and the listener calls below would throw.
            widgetSetupPreference = findPreference("widget_setup");
            restartRecordingsPreference = findPreference("restart_recordings");
            recordInHigherQualityPreference = findPreference("record_in_higher_quality");
            displayRecordingDuration = findPreference("display_recording_duration");
            smallerVideoSizePreference = findPreference("smaller_video_size");
            smallerVideoSizePreference.setOnPreferenceChangeListener(this);
            largerVideoSizePreference = findPreference("larger_video_size");
            largerVideoSizePreference.setOnPreferenceChangeListener(this);
            lowerVideoFrameRatePreference = findPreference("lower_video_frame_rate");
            displayOnlyOnePageVideoPreference = findPreference("display_only_one_page_video");
            displayOnlyOnePageVideoPreference.setOnPreferenceChangeListener(this);
            keepAspectRatioOfDisplayVideoPreference = findPreference("keep_aspect_ratio_of_display");
            hideUIElementsVideoPreference = findPreference("hide_ui_elements");
            videoLayerSetupPreference = findPreference("video_layer_setup");
            displayVideoDurationPreference = findPreference("display_video_duration");
            offsetTimeSetupPreference = findPreference("offset_time_setup");
            shareMP4ContainerFilePreference = findPreference("share_mp4_container_file");
            swapUVPreference = findPreference("swap_uv");
            keepAspectRatioOfDisplayPresentationPreference = findPreference("keep_aspect_ratio_of_display_presentation");
            displayOnlyOnePagePresentationPreference = findPreference("display_only_one_page_presentation");
            displayOnlyOnePagePresentationPreference.setOnPreferenceChangeListener(this);
            hideUIElementsPresentationPreference = findPreference("hide_ui_elements_presentation");
            presentationLayerSetupPreference = findPreference("presentation_layer_setup");
            displayPresentationDurationPreference = findPreference("display_presentation_duration");
            // When shortcuts and widgets are turned off, widget setup is locked.
            if (parent.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("LectureNotes:noLauncherShortcutsOrWidgets", false)) {
                widgetSetupPreference.setEnabled(false);
                widgetSetupPreference.setSelectable(false);
            }
            // From Android N on, the recordings extension must also accept content URIs; before N,
            // being installed is enough. If either check fails, every recording option is locked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? !Extensions.LectureRecordings.isAvailable(parent) || !Extensions.LectureRecordings.canHandleContentUri(parent)
                    : !Extensions.LectureRecordings.isAvailable(parent)) {
                restartRecordingsPreference.setEnabled(false);
                restartRecordingsPreference.setSelectable(false);
                recordInHigherQualityPreference.setEnabled(false);
                recordInHigherQualityPreference.setSelectable(false);
                displayRecordingDuration.setEnabled(false);
                displayRecordingDuration.setSelectable(false);
            }
            // Same availability rule for the videos extension. If it is not usable, every video
            // option is locked, and the stored-state rules in the else branch are skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? !Extensions.LectureVideos.isAvailable(parent) || !Extensions.LectureVideos.canHandleContentUri(parent)
                    : !Extensions.LectureVideos.isAvailable(parent)) {
                smallerVideoSizePreference.setEnabled(false);
                smallerVideoSizePreference.setSelectable(false);
                largerVideoSizePreference.setEnabled(false);
                largerVideoSizePreference.setSelectable(false);
                lowerVideoFrameRatePreference.setEnabled(false);
                lowerVideoFrameRatePreference.setSelectable(false);
                displayOnlyOnePageVideoPreference.setEnabled(false);
                displayOnlyOnePageVideoPreference.setSelectable(false);
                keepAspectRatioOfDisplayVideoPreference.setEnabled(false);
                keepAspectRatioOfDisplayVideoPreference.setSelectable(false);
                hideUIElementsVideoPreference.setEnabled(false);
                hideUIElementsVideoPreference.setSelectable(false);
                videoLayerSetupPreference.setEnabled(false);
                videoLayerSetupPreference.setSelectable(false);
                displayVideoDurationPreference.setEnabled(false);
                displayVideoDurationPreference.setSelectable(false);
                offsetTimeSetupPreference.setEnabled(false);
                offsetTimeSetupPreference.setSelectable(false);
                swapUVPreference.setEnabled(false);
                swapUVPreference.setSelectable(false);
            } else {
                // Lock the direction that cannot go further: at 360p "larger" is disabled, and at
                // 1080p "smaller" is disabled. At 720p both stay active.
                VideoSize videoQuality = LectureNotesPrefs.getVideoSize(parent);
                if (videoQuality == VideoSize._360p) {
                    largerVideoSizePreference.setEnabled(false);
                    largerVideoSizePreference.setSelectable(false);
                } else if (videoQuality == VideoSize._1080p) {
                    smallerVideoSizePreference.setEnabled(false);
                    smallerVideoSizePreference.setSelectable(false);
                }
                if (LectureNotesPrefs.getDisplayOnlyOnePageInVideo(parent)) {
                    keepAspectRatioOfDisplayVideoPreference.setEnabled(false);
                    keepAspectRatioOfDisplayVideoPreference.setSelectable(false);
                    hideUIElementsVideoPreference.setEnabled(false);
                    hideUIElementsVideoPreference.setSelectable(false);
                }
                // Swapping U and V is only offered when the chosen encoder (after skipped ones are
                // taken out) is one flagged as problematic.
                if (!VideoEncoder.problematicEncoder(VideoEncoder.getSkipEncoders(parent))) {
                    swapUVPreference.setEnabled(false);
                    swapUVPreference.setSelectable(false);
                }
            }
            // Below JELLY_BEAN_MR2 the option is locked and gets a summary explaining why. From
            // that level on, it depends on multiplexing support in the videos extension and, from
            // N, on content-URI handling.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                shareMP4ContainerFilePreference.setSummary(R.string.lecturenotesprefs_share_mp4_container_file_hcicsjb1_summary);
                shareMP4ContainerFilePreference.setEnabled(false);
                shareMP4ContainerFilePreference.setSelectable(false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? !Extensions.LectureVideos.isMultiplexAvailable(parent) || !Extensions.LectureVideos.canHandleContentUri(parent)
                    : !Extensions.LectureVideos.isMultiplexAvailable(parent)) {
                shareMP4ContainerFilePreference.setEnabled(false);
                shareMP4ContainerFilePreference.setSelectable(false);
            }
            // When presentations are unavailable, every presentation option is locked. Otherwise
            // the one-page rule from onPreferenceChange is applied to the stored value.
            if (!Extensions.LecturePresentations.isAvailable(parent)) {
                displayOnlyOnePagePresentationPreference.setEnabled(false);
                displayOnlyOnePagePresentationPreference.setSelectable(false);
                keepAspectRatioOfDisplayPresentationPreference.setEnabled(false);
                keepAspectRatioOfDisplayPresentationPreference.setSelectable(false);
                hideUIElementsPresentationPreference.setEnabled(false);
                hideUIElementsPresentationPreference.setSelectable(false);
                presentationLayerSetupPreference.setEnabled(false);
                presentationLayerSetupPreference.setSelectable(false);
                displayPresentationDurationPreference.setEnabled(false);
                displayPresentationDurationPreference.setSelectable(false);
            } else {
                if (LectureNotesPrefs.getDisplayOnlyOnePageInPresentation(parent)) {
                    keepAspectRatioOfDisplayPresentationPreference.setEnabled(false);
                    keepAspectRatioOfDisplayPresentationPreference.setSelectable(false);
                    hideUIElementsPresentationPreference.setEnabled(false);
                    hideUIElementsPresentationPreference.setSelectable(false);
                }
            }
        }

        /**
         * Saves each edit as the shared search string and tells the root adapter to refresh, so
         * the list re-filters on every keystroke.
         */
        final TextWatcher textWatcher = new TextWatcher() {

            public void afterTextChanged(Editable text) {
                // Remove spans, e.g. from pasted text or the IME, so only plain text is stored and
                // compared.
                EditableTools.removeSpans(text);
                String newSearchString = text.toString();
                // apply() writes in the background on each keystroke. The guard covers a detached
                // fragment, where getActivity() returns null.
                try { WidgetExtensionsPreference.this.getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString", newSearchString).apply(); } catch (Exception|Error ex) {}
                try { ((BaseAdapter) WidgetExtensionsPreference.this.getPreferenceScreen().getRootAdapter()).notifyDataSetChanged(); } catch (Exception|Error ex) {}
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        };

        @Override
        public void onPause() {
            super.onPause();
            Activity parent = getActivity();
            try {
                EditText editTextView = (EditText) parent.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
                // commit() writes synchronously, so the selection is saved before the next
                // screen's onCreate reads it back.
                parent.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit()
                    .putInt("LectureNotesPrefs:searchSelectionStart", editTextView.getSelectionStart())
                    .putInt("LectureNotesPrefs:searchSelectionEd", editTextView.getSelectionEnd())
                .commit();
            } catch (Exception|Error ex) {}
        }

        @Override
        public void onResume() {
            super.onResume();
            Activity parent = getActivity();
            // From Android O on, set the title again while the custom search view is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // set the title again while the custom search view is shown
                try { if ((parent.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0) parent.setTitle(R.string.lecturenotesprefs_widget_extensions_title); } catch (Exception|Error ex) {}
            }
            try {
                EditText editTextView = (EditText) parent.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // The search field is 400dp wide but never more than half the screen width. For
                // example, at density 2.0 on a 720px screen, min(800, 360) gives 360px.
                editTextView.setLayoutParams(new LinearLayout.LayoutParams(Math.min((int) (400 * metrics.density), metrics.widthPixels / 2), LinearLayout.LayoutParams.MATCH_PARENT));
            } catch (Exception|Error ex) {}
        }

    }

    /**
     * Same search-bar handling as WidgetExtensionsPreference; only the layout resources and the
     * extension-dependent options differ.
     */
    public static class SearchPreference extends PreferenceFragment {

        private Preference includeRecordingNamesIntoSearchPreference;
        private Preference includeVideoNamesIntoSearchPreference;
        private Preference includeRecordingNamesIntoGlobalSearchPreference;
        private Preference includeVideoNamesIntoGlobalSearchPreference;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final Activity parent = getActivity();
            try {
                // Pick the layout variant by dialog size as in WidgetExtensionsPreference. All
                // variants must contain the four keys looked up below.
                switch (LectureNotesPrefs.getDialogSize(parent)) {
                case 1:
                    addPreferencesFromResource(R.xml.settings_small1_search);
                    break;
                case 2:
                    addPreferencesFromResource(R.xml.settings_small2_search);
                    break;
                default:
                    addPreferencesFromResource(R.xml.settings_search);
                    break;
                }
                ActionBar actionBar = parent.getActionBar();
                actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
                actionBar.setDisplayShowCustomEnabled(true);
                EditText editTextView = (EditText) actionBar.getCustomView().findViewById(R.id.preferencesearch_text);
                String searchString = parent.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("LectureNotesPrefs:searchString", "");
                editTextView.setText(searchString);
                // Clamp the saved selection to the current text length, because setSelection
                // throws when given an out-of-range index.
                editTextView.setSelection(
                    Math.min(Math.max(parent.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), searchString.length()),
                    Math.min(Math.max(parent.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), searchString.length())
                );
                if (!searchString.isEmpty()) {
                    editTextView.requestFocus();
                }
                editTextView.addTextChangedListener(textWatcher);
            } catch (Resources.NotFoundException ex) {
                try { Snack.makeText(parent, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show(); } catch (Exception|Error ex2) {}
                parent.finish();
            } catch (Exception|Error ex) {
                try { Snack.makeText(parent, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show(); } catch (Exception|Error ex2) {}
                parent.finish();
            }
            // These lookups run even after finish() in the catch above. They are null if inflation
            // failed.
            includeRecordingNamesIntoSearchPreference = findPreference("include_recording_names_into_search");
            includeVideoNamesIntoSearchPreference = findPreference("include_video_names_into_search");
            includeRecordingNamesIntoGlobalSearchPreference = findPreference("include_recording_names_into_global_search");
            includeVideoNamesIntoGlobalSearchPreference = findPreference("include_video_names_into_global_search");
            // Recording names can only be searched when the recordings extension is usable. From N
            // on, this also requires content-URI handling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? !Extensions.LectureRecordings.isAvailable(parent) || !Extensions.LectureRecordings.canHandleContentUri(parent)
                    : !Extensions.LectureRecordings.isAvailable(parent)) {
                includeRecordingNamesIntoSearchPreference.setEnabled(false);
                includeRecordingNamesIntoSearchPreference.setSelectable(false);
                includeRecordingNamesIntoGlobalSearchPreference.setEnabled(false);
                includeRecordingNamesIntoGlobalSearchPreference.setSelectable(false);
            }
            // Video names follow the same rule, based on the videos extension.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? !Extensions.LectureVideos.isAvailable(parent) || !Extensions.LectureVideos.canHandleContentUri(parent)
                    : !Extensions.LectureVideos.isAvailable(parent)) {
                includeVideoNamesIntoSearchPreference.setEnabled(false);
                includeVideoNamesIntoSearchPreference.setSelectable(false);
                includeVideoNamesIntoGlobalSearchPreference.setEnabled(false);
                includeVideoNamesIntoGlobalSearchPreference.setSelectable(false);
            }
        }

        final TextWatcher textWatcher = new TextWatcher() {

            public void afterTextChanged(Editable text) {
                EditableTools.removeSpans(text);
                String newSearchString = text.toString();
                // Shared search key, written in the background on each edit. The guard covers a
                // detached fragment.
                try { SearchPreference.this.getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString", newSearchString).apply(); } catch (Exception|Error ex) {}
                try { ((BaseAdapter) SearchPreference.this.getPreferenceScreen().getRootAdapter()).notifyDataSetChanged(); } catch (Exception|Error ex) {}
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        };

        @Override
        public void onPause() {
            super.onPause();
            Activity parent = getActivity();
            try {
                EditText editTextView = (EditText) parent.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
                // A synchronous commit, so the next screen's onCreate sees the saved selection.
                parent.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit()
                    .putInt("LectureNotesPrefs:searchSelectionStart", editTextView.getSelectionStart())
                    .putInt("LectureNotesPrefs:searchSelectionEd", editTextView.getSelectionEnd())
                .commit();
            } catch (Exception|Error ex) {}
        }

        @Override
        public void onResume() {
            super.onResume();
            Activity parent = getActivity();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // set the title again while the custom search view is shown
                try { if ((parent.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0) parent.setTitle(R.string.lecturenotesprefs_search_title); } catch (Exception|Error ex) {}
            }
            try {
                EditText editTextView = (EditText) parent.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Width is min(400dp, half the screen width), the same sizing as in
                // WidgetExtensionsPreference.
                editTextView.setLayoutParams(new LinearLayout.LayoutParams(Math.min((int) (400 * metrics.density), metrics.widthPixels / 2), LinearLayout.LayoutParams.MATCH_PARENT));
            } catch (Exception|Error ex) {}
        }

    }

}
