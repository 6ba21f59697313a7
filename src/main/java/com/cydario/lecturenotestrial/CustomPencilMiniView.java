/*
 * Draws a small sample of a direction-dependent pen tip as a short, thick line through the centre
 * of the view. setPencilDirection sets its angle and triggers a redraw. The thickness comes from
 * the smaller side of the view and the length from the minimum-width preference. It is drawn in
 * the theme's foreground colour when enabled and in gray when disabled.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CustomPencilMiniView extends View {
	@SuppressWarnings("unused")
	private static final String TAG = "LectureNotes";
	private static final boolean log = false;
		
	private final Paint foregroundColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint foregroundDisabledColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float pencilDirection = 0;
	private float pencilMinimumWidth = 0.1f;

	public CustomPencilMiniView(Context context) {
		super(context);
		
		CustomPencilMiniViewSetup(context);
	}
	
	public CustomPencilMiniView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomPencilMiniView);
		
		CustomPencilMiniViewSetup(context);
		
		ta.recycle();

	}
	
	public CustomPencilMiniView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomPencilMiniView, defStyle, 0);
		
		CustomPencilMiniViewSetup(context);
		
		ta.recycle();
	}


	private void CustomPencilMiniViewSetup(Context context) {
		foregroundColor.setColor(LectureNotes.getColor(context, LectureNotesPrefs.getUseDarkTheme(context) ? R.color.white : R.color.black)); 
		foregroundColor.setStyle(Paint.Style.STROKE);
		foregroundDisabledColor.setColor(LectureNotes.getColor(context, R.color.gray)); 
		foregroundDisabledColor.setStyle(Paint.Style.STROKE);
		
		// This fraction sets how long the drawn line is compared with its thickness.
		pencilMinimumWidth = LectureNotesPrefs.getDirectionDependentMinimumWidth(context);
	}
	
	/**
	 * The direction is in radians. Its sine and cosine give the x and y of the line's axis, so 0
	 * makes the line run vertically.
	 */
	public void setPencilDirection(float direction)
	{
		pencilDirection = direction;
		invalidate();
	}
	
	@Override	
	public void onDraw(Canvas canvas) {
		int width = getWidth() & 0x0FFFFFFF; 
		int height = getHeight() & 0x0FFFFFFF;
		float stroke_width;
		
		// The stroke is 70% of the smaller side. For example, a 40x30 view gives 21.
		if (width < height) {
			stroke_width = 0.7f*(float)width;
		} else {
			stroke_width = 0.7f*(float)height;
		}

		if (isEnabled()) {
			foregroundColor.setStrokeWidth(stroke_width);
			// The line is only minimumWidth*strokeWidth long, so the default butt caps make it a
			// flat bar. With a minimum width of 0.1 and a stroke of 21, the bar is 21 wide and 2.1
			// thick, lying across the direction axis. At direction 0 it lies horizontally.
			canvas.drawLine((float)width/2-pencilMinimumWidth*0.5f*stroke_width*FloatMath.sin(pencilDirection), (float)height/2-pencilMinimumWidth*0.5f*stroke_width*FloatMath.cos(pencilDirection), (float)width/2+pencilMinimumWidth*0.5f*stroke_width*FloatMath.sin(pencilDirection), (float)height/2+pencilMinimumWidth*0.5f*stroke_width*FloatMath.cos(pencilDirection), foregroundColor);
		} else {
			foregroundDisabledColor.setStrokeWidth(stroke_width);
			canvas.drawLine((float)width/2-pencilMinimumWidth*0.5f*stroke_width*FloatMath.sin(pencilDirection), (float)height/2-pencilMinimumWidth*0.5f*stroke_width*FloatMath.cos(pencilDirection), (float)width/2+pencilMinimumWidth*0.5f*stroke_width*FloatMath.sin(pencilDirection), (float)height/2+pencilMinimumWidth*0.5f*stroke_width*FloatMath.cos(pencilDirection), foregroundDisabledColor);
		}
	}
}
