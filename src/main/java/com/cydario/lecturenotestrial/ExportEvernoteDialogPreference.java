/*
 * A preference dialog that edits the options for exporting a notebook to Evernote: the UUID
 * choice, which pages and layers to include, which tags to attach, and extras such as the index,
 * PDF, recordings and videos. onCreateDialogView loads each stored option into the fields, finds
 * the checkboxes and wires a shared listener that enables or disables dependent boxes. It then
 * applies the stored state and records whether the dialog goes full screen. onPrepareDialogBuilder
 * and showDialog later read that full-screen flag. onDialogClosed saves the checked state of every
 * view in a single call, and only when the user confirms.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

public class ExportEvernoteDialogPreference extends SearchableDialogPreference {
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    /**
     * Kept because every LectureNotesPrefs and Extensions call here takes a Context.
     */
    private final Context context;

    /**
     * Set in onCreateDialogView; until then it is false.
     */
    private boolean fullScreen = false;

    /**
     * These defaults are overwritten from the stored preferences each time the dialog view is
     * created.
     */
    private boolean notebookUuid = true;
    private boolean includeIndividualPages = true;
    private boolean includePaperBackground = false;
    private boolean includePaperPattern = false;
    private boolean includeVisibleLayers = false;
    private boolean includeLayer1 = true;
    private boolean includeLayer2 = true;
    private boolean includeLayer3 = true;
    private boolean includeTextLayer = true;
    private boolean individualLayers = false;
    private boolean includeKeywords = false;
    private boolean includeTags = true;
    private boolean includeAppTag = true;
    private boolean includeNameTag = true;
    private boolean includePathTag = true;
    private boolean includeFullNameTag = true;
    private boolean includeCustomTag = false;
    private String customTag = "";
    private boolean includeIndex = false;
    private boolean includePDF = false;
    private boolean includeRecordings = false;
    private boolean includeVideos = false;

    /**
     * Null until onCreateDialogView runs; the listener and onDialogClosed dereference them without
     * checks, so both rely on the view having been created first.
     */
    private RadioButton notebookUuidView = null;
    private RadioButton newUuidView = null;
    private CheckBox includeIndividualPagesView = null;
    private CheckBox includePaperBackgroundView = null;
    private CheckBox includePaperPatternView = null;
    private CheckBox includeVisibleLayersView = null;
    private CheckBox includeLayer1View = null;
    private CheckBox includeLayer2View = null;
    private CheckBox includeLayer3View = null;
    private CheckBox includeTextLayerView = null;
    private CheckBox individualLayersView = null;
    private CheckBox includeKeywordsView = null;
    private CheckBox includeTagsView = null;
    private CheckBox includeAppTagView = null;
    private CheckBox includeNameTagView = null;
    private CheckBox includePathTagView = null;
    private CheckBox includeFullNameTagView = null;
    private CheckBox includeCustomTagView = null;
    private EditText customTagView = null;
    private CheckBox includeIndexView = null;
    private CheckBox includePDFView = null;
    private CheckBox includeRecordingsView = null;
    private CheckBox includeVideosView = null;

    public ExportEvernoteDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ExportEvernoteDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Shared by three boxes: individual pages, visible layers and tags. It returns at once for a
     * disabled box, so a change on a greyed-out box does not cascade to its dependents. That is
     * why onCreateDialogView disables those dependents itself when a master box stays off.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (!compoundButton.isEnabled()) {
                return;
            }
            switch (compoundButton.getId()) {
                case R.id.lecturenotesprefs_exportevernote_include_individual_pages:
                    // The four layer boxes stay disabled while visible layers is checked.
                    // Re-enabling individual pages with visible layers checked therefore enables
                    // only the non-layer options.
                    boolean visibleLayers = includeVisibleLayersView.isChecked();
                    includePaperBackgroundView.setEnabled(b);
                    includePaperPatternView.setEnabled(b);
                    includeVisibleLayersView.setEnabled(b);
                    includeLayer1View.setEnabled(b && !visibleLayers);
                    includeLayer2View.setEnabled(b && !visibleLayers);
                    includeLayer3View.setEnabled(b && !visibleLayers);
                    includeTextLayerView.setEnabled(b && !visibleLayers);
                    individualLayersView.setEnabled(b);
                    includeKeywordsView.setEnabled(b);
                    break;
                case R.id.lecturenotesprefs_exportevernote_include_visible_layers:
                    // Only the enabled state changes here, so the layer boxes keep their checked
                    // state, and that state is still saved on close.
                    includeLayer1View.setEnabled(!b);
                    includeLayer2View.setEnabled(!b);
                    includeLayer3View.setEnabled(!b);
                    includeTextLayerView.setEnabled(!b);
                    break;
                case R.id.lecturenotesprefs_exportevernote_include_tags:
                    // The tag kind boxes and the custom tag text field follow the master tags box.
                    includeAppTagView.setEnabled(b);
                    includeNameTagView.setEnabled(b);
                    includePathTagView.setEnabled(b);
                    includeFullNameTagView.setEnabled(b);
                    includeCustomTagView.setEnabled(b);
                    customTagView.setEnabled(b);
                    break;
            }
        }
    };

    @Override
    public View onCreateDialogView() {
        View view = super.onCreateDialogView();

        // Every option is read from the stored preferences each time the view is built, so values
        // left in the fields from an earlier opening do not carry over.
        notebookUuid = LectureNotesPrefs.getNotebookUUIDEvernoteExport(context);
        includeIndividualPages = LectureNotesPrefs.getIncludeIndividualPagesIntoEvernoteExport(context);
        includePaperBackground = LectureNotesPrefs.getIncludePaperBackgroundIntoEvernoteExport(context);
        includePaperPattern = LectureNotesPrefs.getIncludePaperPatternIntoEvernoteExport(context);
        includeVisibleLayers = LectureNotesPrefs.getIncludeVisibleLayersIntoEvernoteExport(context);
        includeLayer1 = LectureNotesPrefs.getIncludeLayer1IntoEvernoteExport(context);
        includeLayer2 = LectureNotesPrefs.getIncludeLayer2IntoEvernoteExport(context);
        includeLayer3 = LectureNotesPrefs.getIncludeLayer3IntoEvernoteExport(context);
        includeTextLayer = LectureNotesPrefs.getIncludeTextLayerIntoEvernoteExport(context);
        individualLayers = LectureNotesPrefs.getIndividualLayersIntoEvernoteExport(context);
        includeKeywords = LectureNotesPrefs.getIncludeKeywordsIntoEvernoteExport(context);
        includeAppTag = LectureNotesPrefs.getIncludeAppTagIntoEvernoteExport(context);
        includeNameTag = LectureNotesPrefs.getIncludeNameTagIntoEvernoteExport(context);
        includePathTag = LectureNotesPrefs.getIncludePathTagIntoEvernoteExport(context);
        includeFullNameTag = LectureNotesPrefs.getIncludeFullNameTagIntoEvernoteExport(context);
        customTag = LectureNotesPrefs.getCustomTagEvernoteExport(context);
        // An empty custom tag forces the custom tag option off, whatever flag is stored.
        if (customTag.isEmpty()) {
            includeCustomTag = false;
        } else {
            includeCustomTag = LectureNotesPrefs.getIncludeCustomTagIntoEvernoteExport(context);
        }
        // The stored master tags flag counts only if at least one tag kind is on. For example,
        // with the custom tag empty and the other four tag flags false, includeTags is false even
        // if it was stored as true.
        if (includeAppTag || includeNameTag || includePathTag || includeFullNameTag || includeCustomTag) {
            includeTags = LectureNotesPrefs.getIncludeTagsIntoEvernoteExport(context);
        } else {
            includeTags = false;
        }
        includeIndex = LectureNotesPrefs.getIncludeIndexIntoEvernoteExport(context);
        includePDF = LectureNotesPrefs.getIncludePDFIntoEvernoteExport(context);
        includeRecordings = LectureNotesPrefs.getIncludeRecordingsIntoEvernoteExport(context);
        includeVideos = LectureNotesPrefs.getIncludeVideosIntoEvernoteExport(context);

        notebookUuidView = (RadioButton) view.findViewById(R.id.lecturenotesprefs_exportevernote_notebook_uuid);
        newUuidView = (RadioButton) view.findViewById(R.id.lecturenotesprefs_exportevernote_new_uuid);
        includeIndividualPagesView = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_individual_pages);
        // The listener is attached before the setChecked calls further down, so those calls fire
        // it just as a tap would.
        includeIndividualPagesView.setOnCheckedChangeListener(onCheckedChangeListener);
        includePaperBackgroundView = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_paper_background);
        includePaperPatternView = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_paper_pattern);
        includeVisibleLayersView = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_visible_layers);
        includeVisibleLayersView.setOnCheckedChangeListener(onCheckedChangeListener);
        includeLayer1View = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_layer1);
        includeLayer2View = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_layer2);
        includeLayer3View = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_layer3);
        includeTextLayerView = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_text_layer);
        individualLayersView = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_individual_layers);
        includeKeywordsView = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_keywords);
        includeTagsView = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_tags);
        includeTagsView.setOnCheckedChangeListener(onCheckedChangeListener);
        includeAppTagView = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_app_tag);
        includeNameTagView = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_name_tag);
        includePathTagView = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_path_tag);
        includeFullNameTagView = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_fullname_tag);
        includeCustomTagView = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_custom_tag);
        includeIndexView = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_index);
        includePDFView = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_pdf);
        includeRecordingsView = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_recordings);
        includeVideosView = (CheckBox) view.findViewById(R.id.lecturenotesprefs_exportevernote_include_videos);
        customTagView = (EditText) view.findViewById(R.id.lecturenotesprefs_exportevernote_custom_tag);
        // Strips styling spans after every change, including the setText call below, so the field
        // holds plain text.
        customTagView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                EditableTools.removeSpans(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        boolean recordingsSupported = true;
        // From API 24 the recordings extension must also handle content URIs; on older versions
        // being available is enough.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            if (!Extensions.LectureRecordings.isAvailable(context) || !Extensions.LectureRecordings.canHandleContentUri(context)) {
                recordingsSupported = false;
            }
        } else {
            if (!Extensions.LectureRecordings.isAvailable(context)) {
                recordingsSupported = false;
            }
        }
        // An unsupported option is hidden and its field cleared, so the code below does not check
        // its box; onDialogClosed still reads and saves that box.
        if (!recordingsSupported) {
            includeRecordingsView.setVisibility(View.GONE);
            includeRecordings = false;
        }

        boolean videosSupported = true;
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            if (!Extensions.LectureVideos.isAvailable(context) || !Extensions.LectureVideos.canHandleContentUri(context)) {
                videosSupported = false;
            }
        } else {
            if (!Extensions.LectureVideos.isAvailable(context)) {
                videosSupported = false;
            }
        }
        if (!videosSupported) {
            includeVideosView.setVisibility(View.GONE);
            includeVideos = false;
        }

        customTagView.setText(customTag);
        // Puts the cursor after the loaded tag text.
        customTagView.setSelection(customTag.length());
        if (notebookUuid == true) {
            notebookUuidView.setChecked(true);
        } else {
            newUuidView.setChecked(true);
        }
        // Checking this box fires the listener, which enables the page options. Visible layers is
        // not yet checked at that point, so the layer boxes are enabled too, and the visible
        // layers step below disables them again.
        if (includeIndividualPages == true) {
            includeIndividualPagesView.setChecked(true);
        } else {
            // The box stays unchecked, so the listener does not run, and the dependents are
            // disabled directly.
            includePaperBackgroundView.setEnabled(false);
            includePaperPatternView.setEnabled(false);
            includeVisibleLayersView.setEnabled(false);
            includeLayer1View.setEnabled(false);
            includeLayer2View.setEnabled(false);
            includeLayer3View.setEnabled(false);
            includeTextLayerView.setEnabled(false);
            individualLayersView.setEnabled(false);
            includeKeywordsView.setEnabled(false);
        }
        if (includePaperBackground == true) {
            includePaperBackgroundView.setChecked(true);
        }
        if (includePaperPattern == true) {
            includePaperPatternView.setChecked(true);
        }
        if (includeVisibleLayers == true) {
            includeVisibleLayersView.setChecked(true);
            // Whether or not the listener body ran for this box, the four layer boxes end up
            // disabled while visible layers is checked.
            includeLayer1View.setEnabled(false);
            includeLayer2View.setEnabled(false);
            includeLayer3View.setEnabled(false);
            includeTextLayerView.setEnabled(false);
        }
        if (includeLayer1 == true) {
            includeLayer1View.setChecked(true);
        }
        if (includeLayer2 == true) {
            includeLayer2View.setChecked(true);
        }
        if (includeLayer3 == true) {
            includeLayer3View.setChecked(true);
        }
        if (includeTextLayer == true) {
            includeTextLayerView.setChecked(true);
        }
        if (individualLayers == true) {
            individualLayersView.setChecked(true);
        }
        if (includeKeywords == true) {
            includeKeywordsView.setChecked(true);
        }
        // Checking the master tags box lets the listener enable the tag options. When the box
        // stays unchecked the listener never runs, so the else branch disables them.
        if (includeTags == true) {
            includeTagsView.setChecked(true);
        } else {
            includeAppTagView.setEnabled(false);
            includeNameTagView.setEnabled(false);
            includePathTagView.setEnabled(false);
            includeFullNameTagView.setEnabled(false);
            includeCustomTagView.setEnabled(false);
            customTagView.setEnabled(false);
        }
        if (includeAppTag == true) {
            includeAppTagView.setChecked(true);
        }
        if (includeNameTag == true) {
            includeNameTagView.setChecked(true);
        }
        if (includePathTag == true) {
            includePathTagView.setChecked(true);
        }
        if (includeFullNameTag == true) {
            includeFullNameTagView.setChecked(true);
        }
        if (includeCustomTag == true) {
            includeCustomTagView.setChecked(true);
        }
        if (includeIndex == true) {
            includeIndexView.setChecked(true);
        }
        if (includePDF == true) {
            includePDFView.setChecked(true);
        }
        if (includeRecordings == true) {
            includeRecordingsView.setChecked(true);
        }
        if (includeVideos == true) {
            includeVideosView.setChecked(true);
        }

        // The decision is kept in a field because onPrepareDialogBuilder and showDialog must
        // choose the matching theme and controller.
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
        // Chooses the theme from fullScreen, which stays false if onCreateDialogView has not run
        // yet.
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
        // The full-screen controller is applied only after the superclass has shown the dialog,
        // because it works on getDialog.
        if (fullScreen) {
            Communication.setFullScreenPreferenceDialogController(this.getDialog());
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Cancelling saves nothing; the values loaded in onCreateDialogView are simply dropped.
        if (positiveResult) {
            // Every value is read from the views, not the fields. Disabled boxes are saved with
            // whatever checked state they show, and the custom tag text is saved even when its box
            // is unchecked.
            customTag = customTagView.getText().toString();
            LectureNotesPrefs.setEvernoteExport(context,
                    notebookUuidView.isChecked(),
                    includeIndividualPagesView.isChecked(),
                    includePaperBackgroundView.isChecked(),
                    includePaperPatternView.isChecked(),
                    includeVisibleLayersView.isChecked(),
                    includeLayer1View.isChecked(),
                    includeLayer2View.isChecked(),
                    includeLayer3View.isChecked(),
                    includeTextLayerView.isChecked(),
                    individualLayersView.isChecked(),
                    includeKeywordsView.isChecked(),
                    includeTagsView.isChecked(),
                    includeAppTagView.isChecked(),
                    includeNameTagView.isChecked(),
                    includePathTagView.isChecked(),
                    includeFullNameTagView.isChecked(),
                    includeCustomTagView.isChecked(),
                    customTag,
                    includeIndexView.isChecked(),
                    includePDFView.isChecked(),
                    includeRecordingsView.isChecked(),
                    includeVideosView.isChecked());
        }
    }
}
