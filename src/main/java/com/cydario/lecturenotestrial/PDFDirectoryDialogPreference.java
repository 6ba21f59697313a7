package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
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

public class PDFDirectoryDialogPreference extends SearchableDialogPreference {
	private final static String TAG = "LectureNotes";

	private final static boolean log = false;

	private final Context context;
	private boolean fullScreen = false;

	private String appDirAbsolutePath = "";
	
	private String PDFDirectoryFullDirname = "";
	private boolean PDFDirectoryUsePath = false;
	private boolean PDFDirectoryFlatPath = false;
	private boolean PDFDirectoryRemoveNotebookName = false;
	
	private RadioButton standard = null;
	private RadioButton customFull = null;
	private EditText customFullName = null;
	private RadioButton flat = null;
	private RadioButton usePath1 = null;
	private RadioButton usePath2 = null;
	private RadioButton usePath3 = null;
	private TextView info = null;
	
	private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView.isEnabled() == false) {
				return;
			}
			final int id = buttonView.getId();
			if(id == R.id.lecturenotesprefs_pdfdirectory_standard) {
				if(isChecked == true) {
					customFull.setChecked(false);
					PDFDirectoryFullDirname = "";
					customFullName.setText(PDFDirectoryFullDirname);
					customFullName.setSelection(PDFDirectoryFullDirname.length());
					flat.setEnabled(false);
					usePath1.setEnabled(false);
					usePath2.setEnabled(false);
					usePath3.setEnabled(false);
					standard.requestFocus();
				}
			} else if(id == R.id.lecturenotesprefs_pdfdirectory_custom_full) {
				if(isChecked == true) {
					if(PDFDirectoryFullDirname.isEmpty()) {
						PDFDirectoryFullDirname = appDirAbsolutePath;
						customFullName.setText(PDFDirectoryFullDirname);
						customFullName.setSelection(0);
					}
					if(PDFDirectoryFullDirname.isEmpty()) {
						standard.setChecked(true);
						customFull.setChecked(false);
					} else {
						standard.setChecked(false);
					}
					flat.setEnabled(true);
					usePath1.setEnabled(true);
					usePath2.setEnabled(true);
					usePath3.setEnabled(true);
					customFullName.requestFocus();
				}
			}
		}
	};
	private final TextWatcher customFullNameViewTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			EditableTools.removeSpans(s);
			PDFDirectoryFullDirname = s.toString().replaceAll("[\u0000-\u001F\u007F]", "").replaceAll("^[ \u00a0\u2000-\u200a\u202f\u205f]*", "").replaceAll("[ \u00a0\u2000-\u200a\u202f\u205f]*$", "");
			if(PDFDirectoryFullDirname.isEmpty()) {
				standard.setChecked(true);
				customFull.setChecked(false);
				flat.setEnabled(false);
				usePath1.setEnabled(false);
				usePath2.setEnabled(false);
				usePath3.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	};
	
	public PDFDirectoryDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public PDFDirectoryDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public View onCreateDialogView() {
		final View view = super.onCreateDialogView();

		PDFDirectoryFullDirname = LectureNotesPrefs.getPDFDirectoryFullDirectoryName(context);
		PDFDirectoryUsePath = LectureNotesPrefs.getPDFDirectoryUsePath(context);
		PDFDirectoryFlatPath = LectureNotesPrefs.getPDFDirectoryFlatPath(context);
		PDFDirectoryRemoveNotebookName = LectureNotesPrefs.getPDFDirectoryRemoveNotebookName(context);

		{
			final File externalFilesDir = context.getExternalFilesDir(null);
			if(externalFilesDir != null) {
				appDirAbsolutePath = externalFilesDir.getAbsolutePath();
			}
		}
		
		standard = (RadioButton)view.findViewById(R.id.lecturenotesprefs_pdfdirectory_standard);
		standard.setOnCheckedChangeListener(onCheckedChangeListener);
		customFull = (RadioButton)view.findViewById(R.id.lecturenotesprefs_pdfdirectory_custom_full);
		customFull.setOnCheckedChangeListener(onCheckedChangeListener);
		flat = (RadioButton)view.findViewById(R.id.lecturenotesprefs_pdfdirectory_custom_flat);
		usePath1 = (RadioButton)view.findViewById(R.id.lecturenotesprefs_pdfdirectory_custom_use_path1);
		usePath2 = (RadioButton)view.findViewById(R.id.lecturenotesprefs_pdfdirectory_custom_use_path2);
		usePath3 = (RadioButton)view.findViewById(R.id.lecturenotesprefs_pdfdirectory_custom_use_path3);
		customFullName = (EditText)view.findViewById(R.id.lecturenotesprefs_pdfdirectory_custom_full_dirname);
		customFullName.addTextChangedListener(customFullNameViewTextWatcher);
		info = (TextView)view.findViewById(R.id.lecturenotesprefs_pdfdirectory_text);
		
		if(PDFDirectoryFullDirname.isEmpty()) {
			standard.setChecked(true);
			flat.setEnabled(false);
			usePath1.setEnabled(false);
			usePath2.setEnabled(false);
			usePath3.setEnabled(false);
		} else {
			customFull.setChecked(true);
		}
		if(PDFDirectoryUsePath == true) {
			if(PDFDirectoryFlatPath == true) {
				usePath3.setChecked(true);
			} else {
				if(PDFDirectoryRemoveNotebookName == true) {
					usePath2.setChecked(true);
				} else {
					usePath1.setChecked(true);
				}
			}
		} else {
			flat.setChecked(true);
		}
		
		customFullName.setText(PDFDirectoryFullDirname);
		customFullName.setSelection(PDFDirectoryFullDirname.length());
		
		if(Environment.getExternalStorageDirectory() == null) {
			standard.setEnabled(false);
			customFull.setEnabled(false);
			customFullName.setEnabled(false);
			flat.setEnabled(false);
			usePath1.setEnabled(false);
			usePath2.setEnabled(false);
			usePath3.setEnabled(false);
			info.setEnabled(false);
		}
		
		fullScreen = Communication.willShowFullScreen(view);
		if(fullScreen) {
			Communication.setFullScreenDialogPadding(view);
		} else {
			Communication.setDialogPadding(view);
		}
		
		return view;
	}

	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		if(fullScreen) {
			Communication.setFullScreenAlertDialogBuilderTheme(builder);
		} else {
			Communication.setAlertDialogBuilderTheme(builder);
		}
		super.onPrepareDialogBuilder(builder);
	}
	
	@Override
	public void showDialog(Bundle state) {
		super.showDialog(state);
		if(fullScreen) {
			Communication.setFullScreenPreferenceDialogController(getDialog());
		}
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		
		if(positiveResult == true) {
			if(PDFDirectoryFullDirname.isEmpty() == false) {
				final File dir = new File(PDFDirectoryFullDirname);
				if(dir.exists() && !dir.isDirectory()) {
					PDFDirectoryFullDirname = "";
					Snack.makeText(context, R.string.lecturenotesprefs_pdf_directory_not_directory_toast, Snack.Type.Error).show();
				} else {
					boolean success = true;
					if(!dir.exists()) {
						success = dir.mkdirs();
					}
					if(success) {
						try {
							final File testFile = new File(dir, ".lnpdf");
							if(testFile.exists()) {
								testFile.delete();
							}
							success = testFile.createNewFile();
							if(testFile.exists()) {
								testFile.delete();
							}
						} catch(Exception | Error e) {
							success = false;
						}
					}
					if(!success) {
						PDFDirectoryFullDirname = "";
						Snack.makeText(context, R.string.lecturenotesprefs_pdf_directory_cannot_create_toast, Snack.Type.Error).show();
					}
				}
			}
			PDFDirectoryUsePath = usePath1.isChecked() || usePath2.isChecked() || usePath3.isChecked();
			PDFDirectoryFlatPath = usePath3.isChecked();
			PDFDirectoryRemoveNotebookName = usePath2.isChecked() || usePath3.isChecked();
			LectureNotesPrefs.setPDFDirectoryFullDirectoryNameUsePathFlatPathAndRemoveNotebookName(context, PDFDirectoryFullDirname, PDFDirectoryUsePath, PDFDirectoryFlatPath, PDFDirectoryRemoveNotebookName);
		}
	}
}
