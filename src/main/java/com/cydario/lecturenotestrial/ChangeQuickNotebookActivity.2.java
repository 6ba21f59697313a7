package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.cydario.lecturenotestrial.Notebook.CoverStyle;
import com.cydario.lecturenotestrial.Notebook.FontFamily;
import com.cydario.lecturenotestrial.Notebook.FontStyle;
import com.cydario.lecturenotestrial.Notebook.PaperPattern;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

/**
 * Screen for editing the defaults used for quick notebooks: folder, name variant, paper size and
 * zoom, pattern, text layer, colors and cover. The settings are written to the NewQuickNotebook
 * shared preference keys only when the user confirms.
 */
public class ChangeQuickNotebookActivity extends Activity {

    private boolean useDarkTheme = false;
    private int dialogSize = 0;
    private boolean useElaborateIcons = false;
    /**
     * The old values are the starting point that each choice is compared with to decide whether
     * there are unsaved changes.
     */
    private String oldPath = "";
    private String path = "";
    private int oldNameVariant = -1;
    private int nameVariant = -1;
    private float screenDensityScale = 1.0f;
    private final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * Default paper size in pixels. It is accepted only while both sides are within 100 and the
     * notebook maxima.
     */
    private int width = 1280;
    private int height = 1811;
    private boolean zoomOn = false;
    private float zoom = 1.0f;
    private PaperPattern pattern = Notebook.defaultPattern;
    private float scale = 0.5f;
    private boolean textLayerSettings = false;
    private FontFamily textLayerFontFamily = FontFamily.SansSerif;
    private FontStyle textLayerFontStyle = FontStyle.Normal;
    private float textLayerFontSize = 100.0f;
    private int textLayerFontColor = 0x00000000;
    private float textLayerLeftMargin = 0.005f;
    private float textLayerTopMargin = 0.005f;
    private float textLayerRightMargin = 0.005f;
    private float textLayerBottomMargin = 0.005f;
    private String imageBitmapUriString = "";
    private Bitmap imageBitmap = null;
    private String customPaperJavaScript = "";
    /**
     * Zero while the size is valid. Otherwise it holds an uptime deadline set one second ahead.
     */
    private long changeTimeStamp = 0;
    private PaperPattern oldPattern = Notebook.defaultPattern;
    private boolean oldTextLayerSettings = false;
    /**
     * A sticky flag. Most handlers only ever set it, and nothing in this listener clears it.
     */
    private boolean changes = false;
    private int paperColor = 0x00000000;
    private int patternColor = 0x00000000;
    private int coverColor = 0x00000000;
    private CoverStyle coverStyle = CoverStyle.Default;
    private String coverImageBitmapUriString = "";
    private Bitmap coverImageBitmap = null;
    private NotebookCoverView coverView = null;
    private BitmapCoverWithNameView bitmapView = null;
    private PaperView paperView = null;
    private TextView pathView = null;
    private TextView nameView = null;
    private EditText widthView = null;
    private EditText heightView = null;
    private CheckBox paperZoomOn = null;
    private SeekBar paperZoom = null;
    private SeekBar paperPatternSize = null;
    private TextView paperPatternSizeText = null;
    private RadioButton textLayerStandardSettingsButton = null;
    private RadioButton textLayerCustomSettingsButton = null;
    private ColorPickerView paperColorPicker = null;
    private ColorPickerView patternColorPicker = null;
    private TextView patternColorPickerText = null;
    private TextView patternColorPickerTextRed = null;
    private TextView patternColorPickerTextGreen = null;
    private TextView patternColorPickerTextBlue = null;
    private ColorPickerView coverColorPicker = null;
    private RadioGroup paperGroupPlainRuled = null;
    private RadioGroup paperGroupCheckeredImage = null;
    private RadioGroup paperGroupCustom = null;
    private RadioButton paperPlainButton = null;
    private RadioButton paperRuledButton = null;
    private RadioButton paperCheckeredButton = null;
    private RadioButton paperImageButton = null;
    private RadioButton paperCustomButton = null;
    private TextView changeItem = null;
    private boolean customMenuItemsSet = false;
    /**
     * The dialog currently shown, or null when none is open.
     */
    private Communication communicationShown = null;
    /**
     * A single click handler for all buttons on the screen, dispatched by view id.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

// COVER AND PAPER COLOR CYCLING CLICKS
            switch (view.getId()) {
                case R.id.changequicknotebook_notebook_cover_view:
                case R.id.changequicknotebook_bitmap_cover_view:
                    final int [] coverColorsCan = new int[]{
                            LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_cover_cover_red),
                            LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_cover_cover_green),
                            LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_cover_cover_blue),
                            LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_cover_cover_orange),
                            LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_cover_cover_violet),
                            LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_cover_cover_cyan),
                    };
                    int coverColors = ChangeQuickNotebookActivity.this.coverColor;
                    int coverColorNumber = -1;
                    // Finds which of the six preset cover colors is current. The loop stops at the
                    // first match.
                    for (int i = 0; coverColorNumber == -1 && i < 6; i++) {
                        if (coverColors == coverColorsCan[i])
                            coverColorNumber = i;
                    }
                    // Advances to the next preset, wrapping from the last back to the first. For
                    // example, index 5 becomes (5 + 1) % 6 = 0. A color that matches no preset,
                    // such as a custom picker color, restarts the cycle at index 0.
                    if (coverColorNumber != -1)
                        coverColorNumber = (coverColorNumber + 1) % 6;
                    else
                        coverColorNumber = 0;
                    ChangeQuickNotebookActivity.this.coverColor = coverColorsCan[coverColorNumber];
                    // Only one of the two cover previews is in use, chosen by useElaborateIcons.
                    // The other field is not touched here.
                    if (ChangeQuickNotebookActivity.this.useElaborateIcons)
                        ChangeQuickNotebookActivity.this.bitmapView.setDefaultCoverColor(ChangeQuickNotebookActivity.this.coverColor);
                    else
                        ChangeQuickNotebookActivity.this.coverView.setDefaultCoverColor(ChangeQuickNotebookActivity.this.coverColor);
                    // Keeps the color picker in step with the color chosen by tapping, so a later
                    // picker edit starts from the same value.
                    ChangeQuickNotebookActivity.this.coverColorPicker.setColor(ChangeQuickNotebookActivity.this.coverColor);
                    break;
                case R.id.changequicknotebook_notebook_paper_view:
                    // Every tap on the paper preview resets the paper color to the default paper
                    // color. Only the pattern color cycles.
                    ChangeQuickNotebookActivity.this.paperColor =
                            LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_paper_paper);
                    ChangeQuickNotebookActivity.this.paperView.setPaperColor(ChangeQuickNotebookActivity.this.paperColor);
                    ChangeQuickNotebookActivity.this.paperColorPicker.setColor(ChangeQuickNotebookActivity.this.paperColor);
                    // Only patterns that draw lines use a pattern color. Plain and Image keep
                    // their pattern color unchanged.
                    if (ChangeQuickNotebookActivity.this.pattern == PaperPattern.Ruled || ChangeQuickNotebookActivity.this.pattern == PaperPattern.Checkered || ChangeQuickNotebookActivity.this.pattern == PaperPattern.Custom) {
                        final int [] patternColorsCan = new int[]{
                                LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_paper_pattern_red),
                                LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_paper_pattern_green),
                                LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_paper_pattern_blue),
                                LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_paper_pattern_gray),
                                LectureNotes.getColor(ChangeQuickNotebookActivity.this, R.color.notebook_paper_pattern_black),
                        };
                        int patternColor = ChangeQuickNotebookActivity.this.patternColor;
                        // Steps through the five preset pattern colors in order. Both the last
                        // preset and any non-preset color go back to the first preset.
                        if (patternColor == patternColorsCan [0])
                            ChangeQuickNotebookActivity.this.patternColor = patternColorsCan [1];
                        else if (patternColor == patternColorsCan [1])
                            ChangeQuickNotebookActivity.this.patternColor = patternColorsCan [2];
                        else if (patternColor == patternColorsCan [2])
                            ChangeQuickNotebookActivity.this.patternColor = patternColorsCan [3];
                        else if (patternColor == patternColorsCan [3])
                            ChangeQuickNotebookActivity.this.patternColor = patternColorsCan [4];
                        else
                            ChangeQuickNotebookActivity.this.patternColor = patternColorsCan [0];
                        ChangeQuickNotebookActivity.this.paperView.setPatternColor(ChangeQuickNotebookActivity.this.patternColor);
                        ChangeQuickNotebookActivity.this.patternColorPicker.setColor(ChangeQuickNotebookActivity.this.patternColor);
                    }
                    break;

// CHANGE TRIGGER CLICK
                case R.id.changequicknotebook_change:
                    // A paper size outside 100..max is not saved. The click then does nothing and
                    // the activity stays open.
                    if (width >= 100 && width <= Notebook.widthMax && height >= 100 && height <= Notebook.heightMax) {
                        // commit() writes synchronously. All values are therefore stored before
                        // RESULT_OK is delivered, and the caller can read them as soon as it is
                        // notified.
                        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NewQuickNotebook:path", path)
                                .putInt("NewQuickNotebook:nameVariant", nameVariant).putInt("NewQuickNotebook:paperWidth", width)
                                .putInt("NewQuickNotebook:paperHeight", height).putBoolean("NewQuickNotebook:paperZoomOn", zoomOn)
                                .putFloat("NewQuickNotebook:paperZoom", zoom).commit();
                        // Patterns are stored as fixed integer codes: Plain 0, Ruled 1, Checkered
                        // 2, Image 98, Custom 99. The reader of these keys must use the same
                        // codes. Changing a number makes existing stored settings decode to a
                        // different pattern.
                        switch (pattern) {
                            case Plain:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:paperPattern", 0).commit();
                                break;
                            case Ruled:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:paperPattern", 1).commit();
                                break;
                            case Checkered:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:paperPattern", 2).commit();
                                break;
                            case Image:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:paperPattern", 98).commit();
                                break;
                            case Custom:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:paperPattern", 99).commit();
                                break;
                        }
                        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putFloat("NewQuickNotebook:paperScale", scale)
                                .putBoolean("NewQuickNotebook:textLayerSettings", textLayerSettings).commit();
                        // Font families are stored as 0, 1, 2 for SansSerif, Serif and Monospace.
                        switch (textLayerFontFamily) {
                            case SansSerif:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:textLayerFontFamily", 0).commit();
                                break;
                            case Serif:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:textLayerFontFamily", 1).commit();
                                break;
                            case Monospace:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:textLayerFontFamily", 2).commit();
                                break;
                        }
                        // Font styles are stored as 0..3 in the order Normal, Italic, Bold,
                        // BoldItalic.
                        switch (textLayerFontStyle) {
                            case Normal:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:textLayerFontStyle", 0).commit();
                                break;
                            case Italic:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:textLayerFontStyle", 1).commit();
                                break;
                            case Bold:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:textLayerFontStyle", 2).commit();
                                break;
                            case BoldItalic:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:textLayerFontStyle", 3).commit();
                                break;
                        }
                        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putFloat("NewQuickNotebook:textLayerFontSize", textLayerFontSize)
                                .putInt("NewQuickNotebook:textLayerFontColor", textLayerFontColor)
                                .putFloat("NewQuickNotebook:textLayerLeftMargin", textLayerLeftMargin)
                                .putFloat("NewQuickNotebook:textLayerTopMargin", textLayerTopMargin)
                                .putFloat("NewQuickNotebook:textLayerRightMargin", textLayerRightMargin)
                                .putFloat("NewQuickNotebook:textLayerBottomMargin", textLayerBottomMargin)
                                .putString("NewQuickNotebook:customPaperJavaScript", customPaperJavaScript)
                                .putString("NewQuickNotebook:paperPatternImage", imageBitmapUriString)
                                .putInt("NewQuickNotebook:paperColor", paperColor)
                                .putInt("NewQuickNotebook:patternColor", patternColor)
                                .putInt("NewQuickNotebook:coverColor", coverColor).commit();
                        // Cover styles are stored as 0..3 for the plain styles and 96..99 for the
                        // image styles. These codes must match whatever reads them back.
                        switch (coverStyle) {
                            case Default:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:coverStyle", 0).commit();
                                break;
                            case Unicolor:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:coverStyle", 1).commit();
                                break;
                            case DisplayFirstPage:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:coverStyle", 2).commit();
                                break;
                            case DisplayFirstPageWithoutLabel:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:coverStyle", 3).commit();
                                break;
                            case ImageWithSkeuomorphic:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:coverStyle", 96).commit();
                                break;
                            case ImageWithSkeuomorphicWithoutLabel:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:coverStyle", 97).commit();
                                break;
                            case Image:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:coverStyle", 98).commit();
                                break;
                            case ImageWithoutLabel:
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("NewQuickNotebook:coverStyle", 99).commit();
                                break;
                        }
                        // The cover image URI is stored even when it is empty, so a previous image
                        // is cleared when the cover style no longer uses one.
                        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NewQuickNotebook:coverImage", coverImageBitmapUriString).commit();
                        // The result is set only after every preference has been committed.
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;

// CANCEL TRIGGER CLICK
                case R.id.changequicknotebook_cancel:
                    // Cancelling leaves every stored setting untouched, except for values that the
                    // dialogs in this activity have already written directly.
                    setResult(RESULT_CANCELED);
                    finish();
                    break;

// NAME HELP CLICK
                case R.id.changequicknotebook_name_help: {
                    final Communication.Builder builder = new Communication.Builder(ChangeQuickNotebookActivity.this);
                    builder.setMessage(EditableTools.formatParagraphs(getString(R.string.notebooknamehelp_message))).setCancelable(true)
                            .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    communicationShown = null;
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    communicationShown = null;
                                }
                            });
                    final Communication comm = builder.create();
                    comm.setTitle(R.string.notebooknamehelp_title);
                    // Keeps a reference to the open dialog. Each button and cancel path clears it
                    // again, so the field is non-null only while a dialog is showing.
                    communicationShown = comm;
                    comm.show();
                    break;
                }

// TIME STAMPS CLICK
                case R.id.changequicknotebook_name_time_stamp:
                    // With no time stamp formats available, no dialog is shown and the name
                    // variant stays unchanged.
                    final String [] timeStamps = StringTools.getFileTimeStamps(getString(R.string.general_time_stamp_format));
                    if (timeStamps.length > 0) {

                        // The padding unit scales with the screen density and the user's dialog
                        // size choice. List items get twice this value horizontally and once
                        // vertically.
                        final int dimension0 = (int) (screenDensityScale * LectureNotes.dialogSizeFraction[dialogSize] * 2.0f);
                        final TextView[] views0 = new TextView[timeStamps.length];
                        for (int i = 0; i < timeStamps.length; i++) {
                            views0[i] = new TextView(ChangeQuickNotebookActivity.this);
                            views0[i].setText(timeStamps [i]);
                            views0[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, LectureNotes.textSize[dialogSize]);
                            views0[i].setPadding(2 * dimension0, dimension0, 2 * dimension0, dimension0);
                        }
                        final TextView titleView0 = new TextView(ChangeQuickNotebookActivity.this);
                        titleView0.setText(R.string.general_choose_time_stamp);
                        titleView0.setTextSize(TypedValue.COMPLEX_UNIT_SP, LectureNotes.textSize[dialogSize]);
                        titleView0.setTag("TAG_TEXTVIEW_LONG_TEXT");
                        final ListView listView0 = new ListView(ChangeQuickNotebookActivity.this);
                        listView0.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f));
                        listView0.setPadding(0,dimension0,0,dimension0);
                        listView0.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                        listView0.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
                        listView0.setAdapter(new ViewAdapter(ChangeQuickNotebookActivity.this, views0));
                        final ViewGroup.LayoutParams layoutParamsVwg = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        final LinearLayout parentVwg = new LinearLayout(ChangeQuickNotebookActivity.this);
                        parentVwg.setLayoutParams(layoutParamsVwg);
                        parentVwg.setOrientation(LinearLayout.VERTICAL);
                        parentVwg.addView(titleView0);
                        parentVwg.addView(listView0);

                        final Communication.Builder builder = new Communication.Builder(ChangeQuickNotebookActivity.this);
                        builder.setCancelable(true).setNegativeButton(R.string.general_cancel, new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        communicationShown = null;
                                    }
                                }
                        ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                communicationShown = null;
                            }
                        });
                        final Communication comm = builder.create();
                        comm.setTitle(R.string.general_time_stamp);

                        comm.setView(parentVwg);
                        listView0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                comm.dismiss();
                                communicationShown = null;
                                // Clamps the list position to 0..length-1 before it is persisted
                                // and used as the name variant. The dialog is only built when
                                // there is at least one time stamp, so the upper bound is never
                                // negative.
                                position = Math.min(Math.max(position, 0), timeStamps.length - 1);
                                // The selected variant is persisted at once under the
                                // ChangeQuickNotebook key, separately from the NewQuickNotebook
                                // keys written on confirm.
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("ChangeQuickNotebook:nameVariant", position).commit();
                                nameVariant = position;
                                // With elaborate icons the bitmap cover view is used, and it gets
                                // no default name here. Only the plain cover view shows the name.
                                if (!ChangeQuickNotebookActivity.this.useElaborateIcons)
                                    coverView.setDefaultName(timeStampString(nameVariant));
                                nameView.setText(timeStampString(nameVariant));
                                // Re-evaluates whether confirming is allowed, because the change
                                // menu item must mirror the current size validity after any dialog
                                // choice.
                                boolean allow = (width >= 100 && width <= Notebook.widthMax && height >= 100 && height <= Notebook.heightMax);
                                if (customMenuItemsSet) {
                                    changeItem.setEnabled(allow);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                                        changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeQuickNotebookActivity.this, allow ? (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger) : (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)), null, null, null);
                                    else
                                        changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeQuickNotebookActivity.this, allow ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)), null, null, null);
                                }
                                // Zero means the current size is acceptable. Otherwise this stores
                                // an uptime deadline one second ahead. SystemClock.uptimeMillis
                                // does not advance in deep sleep, so the deadline is measured in
                                // awake time.
                                changeTimeStamp = allow ? 0l : SystemClock.uptimeMillis() + 1000l;
                                // The flag only ever turns on here. Picking the original variant
                                // again after a different one does not clear it.
                                changes |= (nameVariant != oldNameVariant);
                            }
                        });
                        communicationShown = comm;
                        comm.show();
                    }
                    break;

// FOLDER FOR CHANGED NOTEBOOK CHOICE/SELECTION CLICK
                case R.id.changequicknotebook_path_change:
                    final List<String> folders = Folder.getAllFolders(ChangeQuickNotebookActivity.this);
                    // Folder dialog. It is built even when no folders exist, because the notebooks
                    // board entry is always offered.
                    if (folders.size() >= 0) {
                        final int size1 = folders.size();
                        // One extra slot holds the notebooks board entry at index 0. The folder
                        // names occupy 1..size, so the array is never empty even when there are no
                        // folders.
                        String[] files1 = new String[size1 + 1];
                        files1[0] = getString(R.string.general_notebooksboard);
                        for (int i = 0; i < size1; i++)
                            files1[i + 1] = folders.get(i);
                        if (LectureNotesPrefs.getNotebooksBoardSortByDate(ChangeQuickNotebookActivity.this))
                            SortTools.quickSortAlphabetical(files1, 1, files1.length - 1);
                        else if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(ChangeQuickNotebookActivity.this)) {
                            if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeQuickNotebookActivity.this))
                                SortTools.quickSortInverseAlphabeticalNumerical(files1, 1, files1.length - 1);
                            else
                                SortTools.quickSortAlphabeticalNumerical(files1, 1, files1.length - 1);
                        } else {
                            if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeQuickNotebookActivity.this))
                                SortTools.quickSortInverseAlphabetical(files1, 1, files1.length - 1);
                            else
                                SortTools.quickSortAlphabetical(files1, 1, files1.length - 1);
                        }

                        final int dimension1 = (int) (screenDensityScale * LectureNotes.dialogSizeFraction[dialogSize] * 2.0f);
                        final TextView[] views1 = new TextView[files1.length];
                        final int compoundDrawablesDimension = (int) (screenDensityScale * LectureNotes.textSize[dialogSize]);
                        // Icon spacing is 5/18 of the text size in pixels. For example, text size
                        // 18 at density 2.0 gives 2.0 * 5 = 10 px.
                        final int compoundDrawablesPadding = (int) (screenDensityScale * 5.0f / 18.0f * LectureNotes.textSize[dialogSize]);
                        // Every icon is drawn into a square of the text size, so rows line up
                        // regardless of the source bitmap's proportions.
                        final Rect rect = new Rect(0, 0, compoundDrawablesDimension, compoundDrawablesDimension);
                        int iconsFetched = 0;
                        for (int i = 0; i < files1.length; i++) {
                            views1[i] = new TextView(ChangeQuickNotebookActivity.this);
                            if (i == 0) {
                                final Spannable spannable0 = new SpannableStringBuilder(files1[0]);
                                spannable0.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, files1[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                views1[0].setText(spannable0);
                            } else
                                views1[i].setText(files1[i]);
                            views1[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, LectureNotes.textSize[dialogSize]);
                            views1[i].setCompoundDrawablePadding(compoundDrawablesPadding);
                            if (i == 0) {
                                // A fully transparent drawable of icon size gives the notebooks
                                // board row the same text indent as rows with icons.
                                final ShapeDrawable shapeDrawable = new ShapeDrawable();
                                shapeDrawable.setIntrinsicWidth(compoundDrawablesDimension);
                                shapeDrawable.setIntrinsicHeight(compoundDrawablesDimension);
                                shapeDrawable.setAlpha(0);
                                views1[i].setCompoundDrawablesWithIntrinsicBounds(shapeDrawable, null, null, null);
                            } else {
                                Bitmap bitmap = Folder.readIconBitmapFromFile(ChangeQuickNotebookActivity.this, files1[i]);
                                // The cached icon file is tried first. Only when that read returns
                                // null does the post-increment run, so the counter counts
                                // generated icons only. At most ten folder icons are rendered per
                                // dialog, and any further folder without a cached icon gets the
                                // blank placeholder. This keeps opening a long list bounded.
                                if (bitmap == null && iconsFetched++ < 10)
                                    bitmap = NotebookFolderIcon.getFolderIcon(ChangeQuickNotebookActivity.this, new Folder(ChangeQuickNotebookActivity.this, files1[i]), useElaborateIcons);
                                if (bitmap != null) {
                                    Bitmap rescaledBitmap = BitmapTools.rescaleBitmap(bitmap, compoundDrawablesDimension);
                                    Bitmap icon = null;
                                    try {
                                        // If the square icon cannot be allocated, the row falls
                                        // back to the transparent placeholder instead of failing
                                        // the whole dialog.
                                        icon = Bitmap.createBitmap(compoundDrawablesDimension, compoundDrawablesDimension, Bitmap.Config.ARGB_8888);
                                    } catch(OutOfMemoryError ignore) {}
                                    if (icon != null) {
                                        new Canvas(icon).drawBitmap(rescaledBitmap, null, rect, bitmapFilterDither);
                                        views1[i].setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), icon), null, null, null);
                                    } else {
                                        final ShapeDrawable shapeDrawable = new ShapeDrawable();
                                        shapeDrawable.setIntrinsicWidth(compoundDrawablesDimension);
                                        shapeDrawable.setIntrinsicHeight(compoundDrawablesDimension);
                                        shapeDrawable.setAlpha(0);
                                        views1[i].setCompoundDrawablesWithIntrinsicBounds(shapeDrawable, null, null, null);
                                    }
                                    try {
                                        // Only the drawn copy in the icon is kept. The rescaled
                                        // intermediate bitmap is released right after drawing, and
                                        // any failure while doing so is ignored.
                                        rescaledBitmap.recycle();
                                    } catch (Exception | Error ignore) {}
                                } else {
                                    final ShapeDrawable shapeDrawable = new ShapeDrawable();
                                    shapeDrawable.setIntrinsicWidth(compoundDrawablesDimension);
                                    shapeDrawable.setIntrinsicHeight(compoundDrawablesDimension);
                                    shapeDrawable.setAlpha(0);
                                    views1[i].setCompoundDrawablesWithIntrinsicBounds(shapeDrawable, null, null, null);
                                }
                            }
                            views1[i].setPadding(2 * dimension1, dimension1, 2 * dimension1, dimension1);
                        }
                        final TextView titleView1 = new TextView(ChangeQuickNotebookActivity.this);
                        titleView1.setText(R.string.notebooksboard_new_notebook_title);
                        titleView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, LectureNotes.textSize[dialogSize]);
                        titleView1.setTag("TAG_TEXTVIEW_LONG_TEXT");
                        final ListView listView1 = new ListView(ChangeQuickNotebookActivity.this);
                        listView1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f));
                        // Only top padding is set here, unlike the time stamp list, which also
                        // pads the bottom.
                        listView1.setPadding(0,dimension1,0,0);
                        listView1.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                        listView1.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
                        listView1.setAdapter(new ViewAdapter(ChangeQuickNotebookActivity.this, views1));
                        final ViewGroup.LayoutParams layoutParamsVwg = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        final LinearLayout parentVwg = new LinearLayout(ChangeQuickNotebookActivity.this);
                        parentVwg.setLayoutParams(layoutParamsVwg);
                        parentVwg.setOrientation(LinearLayout.VERTICAL);
                        parentVwg.addView(titleView1);
                        parentVwg.addView(listView1);

                        final Communication.Builder builder = new Communication.Builder(ChangeQuickNotebookActivity.this);
                        builder.setCancelable(true).setNegativeButton(R.string.general_cancel, new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        communicationShown = null;
                                    }
                                }
                        ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                communicationShown = null;
                            }
                        });
                        final Communication comm = builder.create();
                        comm.setTitle(R.string.general_choose_folder);

                        comm.setView(parentVwg);
                        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                comm.dismiss();
                                communicationShown = null;
                                // Position 0 is the notebooks board entry, which maps to the empty
                                // path. Any position outside 1..length-1 is treated the same way,
                                // so a stray index can never select a wrong folder.
                                path = (position > 0 && position < files1.length) ? files1[position] : "";
                                if (path.isEmpty()) {
                                    final String tempString4 = getString(R.string.general_notebooksboard);
                                    final Spannable spannable4 = new SpannableStringBuilder(tempString4);
                                    spannable4.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, tempString4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    pathView.setText(spannable4);
                                } else
                                    pathView.setText(path);
                                boolean allow = (width >= 100 && width <= Notebook.widthMax && height >= 100 && height <= Notebook.heightMax);
                                if (customMenuItemsSet) {
                                    changeItem.setEnabled(allow);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                                        changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeQuickNotebookActivity.this, allow ? (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger) : (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)), null, null, null);
                                    else
                                        changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeQuickNotebookActivity.this, allow ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)), null, null, null);
                                }
                                changeTimeStamp = allow ? 0l : SystemClock.uptimeMillis() + 1000l;
                                // The flag turns on when the folder differs from the starting one,
                                // and stays on afterwards.
                                changes |= !path.equals(oldPath);
                            }
                        });
                        communicationShown = comm;
                        comm.show();
                    }
                    break;

// TEMPLATE CLICK
                case R.id.changequicknotebook_template:
                    final List<String> notebooks = Notebook.getAllNotebooks(ChangeQuickNotebookActivity.this);
                    // With no notebooks to copy from, a message is shown instead of the dialog.
                    if (notebooks.size() > 0) {
                        final int size = notebooks.size();
                        final String [] files = new String[size];
                        for (int i = 0; i < size; i++)
                            files[i] = notebooks.get(i);
                        if (LectureNotesPrefs.getNotebooksBoardSortByDate(ChangeQuickNotebookActivity.this))
                            SortTools.quickSortAlphabetical(files, size);
                        else if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(ChangeQuickNotebookActivity.this)) {
                            if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeQuickNotebookActivity.this))
                                SortTools.quickSortInverseAlphabeticalNumerical(files, size);
                            else
                                SortTools.quickSortAlphabeticalNumerical(files, size);
                        } else {
                            if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeQuickNotebookActivity.this))
                                SortTools.quickSortInverseAlphabetical(files, size);
                            else
                                SortTools.quickSortAlphabetical(files, size);
                        }

                        final int dimension2 = (int) (screenDensityScale * LectureNotes.dialogSizeFraction[dialogSize] * 2.0f);
                        final TextView[] views2 = new TextView[size];
                        final int compoundDrawablesDimension = (int) (screenDensityScale * LectureNotes.textSize[dialogSize]);
                        final int compoundDrawablesPadding = (int) (screenDensityScale * 5.0f / 18.0f * LectureNotes.textSize[dialogSize]);
                        final Rect rect = new Rect(0, 0, compoundDrawablesDimension, compoundDrawablesDimension);
                        int iconsFetched = 0;
                        for (int i = 0; i < size; i++) {
                            views2[i] = new TextView(ChangeQuickNotebookActivity.this);
                            views2[i].setText(files[i]);
                            views2[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, LectureNotes.textSize[dialogSize]);
                            views2[i].setCompoundDrawablePadding(compoundDrawablesPadding);
                            Bitmap bitmap = Notebook.readIconBitmapFromFile(ChangeQuickNotebookActivity.this, files[i]);
                            // Same limit as the folder chooser. The counter only advances when no
                            // cached notebook icon exists, and at most ten icons are generated per
                            // dialog.
                            if (bitmap == null && iconsFetched++ < 10)
                                bitmap = NotebookFolderIcon.getNotebookIcon(ChangeQuickNotebookActivity.this, new Notebook(ChangeQuickNotebookActivity.this, true, files[i]), useElaborateIcons);
                            if (bitmap != null) {
                                Bitmap rescaledBitmap = BitmapTools.rescaleBitmap(bitmap, compoundDrawablesDimension);
                                Bitmap icon = null;
                                try {
                                    icon = Bitmap.createBitmap(compoundDrawablesDimension, compoundDrawablesDimension, Bitmap.Config.ARGB_8888);
                                } catch(OutOfMemoryError ignore) {}
                                if (icon != null) {
                                    new Canvas(icon).drawBitmap(rescaledBitmap, null, rect, bitmapFilterDither);
                                    views2[i].setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), icon), null, null, null);
                                } else {
                                    final ShapeDrawable shapeDrawable = new ShapeDrawable();
                                    shapeDrawable.setIntrinsicWidth(compoundDrawablesDimension);
                                    shapeDrawable.setIntrinsicHeight(compoundDrawablesDimension);
                                    shapeDrawable.setAlpha(0);
                                    views2[i].setCompoundDrawablesWithIntrinsicBounds(shapeDrawable, null, null, null);
                                }
                                try {
                                    rescaledBitmap.recycle();
                                } catch (Exception | Error ignore) {}
                            } else {
                                final ShapeDrawable shapeDrawable = new ShapeDrawable();
                                shapeDrawable.setIntrinsicWidth(compoundDrawablesDimension);
                                shapeDrawable.setIntrinsicHeight(compoundDrawablesDimension);
                                shapeDrawable.setAlpha(0);
                                views2[i].setCompoundDrawablesWithIntrinsicBounds(shapeDrawable, null, null, null);
                            }
                            views2[i].setPadding(2 * dimension2, dimension2, 2 * dimension2, dimension2);
                        }
                        final TextView titleView2 = new TextView(ChangeQuickNotebookActivity.this);
                        titleView2.setText(R.string.general_notebook_template_title);
                        titleView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, LectureNotes.textSize[dialogSize]);
                        titleView2.setTag("TAG_TEXTVIEW_LONG_TEXT");
                        final ListView listView2 = new ListView(ChangeQuickNotebookActivity.this);
                        listView2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f));
                        listView2.setPadding(0,dimension2,0,0);
                        listView2.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                        listView2.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
                        listView2.setAdapter(new ViewAdapter(ChangeQuickNotebookActivity.this, views2));
                        final ViewGroup.LayoutParams layoutParamsVwg = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        final LinearLayout parentVwg = new LinearLayout(ChangeQuickNotebookActivity.this);
                        parentVwg.setLayoutParams(layoutParamsVwg);
                        parentVwg.setOrientation(LinearLayout.VERTICAL);
                        parentVwg.addView(titleView2);
                        parentVwg.addView(listView2);

                        final Communication.Builder builder = new Communication.Builder(ChangeQuickNotebookActivity.this);
                        builder.setCancelable(true).setNegativeButton(R.string.general_cancel, new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        communicationShown = null;
                                    }
                                }
                        ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                communicationShown = null;
                            }
                        });
                        final Communication comm = builder.create();
                        comm.setTitle(R.string.general_use_template);

                        comm.setView(parentVwg);
                        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                comm.dismiss();
                                communicationShown = null;
                                // Clamps the position into the array bounds before the template
                                // name is read. The dialog is only shown when there is at least
                                // one notebook.
                                final String notebookFrom = files [Math.min(Math.max(position, 0), files.length - 1)];
                                Notebook nb = new Notebook(ChangeQuickNotebookActivity.this, notebookFrom);
                                // Copies every paper, text layer and cover setting from the
                                // template. Name variant and folder are left as they were.
                                width = nb.getPaperWidth();
                                height = nb.getPaperHeight();
                                // Zoom is switched on only for the two zoom-based fit modes. Every
                                // other fit turns it off.
                                switch (nb.getPaperFit()) {
                                    case WidthZoom:
                                    case HeightZoom:
                                        zoomOn = true;
                                        break;
                                    default:
                                        zoomOn = false;
                                        break;
                                }
                                // The template zoom is clamped to the zoom range currently allowed
                                // in the preferences. This also keeps the seek bar mapping below
                                // within range.
                                zoom = Math.min(Math.max(nb.getPaperZoom(), LectureNotesPrefs.getMinZoom(ChangeQuickNotebookActivity.this)), LectureNotesPrefs.getMaxZoom(ChangeQuickNotebookActivity.this));
                                pattern = nb.getPaperPattern();
                                scale = nb.getPaperScale();
                                textLayerSettings = nb.getTextLayerSettings();
                                textLayerFontFamily = nb.getTextLayerFontFamily();
                                textLayerFontStyle = nb.getTextLayerFontStyle();
                                textLayerFontSize = nb.getTextLayerFontSize();
                                textLayerFontColor = nb.getTextLayerFontColor();
                                textLayerLeftMargin = nb.getTextLayerLeftMargin();
                                textLayerTopMargin = nb.getTextLayerTopMargin();
                                textLayerRightMargin = nb.getTextLayerRightMargin();
                                textLayerBottomMargin = nb.getTextLayerBottomMargin();
                                coverStyle = nb.getCoverStyle();
                                // The previous image is cleared first, so a template without an
                                // image never inherits the earlier one.
                                imageBitmap = null;
                                imageBitmapUriString = "";
                                if (pattern == PaperPattern.Image) {
                                    final File file = ExternalStorage.getFile(ChangeQuickNotebookActivity.this, notebookFrom, Notebook.getImageBitmapFilename());
                                    // A missing or absent image file yields an empty URI, which
                                    // skips the decode below.
                                    imageBitmapUriString = (file != null && file.exists()) ? Uri.fromFile(file).toString() : "";
                                    if (!imageBitmapUriString.isEmpty()) {
                                        final Uri uri = Uri.parse(imageBitmapUriString);
                                        final BitmapFactory.Options options = new BitmapFactory.Options();
                                        // The image is decoded at full resolution as a mutable
                                        // ARGB_8888 bitmap. Large images can therefore run out of
                                        // memory, which the OutOfMemoryError branch handles.
                                        options.inMutable = true;
                                        options.inSampleSize = 1;
                                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                        try {
                                            InputStream inputStream = getContentResolver().openInputStream(uri);
                                            imageBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                                            inputStream.close();
                                        } catch(FileNotFoundException e) {
                                            // A missing file here is reported as an access
                                            // problem, and a read storage permission check is
                                            // started.
                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                            imageBitmap = null;
                                            NotebooksBoardActivity.checkReadExternalStoragePermission(ChangeQuickNotebookActivity.this);
                                        } catch(SecurityException e) {
                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                            imageBitmap = null;
                                        } catch(OutOfMemoryError e) {
                                            // Showing the message may itself fail under memory
                                            // pressure, so that failure is swallowed and the
                                            // bitmap is still reset.
                                            try {
                                                Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                                            } catch(Exception | Error ignore) {}
                                            imageBitmap = null;
                                        } catch (Exception e) {
                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                            imageBitmap = null;
                                        } catch (Error e) {
                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                            imageBitmap = null;
                                        }
                                    }
                                    // If the template's image could not be loaded, the paper falls
                                    // back to Plain. This keeps the pattern and the image
                                    // consistent.
                                    if (imageBitmap == null) {
                                        pattern = PaperPattern.Plain;
                                        imageBitmapUriString = "";
                                    }
                                }
                                // The paper image URI is stored under the ChangeQuickNotebook key
                                // at once, even when it is empty.
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeQuickNotebook:paperPatternImage", imageBitmapUriString).commit();
                                coverImageBitmap = null;
                                coverImageBitmapUriString = "";
                                // Only the four image cover styles load a cover image. The other
                                // styles keep the cleared bitmap and an empty URI.
                                if (coverStyle == CoverStyle.ImageWithSkeuomorphic || coverStyle == CoverStyle.ImageWithSkeuomorphicWithoutLabel || coverStyle == CoverStyle.Image || coverStyle == CoverStyle.ImageWithoutLabel) {
                                    final File file = ExternalStorage.getFile(ChangeQuickNotebookActivity.this, notebookFrom, Notebook.getCoverImageBitmapFilename());
                                    coverImageBitmapUriString = (file != null && file.exists()) ? Uri.fromFile(file).toString() : "";
                                    if (!coverImageBitmapUriString.isEmpty()) {
                                        final Uri uri = Uri.parse(coverImageBitmapUriString);
                                        final BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inMutable = true;
                                        options.inSampleSize = 1;
                                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                        try {
                                            InputStream inputStream = getContentResolver().openInputStream(uri);
                                            coverImageBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                                            inputStream.close();
                                        } catch(FileNotFoundException e) {
                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                            coverImageBitmap = null;
                                            NotebooksBoardActivity.checkReadExternalStoragePermission(ChangeQuickNotebookActivity.this);
                                        } catch(SecurityException e) {
                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
                                            coverImageBitmap = null;
                                        } catch(OutOfMemoryError e) {
                                            try {
                                                Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                                            } catch(Exception | Error ignore) {}
                                            coverImageBitmap = null;
                                        } catch (Exception e) {
                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                            coverImageBitmap = null;
                                        } catch (Error e) {
                                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                                            coverImageBitmap = null;
                                        }
                                    }
                                    // If the template's cover image could not be loaded, the cover
                                    // falls back to the default style.
                                    if (coverImageBitmap == null) {
                                        coverStyle = CoverStyle.Default;
                                        coverImageBitmapUriString = "";
                                    }
                                }
                                getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString).commit();
                                // A template without custom paper script yields null, which is
                                // normalised to the empty string. Later code can then call
                                // length() and isEmpty() without a null check.
                                customPaperJavaScript = nb.readCustomPaperJavaScriptFromFile();
                                if (customPaperJavaScript == null)
                                    customPaperJavaScript = "";
                                paperColor = nb.getPaperColor();
                                patternColor = nb.getPatternColor();
                                coverColor = nb.getCoverColor();
                                // The bitmap cover view only receives the color. Name, image and
                                // label options are applied to the plain cover view alone.
                                if (useElaborateIcons)
                                    bitmapView.setDefaultCoverColor(coverColor);
                                else {
                                    coverView.setDefaultName(timeStampString(nameVariant));
                                    coverView.setDefaultCoverColor(coverColor);
                                    coverView.setDefaultCoverImageBitmap(coverImageBitmap);
                                    coverView.displayImageAndDoNotDisplayLabel(coverStyle == CoverStyle.ImageWithSkeuomorphicWithoutLabel || coverStyle == CoverStyle.ImageWithoutLabel);
                                    coverView.displayImageAndDisplaySkeuomorphic(coverStyle == CoverStyle.ImageWithSkeuomorphic || coverStyle == CoverStyle.ImageWithSkeuomorphicWithoutLabel);
                                }
                                paperView.setPattern(pattern);
                                paperView.setImageBitmap(imageBitmap);
                                // The paper view gets null rather than an empty script when there
                                // is no custom code.
                                paperView.setCustomPaperJavaScript(customPaperJavaScript.isEmpty() ? null : customPaperJavaScript);
                                nameView.setText(timeStampString(nameVariant));
                                widthView.setText(Integer.toString(width));
                                // Errors are cleared because the size fields now hold the
                                // template's values rather than user input.
                                widthView.setError(null);
                                heightView.setText(Integer.toString(height));
                                heightView.setError(null);
                                paperZoomOn.setChecked(zoomOn);
                                // Maps the zoom factor onto the seek bar linearly, with 0.25 at
                                // progress 0 and 10.0 at progress 195. Adding 0.5 before the int
                                // cast rounds to the nearest step. For example, zoom 1.0 gives
                                // (0.75 / 9.75) * 195 = 15, so progress is 15.
                                paperZoom.setProgress((int) (0.5f + ((zoom - 0.25f) / 9.75f * 195.0f)));
                                if (textLayerSettings)
                                    textLayerCustomSettingsButton.setChecked(true);
                                else
                                    textLayerStandardSettingsButton.setChecked(true);
                                // Pattern size and pattern color only apply to patterns that draw
                                // lines. They are disabled for Plain and Image.
                                if (pattern != PaperPattern.Plain && pattern != PaperPattern.Image) {
                                    paperPatternSize.setEnabled(true);
                                    paperPatternSizeText.setEnabled(true);
                                    patternColorPicker.setEnabled(true);
                                    patternColorPickerText.setEnabled(true);
                                    patternColorPickerTextRed.setEnabled(true);
                                    patternColorPickerTextGreen.setEnabled(true);
                                    patternColorPickerTextBlue.setEnabled(true);
                                    // The five paper buttons are split across three radio groups.
                                    // Checking one button therefore requires clearing the other
                                    // two groups by hand, or two buttons would appear selected.
                                    if (pattern == PaperPattern.Ruled) {
                                        paperRuledButton.setChecked(true);
                                        paperGroupCheckeredImage.clearCheck();
                                        paperGroupCustom.clearCheck();
                                    } else if (pattern == PaperPattern.Checkered) {
                                        paperCheckeredButton.setChecked(true);
                                        paperGroupPlainRuled.clearCheck();
                                        paperGroupCustom.clearCheck();
                                    } else {
                                        paperCustomButton.setChecked(true);
                                        paperGroupPlainRuled.clearCheck();
                                        paperGroupCheckeredImage.clearCheck();
                                    }
                                } else {
                                    paperPatternSize.setEnabled(false);
                                    paperPatternSizeText.setEnabled(false);
                                    patternColorPicker.setEnabled(false);
                                    patternColorPickerText.setEnabled(false);
                                    patternColorPickerTextRed.setEnabled(false);
                                    patternColorPickerTextGreen.setEnabled(false);
                                    patternColorPickerTextBlue.setEnabled(false);
                                    if (pattern == PaperPattern.Plain) {
                                        paperPlainButton.setChecked(true);
                                        paperGroupCheckeredImage.clearCheck();
                                        paperGroupCustom.clearCheck();
                                    } else {
                                        paperImageButton.setChecked(true);
                                        paperGroupPlainRuled.clearCheck();
                                        paperGroupCustom.clearCheck();
                                    }
                                }
                                // Maps the pattern scale onto a 0..100 seek bar, where 1.5 is the
                                // top of the range. Adding 0.5 rounds to the nearest step. For
                                // example, scale 0.5 gives 33.3 + 0.5, cast to 33.
                                paperPatternSize.setProgress((int) (0.5f + (scale / 1.5f * 100.0f)));
                                paperColorPicker.setColor(paperColor);
                                patternColorPicker.setColor(patternColor);
                                coverColorPicker.setColor(coverColor);
                                // The template may carry a size outside the accepted range, so
                                // confirming is re-evaluated here.
                                boolean allow = (width >= 100 && width <= Notebook.widthMax && height >= 100 && height <= Notebook.heightMax);
                                if (customMenuItemsSet) {
                                    changeItem.setEnabled(allow);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                                        changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeQuickNotebookActivity.this, allow ? (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger) : (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)), null, null, null);
                                    else
                                        changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeQuickNotebookActivity.this, allow ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)), null, null, null);
                                }
                                changeTimeStamp = allow ? 0l : SystemClock.uptimeMillis() + 1000l;
                                // Applying a template always counts as a change, even if the
                                // values happen to match the starting ones.
                                changes = true;
                            }
                        });
                        communicationShown = comm;
                        comm.show();
                    } else
                        Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_notebook_no_template_toast).show();
                    break;

// PAPER PATTERN, ZOOM AND TEXT LAYER CHOICES/SELECTIONS CLICKS
                case R.id.changequicknotebook_paper_plain:
                    pattern = PaperPattern.Plain;
                    paperView.setPattern(pattern);
                    paperPatternSize.setEnabled(false);
                    paperPatternSizeText.setEnabled(false);
                    patternColorPicker.setEnabled(false);
                    patternColorPickerText.setEnabled(false);
                    patternColorPickerTextRed.setEnabled(false);
                    patternColorPickerTextGreen.setEnabled(false);
                    patternColorPickerTextBlue.setEnabled(false);
                    // Plain shares a group with Ruled, so only the other two groups need clearing.
                    paperGroupCheckeredImage.clearCheck();
                    paperGroupCustom.clearCheck();
                    changes |= (pattern != oldPattern);
                    break;
                case R.id.changequicknotebook_paper_ruled:
                    pattern = PaperPattern.Ruled;
                    paperView.setPattern(pattern);
                    paperPatternSize.setEnabled(true);
                    paperPatternSizeText.setEnabled(true);
                    patternColorPicker.setEnabled(true);
                    patternColorPickerText.setEnabled(true);
                    patternColorPickerTextRed.setEnabled(true);
                    patternColorPickerTextGreen.setEnabled(true);
                    patternColorPickerTextBlue.setEnabled(true);
                    paperGroupCheckeredImage.clearCheck();
                    paperGroupCustom.clearCheck();
                    changes |= (pattern != oldPattern);
                    break;
                case R.id.changequicknotebook_paper_checkered:
                    pattern = PaperPattern.Checkered;
                    paperView.setPattern(pattern);
                    paperPatternSize.setEnabled(true);
                    paperPatternSizeText.setEnabled(true);
                    patternColorPicker.setEnabled(true);
                    patternColorPickerText.setEnabled(true);
                    patternColorPickerTextRed.setEnabled(true);
                    patternColorPickerTextGreen.setEnabled(true);
                    patternColorPickerTextBlue.setEnabled(true);
                    paperGroupPlainRuled.clearCheck();
                    paperGroupCustom.clearCheck();
                    changes |= (pattern != oldPattern);
                    break;
                case R.id.changequicknotebook_paper_image:
                    pattern = PaperPattern.Image;
                    // The old image is dropped from the preview before the picker opens. It is
                    // replaced once a result comes back with request code 0.
                    paperView.setImageBitmap(null);
                    paperView.setPattern(pattern);
                    paperPatternSize.setEnabled(false);
                    paperPatternSizeText.setEnabled(false);
                    patternColorPicker.setEnabled(false);
                    patternColorPickerText.setEnabled(false);
                    patternColorPickerTextRed.setEnabled(false);
                    patternColorPickerTextGreen.setEnabled(false);
                    patternColorPickerTextBlue.setEnabled(false);
                    paperGroupPlainRuled.clearCheck();
                    paperGroupCustom.clearCheck();
                    changes |= (pattern != oldPattern);
                    final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    // The picker is launched only if some activity can handle the request.
                    // Otherwise a non-cancelable notice is shown, whose OK button clears the
                    // tracked dialog.
                    if (getPackageManager().resolveActivity(intent, 65536) != null) {
                        try {
                            // The chooser is wrapped in a try block, so a failure to launch only
                            // shows a message. The Image pattern stays selected either way.
                            startActivityForResult(Intent.createChooser(intent, getString(R.string.general_import_image_select)), 0);
                        } catch(ActivityNotFoundException e) {
                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
                        } catch (Exception e) {
                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
                        } catch (Error e) {
                            Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
                        }
                    } else {
                        final Communication.Builder builder = new Communication.Builder(ChangeQuickNotebookActivity.this);
                        builder.setMessage(R.string.general_image_selection_noapp_message).setCancelable(false)
                                .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        communicationShown = null;
                                    }
                                });
                        final Communication comm = builder.create();
                        comm.setTitle(R.string.general_image_selection_noapp_title);
                        comm.setIcon(R.drawable.ic_dialog_error_active);
                        communicationShown = comm;
                        comm.show();
                    }
                    break;
                case R.id.changequicknotebook_paper_custom:
                    pattern = PaperPattern.Custom;
                    paperView.setPattern(pattern);
                    paperPatternSize.setEnabled(true);
                    paperPatternSizeText.setEnabled(true);
                    patternColorPicker.setEnabled(true);
                    patternColorPickerText.setEnabled(true);
                    patternColorPickerTextRed.setEnabled(true);
                    patternColorPickerTextGreen.setEnabled(true);
                    patternColorPickerTextBlue.setEnabled(true);
                    paperGroupPlainRuled.clearCheck();
                    paperGroupCheckeredImage.clearCheck();
                    changes |= (pattern != oldPattern);
                    // The editor receives its inputs through shared preferences rather than intent
                    // extras. Caller code 2 identifies this screen. The selection is placed at the
                    // end of the current script.
                    getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("JavaScriptPaperPatternEditor:caller", 2)
                            .putString("JavaScriptPaperPatternEditor:customPaperJavaScript", customPaperJavaScript)
                            .putInt("JavaScriptPaperPatternEditor:editTextSelectionStart", customPaperJavaScript.length())
                            .putInt("JavaScriptPaperPatternEditor:editTextSelectionEnd", customPaperJavaScript.length())
                            .putInt("JavaScriptPaperPatternEditor:paperWidth", width)
                            .putInt("JavaScriptPaperPatternEditor:paperHeight", height)
                            .putFloat("JavaScriptPaperPatternEditor:paperScale", scale)
                            .putInt("JavaScriptPaperPatternEditor:paperColor", paperColor)
                            .putInt("JavaScriptPaperPatternEditor:patternColor", patternColor).commit();
                    // A failure to start the editor leaves Custom selected with the current
                    // script.
                    try {
                        startActivity(new Intent(ChangeQuickNotebookActivity.this, JavaScriptPaperPatternEditorActivity.class));
                    } catch (Exception e) {
                        Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                    } catch (Error e) {
                        Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                    }
                    break;
                case R.id.changequicknotebook_paper_pattern_help:
                    new PaperPatternHelpDialog();
                    break;
                case R.id.changequicknotebook_paper_zoom_on:
                    // The field is read back from the checkbox, because a click has already
                    // toggled it.
                    ChangeQuickNotebookActivity.this.zoomOn = ChangeQuickNotebookActivity.this.paperZoomOn.isChecked();
                    changes = true;
                    break;
                case R.id.changequicknotebook_text_layer_standard_settings:
                    ChangeQuickNotebookActivity.this.textLayerSettings = false;
                    // This can only turn the flag on. Switching back to the original setting does
                    // not clear an earlier change.
                    changes |= (textLayerSettings != oldTextLayerSettings);
                    break;
                case R.id.changequicknotebook_text_layer_custom_settings:
                    ChangeQuickNotebookActivity.this.textLayerSettings = true;
                    // Choosing custom settings opens the text layer dialog straight away.
                    new TextLayerDialog();
                    changes |= (textLayerSettings != oldTextLayerSettings);
                    break;

// PAPER SIZE HELP CLICK
                case R.id.changequicknotebook_paper_size_help:
                    new PaperSizeHelpDialog();
                    break;

// PAPER SIZE EXCHANGE TRIGGER CLICK
                case R.id.changequicknotebook_paper_size_exchange:
                    // Only the field texts are exchanged. The cursor is moved to the end of each
                    // field, and stale errors are cleared.
                    final String tempString2 = widthView.getText().toString();
                    final String tempString3 = heightView.getText().toString();
                    widthView.setText(tempString3);
                    widthView.setSelection(tempString3.length());
                    widthView.setError(null);
                    heightView.setText(tempString2);
                    heightView.setSelection(tempString2.length());
                    heightView.setError(null);
                    break;
            }
        }
    };

}
