/*
 * Shows how a pen setting will look on a paper sample. It paints the paper, a cross of pattern
 * lines and two pen strokes that cross in an X. Each setter updates the shared pencilColor paint
 * or a field, then invalidates. onDraw draws a hard, non-eraser pen straight onto the canvas. A
 * soft pen or an eraser is drawn into a working bitmap that is reused between draws, blurred when
 * soft and then copied to the screen. If that bitmap cannot be allocated, onDraw falls back to
 * drawing directly. destroy frees the bitmap.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class CustomPencilView extends View {
	@SuppressWarnings("unused")
	private static final String TAG = "LectureNotes";
	private static final boolean log = false;
	
	/**
	 * These are the fallback sizes when no XML attributes are given. The minimum height is used
	 * only when the parent leaves the height unspecified.
	 */
	private final static int defaultViewWidth = 180;
	private final static int defaultViewHeight = 140;
	private final static int defaultViewMinHeight = 90;
	
	private final PorterDuffXfermode porterDuffXfermodeClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	private final PorterDuffXfermode porterDuffXfermodeSource = new PorterDuffXfermode(PorterDuff.Mode.SRC);
	private final PorterDuffXfermode porterDuffXfermodeSourceOver = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
	private final Paint clearColor = new Paint();
	private final Paint paperColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint patternColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pencilColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private float pencilAlpha = 0;
	private float pencilLineWidth = 0;
	private float pencilSoftness = 0;
	private boolean pencilDirectionDependent = false;
	private float pencilDirection = 0;
	private float pencilMinimumWidth = 0.1f;
	private boolean pencilIsEraser = false;
	
	private Bitmap workingBitmap = null;
	/**
	 * This canvas wraps workingBitmap. Both are created, replaced and cleared together.
	 */
	private Canvas workingBitmapCanvas = null;
	
	private int viewWidth;
	private int viewHeight;
	private int viewMinHeight;

	
	public CustomPencilView(Context context) {
		super(context);
		
		viewWidth = defaultViewWidth;
		viewHeight = defaultViewHeight;
		viewMinHeight = defaultViewMinHeight;

		CustomPencilViewSetup(context);
	}
	
	public CustomPencilView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// styleable indices: 0 = view height, 1 = view minimum height, 2 = view width
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomPencilView);
		// -1 marks a missing attribute, and the matching default is then used.
		if ( (viewWidth = ta.getDimensionPixelSize(2, -1)) == -1)
			viewWidth = defaultViewWidth;
		if ( (viewHeight = ta.getDimensionPixelSize(0, -1)) == -1)
			viewHeight = defaultViewHeight;
		if ( (viewMinHeight = ta.getDimensionPixelSize(1, -1)) == -1)
			viewMinHeight = defaultViewMinHeight;
		
		CustomPencilViewSetup(context);
		
		ta.recycle();

	}
	
	public CustomPencilView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// styleable indices: 0 = view height, 1 = view minimum height, 2 = view width
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomPencilView, defStyle, 0);
		if ( (viewWidth = ta.getDimensionPixelSize(2, -1)) == -1)
			viewWidth = defaultViewWidth;
		if ( (viewHeight = ta.getDimensionPixelSize(0, -1)) == -1)
			viewHeight = defaultViewHeight;
		if ( (viewMinHeight = ta.getDimensionPixelSize(1, -1)) == -1)
			viewMinHeight = defaultViewMinHeight;
		
		CustomPencilViewSetup(context);
		
		ta.recycle();
	}

	private void CustomPencilViewSetup(Context context) {
		// A CLEAR transfer mode makes drawPaint wipe the working bitmap to full transparency,
		// whatever the colour.
		clearColor.setColor(0x00000000);
		clearColor.setStyle(Paint.Style.FILL);
		clearColor.setXfermode(porterDuffXfermodeClear);
		paperColor.setColor(LectureNotes.getColor(context, R.color.notebook_paper_paper)); 
		paperColor.setStyle(Paint.Style.FILL);
		patternColor.setColor(LectureNotes.getColor(context, R.color.notebook_paper_pattern_blue)); 
		patternColor.setStyle(Paint.Style.STROKE);
		patternColor.setStrokeWidth(1);
		pencilColor.setColor(LectureNotes.getColor(context, R.color.custompencil_pencil1)); 
		pencilColor.setStyle(Paint.Style.STROKE);
		// Strokes start with round ends. setPencilFlatEnd switches between round and butt.
		pencilColor.setStrokeCap(Paint.Cap.ROUND);
			
		pencilMinimumWidth = LectureNotesPrefs.getDirectionDependentMinimumWidth(context);
	}
	
	public void setPaperColor(int color)
	{
		paperColor.setColor(color);
		invalidate();
	}
	
	public void setPatternColor(int color)
	{
		patternColor.setColor(color);
		invalidate();
	}
	
	public void setPencilColor(int color)
	{
		pencilColor.setColor(color);
		// setColor overwrites alpha, so the stored alpha is applied again. pencilAlpha runs from 0
		// to 1, so 0.5 gives 127. It starts at 0, so the pen is transparent until setPencilAlpha
		// is called.
		pencilColor.setAlpha((int)(pencilAlpha*255));
		invalidate();
	}
	
	public void setPencilAlpha(float alpha)
	{
		pencilAlpha = alpha;
		pencilColor.setAlpha((int)(pencilAlpha*255));
		invalidate();
	}
	
	public void setPencilLineWidth(float width)
	{
		pencilLineWidth = width;
		// The paint stroke is twice the stored line width. This base value is restored after each
		// direction-dependent draw.
		pencilColor.setStrokeWidth(pencilLineWidth*2);
		invalidate();
	}
	
	public void setPencilSoftness(float softness)
	{
		pencilSoftness = softness;
		invalidate();
	}
	
	public void setPencilDirectionDependent(boolean direction_dependent)
	{
		pencilDirectionDependent = direction_dependent;
		invalidate();
	}
	
	public void setPencilDirection(float direction)
	{
		pencilDirection = direction;
		invalidate();
	}
	
	public void setPencilFlatEnd(boolean flat_end)
	{
		pencilColor.setStrokeCap(flat_end ? Paint.Cap.BUTT : Paint.Cap.ROUND);
		invalidate();
	}
	
	public void setPencilIsEraser(boolean pencil_is_eraser)
	{
		pencilIsEraser = pencil_is_eraser;
		invalidate();
	}
	
	public void destroy() {
		// The recycled check avoids recycling twice. The fields are cleared so that onDraw
		// allocates a fresh bitmap if the view draws again.
		if (workingBitmap != null && !workingBitmap.isRecycled()) workingBitmap.recycle();
		workingBitmap = null;
		workingBitmapCanvas = null;
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth() & 0x0FFFFFFF; 
		int height = getHeight() & 0x0FFFFFFF;
		
		canvas.drawPaint(paperColor);

		float direction;
		// This is the angle of the first stroke, measured from the y axis to match the mini view's
		// (sin, cos) convention. For a 180x140 view, atan2(28, 72) ≈ 0.37, so the direction is
		// about 1.2.
		if (pencilDirectionDependent) direction = (float)Math.PI/2-FloatMath.atan2((float)height*0.2f, (float)width*0.4f); else direction = 0;
		
		canvas.drawLine(0, height*0.5f, width, height*0.5f, patternColor);
		canvas.drawLine(width*0.5f, 0, width*0.5f, height, patternColor);

		// The blur radius is softness*15, truncated. A softness of 0.5 gives 7, and anything below
		// 1/15 gives 0, which takes the direct path.
		int softness = (int)(pencilSoftness*15);
		
		if (softness <= 0 && !pencilIsEraser) {
			if (pencilDirectionDependent) {
				// The width ranges from minimumWidth (pen axis perpendicular to the stroke) to the
				// full width (pen axis along the stroke).
				pencilColor.setStrokeWidth(pencilLineWidth*2*(pencilMinimumWidth+(1f-pencilMinimumWidth)*Math.abs(FloatMath.cos(direction - pencilDirection))));
			}
			canvas.drawLine(width*0.3f, height*0.4f, width*0.7f, height*0.6f, pencilColor);
			// The second stroke's true angle, π/2 + 0.37 in the example, differs from -direction
			// by π. Because |cos| repeats every π, the result is the same.
			if (pencilDirectionDependent) pencilColor.setStrokeWidth(pencilLineWidth*2*(pencilMinimumWidth+(1f-pencilMinimumWidth)*Math.abs(FloatMath.cos(-direction - pencilDirection))));
			canvas.drawLine(width*0.3f, height*0.6f, width*0.7f, height*0.4f, pencilColor);
			// The base width is restored so that the next draw and the next width calculation
			// start from it.
			if (pencilDirectionDependent) pencilColor.setStrokeWidth(pencilLineWidth*2);
		} else {
			// A bitmap of the wrong size is recycled and replaced, so the preview follows size
			// changes.
			if (workingBitmap != null && (workingBitmap.getWidth() != width || workingBitmap.getHeight() != height)) {
				if (workingBitmap != null && !workingBitmap.isRecycled()) workingBitmap.recycle();
				workingBitmap = null;
				workingBitmapCanvas = null;
			}
			
			if (workingBitmap == null) {
				try {
					workingBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					workingBitmap = null;
				}
				
				if (workingBitmap != null) {
					workingBitmapCanvas = new Canvas(workingBitmap);
				}
			}
			
			if (workingBitmap != null) { 
				// Wipes the previous preview so that the blur only works on the current strokes.
				workingBitmapCanvas.drawPaint(clearColor);
				
				if (pencilDirectionDependent) {
					pencilColor.setStrokeWidth(pencilLineWidth*2*(pencilMinimumWidth+(1f-pencilMinimumWidth)*Math.abs(FloatMath.cos(direction - pencilDirection))));
				}
				workingBitmapCanvas.drawLine(width*0.3f, height*0.4f, width*0.7f, height*0.6f, pencilColor);
				if (pencilDirectionDependent) pencilColor.setStrokeWidth(pencilLineWidth*2*(pencilMinimumWidth+(1f-pencilMinimumWidth)*Math.abs(FloatMath.cos(-direction - pencilDirection))));
				if (pencilIsEraser) {
					// SRC replaces the pixels where the strokes overlap instead of blending them,
					// so an eraser shows no darker crossing. The mode is switched back to SRC_OVER
					// right after, because the paint is shared.
					pencilColor.setXfermode(porterDuffXfermodeSource);
				}
				workingBitmapCanvas.drawLine(width*0.3f, height*0.6f, width*0.7f, height*0.4f, pencilColor);
				if (pencilDirectionDependent) pencilColor.setStrokeWidth(pencilLineWidth*2);
				if (pencilIsEraser) {
					pencilColor.setXfermode(porterDuffXfermodeSourceOver);
				}
				
				if (softness > 0) {
					// The blur runs on the bitmap alone, so the paper and pattern lines stay
					// sharp.
					BitmapTools.BitmapGauss(softness, workingBitmap);
				}
				
				canvas.drawBitmap(workingBitmap, 0, 0, null);
			} else {
				if (pencilDirectionDependent) pencilColor.setStrokeWidth(pencilLineWidth*2*(pencilMinimumWidth+(1f-pencilMinimumWidth)*Math.abs(FloatMath.cos(direction - pencilDirection))));
				canvas.drawLine(width*0.3f, height*0.4f, width*0.7f, height*0.6f, pencilColor);
				// Without a bitmap, an eraser shows only the first stroke, since the SRC mode is
				// applied only inside the bitmap.
				if (!pencilIsEraser) {
					if (pencilDirectionDependent) pencilColor.setStrokeWidth(pencilLineWidth*2*(pencilMinimumWidth+(1f-pencilMinimumWidth)*Math.abs(FloatMath.cos(-direction - pencilDirection))));
					canvas.drawLine(width*0.3f, height*0.6f, width*0.7f, height*0.4f, pencilColor);
				}
				if (pencilDirectionDependent) pencilColor.setStrokeWidth(pencilLineWidth*2);
			}
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = viewWidth;
		int height = MeasureSpec.getSize(heightMeasureSpec); 
		// h first holds the mode. Integer.MIN_VALUE is the value of MeasureSpec.AT_MOST, so
		// AT_MOST and EXACTLY take the full offered height, and UNSPECIFIED takes viewMinHeight.
		// The width is always viewWidth.
		int h = MeasureSpec.getMode(heightMeasureSpec);
		if (h == Integer.MIN_VALUE || h == MeasureSpec.EXACTLY) {
			h = height;
		} else {
			h = viewMinHeight;
		}
		setMeasuredDimension ( w, h );
	}
}
