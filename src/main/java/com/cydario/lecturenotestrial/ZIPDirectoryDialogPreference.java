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

/** @noinspection  ConstantConditions*/
public class ZIPDirectoryDialogPreference extends SearchableDialogPreference {
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";

    private final Context context;

    private boolean fullScreen = false;

    private String appDirAbsolutePath = "";
    private String ZIPDirectoryFullDirname = "";
    private boolean ZIPDirectoryUsePath = false;
    private boolean ZIPDirectoryFlatPath = false;
    private boolean ZIPDirectoryRemoveNotebookOrFolderName = false;

    private RadioButton standard = null;
    private RadioButton customFull = null;
    private EditText customFullName = null;
    private RadioButton flat = null;
    private RadioButton usePath1 = null;
    private RadioButton usePath2 = null;
    private RadioButton usePath3 = null;
    private TextView info = null;

    public ZIPDirectoryDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ZIPDirectoryDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!buttonView.isEnabled()) {
                        return;
                    }
                    switch (buttonView.getId()) {
                        case R.id.lecturenotesprefs_zipdirectory_standard:
                            if (isChecked) {
                                customFull.setChecked(false);
                                ZIPDirectoryFullDirname = "";
                                customFullName.setText(ZIPDirectoryFullDirname);
                                customFullName.setSelection(ZIPDirectoryFullDirname.length());
                                flat.setEnabled(false);
                                usePath1.setEnabled(false);
                                usePath2.setEnabled(false);
                                usePath3.setEnabled(false);
                                standard.requestFocus();
                            }
                            break;
                        case R.id.lecturenotesprefs_zipdirectory_custom_full:
                            if (isChecked) {
                                if (ZIPDirectoryFullDirname.isEmpty()) {
                                    ZIPDirectoryFullDirname = appDirAbsolutePath;
                                    customFullName.setText(ZIPDirectoryFullDirname);
                                    customFullName.setSelection(0);
                                }
                                if (ZIPDirectoryFullDirname.isEmpty()) {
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
                            break;
                    }
                }
            };

    private final TextWatcher customFullNameViewTextWatcher =
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    EditableTools.removeSpans(s);
                    ZIPDirectoryFullDirname = s.toString()
                            .replaceAll("[\u0000-\u001F\u007F]", "")
                            .replaceAll("^[ \u00A0\u2000-\u200A\u202F\u205F]*", "")
                            .replaceAll("[ \u00A0\u2000-\u200A\u202F\u205F]*$", "");
                    if (ZIPDirectoryFullDirname.isEmpty()) {
                        standard.setChecked(true);
                        customFull.setChecked(false);
                        flat.setEnabled(false);
                        usePath1.setEnabled(false);
                        usePath2.setEnabled(false);
                        usePath3.setEnabled(false);
                    }
                }
            };

    @Override
    public View onCreateDialogView() {
        View view = super.onCreateDialogView();

        ZIPDirectoryFullDirname = LectureNotesPrefs.getZIPDirectoryFullDirectoryName(context);
        ZIPDirectoryUsePath = LectureNotesPrefs.getZIPDirectoryUsePath(context);
        ZIPDirectoryFlatPath = LectureNotesPrefs.getZIPDirectoryFlatPath(context);
        ZIPDirectoryRemoveNotebookOrFolderName = LectureNotesPrefs.getZIPDirectoryRemoveNotebookOrFolderName(context);

        File appDir = context.getExternalFilesDir(null);
        if (appDir != null) {
            appDirAbsolutePath = appDir.getAbsolutePath();
        }

        standard = view.findViewById(R.id.lecturenotesprefs_zipdirectory_standard);
        standard.setOnCheckedChangeListener(onCheckedChangeListener);
        customFull = view.findViewById(R.id.lecturenotesprefs_zipdirectory_custom_full);
        customFull.setOnCheckedChangeListener(onCheckedChangeListener);
        flat = view.findViewById(R.id.lecturenotesprefs_zipdirectory_custom_flat);
        usePath1 = view.findViewById(R.id.lecturenotesprefs_zipdirectory_custom_use_path1);
        usePath2 = view.findViewById(R.id.lecturenotesprefs_zipdirectory_custom_use_path2);
        usePath3 = view.findViewById(R.id.lecturenotesprefs_zipdirectory_custom_use_path3);
        customFullName = view.findViewById(R.id.lecturenotesprefs_zipdirectory_custom_full_dirname);
        customFullName.addTextChangedListener(customFullNameViewTextWatcher);
        info = view.findViewById(R.id.lecturenotesprefs_zipdirectory_text);

        if (ZIPDirectoryFullDirname.isEmpty()) {
            standard.setChecked(true);
            flat.setEnabled(false);
            usePath1.setEnabled(false);
            usePath2.setEnabled(false);
            usePath3.setEnabled(false);
        } else {
            customFull.setChecked(true);
        }

        if (ZIPDirectoryUsePath) {
            if (ZIPDirectoryFlatPath) {
                usePath3.setChecked(true);
            }
            else if (ZIPDirectoryRemoveNotebookOrFolderName) {
                usePath2.setChecked(true);
            }
            else {
                usePath1.setChecked(true);
            }
        } else {
            flat.setChecked(true);
        }

        customFullName.setText(ZIPDirectoryFullDirname);
        customFullName.setSelection(ZIPDirectoryFullDirname.length());

        if (Environment.getExternalStorageDirectory() == null) {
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
        }
        else {
            Communication.setAlertDialogBuilderTheme(builder);
        }
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
        if (fullScreen) {
            Communication.setFullScreenPreferenceDialogController(getDialog());
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            if (!ZIPDirectoryFullDirname.isEmpty()) {
                File dir = new File(ZIPDirectoryFullDirname);
                if (dir.exists() && !dir.isDirectory()) {
                    ZIPDirectoryFullDirname = "";
                    Snack.makeText(context, R.string.lecturenotesprefs_zip_directory_not_directory_toast, Snack.Type.Error).show();
                } else {
                    boolean ok = dir.exists() || dir.mkdirs();
                    if (ok) {
                        // probe that the directory is writable
                        try {
                            File file = new File(dir, ".lnzip");
                            if (file.exists()) {
                                file.delete();
                            }
                            ok = file.createNewFile();
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception ignored) {
                            ok = false;
                        } catch (Error ignored) {
                            ok = false;
                        }
                    }
                    if (!ok) {
                        ZIPDirectoryFullDirname = "";
                        Snack.makeText(context, R.string.lecturenotesprefs_zip_directory_cannot_create_toast, Snack.Type.Error).show();
                    }
                }
            }

            ZIPDirectoryUsePath = usePath1.isChecked() || usePath2.isChecked() || usePath3.isChecked();
            ZIPDirectoryFlatPath = usePath3.isChecked();
            ZIPDirectoryRemoveNotebookOrFolderName = usePath2.isChecked() || usePath3.isChecked();

            LectureNotesPrefs.setZIPDirectoryFullDirectoryNameUsePathFlatPathAndRemoveNotebookOrFolderName(context, ZIPDirectoryFullDirname, ZIPDirectoryUsePath, ZIPDirectoryFlatPath, ZIPDirectoryRemoveNotebookOrFolderName);
        }
    }
}
