package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

public class NewNotebookActivity extends Activity {

    private boolean useDarkTheme = false;
    private int dialogSize = 0;
    private boolean useElaborateIcons = false;
    private Locale locale = Locale.ENGLISH;

    private String path = "";
    private String name = "Notebook";
    private int width = 1280;
    private int height = 1811;
    private float zoom = 1.0f;
    private Notebook.PaperPattern pattern = Notebook.defaultPattern;
    private float scale = 50.0f / 100.0f;
    private long changeTimeStamp = 0;

    private int paperColor = 0;
    private int patternColor = 0;
    private int coverColor = 0;

    private NotebookCoverView coverView = null;
    private BitmapCoverWithNameView bitmapView = null;
    private PaperView paperView = null;

    private TextView pathChangeView = null;
    private TextView pathView = null;

    private EditText nameView = null;
    private TextView nameHelpView = null;
    private TextView nameTimeStampView = null;

    private TextView templateView = null;

    private TextView paperSizeHelpView = null;
    private EditText widthView = null;
    private EditText heightView = null;
    private TextView paperSizeExchangeView = null;

    private CheckBox paperZoomOn = null;
    private SeekBar paperZoom = null;
    private TextView paperZoomValue = null;

    private TextView paperTypeHelpView = null;
    private SeekBar paperPatternSize = null;
    private TextView paperPatternSizeText = null;

    private RadioButton textLayerStandardSettingsButton = null;
    private RadioButton textLayerCustomSettingsButton = null;

    private ColorPickerView paperColorPicker = null;
    private TextView paperColorPickerText = null;

    private ColorPickerView patternColorPicker = null;
    private TextView patternColorPickerText = null;
    private TextView patternColorPickerTextRed = null;
    private TextView patternColorPickerTextGreen = null;
    private TextView patternColorPickerTextBlue = null;

    private ColorPickerView coverColorPicker = null;
    private TextView coverColorPickerText = null;

    private RadioGroup paperGroupPlainRuled = null;
    private RadioGroup paperGroupCheckeredImage = null;
    private RadioGroup paperGroupCustom = null;
    private RadioButton paperPlainButton = null;
    private RadioButton paperRuledButton = null;
    private RadioButton paperCheckeredButton = null;
    private RadioButton paperImageButton = null;
    private RadioButton paperCustomButton = null;

    private Communication communicationShown = null;

    /**
     * Builds the new-notebook dialog: wires up the cover, paper, name, size, zoom, pattern and
     * colour views, applies the theme backgrounds, and starts a periodic check that reports
     * invalid name or size entries.
     */
    private void setUpDialog() {
        coverView = (NotebookCoverView) findViewById(R.id.newnotebook_notebook_cover_view);
        coverView.doNotHighlightWhenPressed();
        // The default name is drawn on the plain cover only; with elaborate icons the bitmap cover
        // view is used instead.
        if (!useElaborateIcons) {
            coverView.setDefaultName(name);
        }
        coverView.setOnClickListener(onClickListener);
        coverView.setOnLongClickListener(onLongClickListener);

        bitmapView = (BitmapCoverWithNameView) findViewById(R.id.newnotebook_bitmap_cover_view);
        bitmapView.setType(BitmapCoverWithNameView.Type.Notebook);
        bitmapView.doNotHighlightWhenPressed();
        bitmapView.setOnClickListener(onClickListener);
        bitmapView.setOnLongClickListener(onLongClickListener);

        paperView = (PaperView) findViewById(R.id.newnotebook_notebook_paper_view);
        paperView.setPaperColor(paperColor);
        paperView.setPatternColor(patternColor);
        paperView.setPattern(pattern);
        // Clears any image and custom-paper script so the preview starts from the plain pattern
        // alone.
        paperView.setImageBitmap(null);
        paperView.setCustomPaperJavaScript(null);
        paperView.setScale(scale);
        // The upper bound 1.5 is also the divisor used for the pattern-size seek bar.
        paperView.setMaxScale(1.5f);
        paperView.setOnClickListener(onClickListener);

        pathView = (TextView) findViewById(R.id.newnotebook_path);
        // An empty path stands for the top-level board, which is shown by its italic localized
        // name instead of a path.
        if (path.isEmpty()) {
            // When the default typeface only fakes italics, a narrow space is added after the
            // italic board name.
            String pathString = getString(R.string.general_notebooksboard) + (EditableTools.isDefaultTypefaceFakeItalic() ? "\u2006" : "");
            Spannable pathSpannable = new SpannableStringBuilder(pathString);
            pathSpannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, pathString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pathView.setText(pathSpannable);
        } else {
            pathView.setText(path);
        }
        pathChangeView = (TextView) findViewById(R.id.newnotebook_path_change);
        pathChangeView.setOnClickListener(onClickListener);

        nameView = (EditText) findViewById(R.id.newnotebook_name);
        nameView.setText(name);
        // Places the cursor at the end of the prefilled name.
        nameView.setSelection(name.length());
        // Clears any error left from before, so errors appear only through the delayed check.
        nameView.setError(null);
        // The text watcher is added after setText so that filling in the initial name does not
        // trigger it.
        nameView.addTextChangedListener(nameViewTextWatcher);

        widthView = (EditText) findViewById(R.id.newnotebook_paper_width);
        widthView.setText(Integer.toString(width));
        widthView.setError(null);
        widthView.addTextChangedListener(widthViewTextWatcher);

        heightView = (EditText) findViewById(R.id.newnotebook_paper_height);
        heightView.setText(Integer.toString(height));
        heightView.setError(null);
        heightView.addTextChangedListener(heightViewTextWatcher);

        nameHelpView = (TextView) findViewById(R.id.newnotebook_name_help);
        nameHelpView.setOnClickListener(onClickListener);

        paperSizeHelpView = (TextView) findViewById(R.id.newnotebook_paper_size_help);
        paperSizeHelpView.setOnClickListener(onClickListener);

        paperSizeExchangeView = (TextView) findViewById(R.id.newnotebook_paper_size_exchange);
        paperSizeExchangeView.setOnClickListener(onClickListener);

        paperTypeHelpView = (TextView) findViewById(R.id.newnotebook_paper_pattern_help);
        paperTypeHelpView.setOnClickListener(onClickListener);

        nameTimeStampView = (TextView) findViewById(R.id.newnotebook_name_time_stamp);
        nameTimeStampView.setOnClickListener(onClickListener);
        nameTimeStampView.setOnLongClickListener(onLongClickListener);

        templateView = (TextView) findViewById(R.id.newnotebook_template);
        templateView.setOnClickListener(onClickListener);
        templateView.setOnLongClickListener(onLongClickListener);

        if (useDarkTheme) {
            try {
                // dialogSize 1 and 2 choose the smaller rounded backgrounds; any other value,
                // including the default 0, uses the standard ones.
                switch (dialogSize) {
                    case 1:
                        LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeHelpView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeExchangeView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(templateView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
                        break;
                    case 2:
                        LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeHelpView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeExchangeView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(templateView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
                        break;
                    default:
                        LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeHelpView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeExchangeView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
                        LectureNotes.setBackgroundResource_HCICSJB(templateView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
                        break;
                }
            } catch (Exception error) {
                try {
                    Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error ignored) {}
                setResult(Activity.RESULT_CANCELED);
                finish();
                // Returning here skips the rest of the setup, so no later view is wired and the
                // periodic check is never started.
                return;
            } catch (Error error) {
                try {
                    Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error ignored) {}
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
            // In the dark theme these clickable labels are given black text to go with the
            // dark-theme backgrounds set above.
            pathChangeView.setTextColor(LectureNotes.getColor(this, R.color.black));
            nameHelpView.setTextColor(LectureNotes.getColor(this, R.color.black));
            nameTimeStampView.setTextColor(LectureNotes.getColor(this, R.color.black));
            paperSizeHelpView.setTextColor(LectureNotes.getColor(this, R.color.black));
            paperSizeExchangeView.setTextColor(LectureNotes.getColor(this, R.color.black));
            paperTypeHelpView.setTextColor(LectureNotes.getColor(this, R.color.black));
            templateView.setTextColor(LectureNotes.getColor(this, R.color.black));
        } else {
            try {
                switch (dialogSize) {
                    case 1:
                        LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeHelpView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeExchangeView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(templateView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
                        break;
                    case 2:
                        LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeHelpView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeExchangeView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(templateView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
                        break;
                    default:
                        LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeHelpView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(paperSizeExchangeView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
                        LectureNotes.setBackgroundResource_HCICSJB(templateView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
                        break;
                }
            } catch (Exception error) {
                try {
                    Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error ignored) {}
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            } catch (Error error) {
                try {
                    Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error ignored) {}
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
        }

        paperZoomOn = (CheckBox) findViewById(R.id.newnotebook_paper_zoom_on);
        paperZoomOn.setOnClickListener(onClickListener);

        paperZoom = (SeekBar) findViewById(R.id.newnotebook_paper_zoom);
        // 195 steps cover the zoom range 0.25 to 10.0 in steps of 0.05.
        paperZoom.setMax(195);
        // Maps zoom from the range 0.25 to 10.0 onto the seek bar's 0 to 195 steps, so each step
        // is 0.05 of zoom. Adding 0.5 before the cast rounds to the nearest step; for example,
        // zoom 1.0 gives (0.75 / 9.75) * 195 + 0.5 = 15.5, which becomes 15. The max of 195 set
        // above and this formula must change together.
        paperZoom.setProgress((int)((zoom - 0.25f) / (10.0f - 0.25f) * 195.0f + 0.5f));
        paperZoom.setOnSeekBarChangeListener(paperZoomSeekBarListener);

        paperZoomValue = (TextView) findViewById(R.id.newnotebook_paper_zoom_value);
        // Shows the zoom as a whole percentage in the dialog's locale, for example 1.0 as "100%".
        paperZoomValue.setText(String.format(locale, "%.0f%%", zoom * 100.0f));

        paperGroupPlainRuled = (RadioGroup) findViewById(R.id.newnotebook_paper_group_plain_ruled);
        paperGroupCheckeredImage = (RadioGroup) findViewById(R.id.newnotebook_paper_group_checkered_image);
        paperGroupCustom = (RadioGroup) findViewById(R.id.newnotebook_paper_group_custom);

        paperPlainButton = (RadioButton) findViewById(R.id.newnotebook_paper_plain);
        paperPlainButton.setOnClickListener(onClickListener);

        paperRuledButton = (RadioButton) findViewById(R.id.newnotebook_paper_ruled);
        paperRuledButton.setOnClickListener(onClickListener);

        paperCheckeredButton = (RadioButton) findViewById(R.id.newnotebook_paper_checkered);
        paperCheckeredButton.setOnClickListener(onClickListener);

        paperImageButton = (RadioButton) findViewById(R.id.newnotebook_paper_image);
        paperImageButton.setOnClickListener(onClickListener);

        paperCustomButton = (RadioButton) findViewById(R.id.newnotebook_paper_custom);
        paperCustomButton.setOnClickListener(onClickListener);

        paperPatternSize = (SeekBar) findViewById(R.id.newnotebook_paper_pattern_size);
        paperPatternSize.setMax(100);
        // Progress is the pattern scale as a percentage of the 1.5 maximum given to paperView
        // above, rounded to the nearest step; for example, scale 0.5 gives 0.5 / 1.5 * 100 + 0.5 =
        // 33.8, which becomes 33. If the max scale changes, this divisor must change with it.
        paperPatternSize.setProgress((int)(scale / 1.5f * 100.0f + 0.5f));
        // The pattern-size controls and the pattern colour controls start disabled.
        paperPatternSize.setEnabled(false);
        paperPatternSize.setOnSeekBarChangeListener(patternSizeSeekBarListener);

        paperPatternSizeText = (TextView) findViewById(R.id.newnotebook_paper_pattern_size_text);
        paperPatternSizeText.setEnabled(false);

        textLayerStandardSettingsButton = (RadioButton) findViewById(R.id.newnotebook_text_layer_standard_settings);
        textLayerStandardSettingsButton.setOnClickListener(onClickListener);

        textLayerCustomSettingsButton = (RadioButton) findViewById(R.id.newnotebook_text_layer_custom_settings);
        textLayerCustomSettingsButton.setOnClickListener(onClickListener);

        paperColorPicker = (ColorPickerView) findViewById(R.id.newnotebook_paper_color_picker);
        paperColorPicker.setColor(paperColor);
        paperColorPicker.setOnInstantlyColorChangedListener(paperColorChangedListener);

        paperColorPickerText = (TextView) findViewById(R.id.newnotebook_paper_color_picker_text);

        patternColorPicker = (ColorPickerView) findViewById(R.id.newnotebook_pattern_color_picker);
        patternColorPicker.setColor(patternColor);
        patternColorPicker.setEnabled(false);
        patternColorPicker.setOnInstantlyColorChangedListener(patternColorChangedListener);

        patternColorPickerText = (TextView) findViewById(R.id.newnotebook_pattern_color_picker_text);
        patternColorPickerText.setEnabled(false);
        patternColorPickerTextRed = (TextView) findViewById(R.id.newnotebook_pattern_color_picker_text_red);
        patternColorPickerTextRed.setEnabled(false);
        patternColorPickerTextGreen = (TextView) findViewById(R.id.newnotebook_pattern_color_picker_text_green);
        patternColorPickerTextGreen.setEnabled(false);
        patternColorPickerTextBlue = (TextView) findViewById(R.id.newnotebook_pattern_color_picker_text_blue);
        patternColorPickerTextBlue.setEnabled(false);

        coverColorPicker = (ColorPickerView) findViewById(R.id.newnotebook_cover_color_picker);
        coverColorPicker.setColor(coverColor);
        coverColorPicker.setOnInstantlyColorChangedListener(coverColorChangedListener);

        coverColorPickerText = (TextView) findViewById(R.id.newnotebook_cover_color_picker_text);

        // A notebook is valid only with a non-empty name that is not "." or "..", contains no path
        // separator and is free at the chosen path, and with width and height each between 100 and
        // their Notebook maximum. The delayed check below repeats these same rules, so both places
        // must change together.
        boolean valid = name.length() > 0 && !name.equals(".") && !name.equals("..") && !name.contains(File.separator) && Notebook.isNameAvailableForNotebook(this, path, name) && width >= 100 && width <= Notebook.widthMax && height >= 100 && height <= Notebook.heightMax;
        // A changeTimeStamp of 0 means no error report is pending. If the starting values are
        // already invalid, the first report is held back for one second so errors do not appear
        // the moment the dialog opens.
        changeTimeStamp = !valid ? SystemClock.uptimeMillis() + 1000 : 0;
        nameView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reports only when no communication is on screen, a report is pending, and its
                // due time has passed. Comparing the difference with 0 keeps the test correct even
                // when the timestamp is far in the future.
                if (communicationShown == null && changeTimeStamp > 0 && SystemClock.uptimeMillis() - changeTimeStamp > 0) {
                    // Only the first failing name rule sets an error, so the user sees one name
                    // message at a time. The order matches the validity test above.
                    if (name.length() == 0) {
                        nameView.setError(getString(R.string.general_notebook_enter_name_error));
                    } else if (name.equals(".")) {
                        nameView.setError(getString(R.string.general_notebook_name_invalid_dot_error));
                    } else if (name.equals("..")) {
                        nameView.setError(getString(R.string.general_notebook_name_invalid_double_dot_error));
                    } else if (name.contains(File.separator)) {
                        nameView.setError(getString(R.string.general_notebook_name_invalid_slash_error));
                    } else if (!Notebook.isNameAvailableForNotebook(NewNotebookActivity.this, path, name)) {
                        nameView.setError(getString(R.string.general_name_exists_error));
                    }
                    if (width < 100 || width > Notebook.widthMax) {
                        widthView.setError(getString(R.string.general_notebook_width_invalid_error));
                    }
                    if (height < 100 || height > Notebook.heightMax) {
                        heightView.setError(getString(R.string.general_notebook_height_invalid_error));
                    }
                    // After errors are shown, the next report is pushed five seconds ahead so the
                    // messages are not set again every second.
                    changeTimeStamp = SystemClock.uptimeMillis() + 5000;
                }
                // The check reposts itself every second for as long as the activity lives. Once
                // the activity is finishing, the loop ends and no further callbacks are posted.
                if (!isFinishing()) {
                    nameView.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }
}
