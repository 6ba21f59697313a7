/*
 * A TextView drawn as a rounded badge whose background and text colors follow two preferences: the
 * dark-theme flag and the dialog size. Construction reads an optional view-size attribute.
 * StepSetup then picks the background drawables, builds two enabled/disabled color lists and
 * applies the normal one. setInverted later switches the text between those two lists.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class Step extends TextView {
	private static final String TAG = "LectureNotes";
    private static final boolean log = false;
    /**
     * Only the one-argument constructor keeps 25. The attribute constructors replace it with the
     * stepViewSize dimension, or with -1 when that attribute is absent.
     */
    private float viewSize = 25F;
    private ColorStateList normalColor = null;
    private ColorStateList invertedColor = null;
    /**
     * Row order matters because ColorStateList uses the first row that matches. Index 0 of each
     * color array is therefore the enabled color and index 1 the disabled one.
     */
    private static final int[][] enabledDisabled = new int[][] {
		new int[] { android.R.attr.state_enabled }, // enabled
		new int[] {-android.R.attr.state_enabled }, // disabled
	};
    
    public Step(Context context) {
        super(context);
        StepSetup(context);
    }

    public Step(Context context, AttributeSet attrs) {
    	super(context, attrs);
        final TypedArray a =
                context.obtainStyledAttributes(
                        attrs,
                        R.styleable.Step);
        // getDimension returns pixels, which matches the COMPLEX_UNIT_PX unit used in StepSetup.
        this.viewSize = a.getDimension(R.styleable.Step_stepViewSize, -1F);
        StepSetup(context);
        // The attribute is read before recycle, since the TypedArray must not be used after it is
        // returned.
        a.recycle();
    }

    public Step(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a =
                context.obtainStyledAttributes(
                        attrs,
                        R.styleable.Step,
                        defStyle, 0);
        this.viewSize = a.getDimension(R.styleable.Step_stepViewSize, -1F);
        StepSetup(context);
        a.recycle();
    }

    @SuppressWarnings("deprecation")
	private void StepSetup(Context context) {
    	if (LectureNotesPrefs.getUseDarkTheme(context)) {
    		// Any Exception or Error while setting the background is swallowed, so the view still
    		// gets its text colors and keeps its default background.
    		try {
        		// Dialog sizes 1 and 2 select the smaller rounded drawables, and any other value
        		// falls through to the default size.
        		switch(LectureNotesPrefs.getDialogSize(context)) {
        			case 1:
        				LectureNotes.setBackgroundResource_HCICSJB(this, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
        				break;
        			case 2:
        				LectureNotes.setBackgroundResource_HCICSJB(this, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
        				break;
        			default:
        				LectureNotes.setBackgroundResource_HCICSJB(this, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
        				break;
        		}
        	} catch (Exception e) {
        	} catch (Error e) {
        	}
    		// In the dark theme the normal text is black; the light branch below uses white
    		// instead, and both use the highlight color when inverted.
    		this.normalColor = new ColorStateList(enabledDisabled, new int[] {
    			LectureNotes.getColor(context, R.color.black),
    			LectureNotes.getColor(context, R.color.theme_textview_disabled_light)
    		});
    		this.invertedColor = new ColorStateList(enabledDisabled, new int[] {
        			LectureNotes.getColor_HC(context, R.color.theme_highlight, R.color.theme_highlight_hc),
        			LectureNotes.getColor(context, R.color.theme_textview_disabled_dark)
        	});
    	}
    	else {
    		try {
        		switch(LectureNotesPrefs.getDialogSize(context)) {
        			case 1:
        				LectureNotes.setBackgroundResource_HCICSJB(this, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
        				break;
        			case 2:
        				LectureNotes.setBackgroundResource_HCICSJB(this, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
        				break;
        			default:
        				LectureNotes.setBackgroundResource_HCICSJB(this, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
        				break;
        		}
        	} catch (Exception e) {
        	} catch (Error e) {
        	}
    		this.normalColor = new ColorStateList(enabledDisabled, new int[] {
    			LectureNotes.getColor(context, R.color.white),
    			LectureNotes.getColor(context, R.color.theme_textview_disabled_dark)
    		});
    		this.invertedColor = new ColorStateList(enabledDisabled, new int[] {
        			LectureNotes.getColor_HC(context, R.color.theme_highlight, R.color.theme_highlight_hc),
        			LectureNotes.getColor(context, R.color.theme_textview_disabled_light)
        	});
    	}
		this.setTextColor(this.normalColor);
        // The text size is 0.64 of the view size, so the default 25 px gives 16 px. A non-positive
        // size, such as the -1 from the attribute constructors, leaves the TextView's own size
        // unchanged.
        if (this.viewSize > 0F) this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.viewSize * 0.64F);
    }
    
    @SuppressWarnings("deprecation")
	public void setInverted(boolean inverted) {
    	this.setTextColor(inverted ? this.invertedColor : this.normalColor);
    }
}
