/*
 * A LinearLayout used as a menu row that draws a translucent blue highlight with a frame while the
 * pointer hovers over it. onHoverEvent keeps the hovered state in step with pointer enter, move
 * and exit, and triggers a redraw. onDraw paints the highlight under the children, and only when
 * the view is enabled and not pressed.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LinearLayoutMenuItem extends LinearLayout
{
	@SuppressWarnings("unused")
	private static final String TAG = "LectureNotes";
	private static final boolean log = false;
	
	private float frameWidth = 2.0f;
	private final Paint highlightHover = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint highlightHoverFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public LinearLayoutMenuItem(Context context)
	{
		super(context);
		LinearLayoutMenuItemSetup(context);
	}
	
	public LinearLayoutMenuItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// No attribute is read from this array; it is obtained and recycled around the shared
		// setup.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearLayoutMenuItem);
		LinearLayoutMenuItemSetup(context);
		a.recycle();
	}
	
	public LinearLayoutMenuItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearLayoutMenuItem, defStyle, 0);
		LinearLayoutMenuItemSetup(context);
		a.recycle();
	}
	
	private void LinearLayoutMenuItemSetup(Context context)
	{        
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		frameWidth = 2.0f * dm.density;
		
		highlightHover.setColor(LectureNotes.getColor(context,  LectureNotesPrefs.getUseDarkTheme(context) ? android.R.color.holo_blue_dark : android.R.color.holo_blue_light));
		// 76 of 255 is about 30% opacity for the fill; the frame below uses 152, about 60%.
		highlightHover.setAlpha(76);
		highlightHover.setStyle(Paint.Style.FILL);
		
		highlightHoverFrame.setColor(LectureNotes.getColor(context, android.R.color.holo_blue_light));
		highlightHoverFrame.setAlpha(152);
		highlightHoverFrame.setStyle(Paint.Style.STROKE);
		highlightHoverFrame.setStrokeWidth(frameWidth);
		
		// LinearLayout skips onDraw by default; without this the highlight would never be painted.
		setWillNotDraw(false);
	}
	
    @Override
    public boolean onHoverEvent(MotionEvent event)
    {
        // Below API 24 it returns false, so the event is not consumed here and the highlight is
        // not driven by this method.
        if (Build.VERSION.SDK_INT < 24)
        	return false;

        // A MOVE also counts as entering, so the highlight turns on even if the ENTER event was
        // missed.
        if (!isHovered() && ((event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER) || (event.getActionMasked() == MotionEvent.ACTION_HOVER_MOVE)))
        {
        	setHovered(true);
            invalidate();
        }
        else if (isHovered() && (event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT))
        {
        	setHovered(false);
            invalidate();
        }

        return true;
    }
    
    @Override
	public void onDraw(Canvas canvas)
	{    	
    	// Clearing the top four bits keeps the sizes non-negative.
    	int w = getWidth() & 0x0fffffff;
    	int h = getHeight() & 0x0fffffff;
		
		if (isEnabled() && !isPressed() && Build.VERSION.SDK_INT >= 14 && isHovered())
		{
            canvas.drawRect(frameWidth, frameWidth, w-frameWidth, h-frameWidth, highlightHover);
            // The frame stroke is centered half a stroke in, so its outer edge meets the view
            // border and its inner edge meets the inset fill.
            canvas.drawRect(frameWidth/2.0f, frameWidth/2.0f, w-frameWidth/2.0f, h-frameWidth/2.0f, highlightHoverFrame);
		}
		
		// Called last so the layout's own drawing goes over the highlight.
		super.onDraw(canvas);
	}
}
