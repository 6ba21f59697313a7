package com.cydario.lecturenotestrial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

@SuppressWarnings("deprecation")
public class LectureNotesPrefs extends PreferenceActivity {
	
	// Shows the storage preferences
	
	public static class StoragePreference extends PreferenceFragment implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {
		
		private Communication communicationShown = null;
		private boolean restartOnPause = false;
		
		private Preference smallerPageCachePreference;
		private Preference largerPageCachePreference;
		private Preference pageBufferPreference;
		private Preference autoSavePreference;
		private Preference autoSaveTimePreference;
		
		@Override
		public boolean onPreferenceChange (Preference preference, Object newValue) {
			final Activity activity = getActivity();
			
			// Every preference wired to this listener is a checkbox, so the new value is always a
			// Boolean.
			final boolean enabled = (Boolean) newValue;
			
			// Smaller and larger page cache exclude each other, and the page buffer cannot be
			// combined with the smaller cache.
			if (preference == smallerPageCachePreference) {
				largerPageCachePreference.setEnabled(!enabled);
				largerPageCachePreference.setSelectable(!enabled);
				pageBufferPreference.setEnabled(!enabled);
				pageBufferPreference.setSelectable(!enabled);
				
				// Each explaining dialog opens only when an option is switched on, never when it
				// is switched off.
				if (enabled) {
					final boolean dialogViewIsDark = getUseDarkTheme(activity);
					
					final Communication.Builder builder = new Communication.Builder(activity);
					builder.setMessage(R.string.lecturenotesprefs_smaller_page_cache_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Clearing the field lets onPause and onSharedPreferenceChanged see
							// that no dialog is open.
							communicationShown = null;
						}
						
					});
					
					final Communication communication = builder.create();
					communication.setTitle(R.string.lecturenotesprefs_smaller_page_cache_title);
					communication.setIcon(!dialogViewIsDark ? R.drawable.ic_dialog_info : R.drawable.ic_dialog_info_dark);
					
					communicationShown = communication;
					communication.show();
				}
			} else if (preference == largerPageCachePreference) {
				smallerPageCachePreference.setEnabled(!enabled);
				smallerPageCachePreference.setSelectable(!enabled);
				
				if (enabled) {
					final boolean dialogViewIsDark = getUseDarkTheme(activity);
					
					final Communication.Builder builder = new Communication.Builder(activity);
					builder.setMessage(R.string.lecturenotesprefs_larger_page_cache_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int id) {
							communicationShown = null;
						}
						
					});
					
					final Communication communication = builder.create();
					communication.setTitle(R.string.lecturenotesprefs_larger_page_cache_title);
					communication.setIcon(!dialogViewIsDark ? R.drawable.ic_dialog_info : R.drawable.ic_dialog_info_dark);
					
					communicationShown = communication;
					communication.show();
				}
			} else if (preference == pageBufferPreference) {
				if (enabled) {
					final boolean dialogViewIsDark = getUseDarkTheme(activity);
					
					final Communication.Builder builder = new Communication.Builder(activity);
					builder.setMessage(R.string.lecturenotesprefs_page_buffer_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int id) {
							communicationShown = null;
						}
						
					});
					
					final Communication communication = builder.create();
					communication.setTitle(R.string.lecturenotesprefs_page_buffer_title);
					communication.setIcon(!dialogViewIsDark ? R.drawable.ic_dialog_info : R.drawable.ic_dialog_info_dark);
					
					communicationShown = communication;
					communication.show();
				}
			} else if (preference == autoSavePreference) {
				// The auto save time matters only while auto save is on.
				autoSaveTimePreference.setEnabled(enabled);
				autoSaveTimePreference.setSelectable(enabled);
			}
			
			return true;
		}
		
		@Override
		public void onCreate (Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			final Activity activity = getActivity();
			
			try {
				// the preference layout depends on the dialog size setting
				final int dialogSize = getDialogSize(activity);
				// Values 1 and 2 pick the compact layouts; any other value falls back to the
				// standard one.
				if (dialogSize == 1) {
					addPreferencesFromResource(R.xml.settings_small1_storage);
				} else if (dialogSize == 2) {
					addPreferencesFromResource(R.xml.settings_small2_storage);
				} else {
					addPreferencesFromResource(R.xml.settings_storage);
				}
				
				final ActionBar actionBar = activity.getActionBar();
				
				actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
				actionBar.setDisplayShowCustomEnabled(true);
				
				final EditText searchEditText = (EditText) actionBar.getCustomView().findViewById(R.id.preferencesearch_text);
				
				final String searchCharSequence = activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("LectureNotesPrefs:searchString", "");
				// The stored selection may be stale or out of range, so it is clamped to
				// 0..length; with an empty string both ends become 0.
				final int searchSelectionStart = Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), searchCharSequence.length());
				// The key spelled "searchSelectionEd" must match the one written in onPause, or
				// the selection end is lost.
				final int searchSelectionEnd = Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), searchCharSequence.length());
				
				searchEditText.setText(searchCharSequence);
				searchEditText.setSelection(searchSelectionStart, searchSelectionEnd);
				
				// Focus goes to the search field only if a search is being restored, so the
				// keyboard does not pop up otherwise.
				if (!searchCharSequence.isEmpty()) {
					searchEditText.requestFocus();
				}
				
				// The watcher is attached after the stored text is set, so restoring the text is
				// not written back as a new search.
				searchEditText.addTextChangedListener(textWatcher);
			} catch (Resources.NotFoundException e) {
				// The notice itself may fail during this error path; that failure is swallowed so
				// finish() is still reached.
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (final Exception f) {
				} catch (final Error f) {
				}
				
				// Without a layout the screen is of no use, so the activity is closed; the
				// preference lookups below then run against whatever was added.
				activity.finish();
			} catch (final Exception e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (final Exception f) {
				} catch (final Error f) {
				}
				
				activity.finish();
			} catch (final Error e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (final Exception f) {
				} catch (final Error f) {
				}
				
				activity.finish();
			}
			
			// These keys must exist in all three layout resources, or the calls on the found
			// preferences fail.
			smallerPageCachePreference = findPreference("smaller_page_cache");
			smallerPageCachePreference.setOnPreferenceChangeListener(this);
			
			largerPageCachePreference = findPreference("larger_page_cache");
			largerPageCachePreference.setOnPreferenceChangeListener(this);
			
			pageBufferPreference = findPreference("page_buffer");
			pageBufferPreference.setOnPreferenceChangeListener(this);
			
			autoSavePreference = findPreference("auto_save");
			autoSavePreference.setOnPreferenceChangeListener(this);
			
			autoSaveTimePreference = findPreference("auto_save_time");
			
			// Restores on creation the same exclusions that onPreferenceChange applies while
			// settings are being toggled.
			if (getSmallerPageCache(activity)) {
				largerPageCachePreference.setEnabled(false);
				largerPageCachePreference.setSelectable(false);
				pageBufferPreference.setEnabled(false);
				pageBufferPreference.setSelectable(false);
			} else if (getLargerPageCache(activity)) {
				smallerPageCachePreference.setEnabled(false);
				smallerPageCachePreference.setSelectable(false);
			}
			
			if (!getAutoSave(activity)) {
				autoSaveTimePreference.setEnabled(false);
				autoSaveTimePreference.setSelectable(false);
			}
		}
		
		@Override
		public void onPause() {
			super.onPause();
			
			final Activity activity = getActivity();
			
			try {
				final EditText searchEditText = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
				
				// Saving the selection uses commit() so it is on disk before another preference
				// fragment's onCreate reads it.
				activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putInt("LectureNotesPrefs:searchSelectionStart", searchEditText.getSelectionStart()).
				putInt("LectureNotesPrefs:searchSelectionEd", searchEditText.getSelectionEnd()).commit();
			} catch (final Exception e) {
			} catch (final Error e) {
			}
			
			// The dialog is bound to this activity and would leak past the pause, so it is
			// dismissed and forgotten here.
			if (communicationShown != null) {
				communicationShown.dismiss();
				communicationShown = null;
			}
			
			// Paired with the registration in onResume; changes made while paused never reach this
			// fragment.
			PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(this);
			
			// A relevant directory change was made but not confirmed in the dialog; restart now so
			// the new storage location takes effect.
			if (restartOnPause) {
				final Intent intent = new Intent(activity, LectureNotes.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					startActivity(intent);
				} catch (final Exception e) {
					Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				} catch (final Error e) {
					Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				}
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();
			
			final Activity activity = getActivity();
			
			// From API 26 on, the title is set only while the custom search view is showing.
			if (Build.VERSION.SDK_INT >= 26) {
				try {
					final ActionBar actionBar = activity.getActionBar();
					if ((actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0) {
						activity.setTitle(R.string.lecturenotesprefs_storage_title);
					}
				} catch (final Exception e) {
				} catch (final Error e) {
				}
			}
			
			try {
				final EditText searchEditText = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
				
				final DisplayMetrics metrics = getResources().getDisplayMetrics();
				// The search field is 400 dp wide but no wider than half the screen; for example,
				// at density 2.0 on a 1080 px screen it becomes min(800, 540) = 540 px.
				final float width = 400 * metrics.density;
				
				searchEditText.setLayoutParams(new LinearLayout.LayoutParams(Math.min((int) width, metrics.widthPixels / 2), ActionBar.LayoutParams.MATCH_PARENT));
			} catch (final Exception e) {
			} catch (final Error e) {
			}
			
			PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this);
		}
		
		@Override
		public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key) {
			if (key == null) {
				return;
			}
			
			final Activity activity = getActivity();
			
			// Only these storage keys can trigger the restart prompt; any other key, and a null
			// key from a cleared store, leaves the screen alone.
			if (    key.equals("app_directory_fallback_method")
				||  key.equals("app_directory_custom_method")
				||  key.equals("app_directory_directory_name")
				||  key.equals("app_directory_full_directory_name")
				||  key.equals("zip_directory_full_directory_name")
				|| (key.equals("zip_directory_use_path") ||
					key.equals("zip_directory_flat_path") ||
					key.equals("zip_directory_remove_notebook_or_folder_name"))   ||   key.equals("pdf_directory_full_directory_name")
				|| (key.equals("pdf_directory_use_path") ||
					key.equals("pdf_directory_flat_path") ||
					key.equals("pdf_directory_remove_notebook_name"))
				   ) {
				
				final boolean fallbackMethod = getFallbackMethod(activity);
				final int customMethod = getCustomMethod(activity);
				final boolean zipDirectoryInUse = !getZIPDirectoryFullDirectoryName(activity).isEmpty();
				final boolean pdfDirectoryInUse = !getPDFDirectoryFullDirectoryName(activity).isEmpty();
				
				// A key counts only when its setting is actually in effect: the custom method only
				// without the fallback method, the directory name only with custom method 0, the
				// full directory name only with custom method 1, and the ZIP or PDF path options
				// only while that export directory is non-empty.
				if (	(key.equals("app_directory_fallback_method")
					 ||  (!fallbackMethod && key.equals("app_directory_custom_method"))
					 ||  (!fallbackMethod && (customMethod == 0) && key.equals("app_directory_directory_name"))
					 ||  (!fallbackMethod && (customMethod == 1) && key.equals("app_directory_full_directory_name"))
					 ||  key.equals("zip_directory_full_directory_name")
					 || (zipDirectoryInUse && (key.equals("zip_directory_use_path") ||
											   key.equals("zip_directory_flat_path") ||
											   key.equals("zip_directory_remove_notebook_or_folder_name")))
					 ||  key.equals("pdf_directory_full_directory_name")
					 || (pdfDirectoryInUse && (key.equals("pdf_directory_use_path") ||
											   key.equals("pdf_directory_flat_path") ||
											   key.equals("pdf_directory_remove_notebook_name")))
					)) {
					
					// At most one dialog at a time; a second relevant change while it is open only
					// sets the restart flag again.
					if (communicationShown == null) {
						final boolean dialogViewIsDark = getUseDarkTheme(activity);
						
						final Communication.Builder builder = new Communication.Builder(activity);
						builder.setMessage(R.string.lecturenotesprefs_directory_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Pressing OK restarts at once, so the flag is cleared to keep
								// onPause from starting the activity a second time.
								communicationShown = null;
								restartOnPause = false;
								final Intent intent = new Intent(activity, LectureNotes.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									startActivity(intent);
								} catch (final Exception e) {
									Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
								} catch (final Error e) {
									Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
								}
							}
							
						});
						
						final Communication communication = builder.create();
						communication.setTitle(R.string.lecturenotesprefs_directory_title);
						communication.setIcon(!dialogViewIsDark ? R.drawable.ic_dialog_info : R.drawable.ic_dialog_info_dark);
						
						communicationShown = communication;
						communication.show();
					}
					
					// Set even when no new dialog opens, so leaving the screen without pressing OK
					// still restarts LectureNotes.
					restartOnPause = true;
				}
			}
		}
		
		final TextWatcher textWatcher = new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				// Spans are stripped so that only plain text is stored as the search string.
				EditableTools.removeSpans(s);
				
				final String searchCharSequence = s.toString();
				
				try {
					// The search string is shared by all preference fragments under one key, so
					// the search carries over between screens.
					getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString", searchCharSequence).apply();
				} catch (final Exception e) {
				} catch (final Error e) {
				}
				
				try {
					((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
				} catch (final Exception e) {
				} catch (final Error e) {
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
		};
		
	}
	
	// Shows the export preferences
	
	public static class ExportPreference extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
		
		private Preference startViewIntentAfterPDFExportPreference;
		private Preference startShareIntentAfterPDFExportPreference;
		
		private Preference exportGeneralSetupPreference;
		private Preference exportEvernoteSetupPreference;
		private Preference exportOneNoteSetupPreference;
		
		@Override
		public boolean onPreferenceChange (Preference preference, Object newValue) {
			final boolean enabled = (Boolean) newValue;
			
			// Switching one on disables the other, so at most one action runs after a PDF export.
			if (preference == startViewIntentAfterPDFExportPreference) {
				startShareIntentAfterPDFExportPreference.setEnabled(!enabled);
				startShareIntentAfterPDFExportPreference.setSelectable(!enabled);
			} else if (preference == startShareIntentAfterPDFExportPreference) {
				startViewIntentAfterPDFExportPreference.setEnabled(!enabled);
				startViewIntentAfterPDFExportPreference.setSelectable(!enabled);
			}
			
			return true;
		}
		
		@Override
		public void onCreate (Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			final Activity activity = getActivity();
			
			try {
				// the preference layout depends on the dialog size setting
				final int dialogSize = getDialogSize(activity);
				if (dialogSize == 1) {
					addPreferencesFromResource(R.xml.settings_small1_export);
				} else if (dialogSize == 2) {
					addPreferencesFromResource(R.xml.settings_small2_export);
				} else {
					addPreferencesFromResource(R.xml.settings_export);
				}
				
				final ActionBar actionBar = activity.getActionBar();
				
				actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
				actionBar.setDisplayShowCustomEnabled(true);
				
				final EditText searchEditText = (EditText) actionBar.getCustomView().findViewById(R.id.preferencesearch_text);
				
				final String searchCharSequence = activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("LectureNotesPrefs:searchString", "");
				final int searchSelectionStart = Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), searchCharSequence.length());
				final int searchSelectionEnd = Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), searchCharSequence.length());
				
				searchEditText.setText(searchCharSequence);
				searchEditText.setSelection(searchSelectionStart, searchSelectionEnd);
				
				if (!searchCharSequence.isEmpty()) {
					searchEditText.requestFocus();
				}
				
				searchEditText.addTextChangedListener(textWatcher);
			} catch (Resources.NotFoundException e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (final Exception f) {
				} catch (final Error f) {
				}
				
				activity.finish();
			} catch (final Exception e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (final Exception f) {
				} catch (final Error f) {
				}
				
				activity.finish();
			} catch (final Error e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (final Exception f) {
				} catch (final Error f) {
				}
				
				activity.finish();
			}
			
			startViewIntentAfterPDFExportPreference = findPreference("start_view_intent_after_pdf_export");
			startViewIntentAfterPDFExportPreference.setOnPreferenceChangeListener(this);
			
			startShareIntentAfterPDFExportPreference = findPreference("start_share_intent_after_pdf_export");
			startShareIntentAfterPDFExportPreference.setOnPreferenceChangeListener(this);
			
			exportGeneralSetupPreference = findPreference("export_general_setup");
			exportEvernoteSetupPreference = findPreference("export_evernote_setup");
			exportOneNoteSetupPreference = findPreference("export_onenote_setup");
			
			// If both are stored as on, the view action wins and the share option is disabled.
			if (getStartViewIntentAfterPDFExport(activity)) {
				startShareIntentAfterPDFExportPreference.setEnabled(false);
				startShareIntentAfterPDFExportPreference.setSelectable(false);
			} else if (getStartShareIntentAfterPDFExport(activity)) {
				startViewIntentAfterPDFExportPreference.setEnabled(false);
				startViewIntentAfterPDFExportPreference.setSelectable(false);
			}
			
			// Setup entries whose export target is not available are shown but cannot be selected.
			if (!NotebookExportGeneralActivity.isAvailable(activity)) {
				exportGeneralSetupPreference.setEnabled(false);
				exportGeneralSetupPreference.setSelectable(false);
			}
			
			if (!NotebookExportEvernoteActivity.isAvailable(activity)) {
				exportEvernoteSetupPreference.setEnabled(false);
				exportEvernoteSetupPreference.setSelectable(false);
			}
			
			if (!NotebookExportOneNoteActivity.isAvailable(activity)) {
				exportOneNoteSetupPreference.setEnabled(false);
				exportOneNoteSetupPreference.setSelectable(false);
			}
		}
		
		@Override
		public void onPause() {
			super.onPause();
			
			final Activity activity = getActivity();
			
			try {
				final EditText searchEditText = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
				
				// Uses the same keys as the storage screen, so the search selection is shared
				// across the screens.
				activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putInt("LectureNotesPrefs:searchSelectionStart", searchEditText.getSelectionStart()).
				putInt("LectureNotesPrefs:searchSelectionEd", searchEditText.getSelectionEnd()).commit();
			} catch (final Exception e) {
			} catch (final Error e) {
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();
			
			final Activity activity = getActivity();
			
			if (Build.VERSION.SDK_INT >= 26) {
				try {
					final ActionBar actionBar = activity.getActionBar();
					if ((actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0) {
						activity.setTitle(R.string.lecturenotesprefs_export_title);
					}
				} catch (final Exception e) {
				} catch (final Error e) {
				}
			}
			
			try {
				final EditText searchEditText = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
				
				final DisplayMetrics metrics = getResources().getDisplayMetrics();
				final float width = 400 * metrics.density;
				
				searchEditText.setLayoutParams(new LinearLayout.LayoutParams(Math.min((int) width, metrics.widthPixels / 2), ActionBar.LayoutParams.MATCH_PARENT));
			} catch (final Exception e) {
			} catch (final Error e) {
			}
		}
		
		final TextWatcher textWatcher = new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				EditableTools.removeSpans(s);
				
				final String searchCharSequence = s.toString();
				
				try {
					getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString", searchCharSequence).apply();
				} catch (final Exception e) {
				} catch (final Error e) {
				}
				
				try {
					((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
				} catch (final Exception e) {
				} catch (final Error e) {
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
		};
		
	}
	
}
