package com.cydario.lecturenotestrial;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.Locale;

public class ChangeQuickNotebookActivity extends Activity {

    private boolean useDarkTheme = false;
    private int dialogSize = 0;
    private boolean useElaborateIcons = false;

    private Locale locale = Locale.ENGLISH;

    private String path = "";
    private int nameVariant = -1;

    private int width = 1280;
    private int height = 1811;
    private float zoom = 1.0f;

    private Notebook.PaperPattern pattern = Notebook.defaultPattern;
    private float scale = 0.5f;
    private long changeTimeStamp = 0;
    private int paperColor = 0;
    private int patternColor = 0;

    private int coverColor = 0;

    private NotebookCoverView coverView = null;
    private BitmapCoverWithNameView bitmapView = null;
    private PaperView paperView = null;

    private TextView pathChangeView = null;
    private TextView pathView = null;
    private TextView nameView = null;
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

    private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == R.id.changequicknotebook_notebook_cover_view) {
                coverView.flashHighlight();
                new NotebookCoverDialog();
            }
            // Returning true consumes every long click on both cover views, so no ordinary click
            // follows. Only the notebook cover view reacts, with a highlight and the cover dialog.
            return true;
        }
    };

    /*
     * Wires up the cover, paper, path, name and size views, applies the theme
     * backgrounds and starts the periodic check of the entered paper size.
     */
    @SuppressWarnings("deprecation")
    private void setUpDialog() {
        // Both cover views get the same click and long-click listeners. The listeners tell them
        // apart by view id.
        coverView = findViewById(R.id.changequicknotebook_notebook_cover_view);
        coverView.doNotHighlightWhenPressed();
        // The cover gets the time-stamp name as its default only when elaborate icons are off.
        // Otherwise the bitmap cover view is used with its own type.
        if (!useElaborateIcons) {
            coverView.setDefaultName(timeStampString(nameVariant));
        }
        coverView.setOnClickListener(onClickListener);
        coverView.setOnLongClickListener(onLongClickListener);
        bitmapView = findViewById(R.id.changequicknotebook_bitmap_cover_view);
        bitmapView.setType(BitmapCoverWithNameView.Type.Notebook);
        bitmapView.doNotHighlightWhenPressed();
        bitmapView.setOnClickListener(onClickListener);
        bitmapView.setOnLongClickListener(onLongClickListener);
        paperView = findViewById(R.id.changequicknotebook_notebook_paper_view);
        paperView.setPaperColor(paperColor);
        paperView.setPatternColor(patternColor);
        paperView.setPattern(pattern);
        // The preview starts with no background image and no custom paper script, so only the
        // color, pattern and scale set here are drawn.
        paperView.setImageBitmap(null);
        paperView.setCustomPaperJavaScript(null);
        paperView.setScale(scale);
        // The preview scale is capped at 1.5, which matches the top of the pattern size bar.
        paperView.setMaxScale(1.5f);
        paperView.setOnClickListener(onClickListener);

        pathView = findViewById(R.id.changequicknotebook_path);
        // An empty path shows the notebooks board name in italics as a placeholder instead of an
        // empty label.
        if (path.isEmpty()) {
            // When the default typeface only fakes italic, a narrow space (U+2006) is added after
            // the placeholder text before the italic span is applied.
            String dummyPath = getString(R.string.general_notebooksboard) + (EditableTools.isDefaultTypefaceFakeItalic() ? "\u2006" : "");
            SpannableStringBuilder dummyPathBuilder = new SpannableStringBuilder(dummyPath);
            StyleSpanSet styleSpanSet = new StyleSpanSet(Typeface.ITALIC);
            // The span covers the whole placeholder, including the added space. With
            // SPAN_EXCLUSIVE_EXCLUSIVE the style does not extend to text inserted at either end.
            dummyPathBuilder.setSpan(styleSpanSet, 0, dummyPath.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pathView.setText(dummyPathBuilder);
        }
        else {
            pathView.setText(path);
        }
        pathChangeView = findViewById(R.id.changequicknotebook_path_change);
        pathChangeView.setOnClickListener(onClickListener);

        nameView = findViewById(R.id.changequicknotebook_name);
        // The name field shows the same time-stamp string that may be given to the cover view
        // above, both built from nameVariant.
        nameView.setText(timeStampString(nameVariant));

        widthView = findViewById(R.id.changequicknotebook_paper_width);
        // The text is set and any error cleared before the watcher is added, so filling in the
        // initial value does not reach widthViewTextWatcher.
        widthView.setText(Integer.toString(width));
        widthView.setError(null);
        widthView.addTextChangedListener(widthViewTextWatcher);
        heightView = findViewById(R.id.changequicknotebook_paper_height);
        // Same order as for the width: the initial text goes in before heightViewTextWatcher is
        // attached.
        heightView.setText(Integer.toString(height));
        heightView.setError(null);
        heightView.addTextChangedListener(heightViewTextWatcher);

        nameHelpView = findViewById(R.id.changequicknotebook_name_help);
        nameHelpView.setOnClickListener(onClickListener);

        paperSizeHelpView = findViewById(R.id.changequicknotebook_paper_size_help);
        paperSizeHelpView.setOnClickListener(onClickListener);
        paperSizeExchangeView = findViewById(R.id.changequicknotebook_paper_size_exchange);
        paperSizeExchangeView.setOnClickListener(onClickListener);

        paperTypeHelpView = findViewById(R.id.changequicknotebook_paper_pattern_help);
        paperTypeHelpView.setOnClickListener(onClickListener);

        nameTimeStampView = findViewById(R.id.changequicknotebook_name_time_stamp);
        nameTimeStampView.setOnClickListener(onClickListener);
        templateView = findViewById(R.id.changequicknotebook_template);
        templateView.setOnClickListener(onClickListener);

        if (useDarkTheme) {
            try {
                // A dialogSize of 1 or 2 picks the smaller rounded drawables. Any other value
                // falls through to the standard size.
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
                }
            }
            catch (Exception e) {
                try {
                    Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception | Error exc) {}
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            catch (Error e) {
                try {
                    Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception | Error exc) {}
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // In the dark theme these views get black text, set only after all their dark
            // backgrounds were applied.
            pathChangeView.setTextColor(LectureNotes.getColor(this, R.color.black));
            nameHelpView.setTextColor(LectureNotes.getColor(this, R.color.black));
            nameTimeStampView.setTextColor(LectureNotes.getColor(this, R.color.black));
            paperSizeHelpView.setTextColor(LectureNotes.getColor(this, R.color.black));
            paperSizeExchangeView.setTextColor(LectureNotes.getColor(this, R.color.black));
            paperTypeHelpView.setTextColor(LectureNotes.getColor(this, R.color.black));
            templateView.setTextColor(LectureNotes.getColor(this, R.color.black));

        }
        else {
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
                }
            }
            catch (Exception e) {
                try {
                    Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception | Error exc) {}
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            catch (Error e) {
                try {
                    Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception | Error exc) {}
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }

        paperZoomOn = findViewById(R.id.changequicknotebook_paper_zoom_on);
        paperZoomOn.setOnClickListener(onClickListener);
        paperZoom = findViewById(R.id.changequicknotebook_paper_zoom);
        paperZoom.setMax(195);
        // The seek bar maps a zoom of 0.25 to 10.0 onto 0 to 195, so each step is 0.05 and the
        // added 0.5 rounds to the nearest step. A zoom of 1.0 gives (0.75 / 9.75) * 195 + 0.5 =
        // 15.5, so the progress is 15. A zoom outside 0.25 to 10.0 gives a progress outside 0 to
        // 195.
        paperZoom.setProgress((int)((zoom - 0.25f) / 9.75f * 195.0f + 0.5f));
        paperZoom.setOnSeekBarChangeListener(paperZoomSeekBarListener);
        paperZoomValue = findViewById(R.id.changequicknotebook_paper_zoom_value);
        paperZoomValue.setText(String.format(locale, "%.0f%%", 100.0f * zoom));

        paperGroupPlainRuled = findViewById(R.id.changequicknotebook_paper_group_plain_ruled);
        paperGroupCheckeredImage = findViewById(R.id.changequicknotebook_paper_group_checkered_image);
        paperGroupCustom = findViewById(R.id.changequicknotebook_paper_group_custom);
        paperPlainButton = findViewById(R.id.changequicknotebook_paper_plain);
        paperPlainButton.setOnClickListener(onClickListener);
        paperRuledButton = findViewById(R.id.changequicknotebook_paper_ruled);
        paperRuledButton.setOnClickListener(onClickListener);
        paperCheckeredButton = findViewById(R.id.changequicknotebook_paper_checkered);
        paperCheckeredButton.setOnClickListener(onClickListener);
        paperImageButton = findViewById(R.id.changequicknotebook_paper_image);
        paperImageButton.setOnClickListener(onClickListener);
        paperCustomButton = findViewById(R.id.changequicknotebook_paper_custom);
        paperCustomButton.setOnClickListener(onClickListener);
        paperPatternSize = findViewById(R.id.changequicknotebook_paper_pattern_size);
        paperPatternSize.setMax(100);
        // The pattern size bar covers a scale of 0 to 1.5, the same limit passed to setMaxScale
        // above. A scale of 0.5 gives 0.5 / 1.5 * 100 + 0.5 = 33.8, so the progress is 33.
        paperPatternSize.setProgress((int)(scale / 1.5f * 100.0f + 0.5f));
        // The pattern size bar and its label start disabled. The pattern color picker and its red,
        // green and blue labels are disabled the same way below.
        paperPatternSize.setEnabled(false);
        paperPatternSize.setOnSeekBarChangeListener(patternSizeSeekBarListener);
        paperPatternSizeText = findViewById(R.id.changequicknotebook_paper_pattern_size_text);
        paperPatternSizeText.setEnabled(false);

        textLayerStandardSettingsButton = findViewById(R.id.changequicknotebook_text_layer_standard_settings);
        textLayerStandardSettingsButton.setOnClickListener(onClickListener);
        textLayerCustomSettingsButton = findViewById(R.id.changequicknotebook_text_layer_custom_settings);
        textLayerCustomSettingsButton.setOnClickListener(onClickListener);

        paperColorPicker = findViewById(R.id.changequicknotebook_paper_color_picker);
        paperColorPicker.setColor(paperColor);
        paperColorPicker.setOnInstantlyColorChangedListener(paperColorChangedListener);
        paperColorPickerText = findViewById(R.id.changequicknotebook_paper_color_picker_text);
        patternColorPicker = findViewById(R.id.changequicknotebook_pattern_color_picker);
        patternColorPicker.setColor(patternColor);
        patternColorPicker.setEnabled(false);
        patternColorPicker.setOnInstantlyColorChangedListener(patternColorChangedListener);
        patternColorPickerText = findViewById(R.id.changequicknotebook_pattern_color_picker_text);
        patternColorPickerText.setEnabled(false);
        patternColorPickerTextRed = findViewById(R.id.changequicknotebook_pattern_color_picker_text_red);
        patternColorPickerTextRed.setEnabled(false);
        patternColorPickerTextGreen = findViewById(R.id.changequicknotebook_pattern_color_picker_text_green);
        patternColorPickerTextGreen.setEnabled(false);
        patternColorPickerTextBlue = findViewById(R.id.changequicknotebook_pattern_color_picker_text_blue);
        patternColorPickerTextBlue.setEnabled(false);
        coverColorPicker = findViewById(R.id.changequicknotebook_cover_color_picker);
        coverColorPicker.setColor(coverColor);
        coverColorPicker.setOnInstantlyColorChangedListener(coverColorChangedListener);
        coverColorPickerText = findViewById(R.id.changequicknotebook_cover_color_picker_text);

        boolean timeStampNeeded = false;
        // The valid range is 100 to Notebook.widthMax for the width and 100 to Notebook.heightMax
        // for the height. The periodic check below uses the same bounds, so both places must
        // change together.
        if (width < 100 || width > Notebook.widthMax || height < 100 || height > Notebook.heightMax) {
            timeStampNeeded = true;
        }
        // A changeTimeStamp of 0 means no check is pending. When the initial size is out of range,
        // the first error marking is due one second after setup and not right away.
        changeTimeStamp = (timeStampNeeded ? SystemClock.uptimeMillis() + 1000 : 0);

        // checks the paper size once a second and marks invalid values
        nameView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check runs only when no communication is shown, a check is armed
                // (changeTimeStamp is not 0), and its due time has passed. Comparing by
                // subtraction against uptimeMillis keeps the test on the same clock used to arm
                // it.
                if (communicationShown == null && changeTimeStamp > 0 && SystemClock.uptimeMillis() - changeTimeStamp > 0) {
                    if (width < 100 || width > Notebook.widthMax) {
                        widthView.setError(getString(R.string.general_notebook_width_invalid_error));
                    }
                    if (height < 100 || height > Notebook.heightMax) {
                        heightView.setError(getString(R.string.general_notebook_height_invalid_error));
                    }
                    // After errors are marked, the next check is pushed 5 seconds ahead, not 1
                    // second, so the errors are set again about every 5 seconds and not every
                    // tick.
                    changeTimeStamp = SystemClock.uptimeMillis() + 5000;
                }
                // The runnable posts itself again only while the activity is not finishing. This
                // ends the once-a-second loop after finish().
                if (!isFinishing()) {
                    nameView.postDelayed(this, 1000);
                }
            }
        }, 1000);

    }
}
