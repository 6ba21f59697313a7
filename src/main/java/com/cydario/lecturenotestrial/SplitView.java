/*
 * A view that only paints a background, chosen by API level. From KitKat on it fills the whole
 * view with one themed color. On older releases it paints a horizontal gradient from an edge color
 * at both sides to a themed center color, plus one-pixel vertical lines on the left and right
 * edges. Each constructor creates only the Paint objects the running release uses and leaves the
 * others null, then SplitViewSetup colors them. onSizeChanged builds the gradient that onDraw uses
 * on older releases.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class SplitView extends View {
	private static final String TAG = "LectureNotes";
    private static final boolean log = false;
    /**
     * Non-null only on KitKat and later; the four paints below are non-null only before KitKat.
     */
    private final Paint split;
    private final Paint frame;
    private final Paint splitOutside;
    private final Paint splitInside;
    private final Paint shaderColor;
    @SuppressWarnings("deprecation")
    private LinearGradient linearGradient = null;
    
    public SplitView(Context context) {
        super(context);
        // The paints are final, so each constructor must assign all five itself before
        // SplitViewSetup runs.
        this.split = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? new Paint(Paint.ANTI_ALIAS_FLAG) : null;
        this.frame = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? null : new Paint();
        this.splitOutside = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? null : new Paint(Paint.ANTI_ALIAS_FLAG);
        this.splitInside = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? null : new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shaderColor = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? null : new Paint(Paint.ANTI_ALIAS_FLAG);
        SplitViewSetup(context);
    }

    public SplitView(Context context, AttributeSet attrs) {
    	super(context, attrs);
        this.split = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? new Paint(Paint.ANTI_ALIAS_FLAG) : null;
        this.frame = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? null : new Paint();
        this.splitOutside = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? null : new Paint(Paint.ANTI_ALIAS_FLAG);
        this.splitInside = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? null : new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shaderColor = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? null : new Paint(Paint.ANTI_ALIAS_FLAG);
        final TypedArray a =
                context.obtainStyledAttributes(
                        attrs,
                        R.styleable.SplitView);
        SplitViewSetup(context);
        a.recycle();
    }

    public SplitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.split = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? new Paint(Paint.ANTI_ALIAS_FLAG) : null;
        this.frame = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? null : new Paint();
        this.splitOutside = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? null : new Paint(Paint.ANTI_ALIAS_FLAG);
        this.splitInside = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? null : new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shaderColor = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? null : new Paint(Paint.ANTI_ALIAS_FLAG);
        final TypedArray a =
                context.obtainStyledAttributes(
                        attrs,
                        R.styleable.SplitView,
                        defStyle, 0);
        SplitViewSetup(context);
        a.recycle();
    }

    /**
     * The dark-theme preference is read once here, so a later change to it does not recolor a view
     * that already exists.
     */
    private void SplitViewSetup(Context context) {
    	final boolean theme = LectureNotesPrefs.getUseDarkTheme(context);
    	// This test must match the constructors' version test, because each branch dereferences
    	// only the paints created for that release.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
    		this.split.setColor(LectureNotes.getColor(context, theme ? R.color.splitview_background_light : R.color.splitview_background_dark));
    		this.split.setStyle(Paint.Style.FILL);
    	}
    	else {
    		this.frame.setColor(LectureNotes.getColor(context, theme ? R.color.white : R.color.black));
    		this.frame.setStyle(Paint.Style.STROKE);
    		// A width of 1 makes the edge lines drawn in onDraw one pixel wide.
    		this.frame.setStrokeWidth(1);
    		this.splitOutside.setColor(LectureNotes.getColor(context, R.color.splitview_background_hcicsjb));
    		this.splitInside.setColor(LectureNotes.getColor(context, theme ? R.color.black : R.color.white));
    		// Only the style is set here; the fill comes from the gradient shader attached in
    		// onDraw.
    		this.shaderColor.setStyle(Paint.Style.FILL);
    	}
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
    	// splitOutside and splitInside exist only below KitKat, so the gradient is built only
    	// there.
    	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
    		// The gradient spans x 0 to width / 2, and MIRROR repeats it reversed. For width 200,
    		// the color runs from the outside color at 0 to the inside color at 100 and back to
    		// the outside color at 200.
    		this.linearGradient = new LinearGradient(0, 0, (float)width / 2F, 0, this.splitOutside.getColor(), this.splitInside.getColor(), Shader.TileMode.MIRROR);
    	}
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public void onDraw(Canvas canvas) {
        // The mask clears the top four bits of the int; ordinary view sizes pass through
        // unchanged.
        final int width = getWidth() & 0x0FFFFFFF;
        final int height = getHeight() & 0x0FFFFFFF;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        	canvas.drawPaint(this.split);
        else {
        	// Until onSizeChanged has run there is no gradient, and only the edge lines are drawn.
        	if (this.linearGradient != null) {
        		this.shaderColor.setShader(this.linearGradient);
        		canvas.drawPaint(this.shaderColor);
        	}
        	canvas.drawLine(0, 0, 0, height, this.frame);
        	// width - 1 is the last pixel column, so the right line stays inside the view, for
        	// example at x 199 for width 200.
        	canvas.drawLine(width - 1, 0, width - 1, height, this.frame);
        }
    }
}
