/*
 * Draws a line-width picker as a wedge that widens along its long axis, and turns touches along
 * that axis into a stroke width from 0.25 to 46. The current width is kept as the stroke width of
 * the `color` paint, which is also the fill paint for the wedge. onDraw reads that width back to
 * place the marker line. onTouchEvent writes a new width while a drag is active and then tells the
 * listeners. The instant listener is told on every change, and the other listener only when the
 * gesture ends or setLineWidth is called.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class LineWidthPickerView extends View
{
	private static final String TAG = "LectureNotes";
	private static final boolean log = false;
	
	/**
	 * Long-axis size in pixels used by the no-attribute constructor; the short axis defaults to a
	 * third of it.
	 */
	static private final int defaultViewSize = 200;
	private final int viewSize;
	/**
	 * Short-axis (thickness) size in pixels; the attribute constructors derive it as viewSize
	 * divided by a factor that defaults to 3.
	 */
	private final int viewSizePrime;
	/**
	 * Inset on all sides, set in setup to 15% of the short axis, for example 9.9 px for a short
	 * axis of 66.
	 */
	private float margin;
	private final boolean horizontal;
	
	private OnInstantlyLineWidthChangedListener instantlyLineWidthChangedListener = null;
	private OnLineWidthChangedListener lineWidthChangedListener = null;
	
	private boolean logarithmicScale = false;
	/**
	 * Number of vertices used to approximate the logarithmic wedge edge: one for each dp of the
	 * long-axis span.
	 */
	private int logarithmicScaleSteps = 0;

	private boolean drawDisabledBackground = false;
	private boolean isBackgroundDark = false;
	private boolean isDisabledBackgroundDark = false;
	
	private final Paint color = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint background = new Paint();
	private final Paint disabledBackground = new Paint();
	
	private final Paint outerLine = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outerLineDark = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint innerLine = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint innerLineDark = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint grayed = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private final Path path = new Path();
	/**
	 * True only when the current gesture began inside the drawable ramp; MOVE events update the
	 * width only while it is set.
	 */
	private boolean inRampDown = false;
	
	public LineWidthPickerView(Context context)
	{
		super(context);
		viewSize = defaultViewSize;
		viewSizePrime = defaultViewSize / 3;
		horizontal = false;
		LineWidthPickerViewSetup(context);
	}
	
	public LineWidthPickerView(Context context, int viewSize, int viewSizePrime, boolean horizontal)
	{
		super(context);
		this.viewSize = viewSize;
		this.viewSizePrime = viewSizePrime;
		this.horizontal = horizontal;
		LineWidthPickerViewSetup(context);
	}
	
	public LineWidthPickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineWidthPickerView);
		
		viewSize = a.getDimensionPixelSize(2, defaultViewSize);
		// For example, a 200 px size with a factor of 3 gives 66 px, since the cast truncates.
		viewSizePrime = (int)(viewSize / a.getFloat(1, 3.0f));
		horizontal = a.getBoolean(0, false);
		
		LineWidthPickerViewSetup(context);
		
		a.recycle();
	}
	
	public LineWidthPickerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineWidthPickerView, defStyle, 0);
		
		viewSize = a.getDimensionPixelSize(2, 200);
		viewSizePrime = (int)(viewSize / a.getFloat(1, 3.0f));
		horizontal = a.getBoolean(0, false);
		
		LineWidthPickerViewSetup(context);
		
		a.recycle();
	}
	
	private void LineWidthPickerViewSetup(Context context)
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		margin = viewSizePrime * 0.15f;

		instantlyLineWidthChangedListener = null;
		lineWidthChangedListener = null;
		// The span between the margins, converted to dp, so the curved edge gets about one segment
		// per dp.
		logarithmicScaleSteps = (int)((viewSize - 2.0f*margin) / dm.density);
		
		background.setColor(LectureNotes.getColor(context, LectureNotesPrefs.getUseDarkTheme(context) ? R.color.black : R.color.white));
		background.setStyle(Paint.Style.FILL);
		
		disabledBackground.setColor(LectureNotes.getColor(context, R.color.gray));
		disabledBackground.setStyle(Paint.Style.FILL);
		
		outerLine.setColor(LectureNotes.getColor(context, R.color.black));
		outerLine.setStyle(Paint.Style.STROKE);
		outerLine.setStrokeWidth(3.0F * dm.density);

		outerLineDark.setColor(LectureNotes.getColor(context, R.color.white));
		outerLineDark.setStyle(Paint.Style.STROKE);
		outerLineDark.setStrokeWidth(3.0F * dm.density);

		innerLine.setColor(LectureNotes.getColor(context, R.color.white));
		innerLine.setStyle(Paint.Style.STROKE);
		innerLine.setStrokeWidth(1.0F * dm.density);

		innerLineDark.setColor(LectureNotes.getColor(context, R.color.black));
		innerLineDark.setStyle(Paint.Style.STROKE);
		innerLineDark.setStrokeWidth(1.0F * dm.density);

		grayed.setColor(LectureNotes.getColor(context, R.color.light_grayed));
		grayed.setStyle(Paint.Style.FILL);
		// LIGHTEN blending keeps whichever is lighter per channel, so the disabled overlay washes
		// out dark pixels and leaves light ones.
		grayed.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		
		color.setStyle(Paint.Style.FILL);
	}

    public interface OnInstantlyLineWidthChangedListener
    {
    	public abstract void lineWidthChanged(float lineWidth);
    }

    public void setOnInstantlyLineWidthChangedListener(OnInstantlyLineWidthChangedListener c)
    {
    	instantlyLineWidthChangedListener = c;
    }

    public interface OnLineWidthChangedListener
    {
    	public abstract void lineWidthChanged(float lineWidth);
    }

    public void setOnLineWidthChangedListener(OnLineWidthChangedListener c)
    {
    	lineWidthChangedListener = c;
    }
    
    public void setLogarithmicScale(boolean logarithmicScale)
    {
    	this.logarithmicScale = logarithmicScale;
    }
    
    @Override
    public void setBackgroundColor(int color)
    {
    	background.setColor(color);
    	// Whether the background is dark picks the marker paints in onDraw; this stays false until
    	// a color is set here, whatever theme picked the initial background.
    	isBackgroundDark = ColorTools.isColorDark(color);
    }
    
    public void setDisabledBackgroundColor(int color)
    {
    	disabledBackground.setColor(color);
    	isDisabledBackgroundDark = ColorTools.isColorDark(color);
    	// The disabled background is drawn only after this has been called at least once.
    	drawDisabledBackground = true;
    }

    public void setColor(int color)
    {
    	this.color.setColor(color);
    }
    
    /**
     * Sets the width without clamping or rounding, notifies both listeners with the stored value
     * and redraws.
     */
    public void setLineWidth(float w)
    {
    	color.setStrokeWidth(w);
    	if (lineWidthChangedListener != null)
    		lineWidthChangedListener.lineWidthChanged(color.getStrokeWidth());
    	if (instantlyLineWidthChangedListener != null)
    		instantlyLineWidthChangedListener.lineWidthChanged(color.getStrokeWidth());
        invalidate();
    }
    
    public float getLineWidth()
    {
    	return color.getStrokeWidth();
    }
    
    @Override
	public void onDraw(Canvas canvas)
    {
		if ((drawDisabledBackground) && (!isEnabled()))
			canvas.drawPaint(disabledBackground);
		else    	
			canvas.drawPaint(background);
    	
		// Uses the same condition as the background choice above, so the marker contrast matches
		// whichever background was painted.
		boolean isCurrentBackgroundDark = ((drawDisabledBackground) && (!isEnabled())) ? isDisabledBackgroundDark : isBackgroundDark;
		
		// Inverse of the mapping in onTouchEvent: linear gives (w-0.25)/45.75, and log gives log
		// base 184 of w/0.25. A width of 46 lands on the far margin and 0.25 on the near one.
		float line = margin + (viewSize - 2.0f*margin) * (logarithmicScale ? FloatMath.log(color.getStrokeWidth() / 0.25f)/FloatMath.log(184.f) : (color.getStrokeWidth() - 0.25f)/45.75f);
		
		if (horizontal)
			{
			path.rewind();
			path.moveTo(margin, this.viewSizePrime-margin);
			path.lineTo(this.viewSize-margin, this.viewSizePrime-margin);
			path.lineTo(this.viewSize-margin, margin);
			// The curve is traced from the wide end back toward the narrow end; its height at step
			// i is 0.25*184^(i/steps)/46 of the inner thickness, which is the width at that point
			// as a share of the 46 maximum.
			if (logarithmicScale)
				for (int i = logarithmicScaleSteps-1;i >= 1;i--)
					path.lineTo((float)i/(float)logarithmicScaleSteps*(this.viewSize-2.0f*margin)+margin, this.viewSizePrime-margin - (FloatMath.pow(184.0f, (float)i/(float)logarithmicScaleSteps)*0.25f/46.0f)*(this.viewSizePrime-2.0f*margin));
			// The narrow end has a height of 0.25/46 of the inner thickness, the minimum width as
			// a share of the maximum.
			path.lineTo(margin, this.viewSizePrime-margin - 0.0054347827f*(this.viewSizePrime-2.0f*margin));
			path.close();
			canvas.drawPath(path, color);
			// The 3 dp outer stroke is drawn first and the 1 dp inner stroke of the opposite color
			// on top, so the marker shows on both the wedge and the background.
			canvas.drawLine(line, margin, line, this.viewSizePrime-margin, isCurrentBackgroundDark ? outerLineDark : outerLine);
			canvas.drawLine(line, margin, line, this.viewSizePrime-margin, isCurrentBackgroundDark ? innerLineDark : innerLine);
			}
		else
			{
			path.rewind();
			path.moveTo(margin, this.viewSize-margin);
			path.lineTo(margin+0.0054347827f*(this.viewSizePrime-2.0f*margin), this.viewSize-margin);
			if (logarithmicScale)
				for (int i = 1;i <= logarithmicScaleSteps-1;i++)
					path.lineTo(margin+(FloatMath.pow(184.0f, (float)i/(float)logarithmicScaleSteps)*0.25f/46.0f)*(this.viewSizePrime-2.0f*margin), this.viewSize-margin-(float)i/(float)logarithmicScaleSteps*(this.viewSize-2.0f*margin));
			path.lineTo(this.viewSizePrime-margin, margin);
			path.lineTo(margin, margin);
			path.close();
			canvas.drawPath(path, color);
			canvas.drawLine(margin, this.viewSize-line, this.viewSizePrime-margin, this.viewSize-line, isCurrentBackgroundDark ? outerLineDark : outerLine);
			canvas.drawLine(margin, this.viewSize-line, this.viewSizePrime-margin, this.viewSize-line, isCurrentBackgroundDark ? innerLineDark : innerLine);
			}
        if (!isEnabled())
			canvas.drawPaint(grayed);
    }
    
    @Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	// Ignores the measure specs and always reports the fixed size, swapping the axes for the
    	// orientation.
    	if (horizontal)
    		setMeasuredDimension(viewSize, viewSizePrime);
    	else
    		setMeasuredDimension(viewSizePrime, viewSize);
    }

    @Override
	public boolean onTouchEvent(MotionEvent event)
    {
    	if (!isEnabled())
    		return true;
    	
        float x = event.getX();
        float y = event.getY();
        // Distance along the long axis past the near margin; in vertical mode it is measured up
        // from the bottom, to match onDraw.
        float relX = ((horizontal) ? x : (this.viewSize-y)) - margin;
        float relS = this.viewSize - 2.0f*margin;
        float p = relX / relS;
        // In range means inside the inner rectangle on both axes; only the long-axis test uses the
        // normalized position p.
        boolean inRange = (((p >= 0.0f) && (p <= 1.0f)) && ((horizontal) ? ((y >= margin) && (y <= this.viewSizePrime-margin)) : ((x >= margin) && (x <= this.viewSizePrime-margin)) ));

        ViewParent parent = getParent();
        
        switch (event.getActionMasked())
        {
    		case MotionEvent.ACTION_DOWN:
    			// A drag that starts outside the ramp is ignored until the next DOWN. Falling
    			// through with break lets the DOWN itself set the width.
    			inRampDown = inRange;
		        if (parent != null)
		        	parent.requestDisallowInterceptTouchEvent(inRange);
    	        break;

        	case MotionEvent.ACTION_CANCEL:
		        if (lineWidthChangedListener != null)
		        	lineWidthChangedListener.lineWidthChanged(color.getStrokeWidth());
		        if (parent != null)
		        	parent.requestDisallowInterceptTouchEvent(false);
		        return true;
		        
        	case MotionEvent.ACTION_UP:
		        if (lineWidthChangedListener != null)
		        	lineWidthChangedListener.lineWidthChanged(color.getStrokeWidth());
		        if (parent != null)
		        	parent.requestDisallowInterceptTouchEvent(false);
		        return true;

            case MotionEvent.ACTION_MOVE:
    	        break;

            default:
            	// Other actions are consumed without changing the width.
            	return true;
        }
        
        if (inRampDown)
        {
        	// For example, p = 0.5 gives 23.125 (linear), which rounds to 23.25 in 0.25 steps;
        	// with log it gives 0.25*184^0.5 ≈ 3.39, which rounds to 3.5.
        	float w = logarithmicScale ? 0.25f*FloatMath.pow(184.f, p) : 0.25f + 45.75f*p;
        	if (w <= 2.0f)
        		w = FloatMath.floor(w / 0.05f + 0.5f) * 0.05f;
        	else
        		w = FloatMath.floor(w / 0.25f + 0.5f) * 0.25f;
	    	// Clamping comes after rounding, so a drag past either end, where p leaves 0..1,
	    	// settles at 0.25 or 46.
	    	color.setStrokeWidth(Math.min(Math.max(w, 0.25f), 46.0f));
	        invalidate();
	        
	        if (instantlyLineWidthChangedListener != null)
	        	instantlyLineWidthChangedListener.lineWidthChanged(color.getStrokeWidth());
        }
		return true;
	}
}
