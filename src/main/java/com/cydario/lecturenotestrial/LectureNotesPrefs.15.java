package com.cydario.lecturenotestrial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;

public class LectureNotesPrefs extends PreferenceActivity {

	public enum VideoSize {

		_360p, _720p, _1080p

	}

	public enum FrameRate {

		_12fps, _24fps

	}

	public enum PDFPaperFormat {

		Automatic, A4, USLetter, A3, USLedger

	}

	public static class BackupRestorePreference extends PreferenceFragment implements Preference.OnPreferenceClickListener {

		private static final int selectSettingsActivity = 0;
		private Communication communicationShown = null;
		private SettingsAvailabilityAndFile settingsAvailabilityAndFile;
		private Preference restoreSettingsSelectPreference;

		// stores the search string and refreshes the preference list
		final TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {

				// Spans are dropped so only plain text is stored as the search string.
				EditableTools.removeSpans(editable);
				String searchString = editable.toString();
				try {
					getActivity().getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit()
						.putString("LectureNotesPrefs:searchString", searchString).apply();
				} catch (Exception | Error e) {
				}
				// Refreshing the root adapter makes the list re-filter with the new search string.
				try {
					((BaseAdapter)getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
				} catch (Exception | Error e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
			}
		};

		// a settings file is recognised by the root element on its third line
		private static boolean isReadableSettingsFile(File file) {

			boolean readable = false;
			try {
				BufferedReader inputStream = new BufferedReader(new FileReader(file));
				inputStream.readLine();
				inputStream.readLine();
				String line = inputStream.readLine();
				inputStream.close();
				if ((line != null) && line.equals("<lecturenotes>"))
					readable = true;
			} catch (Exception | Error e) {
			}

			return readable;
		}

		public static SettingsAvailabilityAndFile getSettingsAvailabilityAndFile(Context context) {

			File applicationDirectoryFile = ExternalStorage.getFile(context, getSettingsFilename());

			File downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File downloadFile = (downloadDirectory != null) ? new File(downloadDirectory, getSettingsFilename()) : null;
			// The Downloads copy wins only if it is newer than the app-directory copy (or that
			// copy is absent) and passes the third-line check; the app-directory copy is never
			// checked for readability here.
			boolean settingsDownload = (downloadFile != null) && downloadFile.exists() && ((applicationDirectoryFile == null)
				|| (!applicationDirectoryFile.exists()) || (downloadFile.lastModified() > applicationDirectoryFile.lastModified())) &&
				isReadableSettingsFile(downloadFile);

			// NoSettings carries a null file, so callers must not read settingsFile without
			// checking the availability first.
			if (((applicationDirectoryFile != null) && applicationDirectoryFile.exists()) || settingsDownload) {
				if (settingsDownload)
					return new SettingsAvailabilityAndFile(SettingsAvailability.SettingsDownloads, downloadFile);
				else
					return new SettingsAvailabilityAndFile(SettingsAvailability.SettingsAppDirectory, applicationDirectoryFile);
			} else
				return new SettingsAvailabilityAndFile(SettingsAvailability.NoSettings, null);
		}

		private void restoreSettingsDialog(Activity activity, File selectedFile) {

			final File file = selectedFile;
			final boolean fromSelect = file != null;

			Communication.Builder builder = new Communication.Builder(activity);
			builder.setCancelable(true)
				.setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface Dialog, int which) {

							communicationShown = null;

							// A selected file takes precedence over the detected one;
							// settingsAvailabilityAndFile can still be NoSettings with a null
							// file, which the null check below turns into a silent no-op.
							File readFile = (fromSelect) ? file : settingsAvailabilityAndFile.settingsFile;
							if (readFile != null) {
								if (readFile.exists()) {
									if (readPreferences(activity, readFile))
										Snack.makeText(activity, (fromSelect) ? R.string.lecturenotesprefs_restore_settings_select_toast :
											R.string.lecturenotesprefs_restore_settings_toast)
											.show();
									// The selected file is a temporary copy made in
									// onActivityResult, so it is removed whether or not reading
									// succeeded.
									if (fromSelect)
										file.delete();

									// CLEAR_TOP returns to the existing main activity so it is
									// rebuilt with the restored preferences.
									Intent intent = new Intent(activity, LectureNotes.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									try {
										activity.startActivity(intent);
									} catch (Exception | Error e) {
										Snack.makeText(activity, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}
								} else
									Snack.makeText(activity, R.string.lecturenotesprefs_restore_settings_cannot_read_toast, Snack
										.Type.Error).show();
							}
						}
					}).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface Dialog, int which) {

							communicationShown = null;
							// Cancel and dismiss both remove the temporary copy; the exists()
							// check avoids a second delete once OK has already removed it.
							if (fromSelect && file.exists())
								file.delete();
						}
					}).setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface Dialog) {

							communicationShown = null;
							if (fromSelect && file.exists())
								file.delete();
						}
					});

			Communication communication = builder.create();
			communication.setTitle(R.string.lecturenotesprefs_restore_settings_title);

			try {
				LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layoutView;
				switch (getDialogSize(activity)) {

					case 1:
						layoutView = layoutInflater.inflate(R.layout.restoresettings_small1layout, null);
						break;
					case 2:
						layoutView = layoutInflater.inflate(R.layout.restoresettings_small2layout, null);
						break;
					default:
						layoutView = layoutInflater.inflate(R.layout.restoresettings_layout, null);
						break;
				}

				if (fromSelect)
					((TextView)layoutView.findViewById(R.id.lecturenotesprefs_restoresettings_text1)).setText
						(R.string.lecturenotesprefs_restoresettings_text1_select);
				else
					switch (settingsAvailabilityAndFile.settingsAvailability) {

						case SettingsDownloads:
							((TextView)layoutView.findViewById(R.id.lecturenotesprefs_restoresettings_text1)).setText
								(R.string.lecturenotesprefs_restoresettings_text1_download);
							break;

						case NoSettings:
						default: {

							TextView text1 = (TextView)layoutView.findViewById(R.id.lecturenotesprefs_restoresettings_text1);
							TextView text2 = (TextView)layoutView.findViewById(R.id.lecturenotesprefs_restoresettings_text2);
							text1.setText(R.string.lecturenotesprefs_restoresettings_text1_no_file);
							text2.setText(R.string.lecturenotesprefs_restoresettings_text2_no_file);
						}
						break;

						case SettingsAppDirectory:
							break;

					}

				communication.setView(layoutView);
				// Kept so onPause can dismiss the dialog; every button and dismiss path resets it
				// to null.
				communicationShown = communication;
				communication.show();
			} catch (InflateException e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error e2) {
				}
			} catch (Exception | Error e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error e2) {
				}
			}
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {

			Activity activity = getActivity();

			if (preference == restoreSettingsSelectPreference) {
				settingsAvailabilityAndFile = getSettingsAvailabilityAndFile(activity);

				Intent openFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
				openFileIntent.setType("text/xml");

				// The file picker is offered only when no settings file was found and some app can
				// handle the request; otherwise the restore dialog reports what was found.
				if ((settingsAvailabilityAndFile.settingsAvailability == SettingsAvailability.NoSettings) &&
					(activity.getPackageManager().resolveActivity(openFileIntent, PackageManager.MATCH_DEFAULT_ONLY) != null)) {
					try {
						startActivityForResult
							(Intent.createChooser(openFileIntent, getString(R.string.general_import_file_select)),
								selectSettingsActivity);
					} catch (ActivityNotFoundException e) {
						Snack.makeText(activity, R.string.general_import_file_abort_toast, Snack.Type.Error).show();
					} catch (Exception | Error e) {
						Snack.makeText(activity, R.string.general_import_file_abort_toast, Snack.Type.Error).show();
					}
				} else
					restoreSettingsDialog(activity, null);
			}

			return true;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			Activity activity = getActivity();
			settingsAvailabilityAndFile = getSettingsAvailabilityAndFile(activity);

			boolean allowSelectFileSetting = false;
			try {
				Intent openFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
				openFileIntent.setType("text/xml");
				// Must use the same condition as onPreferenceClick, since it decides whether the
				// layout containing "restore_settings_select" is loaded; any failure leaves the
				// picker option hidden.
				allowSelectFileSetting = (settingsAvailabilityAndFile.settingsAvailability == SettingsAvailability.NoSettings) &&
					(activity.getPackageManager().resolveActivity(openFileIntent, PackageManager.MATCH_DEFAULT_ONLY) != null);
			} catch (Exception | Error e) {
			}

			try {
				switch (getDialogSize(activity)) {

					case 1:
						addPreferencesFromResource((allowSelectFileSetting) ? R.xml.settings_small1_backup_restore2 :
							R.xml.settings_small1_backup_restore);
						break;
					case 2:
						addPreferencesFromResource((allowSelectFileSetting) ? R.xml.settings_small2_backup_restore2 :
							R.xml.settings_small2_backup_restore);
						break;
					default:
						addPreferencesFromResource((allowSelectFileSetting) ? R.xml.settings_backup_restore2 :
							R.xml.settings_backup_restore);
				}

				ActionBar actionBar = activity.getActionBar();
				actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
				actionBar.setDisplayShowCustomEnabled(true);
				EditText searchText = (EditText)actionBar.getCustomView().findViewById(R.id.preferencesearch_text);
				String searchString = activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
					.getString("LectureNotesPrefs:searchString", "");
				searchText.setText(searchString);
				// Stored selection bounds are clamped to 0..length of the stored string, e.g. a
				// saved end of 12 with a 5-character string becomes 5, so setSelection cannot
				// throw. The key "searchSelectionEd" must match the one written in onPause.
				searchText.setSelection(
					Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
					.getInt("LectureNotesPrefs:searchSelectionStart", 0), 0), searchString.length()),
					Math.min(Math.max(activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE)
					.getInt("LectureNotesPrefs:searchSelectionEd", 0), 0), searchString.length())
				);
				// Focus is requested only for a non-empty search so an empty field does not pull
				// up the keyboard.
				if (!searchString.isEmpty())
					searchText.requestFocus();
				searchText.addTextChangedListener(textWatcher);
			} catch (Resources.NotFoundException e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error e2) {
				}
				activity.finish();
			} catch (Exception e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error e2) {
				}
				activity.finish();
			} catch (Error e) {
				try {
					Snack.makeText(activity, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error e2) {
				}
				activity.finish();
			}

			// Runs even after a failed inflate above; findPreference is used only when the picker
			// layout was chosen.
			if (allowSelectFileSetting) {
				restoreSettingsSelectPreference = findPreference("restore_settings_select");
				restoreSettingsSelectPreference.setOnPreferenceClickListener(this);
			}
		}

		@Override
		public void onPause() {

			super.onPause();
			Activity activity = getActivity();

			try {
				EditText searchText = (EditText)activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
				// commit() rather than apply() so the selection is written before the activity may
				// be stopped.
				activity.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit()
					.putInt("LectureNotesPrefs:searchSelectionStart", searchText.getSelectionStart())
					.putInt("LectureNotesPrefs:searchSelectionEd", searchText.getSelectionEnd())
					.commit();
			} catch (Exception | Error e) {
			}
			// Dismissing here triggers the dismiss listener, which deletes any temporary selected
			// file.
			if (communicationShown != null) {
				communicationShown.dismiss();
				communicationShown = null;
			}
		}

		@Override
		public void onResume() {

			super.onResume();
			Activity activity = getActivity();

			// On Android O and later the title is set again while the custom search view is shown.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try {
					if ((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0)
						activity.setTitle(R.string.lecturenotesprefs_backup_restore_title);
				} catch (Exception | Error e) {
				}
			}

			try {
				EditText editText = (EditText)activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				// The search field is at most 400 dp wide and never more than half the screen,
				// e.g. 1080 px at density 3 gives min(1200, 540) = 540 px.
				editText.setLayoutParams(new LinearLayout.LayoutParams(Math.min((int)(400 * displayMetrics.density),
					displayMetrics.widthPixels / 2), LinearLayout.LayoutParams.MATCH_PARENT));
			} catch (Exception | Error e) {
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

			if (requestCode == selectSettingsActivity) {
				Activity activity = getActivity();
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = (data != null) ? ContentTools.replaceProblematicUri(data.getData()) : null;
					if (uri != null) {
						// The chosen document is copied into the app directory as "settings.xml"
						// so it can be read as a plain File; this overwrites any existing file of
						// that name there.
						File file = ExternalStorage.getFile(activity, "settings.xml");
						boolean readable = false;
						if (file != null) {
							try {
								// API 29 is where android.os.FileUtils.copy is available; older
								// versions copy manually in 1 MiB chunks.
								if (Build.VERSION.SDK_INT >= 29) {
									InputStream inputStream = activity.getContentResolver().openInputStream(uri);
									OutputStream outputStream = new FileOutputStream(file);

									FileUtils.copy(inputStream, outputStream);

									outputStream.flush();
									outputStream.close();
									inputStream.close();
								} else {

									byte[] buffer = new byte[1048576];
									BufferedInputStream inputStream = new BufferedInputStream(activity.getContentResolver()
										.openInputStream(uri));
									BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));

									// read returns -1 at end of stream; a 0 return also ends the
									// loop.
									for (int i = inputStream.read(buffer, 0, buffer.length); i > 0; i = inputStream.read(buffer,
										0, buffer.length))
										outputStream.write(buffer, 0, i);

									outputStream.flush();
									outputStream.close();
									inputStream.close();
								}
								if (file.exists())
									readable = isReadableSettingsFile(file);

							} catch (FileNotFoundException | SecurityException e) {
								Snack.makeText(activity, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
							} catch (OutOfMemoryError e) {
								try {
									Snack.makeText(activity, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
								} catch (Exception | Error e2) {
								}
							} catch (Exception | Error e) {
								Snack.makeText(activity, R.string.general_import_general_error_toast, Snack.Type.Error).show();
							}
						}

						// Any failed copy or a file without the expected root element is deleted
						// and treated as a cancel.
						if (readable)
							restoreSettingsDialog(activity, file);
						else {
							if ((file != null) && file.exists())
								file.delete();
							Snack.makeText(activity, R.string.lecturenotesprefs_restore_settings_cancel_toast).show();
						}
					} else
						Snack.makeText(activity, R.string.lecturenotesprefs_restore_settings_cancel_toast).show();
				} else if (resultCode == Activity.RESULT_CANCELED)
					Snack.makeText(activity, R.string.lecturenotesprefs_restore_settings_cancel_toast).show();
			}
		}

		public enum SettingsAvailability {

			NoSettings, SettingsDownloads, SettingsAppDirectory

		}

		public static class SettingsAvailabilityAndFile {

			public final SettingsAvailability settingsAvailability;
			public final File settingsFile;

			public SettingsAvailabilityAndFile(SettingsAvailability settingsAvailability, File settingsFile) {

				this.settingsAvailability = settingsAvailability;
				this.settingsFile = settingsFile;
			}

		}
	}
}
