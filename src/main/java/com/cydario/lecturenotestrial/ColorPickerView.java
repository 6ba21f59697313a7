/*
 * Draws a hue ring with a triangle inside it for saturation and value, and lets the user pick a
 * colour by touching either. The state lives in colorHSV. From it, setup, setColor and a ring drag
 * derive, in that order, the triangle's corners (rotated so corner 0 points at the hue), the
 * marker position and the triangle's two gradient shaders, and then redraw. A touch is classed
 * once on ACTION_DOWN as ring or triangle. Later moves change the hue, or the saturation and
 * value, and send each step to the instant listener. ACTION_UP or ACTION_CANCEL reports the result
 * to the other listener. Red, green and blue component pickers, when given, are kept in step
 * through setColor.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class ColorPickerView extends View {

    /**
     * Told of every intermediate colour during a drag, and also by setColor.
     */
    public interface OnInstantlyColorChangedListener {
        void colorChanged(int color);
    }
    /**
     * Told once when a touch ends or is cancelled, and also by setColor.
     */
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;
    /**
     * Side length in pixels, used when no size is given or the attribute is absent.
     */
    private static final int defaultViewSize = 200;
    private static final float innerOuterWheelMinRadiusDifference = 10.0f;

    /**
     * Width and height in pixels. onMeasure always reports this square, and all radii are
     * fractions of it.
     */
    private final int viewSize;

    private OnInstantlyColorChangedListener instantlyColorChangedListener = null;
    private OnColorChangedListener colorChangedListener = null;

    /**
     * Starting values only: setup, which every constructor calls, recomputes all five from
     * viewSize and the screen density.
     */
    private float innerWheelRadius = 80.0f;
    private float outerWheelRadius = 90.0f;
    private float outerWheelRadiusTouch = innerWheelRadius + innerOuterWheelMinRadiusDifference;
    private float markerRadius = 5;
    private float extraSpace = 9;
    /**
     * Set by setDisabledBackgroundColor. When true, a disabled view fills its whole area with that
     * colour and is greyed all over, not only over the wheel disc.
     */
    private boolean drawDisabledBackground = false;

    /**
     * setColor stores its argument as given, while touches store the result of HSVToColor.
     */
    private int color = 0;

    // The red, green and blue pickers shown in the wheel's place where colours are selected as RGB
    private ColorComponentPickerView[] componentPickers = new ColorComponentPickerView[0];

    private final Paint background = new Paint();
    private final Paint disabledBackground = new Paint();
    private final Paint gray = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint whiteLine = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint blackLine = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wheel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint triangle1 = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint triangle2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint grayed = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path path = new Path();

    /**
     * Hue in degrees from 0 to 360, saturation and value from 0 to 1.
     */
    private final float[] colorHSV = new float[3];
    /**
     * Corner angles in radians: the hue, and the hue plus 120 and 240 degrees.
     */
    private final float[] triangleAngle = new float[3];
    /**
     * By the colorPosition formula and the shaders, corner 0 shows the pure hue, corner 1 black
     * and corner 2 white. Points are relative to the view centre, with y pointing down.
     */
    private final float[][] triangleCorner = new float[3][2];
    /**
     * Marker centre: corner 2, plus S·V times (corner 0 − corner 2), plus (1 − V) times (corner 1
     * − corner 2). For V = 0 it sits on corner 1, and for S = 0, V = 1 on corner 2.
     */
    private final float[] colorPosition = new float[2];

    /**
     * Gram-matrix entries of the edges from corner 2, used in onTouchEvent to invert the
     * colorPosition formula: |c0 − c2|², then s12/s11, then s22 − s12²/s11. Rotation leaves dot
     * products unchanged, so they are computed once and stay valid after hue changes. For an inner
     * radius of 80 they are 19200, 0.5 and 14400.
     */
    private float scalarProduct11,scalarProduct12div11,scalarProduct22sub12mul12div11;

    /**
     * Fixed at ACTION_DOWN, so a drag keeps controlling the region it started in even after
     * leaving it.
     */
    private boolean inWheelDown = false;
    private boolean inTriangleDown = false;

    public ColorPickerView(Context context) {
        super(context);
        viewSize = defaultViewSize;
        ColorPickerViewSetup(context);
    }

    public ColorPickerView(Context context, int viewSize) {
        super(context);
        this.viewSize = viewSize;
        ColorPickerViewSetup(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.ColorPickerView);
        // Reads the first attribute of the ColorPickerView styleable, falling back to
        // defaultViewSize pixels.
        viewSize = styledAttributes.getDimensionPixelSize(0, defaultViewSize);
        ColorPickerViewSetup(context);
        styledAttributes.recycle();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.ColorPickerView, defStyle, 0);
        viewSize = styledAttributes.getDimensionPixelSize(0, defaultViewSize);
        ColorPickerViewSetup(context);
        styledAttributes.recycle();
    }

    private void ColorPickerViewSetup(Context context) {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For viewSize 200, the drawn ring runs from radius 80 to 90.
        innerWheelRadius = 0.4f * viewSize;
        outerWheelRadius = 0.45f * viewSize;
        // The touchable ring reaches at least 10 dp past the inner circle. At viewSize 200 and
        // density 2 it ends at 80 + max(10, 20) = 100, beyond the drawn 90.
        outerWheelRadiusTouch = innerWheelRadius+Math.max(0.05f*viewSize, 10.0f*metrics.density);
        markerRadius = 5.0f*metrics.density;
        extraSpace = 9.0f*metrics.density;
        instantlyColorChangedListener = null;
        colorChangedListener = null;
        // Black converts to hue 0, so corner 0 points right and the marker starts on corner 1.
        color = LectureNotes.getColor(context, R.color.black);
        Color.colorToHSV(color, colorHSV);
        // degrees to radians
        triangleAngle[0] = colorHSV[0]*0.017453292f;
        triangleAngle[1] = (colorHSV[0]+120)*0.017453292f;
        triangleAngle[2] = (colorHSV[0]+240)*0.017453292f;
        // Sine is negated because screen y grows downward, so angles run counter-clockwise on
        // screen, matching atan2(-dy, dx) in onTouchEvent.
        triangleCorner[0][0] = innerWheelRadius* FloatMath.cos(triangleAngle[0]);
        triangleCorner[0][1] = -innerWheelRadius*FloatMath.sin(triangleAngle[0]);
        triangleCorner[1][0] = innerWheelRadius*FloatMath.cos(triangleAngle[1]);
        triangleCorner[1][1] = -innerWheelRadius*FloatMath.sin(triangleAngle[1]);
        triangleCorner[2][0] = innerWheelRadius*FloatMath.cos(triangleAngle[2]);
        triangleCorner[2][1] = -innerWheelRadius*FloatMath.sin(triangleAngle[2]);

        final float s1=triangleCorner[0][0],l1=triangleCorner[0][1],s2=triangleCorner[1][0],l2=triangleCorner[1][1],s3=triangleCorner[2][0],l3=triangleCorner[2][1];
        scalarProduct11 = (s1-s3)*(s1-s3)+(l1-l3)*(l1-l3);
        // Divides by scalarProduct11, which is nonzero whenever innerWheelRadius is, since corners
        // 0 and 2 lie 120 degrees apart.
        scalarProduct12div11 = ((s1-s3)*(s2-s3)+(l1-l3)*(l2-l3))/scalarProduct11;
        scalarProduct22sub12mul12div11 = (s2-s3)*(s2-s3)+(l2-l3)*(l2-l3)-((s1-s3)*(s2-s3)+(l1-l3)*(l2-l3))*((s1-s3)*(s2-s3)+(l1-l3)*(l2-l3))/scalarProduct11;

        colorPosition[0] = colorHSV[1]*colorHSV[2]*(triangleCorner[0][0]-triangleCorner[2][0])+triangleCorner[2][0]+(1-colorHSV[2])*(triangleCorner[1][0]-triangleCorner[2][0]);
        colorPosition[1] = colorHSV[1]*colorHSV[2]*(triangleCorner[0][1]-triangleCorner[2][1])+triangleCorner[2][1]+(1-colorHSV[2])*(triangleCorner[1][1]-triangleCorner[2][1]);

        background.setColor(LectureNotes.getColor(context, LectureNotesPrefs.getUseDarkTheme(context) ? R.color.black : R.color.white ));
        background.setStyle(Paint.Style.FILL);
        disabledBackground.setColor(LectureNotes.getColor(context, R.color.gray ));
        disabledBackground.setStyle(Paint.Style.FILL);
        gray.setColor(LectureNotes.getColor(context, R.color.gray));
        gray.setStyle(Paint.Style.FILL);
        whiteLine.setColor(LectureNotes.getColor(context, R.color.white));
        whiteLine.setStyle(Paint.Style.STROKE);
        whiteLine.setStrokeWidth(1*metrics.density);
        blackLine.setColor(LectureNotes.getColor(context, R.color.black));
        blackLine.setStyle(Paint.Style.STROKE);
        blackLine.setStrokeWidth(3*metrics.density);
        grayed.setColor(LectureNotes.getColor(context, R.color.light_grayed));
        grayed.setStyle(Paint.Style.FILL);
        // LIGHTEN keeps the lighter value of each channel, so painting this over the picker
        // brightens its dark parts.
        grayed.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));

        // Centred at the origin because onDraw translates the canvas to the view centre before
        // drawing the wheel.
        final SweepGradient gradient = new SweepGradient(0.0f, 0.0f, ColorTools.SweepHueFullAlpha, null);
        wheel.setShader(gradient);
        wheel.setStyle(Paint.Style.FILL);

        // Needs the hue and corners computed above.
        setShader();
    }

    public void setOnInstantlyColorChangedListener(OnInstantlyColorChangedListener listener) {
        instantlyColorChangedListener = listener;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListener = listener;
    }

    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setDisabledBackgroundColor(int color) {
        disabledBackground.setColor(color);
        drawDisabledBackground = true;
    }

    /**
     * triangle1 runs from the pure hue at corner 0 to white at the midpoint of the opposite edge.
     * triangle2, drawn on top, fades from opaque black at corner 1 to transparent at the midpoint
     * of its opposite edge. Both must be rebuilt whenever the corners rotate.
     */
    private void setShader() {
        final float hue[] = new float[3];
        // Full saturation and value give the hue's brightest colour for corner 0.
        hue[0] = colorHSV[0];hue[1] = 1.0f;hue[2]=1.0f;
        final LinearGradient gradient = new LinearGradient(triangleCorner[0][0], triangleCorner[0][1], (triangleCorner[1][0] + triangleCorner[2][0]) / 2, (triangleCorner[1][1] + triangleCorner[2][1]) / 2, Color.HSVToColor(hue), 0xFFFFFFFF, Shader.TileMode.CLAMP);
        final LinearGradient gradient2 = new LinearGradient(triangleCorner[1][0], triangleCorner[1][1], (triangleCorner[0][0] + triangleCorner[2][0]) / 2, (triangleCorner[0][1] + triangleCorner[2][1]) / 2, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
        triangle1.setShader(gradient);
        triangle2.setShader(gradient2);
    }

    /**
     * Unlike a touch, this notifies both listeners at once and pushes the colour to the component
     * pickers. Alpha in the argument stays in color but not in colorHSV, and HSVToColor returns
     * opaque colours, so a later touch yields an opaque colour.
     */
    public void setColor(int color) {
        this.color = color;
        Color.colorToHSV(color, colorHSV);
        triangleAngle[0] = colorHSV[0]*0.017453292f;
        triangleAngle[1] = (colorHSV[0]+120)*0.017453292f;
        triangleAngle[2] = (colorHSV[0]+240)*0.017453292f;
        triangleCorner[0][0] = innerWheelRadius*FloatMath.cos(triangleAngle[0]);
        triangleCorner[0][1] = -innerWheelRadius*FloatMath.sin(triangleAngle[0]);
        triangleCorner[1][0] = innerWheelRadius*FloatMath.cos(triangleAngle[1]);
        triangleCorner[1][1] = -innerWheelRadius*FloatMath.sin(triangleAngle[1]);
        triangleCorner[2][0] = innerWheelRadius*FloatMath.cos(triangleAngle[2]);
        triangleCorner[2][1] = -innerWheelRadius*FloatMath.sin(triangleAngle[2]);
        colorPosition[0] = colorHSV[1]*colorHSV[2]*(triangleCorner[0][0]-triangleCorner[2][0])+triangleCorner[2][0]+(1-colorHSV[2])*(triangleCorner[1][0]-triangleCorner[2][0]);
        colorPosition[1] = colorHSV[1]*colorHSV[2]*(triangleCorner[0][1]-triangleCorner[2][1])+triangleCorner[2][1]+(1-colorHSV[2])*(triangleCorner[1][1]-triangleCorner[2][1]);

        if (null != colorChangedListener) {
            colorChangedListener.colorChanged(this.color);
        }
        if (null != instantlyColorChangedListener) {
            instantlyColorChangedListener.colorChanged(this.color);
        }

        for (ColorComponentPickerView picker : componentPickers) {
            picker.setColor(this.color);
            picker.invalidate();
        }

        // The corners changed above, so the shaders are rebuilt before invalidate triggers a
        // redraw.
        setShader();
        invalidate();
    }

    /**
     * Has the red, green and blue pickers choose this wheel's colour: a colour picked with them is set here, so
     * that the wheel's listeners follow, and a colour set here shows in them.
     */
    public void setComponentPickers(ColorComponentPickerView... pickers) {
        // Replaces any earlier set. setColor and setEnabled act on this array.
        componentPickers = pickers;
        for (ColorComponentPickerView picker : pickers) {
            picker.setOnInstantlyColorChangedListener(this::setColor);
        }
    }

    /**
     * The red, green and blue pickers are enabled and disabled with the wheel they stand in for.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (ColorComponentPickerView picker : componentPickers) {
            picker.setEnabled(enabled);
        }
    }

    public int getColor() {
        return color;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The disabled colour is used only when one was set; otherwise the normal background is
        // drawn even when disabled.
        if (drawDisabledBackground && !isEnabled()) {
            canvas.drawPaint(disabledBackground);
        } else {
            canvas.drawPaint(background);
        }
        // From here on coordinates are relative to the centre, matching triangleCorner and
        // colorPosition.
        canvas.translate(viewSize / 2.0f, viewSize / 2.0f);
        canvas.drawCircle(0, 0, outerWheelRadius, wheel);
        // The gray inner disc hides the gradient inside the ring, and the triangle is drawn over
        // it.
        canvas.drawCircle(0, 0, innerWheelRadius, gray);
        path.rewind();
        path.moveTo(triangleCorner[0][0], triangleCorner[0][1]);
        path.lineTo(triangleCorner[1][0], triangleCorner[1][1]);
        path.lineTo(triangleCorner[2][0], triangleCorner[2][1]);
        path.close();
        canvas.drawPath(path, triangle1);
        // The black overlay is drawn second, so it darkens the hue-to-white layer beneath it.
        canvas.drawPath(path, triangle2);
        final float innerToOuterWheelRadiusRatio = outerWheelRadius / innerWheelRadius;
        // Scaling corner 0 by outer/inner radius (90/80 = 1.125 at size 200) extends it radially
        // to the outer edge, marking the chosen hue on the ring.
        canvas.drawLine(triangleCorner[0][0], triangleCorner[0][1], innerToOuterWheelRadiusRatio*triangleCorner[0][0], innerToOuterWheelRadiusRatio*triangleCorner[0][1], blackLine);
        // A thick black circle with a thin white one drawn over it forms the marker.
        canvas.drawCircle(colorPosition[0], colorPosition[1], markerRadius, blackLine);
        canvas.drawCircle(colorPosition[0], colorPosition[1], markerRadius, whiteLine);
        if (!isEnabled()) {
            if (drawDisabledBackground) {
                canvas.drawPaint(grayed);
            } else {
                canvas.drawCircle(0.0f, 0.0f, outerWheelRadius, grayed);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always takes the fixed square.
        setMeasuredDimension(viewSize, viewSize);
    }

    // true if point and referencePoint lie on the same side of the line through edge0 and edge1
    private boolean sameSide(float[] point, float[] referencePoint, float[] edge0, float[] edge1) {
        // Compares the signs of two cross products. A zero product counts as the same side, so
        // points on an edge or at a corner count as inside.
        return ((edge1[0]-edge0[0])*(point[1]-edge0[1])-(edge1[1]-edge0[1])*(point[0]-edge0[0])) * ((edge1[0]-edge0[0])*(referencePoint[1]-edge0[1])-(edge1[1]-edge0[1])*(referencePoint[0]-edge0[0])) >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view still consumes every event and changes nothing.
        if (!isEnabled()) return true;
        // Offsets from the view centre, in the same frame as the corners.
        final float dx = event.getX()-viewSize/2.0f;
        final float dy = event.getY()-viewSize/2.0f;
        final float[] position = new float[2]; position[0] = dx; position[1] = dy;
        final float radius = FloatMath.hypot(dx,dy);
        // The outer limit is the touch radius, which can lie beyond the drawn ring.
        final boolean inWheel =  (radius>=innerWheelRadius && radius<=outerWheelRadiusTouch);
        // The point must lie on the same side of each edge as the opposite corner.
        final boolean inTriangle = sameSide(position, triangleCorner[0],triangleCorner[1],triangleCorner[2])
                                && sameSide(position, triangleCorner[1],triangleCorner[2],triangleCorner[0])
                                && sameSide(position, triangleCorner[2],triangleCorner[0],triangleCorner[1]);
        final ViewParent parent = getParent();
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                inWheelDown = inWheel;
                inTriangleDown = inTriangle;
                // Stops a parent from intercepting the gesture when it starts on the ring or
                // triangle. This is released on up or cancel.
                if (null != parent) parent.requestDisallowInterceptTouchEvent(inWheel || inTriangle);
            // ACTION_DOWN has no break and falls through here, so the first touch already sets the
            // colour.
            case MotionEvent.ACTION_MOVE:
                if (inWheelDown) {
                    // radians to degrees
                    colorHSV[0] = FloatMath.atan2(-dy, dx)*57.295776f;
                    // atan2 yields −180 to 180 degrees, and negative values are shifted into
                    // 0–360: −90 becomes 270.
                    if (colorHSV[0] < 0) colorHSV[0] += 360;
                    // Saturation and value are kept, so the marker keeps its place in the triangle
                    // as it rotates.
                    color = Color.HSVToColor(colorHSV);
                    triangleAngle[0] = colorHSV[0]*0.017453292f;
                    triangleAngle[1] = (colorHSV[0]+120)*0.017453292f;
                    triangleAngle[2] = (colorHSV[0]+240)*0.017453292f;
                    triangleCorner[0][0] = innerWheelRadius*FloatMath.cos(triangleAngle[0]);
                    triangleCorner[0][1] = -innerWheelRadius*FloatMath.sin(triangleAngle[0]);
                    triangleCorner[1][0] = innerWheelRadius*FloatMath.cos(triangleAngle[1]);
                    triangleCorner[1][1] = -innerWheelRadius*FloatMath.sin(triangleAngle[1]);
                    triangleCorner[2][0] = innerWheelRadius*FloatMath.cos(triangleAngle[2]);
                    triangleCorner[2][1] = -innerWheelRadius*FloatMath.sin(triangleAngle[2]);
                    colorPosition[0] = colorHSV[1]*colorHSV[2]*(triangleCorner[0][0]-triangleCorner[2][0])+triangleCorner[2][0]+(1-colorHSV[2])*(triangleCorner[1][0]-triangleCorner[2][0]);
                    colorPosition[1] = colorHSV[1]*colorHSV[2]*(triangleCorner[0][1]-triangleCorner[2][1])+triangleCorner[2][1]+(1-colorHSV[2])*(triangleCorner[1][1]-triangleCorner[2][1]);

                    // The whole view is redrawn because the triangle and its gradients rotate.
                    setShader();
                    invalidate();
                    if (null != instantlyColorChangedListener) {
                        instantlyColorChangedListener.colorChanged(this.color);
                    }
                } else if (inTriangleDown) {
                    final float halfViewSize = viewSize / 2.0f;
                    // First invalidates the marker's old area. extraSpace of 9 dp covers the 5 dp
                    // marker radius plus half the 3 dp outline.
                    invalidate((int) (halfViewSize+colorPosition[0] - extraSpace), (int) (halfViewSize+colorPosition[1] - extraSpace), (int) (halfViewSize+colorPosition[0] + extraSpace), (int) (halfViewSize+colorPosition[1] + extraSpace));
                    // Solves touch − c2 = a·(c0 − c2) + b·(c1 − c2) for a = S·V and b = 1 − V
                    // using two dot products. Touching corner 0 gives sp0 = s11 and sp1 = s12,
                    // hence b = 0 and V = 1, then a = 1 and S = 1.
                    final float scalarProduct0 = (dx-triangleCorner[2][0])*(triangleCorner[0][0]-triangleCorner[2][0])+(dy-triangleCorner[2][1])*(triangleCorner[0][1]-triangleCorner[2][1]);
                    final float scalarProduct1 = (dx-triangleCorner[2][0])*(triangleCorner[1][0]-triangleCorner[2][0])+(dy-triangleCorner[2][1])*(triangleCorner[1][1]-triangleCorner[2][1]);
                    colorHSV[2] = 1 - (scalarProduct1 - scalarProduct12div11 * scalarProduct0) / scalarProduct22sub12mul12div11;
                    // Clamping S and V to 0–1 keeps a + b ≤ 1, so the marker stays inside the
                    // triangle even when the drag leaves it.
                    colorHSV[2] = Math.max(colorHSV[2], 0);
                    colorHSV[2] = Math.min(colorHSV[2], 1);
                    // Near zero value the colour is black whatever the saturation, and dividing by
                    // V would grow without bound, so saturation is set to 0.
                    if (colorHSV[2] > 0.001f) {
                        colorHSV[1] = (scalarProduct0 / scalarProduct11 - (1 - colorHSV[2]) * scalarProduct12div11) / colorHSV[2];
                        colorHSV[1] = Math.max(colorHSV[1], 0);
                        colorHSV[1] = Math.min(colorHSV[1], 1);
                    } else {
                        colorHSV[1] = 0;
                    }
                    color = Color.HSVToColor(colorHSV);
                    // The marker comes from the clamped values, not from the raw touch point.
                    colorPosition[0] = colorHSV[1]*colorHSV[2]*(triangleCorner[0][0]-triangleCorner[2][0])+triangleCorner[2][0]+(1-colorHSV[2])*(triangleCorner[1][0]-triangleCorner[2][0]);
                    colorPosition[1] = colorHSV[1]*colorHSV[2]*(triangleCorner[0][1]-triangleCorner[2][1])+triangleCorner[2][1]+(1-colorHSV[2])*(triangleCorner[1][1]-triangleCorner[2][1]);
                    // Then invalidates the new area; the triangle itself is unchanged here.
                    invalidate((int) (halfViewSize+colorPosition[0] - extraSpace), (int) (halfViewSize+colorPosition[1] - extraSpace), (int) (halfViewSize+colorPosition[0] + extraSpace), (int) (halfViewSize+colorPosition[1] + extraSpace));
                    if (null != instantlyColorChangedListener) {
                        instantlyColorChangedListener.colorChanged(this.color);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports the colour at the end of every gesture, changed or not, including
                // gestures that began outside both regions.
                if (null != colorChangedListener) {
                    colorChangedListener.colorChanged(this.color);
                }
                if (null != parent) parent.requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
