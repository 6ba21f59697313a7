/*
 * Draws a single-channel slider for red, green or blue as a filled triangular ramp with a marker
 * line at the current channel value, and lets touches set that channel. The color field is shared:
 * onDraw reads one channel from it to place the marker, and onTouchEvent writes that channel back
 * and redraws. Touch moves report to the instant listener, while lifting or cancelling a gesture
 * reports to the other listener. Orientation, channel and the long and short side lengths are
 * fixed at construction and also fix the measured size.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class ColorComponentPickerView extends View {
	private static final String TAG = "LectureNotes";
	
	private static final boolean log = false;
	
	/**
	 * Long side in pixels when none is given; the short side then defaults to a third of it, which
	 * is 66 with integer division.
	 */
	private static final int defaultViewSize = 200;
	
	/**
	 * Channel index: 1 is green, 2 is blue, and any other value is treated as red when drawing and
	 * on touch.
	 */
	private final int component;
	/**
	 * viewSize is the side the ramp runs along and viewSizePrime the side across it; onMeasure
	 * swaps them for vertical layout.
	 */
	private final int viewSize;
	private final int viewSizePrime;
	private final boolean horizontal;
	
	/**
	 * Inset from every edge, set in setup to 15% of the short side; the ramp and marker run from
	 * margin to size minus margin.
	 */
	private float margin;
	
	private OnInstantlyColorChangedListener instantlyColorChangedListener = null;
	private OnColorChangedListener colorChangedListener = null;
	
	/**
	 * A disabled view fills with its own color only after setDisabledBackgroundColor has been
	 * called; otherwise it uses the normal background.
	 */
	private boolean drawDisabledBackground = false;
	private boolean isBackgroundDark = false;
	private boolean isDisabledBackgroundDark = false;
	
	private int color = 0;
	
	private final Paint background = new Paint();
	private final Paint disabledBackground = new Paint();
	private final Paint outerLine = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outerLineDark = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint innerLine = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint innerLineDark = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ramp = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint grayed = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	
	/**
	 * Whether the current gesture began inside the ramp; moves change the color only when it did,
	 * so drags starting elsewhere are ignored even if they later pass over the ramp.
	 */
	private boolean inRampDown = false;
	
	public interface OnInstantlyColorChangedListener {
		public abstract void colorChanged(int color);
	}
	
	public interface OnColorChangedListener {
		public abstract void colorChanged(int color);
	}
	
	public void setOnInstantlyColorChangedListener(OnInstantlyColorChangedListener listener) {
		instantlyColorChangedListener = listener;
	}
	
	public void setOnColorChangedListener(OnColorChangedListener listener) {
		colorChangedListener = listener;
	}
	
	/**
	 * Does not call super, so the color only feeds the paint filled in onDraw and the
	 * dark-or-light choice of marker lines, not the View's own background.
	 */
	@Override
	public void setBackgroundColor(int backgroundColor) {
		background.setColor(backgroundColor);
		isBackgroundDark = ColorTools.isColorDark(backgroundColor);
	}
	
	/**
	 * Also switches on the separate disabled fill used by onDraw.
	 */
	public void setDisabledBackgroundColor(int disabledBackgroundColor) {
		disabledBackground.setColor(disabledBackgroundColor);
		isDisabledBackgroundDark = ColorTools.isColorDark(disabledBackgroundColor);
		drawDisabledBackground = true;
	}
	
	/**
	 * Stores the color only; the marker moves on the next redraw.
	 */
	public void setColor(int color) {
		this.color = color;
	}
	
	public int getColor() {
		return color;
	}
	
	public ColorComponentPickerView(Context context) {
		super(context);
		component = 0;
		viewSize = defaultViewSize;
		viewSizePrime = defaultViewSize / 3;
		horizontal = false;
		ColorComponentPickerViewSetup(context);
	}
	
	public ColorComponentPickerView(Context context, int component, int viewSize, int viewSizePrime, boolean horizontal) {
		super(context);
		this.component = component;
		this.viewSize = viewSize;
		this.viewSizePrime = viewSizePrime;
		this.horizontal = horizontal;
		ColorComponentPickerViewSetup(context);
	}
	
	/**
	 * Styleable indices: 0 is the channel, 1 horizontal, 2 the ratio of long to short side
	 * (default 3), and 3 the long side in pixels. With 200 px and ratio 3 the short side is (int)
	 * 66.67, so 66.
	 */
	public ColorComponentPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorComponentPickerView);
		component = a.getInt(0, 0);
		viewSize = a.getDimensionPixelSize(3, defaultViewSize);
		viewSizePrime = (int)(viewSize / a.getFloat(2, 3));
		horizontal = a.getBoolean(1, false);
		ColorComponentPickerViewSetup(context);
		a.recycle();
	}
	
	public ColorComponentPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorComponentPickerView, defStyle, 0);
		component = a.getInt(0, 0);
		viewSize = a.getDimensionPixelSize(3, defaultViewSize);
		viewSizePrime = (int)(viewSize / a.getFloat(2, 3));
		horizontal = a.getBoolean(1, false);
		ColorComponentPickerViewSetup(context);
		a.recycle();
	}
	
	/**
	 * Runs after the final size fields are assigned, because margin derives from viewSizePrime.
	 * Clears both listeners and sets up the paints: the background by theme, stroke widths scaled
	 * by screen density, and the ramp color by channel.
	 */
	private void ColorComponentPickerViewSetup(Context context) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		margin = 0.15f * viewSizePrime;
		
		boolean darkTheme = LectureNotesPrefs.getUseDarkTheme(context);

		instantlyColorChangedListener = null;
		colorChangedListener = null;
		
		background.setColor(LectureNotes.getColor(context, darkTheme ? R.color.black : R.color.white));
		background.setStyle(Style.FILL);
		
		disabledBackground.setColor(LectureNotes.getColor(context, R.color.gray));
		disabledBackground.setStyle(Style.FILL);
		
		// There are two marker pairs so the marker contrasts with either background: a thick outer
		// stroke with a thin opposite-colored stroke drawn over it.
		outerLine.setColor(LectureNotes.getColor(context, R.color.black));
		outerLine.setStyle(Style.STROKE);
		outerLine.setStrokeWidth(3 * displayMetrics.density);
		
		outerLineDark.setColor(LectureNotes.getColor(context, R.color.white));
		outerLineDark.setStyle(Style.STROKE);
		outerLineDark.setStrokeWidth(3 * displayMetrics.density);
		
		innerLine.setColor(LectureNotes.getColor(context, R.color.white));
		innerLine.setStyle(Style.STROKE);
		innerLine.setStrokeWidth(displayMetrics.density);
		
		innerLineDark.setColor(LectureNotes.getColor(context, R.color.black));
		innerLineDark.setStyle(Style.STROKE);
		innerLineDark.setStrokeWidth(displayMetrics.density);
		
		switch (component) {
		default:
		case 0:
			ramp.setColor(LectureNotes.getColor(context, R.color.red));
			break;
		case 1:
			ramp.setColor(LectureNotes.getColor(context, R.color.green));
			break;
		case 2:
			ramp.setColor(LectureNotes.getColor(context, R.color.blue));
			break;
		}
		ramp.setStyle(Style.FILL);
		
		grayed.setColor(LectureNotes.getColor(context, R.color.light_grayed));
		grayed.setStyle(Style.FILL);
		// LIGHTEN keeps the lighter of overlay and pixel in each channel, so a disabled view is
		// washed toward light gray without hiding the drawing.
		grayed.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (drawDisabledBackground && !isEnabled())
			canvas.drawPaint(disabledBackground);
		else
			canvas.drawPaint(background);
		
		// Picks the marker pair to match whichever background was actually filled above.
		final boolean isCurrentBackgroundDark = drawDisabledBackground && !isEnabled() ? isDisabledBackgroundDark : isBackgroundDark;
		
		int component = ColorTools.getRed(color);
		switch (this.component) {
		case 1:
			component = ColorTools.getGreen(color);
			break;
		case 2:
			component = ColorTools.getBlue(color);
			break;
		}
		
		// Maps channel 0..255 onto margin..viewSize-margin. With viewSize 200 and margin 9.9,
		// value 0 gives 9.9, 255 gives 190.1 and 128 about 100.3.
		final float offset = margin + (viewSize - 2 * margin) * (component / 255.f);
		
		// The horizontal ramp is a triangle, thin at the left and full height at the right, so it
		// grows with the value; the marker is a vertical line at offset.
		if (horizontal) {
			path.rewind();
			path.moveTo(margin, viewSizePrime - margin);
			path.lineTo(viewSize - margin, viewSizePrime - margin);
			path.lineTo(viewSize - margin, margin);
			path.close();
			canvas.drawPath(path, ramp);
			
			canvas.drawLine(offset, margin, offset, viewSizePrime - margin, isCurrentBackgroundDark ? outerLineDark : outerLine);
			canvas.drawLine(offset, margin, offset, viewSizePrime - margin, isCurrentBackgroundDark ? innerLineDark : innerLine);
		} else {
			path.rewind();
			path.moveTo(margin, viewSize - margin);
			path.lineTo(viewSizePrime - margin, margin);
			path.lineTo(margin, margin);
			path.close();
			canvas.drawPath(path, ramp);
			
			canvas.drawLine(margin, viewSize - offset, viewSizePrime - margin, viewSize - offset, isCurrentBackgroundDark ? outerLineDark : outerLine);
			canvas.drawLine(margin, viewSize - offset, viewSizePrime - margin, viewSize - offset, isCurrentBackgroundDark ? innerLineDark : innerLine);
		}
		
		if (!isEnabled())
			canvas.drawPaint(grayed);
	}
	
	/**
	 * Ignores the parent's specs and always requests the fixed size, with the long side along the
	 * ramp direction.
	 */
	@Override
	public void onMeasure(int widthSpec, int heightSpec) {
		if (horizontal)
			setMeasuredDimension(viewSize, viewSizePrime);
		else
			setMeasuredDimension(viewSizePrime, viewSize);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view still consumes the gesture, so it does not pass to views behind it.
		if (!isEnabled())
			return true;
		
		int component;
		float x = event.getX();
		float y = event.getY();
		
		final float ratio;
		
		// Inverts the offset mapping from onDraw, measuring from the bottom when vertical. Values
		// outside 0..1 mean the touch lies beyond the ramp's ends.
		if (horizontal)
			ratio = (x - margin) / (viewSize - 2 * margin);
		else
			ratio = (viewSize - y - margin) / (viewSize - 2 * margin);
		
		// The touch counts as inside only if it is within the ramp's length and within the margins
		// across the short side, which is the triangle's bounding box rather than the triangle
		// itself.
		boolean inRampHorizontal = ratio >= 0 && ratio <= 1 && (horizontal ? (y >= margin && y <= viewSizePrime - margin) : (x >= margin && x <= viewSizePrime - margin));
		boolean inRamp = inRampHorizontal;
		
		final ViewParent parent = getParent();
		
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			inRampDown = inRamp;
			// Keeps scrolling parents from taking over a gesture that starts on the ramp.
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(inRamp);
			// falls through to apply the touched value immediately
		case MotionEvent.ACTION_MOVE:
			if (inRampDown) {
				// Rounds to nearest and clamps, so drags past the ends pin to 0 or 255. With
				// viewSize 200 and margin 9.9, x = 100 gives ratio 0.5, then 127.5 + 0.5, so 128.
				component = Math.min(Math.max((int) ((ratio * 255) + 0.5f), 0), 255);
				
				switch (this.component) {
				default:
				case 0:
					color = ColorTools.setRed(color, component);
					break;
				case 1:
					color = ColorTools.setGreen(color, component);
					break;
				case 2:
					color = ColorTools.setBlue(color, component);
					break;
				}
				
				invalidate();
				
				if (instantlyColorChangedListener != null)
					instantlyColorChangedListener.colorChanged(color);
			}
			break;
		// A finished or cancelled gesture reports the final color even if it never changed, then
		// lets the parent intercept again.
		case MotionEvent.ACTION_CANCEL: {
			if (colorChangedListener != null)
				colorChangedListener.colorChanged(color);
			
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(false);
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (colorChangedListener != null)
				colorChangedListener.colorChanged(color);
			
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(false);
			break;
		}
		}
		
		return true;
	}
}
