package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.Locale;

/**
 * Activity to change notebook configuration.
 *
 */

public class ChangeNotebookActivity extends Activity {

    /**
     * Selects which dialog layout is inflated: 1 and 2 pick the two small layouts, and any other
     * value picks the standard layout.
     */
    private int dialogSize = 0;
    private Locale locale = Locale.ENGLISH;
    /**
     * When true, the dialog shows the RGB controls and numeric color and opacity texts instead of
     * the color picker view.
     */
    private boolean selectColorsRGB = false;
    /**
     * The old values are the baseline for the OK handler. A change is only flagged when the edited
     * text layer setup differs from them.
     */
    private Notebook.FontFamily oldTextLayerFontFamily = Notebook.FontFamily.SansSerif;
    private Notebook.FontStyle oldTextLayerFontStyle = Notebook.FontStyle.Normal;
    private float oldTextLayerFontSize = 100f;
    private int oldTextLayerFontColor = 0;
    private float oldTextLayerLeftMargin = 0.005f;
    private float oldTextLayerTopMargin = 0.005f;
    private float oldTextLayerRightMargin = 0.005f;
    private float oldTextLayerBottomMargin = 0.005f;
    /**
     * The current text layer setup. The dialog copies it on open and writes it back only when OK
     * is pressed.
     */
    private Notebook.FontFamily textLayerFontFamily = Notebook.FontFamily.SansSerif;
    private Notebook.FontStyle textLayerFontStyle = Notebook.FontStyle.Normal;
    private float textLayerFontSize = 100f;
    private int textLayerFontColor = 0;
    private float textLayerLeftMargin = 0.005f;
    private float textLayerTopMargin = 0.005f;
    private float textLayerRightMargin = 0.005f;
    private float textLayerBottomMargin = 0.005f;

    /**
     * Holds the dialog while it is on screen. Every way of closing the dialog sets it back to
     * null.
     */
    private Communication communicationShown = null;

    /**
     * Show text layer setup dialog.
     *
     */
    private class TextLayerDialog {
        private Notebook.FontFamily fontFamily = Notebook.FontFamily.SansSerif;
        private Notebook.FontStyle fontStyle = Notebook.FontStyle.Normal;
        private float fontSize = 100f;
        private int fontColor = 0;
        private float leftMarginFraction = 0.005f;
        private float topMarginFraction = 0.005f;
        private float rightMarginFraction = 0.005f;
        private float bottomMarginFraction = 0.005f;
        private RadioButton sansSerif = null;
        private RadioButton serif = null;
        private RadioButton monospace = null;
        private RadioButton normal = null;
        private RadioButton italic = null;
        private RadioButton bold = null;
        private RadioButton boldItalic = null;
        private TextView colorText = null;
        private ColorPickerView colorPicker = null;
        private TextView alphaText = null;
        private SeekBar alpha = null;
        private TextPreview textPreview = null;
        private SeekBar size = null;
        private TextView sizeValue = null;
        private SeekBar leftMargin = null;
        private TextView leftMarginValue = null;
        private SeekBar rightMargin = null;
        private TextView rightMarginValue = null;
        private SeekBar topMargin = null;
        private TextView topMarginValue = null;
        private SeekBar bottomMargin = null;
        private TextView bottomMarginValue = null;

        public TextLayerDialog() {
            Throwable failure = null;

            // Start from the activity's current text layer setup
            fontFamily = textLayerFontFamily;
            fontStyle = textLayerFontStyle;
            fontSize = textLayerFontSize;
            fontColor = textLayerFontColor;
            leftMarginFraction = textLayerLeftMargin;
            rightMarginFraction = textLayerRightMargin;
            // Horizontal margins may not add up to more than 0.995 of the width, so some space is
            // always left for text. An out-of-range pair is reset to the 0.005 default rather than
            // trimmed on one side.
            if (leftMarginFraction + rightMarginFraction > 0.995f) {
                leftMarginFraction = 0.005f;
                rightMarginFraction = 0.005f;
            }
            topMarginFraction = textLayerTopMargin;
            bottomMarginFraction = textLayerBottomMargin;
            // The same 0.995 limit and reset apply to the vertical margins.
            if (topMarginFraction + bottomMarginFraction > 0.995f) {
                topMarginFraction = 0.005f;
                bottomMarginFraction = 0.005f;
            }

            Communication.Builder dialogBuilder = new Communication.Builder(ChangeNotebookActivity.this);
            dialogBuilder.setCancelable(true).
                    setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
                        // OK to change view
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Cleared first so the activity no longer treats this dialog as shown,
                            // whatever the following comparison yields.
                            communicationShown = null;

                            textLayerFontFamily = fontFamily;
                            textLayerFontStyle = fontStyle;
                            textLayerFontSize = fontSize;
                            textLayerFontColor = fontColor;
                            textLayerLeftMargin = leftMarginFraction;
                            textLayerTopMargin = topMarginFraction;
                            textLayerRightMargin = rightMarginFraction;
                            textLayerBottomMargin = bottomMarginFraction;

                            // Flag a change if anything differs from the old setup
                            ChangeNotebookActivity.access$1876(ChangeNotebookActivity.this,
                                    textLayerFontFamily != oldTextLayerFontFamily ||
                                            textLayerFontStyle != oldTextLayerFontStyle ||
                                            Math.abs(textLayerFontSize - oldTextLayerFontSize) > 0.9f ||
                                            textLayerFontColor != oldTextLayerFontColor ||
                                            Math.abs(textLayerLeftMargin - oldTextLayerLeftMargin) > 0.0045f ||
                                            Math.abs(textLayerTopMargin - oldTextLayerTopMargin) > 0.0045f ||
                                            Math.abs(textLayerRightMargin - oldTextLayerRightMargin) > 0.0045f ||
                                            Math.abs(textLayerBottomMargin - oldTextLayerBottomMargin) > 0.0045f ? 1 : 0);
                        }
                    }).
                    setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                        // Just cancel to not change anything
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            communicationShown = null;
                        }
                    }).
                    setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Just cancel to not change anything
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            communicationShown = null;
                        }
                    });
            Communication dialog = dialogBuilder.create();
            dialog.setTitle(R.string.general_text_layer_setup);

            try {
                LayoutInflater dialogInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialogView;
                // Falls back to the standard layout for unknown sizes. All three layouts must
                // provide the same view ids, because the lookups below do not check for null.
                switch (dialogSize) {
                    case 1:
                        dialogView = dialogInflater.inflate(R.layout.textlayerprime_small1layout, null);
                        break;
                    case 2:
                        dialogView = dialogInflater.inflate(R.layout.textlayerprime_small2layout, null);
                        break;
                    default:
                        dialogView = dialogInflater.inflate(R.layout.textlayerprime_layout, null);
                }
                dialog.setView(dialogView);

                CompoundButton.OnCheckedChangeListener onDecorationChange = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {

                        // Disabled buttons do not change the setup, even if their checked state
                        // changes.
                        if (!button.isEnabled())
                            return;

                        // Only the newly checked button acts. The button being unchecked in the
                        // same group is ignored, so each choice is applied once.
                        switch (button.getId()) {
                            case R.id.textlayerprime_sans_serif:
                                if (isChecked) {
                                    fontFamily = Notebook.FontFamily.SansSerif;
                                    textPreview.setFontFamily(fontFamily);
                                }
                                break;
                            case R.id.textlayerprime_serif:
                                if (isChecked) {
                                    fontFamily = Notebook.FontFamily.Serif;
                                    textPreview.setFontFamily(fontFamily);
                                }
                                break;
                            case R.id.textlayerprime_monospace:
                                if (isChecked) {
                                    fontFamily = Notebook.FontFamily.Monospace;
                                    textPreview.setFontFamily(fontFamily);
                                }
                                break;
                            case R.id.textlayerprime_normal:
                                if (isChecked) {
                                    fontStyle = Notebook.FontStyle.Normal;
                                    textPreview.setFontStyle(fontStyle);
                                }
                                break;
                            case R.id.textlayerprime_italic:
                                if (isChecked) {
                                    fontStyle = Notebook.FontStyle.Italic;
                                    textPreview.setFontStyle(fontStyle);
                                }
                                break;
                            case R.id.textlayerprime_bold:
                                if (isChecked) {
                                    fontStyle = Notebook.FontStyle.Bold;
                                    textPreview.setFontStyle(fontStyle);
                                }
                                break;
                            case R.id.textlayerprime_bold_italic:
                                if (isChecked) {
                                    fontStyle = Notebook.FontStyle.BoldItalic;
                                    textPreview.setFontStyle(fontStyle);
                                }
                                break;
                        }
                    }
                };
                ColorPickerView.OnInstantlyColorChangedListener onColorChange = new ColorPickerView.OnInstantlyColorChangedListener() {
                    @Override
                    public void colorChanged(int RGB) {
                        // Retain last alpha setup but add RGB information
                        fontColor = ColorTools.setRGB(fontColor, RGB);
                        if (selectColorsRGB)
                            colorText.setText(getString(R.string.general_default_color_value, ColorTools.getRGBString(fontColor)));
                        textPreview.setFontColor(fontColor);
                    }
                };
                SeekBar.OnSeekBarChangeListener onAlphaChange = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Retain last RGB setup but add alpha information
                        fontColor = ColorTools.setAlpha(fontColor, progress);
                        if (selectColorsRGB)
                            alphaText.setText(getString(R.string.general_default_opacity_value, 100f * (float) ColorTools.getAlpha(fontColor) / 255f));
                        textPreview.setFontColor(fontColor);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                };
                SeekBar.OnSeekBarChangeListener onSizeChange = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar sizeSlider, int progress, boolean fromUser) {
                        // Progress 0 to 275 maps to a font size of 25% to 300%. For example,
                        // progress 75 gives 100%.
                        fontSize = progress + 25f;
                        sizeValue.setText(String.format(locale, "%.0f%%", fontSize));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                };
                SeekBar.OnSeekBarChangeListener onLeftMarginChange = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar margin, int progress, boolean fromUser) {
                        // Each slider step is 0.005, so the maximum of 199 gives 0.995.
                        leftMarginFraction = progress * 0.005f;
                        // Make sure size is positive if all margins are considered
                        if (leftMarginFraction + rightMarginFraction > 0.995f) {
                            rightMarginFraction = 0.995f - leftMarginFraction;
                            rightMargin.setProgress((int) (rightMarginFraction / 0.005f));
                        }
                        leftMarginValue.setText(String.format(locale, "%.1f%%", 100 * leftMarginFraction));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                };
                SeekBar.OnSeekBarChangeListener onRightMarginChange = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar margin, int progress, boolean fromUser) {
                        // Mirrors the left margin handler, pushing back the left margin instead.
                        rightMarginFraction = progress * 0.005f;
                        // Make sure size is positive if all margins are considered
                        if (leftMarginFraction + rightMarginFraction > 0.995f) {
                            leftMarginFraction = 0.995f - rightMarginFraction;
                            leftMargin.setProgress((int) (leftMarginFraction / 0.005f));
                        }
                        rightMarginValue.setText(String.format(locale, "%.1f%%", 100 * rightMarginFraction));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                };
                SeekBar.OnSeekBarChangeListener onTopMarginChange = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar margin, int progress, boolean fromUser) {
                        // Same rule for the vertical pair: top plus bottom stays at or below
                        // 0.995.
                        topMarginFraction = progress * 0.005f;
                        // Make sure size is positive if all margins are considered
                        if (topMarginFraction + bottomMarginFraction > 0.995f) {
                            bottomMarginFraction = 0.995f - topMarginFraction;
                            bottomMargin.setProgress((int) (bottomMarginFraction / 0.005f));
                        }
                        topMarginValue.setText(String.format(locale, "%.1f%%", 100 * topMarginFraction));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                };
                SeekBar.OnSeekBarChangeListener onBottomMarginChange = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar margin, int progress, boolean fromUser) {
                        // Mirrors the top margin handler, pushing back the top margin instead.
                        bottomMarginFraction = progress * 0.005f;
                        // Make sure size is positive if all margins are considered
                        if (topMarginFraction + bottomMarginFraction > 0.995f) {
                            topMarginFraction = 0.995f - bottomMarginFraction;
                            topMargin.setProgress((int) (topMarginFraction / 0.005f));
                        }
                        bottomMarginValue.setText(String.format(locale, "%.1f%%", 100 * bottomMarginFraction));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                };

                // Listeners are attached here, but buttons are checked only at the end, after
                // textPreview exists. Checking them then runs the listener, which updates the
                // preview without a null preview.
                sansSerif = dialogView.findViewById(R.id.textlayerprime_sans_serif);
                sansSerif.setOnCheckedChangeListener(onDecorationChange);
                serif = dialogView.findViewById(R.id.textlayerprime_serif);
                serif.setOnCheckedChangeListener(onDecorationChange);
                monospace = dialogView.findViewById(R.id.textlayerprime_monospace);
                monospace.setOnCheckedChangeListener(onDecorationChange);
                normal = dialogView.findViewById(R.id.textlayerprime_normal);
                normal.setOnCheckedChangeListener(onDecorationChange);
                italic = dialogView.findViewById(R.id.textlayerprime_italic);
                italic.setOnCheckedChangeListener(onDecorationChange);
                bold = dialogView.findViewById(R.id.textlayerprime_bold);
                bold.setOnCheckedChangeListener(onDecorationChange);
                boldItalic = dialogView.findViewById(R.id.textlayerprime_bold_italic);
                boldItalic.setOnCheckedChangeListener(onDecorationChange);

                colorText = dialogView.findViewById(R.id.textlayerprime_color_text);
                if (selectColorsRGB) {
                    colorText.setText(getString(R.string.general_default_color_value, ColorTools.getRGBString(fontColor)));
                    colorText.setEllipsize(TextUtils.TruncateAt.START);
                }
                colorPicker = dialogView.findViewById(R.id.textlayerprime_color_picker);
                // Seeds the picker with the full current color, so the first RGB callback keeps
                // the existing alpha.
                colorPicker.setColor(fontColor);
                colorPicker.setOnInstantlyColorChangedListener(onColorChange);
                LinearLayout rgb = dialogView.findViewById(R.id.textlayerprime_color_picker_rgb);
                if (selectColorsRGB) {
                    colorPicker.setVisibility(View.GONE);
                    rgb.setVisibility(View.VISIBLE);
                } else {
                    colorPicker.setVisibility(View.VISIBLE);
                    rgb.setVisibility(View.GONE);
                }

                textPreview = dialogView.findViewById(R.id.textlayerprime_preview);
                textPreview.setFontFamily(fontFamily);
                textPreview.setFontStyle(fontStyle);
                textPreview.setFontColor(fontColor);

                alphaText = dialogView.findViewById(R.id.textlayerprime_alpha_text);
                if (selectColorsRGB) {
                    alphaText.setText(getString(R.string.general_default_opacity_value, 100f * (float) ColorTools.getAlpha(fontColor) / 255f));
                    alphaText.setEllipsize(TextUtils.TruncateAt.START);
                }
                alpha = dialogView.findViewById(R.id.textlayerprime_alpha);
                // The maximum is set before the progress so that alpha values up to 255 are not
                // clamped. Progress is set before the listener is attached, so the initial value
                // does not run the handler.
                alpha.setMax(255);
                alpha.setProgress(ColorTools.getAlpha(fontColor));
                alpha.setOnSeekBarChangeListener(onAlphaChange);

                // The value labels are filled from the copies here, because setting slider
                // progress below happens before any listener is attached and so does not update
                // them.
                sizeValue = dialogView.findViewById(R.id.textlayerprime_size_value);
                sizeValue.setText(String.format(locale, "%.0f%%", fontSize));
                leftMarginValue = dialogView.findViewById(R.id.textlayerprime_left_value);
                leftMarginValue.setText(String.format(locale, "%.1f%%", 100 * leftMarginFraction));
                rightMarginValue = dialogView.findViewById(R.id.textlayerprime_right_value);
                rightMarginValue.setText(String.format(locale, "%.1f%%", 100 * rightMarginFraction));
                topMarginValue = dialogView.findViewById(R.id.textlayerprime_top_value);
                topMarginValue.setText(String.format(locale, "%.1f%%", 100 * topMarginFraction));
                bottomMarginValue = dialogView.findViewById(R.id.textlayerprime_bottom_value);
                bottomMarginValue.setText(String.format(locale, "%.1f%%", 100 * bottomMarginFraction));

                size = dialogView.findViewById(R.id.textlayerprime_size);
                // The maximum of 275 matches the +25 offset, giving sizes up to 300%. The cast
                // truncates, so a stored size of 99.5 starts the slider at 74, which reads as 99%.
                size.setMax(275);
                size.setProgress((int) (fontSize - 25f));
                size.setOnSeekBarChangeListener(onSizeChange);
                leftMargin = dialogView.findViewById(R.id.textlayerprime_left);
                // Margin sliders are configured the same way: maximum first, then progress, then
                // listener. The initial progress therefore does not run the margin clamping, which
                // relies on the constructor reset above.
                leftMargin.setMax(199);
                leftMargin.setProgress((int) (leftMarginFraction / 0.005f));
                leftMargin.setOnSeekBarChangeListener(onLeftMarginChange);
                rightMargin = dialogView.findViewById(R.id.textlayerprime_right);
                rightMargin.setMax(199);
                rightMargin.setProgress((int) (rightMarginFraction / 0.005f));
                rightMargin.setOnSeekBarChangeListener(onRightMarginChange);
                topMargin = dialogView.findViewById(R.id.textlayerprime_top);
                topMargin.setMax(199);
                topMargin.setProgress((int) (topMarginFraction / 0.005f));
                topMargin.setOnSeekBarChangeListener(onTopMarginChange);
                bottomMargin = dialogView.findViewById(R.id.textlayerprime_bottom);
                bottomMargin.setMax(199);
                bottomMargin.setProgress((int) (bottomMarginFraction / 0.005f));
                bottomMargin.setOnSeekBarChangeListener(onBottomMarginChange);

                // Checking the matching button runs onDecorationChange, which writes the same
                // value back and refreshes the preview. A value with no matching button leaves all
                // buttons in the group unchecked.
                switch (fontFamily) {
                    case SansSerif:
                        sansSerif.setChecked(true);
                        break;
                    case Serif:
                        serif.setChecked(true);
                        break;
                    case Monospace:
                        monospace.setChecked(true);
                        break;
                    default:
                        break;
                }
                switch (fontStyle) {
                    case Normal:
                        normal.setChecked(true);
                        break;
                    case Italic:
                        italic.setChecked(true);
                        break;
                    case Bold:
                        bold.setChecked(true);
                        break;
                    case BoldItalic:
                        boldItalic.setChecked(true);
                        break;
                    default:
                        break;
                }

                // Recorded just before show so that it is only set when the whole view setup
                // succeeded.
                communicationShown = dialog;
                dialog.show();
            } catch (InflateException exception) {
                try {
                    Snack.makeText(ChangeNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error e) {
                    failure = e;
                }
            } catch (Exception | Error error) {
                try {
                    Snack.makeText(ChangeNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                } catch (Exception | Error e) {
                    failure = e;
                }
            }
        }
    }
}
