/*
 * Draws a tile that shows a separate cover view in its upper part and a name centred in a strip
 * 2*textSize tall along the bottom. The size is fixed when the view is built, from defaults, from
 * scale factors or from XML attributes, and onMeasure reports it whatever the parent asks.
 * onSizeChanged builds the fade shader and lays out the cover view. onDraw then paints the
 * background, the clipped cover, an optional pressed highlight and the name. destroy passes the
 * call on to the cover view.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CoverWithNameView extends View {
	@SuppressWarnings("unused")
	private static final String TAG = "LectureNotes";
	private static final boolean log = false;
	
	public final static int defaultViewWidth = 200;
	public final static int defaultViewHeight = 280;
	public final static int defaultTextSize = 18;
	/**
	 * Half of each default size, rounded up: 100 and 140. The scaled constructor uses them as a
	 * floor.
	 */
	public final static int minWidth = (defaultViewWidth+1)/2;
	public final static int minHeight = (defaultViewHeight+1)/2;
		
	private String name = "Cover";
	/**
	 * This class is a plain View, not a ViewGroup, so it lays out and draws the cover view by hand
	 * in onSizeChanged and onDraw.
	 */
	private View coverView = null;
	
	private final Paint background = new Paint();
	private final Paint backgroundPrime = new Paint();
	private final Paint textColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shaderColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint highlight = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint highlight2 = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean highlightWhenPressed = true;
	
	private int textSize;
	private int viewWidth;
	private int viewHeight;
	
	public CoverWithNameView(Context context) {
		super(context);
					
		textSize = defaultTextSize;
		viewWidth = defaultViewWidth;
		// The extra 2*textSize is the name strip, so the default height is 280 + 36 = 316.
		viewHeight = defaultViewHeight + 2*defaultTextSize;
		
		CoverWithNameViewSetup(context);
	}
	
	public CoverWithNameView(Context context, float xFactor, float yFactor) {
		super(context);
					
		textSize = (int) (yFactor*defaultTextSize);
		// The yFactor floor stops the cover from shrinking too far when xFactor is small. With
		// xFactor 0.4 and yFactor 1: width = max(80, 100) = 100 and height = max(112, 140) + 36 =
		// 176.
		viewWidth = Math.max((int) (xFactor*defaultViewWidth), (int) (yFactor*minWidth));
		viewHeight = Math.max((int) (xFactor*defaultViewHeight), (int) (yFactor*minHeight)) + 2*textSize;
		
		CoverWithNameViewSetup(context);
	}
	
	public CoverWithNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
					
		// styleable indices: 0 = view height, 1 = text size, 2 = view width
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CoverWithNameView);
		// -1 marks a missing attribute. The text size is resolved first because the default height
		// depends on it.
		if ( (textSize = ta.getDimensionPixelSize(1, -1)) == -1) {
			textSize = defaultTextSize;
		}
		if ( (viewWidth = ta.getDimensionPixelSize(2, -1)) == -1) {
			viewWidth = defaultViewWidth;
		}
		if ( (viewHeight = ta.getDimensionPixelSize(0, -1)) == -1) {
			viewHeight = defaultViewHeight + 2*textSize;
		}
		
		CoverWithNameViewSetup(context);
		
		ta.recycle();
	}

	public CoverWithNameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
					
		// styleable indices: 0 = view height, 1 = text size, 2 = view width
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CoverWithNameView, defStyle, 0);
		// Same resolution as the two-argument constructor, but defStyle also supplies default
		// attribute values.
		if ( (textSize = ta.getDimensionPixelSize(1, -1)) == -1) {
			textSize = defaultTextSize;
		}
		if ( (viewWidth = ta.getDimensionPixelSize(2, -1)) == -1) {
			viewWidth = defaultViewWidth;
		}
		if ( (viewHeight = ta.getDimensionPixelSize(0, -1)) == -1) {
			viewHeight = defaultViewHeight + 2*textSize;
		}
		
		CoverWithNameViewSetup(context);
		
		ta.recycle();
	}
	
	private void CoverWithNameViewSetup(Context context) {
		boolean useDarkTheme = LectureNotesPrefs.getUseDarkTheme(context);

		background.setColor(LectureNotes.getColor(context, useDarkTheme ? R.color.theme_black_background : R.color.theme_white_background)); 
		background.setStyle(Paint.Style.FILL);
		backgroundPrime.setColor(LectureNotes.getColor(context, !useDarkTheme ? R.color.theme_white_background : R.color.theme_black_background)); 
		// A zero alpha makes this colour the transparent start of the fade gradient built in
		// onSizeChanged.
		backgroundPrime.setAlpha(0);
		backgroundPrime.setStyle(Paint.Style.FILL);
		textColor.setColor(LectureNotes.getColor(context, useDarkTheme ? R.color.white : R.color.black)); 
		textColor.setStyle(Paint.Style.FILL);
		highlight.setColor(LectureNotes.getColor_ICSJB_HC(context, R.color.cover_highlight, R.color.cover_highlight_icsjb, R.color.cover_highlight_hc));
		highlight.setStyle(Paint.Style.FILL);
		highlight2.setColor(LectureNotes.getColor_ICSJB_HC(context, R.color.cover_highlight, R.color.cover_highlight_icsjb, R.color.cover_highlight_hc));
		highlight2.setStyle(Paint.Style.STROKE);
		highlight2.setStrokeWidth(1);
	}
		
	public void setName(String setName)
	{
		name = setName;
	}
	
	public void setCoverView(View setCoverView)
	{
		// The cover is only laid out in onSizeChanged, so a view set after sizing keeps its old
		// layout until the size changes again.
		coverView = setCoverView;
	}
	
	public void doNotHighlightWhenPressed(){
		highlightWhenPressed = false;
	}
	
	public void destroy() {
		if (coverView != null) {
			// The match uses exact classes, so a subclass of these types, or any other view, is
			// not destroyed.
			if (coverView.getClass() == NotebookCoverView.class) {
				((NotebookCoverView)coverView).destroy();
			} else if (coverView.getClass() == FolderCoverView.class) {
				((FolderCoverView)coverView).destroy();
			} else if (coverView.getClass() == NotebookCoverCompactView.class) {
				((NotebookCoverCompactView)coverView).destroy();
			} else if (coverView.getClass() == FolderCoverCompactView.class) {
				((FolderCoverCompactView)coverView).destroy();
			} else if (coverView.getClass() == BitmapCoverWithNameView.class) {
				((BitmapCoverWithNameView)coverView).destroy();
			}
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// This is a horizontal gradient over the last textSize pixels, running from transparent to
		// the background colour. CLAMP keeps the colour solid beyond the ends.
		Shader shader = new LinearGradient(w-textSize, h, w, h,
					   backgroundPrime.getColor(), background.getColor(), android.graphics.Shader.TileMode.CLAMP);
		shaderColor.setShader(shader);
		
		if (coverView != null) {
			// The cover keeps the default 200:280 aspect at the given width. For example, w = 150
			// gives a cover height of 210.
			int height2 = (int) ((float)w/defaultViewWidth*defaultViewHeight);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w, height2);
			coverView.setLayoutParams(layoutParams);
			coverView.layout(0, 0, w, height2);
		}
	}
		
	@Override
	public void onDraw(Canvas canvas) {
		// Masking clears the top four bits, so the sizes can never be negative.
		int width = getWidth() & 0x0FFFFFFF; 
		int height = getHeight() & 0x0FFFFFFF;
		float factor = (float)width/defaultViewWidth;

		canvas.drawPaint(background);
		
		if (coverView != null) {
			canvas.save();
			// The clip keeps the cover and its highlight out of the name strip. The translate
			// centres a cover that is narrower than this view.
			canvas.clipRect(0, 0, width, height-2*textSize);
			canvas.translate((width-coverView.getWidth())/2f, 0);
			coverView.draw(canvas);
			if (highlightWhenPressed && isPressed()) {
				int coverWidth = coverView.getWidth();
				int coverHeight = coverView.getHeight();
				
				// factor scales the inset so that it matches the look at the default width of 200.
				// At width 400, the fill is inset by 10 pixels.
				canvas.drawRect(5*factor, 5*factor, coverWidth-5*factor, coverHeight-5*factor, highlight);
				int alpha = highlight2.getAlpha();
				float alpha_factor = 0.7f;
				// Five outline rings step outward by one factor unit each, with alpha 0.7, 0.49,
				// 0.343 and so on of the paint's base alpha, giving a fading glow.
				for (int i = 1; i <= 5; i++) {
					highlight2.setAlpha((int)((float)alpha*alpha_factor));
					canvas.drawRect((5.5f-i)*factor, (5.5f-i)*factor, coverWidth-(4.5f-i)*factor, coverHeight-(4.5f-i)*factor, highlight2);
					alpha_factor = alpha_factor * 0.7f;
				}
				// Each ring's alpha is derived from the saved value. Without this restore, the
				// next draw would start from the last, faintest alpha and keep compounding.
				highlight2.setAlpha(alpha);
			}
			canvas.restore();
		}
		
		textColor.setTextSize(textSize);
		// This is negative when the name is wider than the view. The text then starts at x = 0 and
		// its cut-off end is faded below.
		float textorigin = (width - textColor.measureText(name))/2;
		Paint.FontMetrics fontMetrics = textColor.getFontMetrics();
		if (highlightWhenPressed && isPressed()) {
			// When pressed, the text gets a glow in the highlight colour with full alpha. The blur
			// radius is a third of the text size.
			textColor.setShadowLayer((float)textSize/3, (float)0, (float)0, ColorTools.setFullAlpha(highlight.getColor()));
		} else {
			textColor.clearShadowLayer();
		}
		// The font ascent is negative, so the baseline sits |ascent| above the bottom edge, inside
		// the name strip.
		canvas.drawText(name, Math.max(textorigin,0), height+fontMetrics.ascent, textColor);
		// The gradient rectangle covers the right end of the name strip and fades overflowing text
		// into the background.
		if (textorigin < 0)
			canvas.drawRect(width-textSize, height-2*textSize, width, height, shaderColor);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored. The parent always gets the size fixed by the constructor.
		int w = viewWidth;
		int h = viewHeight;
		setMeasuredDimension ( w, h );
	}
}
