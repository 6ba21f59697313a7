/*
 * Provides a settings dialog for how the notebooks board looks: normal, compact or ultra-compact
 * layout, cover style, two text sizes, zoom, folder name style and sort order. onCreateDialogView
 * reads every value from LectureNotesPrefs into widgets and into working fields, and restores the
 * enabled state that fits the stored layout. While the dialog is open, the seek bar listeners
 * update the working scale factors and the shared checked-change listener switches the layout and
 * greys out options that do not apply. onDialogClosed writes everything back in a single
 * LectureNotesPrefs call, and only when the dialog was confirmed. The fullScreen flag, set when
 * the view is built, makes the theme, padding and dialog controller match.
 */
package com.cydario.lecturenotestrial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Depends on the view returned by the superclass's onCreateDialogView containing every widget id
 * looked up below; a missing id makes findViewById return null and the first setter call on that
 * widget throw.
 */
public class NotebooksBoardAppearanceDialogPreference extends SearchableDialogPreference {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    /**
     * Kept from the constructor and used for every LectureNotesPrefs read in onCreateDialogView
     * and for the single write in onDialogClosed.
     */
    private final Context context;
    /**
     * Replaced by the app locale in onCreateDialogView; every percentage label is formatted with
     * it.
     */
    private Locale locale = Locale.ENGLISH;

    /**
     * Set in onCreateDialogView and read later by onPrepareDialogBuilder and showDialog, so those
     * two depend on the view having been created first; until then it stays false and the normal
     * dialog theme is used.
     */
    private boolean fullScreen = false;

    /**
     * Working copies of the layout choice and of the three scale factors; the listeners change
     * them while the dialog is open, and only a positive close writes them back, so cancelling
     * leaves the stored preferences as they were.
     */
    private LectureNotesPrefs.NotebooksBoardAppearance notebooksBoardAppearance = LectureNotesPrefs.NotebooksBoardAppearance.Normal;
    private float notebooksBoardNormalTextSize = 1.0f;
    private float notebooksBoardCompactTextSize = 1.0f;
    private float notebooksBoardZoom = 1.0f;

    private RadioButton normal = null;
    private CheckBox displayName = null;
    private TextView notebookCover = null;
    private RadioButton unicolor = null;
    private RadioButton displayFirstPage = null;
    private CheckBox displayFirstPageAndDoNotDisplayLabel = null;
    private TextView normalTextSizeText = null;
    private SeekBar normalTextSize = null;
    private TextView normalTextSizeValue = null;
    private RadioButton compact = null;
    private TextView compactTextSizeText = null;
    private SeekBar compactTextSize = null;
    private TextView compactTextSizeValue = null;
    private RadioButton ultraCompact = null;
    private CheckBox displayMiniIcons = null;
    private CheckBox displayAsTree = null;
    private TextView folderNameText = null;
    private RadioButton folderNameItalic = null;
    private RadioButton folderNameBold = null;
    private SeekBar zoom = null;
    private TextView zoomValue = null;
    private RadioButton sortByNameAlphabetically = null;
    private RadioButton sortByNameAlphabeticallyAndNumerically = null;
    private RadioButton sortByModificationDate = null;
    private RadioButton sortByCreationDate = null;
    private CheckBox inverseSorting = null;

    public NotebooksBoardAppearanceDialogPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;
    }

    public NotebooksBoardAppearanceDialogPreference(Context context, AttributeSet attributeSet, int defStyleRes) {
        super(context, attributeSet, defStyleRes);

        this.context = context;
    }

    /**
     * Loads the current preferences, binds each widget, positions the seek bars, restores check
     * states, then applies the enabled states for the stored layout and chooses the padding.
     */
    @Override
    public View onCreateDialogView() {
        View view = super.onCreateDialogView();

        if (LectureNotesPrefs.getUseElaborateIcons(context)) {
            // elaborate icons used => hide options of normal appearance
            view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_normal_options).setVisibility(View.GONE);
        }

        // Loaded before any label is formatted, since the three percentage texts below use it.
        locale = LectureNotesPrefs.getLocale(context);

        notebooksBoardAppearance = LectureNotesPrefs.getNotebooksBoardAppearance(context);
        notebooksBoardNormalTextSize = LectureNotesPrefs.getNotebooksBoardNormalTextSize(context);
        notebooksBoardCompactTextSize = LectureNotesPrefs.getNotebooksBoardCompactTextSize(context);
        notebooksBoardZoom = LectureNotesPrefs.getNotebooksBoardZoom(context);

        // The checked-change listener goes on the three layout buttons and the two cover buttons
        // before their states are restored further down, so those setChecked calls already run its
        // enable/disable logic; the sort and folder-name buttons get no listener and are only read
        // on close.
        normal = (RadioButton) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_normal);
        normal.setOnCheckedChangeListener(onCheckedChangeListener);
        compact = (RadioButton) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_compact);
        compact.setOnCheckedChangeListener(onCheckedChangeListener);
        ultraCompact = (RadioButton) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_ultracompact);
        ultraCompact.setOnCheckedChangeListener(onCheckedChangeListener);
        unicolor = (RadioButton) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_unicolor);
        unicolor.setOnCheckedChangeListener(onCheckedChangeListener);
        displayFirstPage = (RadioButton) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_display_first_page);
        displayFirstPage.setOnCheckedChangeListener(onCheckedChangeListener);

        sortByNameAlphabetically = (RadioButton) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_sort_by_name_alphabetically);
        sortByNameAlphabeticallyAndNumerically = (RadioButton) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_sort_by_name_alphabetically_and_numerically);
        sortByModificationDate = (RadioButton) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_sort_by_modification_date);
        sortByCreationDate =(RadioButton) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_sort_by_creation_date);

        folderNameItalic = (RadioButton) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_folder_name_italic);
        folderNameBold = (RadioButton) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_folder_name_bold);

        displayName = (CheckBox) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_display_name);
        notebookCover = (TextView) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_notebook_cover);
        displayFirstPageAndDoNotDisplayLabel = (CheckBox) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_hide_label);
        displayMiniIcons = (CheckBox) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_display_mini_icons);
        displayAsTree = (CheckBox) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_display_as_tree);
        inverseSorting = (CheckBox) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_inverse_sorting);

        normalTextSizeText = (TextView) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_normal_text_size_text);
        normalTextSizeValue = (TextView) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_normal_text_size_value);
        // Shows the factor as a whole percentage, e.g. 1.25 becomes "125%"; %.0f rounds, so 1.234
        // shows as "123%".
        normalTextSizeValue.setText(String.format(locale,"%.0f%%", notebooksBoardNormalTextSize * 100.0f));
        compactTextSizeText = (TextView) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_compact_text_size_text);
        compactTextSizeValue = (TextView) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_compact_text_size_value);
        compactTextSizeValue.setText(String.format(locale,"%.0f%%", notebooksBoardCompactTextSize * 100.0f));
        folderNameText = (TextView) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_folder_name_text);
        zoomValue = (TextView) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_zoom_value);
        zoomValue.setText(String.format(locale,"%.0f%%", notebooksBoardZoom * 100.0f));

        normalTextSize = (SeekBar) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_normal_text_size);
        // The max is set before the progress so stored factors above 2.2, which would need
        // progress past the default maximum of 100, are not clamped; 140 steps of 0.02 span
        // factors 0.2 to 3.0.
        normalTextSize.setMax(140);
        // Inverse of the listener mapping progress / 50 + 0.2, with + 0.5 rounding to the nearest
        // step: a factor of 1.0 gives 0.8 * 50 + 0.5 = 40.5, truncated to 40, and 40 / 50 + 0.2
        // maps back to 1.0. A factor below 0.2 gives a negative progress, which the seek bar
        // clamps to 0.
        normalTextSize.setProgress((int) ((notebooksBoardNormalTextSize - 0.2f) * 50.0f + 0.5f));
        // The listener is attached only after setProgress, so the initial positioning does not
        // replace the exact stored factor with its rounded step value; the field changes only once
        // the bar moves.
        normalTextSize.setOnSeekBarChangeListener(normalTextSizeSeekBarListener);

        compactTextSize = (SeekBar) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_compact_text_size);
        compactTextSize.setMax(140);
        compactTextSize.setProgress((int) ((notebooksBoardCompactTextSize - 0.2f) * 50.0f + 0.5f));
        compactTextSize.setOnSeekBarChangeListener(compactTextSizeSeekBarListener);

        zoom = (SeekBar) view.findViewById(R.id.lecturenotesprefs_notebooksboardappearance_zoom);
        zoom.setMax(140);
        zoom.setProgress((int) ((notebooksBoardZoom - 0.2f) * 50.0f + 0.5f));
        zoom.setOnSeekBarChangeListener(zoomSeekBarListener);

        // Check boxes are only ever set to true here; when a preference is false they keep the
        // state the layout gives them.
        if (LectureNotesPrefs.getNotebooksBoardDisplayName(context)) {
            displayName.setChecked(true);
        }
        // The listener is already attached and the button is still enabled, so checking
        // display-first-page enables the hide-label box, while checking unicolor unchecks and
        // disables it.
        if (LectureNotesPrefs.getNotebooksBoardDisplayFirstPage(context)) {
            displayFirstPage.setChecked(true);
        } else {
            unicolor.setChecked(true);
        }
        // Runs after the cover buttons, so the hide-label box can be checked here while disabled;
        // onDialogClosed saves it only combined with display-first-page.
        if (LectureNotesPrefs.getNotebooksBoardDisplayFirstPageAndDoNotDisplayLabel(context)) {
            displayFirstPageAndDoNotDisplayLabel.setChecked(true);
        }
        if (LectureNotesPrefs.getNotebooksBoardDisplayMiniIcons(context)) {
            displayMiniIcons.setChecked(true);
        }
        if (LectureNotesPrefs.getNotebooksBoardDisplayAsTree(context)) {
            displayAsTree.setChecked(true);
        }

        if (LectureNotesPrefs.getNotebooksBoardFolderNameBold(context)) {
            folderNameBold.setChecked(true);
        } else {
            folderNameItalic.setChecked(true);
        }
        // Checking the layout button also fires the listener, which sets notebooksBoardAppearance
        // and enables that layout's widgets; the explicit disables that follow switch off the
        // widgets of the other layouts. For Normal, the listener enables the hide-label box only
        // when display-first-page is checked.
        switch (notebooksBoardAppearance) {
            case Normal:
                normal.setChecked(true);

                compactTextSizeText.setEnabled(false);
                compactTextSize.setEnabled(false);
                compactTextSizeValue.setEnabled(false);

                displayMiniIcons.setEnabled(false);
                displayAsTree.setEnabled(false);
                folderNameText.setEnabled(false);
                folderNameItalic.setEnabled(false);
                folderNameBold.setEnabled(false);
                break;
            // Compact leaves only the compact text size row active; the listener has already
            // disabled the same widgets, so repeating it here does not change the result.
            case Compact:
                compact.setChecked(true);

                displayName.setEnabled(false);
                notebookCover.setEnabled(false);
                unicolor.setEnabled(false);
                displayFirstPage.setEnabled(false);
                displayFirstPageAndDoNotDisplayLabel.setEnabled(false);
                normalTextSizeText.setEnabled(false);
                normalTextSize.setEnabled(false);
                normalTextSizeValue.setEnabled(false);
                displayMiniIcons.setEnabled(false);
                displayAsTree.setEnabled(false);
                folderNameText.setEnabled(false);
                folderNameItalic.setEnabled(false);
                folderNameBold.setEnabled(false);
                break;
            // Ultra-compact disables both text size rows and leaves the mini-icon, tree and
            // folder-name options enabled.
            case UltraCompact:
                ultraCompact.setChecked(true);

                displayName.setEnabled(false);
                notebookCover.setEnabled(false);
                unicolor.setEnabled(false);
                displayFirstPage.setEnabled(false);
                displayFirstPageAndDoNotDisplayLabel.setEnabled(false);
                normalTextSizeText.setEnabled(false);
                normalTextSize.setEnabled(false);
                normalTextSizeValue.setEnabled(false);
                compactTextSizeText.setEnabled(false);
                compactTextSize.setEnabled(false);
                compactTextSizeValue.setEnabled(false);
                break;
        }

        // The two stored flags select one of four sort buttons: the date flag chooses between the
        // date pair and the name pair, and the second flag picks within that pair.
        if (LectureNotesPrefs.getNotebooksBoardSortByDate(context)) {
            if (LectureNotesPrefs.getNotebooksBoardSortByCreationDate(context)) {
                sortByCreationDate.setChecked(true);
            } else {
                sortByModificationDate.setChecked(true);
            }
        } else {
            if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(context)) {
                sortByNameAlphabeticallyAndNumerically.setChecked(true);
            } else {
                sortByNameAlphabetically.setChecked(true);
            }
        }
        if (LectureNotesPrefs.getNotebooksBoardInverseSorting(context)) {
            inverseSorting.setChecked(true);
        }

        // Stored in fullScreen so that the builder theme and dialog controller chosen later match
        // the padding applied here.
        fullScreen = Communication.willShowFullScreen(view);
        if (fullScreen) {
            Communication.setFullScreenDialogPadding(view);
        } else {
            Communication.setDialogPadding(view);
        }

        return view;
    }

    /**
     * Sets the theme before the superclass configures the builder; uses the fullScreen value
     * decided when the dialog view was created.
     */
    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (fullScreen) {
            Communication.setFullScreenAlertDialogBuilderTheme(builder);
        } else {
            Communication.setAlertDialogBuilderTheme(builder);
        }
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * getDialog returns the dialog only after super.showDialog has built it, so the full-screen
     * controller can be attached only at this point.
     */
    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
        if (fullScreen) {
            Communication.setFullScreenPreferenceDialogController(getDialog());
        }
    }

    /**
     * Persists all settings in one call only when the dialog was confirmed; any other close
     * discards the working values and widget states.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // Widgets disabled for the current layout are saved as they stand. The hide-label flag
            // is true only together with display-first-page. Sort by date is true when either date
            // button is checked: creation date gives sortByDate true and sortByCreationDate true,
            // while plain alphabetical gives false for all three sort flags.
            LectureNotesPrefs.setNotebooksBoardAppearance(context, notebooksBoardAppearance,
                    displayName.isChecked(), displayFirstPage.isChecked(), displayFirstPage.isChecked() && displayFirstPageAndDoNotDisplayLabel.isChecked(),
                    notebooksBoardNormalTextSize, notebooksBoardCompactTextSize, displayMiniIcons.isChecked(), displayAsTree.isChecked(),
                    folderNameBold.isChecked(), notebooksBoardZoom,
                    sortByModificationDate.isChecked() || sortByCreationDate.isChecked(), sortByNameAlphabeticallyAndNumerically.isChecked(), sortByCreationDate.isChecked(), inverseSorting.isChecked());
        }
    }

    //
    // The SeekBar listener for the normal mode text size.
    //
    private final SeekBar.OnSeekBarChangeListener normalTextSizeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Maps progress 0..140 to a factor of 0.2..3.0 in steps of 0.02; e.g. progress 90 gives 90
        // / 50 + 0.2 = 2.0, shown as "200%". The label is refreshed on every change, including
        // ones not made by the user.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            notebooksBoardNormalTextSize = (float) progress / 50.0f + 0.2f;
            normalTextSizeValue.setText(String.format(locale,"%.0f%%", notebooksBoardNormalTextSize * 100.0f));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }
    };

    //
    // The SeekBar listener for the compact mode text size.
    //
    private final SeekBar.OnSeekBarChangeListener compactTextSizeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Same mapping as for the normal text size: progress 15 gives 0.3 + 0.2 = 0.5, shown as
        // "50%".
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            notebooksBoardCompactTextSize = (float) progress / 50.0f + 0.2f;
            compactTextSizeValue.setText(String.format(locale,"%.0f%%", notebooksBoardCompactTextSize * 100.0f));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }
    };

    //
    // The SeekBar listener for the zoom.
    //
    private final SeekBar.OnSeekBarChangeListener zoomSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Same mapping again: progress 0 gives the minimum zoom 0.2 ("20%") and progress 140 the
        // maximum 3.0 ("300%").
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            notebooksBoardZoom = (float) progress / 50.0f + 0.2f;
            zoomValue.setText(String.format(locale,"%.0f%%", notebooksBoardZoom * 100.0f));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }
    };

    /**
     * Shared by the three layout buttons and the two cover buttons; it tells them apart by view id
     * and keeps the widgets' enabled states in line with the current choice.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Because of this check, cover buttons greyed out in compact or ultra-compact layout
            // cannot re-enable the hide-label box when their state changes.
            if (!buttonView.isEnabled()) {
                // ignore changes of disabled buttons
                return;
            }

            // Each layout case acts only when its button becomes checked, so the button being
            // unchecked has no effect and the order of the two callbacks does not matter.
            switch (buttonView.getId()) {
                case R.id.lecturenotesprefs_notebooksboardappearance_normal:
                    if (isChecked) {
                        notebooksBoardAppearance = LectureNotesPrefs.NotebooksBoardAppearance.Normal;
                        displayName.setEnabled(true);
                        notebookCover.setEnabled(true);
                        unicolor.setEnabled(true);
                        displayFirstPage.setEnabled(true);
                        normalTextSizeText.setEnabled(true);
                        normalTextSize.setEnabled(true);
                        normalTextSizeValue.setEnabled(true);
                        // The hide-label box comes back only with the first-page cover; under
                        // unicolor it stays disabled and unchecked.
                        if (displayFirstPage.isChecked()) {
                            displayFirstPageAndDoNotDisplayLabel.setEnabled(true);
                        }
                        compactTextSizeText.setEnabled(false);
                        compactTextSize.setEnabled(false);
                        compactTextSizeValue.setEnabled(false);
                        displayMiniIcons.setEnabled(false);
                        displayAsTree.setEnabled(false);
                        folderNameText.setEnabled(false);
                        folderNameItalic.setEnabled(false);
                        folderNameBold.setEnabled(false);
                    }
                    break;
                case R.id.lecturenotesprefs_notebooksboardappearance_compact:
                    if (isChecked) {
                        notebooksBoardAppearance = LectureNotesPrefs.NotebooksBoardAppearance.Compact;
                        displayName.setEnabled(false);
                        notebookCover.setEnabled(false);
                        unicolor.setEnabled(false);
                        displayFirstPage.setEnabled(false);
                        displayFirstPageAndDoNotDisplayLabel.setEnabled(false);
                        normalTextSizeText.setEnabled(false);
                        normalTextSize.setEnabled(false);
                        normalTextSizeValue.setEnabled(false);
                        displayMiniIcons.setEnabled(false);
                        displayAsTree.setEnabled(false);
                        folderNameText.setEnabled(false);
                        folderNameItalic.setEnabled(false);
                        folderNameBold.setEnabled(false);
                        compactTextSizeText.setEnabled(true);
                        compactTextSize.setEnabled(true);
                        compactTextSizeValue.setEnabled(true);
                    }
                    break;
                case R.id.lecturenotesprefs_notebooksboardappearance_ultracompact:
                    if (isChecked) {
                        notebooksBoardAppearance = LectureNotesPrefs.NotebooksBoardAppearance.UltraCompact;
                        displayName.setEnabled(false);
                        notebookCover.setEnabled(false);
                        unicolor.setEnabled(false);
                        displayFirstPage.setEnabled(false);
                        displayFirstPageAndDoNotDisplayLabel.setEnabled(false);
                        normalTextSizeText.setEnabled(false);
                        normalTextSize.setEnabled(false);
                        normalTextSizeValue.setEnabled(false);
                        compactTextSizeText.setEnabled(false);
                        compactTextSize.setEnabled(false);
                        compactTextSizeValue.setEnabled(false);
                        displayMiniIcons.setEnabled(true);
                        displayAsTree.setEnabled(true);
                        folderNameText.setEnabled(true);
                        folderNameItalic.setEnabled(true);
                        folderNameBold.setEnabled(true);
                    }
                    break;
                // The unicolor and first-page cases mirror each other: whichever way the cover
                // choice moves, the hide-label box is enabled only for the first-page cover and is
                // unchecked when it becomes unavailable.
                case R.id.lecturenotesprefs_notebooksboardappearance_unicolor:
                    if (isChecked) {
                        displayFirstPageAndDoNotDisplayLabel.setChecked(false);
                        displayFirstPageAndDoNotDisplayLabel.setEnabled(false);
                    } else {
                        displayFirstPageAndDoNotDisplayLabel.setEnabled(true);
                    }
                    break;
                case R.id.lecturenotesprefs_notebooksboardappearance_display_first_page:
                    if (isChecked) {
                        displayFirstPageAndDoNotDisplayLabel.setEnabled(true);
                    } else {
                        displayFirstPageAndDoNotDisplayLabel.setChecked(false);
                        displayFirstPageAndDoNotDisplayLabel.setEnabled(false);
                    }
                    break;
                default:
            }
        }
    };
}
