/*
 * Shows where the app keeps its data: the app's first external files directory, a second one if
 * the device reports it, a folder name under the external storage root, or a full path.
 * onCreateDialogView loads the stored fallback flag, custom method, folder name and full path,
 * normalises them, checks the matching radio button, then disables every control and shows an
 * error toast, so the dialog only displays the loaded choice. The radio listener and the two text
 * watchers keep fallbackMethod, customMethod, customMethodFlag, appDirname and appFullDirname in
 * step with the widgets. On a positive close, onDialogClosed checks that the chosen directory can
 * be created and written, falls back to the standard directory if not, and stores the four values.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

public class AppDirectoryDialogPreference extends SearchableDialogPreference {
	private static final String TAG = "LectureNotes";
	private static final boolean log = false;

	private final Context context;
	private boolean fullScreen = false;

	/**
	 * Absolute paths of the first and second external files directories; empty means unavailable,
	 * which hides the second option and turns off matching a saved path against it.
	 */
	private String appDirAbsolutePath = "";
	private String appDir2AbsolutePath = "";

	/**
	 * True selects the standard external files directory and takes precedence over customMethod
	 * wherever both are checked.
	 */
	private boolean fallbackMethod = true;
	/**
	 * 0 means appDirname is a folder under the external storage root, 1 means appFullDirname is an
	 * absolute path.
	 */
	private int customMethod = 0;
	/**
	 * Set with customMethod 1 when the second external files directory is chosen; onDialogClosed
	 * then replaces appFullDirname with appDir2AbsolutePath.
	 */
	private boolean customMethodFlag = false;
	private String appDirname = "";
	private String appFullDirname = "";

	private RadioButton	standard = null;
	private RadioButton	standard2 = null;
	private RadioButton	custom = null;
	private EditText customName = null;
	private RadioButton	customFull = null;
	private EditText customFullName = null;
	private TextView info = null;

	@SuppressWarnings("UnusedDeclaration")
	public AppDirectoryDialogPreference(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.context = c;
	}

	@SuppressWarnings("UnusedDeclaration")
	public AppDirectoryDialogPreference(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		this.context = c;
	}

	@Override
	public View onCreateDialogView() {
		View view = super.onCreateDialogView();

		fallbackMethod = LectureNotesPrefs.getFallbackMethod(context);

		customMethod = LectureNotesPrefs.getCustomMethod(context);
		customMethodFlag = false;
		appDirname = LectureNotesPrefs.getAppDirectoryName(context);
		appFullDirname = LectureNotesPrefs.getAppFullDirectoryName(context);
		// A custom method whose name or path is empty is treated as the standard directory.
		if (!fallbackMethod) {
			if ((customMethod == 0) && (appDirname.isEmpty()))  fallbackMethod = true;
			if ((customMethod != 0) && (appFullDirname.isEmpty()))  fallbackMethod = true;
		}

		@SuppressWarnings("deprecation") File externalDir = Environment.getExternalStorageDirectory();

		// A stored folder name is turned into a full path, e.g. root "/storage/emulated/0" and
		// name "Notes" give customMethod 1 and "/storage/emulated/0/Notes"; without a storage root
		// the standard directory is used.
		if (!fallbackMethod) {
			if (customMethod == 0) {
				if (externalDir != null) {
					customMethod = 1;
					appFullDirname = externalDir.getAbsolutePath() + File.separator + appDirname;
					appDirname = "";
				} else {
					fallbackMethod = true;
				}
			}
		}

		// If getExternalFilesDir returns null, both paths stay empty; the multi-volume call needs
		// API 19, and index 1 is the second volume.
		File appDir = context.getExternalFilesDir(null);
		if (appDir != null) {
			appDirAbsolutePath = appDir.getAbsolutePath();
			if (Build.VERSION.SDK_INT >= 19) {
				// second external files directory, if any
				File[] appDirs = context.getExternalFilesDirs(null);
				if ((appDirs != null) && (appDirs.length > 1) && (appDirs[1] != null)) {
					appDir2AbsolutePath = appDirs[1].getAbsolutePath();
				}
			}
		}

		standard = (RadioButton) view.findViewById(R.id.lecturenotesprefs_appdirectory_standard);
		standard.setOnCheckedChangeListener(onCheckedChangeListener);

		standard2 = (RadioButton) view.findViewById(R.id.lecturenotesprefs_appdirectory_standard2);
		standard2.setOnCheckedChangeListener(onCheckedChangeListener);

		custom = (RadioButton) view.findViewById(R.id.lecturenotesprefs_appdirectory_custom);
		custom.setOnCheckedChangeListener(onCheckedChangeListener);

		customFull = (RadioButton) view.findViewById(R.id.lecturenotesprefs_appdirectory_custom_full);
		customFull.setOnCheckedChangeListener(onCheckedChangeListener);

		customName = (EditText) view.findViewById(R.id.lecturenotesprefs_appdirectory_custom_dirname);
		customName.addTextChangedListener(customNameViewTextWatcher);

		customFullName = (EditText) view.findViewById(R.id.lecturenotesprefs_appdirectory_custom_full_dirname);
		customFullName.addTextChangedListener(customFullNameViewTextWatcher);

		info = (TextView) view.findViewById(R.id.lecturenotesprefs_appdirectory_text);

		// The custom button's label shows the storage root with a trailing separator, so the text
		// field beside it reads as a subfolder; without a root all controls are disabled before
		// any setChecked below, so the listener's isEnabled guard ignores those calls.
		if (externalDir != null) {
			custom.setText(externalDir.getAbsolutePath() + File.separator);
		} else {
			standard.setEnabled(false);
			standard2.setEnabled(false);
			custom.setEnabled(false);
			customName.setEnabled(false);
			customFull.setEnabled(false);
			customFullName.setEnabled(false);
			info.setEnabled(false);
		}

		// After the conversion above, this condition holds in every case, so the folder-name
		// layout is hidden.
		if (fallbackMethod || customMethod != 0) {
			View customLayout = view.findViewById(R.id.lecturenotesprefs_appdirectory_custom_layout);
			customLayout.setVisibility(View.GONE);
		}

		if (appDir2AbsolutePath.isEmpty())  standard2.setVisibility(View.GONE);

		// A saved full path equal to one of the two external files directories is shown as that
		// standard option, and appFullDirname is cleared so its text field stays empty.
		if (fallbackMethod) {
			standard.setChecked(true);
		} else if (customMethod == 0) {
			custom.setChecked(true);
		} else {   // customMethod == 1
			if ((!appDirAbsolutePath.isEmpty()) && (appFullDirname.equals(appDirAbsolutePath))) {
				standard.setChecked(true);
				fallbackMethod = true;   // set this true so we won't have to care later
				appFullDirname = "";
			} else if ((!appDir2AbsolutePath.isEmpty()) && (appFullDirname.equals(appDir2AbsolutePath))) {
				standard2.setChecked(true);
				customMethodFlag = true;  // set this true so we won't have to care later
				appFullDirname = "";
			} else {
				customFull.setChecked(true);
			}
		}

		// setText fires the text watchers, which copy the text back into appDirname and
		// appFullDirname and can switch to the standard option when a field is empty under its
		// method.
		customName.setText(appDirname);
		customName.setSelection(appDirname.length());
		customFullName.setText(appFullDirname);
		customFullName.setSelection(appFullDirname.length());

		// Every control is disabled whatever was loaded, so later check changes are ignored by the
		// listener's isEnabled guard.
		standard.setEnabled(false);
		standard2.setEnabled(false);
		custom.setEnabled(false);
		customName.setEnabled(false);
		customFull.setEnabled(false);
		customFullName.setEnabled(false);
		info.setEnabled(false);

		Snack.makeText(context, R.string.lecturenotesprefs_app_directory_trialversion_toast, Snack.Type.Error).show();

		// The fullScreen result is kept for onPrepareDialogBuilder and showDialog, which pick
		// themes and the controller from it.
		fullScreen = Communication.willShowFullScreen(view);
		if (fullScreen) {
			Communication.setFullScreenDialogPadding(view);
		} else {
			Communication.setDialogPadding(view);
		}

		return view;
	}

	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		if (fullScreen) {
			Communication.setFullScreenAlertDialogBuilderTheme(builder);
		} else {
			Communication.setAlertDialogBuilderTheme(builder);
		}

		super.onPrepareDialogBuilder(builder);
	}

	@Override
	public void showDialog(Bundle state) {
		super.showDialog(state);

		if (fullScreen) {
			// The full-screen controller is attached to the dialog created by super.showDialog.
			Communication.setFullScreenPreferenceDialogController(getDialog());
		}
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			// A full path that equals the first external files directory counts as the standard
			// option.
			if (!fallbackMethod) {
				if ((customMethod == 1) && (!customMethodFlag) && (!appDirAbsolutePath.isEmpty())) {
					if (appFullDirname.equals(appDirAbsolutePath))  fallbackMethod = true;
				}
			}
			// The standard choice stores customMethod 0 and clears the default name "LectureNotes"
			// and a full path equal to either files directory.
			if (fallbackMethod) {
				customMethod = 0;
				if (appDirname.equals("LectureNotes"))  appDirname = "";
				if ((appFullDirname.equals(appDirAbsolutePath)) || (appFullDirname.equals(appDir2AbsolutePath)))  appFullDirname = "";
			} else {
				if (customMethod == 0) {
					@SuppressWarnings("deprecation") File externalDir = Environment.getExternalStorageDirectory();
					if (externalDir != null) {
						// Relative choice resolved under the storage root, e.g.
						// "/storage/emulated/0" plus "Notes" gives "/storage/emulated/0/Notes".
						File appDir = new File(externalDir, appDirname);
						// An existing plain file at that path is rejected and the standard
						// directory is used instead.
						if ((appDir.exists()) && (!appDir.isDirectory())) {
							fallbackMethod = true;
							Snack.makeText(context, R.string.lecturenotesprefs_app_directory_not_directory_toast, Snack.Type.Error).show();
						} else {
							// Writability probe: the folder is created if needed, then a ".lnapp"
							// marker is created and removed; ok stays true only if createNewFile
							// returned true, and any Exception or Error leaves it false.
							boolean ok = true;
							if ((!appDir.exists()) && (!appDir.mkdirs()))  ok = false;
							if (ok) {
								ok = false;
								try {
									File f = new File(appDir, ".lnapp");
									if (f.exists())  f.delete();
									boolean created = f.createNewFile();
									if (f.exists())  f.delete();
									ok = created;
								} catch (Exception e) { }
								catch (Error g) { }
							}
							if (!ok) {
								fallbackMethod = true;
								Snack.makeText(context, R.string.lecturenotesprefs_app_directory_cannot_create_toast, Snack.Type.Error).show();
							}
						}
					} else {
						fallbackMethod = true;
						Snack.makeText(context, R.string.lecturenotesprefs_app_directory_cannot_access_toast, Snack.Type.Error).show();
					}
				} else {  // customMethod == 1
					// The second files directory option is stored as its absolute path.
					if (customMethodFlag) {
						appFullDirname = appDir2AbsolutePath;
					}
					File appDir = new File(appFullDirname);
					// Same existence, directory and write checks as the relative case, applied to
					// the absolute path.
					if ((appDir.exists()) && (!appDir.isDirectory())) {
						fallbackMethod = true;
						Snack.makeText(context, R.string.lecturenotesprefs_app_directory_not_directory_toast, Snack.Type.Error).show();
					} else {
						boolean ok = true;
						if ((!appDir.exists()) && (!appDir.mkdirs()))  ok = false;
						if (ok) {
							ok = false;
							try {
								File f = new File(appDir, ".lnapp");
								if (f.exists())  f.delete();
								boolean created = f.createNewFile();
								if (f.exists())  f.delete();
								ok = created;
							} catch (Exception e) { }
							catch (Error g) { }
						}
						if (!ok) {
							fallbackMethod = true;
							Snack.makeText(context, R.string.lecturenotesprefs_app_directory_cannot_create_toast, Snack.Type.Error).show();
						}
					}
				}
			}
			// Stored only on a positive result; the values include any fallback forced by the
			// failed checks above.
			LectureNotesPrefs.setFallbackAndCustomMethodAndAppDirectoryName(context, fallbackMethod, customMethod, appDirname, appFullDirname);
		}
	}

	/**
	 * Each newly checked button unchecks the other three and sets the method fields; uncheck
	 * events and events from disabled buttons change nothing.
	 */
	private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!buttonView.isEnabled()) return;
			switch (buttonView.getId()) {
				case R.id.lecturenotesprefs_appdirectory_standard:
					if (isChecked) {
						fallbackMethod = true;
						standard2.setChecked(false);
						custom.setChecked(false);
						customFull.setChecked(false);
						standard.requestFocus();
					}
					break;
				case R.id.lecturenotesprefs_appdirectory_standard2:
					if (isChecked) {
						fallbackMethod = false;
						customMethod = 1;
						customMethodFlag = true;
						standard.setChecked(false);
						custom.setChecked(false);
						customFull.setChecked(false);
						standard2.requestFocus();
					}
					break;
				case R.id.lecturenotesprefs_appdirectory_custom:
					if (isChecked) {
						fallbackMethod = false;
						customMethod = 0;
						customMethodFlag = false;
						standard.setChecked(false);
						standard2.setChecked(false);
						customFull.setChecked(false);
						// Choosing the folder-name option with no name pre-fills "LectureNotes",
						// which the watcher copies into appDirname.
						if (appDirname.isEmpty()) {
							appDirname = "LectureNotes";
							customName.setText(appDirname);
							customName.setSelection(appDirname.length());
						}
						customName.requestFocus();
					}
					break;
				case R.id.lecturenotesprefs_appdirectory_custom_full:
					if (isChecked) {
						fallbackMethod = false;
						customMethod = 1;
						customMethodFlag = false;
						standard.setChecked(false);
						standard2.setChecked(false);
						custom.setChecked(false);
						// Choosing the full-path option with no path pre-fills the first files
						// directory with the cursor at the start; if that is empty too, the
						// standard option is checked instead.
						if (appFullDirname.isEmpty()) {
							appFullDirname = appDirAbsolutePath;
							customFullName.setText(appFullDirname);
							customFullName.setSelection(0);
						}
						if (appFullDirname.isEmpty()) {
							standard.setChecked(true);
							customFull.setChecked(false);
						}
						customFullName.requestFocus();
					}
					break;
			}
		}
	};

	private final TextWatcher customNameViewTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			EditableTools.removeSpans(s);
			// Spans are removed and the cleaned text becomes appDirname; emptying the field while
			// the folder-name method is active switches to the standard option.
			appDirname = s.toString().replaceAll("","").replaceAll("","").replaceAll("","");
			if ((appDirname.isEmpty()) && (customMethod == 0)) {
				fallbackMethod = true;
				standard.setChecked(true);
				standard2.setChecked(false);
				custom.setChecked(false);
				customFull.setChecked(false);
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	};

	private final TextWatcher customFullNameViewTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			EditableTools.removeSpans(s);
			// Emptying the full path while the custom full-path option, not the second files
			// directory, is active switches to the standard option.
			appFullDirname = s.toString().replaceAll("","").replaceAll("","").replaceAll("","");
			if ((appFullDirname.isEmpty()) && (customMethod == 1) && (!customMethodFlag)) {
				fallbackMethod = true;
				standard.setChecked(true);
				standard2.setChecked(false);
				custom.setChecked(false);
				customFull.setChecked(false);
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	};
}
