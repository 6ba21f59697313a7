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

public class ChangeNotebookActivity extends Activity {

	private boolean useDarkTheme = false;
	private int dialogSize = 0;
	private boolean useElaborateIcons = false;

	private Locale locale = Locale.ENGLISH;
	private String oldPath = "", path = "", oldName = "Notebook", name = "Notebook";
	private long changeTimeStamp = 0L;
	private int width = 1280, height = 1811;
	private float zoom = 1f;
	private Notebook.PaperPattern pattern = Notebook.defaultPattern;
	private float scale = 0.5f;
	private int paperColor = 0x00000000, patternColor = 0x00000000, coverColor = 0x00000000;

	private NotebookCoverView coverView = null;
	private BitmapCoverWithNameView bitmapView = null;
	private PaperView paperView = null;
	private TextView pathChangeView = null, pathView = null;
	private EditText nameView = null;
	private TextView nameHelpView = null, nameTimeStampView = null, widthView = null, heightView = null;
	private CheckBox paperZoomOn = null;
	private SeekBar paperZoom = null;
	private TextView paperZoomValue = null, paperTypeHelpView = null;
	private SeekBar paperPatternSize = null;
	private TextView paperPatternSizeText = null;
	private RadioButton textLayerStandardSettingsButton = null, textLayerCustomSettingsButton = null;
	private ColorPickerView paperColorPicker = null;
	private TextView paperColorPickerText = null;
	private ColorPickerView patternColorPicker = null;
	private TextView patternColorPickerText = null, patternColorPickerTextRed = null, patternColorPickerTextGreen = null, patternColorPickerTextBlue = null;
	private ColorPickerView coverColorPicker = null;
	private TextView coverColorPickerText = null;
	private RadioGroup paperGroupPlainRuled = null, paperGroupCheckeredImage = null, paperGroupCustom = null;
	private RadioButton paperPlainButton = null, paperRuledButton = null, paperCheckeredButton = null, paperImageButton = null, paperCustomButton = null;
	private Communication communicationShown = null;

	/**
	 * Binds every view of the dialog to the current fields and wires their listeners; this must
	 * run after the fields are loaded, because the views are filled from them and the initial
	 * validation reads them. It returns early, with the activity finishing, when the helper view
	 * backgrounds cannot be set.
	 */
	private void setUpDialog() {
		coverView = (NotebookCoverView) findViewById(R.id.changenotebook_notebook_cover_view);
		coverView.doNotHighlightWhenPressed();
		// With simple icons the cover view draws the current name itself.
		if(!useElaborateIcons) coverView.setDefaultName(name);
		coverView.setOnClickListener(onClickListener);
		coverView.setOnLongClickListener(onLongClickListener);
		bitmapView = (BitmapCoverWithNameView) findViewById(R.id.changenotebook_bitmap_cover_view);
		bitmapView.setType(BitmapCoverWithNameView.Type.Notebook);
		bitmapView.doNotHighlightWhenPressed();
		bitmapView.setOnClickListener(onClickListener);
		bitmapView.setOnLongClickListener(onLongClickListener);
		paperView = (PaperView) findViewById(R.id.changenotebook_notebook_paper_view);
		paperView.setPaperColor(paperColor);
		paperView.setPatternColor(patternColor);
		paperView.setPattern(pattern);
		paperView.setWidthAndHeight(width, height);
		// The preview shows only the colour and pattern, with no image or custom script paper.
		paperView.setImageBitmap(null);
		paperView.setCustomPaperJavaScript(null);
		paperView.setScale(scale);
		// Caps the preview scale at 1.5, matching the top of the pattern size bar.
		paperView.setMaxScale(1.5f);
		paperView.setOnClickListener(onClickListener);
		pathView = (TextView) findViewById(R.id.changenotebook_path);
		if(path.isEmpty()) {
			// An empty path means the notebook sits on the top board, so the board label is shown
			// in italics instead; a thin space is appended when the default typeface only fakes
			// italics, so the slanted last glyph is not clipped.
			String s = getString(R.string.general_notebooksboard) + (EditableTools.isDefaultTypefaceFakeItalic() ? "\u2006" : "");
			Spannable spannable = new SpannableStringBuilder(s);
			spannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			pathView.setText(spannable);
		} else {
			pathView.setText(path);
		}
		pathChangeView = (TextView) findViewById(R.id.changenotebook_path_change);
		pathChangeView.setOnClickListener(onClickListener);
		nameView = (EditText) findViewById(R.id.changenotebook_name);
		nameView.setText(name);
		// Puts the cursor after the last character so typing appends to the name.
		nameView.setSelection(name.length());
		nameView.setError(null);
		nameView.addTextChangedListener(nameViewTextWatcher);
		widthView = (TextView) findViewById(R.id.changenotebook_paper_width);
		widthView.setText(Integer.toString(width));
		widthView.setError(null);
		heightView = (TextView) findViewById(R.id.changenotebook_paper_height);
		heightView.setText(Integer.toString(height));
		heightView.setError(null);
		nameHelpView = (TextView) findViewById(R.id.changenotebook_name_help);
		nameHelpView.setOnClickListener(onClickListener);
		paperTypeHelpView = (TextView) findViewById(R.id.changenotebook_paper_pattern_help);
		paperTypeHelpView.setOnClickListener(onClickListener);
		nameTimeStampView = (TextView) findViewById(R.id.changenotebook_name_time_stamp);
		nameTimeStampView.setOnClickListener(onClickListener);
		nameTimeStampView.setOnLongClickListener(onLongClickListener);
		// Each helper view gets a rounded background matching theme and dialog size: 1 and 2 pick
		// the small variants, any other value the standard ones.
		if(useDarkTheme) {
			try {
				switch(dialogSize) {
					case 1:
						LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
						LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
						LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
						LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
						break;
					case 2:
						LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
						LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
						LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
						LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
						break;
					default:
						LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
						LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
						LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
						LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
				}
			} catch(Exception ignored) {
				try {
					Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch(Exception | Error ignored2) {
				}
				setResult(RESULT_CANCELED);
				finish();
				return;
			} catch(Error ignored) {
				try {
					Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch(Exception | Error ignored2) {
				}
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			// Dark-theme backgrounds need black text on these views to stay readable.
			pathChangeView.setTextColor(LectureNotes.getColor(this, R.color.black));
			nameHelpView.setTextColor(LectureNotes.getColor(this, R.color.black));
			nameTimeStampView.setTextColor(LectureNotes.getColor(this, R.color.black));
			paperTypeHelpView.setTextColor(LectureNotes.getColor(this, R.color.black));
		} else {
			try {
				switch(dialogSize) {
					case 1:
						LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
						LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
						LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
						LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
						break;
					case 2:
						LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
						LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
						LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
						LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
						break;
					default:
						LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
						LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
						LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
						LectureNotes.setBackgroundResource_HCICSJB(paperTypeHelpView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
				}
			} catch(Exception ignored) {
				try {
					Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch(Exception | Error ignored2) {
				}
				setResult(RESULT_CANCELED);
				finish();
				return;
			} catch(Error ignored) {
				try {
					Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch(Exception | Error ignored2) {
				}
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		}
		paperZoomOn = (CheckBox) findViewById(R.id.changenotebook_paper_zoom_on);
		paperZoomOn.setOnClickListener(onClickListener);
		paperZoom = (SeekBar) findViewById(R.id.changenotebook_paper_zoom);
		paperZoom.setMax(195); // zoom from 0.25 to 10 in steps of 0.05
		// Maps zoom onto the 0..195 bar with rounding, e.g. zoom 1.0 gives (0.75 / 9.75) * 195 +
		// 0.5 = 15.5, truncated to progress 15.
		paperZoom.setProgress((int) ((zoom - 0.25f) / 9.75f * 195f + 0.5f));
		paperZoom.setOnSeekBarChangeListener(paperZoomSeekBarListener);
		paperZoomValue = (TextView) findViewById(R.id.changenotebook_paper_zoom_value);
		// Zoom is shown as a whole percentage in the dialog's locale, e.g. 1.0 as "100%".
		paperZoomValue.setText(String.format(locale, "%.0f%%", zoom * 100f));
		paperGroupPlainRuled = (RadioGroup) findViewById(R.id.changenotebook_paper_group_plain_ruled);
		paperGroupCheckeredImage = (RadioGroup) findViewById(R.id.changenotebook_paper_group_checkered_image);
		paperGroupCustom = (RadioGroup) findViewById(R.id.changenotebook_paper_group_custom);
		paperPlainButton = (RadioButton) findViewById(R.id.changenotebook_paper_plain);
		paperPlainButton.setOnClickListener(onClickListener);
		paperRuledButton = (RadioButton) findViewById(R.id.changenotebook_paper_ruled);
		paperRuledButton.setOnClickListener(onClickListener);
		paperCheckeredButton = (RadioButton) findViewById(R.id.changenotebook_paper_checkered);
		paperCheckeredButton.setOnClickListener(onClickListener);
		paperImageButton = (RadioButton) findViewById(R.id.changenotebook_paper_image);
		paperImageButton.setOnClickListener(onClickListener);
		paperCustomButton = (RadioButton) findViewById(R.id.changenotebook_paper_custom);
		paperCustomButton.setOnClickListener(onClickListener);
		paperPatternSize = (SeekBar) findViewById(R.id.changenotebook_paper_pattern_size);
		paperPatternSize.setMax(100); // pattern scale up to 1.5
		// Maps scale onto the 0..100 bar with rounding, e.g. the default 0.5 gives 0.5 / 1.5 * 100
		// + 0.5 = 33.8, truncated to 33.
		paperPatternSize.setProgress((int) (scale / 1.5f * 100f + 0.5f));
		// The pattern size bar and pattern colour controls start disabled.
		paperPatternSize.setEnabled(false);
		paperPatternSize.setOnSeekBarChangeListener(patternSizeSeekBarListener);
		paperPatternSizeText = (TextView) findViewById(R.id.changenotebook_paper_pattern_size_text);
		paperPatternSizeText.setEnabled(false);
		textLayerStandardSettingsButton = (RadioButton) findViewById(R.id.changenotebook_text_layer_standard_settings);
		textLayerStandardSettingsButton.setOnClickListener(onClickListener);
		textLayerCustomSettingsButton = (RadioButton) findViewById(R.id.changenotebook_text_layer_custom_settings);
		textLayerCustomSettingsButton.setOnClickListener(onClickListener);
		paperColorPicker = (ColorPickerView) findViewById(R.id.changenotebook_paper_color_picker);
		paperColorPicker.setColor(paperColor);
		paperColorPicker.setOnInstantlyColorChangedListener(paperColorChangedListener);
		paperColorPickerText = (TextView) findViewById(R.id.changenotebook_paper_color_picker_text);
		patternColorPicker = (ColorPickerView) findViewById(R.id.changenotebook_pattern_color_picker);
		patternColorPicker.setColor(patternColor);
		patternColorPicker.setEnabled(false);
		patternColorPicker.setOnInstantlyColorChangedListener(patternColorChangedListener);
		patternColorPickerText = (TextView) findViewById(R.id.changenotebook_pattern_color_picker_text);
		patternColorPickerText.setEnabled(false);
		patternColorPickerTextRed = (TextView) findViewById(R.id.changenotebook_pattern_color_picker_text_red);
		patternColorPickerTextRed.setEnabled(false);
		patternColorPickerTextGreen = (TextView) findViewById(R.id.changenotebook_pattern_color_picker_text_green);
		patternColorPickerTextGreen.setEnabled(false);
		patternColorPickerTextBlue = (TextView) findViewById(R.id.changenotebook_pattern_color_picker_text_blue);
		patternColorPickerTextBlue.setEnabled(false);
		coverColorPicker = (ColorPickerView) findViewById(R.id.changenotebook_cover_color_picker);
		coverColorPicker.setColor(coverColor);
		coverColorPicker.setOnInstantlyColorChangedListener(coverColorChangedListener);
		coverColorPickerText = (TextView) findViewById(R.id.changenotebook_cover_color_picker_text);
		// A name is invalid when empty, ".", "..", or containing the path separator, since it
		// becomes a file name; availability is only checked when path or name differ from the
		// originals, so an unchanged notebook never reports a clash with itself.
		boolean isError = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) ||
			((!path.equals(oldPath) || !name.equals(oldName)) && !Notebook.isNameAvailableForNotebook(this, path, name)) ||
			(width < 100 || width > Notebook.widthMax) || (height < 100 || height > Notebook.heightMax);
		// On invalid input the first error display is held back one second, so errors do not
		// appear the instant the dialog opens; zero means no error is pending.
		changeTimeStamp = (isError) ? SystemClock.uptimeMillis() + 1000L : 0L;
		// periodically show validation errors for name, width and height
		nameView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Errors are only shown while no communication dialog is up and the pending
				// timestamp has passed; the difference form avoids a direct comparison of the two
				// clock values.
				if(communicationShown == null && changeTimeStamp > 0L && SystemClock.uptimeMillis() - changeTimeStamp > 0L) {
					if(name.isEmpty()) nameView.setError(getString(R.string.general_notebook_enter_name_error));
					else if(name.equals(".")) nameView.setError(getString(R.string.general_notebook_name_invalid_dot_error));
					else if(name.equals("..")) nameView.setError(getString(R.string.general_notebook_name_invalid_double_dot_error));
					else if(name.contains(File.separator)) nameView.setError(getString(R.string.general_notebook_name_invalid_slash_error));
					else if(!path.equals(oldPath) || !name.equals(oldName)) {
						if(!Notebook.isNameAvailableForNotebook(ChangeNotebookActivity.this, path, name)) {
							nameView.setError(getString(R.string.general_name_exists_error));
						}
					}
					// Width and height errors are set independently of the name error, so several
					// fields can show errors at once.
					if(width < 100 || width > Notebook.widthMax) widthView.setError(getString(R.string.general_notebook_width_invalid_error));
					if(height < 100 || height > Notebook.heightMax) heightView.setError(getString(R.string.general_notebook_height_invalid_error));
					// After showing errors, the next display is pushed five seconds ahead, so a
					// dismissed error does not reappear every second.
					changeTimeStamp = SystemClock.uptimeMillis() + 5000L;
				}
				// The check reposts itself every second until the activity is finishing, which
				// ends the loop.
				if(!isFinishing()) nameView.postDelayed(this, 1000L);
			}
		}, 1000L);
	}


}
