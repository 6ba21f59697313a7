/*
 * Seek bar that edits one component of a ColorPickerView found by resource id: 0 to 2 are red,
 * green and blue, 3 is hue, 4 saturation and 5 value. User drags write the new color into the
 * picker. A repeating task reads the picker's color back into the progress while no change is in
 * progress and mirrors the picker's enabled state. The isChanging flag decides which way data
 * flows, so a sync tick cannot overwrite a drag.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.SeekBar;

public class ColorPickerSeekBar extends SeekBar {
	private static final String TAG = "LectureNotes";
	
	private static final boolean log = false;
	
	/**
	 * Number of consecutive ticks the sync task keeps running while its context is not an Activity
	 * and the bar is not shown.
	 */
	private static final int maxRepeatCounter = 10;
	
	private int colorPickerId = -1;
	private ColorPickerView colorPicker = null;
	private int component = -1;
	private boolean isChanging = false;
	private int repeatCounter = maxRepeatCounter;
	
	public ColorPickerSeekBar(Context context) {
		super(context);
		ColorPickerSeekBarSetup();
	}
	
	public ColorPickerSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerSeekBar);
		// Styleable index 0 is the picker's id and 1 the component; -1 for either leaves the bar
		// unlinked.
		colorPickerId = a.getResourceId(0, -1);
		component = a.getInteger(1, -1);
		ColorPickerSeekBarSetup();
		a.recycle();
	}
	
	public ColorPickerSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerSeekBar, defStyle, 0);
		colorPickerId = a.getResourceId(0, -1);
		component = a.getInteger(1, -1);
		ColorPickerSeekBarSetup();
		a.recycle();
	}
	
	/**
	 * Lets outside code mark a change in progress, so the sync task leaves the progress alone and
	 * progress changes are written to the picker.
	 */
	public void isChanging(boolean isChanging) {
		this.isChanging = isChanging;
	}
	
	/**
	 * Returns false so the seek bar still handles the touch itself; this only stops the parent
	 * from intercepting during a drag.
	 */
	private final OnTouchListener seekBarOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			final ViewParent parent = view.getParent();
			
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (parent != null)
					parent.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (parent != null)
					parent.requestDisallowInterceptTouchEvent(false);
				break;
			}
			
			return false;
		}
	};
	
	private final OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			isChanging = false;
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isChanging = true;
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The picker is looked up lazily in the root view and cached once found.
			if (colorPicker == null && colorPickerId != -1) {
				View rootView = getRootView();
				if (rootView != null)
					colorPicker = (ColorPickerView) rootView.findViewById(colorPickerId);
			}
			
			if (colorPicker != null && component != -1) {
				int color = colorPicker.getColor();
				switch(component) {
				case 0:
					color = ColorTools.setRed(color, progress);
					break;
				case 1:
					color = ColorTools.setGreen(color, progress);
					break;
				case 2:
					color = ColorTools.setBlue(color, progress);
					break;
				case 3:
				case 4:
				case 5:
					// HSV components are edited by converting, replacing one entry and converting
					// back. Saturation and value scale 0..255 to 0..1, so progress 128 gives about
					// 0.502; hue progress is used directly in degrees.
					float[] hsv = new float[3];
					Color.colorToHSV(color, hsv);
					switch (component) {
					case 3:
						hsv[0] = progress;
						break;
					case 4:
						hsv[1] = progress / 255.0f;
						break;
					case 5:
						hsv[2] = progress / 255.0f;
						break;
					}
						
					color = Color.HSVToColor(hsv);
					break;
				}
				
				// Only tracked changes reach the picker, so setProgress calls from the sync task
				// do not write back.
				if (isChanging)
					colorPicker.setColor(color);
			}
		}
	};
	
	private void ColorPickerSeekBarSetup() {
		setOnTouchListener(seekBarOnTouchListener);
		setOnSeekBarChangeListener(seekBarListener);
		
		// Hue spans 0..360 degrees and the other components use 0..255; an unset component gets
		// 255.
		setMax(component != 3 ? 255 : 360);
		
		setProgress(0);

		// periodically sync the seek bar with the color picker while the view is alive
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Each tick finds the picker if needed, copies its enabled state and, when not
				// changing, sets the progress from its color, rounding HSV values to nearest;
				// value 0.5, for example, gives 128.
				if (ColorPickerSeekBar.this.colorPicker == null && ColorPickerSeekBar.this.colorPickerId != -1) {
					View rootView = getRootView();
					if (rootView != null)
						colorPicker = (ColorPickerView) rootView.findViewById(colorPickerId);
				}
		
				if (ColorPickerSeekBar.this.colorPicker != null && ColorPickerSeekBar.this.component != -1) {
					ColorPickerSeekBar.this.setEnabled(ColorPickerSeekBar.this.colorPicker.isEnabled());
					
					if (!isChanging) {
						int color = colorPicker.getColor();
						switch(component) {
						case 0:
							setProgress(ColorTools.getRed(color));
							break;
						case 1:
							setProgress(ColorTools.getGreen(color));
							break;
						case 2:
							setProgress(ColorTools.getBlue(color));
							break;
						case 3:
						case 4:
						case 5:
							float[] hsv = new float[3];
							Color.colorToHSV(color, hsv);
							switch (component) {
							case 3:
								setProgress((int) (hsv[0] + 0.5f));
								break;
							case 4:
								setProgress((int) ((hsv[1] * 255) + 0.5f));
								break;
							case 5:
								setProgress((int) ((hsv[2] * 255) + 0.5f));
								break;
							}
							
							break;
						}
					}
				}
				
				Activity activity = null;
				Context context = getContext();
				if (context instanceof Activity)
					activity = (Activity) context;
				
				// The counter refills whenever the context is an Activity or the bar is shown;
				// otherwise it drops by one per tick.
				if (activity != null || isShown())
					repeatCounter = maxRepeatCounter;
				else
					repeatCounter--;
				
				// Reschedules every 100 ms while shown and every second otherwise. It stops once
				// the Activity is finishing, the context is null, or ten hidden ticks pass in a
				// non-Activity context.
				if (context != null && (activity == null || !activity.isFinishing()) && repeatCounter > 0)
					ColorPickerSeekBar.this.postDelayed(this, isShown() ? 100L : 1000L);
			}
		}, 100L);
	}
}
