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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

public class LectureNotesPrefs extends PreferenceActivity {
	
	 /**
	 *  The import preference page.
	 *
	 */
	
	public static class ImportPreference extends PreferenceFragment
			implements Preference.OnPreferenceChangeListener {
		
		private Preference importKeepAspectRatioOfImportedPagesPreference;
		private Preference importAutoRotateImportedPagePreference;
		private Preference importAutoRotateClockwiseImportedPagePreference;
		private Preference importPDFSetupPreference;
		private Preference importPDFLayerSetupPreference;
		private Preference importPDFCropPreference;
		private Preference importPDFOpenNotebookPreference;
		private Preference importUseAShMemPreference;
		
		
		
		@Override
		public boolean onPreferenceChange(
				final Preference pref,
				final Object newValue) {
			// Both listened preferences are switches, so the new value is always a Boolean;
			// registering this listener on a non-boolean preference would make this cast throw.
			final boolean isChecked = (Boolean) newValue;
			if (pref == importKeepAspectRatioOfImportedPagesPreference) {
				this.importAutoRotateImportedPagePreference.setEnabled(isChecked);
				this.importAutoRotateImportedPagePreference.setSelectable(isChecked);
				// The clockwise option depends on both switches, so its state is recomputed from
				// the stored auto-rotate value rather than taken from this change alone.
				final boolean autoRotateIsChecked =
					LectureNotesPrefs.getAutoRotateImportedPages(this.getActivity());
				this.importAutoRotateClockwiseImportedPagePreference.setEnabled(
					isChecked && autoRotateIsChecked);
				this.importAutoRotateClockwiseImportedPagePreference.setSelectable(
					isChecked && autoRotateIsChecked);
			} else if (pref == importAutoRotateImportedPagePreference) {
				this.importAutoRotateClockwiseImportedPagePreference.setEnabled(isChecked);
				this.importAutoRotateClockwiseImportedPagePreference.setSelectable(isChecked);
			}
			// Returning true lets the new value be stored; the listener only adjusts dependent
			// preferences.
			return true;
		}
		
		
		
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			try {
				switch (LectureNotesPrefs.getDialogSize(this.getActivity())) {
					case 1:
						this.addPreferencesFromResource(R.xml.settings_small1_import);
						break;
					case 2:
						this.addPreferencesFromResource(R.xml.settings_small2_import);
						break;
					case 0:
					default:
						this.addPreferencesFromResource(R.xml.settings_import);
						break;
				}
				final ActionBar actionBar = this.getActivity().getActionBar();
				actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
				actionBar.setDisplayShowCustomEnabled(true);
				final EditText searchText =
					(EditText) (actionBar.getCustomView().findViewById(R.id.preferencesearch_text));
				final String searchString =
					this.getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
						.getString("LectureNotesPrefs:searchString", "");
				searchText.setText(searchString);
				// Clamps each stored selection end to [0, searchString.length()], so a negative
				// value or one saved for a longer string cannot make setSelection throw; e.g. a
				// stored start of 7 with a 4-character string becomes 4.
				searchText.setSelection(Math.min(Math.max(this.getActivity()
						.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
						.getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), searchString
						.length()), Math.min(Math.max(this.getActivity()
						.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
						.getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), searchString
						.length()));
				// A non-empty restored search gets focus so the user can keep editing it.
				if (!searchString.isEmpty()) searchText.requestFocus();
				// The listener is added after setText so restoring the saved search does not write
				// it back or refresh the list again.
				searchText.addTextChangedListener(this.textWatcher);
			} catch (Resources.NotFoundException ex) { // if the layout cannot be inflated
				try {
					Snack.makeText(this.getActivity(),
						R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
					.show();
				} catch (Exception | Error ex1) {}
				this.getActivity().finish();
			} catch (Exception ex) { // if the layout cannot be inflated
				try {
					Snack.makeText(this.getActivity(),
						R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
					.show();
				} catch (Exception | Error ex1) {}
				this.getActivity().finish();
			} catch (Error ex) { // if the layout cannot be inflated
				try {
					Snack.makeText(this.getActivity(),
						R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
					.show();
				} catch (Exception | Error ex1) {}
				this.getActivity().finish();
			}
			
			
			// This runs even after a failed inflation above, when finish() has been called;
			// findPreference then returns null and these calls throw.
			this.importKeepAspectRatioOfImportedPagesPreference =
				findPreference("keep_aspect_ratio_of_imported_pages");
			this.importKeepAspectRatioOfImportedPagesPreference
				.setOnPreferenceChangeListener(this);
			
			this.importAutoRotateImportedPagePreference =
				findPreference("auto_rotate_imported_pages");
			this.importAutoRotateImportedPagePreference
				.setOnPreferenceChangeListener(this);
			
			this.importAutoRotateClockwiseImportedPagePreference =
				findPreference("auto_rotate_clockwise_imported_pages");
			
			this.importPDFSetupPreference = findPreference("import_pdf_setup");
			this.importPDFLayerSetupPreference = findPreference("import_pdf_layer_setup");
			this.importPDFCropPreference = findPreference("import_pdf_crop");
			this.importPDFOpenNotebookPreference = findPreference("import_pdf_open_notebook");
			
			this.importUseAShMemPreference = findPreference("import_pdf_ashmem");
			
			
			// The dependent states are set from the stored values here and afterwards only updated
			// by onPreferenceChange, so both places must keep the same rules.
			if (!LectureNotesPrefs.getKeepAspectRatioOfImportedPages(this.getActivity())) {
				this.importAutoRotateImportedPagePreference.setEnabled(false);
				this.importAutoRotateImportedPagePreference.setSelectable(false);
				this.importAutoRotateClockwiseImportedPagePreference.setEnabled(false);
				this.importAutoRotateClockwiseImportedPagePreference.setSelectable(false);
			}
			
			if (!LectureNotesPrefs.getAutoRotateImportedPages(this.getActivity())) {
				this.importAutoRotateClockwiseImportedPagePreference.setEnabled(false);
				this.importAutoRotateClockwiseImportedPagePreference.setSelectable(false);
			}
			
			
			// Below API 13 shared memory import is not offered at all, and the summary is replaced
			// to say so.
			if (Build.VERSION.SDK_INT < 13) {
				this.importUseAShMemPreference.setSummary(
					R.string.lecturenotesprefs_import_pdf_ashmem_hc1_summary);
				this.importUseAShMemPreference.setEnabled(false);
				this.importUseAShMemPreference.setSelectable(false);
			} else if (((Build.VERSION.SDK_INT < 24) &&
					!Extensions.PDFView.isAvailable(this.getActivity()))
					|| ((Build.VERSION.SDK_INT >= 24) &&
					!(Extensions.PDFView.isAShMemAvailable(this.getActivity())
					&& Extensions.PDFView.canHandleContentUri(this.getActivity())))) {
				this.importPDFSetupPreference.setEnabled(false);
				this.importPDFSetupPreference.setSelectable(false);
				this.importPDFLayerSetupPreference.setEnabled(false);
				this.importPDFLayerSetupPreference.setSelectable(false);
				this.importPDFCropPreference.setEnabled(false);
				this.importPDFCropPreference.setSelectable(false);
				this.importPDFOpenNotebookPreference.setEnabled(false);
				this.importPDFOpenNotebookPreference.setSelectable(false);
				this.importUseAShMemPreference.setEnabled(false);
				this.importUseAShMemPreference.setSelectable(false);
			} else if (!Extensions.PDFView.isAShMemAvailable(this.getActivity())
					|| (Build.VERSION.SDK_INT >= 24)) {
				this.importUseAShMemPreference.setEnabled(false);
				this.importUseAShMemPreference.setSelectable(false);
			}
		}
		
		
		
		final TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(final Editable e) {
				// Spans from pasted or suggested text are stripped so only plain characters are
				// stored and searched.
				EditableTools.removeSpans(e);
				final String searchString = e.toString();
				try {
					// The search string is shared by all preference pages through the same key, so
					// it survives switching pages; apply() writes it without blocking typing.
					ImportPreference.this.getActivity()
						.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
						.edit()
						.putString("LectureNotesPrefs:searchString", searchString)
						.apply();
				} catch (Exception | Error ex) {}
				try {
					// Refreshing the root adapter makes the list rebuild with the new search
					// string.
					final BaseAdapter adapter = ((BaseAdapter)
						ImportPreference.this.getPreferenceScreen().getRootAdapter());
					adapter.notifyDataSetChanged();
				} catch (Exception | Error ex) {}
			}
			
			@Override
			public void beforeTextChanged(
					final CharSequence s,
					final int start,
					final int count,
					final int after) {
				return;
			}
			
			@Override
			public void onTextChanged(
					final CharSequence s,
					final int start,
					final int before,
					final int count) {
				return;
			}
		};
		
		
		
		@Override
		public void onPause() {
			super.onPause();
			try {
				final EditText searchText =
					(EditText) (this.getActivity().getActionBar().getCustomView().findViewById(
						R.id.preferencesearch_text));
				// commit() writes synchronously so the selection is stored before the next page
				// reads it in onCreate; the key name "searchSelectionEd" must match the one read
				// there.
				this.getActivity()
					.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
					.edit()
					.putInt("LectureNotesPrefs:searchSelectionStart",
						searchText.getSelectionStart())
					.putInt("LectureNotesPrefs:searchSelectionEd",
						searchText.getSelectionEnd())
					.commit();
			} catch (Exception | Error ex) {} // nothing critical
		}
		
		
		
		@Override
		public void onResume() {
			super.onResume();
			// From API 26 on the title is set again while the custom search view is shown.
			if (Build.VERSION.SDK_INT >= 26) {
				try {
					if ((this.getActivity().getActionBar().getDisplayOptions()
							& ActionBar.DISPLAY_SHOW_CUSTOM) != 0) {
						this.getActivity().setTitle(R.string.lecturenotesprefs_import_title);
					}
				} catch (Exception | Error ex) {} // nothing critical
			}
			try {
				final EditText searchText =
					(EditText) (this.getActivity().getActionBar().getCustomView().findViewById(
						R.id.preferencesearch_text));
				final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
				// The search field is at most 400 dp wide and never wider than half the screen;
				// e.g. at density 2.0 on a 1080 px screen, min(800, 540) gives 540 px.
				searchText.setLayoutParams(new LinearLayout.LayoutParams(
					Math.min((int) (400.0f * metrics.density), metrics.widthPixels / 2),
					ViewGroup.LayoutParams.MATCH_PARENT));
			} catch (Exception | Error ex) {} // nothing critical
		}
	}
	  
	  
	  
	
	
	 /**
	 *  The tools preference page.
	 *
	 */
	
	public static class ToolsPreference extends PreferenceFragment
			implements Preference.OnPreferenceChangeListener {
		
		private Preference autoScrollPagePreference;
		private Preference autoScrollPageSetupPreference;
		private Preference allowDoubleClickOnCustomPencils;
		private Preference quickCustomPencilSettings;
		
		private Communication communicationShown = null;
		
		
		
		@Override
		public boolean onPreferenceChange(
				final Preference pref,
				final Object newValue) {
			// Both listened preferences are switches, so the new value is always a Boolean.
			final boolean isChecked = (Boolean) newValue;
			if (pref == autoScrollPagePreference) {
				this.autoScrollPageSetupPreference.setEnabled(isChecked);
				this.autoScrollPageSetupPreference.setSelectable(isChecked);
				final Activity activity = this.getActivity();
				// Turning on auto scroll while pages are aligned and not free floating shows a
				// hint; the dialog is kept so onPause can dismiss it.
				if (isChecked && !LectureNotesPrefs.getFreeFloatingPages(activity)
						&& LectureNotesPrefs.getAlignPages(activity)) {
					final boolean darkTheme = LectureNotesPrefs.getUseDarkTheme(activity);
					final Communication.Builder builder =
						new Communication.Builder(activity);
					builder.setMessage(R.string.lecturenotesprefs_align_pages_and_auto_scroll_page_message)
						.setCancelable(false)
						.setPositiveButton(R.string.general_OK,
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								// Cleared on OK so onPause does not dismiss a dialog that is
								// already closed.
								ToolsPreference.this.communicationShown = null;
							}
						});
					final Communication alert = builder.create();
					alert.setTitle(R.string.general_hint);
					alert.setIcon(darkTheme ?
						R.drawable.ic_dialog_info_dark : R.drawable.ic_dialog_info);
					this.communicationShown = alert;
					alert.show();
				}
			} else if (pref == this.allowDoubleClickOnCustomPencils) {
				this.quickCustomPencilSettings.setEnabled(isChecked);
				this.quickCustomPencilSettings.setSelectable(isChecked);
			}
			return true;
		}
		
		
		
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			final Activity activity = this.getActivity();
			
			try {
				switch (LectureNotesPrefs.getDialogSize(activity)) {
					case 1:
						this.addPreferencesFromResource(R.xml.settings_small1_tools);
						break;
					case 2:
						this.addPreferencesFromResource(R.xml.settings_small2_tools);
						break;
					case 0:
					default:
						this.addPreferencesFromResource(R.xml.settings_tools);
						break;
				}
				final ActionBar actionBar = activity.getActionBar();
				actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
				actionBar.setDisplayShowCustomEnabled(true);
				final EditText searchText =
					(EditText) (actionBar.getCustomView().findViewById(R.id.preferencesearch_text));
				final String searchString =
					activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
						.getString("LectureNotesPrefs:searchString", "");
				searchText.setText(searchString);
				// Clamps each stored selection end to [0, searchString.length()], so a negative
				// value or one saved for a longer string cannot make setSelection throw; e.g. a
				// stored start of 7 with a 4-character string becomes 4.
				searchText.setSelection(Math.min(Math.max(activity
						.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
						.getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), searchString
						.length()), Math.min(Math.max(activity
						.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
						.getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), searchString
						.length()));
				if (!searchString.isEmpty()) searchText.requestFocus();
				searchText.addTextChangedListener(this.textWatcher);
			} catch (Resources.NotFoundException ex) { // if the layout cannot be inflated
				try {
					Snack.makeText(activity,
						R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
					.show();
				} catch (Exception | Error ex1) {}
				activity.finish();
			} catch (Exception ex) { // if the layout cannot be inflated
				try {
					Snack.makeText(activity,
						R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
					.show();
				} catch (Exception | Error ex1) {}
				activity.finish();
			} catch (Error ex) { // if the layout cannot be inflated
				try {
					Snack.makeText(activity,
						R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
					.show();
				} catch (Exception | Error ex1) {}
				activity.finish();
			}
			
			// These stored input settings decide whether only the input zone is used, which
			// disables auto scrolling below.
			final boolean useStylus = LectureNotesPrefs.getUseStylus(activity);
			final boolean useStylusEmulation = LectureNotesPrefs.getUseStylusSoftwareEmulation(activity);
			final boolean heuristicPalmRejection = LectureNotesPrefs.getHeuristicPalmRejection(activity);
			final boolean provideSafeZone = LectureNotesPrefs.getProvideSafeZone(activity);
			final boolean provideInputZone = LectureNotesPrefs.getProvideInputZone(activity);
			
			// only the input zone is used, with no stylus and no palm rejection
			final boolean onlyInputZone =
				!useStylus
				&& !useStylusEmulation
				&& !heuristicPalmRejection
				&& !provideSafeZone
				&& provideInputZone;
			
			
			this.autoScrollPagePreference = findPreference("auto_forward_page");
			this.autoScrollPagePreference.setOnPreferenceChangeListener(this);
			
			this.autoScrollPageSetupPreference = findPreference("auto_forward_page_setup");
			
			this.allowDoubleClickOnCustomPencils =
				findPreference("allow_double_click_on_custom_pencils");
			this.allowDoubleClickOnCustomPencils.setOnPreferenceChangeListener(this);
			
			this.quickCustomPencilSettings =
				findPreference("quick_custom_pencil_settings");
			
			
			// With only the input zone, auto scroll cannot be changed, and its setup is disabled
			// whatever its stored value.
			if (onlyInputZone) {
				this.autoScrollPagePreference.setEnabled(false);
				this.autoScrollPagePreference.setSelectable(false);
			}
			
			if (onlyInputZone
					|| !LectureNotesPrefs.getAutoScrollPage(activity)) {
				this.autoScrollPageSetupPreference.setEnabled(false);
				this.autoScrollPageSetupPreference.setSelectable(false);
			}
			
			// The quick settings depend on double click being allowed, matching
			// onPreferenceChange.
			if (!LectureNotesPrefs.getAllowDoubleClickOnCustomPencils(activity)) {
				this.quickCustomPencilSettings.setEnabled(false);
				this.quickCustomPencilSettings.setSelectable(false);
			}
		}
		
		
		
		final TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(final Editable e) {
				EditableTools.removeSpans(e);
				final String searchString = e.toString();
				try {
					ToolsPreference.this.getActivity()
						.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
						.edit()
						.putString("LectureNotesPrefs:searchString", searchString)
						.apply();
				} catch (Exception | Error ex) {}
				try {
					final BaseAdapter adapter = ((BaseAdapter)
						ToolsPreference.this.getPreferenceScreen().getRootAdapter());
					adapter.notifyDataSetChanged();
				} catch (Exception | Error ex) {}
			}
			
			@Override
			public void beforeTextChanged(
					final CharSequence s,
					final int start,
					final int count,
					final int after) {
				return;
			}
			
			@Override
			public void onTextChanged(
					final CharSequence s,
					final int start,
					final int before,
					final int count) {
				return;
			}
		};
		
		
		
		@Override
		public void onPause() {
			super.onPause();
			final Activity activity = this.getActivity();
			try {
				final EditText searchText =
					(EditText) (activity.getActionBar().getCustomView().findViewById(
						R.id.preferencesearch_text));
				// commit() stores the selection at once so the next page can restore it in
				// onCreate.
				activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
					.edit()
					.putInt("LectureNotesPrefs:searchSelectionStart",
						searchText.getSelectionStart())
					.putInt("LectureNotesPrefs:searchSelectionEd",
						searchText.getSelectionEnd())
					.commit();
			} catch (Exception | Error ex) {} // nothing critical
			// An open hint dialog is dismissed when the page pauses so it is not left attached to
			// a window that goes away.
			if (this.communicationShown != null) {
				this.communicationShown.dismiss();
				this.communicationShown = null;
			}
		}
		
		
		
		@Override
		public void onResume() {
			super.onResume();
			final Activity activity = this.getActivity();
			if (Build.VERSION.SDK_INT >= 26) {
				try {
					if ((activity.getActionBar().getDisplayOptions()
							& ActionBar.DISPLAY_SHOW_CUSTOM) != 0) {
						activity.setTitle(R.string.lecturenotesprefs_tools_title);
					}
				} catch (Exception | Error ex) {} // nothing critical
			}
			try {
				final EditText searchText =
					(EditText) (activity.getActionBar().getCustomView().findViewById(
						R.id.preferencesearch_text));
				final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
				// The search field is at most 400 dp wide and never wider than half the screen
				// width.
				searchText.setLayoutParams(new LinearLayout.LayoutParams(
					Math.min((int) (400.0f * metrics.density), metrics.widthPixels / 2),
					ViewGroup.LayoutParams.MATCH_PARENT));
			} catch (Exception | Error ex) {} // nothing critical
		}
	}
}
