package com.cydario.lecturenotestrial;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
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

public class NewNotebookActivity extends Activity {
	private int dialogSize = 0;
	private Locale locale = Locale.ENGLISH;
	private boolean selectColorsRGB = false;
	
	private Notebook.FontFamily textLayerFontFamily = Notebook.FontFamily.SansSerif;
	private Notebook.FontStyle textLayerFontStyle = Notebook.FontStyle.Normal;
	private float textLayerFontSize = 100;
	/**
	 * The default colour is fully transparent, so the alpha bar starts at 0 until the user raises
	 * it.
	 */
	private int textLayerFontColor = Color.TRANSPARENT;
	private float textLayerLeftMargin = 0.005f;
	private float textLayerTopMargin = 0.005f;
	private float textLayerRightMargin = 0.005f;
	private float textLayerBottomMargin = 0.005f;
	
	private Communication communicationShown = null;

	@SuppressLint("InflateParams")
    private class TextLayerDialog {
		private Notebook.FontFamily fontFamily = Notebook.FontFamily.SansSerif;
		private Notebook.FontStyle fontStyle = Notebook.FontStyle.Normal;
		private float fontSize = 100;
		private int fontColor = Color.TRANSPARENT;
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
			this.fontFamily = NewNotebookActivity.this.textLayerFontFamily;
			this.fontStyle = NewNotebookActivity.this.textLayerFontStyle;
			this.fontSize = NewNotebookActivity.this.textLayerFontSize;
			this.fontColor = NewNotebookActivity.this.textLayerFontColor;
			this.leftMarginFraction = NewNotebookActivity.this.textLayerLeftMargin;
			this.rightMarginFraction = NewNotebookActivity.this.textLayerRightMargin;
			// Stored margins whose sum exceeds 0.995 would leave no room for text, so both sides
			// of that pair are reset to the 0.005 minimum rather than trimming one of them.
			if ((this.leftMarginFraction + this.rightMarginFraction) > 0.995f) {
				this.leftMarginFraction = 0.005f;
				this.rightMarginFraction = 0.005f;
			}
			this.topMarginFraction = NewNotebookActivity.this.textLayerTopMargin;
			this.bottomMarginFraction = NewNotebookActivity.this.textLayerBottomMargin;
			// Same guard for the vertical pair, which is checked independently of the horizontal
			// one.
			if ((this.topMarginFraction + this.bottomMarginFraction) > 0.995f) {
				this.topMarginFraction = 0.005f;
				this.bottomMarginFraction = 0.005f;
			}
			
			Communication.Builder builder = new Communication.Builder(NewNotebookActivity.this);
			builder.setCancelable(true).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Every way of closing the dialog clears communicationShown, which otherwise
					// holds the dialog set just before show().
					NewNotebookActivity.this.communicationShown = null;
					NewNotebookActivity.this.textLayerFontFamily = TextLayerDialog.this.fontFamily;
					NewNotebookActivity.this.textLayerFontStyle = TextLayerDialog.this.fontStyle;
					NewNotebookActivity.this.textLayerFontSize = TextLayerDialog.this.fontSize;
					NewNotebookActivity.this.textLayerFontColor = TextLayerDialog.this.fontColor;
					NewNotebookActivity.this.textLayerLeftMargin = TextLayerDialog.this.leftMarginFraction;
					NewNotebookActivity.this.textLayerTopMargin = TextLayerDialog.this.topMarginFraction;
					NewNotebookActivity.this.textLayerRightMargin = TextLayerDialog.this.rightMarginFraction;
					NewNotebookActivity.this.textLayerBottomMargin = TextLayerDialog.this.bottomMarginFraction;
				}
			})
			.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					NewNotebookActivity.this.communicationShown = null;
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					NewNotebookActivity.this.communicationShown = null;
				}
			});
			Communication dialog = builder.create();
			dialog.setTitle(R.string.general_text_layer_setup);
			try {
				LayoutInflater inflater = (LayoutInflater)NewNotebookActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout;
				// The layout variant is chosen by dialogSize. Any value other than SMALL or
				// NORMAL, including the initial 0, falls through to the full layout.
				switch (NewNotebookActivity.this.dialogSize) {
					case Configuration.SCREENLAYOUT_SIZE_SMALL:
						layout = inflater.inflate(R.layout.textlayerprime_small1layout, null);
						break;
					case Configuration.SCREENLAYOUT_SIZE_NORMAL:
						layout = inflater.inflate(R.layout.textlayerprime_small2layout, null);
						break;
					case Configuration.SCREENLAYOUT_SIZE_LARGE:
					case Configuration.SCREENLAYOUT_SIZE_XLARGE:
					default:
						layout = inflater.inflate(R.layout.textlayerprime_layout, null);
						break;
				}
                dialog.setView(layout);
				
				CompoundButton.OnCheckedChangeListener radioButtonsActions = new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Ignores events from disabled buttons. Only the checked (true) transition
						// of a group updates state, so the unchecking of the previously selected
						// button is a no-op.
						if (!buttonView.isEnabled())
							return;
						switch (buttonView.getId()) {
							case R.id.textlayerprime_sans_serif:
								if (isChecked) {
									TextLayerDialog.this.fontFamily = Notebook.FontFamily.SansSerif;
									TextLayerDialog.this.textPreview.setFontFamily(TextLayerDialog.this.fontFamily);
								}
								break;
							case R.id.textlayerprime_serif:
								if (isChecked) {
									TextLayerDialog.this.fontFamily = Notebook.FontFamily.Serif;
									TextLayerDialog.this.textPreview.setFontFamily(TextLayerDialog.this.fontFamily);
								}
								break;
							case R.id.textlayerprime_monospace:
								if (isChecked) {
									TextLayerDialog.this.fontFamily = Notebook.FontFamily.Monospace;
									TextLayerDialog.this.textPreview.setFontFamily(TextLayerDialog.this.fontFamily);
								}
								break;
							case R.id.textlayerprime_normal:
								if (isChecked) {
									TextLayerDialog.this.fontStyle = Notebook.FontStyle.Normal;
									TextLayerDialog.this.textPreview.setFontStyle(TextLayerDialog.this.fontStyle);
								}
								break;
							case R.id.textlayerprime_italic:
								if (isChecked) {
									TextLayerDialog.this.fontStyle = Notebook.FontStyle.Italic;
									TextLayerDialog.this.textPreview.setFontStyle(TextLayerDialog.this.fontStyle);
								}
								break;
							case R.id.textlayerprime_bold:
								if (isChecked) {
									TextLayerDialog.this.fontStyle = Notebook.FontStyle.Bold;
									TextLayerDialog.this.textPreview.setFontStyle(TextLayerDialog.this.fontStyle);
								}
								break;
							case R.id.textlayerprime_bold_italic:
								if (isChecked) {
									TextLayerDialog.this.fontStyle = Notebook.FontStyle.BoldItalic;
									TextLayerDialog.this.textPreview.setFontStyle(TextLayerDialog.this.fontStyle);
								}
								break;
						}
					}
				};
					
				ColorPickerView.OnInstantlyColorChangedListener onInstantlyFontColorChangedListener = new ColorPickerView.OnInstantlyColorChangedListener() {
						@Override
						public void colorChanged(int newColor) {
							// Only the RGB part comes from the picker; the alpha chosen on the
							// opacity bar is preserved through ColorTools.setRGB.
							TextLayerDialog.this.fontColor = ColorTools.setRGB(TextLayerDialog.this.fontColor, newColor);
							if (NewNotebookActivity.this.selectColorsRGB)
								TextLayerDialog.this.colorText.setText(
										NewNotebookActivity.this.getString(
												R.string.general_default_color_value,
												ColorTools.getRGBString(TextLayerDialog.this.fontColor)));
							TextLayerDialog.this.textPreview.setFontColor(TextLayerDialog.this.fontColor);
						}
					};
					
					
				SeekBar.OnSeekBarChangeListener onFontAlphaChangedListener = new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int newAlpha, boolean fromUser) {
							// Progress 0..255 is written straight into the alpha channel of the
							// colour, leaving RGB untouched.
							TextLayerDialog.this.fontColor = ColorTools.setAlpha(TextLayerDialog.this.fontColor, newAlpha);
							if (NewNotebookActivity.this.selectColorsRGB)
								TextLayerDialog.this.alphaText.setText(
										NewNotebookActivity.this.getString(
												R.string.general_default_opacity_value,
												(float)(ColorTools.getAlpha(TextLayerDialog.this.fontColor) * 100) / (float)255));
							TextLayerDialog.this.textPreview.setFontColor(TextLayerDialog.this.fontColor);
						}
		
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}
		
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
		
						}
					};
					
				SeekBar.OnSeekBarChangeListener onTextLayerFontSizeChangedListener = new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int newSize, boolean fromUser) {
							// Progress runs 0..275 (setMax below), so the size spans 25%..300%;
							// for example progress 75 gives 100%.
							TextLayerDialog.this.fontSize = (float)(newSize + 25.0f);
							TextLayerDialog.this.sizeValue.setText(String.format(NewNotebookActivity.this.locale,
									"%.0f%%", (float)(TextLayerDialog.this.fontSize)));
						}
		
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
		
						}
		
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
		
						}
					};
					
				SeekBar.OnSeekBarChangeListener onLeftMarginChangedListener = new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int newMarginFraction, boolean fromUser) {
							// Progress p maps to a margin fraction of p * 0.005, so the maximum of
							// 199 gives 0.995, for example 40 gives 0.2 (20%). If left plus right
							// would exceed 0.995, the right margin is shrunk so the pair sums to
							// exactly 0.995, keeping at least 0.5% of the width for text.
							TextLayerDialog.this.leftMarginFraction = newMarginFraction * 0.005f;
							if ((TextLayerDialog.this.leftMarginFraction + TextLayerDialog.this.rightMarginFraction) > 0.995f) {
								TextLayerDialog.this.rightMarginFraction = 0.995f - TextLayerDialog.this.leftMarginFraction;
								// Moving the opposite bar fires its own listener; since the pair
								// now sums to exactly 0.995, that listener's clamp test does not
								// trigger again, so the two handlers do not loop. The int cast
								// truncates, so the bar may sit one step below the stored
								// fraction.
								TextLayerDialog.this.rightMargin.setProgress((int)(TextLayerDialog.this.rightMarginFraction / 0.005f));
							}
							TextLayerDialog.this.leftMarginValue.setText(String.format(NewNotebookActivity.this.locale,
									"%.1f%%", TextLayerDialog.this.leftMarginFraction * 100));
						}
		
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
		
						}
		
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
		
						}
					};
					
				SeekBar.OnSeekBarChangeListener onRightMarginChangedListener = new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int newMarginFraction, boolean fromUser) {
							TextLayerDialog.this.rightMarginFraction = newMarginFraction * 0.005f;
							if ((TextLayerDialog.this.leftMarginFraction + TextLayerDialog.this.rightMarginFraction) > 0.995f) {
								// Mirror of the left-margin clamp: the side not being dragged
								// gives way, so the bar under the user's finger always keeps its
								// chosen value.
								TextLayerDialog.this.leftMarginFraction = 0.995f - TextLayerDialog.this.rightMarginFraction;
								TextLayerDialog.this.leftMargin.setProgress((int)(TextLayerDialog.this.leftMarginFraction / 0.005f));
							}
							TextLayerDialog.this.rightMarginValue.setText(String.format(NewNotebookActivity.this.locale,
									"%.1f%%", TextLayerDialog.this.rightMarginFraction * 100));
						}
		
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
		
						}
		
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
		
						}
					};
					
				SeekBar.OnSeekBarChangeListener onTopMarginChangedListener = new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int newMarginFraction, boolean fromUser) {
							TextLayerDialog.this.topMarginFraction = newMarginFraction * 0.005f;
							if ((TextLayerDialog.this.topMarginFraction + TextLayerDialog.this.bottomMarginFraction) > 0.995f) {
								// Same clamp as for left and right, applied vertically: top plus
								// bottom never exceeds 0.995 of the height.
								TextLayerDialog.this.bottomMarginFraction = 0.995f - TextLayerDialog.this.topMarginFraction;
								TextLayerDialog.this.bottomMargin.setProgress((int)(TextLayerDialog.this.bottomMarginFraction / 0.005f));
							}
							TextLayerDialog.this.topMarginValue.setText(String.format(NewNotebookActivity.this.locale,
									"%.1f%%", TextLayerDialog.this.topMarginFraction * 100));
						}
		
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
		
						}
		
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
		
						}
					};
					
				SeekBar.OnSeekBarChangeListener onBottomMarginChangedListener = new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int newMarginFraction, boolean fromUser) {
							TextLayerDialog.this.bottomMarginFraction = newMarginFraction * 0.005f;
							if ((TextLayerDialog.this.topMarginFraction + TextLayerDialog.this.bottomMarginFraction) > 0.995f) {
								// Mirror of the top-margin clamp; the top margin yields so the
								// dragged bottom value is kept.
								TextLayerDialog.this.topMarginFraction = 0.995f - TextLayerDialog.this.bottomMarginFraction;
								TextLayerDialog.this.topMargin.setProgress((int)(TextLayerDialog.this.topMarginFraction / 0.005f));
							}
							TextLayerDialog.this.bottomMarginValue.setText(String.format(NewNotebookActivity.this.locale,
									"%.1f%%", TextLayerDialog.this.bottomMarginFraction * 100));
						}
		
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
		
						}
		
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
		
						}
					};
					
				this.sansSerif = (RadioButton)layout.findViewById(R.id.textlayerprime_sans_serif);
				this.sansSerif.setOnCheckedChangeListener(radioButtonsActions);
				this.serif = (RadioButton)layout.findViewById(R.id.textlayerprime_serif);
				this.serif.setOnCheckedChangeListener(radioButtonsActions);
				this.monospace = (RadioButton)layout.findViewById(R.id.textlayerprime_monospace);
				this.monospace.setOnCheckedChangeListener(radioButtonsActions);
				this.normal = (RadioButton)layout.findViewById(R.id.textlayerprime_normal);
				this.normal.setOnCheckedChangeListener(radioButtonsActions);
				this.italic = (RadioButton)layout.findViewById(R.id.textlayerprime_italic);
				this.italic.setOnCheckedChangeListener(radioButtonsActions);
				this.bold = (RadioButton)layout.findViewById(R.id.textlayerprime_bold);
				this.bold.setOnCheckedChangeListener(radioButtonsActions);
				this.boldItalic = (RadioButton)layout.findViewById(R.id.textlayerprime_bold_italic);
				this.boldItalic.setOnCheckedChangeListener(radioButtonsActions);
				this.colorText = (TextView)layout.findViewById(R.id.textlayerprime_color_text);
				if (NewNotebookActivity.this.selectColorsRGB) {
					this.colorText.setText(NewNotebookActivity.this.getString(R.string.general_default_color_value,
							ColorTools.getRGBString(this.fontColor)));
					// With long RGB strings, truncating at the start keeps the end of the value
					// visible.
					this.colorText.setEllipsize(TextUtils.TruncateAt.START);
				}
				this.colorPicker = (ColorPickerView)layout.findViewById(R.id.textlayerprime_color_picker);
				this.colorPicker.setColor(this.fontColor);
				this.colorPicker.setOnInstantlyColorChangedListener(onInstantlyFontColorChangedListener);
				LinearLayout pickerRGBLayout = (LinearLayout)layout.findViewById(R.id.textlayerprime_color_picker_rgb);
				// Only one colour input is visible at a time: either the hue picker or the RGB
				// fields.
				if (NewNotebookActivity.this.selectColorsRGB) {
					this.colorPicker.setVisibility(View.GONE);
					pickerRGBLayout.setVisibility(View.VISIBLE);
				} else {
					this.colorPicker.setVisibility(View.VISIBLE);
					pickerRGBLayout.setVisibility(View.GONE);
				}
				this.textPreview = (TextPreview)layout.findViewById(R.id.textlayerprime_preview);
				this.textPreview.setFontFamily(this.fontFamily);
				this.textPreview.setFontStyle(this.fontStyle);
				this.textPreview.setFontColor(this.fontColor);
				this.alphaText = (TextView)layout.findViewById(R.id.textlayerprime_alpha_text);
				if (NewNotebookActivity.this.selectColorsRGB) {
					this.alphaText.setText(NewNotebookActivity.this.getString(R.string.general_default_opacity_value,
							(float)(ColorTools.getAlpha(this.fontColor) * 100) / (float)255));
					this.alphaText.setEllipsize(TextUtils.TruncateAt.START);
				}
				this.alpha = (SeekBar)layout.findViewById(R.id.textlayerprime_alpha);
				this.alpha.setMax(255);
				this.alpha.setProgress(ColorTools.getAlpha(this.fontColor));
				this.alpha.setOnSeekBarChangeListener(onFontAlphaChangedListener);
				this.sizeValue = (TextView)layout.findViewById(R.id.textlayerprime_size_value);
				this.sizeValue.setText(String.format(NewNotebookActivity.this.locale, "%.0f%%", this.fontSize));
				this.leftMarginValue = (TextView)layout.findViewById(R.id.textlayerprime_left_value);
				this.leftMarginValue.setText(String.format(NewNotebookActivity.this.locale, "%.1f%%", this.leftMarginFraction * 100));
				this.rightMarginValue = (TextView)layout.findViewById(R.id.textlayerprime_right_value);
				this.rightMarginValue.setText(String.format(NewNotebookActivity.this.locale, "%.1f%%", this.rightMarginFraction * 100));
				this.topMarginValue = (TextView)layout.findViewById(R.id.textlayerprime_top_value);
				this.topMarginValue.setText(String.format(NewNotebookActivity.this.locale, "%.1f%%", this.topMarginFraction * 100));
				this.bottomMarginValue = (TextView)layout.findViewById(R.id.textlayerprime_bottom_value);
				this.bottomMarginValue.setText(String.format(NewNotebookActivity.this.locale, "%.1f%%", this.bottomMarginFraction * 100));
				this.size = (SeekBar)layout.findViewById(R.id.textlayerprime_size);
				this.size.setMax(275);
				// Inverse of the listener's mapping: a size of 100 becomes progress 75. The
				// listener is attached after setProgress, so this initial value does not trigger
				// it.
				this.size.setProgress((int)(this.fontSize - 25.0f));
				this.size.setOnSeekBarChangeListener(onTextLayerFontSizeChangedListener);
				this.leftMargin = (SeekBar)layout.findViewById(R.id.textlayerprime_left);
				// 199 steps of 0.005 cap a single margin at 0.995, matching the pair limit.
				this.leftMargin.setMax(199);
				// Fraction to progress: 0.005 / 0.005 gives 1. The listeners are attached only
				// after the progress is set, so restoring the values cannot run the clamp logic
				// against a half-initialised pair.
				this.leftMargin.setProgress((int)(this.leftMarginFraction / 0.005f));
				this.leftMargin.setOnSeekBarChangeListener(onLeftMarginChangedListener);
				this.rightMargin = (SeekBar)layout.findViewById(R.id.textlayerprime_right);
				this.rightMargin.setMax(199);
				this.rightMargin.setProgress((int)(this.rightMarginFraction / 0.005f));
				this.rightMargin.setOnSeekBarChangeListener(onRightMarginChangedListener);
				this.topMargin = (SeekBar)layout.findViewById(R.id.textlayerprime_top);
				this.topMargin.setMax(199);
				this.topMargin.setProgress((int)(this.topMarginFraction / 0.005f));
				this.topMargin.setOnSeekBarChangeListener(onTopMarginChangedListener);
				this.bottomMargin = (SeekBar)layout.findViewById(R.id.textlayerprime_bottom);
				this.bottomMargin.setMax(199);
				this.bottomMargin.setProgress((int)(this.bottomMarginFraction / 0.005f));
				this.bottomMargin.setOnSeekBarChangeListener(onBottomMarginChangedListener);
				// The radio buttons are checked only after textPreview is assigned, because the
				// checked-change listener writes to the preview and would fail on a null
				// reference.
				switch (this.fontFamily) {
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
				switch (this.fontStyle) {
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
				// Recorded before show() so the activity knows which dialog is open.
				NewNotebookActivity.this.communicationShown = dialog;
				dialog.show();
			} catch (android.view.InflateException ex) {
				try {
					Snack.makeText(NewNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error ex1) {
				}
			} catch (Exception | Error ex2) {
				try {
					Snack.makeText(NewNotebookActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error ex3) {
				}
			}
		}
	}
}
