package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class ChangeNotebookActivity extends Activity {
	private boolean useDarkTheme = false;
	private int dialogSize = 0;
	private boolean useElaborateIcons = false;
	private String oldPath = "";
	private String path = "";
	private String oldName = "Notebook";
	private String name = "Notebook";
	private long changeTimeStamp = 0L;
	private boolean changes = false;
	private float screenDensityScale = 1.0f;
	private int width = 1280;
	private int height = 1811;
	private NotebookCoverView coverView = null;
	private EditText nameView = null;
	private TextView changeItem = null;
	private boolean customMenuItemsSet = false;
	private Communication communicationShown = null;

	@SuppressWarnings("deprecation")
	private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
				case R.id.changenotebook_name_time_stamp:
					// Rows show the stamps in the configured display format; the item handler
					// picks the stamp by row position.
					final String[] timeStamps = StringTools.getFileTimeStamps(getString(R.string.general_time_stamp_format));
					final int padding = (int)(screenDensityScale * 2.0f * LectureNotes.dialogSizeFraction[dialogSize]);
					TextView[] views = new TextView[timeStamps.length];
					for (int i = 0; i < timeStamps.length; i++) {
						views[i] = new TextView(ChangeNotebookActivity.this);
						views[i].setText(timeStamps[i]);
						views[i].setTextSize(LectureNotes.textSize[dialogSize]);
						views[i].setPadding(padding * 2, padding, padding * 2, padding);
					}
					TextView longText = new TextView(ChangeNotebookActivity.this);
					longText.setText(R.string.general_choose_time_stamp);
					longText.setTextSize(LectureNotes.textSize[dialogSize]);
					longText.setTag("TAG_TEXTVIEW_LONG_TEXT");
					ListView timeStampList = new ListView(ChangeNotebookActivity.this);
					// A weight of 0.1 lets the list shrink, so the prompt text and the checkbox
					// stay visible in the dialog.
					timeStampList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f));
					timeStampList.setPadding(0, padding, 0, padding);
					timeStampList.setOverScrollMode(ListView.OVER_SCROLL_IF_CONTENT_SCROLLS);
					timeStampList.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
					timeStampList.setAdapter(new ViewAdapter(ChangeNotebookActivity.this, views));
					final CheckBox override = new CheckBox(ChangeNotebookActivity.this);
					override.setText(R.string.general_override_existing_name);
					override.setTextSize(LectureNotes.textSize[dialogSize]);
					// The override choice defaults to true, meaning a chosen stamp replaces the
					// whole name.
					override.setChecked(getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("NotebooksBoard:timeStampOverride", true));
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout timeStampLayout = new LinearLayout(ChangeNotebookActivity.this);
					timeStampLayout.setLayoutParams(layoutParams);
					timeStampLayout.setOrientation(LinearLayout.VERTICAL);
					timeStampLayout.addView(longText);
					timeStampLayout.addView(timeStampList);
					timeStampLayout.addView(override);
					Communication.Builder timeStampBuilder = new Communication.Builder(ChangeNotebookActivity.this);
					timeStampBuilder.setCancelable(true)
						.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								communicationShown = null;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								communicationShown = null;
							}
						});
					final Communication communicationCode = timeStampBuilder.create();
					communicationCode.setTitle(R.string.general_time_stamp);
					communicationCode.setView(timeStampLayout);
					timeStampList.setOnItemClickListener(new ListView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							communicationCode.dismiss();
							communicationShown = null;
							String[] timeStamps = StringTools.getFileTimeStamps();
							// Clamp the tapped row into the list just fetched, because this list
							// is built without the display format used for the dialog rows and its
							// length may differ. An empty list would still fail here.
							position = Math.min(Math.max(position, 0), timeStamps.length - 1);
							String chosen = timeStamps[position];
							// Store the chosen variant and the override choice so the next
							// time-stamp dialog opens with the checkbox as the user left it.
							getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NotebooksBoard:timeStampVariant", position).putBoolean("NotebooksBoard:timeStampOverride", override.isChecked()).commit();
							int selectionStart;
							if (override.isChecked()) {
								name = chosen;
								selectionStart = chosen.length();
							}
							else {
								String nameOld = nameView.getText().toString();
								// The selection may run in either direction, so take the smaller
								// end as start and the larger as end. Both are clamped to the text
								// length; with no cursor (-1), the stamp goes in at the front.
								selectionStart = Math.min(nameView.getSelectionStart(), nameView.getSelectionEnd());
								selectionStart = Math.min(Math.max(selectionStart, 0), nameOld.length());
								int selectionEnd = Math.max(nameView.getSelectionStart(), nameView.getSelectionEnd());
								selectionEnd = Math.min(Math.max(selectionEnd, 0), nameOld.length());
								// Replace the selected range with the stamp. For example,
								// "Lecture" with the cursor at 7 and no selection gives "Lecture"
								// plus the stamp, with the cursor after the stamp.
								name = nameOld.substring(0, selectionStart) + chosen + nameOld.substring(selectionEnd);
								selectionStart += chosen.length();
							}
							if (!useElaborateIcons)
								coverView.setDefaultName(name);
							nameView.setText(name);
							nameView.setSelection(selectionStart);
							nameView.setError(null);
							// The change is blocked for an empty name, "." or "..", a name
							// containing a path separator, or dimensions outside 100 up to the
							// notebook maximum. The name availability check runs only when the
							// folder or name actually differs from the original, so keeping the
							// old name is always allowed.
							boolean widthHeightProblem = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) || ((!path.equals(oldPath) || !name.equals(oldName)) && !Notebook.isNameAvailableForNotebook(ChangeNotebookActivity.this, path, name)) || width < 100 || width > Notebook.widthMax || height < 100 || height > Notebook.heightMax;
							if (customMenuItemsSet) {
								changeItem.setEnabled(!widthHeightProblem);
								// From SDK 14 on, the tagger icons are used; older versions use
								// the search-tagger variants, including a separate dark disabled
								// icon.
								if (Build.VERSION.SDK_INT >= 14)
									changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeNotebookActivity.this, widthHeightProblem ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);
								else
									changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeNotebookActivity.this, widthHeightProblem ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);
							}
							// A blocked state records a time one second ahead on the uptime clock;
							// zero means no problem is pending.
							changeTimeStamp = widthHeightProblem ? SystemClock.uptimeMillis() + 1000L : 0L;
						}
					});
					// Keep a reference to the open dialog. Every close path (cancel, negative
					// button, item pick) resets it to null.
					communicationShown = communicationCode;
					communicationCode.show();
					break;
				case R.id.changenotebook_notebook_cover_view:
					coverView.flashHighlight();
					new NotebookCoverDialog();
					break;
				default:
					break;
			}
			// Long clicks are always consumed, even for views that have no case here.
			return true;
		}
	};
	
	private void discardChangesDialog() {
		Communication.Builder builder = new Communication.Builder(this);
		builder.setMessage(R.string.general_modified_dialog_content)
			.setCancelable(true)
			.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					communicationShown = null;
					// Record the original notebook (folder plus name, or just the name at top
					// level) as just closed before leaving without changes.
					getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:justClosed", oldPath.isEmpty() ? oldName : oldPath + File.separator + oldName).commit();
					setResult(RESULT_CANCELED);
					finish();
				}
			})
			.setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					communicationShown = null;
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					communicationShown = null;
				}
			});
		Communication communicationCode = builder.create();
		communicationCode.setTitle(R.string.general_discard_changes);
		communicationCode.setIcon(useDarkTheme ? R.drawable.ic_dialog_question_dark : R.drawable.ic_dialog_question);
		communicationShown = communicationCode;
		communicationCode.show();
	}
}
