/*
 * Draws a one-dimensional slider that picks the alpha of a stored color and lets the user change
 * it by touch. The constructors fix the long side (viewSize), the short side (viewSizePrime) and
 * the orientation, then a shared setup method builds the paints and the gradient shader. onDraw
 * maps the current alpha to a marker position along the ramp, and onTouchEvent maps a touch
 * position back to an alpha in 0..255. The instant listener hears each change while dragging; the
 * other listener hears only on release or cancel, and both hear calls to setAlpha.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class AlphaPickerView extends View {

  private static final String TAG = "LectureNotes";
  private static final boolean log = false;

  public interface OnInstantlyAlphaChangedListener {
    void alphaChanged(int alpha);
  }
  public interface OnAlphaChangedListener {
    void alphaChanged(int alpha);
  }

  private OnInstantlyAlphaChangedListener instantlyAlphaChangedListener = null;
  private OnAlphaChangedListener alphaChangedListener = null;

  /**
   * Length of the ramp axis in pixels; width when horizontal, height when vertical.
   */
  private final int viewSize;
  /**
   * Thickness across the ramp; with the defaults it is 200 / 3 = 66.
   */
  private final int viewSizePrime;
  private final boolean horizontal;
  private boolean drawDisabledBackground = false;
  private boolean isBackgroundDark = false;
  private boolean isDisabledBackgroundDark = false;

  private static final int defaultViewSize = 200;

  private int color = 0;
  private final Paint background = new Paint();
  private final Paint disabledBackground = new Paint();
  private final Paint outerLine = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint outerLineDark = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint innerLine = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint innerLineDark = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint ramp = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint grayed = new Paint(Paint.ANTI_ALIAS_FLAG);

  /**
   * Set on touch down and kept for the whole gesture, so only a drag that began inside the ramp
   * changes the alpha, even if it later leaves the ramp.
   */
  private boolean inRampDown = false;

  /**
   * Inset of the ramp from every edge, derived from the short side, e.g. 66 * 0.15 = 9.9 px.
   */
  private float margin;

  public AlphaPickerView(Context context) {
    super(context);
    this.viewSize = defaultViewSize;
    this.viewSizePrime = defaultViewSize / 3;
    this.horizontal = false;

    AlphaPickerViewSetup(context);
  }

  public AlphaPickerView(Context context,
                         final int viewSize, final int viewSizePrime, final boolean horizontal) {
    super(context);
    this.viewSize = viewSize;
    this.viewSizePrime = viewSizePrime;
    this.horizontal = horizontal;

    AlphaPickerViewSetup(context);
  }

  public AlphaPickerView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);

    final TypedArray typedArray = context.obtainStyledAttributes(
      attributeSet, R.styleable.AlphaPickerView);

    // Attributes are read by index into the AlphaPickerView styleable: index 2 is the long side in
    // pixels, index 1 divides it to give the short side (default 3), and index 0 selects
    // horizontal layout.
    viewSize = typedArray.getDimensionPixelSize(2, defaultViewSize);
    viewSizePrime = (int)(viewSize / typedArray.getFloat(1, 3.0f));
    horizontal = typedArray.getBoolean(0, false);

    AlphaPickerViewSetup(context);

    typedArray.recycle();
  }

  public AlphaPickerView(Context context, AttributeSet attributeSet, int defaultStyle) {
    super(context, attributeSet, defaultStyle);

    final TypedArray typedArray = context.obtainStyledAttributes(
      attributeSet, R.styleable.AlphaPickerView, defaultStyle, 0);

    viewSize = typedArray.getDimensionPixelSize(2, defaultViewSize);
    viewSizePrime = (int)(viewSize / typedArray.getFloat(1, 3.0f));
    horizontal = typedArray.getBoolean(0, false);

    AlphaPickerViewSetup(context);

    typedArray.recycle();
  }

  private void AlphaPickerViewSetup(Context context) {
    final DisplayMetrics metrics = getResources().getDisplayMetrics();

    // Must be set before setShader is called below, because the gradient end points depend on it.
    margin = viewSizePrime * 0.15f;

    instantlyAlphaChangedListener = null;
    alphaChangedListener = null;

    background.setColor(LectureNotes.getColor(context,
      LectureNotesPrefs.getUseDarkTheme(context) ? R.color.black : R.color.white));
    background.setStyle(Paint.Style.FILL);

    disabledBackground.setColor(LectureNotes.getColor(context, R.color.gray));
    disabledBackground.setStyle(Paint.Style.FILL);

    outerLine.setColor(LectureNotes.getColor(context, R.color.black));
    outerLine.setStyle(Paint.Style.STROKE);
    outerLine.setStrokeWidth(metrics.density * 3.0f);

    outerLineDark.setColor(LectureNotes.getColor(context, R.color.white));
    outerLineDark.setStyle(Paint.Style.STROKE);
    outerLineDark.setStrokeWidth(metrics.density * 3.0f);

    innerLine.setColor(LectureNotes.getColor(context, R.color.white));
    innerLine.setStyle(Paint.Style.STROKE);
    innerLine.setStrokeWidth(metrics.density);

    innerLineDark.setColor(LectureNotes.getColor(context, R.color.black));
    innerLineDark.setStyle(Paint.Style.STROKE);
    innerLineDark.setStrokeWidth(metrics.density);

    grayed.setColor(LectureNotes.getColor(context, R.color.light_grayed));
    grayed.setStyle(Paint.Style.FILL);
    // LIGHTEN keeps the lighter of this gray and what is beneath, so a disabled control is washed
    // out rather than covered.
    grayed.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));

    ramp.setStyle(Paint.Style.FILL);
    setShader();
  }

  public void setOnInstantlyAlphaChangedListener(OnInstantlyAlphaChangedListener listener) {
    instantlyAlphaChangedListener = listener;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setOnAlphaChangedListener(OnAlphaChangedListener listener) {
    alphaChangedListener = listener;
  }

  /**
   * Only the paint used in onDraw is changed, not the View's own background; the dark flag picks
   * contrasting marker paints.
   */
  @Override
  public void setBackgroundColor(int color) {
    background.setColor(color);
    isBackgroundDark = ColorTools.isColorDark(color);
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setDisabledBackgroundColor(int color) {
    disabledBackground.setColor(color);
    isDisabledBackgroundDark = ColorTools.isColorDark(color);
    // Once any disabled color has been set, onDraw uses it whenever the view is disabled.
    drawDisabledBackground = true;
  }

  private void setShader() {
    // The gradient runs along the ramp between the setNoAlpha and setFullAlpha forms of the color;
    // the vertical ramp is reversed because alpha grows upward.
    final LinearGradient linearGradient = (horizontal) ?
      (new LinearGradient(
        margin, viewSizePrime, viewSize - margin, viewSizePrime,
        ColorTools.setNoAlpha(color), ColorTools.setFullAlpha(color),
        Shader.TileMode.CLAMP)) : (
      new LinearGradient(
        viewSizePrime, margin, viewSizePrime, viewSize - margin,
        ColorTools.setFullAlpha(color), ColorTools.setNoAlpha(color),
        Shader.TileMode.CLAMP
      ));
    ramp.setShader(linearGradient);
  }

  public void setColor(int color) {
    this.color = color;
    setShader();
  }

  public void setAlpha(int alpha) {
    // Unlike touch input, a programmatic change notifies both listeners at once.
    color = ColorTools.setAlpha(color, alpha);
    if (alphaChangedListener != null) alphaChangedListener.alphaChanged(ColorTools.getAlpha(color));
    if (instantlyAlphaChangedListener != null) instantlyAlphaChangedListener.alphaChanged(ColorTools.getAlpha(color));
    invalidate();
  }

  @SuppressWarnings("UnusedDeclaration")
  public int getColor() {
    return color;
  }

  @Override
  public void onDraw(Canvas canvas) {
    // Painting the whole canvas first clears the previous frame before the ramp is drawn.
    if ((drawDisabledBackground) && (!isEnabled())) canvas.drawPaint(disabledBackground);
    else canvas.drawPaint(background);

    final boolean darkMode = (drawDisabledBackground) && (!isEnabled()) ?
      isDisabledBackgroundDark : isBackgroundDark;
    // Maps alpha 0..255 linearly onto the ramp length minus both margins, e.g. viewSize 200,
    // margin 9.9, alpha 128 gives 9.9 + 128 / 255 * 180.2 ≈ 100.35.
    final float x = margin + (((float)ColorTools.getAlpha(color)) / 255.0f) * (viewSize - 2 * margin);
    if (horizontal) {
      canvas.drawRect(margin, margin, viewSize - margin, viewSizePrime - margin, ramp);
      // The thick outer line is drawn first and the thin inner line on top of it, giving a
      // two-tone marker that stays visible on any ramp color.
      canvas.drawLine(x, margin, x, viewSizePrime - margin, darkMode ? outerLineDark : outerLine);
      canvas.drawLine(x, margin, x, viewSizePrime - margin, darkMode ? innerLineDark : innerLine);
    }
    else {
      canvas.drawRect(margin, margin, viewSizePrime - margin, viewSize - margin, ramp);
      // The position is measured from the bottom, so with the example above the marker sits at y =
      // 200 - 100.35 = 99.65.
      canvas.drawLine(margin, viewSize - x, viewSizePrime - margin, viewSize - x,
        darkMode ? outerLineDark : outerLine);
      canvas.drawLine(margin, viewSize - x, viewSizePrime - margin, viewSize - x,
        darkMode ? innerLineDark : innerLine);
    }

    // Drawn last so the overlay also covers the ramp and marker.
    if (!isEnabled()) canvas.drawPaint(grayed);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The measure specs are ignored; the view always asks for its fixed size.
    if (horizontal) setMeasuredDimension(viewSize, viewSizePrime);
    else setMeasuredDimension(viewSizePrime, viewSize);
  }

  @Override
  public boolean onTouchEvent(MotionEvent motionEvent) {
    // Consuming the event while disabled keeps the gesture from reaching other handlers without
    // changing the value.
    if (!isEnabled()) return true;

    final float x = motionEvent.getX();
    final float y = motionEvent.getY();
    // Inverse of the mapping in onDraw, e.g. vertical with y = 100 gives mouse 100, d = 90.1 and
    // 90.1 / 180.2 = 0.5.
    final float mouse = horizontal ? x : viewSize - y;
    final float d = mouse - margin;
    final float color = d / (viewSize - 2.0f * margin);

    // Touches on the margins or outside the bar's thickness do not count as inside the ramp.
    final boolean inColor = (color >= 0.0f) &&
        (color <= 1.0f) &&
        (horizontal ? ((y >= margin) && (y <= (viewSizePrime - margin))) :
          ((x >= margin) && (x <= (viewSizePrime - margin))));

    final ViewParent parent = getParent();

    switch (motionEvent.getActionMasked()) {
      case MotionEvent.ACTION_DOWN: {
        inRampDown = inColor;
        // A touch that starts on the ramp stops a scrolling parent from taking over the drag.
        if (parent != null) parent.requestDisallowInterceptTouchEvent(inColor);
      }
      // falls through so that a touch down already sets the alpha
      case MotionEvent.ACTION_MOVE: {
        if (inRampDown) {
          // Rounds to the nearest integer and clamps, since the fraction may leave 0..1 during a
          // drag, e.g. 0.5 gives (int)(128.0) = 128.
          this.color = ColorTools.setAlpha(this.color, Math.min(Math.max(
              (int)(color * 255.0f + 0.5f), 0), 255));

          invalidate();

          if (instantlyAlphaChangedListener != null)
            instantlyAlphaChangedListener.alphaChanged(ColorTools.getAlpha(this.color));
        }
        break;

      }
      // The final value is reported on release even when the gesture never began in the ramp.
      case MotionEvent.ACTION_UP: {
        if (alphaChangedListener != null)
          alphaChangedListener.alphaChanged(ColorTools.getAlpha(this.color));
        // Returns touch handling to the parent once the gesture ends.
        if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
        break;
      }
      case MotionEvent.ACTION_CANCEL: {
        if (alphaChangedListener != null)
          alphaChangedListener.alphaChanged(ColorTools.getAlpha(this.color));
        if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
        break;
      }
      default : break;
    }

    // Returning true for every event keeps the following move and up events coming to this view.
    return true;
  }
}
