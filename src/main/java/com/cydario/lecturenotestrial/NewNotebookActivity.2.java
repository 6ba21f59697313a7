package com.cydario.lecturenotestrial;
import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.Locale;

public class NewNotebookActivity extends Activity {
	private boolean useElaborateIcons = false;
	private Locale locale = Locale.ENGLISH;
	private boolean selectColorsRGB = false;
	
	private float zoom = (float) 1, scale = (float) .5;
	private int paperColor = 0x00000000,
		patternColor = 0x00000000,
		coverColor = 0x00000000;
	
	private NotebookCoverView coverView = null;
	private BitmapCoverWithNameView bitmapView = null;
	private PaperView paperView = null;
	
	private TextView paperZoomValue = null,
		paperColorPickerText = null,
		patternColorPickerText = null,
		coverColorPickerText = null;
	
	/**
	 * Only zoom and its label change here; the paper preview is not redrawn at the new zoom.
	 */
	private final SeekBar.OnSeekBarChangeListener paperZoomSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
			// Maps seek bar progress linearly onto zoom: 0 gives 0.25 and 195 gives 10.0, for
			// example 95 gives 0.25 + 95 * 0.05 = 5.0.
			zoom = progress * (float) 9.75 / 195 + (float) .25;
			// Uses the stored locale so the percentage has the same digit format everywhere; a
			// zoom of 1.0 shows as "100%".
			paperZoomValue.setText(String.format(locale, "%.0f%%", zoom * 100));
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	private final SeekBar.OnSeekBarChangeListener patternSizeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
			// Progress 0 to 100 maps to a scale of 0 to 1.5, so 33 gives about 0.5; progress 0
			// passes a zero scale to the paper view.
			scale = progress * 1.5f / 100;
			paperView.setScale(scale);
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	
	private final ColorPickerView.OnInstantlyColorChangedListener paperColorChangedListener = new ColorPickerView.OnInstantlyColorChangedListener() {
		public void colorChanged(int color) {
			paperColor = color;
			paperView.setPaperColor(paperColor);
			// The RGB value label is refreshed only in RGB selection mode.
			if(selectColorsRGB)
				paperColorPickerText.setText(getString(R.string.general_paper_color_value, ColorTools.getRGBString(paperColor)));
		}
	};
	private final ColorPickerView.OnInstantlyColorChangedListener patternColorChangedListener = new ColorPickerView.OnInstantlyColorChangedListener() {
		public void colorChanged(int color) {
			patternColor = color;
			paperView.setPatternColor(patternColor);
			if(selectColorsRGB)
				patternColorPickerText.setText(getString(R.string.general_pattern_color_value, ColorTools.getRGBString(patternColor)));
		}
	};
	private final ColorPickerView.OnInstantlyColorChangedListener coverColorChangedListener = new ColorPickerView.OnInstantlyColorChangedListener() {
		public void colorChanged(int color) {
			coverColor = color;
			// Only the preview matching the icon style is updated, so the other view may be null.
			if(useElaborateIcons)
				bitmapView.setDefaultCoverColor(coverColor);
			else
				coverView.setDefaultCoverColor(coverColor);
			if(selectColorsRGB)
				coverColorPickerText.setText(getString(R.string.general_cover_color_value, ColorTools.getRGBString(coverColor)));
		}
	};
	
}
