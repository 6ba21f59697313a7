package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

public class NewNotebookActivity extends Activity {
    private boolean useDarkTheme = false;
    private int dialogSize = 0;
    private boolean useElaborateIcons = false;

    private String path = "";
    private String name = "Notebook";
    private float screenDensityScale = 1.0f;
    private int width = 1280;
    private int height = 1811;
    private long changeTimeStamp = 0;

    private NotebookCoverView coverView = null;
    private EditText nameView = null;

    private TextView createItem = null, createAndOpenItem = null;
    private boolean customMenuItemsSet = false;

    private Communication communicationShown = null;

    private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            switch(view.getId()) {
                case R.id.newnotebook_notebook_cover_view:
                    // Flashing the cover confirms the long press before the cover dialog opens.
                    coverView.flashHighlight();
                    new NotebookCoverDialog();
                    break;

                case R.id.newnotebook_name_time_stamp:
                    final String timeStampFormat = getString(R.string.general_time_stamp_format);
                    int padding;
                    String[] timeStamps;

                    timeStamps = StringTools.getFileTimeStamps(timeStampFormat);

                    // Padding is 2dp scaled by the dialog size setting. With a density of 2.0 and
                    // a fraction of 1.0, that gives 4px.
                    padding = (int)(2.0f * screenDensityScale*LectureNotes.dialogSizeFraction[dialogSize]);
                    TextView[] timeStampViews = new TextView[timeStamps.length];
                    for (int i = 0; i < timeStamps.length; i++) {
                        timeStampViews[i] = new TextView(NewNotebookActivity.this);
                        timeStampViews[i].setText(timeStamps[i]);
                        timeStampViews[i].setTextSize(LectureNotes.textSize[dialogSize]);
                        timeStampViews[i].setPadding(2*padding, padding, 2*padding, padding);
                    }
                    TextView timeStampTitle = new TextView(NewNotebookActivity.this);
                    timeStampTitle.setText(R.string.general_choose_time_stamp);
                    timeStampTitle.setTextSize(LectureNotes.textSize[dialogSize]);
                    timeStampTitle.setTag("TAG_TEXTVIEW_LONG_TEXT");
                    ListView timeStampView = new ListView(NewNotebookActivity.this);
                    timeStampView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.1f));
                    timeStampView.setPadding(0, padding, 0, padding);
                    timeStampView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                    timeStampView.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
                    timeStampView.setAdapter(new ViewAdapter(NewNotebookActivity.this, timeStampViews));
                    final CheckBox allowOverrideTimeStamp = new CheckBox(NewNotebookActivity.this);
                    allowOverrideTimeStamp.setText(R.string.general_override_existing_name);
                    allowOverrideTimeStamp.setTextSize(LectureNotes.textSize[dialogSize]);
                    // Defaults to true, so before any choice is saved a chosen stamp replaces the
                    // whole name.
                    allowOverrideTimeStamp.setChecked(getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("NotebooksBoard:timeStampOverride", true));
                    LinearLayout timeStampLinearLayout = new LinearLayout(NewNotebookActivity.this);
                    timeStampLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    timeStampLinearLayout.setOrientation(LinearLayout.VERTICAL);
                    timeStampLinearLayout.addView(timeStampTitle);
                    timeStampLinearLayout.addView(timeStampView);
                    timeStampLinearLayout.addView(allowOverrideTimeStamp);

                    final Communication.Builder timeStampDialogBuilder = new Communication.Builder(NewNotebookActivity.this);
                    timeStampDialogBuilder.setCancelable(true).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // communicationShown tracks the dialog that is currently open. Every
                            // way of closing it must clear it, or a stale dialog stays referenced.
                            communicationShown = null;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            communicationShown = null;
                        }
                    });
                    final Communication timeStampDialog = timeStampDialogBuilder.create();
                    timeStampDialog.setTitle(R.string.general_time_stamp);
                    timeStampDialog.setView(timeStampLinearLayout);

                    timeStampView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                            timeStampDialog.dismiss();
                            communicationShown = null;

                            String chosenTimeStamp;
                            String str;

                            // The list is rebuilt with the default format here, while the rows
                            // shown were built with the general_time_stamp_format string; the
                            // clamp only assumes both calls return arrays of the same length, so
                            // an index past the end picks the last entry instead of throwing.
                            String[] timeStamps = StringTools.getFileTimeStamps();
                            // Clamps the tapped row into 0..length-1. With three stamps, an index
                            // of 5 becomes 2 and -1 becomes 0.
                            index = Math.min(Math.max(index, 0), timeStamps.length-1);
                            chosenTimeStamp = timeStamps[index];

                            SharedPreferences preferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
                            // The chosen variant and the override choice are saved together, so
                            // the next dialog opens with the same checkbox state.
                            preferences.edit().putInt("NotebooksBoard:timeStampVariant", index).putBoolean("NotebooksBoard:timeStampOverride", allowOverrideTimeStamp.isChecked()).commit();

                            int selection;
                            if (allowOverrideTimeStamp.isChecked()) {
                                // With override on, the whole name is replaced by the stamp and
                                // the caret goes to its end.
                                name = chosenTimeStamp;
                                selection = chosenTimeStamp.length();
                            }
                            else {
                                str = nameView.getText().toString();
                                // The selection ends can be -1 or reversed, for example when the
                                // user dragged leftwards. The smaller end is clamped into
                                // 0..length so that substring cannot throw.
                                int start = Math.min(Math.max(Math.min(nameView.getSelectionStart(), nameView.getSelectionEnd()), 0), str.length());
                                int end = Math.min(Math.max(Math.max(nameView.getSelectionStart(), nameView.getSelectionEnd()), 0), str.length());
                                // Replaces the selected text with the stamp, or inserts it at the
                                // caret when nothing is selected. For "Lecture" with the caret at
                                // 7 and stamp "X", the name becomes "LectureX" and the caret goes
                                // to 8.
                                name = str.substring(0, start) + chosenTimeStamp + str.substring(end);
                                selection = start + chosenTimeStamp.length();
                            }

                            // With elaborate icons the cover keeps its own look, so only the plain
                            // cover shows the name.
                            if (!useElaborateIcons) {
                                coverView.setDefaultName(name);
                            }
                            nameView.setText(name);
                            nameView.setSelection(selection);
                            nameView.setError(null);

                            // Applies the same validity rule as typed input. An empty name, "." or
                            // "..", one containing the path separator, one already taken in path,
                            // or a size outside 100..max all disable creation.
                            boolean inputInvalid = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) ||
                                    !Notebook.isNameAvailableForNotebook(NewNotebookActivity.this, path, name) || width < 100 || width > Notebook.widthMax || height < 100 || height > Notebook.heightMax;

                            // The menu item views exist only once the custom menu has been built.
                            // Before that they are null and must not be touched.
                            if (customMenuItemsSet) {
                                createItem.setEnabled(!inputInvalid);
                                createAndOpenItem.setEnabled(!inputInvalid);
                                if (Build.VERSION.SDK_INT >= 14) {
                                    createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this, inputInvalid ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);
                                    createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this, inputInvalid ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);
                                }
                                else {
                                    createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this, inputInvalid ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark: R.drawable.ic_menu_search_tagger)), null, null, null);
                                    createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewNotebookActivity.this, inputInvalid ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);
                                }
                            }

                            // For invalid input this stores a time one second ahead, and zero
                            // otherwise. Presumably the error is shown after that delay rather
                            // than at once.
                            changeTimeStamp = (inputInvalid) ? (SystemClock.uptimeMillis() + 1000) : 0;
                        }
                    });

                    // The dialog is recorded before it is shown, so it is tracked for as long as
                    // it is visible.
                    communicationShown = timeStampDialog;
                    timeStampDialog.show();
                    break;

                case R.id.newnotebook_template:
                    // The order of this array fixes the stored meaning of
                    // NewNotebook:templateVariant. Reordering it changes what saved values mean.
                    final int[] templateTypes = new int[] { R.string.newnotebook_template_type_with_name, R.string.newnotebook_template_type_without_name };

                    padding = (int)(2.0f * screenDensityScale*LectureNotes.dialogSizeFraction[dialogSize]);
                    TextView[] templateViews = new TextView[2];
                    for (int i = 0; i < 2; i++) {
                        templateViews[i] = new TextView(NewNotebookActivity.this);
                        templateViews[i].setText(templateTypes[i]);
                        templateViews[i].setTextSize(LectureNotes.textSize[dialogSize]);
                        templateViews[i].setPadding(2*padding, padding, 2*padding, padding);
                    }
                    TextView templatesTitle = new TextView(NewNotebookActivity.this);
                    templatesTitle.setText(R.string.newnotebook_template_type_title);
                    templatesTitle.setTextSize(LectureNotes.textSize[dialogSize]);
                    templatesTitle.setTag("TAG_TEXTVIEW_LONG_TEXT");
                    ListView templatesView = new ListView(NewNotebookActivity.this);
                    templatesView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.1f));
                    templatesView.setPadding(0, padding, 0, 0);
                    templatesView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                    // Only two rows are shown, so the list is tagged to expand fully. The
                    // time-stamp list, which can be longer, only expands partially.
                    templatesView.setTag("TAG_LISTVIEW_FULLY_EXPAND");
                    templatesView.setAdapter(new ViewAdapter(NewNotebookActivity.this, templateViews));

                    LinearLayout templatesLinearLayout = new LinearLayout(NewNotebookActivity.this);
                    templatesLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    templatesLinearLayout.setOrientation(LinearLayout.VERTICAL);
                    templatesLinearLayout.addView(templatesTitle);
                    templatesLinearLayout.addView(templatesView);

                    final Communication.Builder templateDialogBuilder = new Communication.Builder(NewNotebookActivity.this);
                    templateDialogBuilder.setCancelable(true).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            communicationShown = null;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            communicationShown = null;
                        }
                    });
                    final Communication templateDialog = templateDialogBuilder.create();
                    templateDialog.setTitle(R.string.general_use_template);
                    templateDialog.setView(templatesLinearLayout);

                    templatesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                            templateDialog.dismiss();
                            communicationShown = null;

                            int templateType;

                            // Clamps the row into the two template types. The row position itself
                            // is what gets stored as the variant, so 0 means with name and 1 means
                            // without name.
                            index = Math.min(Math.max(index, 0), templateTypes.length-1);
                            templateType = index;

                            SharedPreferences preferences = getSharedPreferences("LectureNotes", MODE_PRIVATE);
                            preferences.edit().putInt("NewNotebook:templateVariant", templateType).commit();
                        }
                    });

                    communicationShown = templateDialog;
                    templateDialog.show();
                    break;

                default:
                    break;
            }
            // Every long click counts as consumed, even on views this listener does not handle, so
            // no ordinary click follows it.
            return true;
        }
    };
}
