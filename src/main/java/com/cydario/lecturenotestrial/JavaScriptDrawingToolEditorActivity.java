package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import java.io.InputStream;

/**
 * Editor of one custom drawing tool, started for a result by JavaScriptDrawingToolActivity.
 * The tool comes in the editor's own keys ("JavaScriptDrawingEditorTool:*" for name, id, icon and
 * parameters, "JavaScriptDrawingToolEditor:*" for code, comment, author and the selection), which
 * the editor keeps up to date while it is paused. Saving hands the tool back through the list's
 * keys (JavaScriptDrawingToolActivity.NAME, ICON, NUMBER_OF_PARAMETERS, PARAMETER*, CUSTOM_TOOL_*)
 * with RESULT_OK, the way the paper-pattern editor hands its code back to its caller.
 */
public class JavaScriptDrawingToolEditorActivity extends Activity {

	private static final String TAG = "LectureNotes";
	private static final String appName = "LectureNotes";
	private static final String appNameToHide = "LectureNotes \u2014 ";

	static final public String NAME = "JavaScriptDrawingEditorTool:name";
	static final public String ID = "JavaScriptDrawingEditorTool:id";
	static final public String ICON = "JavaScriptDrawingEditorTool:icon";
	static final public String NUMBER_OF_PARAMETERS = "JavaScriptDrawingEditorTool:numberOfParameters";
	static final public String PARAMETER = "JavaScriptDrawingEditorTool:parameter";
	static final public String PARAMETER_NAME = "JavaScriptDrawingEditorTool:parameterName";
	static final public String PARAMETER_MIN = "JavaScriptDrawingEditorTool:parameterMin";
	static final public String PARAMETER_MAX = "JavaScriptDrawingEditorTool:parameterMax";
	static final public String PARAMETER_STEPS = "JavaScriptDrawingEditorTool:parameterSteps";
	static final public String CUSTOM_TOOL_JAVASCRIPT = "JavaScriptDrawingToolEditor:customToolJavaScript";
	static final public String CUSTOM_TOOL_COMMENT = "JavaScriptDrawingToolEditor:customToolComment";
	static final public String CUSTOM_TOOL_AUTHOR = "JavaScriptDrawingToolEditor:customToolAuthor";
	static final public String EDIT_TEXT_SELECTION_START = "JavaScriptDrawingToolEditor:editTextSelectionStart";
	static final public String EDIT_TEXT_SELECTION_END = "JavaScriptDrawingToolEditor:editTextSelectionEnd";
	static final public String SAVED = "JavaScriptDrawingToolEditor:saved";

	private static final int selectCodeActivity = 0;
	private static final int selectIconActivity = 1;
	private static final int iconSize = 128;

	private String initialTitle = null;
	private boolean useDarkTheme = false;
	private int dialogSize = 0;
	private EditText nameText = null, codeText = null, commentText = null, authorText = null;
	private ImageView iconView = null;
	private JavaScriptDrawingToolView javaScriptDrawingToolView = null;
	private String icon = "";
	private String saved = null;
	private Communication communicationShown = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			saved = savedInstanceState.getString(SAVED);
		if (useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this))
			setTheme(R.style.Theme_Holo_Dark_Black);
		dialogSize = LectureNotesPrefs.getDialogSize(this);
		try {
			switch (dialogSize) {
				case 2: setContentView(R.layout.javascriptdrawingtooleditor_small2layout); break;
				case 1: setContentView(R.layout.javascriptdrawingtooleditor_small1layout); break;
				default: setContentView(R.layout.javascriptdrawingtooleditor_layout); break;
			}
		} catch (InflateException e) {
			Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			finish();
			return;
		}
		switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
			case Portrait: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
			case Landscape: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
			case ReversePortrait: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); break;
			case ReverseLandscape: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); break;
			default: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); break;
		}
		initialTitle = getTitle().toString();
		setTitle(LectureNotesPrefs.getHideAppName(this) ? initialTitle.replace(appNameToHide, "") : initialTitle.replace(appName, appName + " (Trial Version)"));
		if (LectureNotesPrefs.getKeepScreenOn(this))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
			if (Build.VERSION.SDK_INT >= 27)
				setShowWhenLocked(true);
			else
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		getActionBar().setHomeButtonEnabled(true);
		nameText = (EditText) findViewById(R.id.javascriptdrawingtooleditor_name);
		codeText = (EditText) findViewById(R.id.javascriptdrawingtooleditor_editor);
		commentText = (EditText) findViewById(R.id.javascriptdrawingtooleditor_comment);
		authorText = (EditText) findViewById(R.id.javascriptdrawingtooleditor_author);
		iconView = (ImageView) findViewById(R.id.javascriptdrawingtooleditor_icon);
		javaScriptDrawingToolView = (JavaScriptDrawingToolView) findViewById(R.id.javascriptdrawingtooleditor_view);
		javaScriptDrawingToolView.setVisibility(View.GONE);
		javaScriptDrawingToolView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hidePreview();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		final SharedPreferences preferences = getSharedPreferences(appName, MODE_PRIVATE);
		nameText.setText(preferences.getString(NAME, ""));
		final String code = preferences.getString(CUSTOM_TOOL_JAVASCRIPT, "");
		codeText.setText(code);
		codeText.setSelection(Math.max(0, Math.min(preferences.getInt(EDIT_TEXT_SELECTION_START, 0), code.length())),
				Math.max(0, Math.min(preferences.getInt(EDIT_TEXT_SELECTION_END, 0), code.length())));
		commentText.setText(preferences.getString(CUSTOM_TOOL_COMMENT, ""));
		authorText.setText(preferences.getString(CUSTOM_TOOL_AUTHOR, ""));
		icon = preferences.getString(ICON, "");
		showIcon();
		// The state as handed in (or as last saved) is what "unsaved changes" compare to.
		if (saved == null)
			saved = state();
	}

	@Override
	public void onPause() {
		super.onPause();
		hidePreview();
		if (communicationShown != null) {
			communicationShown.dismiss();
			communicationShown = null;
		}
		if (nameText == null)
			return;
		getSharedPreferences(appName, MODE_PRIVATE).edit()
				.putString(NAME, nameText.getText().toString())
				.putString(ICON, icon)
				.putString(CUSTOM_TOOL_JAVASCRIPT, codeText.getText().toString())
				.putInt(EDIT_TEXT_SELECTION_START, codeText.getSelectionStart())
				.putInt(EDIT_TEXT_SELECTION_END, codeText.getSelectionEnd())
				.putString(CUSTOM_TOOL_COMMENT, commentText.getText().toString())
				.putString(CUSTOM_TOOL_AUTHOR, authorText.getText().toString())
				.commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(SAVED, saved);
	}

	private String state() {
		return nameText.getText() + "\u0000" + codeText.getText() + "\u0000" + commentText.getText() + "\u0000" + authorText.getText() + "\u0000" + icon;
	}

	/**
	 * Hands the tool back to the list screen through its keys; it applies them on RESULT_OK.
	 */
	private void save() {
		final SharedPreferences preferences = getSharedPreferences(appName, MODE_PRIVATE);
		final int parameterCount = preferences.getInt(NUMBER_OF_PARAMETERS, 0);
		final SharedPreferences.Editor editor = preferences.edit()
				.putString(JavaScriptDrawingToolActivity.TOOL_ID, preferences.getString(ID, ""))
				.putString(JavaScriptDrawingToolActivity.NAME, nameText.getText().toString())
				.putString(JavaScriptDrawingToolActivity.ICON, icon)
				.putInt(JavaScriptDrawingToolActivity.NUMBER_OF_PARAMETERS, parameterCount)
				.putString(JavaScriptDrawingToolActivity.CUSTOM_TOOL_JAVASCRIPT, codeText.getText().toString())
				.putString(JavaScriptDrawingToolActivity.CUSTOM_TOOL_COMMENT, commentText.getText().toString())
				.putString(JavaScriptDrawingToolActivity.CUSTOM_TOOL_AUTHOR, authorText.getText().toString());
		for (int k = 0; k < parameterCount; k++) {
			editor.putString(JavaScriptDrawingToolActivity.PARAMETER_NAME + k, preferences.getString(PARAMETER_NAME + k, ""))
					.putFloat(JavaScriptDrawingToolActivity.PARAMETER_MIN + k, preferences.getFloat(PARAMETER_MIN + k, 0))
					.putFloat(JavaScriptDrawingToolActivity.PARAMETER_MAX + k, preferences.getFloat(PARAMETER_MAX + k, 0))
					.putInt(JavaScriptDrawingToolActivity.PARAMETER_STEPS + k, preferences.getInt(PARAMETER_STEPS + k, 0))
					.putFloat(JavaScriptDrawingToolActivity.PARAMETER + k, preferences.getFloat(PARAMETER + k, 0));
		}
		editor.commit();
		saved = state();
		setResult(RESULT_OK);
	}

	private void saveChangesDialog() {
		Communication.Builder builder = new Communication.Builder(this);
		builder.setMessage(R.string.javascriptdrawingtooleditor_save_changes_message)
				.setCancelable(true)
				.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						communicationShown = null;
						save();
						finish();
					}
				})
				.setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						communicationShown = null;
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						communicationShown = null;
					}
				});
		Communication communication = builder.create();
		communication.setTitle(R.string.general_save_changes_question);
		communication.setIcon(useDarkTheme ? R.drawable.ic_dialog_question_dark : R.drawable.ic_dialog_question);
		communicationShown = communication;
		communication.show();
	}

	private void leave() {
		if (!state().equals(saved))
			saveChangesDialog();
		else
			finish();
	}

	private void showIcon() {
		Bitmap bitmap = null;
		if (!icon.isEmpty()) {
			try (InputStream inputStream = getContentResolver().openInputStream(Uri.parse(icon))) {
				bitmap = BitmapFactory.decodeStream(inputStream);
			} catch (Exception | Error e) {
			}
		}
		iconView.setImageBitmap(bitmap);
	}

	/**
	 * Runs the code on a sample stroke in the preview; a tap or Back hides it again.
	 */
	private void run() {
		final SharedPreferences preferences = getSharedPreferences(appName, MODE_PRIVATE);
		final int n = preferences.getInt(NUMBER_OF_PARAMETERS, 0);
		final String[] names = new String[n];
		final float[] mins = new float[n], maxs = new float[n], values = new float[n];
		final int[] steps = new int[n];
		for (int k = 0; k < n; k++) {
			names[k] = preferences.getString(PARAMETER_NAME + k, "");
			mins[k] = preferences.getFloat(PARAMETER_MIN + k, 0);
			maxs[k] = preferences.getFloat(PARAMETER_MAX + k, 0);
			steps[k] = preferences.getInt(PARAMETER_STEPS + k, 0);
			values[k] = preferences.getFloat(PARAMETER + k, 0);
		}
		javaScriptDrawingToolView.setVisibility(View.VISIBLE);
		javaScriptDrawingToolView.setJavaScriptDrawingTool(new JavaScriptDrawingTool(nameText.getText().toString(), n, names, mins, maxs, steps, values, false,
				preferences.getString(ID, ""), true, codeText.getText().toString(), "", ""));
	}

	private void hidePreview() {
		if (javaScriptDrawingToolView != null && javaScriptDrawingToolView.getVisibility() == View.VISIBLE) {
			javaScriptDrawingToolView.setVisibility(View.GONE);
			javaScriptDrawingToolView.destroy();
		}
	}

	private void startChooser(String type, int title, int requestCode, int abortToast) {
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(type);
		if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
			Snack.makeText(this, abortToast, Snack.Type.Error).show();
			return;
		}
		try {
			startActivityForResult(Intent.createChooser(intent, getString(title)), requestCode);
		} catch (ActivityNotFoundException e) {
			Snack.makeText(this, abortToast, Snack.Type.Error).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final Uri uri = resultCode == RESULT_OK && data != null ? ContentTools.replaceProblematicUri(data.getData()) : null;
		if (requestCode == selectCodeActivity) {
			if (uri == null) {
				Snack.makeText(this, R.string.general_import_code_cancel_toast).show();
				return;
			}
			try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
				final String code = new String(JavaScriptDrawingTool.readAll(inputStream), "UTF-8");
				// The imported code replaces the selection; onResume reads it from the keys.
				final SharedPreferences preferences = getSharedPreferences(appName, MODE_PRIVATE);
				final String text = preferences.getString(CUSTOM_TOOL_JAVASCRIPT, "");
				final int start = Math.max(0, Math.min(preferences.getInt(EDIT_TEXT_SELECTION_START, 0), text.length()));
				final int end = Math.max(start, Math.min(preferences.getInt(EDIT_TEXT_SELECTION_END, 0), text.length()));
				preferences.edit().putString(CUSTOM_TOOL_JAVASCRIPT, text.substring(0, start) + code + text.substring(end))
						.putInt(EDIT_TEXT_SELECTION_START, start + code.length()).putInt(EDIT_TEXT_SELECTION_END, start + code.length()).commit();
			} catch (SecurityException | java.io.FileNotFoundException e) {
				Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
			} catch (Exception | Error e) {
				Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
			}
		}
		else if (requestCode == selectIconActivity) {
			if (uri == null)
				Snack.makeText(this, R.string.general_import_image_cancel_toast).show();
			else
				getSharedPreferences(appName, MODE_PRIVATE).edit().putString(ICON, uri.toString()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.javascriptdrawingtooleditor_menu, menu);
		LectureNotes.showTitlesOfActionItems(this, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			hidePreview();
			showAppPopupMenu();
		}
		else if (itemId == R.id.javascriptdrawingtooleditor_run)
			run();
		else if (itemId == R.id.javascriptdrawingtooleditor_import_code)
			startChooser("text/*", R.string.general_import_code_select, selectCodeActivity, R.string.general_import_code_abort_toast);
		else if (itemId == R.id.javascriptdrawingtooleditor_import_icon)
			startChooser("image/*", R.string.general_import_image_select, selectIconActivity, R.string.general_import_image_abort_toast);
		else if (itemId == R.id.javascriptdrawingtooleditor_help) {
			getSharedPreferences(appName, MODE_PRIVATE).edit().putString("HelpActivity:location", "custom_drawing_tool_editor").commit();
			startActivity(HelpActivity.class);
		}
		else if (itemId == R.id.javascriptdrawingtooleditor_about)
			startActivity(AboutActivity.class);
		else if (itemId == R.id.javascriptdrawingtooleditor_general_settings)
			startActivity(LectureNotesPrefs.getUseDarkTheme(this) ? LectureNotesPrefsDark.class : LectureNotesPrefs.class);
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	private void startActivity(Class<?> screen) {
		try {
			startActivity(new Intent(this, screen));
		} catch (Exception | Error e) {
			Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
		}
	}

	private void showAppPopupMenu() {
		if (!LectureNotesPrefs.getUseAppPopupMenu(this)) {
			Snack.makeText(this, R.string.general_no_function_assigned_toast).show();
			return;
		}
		View anchor = findViewById(android.R.id.home);
		if (anchor == null)
			anchor = codeText;
		final PopupMenu popupMenu = new PopupMenu(this, anchor);
		popupMenu.getMenuInflater().inflate(R.menu.javascriptdrawingtooleditor_apppopupmenu, popupMenu.getMenu());
		String folder = getSharedPreferences(appName, MODE_PRIVATE).getString("NotebooksBoard:folder", "");
		if (folder.isEmpty())
			popupMenu.getMenu().findItem(R.id.javascriptdrawingtooleditor_apppopup_folder).setVisible(false).setEnabled(false);
		else {
			folder = folder.substring(folder.lastIndexOf('/') + 1);
			if (folder.length() > LectureNotes.menuFolderMaxNameLength)
				folder = folder.substring(0, LectureNotes.menuFolderMaxNameLength - 2) + '\u2026';
			popupMenu.getMenu().findItem(R.id.javascriptdrawingtooleditor_apppopup_folder).setTitle(getString(R.string.general_apppopup_folder_label, folder));
		}
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				final int itemId = item.getItemId();
				if (itemId == R.id.javascriptdrawingtooleditor_apppopup_save)
					save();
				else if (itemId == R.id.javascriptdrawingtooleditor_apppopup_back)
					leave();
				else {
					if (itemId == R.id.javascriptdrawingtooleditor_apppopup_notebooksboard)
						getSharedPreferences(appName, MODE_PRIVATE).edit().putString("NotebooksBoard:folder", "").commit();
					final Intent intent = new Intent(JavaScriptDrawingToolEditorActivity.this, NotebooksBoardActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						startActivity(intent);
					} catch (Exception | Error e) {
						Snack.makeText(JavaScriptDrawingToolEditorActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
					}
				}
				return true;
			}
		});
		popupMenu.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// Back first closes a visible preview; then it leaves, asking about unsaved changes.
		if (javaScriptDrawingToolView != null && javaScriptDrawingToolView.getVisibility() == View.VISIBLE)
			hidePreview();
		else
			leave();
		return true;
	}
}
