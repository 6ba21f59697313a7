package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class ChangeQuickNotebookActivity
    extends Activity
{
    /**
     * Margins are stored as fractions in steps of this size, so a margin bar's progress p maps to
     * p*0.005; for example, progress 199 gives 0.995.
     */
    private final static float TEXT_LAYER_MARGIN_RESOLUTION = 0.005F;  // only values n*0.005 allowed, 0<=n<=199 (0-99.5%)
    /**
     * Upper bound for the sum of two opposite margins, so at least 0.5% of the page is always left
     * for text.
     */
    private final static float TEXT_LAYER_MARGIN_RANGE = 0.995F;
    /**
     * Default margin is one step (progress 1), not zero.
     */
    private final static float TEXT_LAYER_MARGIN_MINIMUM = TEXT_LAYER_MARGIN_RESOLUTION;

    /**
     * The size bar's progress 0 maps to this percentage, and its max of 275 gives 300%.
     */
    private static final float TEXT_LAYER_FONT_SIZE_MIN_VALUE = 25.0F;

    private int dialogSize = 0;
    private java.util.Locale locale = java.util.Locale.ENGLISH;

    /**
     * Works on a copy of the activity's text layer settings. The copy is written back only when OK
     * is pressed, so Cancel or Back leaves the activity's values untouched.
     */
    private class TextLayerDialog
    {
        private Notebook.FontFamily fontFamily = Notebook.FontFamily.SansSerif;
        private Notebook.FontStyle fontStyle = Notebook.FontStyle.Normal;
        private float fontSize = 100.0F;                  // percentage of calculated size
        private int fontColor = 0;
        private float leftMarginFraction = TEXT_LAYER_MARGIN_MINIMUM;
        private float topMarginFraction = TEXT_LAYER_MARGIN_MINIMUM;
        private float rightMarginFraction = TEXT_LAYER_MARGIN_MINIMUM;
        private float bottomMarginFraction = TEXT_LAYER_MARGIN_MINIMUM;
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

        /**
         * Builds and shows the dialog right away. If the view cannot be built, it shows an error
         * snack instead and does not set communicationShown.
         */
        public TextLayerDialog()
        {
            super();

            this.fontFamily = ChangeQuickNotebookActivity.this.textLayerFontFamily;
            this.fontStyle = ChangeQuickNotebookActivity.this.textLayerFontStyle;
            this.fontSize = ChangeQuickNotebookActivity.this.textLayerFontSize;
            this.fontColor = ChangeQuickNotebookActivity.this.textLayerFontColor;
            this.leftMarginFraction = ChangeQuickNotebookActivity.this.textLayerLeftMargin;
            this.rightMarginFraction = ChangeQuickNotebookActivity.this.textLayerRightMargin;
            // Stored values whose sum exceeds the range cannot be shown by two bars that keep the
            // sum at or below the range, so both margins are reset to the minimum.
            if (this.leftMarginFraction + this.rightMarginFraction > TEXT_LAYER_MARGIN_RANGE)
            {  // invalid settings
                this.leftMarginFraction = TEXT_LAYER_MARGIN_MINIMUM;
                this.rightMarginFraction = TEXT_LAYER_MARGIN_MINIMUM;
            }
            this.topMarginFraction = ChangeQuickNotebookActivity.this.textLayerTopMargin;
            this.bottomMarginFraction = ChangeQuickNotebookActivity.this.textLayerBottomMargin;
            // Same rule for the vertical pair.
            if (this.topMarginFraction + this.bottomMarginFraction > TEXT_LAYER_MARGIN_RANGE)
            {  // invalid settings
                this.topMarginFraction = TEXT_LAYER_MARGIN_MINIMUM;
                this.bottomMarginFraction = TEXT_LAYER_MARGIN_MINIMUM;
            }

            Communication.Builder builder = new Communication.Builder(ChangeQuickNotebookActivity.this);
            builder.setCancelable(true)
                   .setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener()
                          {
                              public void onClick(DialogInterface dialog, int which)
                              {
                                  // All three ways of closing the dialog clear communicationShown,
                                  // so the field only refers to a dialog that is still open.
                                  communicationShown = null;

                                  ChangeQuickNotebookActivity.this.textLayerFontFamily = TextLayerDialog.this.fontFamily;
                                  ChangeQuickNotebookActivity.this.textLayerFontStyle = TextLayerDialog.this.fontStyle;
                                  ChangeQuickNotebookActivity.this.textLayerFontSize = TextLayerDialog.this.fontSize;
                                  ChangeQuickNotebookActivity.this.textLayerFontColor = TextLayerDialog.this.fontColor;
                                  ChangeQuickNotebookActivity.this.textLayerLeftMargin = TextLayerDialog.this.leftMarginFraction;
                                  ChangeQuickNotebookActivity.this.textLayerTopMargin = TextLayerDialog.this.topMarginFraction;
                                  ChangeQuickNotebookActivity.this.textLayerRightMargin = TextLayerDialog.this.rightMarginFraction;
                                  ChangeQuickNotebookActivity.this.textLayerBottomMargin = TextLayerDialog.this.bottomMarginFraction;
                                  // Passes 1 to access$4076 if any setting differs from its old
                                  // value, otherwise 0. The font size tolerance of 0.9 is below
                                  // its step of 1%, and the margin tolerance of 0.0045 is below
                                  // one margin step, so only a real change of at least one step
                                  // counts, not float noise.
                                  ChangeQuickNotebookActivity.access$4076(ChangeQuickNotebookActivity.this,
                                                      ((ChangeQuickNotebookActivity.this.textLayerFontFamily != ChangeQuickNotebookActivity.this.oldTextLayerFontFamily) ||
                                                      (ChangeQuickNotebookActivity.this.textLayerFontStyle != ChangeQuickNotebookActivity.this.oldTextLayerFontStyle) ||
                                                      (Math.abs(ChangeQuickNotebookActivity.this.textLayerFontSize - ChangeQuickNotebookActivity.this.oldTextLayerFontSize) > 0.9F) ||
                                                      (ChangeQuickNotebookActivity.this.textLayerFontColor != ChangeQuickNotebookActivity.this.oldTextLayerFontColor) ||
                                                      (Math.abs(ChangeQuickNotebookActivity.this.textLayerLeftMargin - ChangeQuickNotebookActivity.this.oldTextLayerLeftMargin) > TEXT_LAYER_MARGIN_RESOLUTION*0.9F) ||
                                                      (Math.abs(ChangeQuickNotebookActivity.this.textLayerTopMargin - ChangeQuickNotebookActivity.this.oldTextLayerTopMargin) > TEXT_LAYER_MARGIN_RESOLUTION*0.9F) ||
                                                      (Math.abs(ChangeQuickNotebookActivity.this.textLayerRightMargin - ChangeQuickNotebookActivity.this.oldTextLayerRightMargin) > TEXT_LAYER_MARGIN_RESOLUTION*0.9F) ||
                                                      (Math.abs(ChangeQuickNotebookActivity.this.textLayerBottomMargin - ChangeQuickNotebookActivity.this.oldTextLayerBottomMargin) > TEXT_LAYER_MARGIN_RESOLUTION*0.9F)) ? 1 : 0);
                              }
                          })
                   .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
                          {
                              public void onClick(DialogInterface dialog, int which)
                              {
                                  communicationShown = null;
                              }
                          })
                   .setOnCancelListener(new DialogInterface.OnCancelListener()
                          {
                              public void onCancel(DialogInterface dialog)
                              {
                                  communicationShown = null;
                              }
                          });
            Communication dialog = builder.create();
            dialog.setTitle(R.string.general_text_layer_setup);

            try
            {
                View view = null;
                LayoutInflater inflater =
                    (LayoutInflater)ChangeQuickNotebookActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A dialogSize of 1 or 2 chooses a smaller layout; any other value uses the full
                // layout.
                switch (dialogSize)
                {
                    case 1:
                        view = inflater.inflate(R.layout.textlayerprime_small1layout, null);
                        break;

                    case 2:
                        view = inflater.inflate(R.layout.textlayerprime_small2layout, null);
                        break;

                    default:
                        view = inflater.inflate(R.layout.textlayerprime_layout, null);
                        break;
                }
                dialog.setView(view);

                CompoundButton.OnCheckedChangeListener checkedChangeListener =
                        new CompoundButton.OnCheckedChangeListener()
                            {
                                @Override
                                public void onCheckedChanged(CompoundButton button, boolean checked)
                                {
                                    // Events from disabled buttons change nothing.
                                    if (!button.isEnabled())
                                        return;

                                    switch (button.getId())
                                    {
                                        case R.id.textlayerprime_monospace:
                                            // Within a radio group the newly checked button also
                                            // reports checked=true, so the unchecked event can be
                                            // ignored.
                                            if (checked)
                                            {
                                                TextLayerDialog.this.fontFamily = Notebook.FontFamily.Monospace;
                                                TextLayerDialog.this.textPreview.setFontFamily(TextLayerDialog.this.fontFamily);
                                            }
                                            break;

                                        case R.id.textlayerprime_serif:
                                            if (checked)
                                            {
                                                TextLayerDialog.this.fontFamily = Notebook.FontFamily.Serif;
                                                TextLayerDialog.this.textPreview.setFontFamily(TextLayerDialog.this.fontFamily);
                                            }
                                            break;

                                        case R.id.textlayerprime_sans_serif:
                                            if (checked)
                                            {
                                                TextLayerDialog.this.fontFamily = Notebook.FontFamily.SansSerif;
                                                TextLayerDialog.this.textPreview.setFontFamily(TextLayerDialog.this.fontFamily);
                                            }
                                            break;

                                        case R.id.textlayerprime_normal:
                                            if (checked)
                                            {
                                                TextLayerDialog.this.fontStyle = Notebook.FontStyle.Normal;
                                                TextLayerDialog.this.textPreview.setFontStyle(TextLayerDialog.this.fontStyle);
                                            }
                                            break;

                                        case R.id.textlayerprime_bold:
                                            if (checked)
                                            {
                                                TextLayerDialog.this.fontStyle = Notebook.FontStyle.Bold;
                                                TextLayerDialog.this.textPreview.setFontStyle(TextLayerDialog.this.fontStyle);
                                            }
                                            break;

                                        case R.id.textlayerprime_italic:
                                            if (checked)
                                            {
                                                TextLayerDialog.this.fontStyle = Notebook.FontStyle.Italic;
                                                TextLayerDialog.this.textPreview.setFontStyle(TextLayerDialog.this.fontStyle);
                                            }
                                            break;

                                        case R.id.textlayerprime_bold_italic:
                                            if (checked)
                                            {
                                                TextLayerDialog.this.fontStyle = Notebook.FontStyle.BoldItalic;
                                                TextLayerDialog.this.textPreview.setFontStyle(TextLayerDialog.this.fontStyle);
                                            }
                                            break;
                                    }
                                }
                            };

                ColorPickerView.OnInstantlyColorChangedListener instantlyColorChangedListener =
                        new ColorPickerView.OnInstantlyColorChangedListener()
                            {
                                @Override
                                public void colorChanged(int color)
                                {
                                    // Only the RGB part is replaced, so the opacity set with the
                                    // alpha bar is kept.
                                    TextLayerDialog.this.fontColor = ColorTools.setRGB(TextLayerDialog.this.fontColor, color);
                                    if (ChangeQuickNotebookActivity.this.selectColorsRGB)
                                    {
                                        TextLayerDialog.this.colorText.setText(getString(R.string.general_default_color_value,
                                                                                         ColorTools.getRGBString(TextLayerDialog.this.fontColor)));
                                    }
                                    TextLayerDialog.this.textPreview.setFontColor(TextLayerDialog.this.fontColor);
                                }
                            };

                SeekBar.OnSeekBarChangeListener alphaBarChangeListener =
                        new SeekBar.OnSeekBarChangeListener()
                            {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                                {
                                    // The bar runs from 0 to 255 and sets the alpha byte directly.
                                    // The text shows this as a percentage; for example, 255 shows
                                    // as 100 and 128 shows as about 50.2.
                                    TextLayerDialog.this.fontColor = ColorTools.setAlpha(TextLayerDialog.this.fontColor, progress);
                                    if (ChangeQuickNotebookActivity.this.selectColorsRGB)
                                    {
                                        TextLayerDialog.this.alphaText.setText(getString(R.string.general_default_opacity_value,
                                                                                         ColorTools.getAlpha(TextLayerDialog.this.fontColor)*100.0F/255.0F));
                                    }
                                    TextLayerDialog.this.textPreview.setFontColor(TextLayerDialog.this.fontColor);
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar)
                                {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar)
                                {
                                }
                            };

                SeekBar.OnSeekBarChangeListener sizeChangeListener =
                        new SeekBar.OnSeekBarChangeListener()
                            {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                                {
                                    // Progress 0..275 gives 25..300%; for example, progress 75
                                    // gives 100%.
                                    TextLayerDialog.this.fontSize = progress + ChangeQuickNotebookActivity.TEXT_LAYER_FONT_SIZE_MIN_VALUE;
                                    TextLayerDialog.this.sizeValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.0f%%",
                                                                                 TextLayerDialog.this.fontSize));
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar)
                                {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar)
                                {
                                }
                            };

                SeekBar.OnSeekBarChangeListener leftBarChangeListener =
                        new SeekBar.OnSeekBarChangeListener()
                            {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                                {
                                    // When this bar pushes the pair past the range, the opposite
                                    // margin shrinks to fit. For example, with left 0.6 and right
                                    // 0.5 the right margin becomes 0.395, and its bar is set to
                                    // the truncated step 79. Moving that bar calls its own
                                    // listener with the new progress. That listener finds the sum
                                    // within the range and stops, so the two bars do not keep
                                    // updating each other.
                                    TextLayerDialog.this.leftMarginFraction =
                                            progress*ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION;
                                    if (TextLayerDialog.this.leftMarginFraction + TextLayerDialog.this.rightMarginFraction >
                                        ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RANGE)
                                    {
                                        TextLayerDialog.this.rightMarginFraction =
                                            ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RANGE - TextLayerDialog.this.leftMarginFraction;
                                        TextLayerDialog.this.rightMargin.setProgress((int)(TextLayerDialog.this.rightMarginFraction/
                                                                  ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION));
                                    }
                                    TextLayerDialog.this.leftMarginValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.1f%%",
                                                                                         TextLayerDialog.this.leftMarginFraction*100.0F));
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar)
                                {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar)
                                {
                                }
                            };

                SeekBar.OnSeekBarChangeListener rightBarChangeListener =
                        new SeekBar.OnSeekBarChangeListener()
                            {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                                {
                                    // Mirror of the left bar: a right margin that is too large
                                    // shrinks the left margin.
                                    TextLayerDialog.this.rightMarginFraction =
                                            progress*ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION;
                                    if (TextLayerDialog.this.leftMarginFraction + TextLayerDialog.this.rightMarginFraction >
                                        ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RANGE)
                                    {
                                        TextLayerDialog.this.leftMarginFraction =
                                            ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RANGE - TextLayerDialog.this.rightMarginFraction;
                                        TextLayerDialog.this.leftMargin.setProgress((int)(TextLayerDialog.this.leftMarginFraction/
                                                                  ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION));
                                   }
                                    TextLayerDialog.this.rightMarginValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.1f%%",
                                                                                         TextLayerDialog.this.rightMarginFraction*100.0F));
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar)
                                {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar)
                                {
                                }
                            };

                SeekBar.OnSeekBarChangeListener topBarChangeListener =
                        new SeekBar.OnSeekBarChangeListener()
                            {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                                {
                                    // Same clamping for the vertical pair, with top taking
                                    // priority over bottom.
                                    TextLayerDialog.this.topMarginFraction =
                                            progress*ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION;
                                    if (TextLayerDialog.this.topMarginFraction + TextLayerDialog.this.bottomMarginFraction >
                                        ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RANGE)
                                    {
                                        TextLayerDialog.this.bottomMarginFraction =
                                            ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RANGE - TextLayerDialog.this.topMarginFraction;
                                        TextLayerDialog.this.bottomMargin.setProgress((int)(TextLayerDialog.this.bottomMarginFraction/
                                                                  ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION));
                                    }
                                    TextLayerDialog.this.topMarginValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.1f%%",
                                                                                   TextLayerDialog.this.topMarginFraction*100.0F));
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar)
                                {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar)
                                {
                                }
                            };

                SeekBar.OnSeekBarChangeListener bottomBarChangeListener =
                        new SeekBar.OnSeekBarChangeListener()
                            {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                                {
                                    // Mirror of the top bar: a bottom margin that is too large
                                    // shrinks the top margin.
                                    TextLayerDialog.this.bottomMarginFraction =
                                            progress*ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION;
                                    if (TextLayerDialog.this.topMarginFraction + TextLayerDialog.this.bottomMarginFraction >
                                        ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RANGE)
                                    {
                                        TextLayerDialog.this.topMarginFraction =
                                            ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RANGE - TextLayerDialog.this.bottomMarginFraction;
                                        TextLayerDialog.this.topMargin.setProgress((int)(TextLayerDialog.this.topMarginFraction/
                                                                  ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION));
                                    }
                                    TextLayerDialog.this.bottomMarginValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.1f%%",
                                                                                            TextLayerDialog.this.bottomMarginFraction*100.0F));
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar)
                                {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar)
                                {
                                }
                            };

                this.sansSerif = (RadioButton)view.findViewById(R.id.textlayerprime_sans_serif);
                this.sansSerif.setOnCheckedChangeListener(checkedChangeListener);
                this.serif = (RadioButton)view.findViewById(R.id.textlayerprime_serif);
                this.serif.setOnCheckedChangeListener(checkedChangeListener);
                this.monospace = (RadioButton)view.findViewById(R.id.textlayerprime_monospace);
                this.monospace.setOnCheckedChangeListener(checkedChangeListener);
                this.normal = (RadioButton)view.findViewById(R.id.textlayerprime_normal);
                this.normal.setOnCheckedChangeListener(checkedChangeListener);
                this.italic = (RadioButton)view.findViewById(R.id.textlayerprime_italic);
                this.italic.setOnCheckedChangeListener(checkedChangeListener);
                this.bold = (RadioButton)view.findViewById(R.id.textlayerprime_bold);
                this.bold.setOnCheckedChangeListener(checkedChangeListener);
                this.boldItalic = (RadioButton)view.findViewById(R.id.textlayerprime_bold_italic);
                this.boldItalic.setOnCheckedChangeListener(checkedChangeListener);

                this.colorText = (TextView)view.findViewById(R.id.textlayerprime_color_text);
                if (ChangeQuickNotebookActivity.this.selectColorsRGB)
                {
                    this.colorText.setText(getString(R.string.general_default_color_value,
                                                            ColorTools.getRGBString(this.fontColor)));
                    this.colorText.setEllipsize(android.text.TextUtils.TruncateAt.START);
                }

                this.colorPicker = (ColorPickerView)view.findViewById(R.id.textlayerprime_color_picker);
                // The picker starts from the full color, but it reports changes only through the
                // RGB-only listener below.
                this.colorPicker.setColor(fontColor);
                this.colorPicker.setOnInstantlyColorChangedListener(instantlyColorChangedListener);

                LinearLayout rgbcolorLayout =
                                 (LinearLayout)view.findViewById(R.id.textlayerprime_color_picker_rgb);
                // In RGB mode the picker is hidden and the RGB layout is shown; otherwise the
                // reverse.
                if (ChangeQuickNotebookActivity.this.selectColorsRGB)
                {
                    this.colorPicker.setVisibility(View.GONE);
                    rgbcolorLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    this.colorPicker.setVisibility(View.VISIBLE);
                    rgbcolorLayout.setVisibility(View.GONE);
                }

                // textPreview must be assigned before any radio button is checked below, because
                // checking a button calls the listener, which uses the preview.
                this.textPreview = (TextPreview)view.findViewById(R.id.textlayerprime_preview);
                this.textPreview.setFontFamily(this.fontFamily);
                this.textPreview.setFontStyle(this.fontStyle);
                this.textPreview.setFontColor(this.fontColor);

                this.alphaText = (TextView)view.findViewById(R.id.textlayerprime_alpha_text);
                if (ChangeQuickNotebookActivity.this.selectColorsRGB)
                {
                    this.alphaText.setText(getString(R.string.general_default_opacity_value,
                                                           ColorTools.getAlpha(this.fontColor)*100.0F/255.0F));
                    this.alphaText.setEllipsize(android.text.TextUtils.TruncateAt.START);
                }
                this.alpha = (SeekBar)view.findViewById(R.id.textlayerprime_alpha);
                // The alpha progress is set before the listener is attached, so this initial
                // setting does not call the listener.
                this.alpha.setMax(255);
                this.alpha.setProgress(ColorTools.getAlpha(fontColor));
                this.alpha.setOnSeekBarChangeListener(alphaBarChangeListener);

                this.sizeValue = (TextView)view.findViewById(R.id.textlayerprime_size_value);
                this.sizeValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.0f%%",
                                                     this.fontSize));
                this.size = (SeekBar)view.findViewById(R.id.textlayerprime_size);
                this.size.setMax(275);
                // The fraction is truncated. A size below 25% would give a negative progress,
                // which the bar treats as 0.
                this.size.setProgress((int)(this.fontSize - ChangeQuickNotebookActivity.TEXT_LAYER_FONT_SIZE_MIN_VALUE));
                this.size.setOnSeekBarChangeListener(sizeChangeListener);

                this.leftMarginValue = (TextView)view.findViewById(R.id.textlayerprime_left_value);
                this.leftMarginValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.1f%%",
                                                           this.leftMarginFraction*100.0F));
                this.rightMarginValue = (TextView)view.findViewById(R.id.textlayerprime_right_value);
                this.rightMarginValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.1f%%",
                                                            this.rightMarginFraction*100.0F));
                this.topMarginValue = (TextView)view.findViewById(R.id.textlayerprime_top_value);
                this.topMarginValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.1f%%",
                                                          this.topMarginFraction*100.0F));
                this.bottomMarginValue = (TextView)view.findViewById(R.id.textlayerprime_bottom_value);
                this.bottomMarginValue.setText(String.format(ChangeQuickNotebookActivity.this.locale, "%.1f%%",
                                                             this.bottomMarginFraction*100.0F));

                // Each progress is set before its listener is attached, so loading the initial
                // values does not run the clamping. The left listener uses rightMargin, which is
                // only looked up further down. This is fine because no listener runs until all
                // bars exist.
                this.leftMargin = (SeekBar)view.findViewById(R.id.textlayerprime_left);
                // 199 steps of 0.005 give a maximum margin of 0.995.
                this.leftMargin.setMax(199);
                this.leftMargin.setProgress((int)(this.leftMarginFraction/
                                                  ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION));
                this.leftMargin.setOnSeekBarChangeListener(leftBarChangeListener);
                this.rightMargin = (SeekBar)view.findViewById(R.id.textlayerprime_right);
                this.rightMargin.setMax(199);
                this.rightMargin.setProgress((int)(this.rightMarginFraction/
                                                   ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION));
                this.rightMargin.setOnSeekBarChangeListener(rightBarChangeListener);
                this.topMargin = (SeekBar)view.findViewById(R.id.textlayerprime_top);
                this.topMargin.setMax(199);
                this.topMargin.setProgress((int)(this.topMarginFraction/
                                                 ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION));
                this.topMargin.setOnSeekBarChangeListener(topBarChangeListener);
                this.bottomMargin = (SeekBar)view.findViewById(R.id.textlayerprime_bottom);
                this.bottomMargin.setMax(199);
                this.bottomMargin.setProgress((int)(this.bottomMarginFraction/
                                                    ChangeQuickNotebookActivity.TEXT_LAYER_MARGIN_RESOLUTION));
                this.bottomMargin.setOnSeekBarChangeListener(bottomBarChangeListener);

                // Checking the stored choice after the listeners are attached also applies it to
                // the preview through the listener.
                switch (this.fontFamily)
                {
                    case SansSerif:
                        this.sansSerif.setChecked(true);
                        break;

                    case Serif:
                        this.serif.setChecked(true);
                        break;

                    case Monospace:
                        this.monospace.setChecked(true);
                        break;
                }
                switch (this.fontStyle)
                {
                    case Normal:
                        this.normal.setChecked(true);
                        break;

                    case Italic:
                        this.italic.setChecked(true);
                        break;

                    case Bold:
                        this.bold.setChecked(true);
                        break;

                    case BoldItalic:
                        this.boldItalic.setChecked(true);
                        break;
                }

                // Set before show(), so the field refers to the dialog while it is open. The
                // button and cancel handlers clear it again.
                ChangeQuickNotebookActivity.this.communicationShown = dialog;
                dialog.show();
            }
            catch (InflateException exc)
            {
                try
                {
                    Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception e1)
                {
                }
                catch (Error err)
                {
                }
            }
            catch (Exception exc)
            {
                try
                {
                    Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception e1)
                {
                }
                catch (Error err)
                {
                }
            }
            catch (Error err)
            {
                try
                {
                    Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception e1)
                {
                }
                catch (Error err1)
                {
                }
            }
        }
    }

    private boolean selectColorsRGB = false;
    private Notebook.FontFamily textLayerFontFamily = Notebook.FontFamily.SansSerif;
    private Notebook.FontStyle textLayerFontStyle = Notebook.FontStyle.Normal;
    private float textLayerFontSize = 100.0F;    // percentage of calculated size
    private int textLayerFontColor = 0;
    private float textLayerLeftMargin = TEXT_LAYER_MARGIN_MINIMUM;
    private float textLayerTopMargin = TEXT_LAYER_MARGIN_MINIMUM;
    private float textLayerRightMargin = TEXT_LAYER_MARGIN_MINIMUM;
    private float textLayerBottomMargin = TEXT_LAYER_MARGIN_MINIMUM;
    private Notebook.FontFamily oldTextLayerFontFamily = Notebook.FontFamily.SansSerif;
    private Notebook.FontStyle oldTextLayerFontStyle = Notebook.FontStyle.Normal;
    private float oldTextLayerFontSize = 100.0F;    // percentage of calculated size
    private int oldTextLayerFontColor = 0;
    private float oldTextLayerLeftMargin = TEXT_LAYER_MARGIN_MINIMUM;
    private float oldTextLayerTopMargin = TEXT_LAYER_MARGIN_MINIMUM;
    private float oldTextLayerRightMargin = TEXT_LAYER_MARGIN_MINIMUM;
    private float oldTextLayerBottomMargin = TEXT_LAYER_MARGIN_MINIMUM;

    private Communication communicationShown = null;
}
