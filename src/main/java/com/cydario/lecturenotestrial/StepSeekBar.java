/*
 * A TextView that works as a step button for a SeekBar elsewhere in the same view tree: each click
 * adds stepSize to that bar's progress. The target bar is looked up lazily by id from the root
 * view, both on click and in a repeating poll started at construction. Once found, the poll copies
 * the bar's visibility and enabled state onto this view every 100 ms while shown or every second
 * while hidden. If a click cannot find the bar, the button clears the id and hides itself.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.SeekBar;
import android.widget.TextView;

public class StepSeekBar extends TextView {

	private static final String TAG = "LectureNotes";
	private static final boolean log = false;

	/**
	 * The counter only runs down while the context is not an Activity and this view is hidden, so
	 * with 10 the poll stops after ten consecutive hidden runs, about ten seconds at the hidden
	 * delay.
	 */
	private static final int maxRepeatCounter = 10; //for delayed repeating assigning seekBar and hiding when the seekBar was deleted

	/**
	 * The single-argument constructor keeps 25; the XML constructors replace it with -1 when the
	 * attribute is absent, which skips text sizing.
	 */
	private float viewSize = 25.0f;
	/**
	 * -1 means no target; it is also reset to -1 when a click finds nothing, which stops both
	 * lookup paths from searching again.
	 */
	private int seekBarId = -1;
	/**
	 * Added to the progress on every click, so a negative value steps backwards; -1 also triggers
	 * attaching the touch listener to the found bar.
	 */
	private int stepSize = 1;
	private SeekBar seekBar = null;
	/**
	 * Both the click handler and the poll can find the bar first, and this flag keeps the touch
	 * listener from being attached twice.
	 */
	private boolean onTouchListenerSet = false;
	private int repeatCounter = maxRepeatCounter;

	/**
	 * While a finger is down on the bar, its parents are told not to intercept, so a drag is not
	 * taken over by a scrolling container; returning false lets the bar still handle the touch
	 * itself.
	 */
	private final OnTouchListener seekBarOnTouchListener = new OnTouchListener() { //used twice
		@Override public boolean onTouch(View v, MotionEvent event) {
			ViewParent parent = v.getParent();
			switch(event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN: {
					if(parent != null) parent.requestDisallowInterceptTouchEvent(true);
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					if(parent != null) parent.requestDisallowInterceptTouchEvent(false);
					break;
				}
			}
			return false;
		}
	};

	private final OnClickListener onClickListener = new OnClickListener() {
		@Override public void onClick(View v) {
			if(seekBar == null && seekBarId != -1) {
				View rootView = StepSeekBar.this.getRootView();
				if(rootView != null) seekBar = rootView.findViewById(seekBarId);
				if(seekBar != null && stepSize == -1 && !onTouchListenerSet) { //first time assigned
					onTouchListenerSet = true;
					seekBar.setOnTouchListener(seekBarOnTouchListener);
				}
			}
			if(seekBar != null) {
				if(seekBar.isEnabled()) {
					// For a ColorPickerSeekBar, setProgress runs between isChanging(true) and
					// isChanging(false).
					if(seekBar instanceof ColorPickerSeekBar) ((ColorPickerSeekBar)(seekBar)).isChanging(true);
					// Example: progress 40 with stepSize -1 becomes 39; SeekBar clamps anything
					// beyond its range.
					seekBar.setProgress(seekBar.getProgress() + stepSize);
					if(seekBar instanceof ColorPickerSeekBar) ((ColorPickerSeekBar)(seekBar)).isChanging(false);
				}
			}
			else { //seek bar not found
				seekBarId = -1;
				setVisibility(GONE);
			}
		}
	};

	/*----------------------------------------------------------------------------------------------------------------*/

	private static final int[][] enabledDisabled = new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{-android.R.attr.state_enabled}};

	public StepSeekBar(Context context) {
		super(context);
		StepSeekBarSetup(context);
	}

	public StepSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StepSeekBar);
		// Indexes follow the attribute order of the styleable: 0 target id, 1 step, 2 size.
		viewSize = ta.getDimension(2, -1.0f);
		seekBarId = ta.getResourceId(0, -1);
		stepSize = ta.getInteger(1, 1);
		StepSeekBarSetup(context);
		ta.recycle();
	}

	public StepSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StepSeekBar, defStyle, 0);
		viewSize = ta.getDimension(2, -1.0f);
		seekBarId = ta.getResourceId(0, -1);
		stepSize = ta.getInteger(1, 1);
		StepSeekBarSetup(context);
		ta.recycle();
	}

	private void StepSeekBarSetup(Context context) {
		setOnClickListener(onClickListener);
		// Dark theme gives black text on the dark backgrounds; dialog size 1 or 2 selects the
		// smaller rounded drawables, and any other value selects the default one. A failure while
		// setting the background is swallowed, and the text colours are still applied.
		if(LectureNotesPrefs.getUseDarkTheme(context)) {
			try {
				switch(LectureNotesPrefs.getDialogSize(context)) {
					case 1: {
						LectureNotes.setBackgroundResource_HCICSJB(this, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
						break;
					}
					case 2: {
						LectureNotes.setBackgroundResource_HCICSJB(this, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
						break;
					}
					default: {
						LectureNotes.setBackgroundResource_HCICSJB(this, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
						break;
					}
				}
			}
			catch(Exception | Error e) {
				//nothing
			}
			setTextColor(
					new ColorStateList(enabledDisabled,
							new int[]{
									LectureNotes.getColor(context, R.color.black),
									LectureNotes.getColor(context, R.color.theme_textview_disabled_light)
							}
					)
			);
		}
		else {
			try {
				switch(LectureNotesPrefs.getDialogSize(context)) {
					case 1: {
						LectureNotes.setBackgroundResource_HCICSJB(this, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
						break;
					}
					case 2: {
						LectureNotes.setBackgroundResource_HCICSJB(this, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
						break;
					}
					default: {
						LectureNotes.setBackgroundResource_HCICSJB(this, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
						break;
					}
				}
			}
			catch(Exception | Error e) {
				//nothing
			}
			setTextColor(
					new ColorStateList(enabledDisabled,
							new int[]{
									LectureNotes.getColor(context, R.color.white),
									LectureNotes.getColor(context, R.color.theme_textview_disabled_dark)
							}
					)
			);
		}
		// Text is 64% of the size, e.g. 25 px gives 16 px text.
		if(viewSize > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, viewSize*(0.64f));
		postDelayed(new Runnable() {
			@Override public void run() {
				// Same lookup as in the click handler, so the bar is found even if it is attached
				// after this view.
				if(seekBar == null && seekBarId != -1) {
					View rootView = getRootView();
					if(rootView != null) seekBar = rootView.findViewById(seekBarId);
					if(seekBar != null && stepSize == -1 && !onTouchListenerSet) { //first time assigned
						onTouchListenerSet = true;
						seekBar.setOnTouchListener(seekBarOnTouchListener);
					}
				}
				if(seekBar != null) {
					setVisibility(seekBar.getVisibility());
					setEnabled(seekBar.isEnabled());
				}

				Context context = getContext();
				Activity activity = null;
				if(context instanceof Activity) activity = (Activity)(context);
				// With an Activity context the counter is reset on every run, so polling then ends
				// only when the activity finishes.
				if(activity == null && !isShown()) {
					repeatCounter--; //before postDelayed
				}
				else repeatCounter = maxRepeatCounter;

				// The first run comes after 100 ms; later runs repeat only while a context exists,
				// the activity is not finishing and the counter is above zero.
				if(context != null && !(activity != null && activity.isFinishing()) && repeatCounter > 0) postDelayed(this, isShown() ? 100 : 1000); //every 0.1 seconds when visible and every 1 second when invisible
			}
		}, 100);
	}

}
