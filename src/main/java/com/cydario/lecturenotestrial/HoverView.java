/*
 * Draws a hover marker centered in the view, either a circle or a pointer shape mirrored by one of
 * four orientations, with a rounded frame behind it when the view is pressed or selected. Each
 * constructor calls HoverViewSetup, which reads the dialog size and theme preferences and fixes
 * the frame width, corner radius and all paints; the XML constructors first read hoverCircle and
 * hoverOrientation from attributes. setSize and setOpacity later change the marker's scale and
 * paint alpha and invalidate, and onDraw reads these fields on each pass. onTouchEvent drives the
 * pressed state that onDraw shows and fires the click.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HoverView extends View
{
	@SuppressWarnings( "unused" )
	private static final String TAG = "LectureNotes";
	
	private static final boolean log = false;
	
	/**
	 * Index into LectureNotes.dialogSizeFraction, fixed in HoverViewSetup; setSize scales by the
	 * same entry, so frame and marker grow together.
	 */
	private int        dialogSize     = 0;
	private float      screenDensityScale = 1.0f;
	private float      frameWidth         = 2.0f;
	private float      radius             = 8.0f;
	/**
	 * Marker scale already multiplied by the dialog size fraction; onDraw multiplies it further by
	 * screenDensityScale.
	 */
	private float      hoverSize          = 1.0f;
	private boolean    hoverCircle        = true;
	/**
	 * Sets the pointer's mirroring in onDraw: 0 and 1 give a positive x direction, other values a
	 * negative one; 0 and 2 give a positive y direction, other values a negative one, so 3 flips
	 * both axes.
	 */
	private int        hoverOrientation   = 0;
	/**
	 * Base colors are kept apart from the paints so setOpacity always starts from the unmodified
	 * alpha instead of compounding earlier calls.
	 */
	private int        hoverColorLight    = 0;
	private int        hoverColorDark     = 0;
	private final Paint hoverLight         = new Paint( Paint.ANTI_ALIAS_FLAG );
	private final Paint hoverDark          = new Paint( Paint.ANTI_ALIAS_FLAG );
	private final Paint pressed            = new Paint( Paint.ANTI_ALIAS_FLAG );
	private final Paint selected           = new Paint( Paint.ANTI_ALIAS_FLAG );
	private final Paint selectedDisabled   = new Paint( Paint.ANTI_ALIAS_FLAG );
	private final Paint selectedPressed    = new Paint( Paint.ANTI_ALIAS_FLAG );
	/**
	 * rectF and path are reused on every draw, so onDraw allocates no geometry objects.
	 */
	private final RectF rectF              = new RectF();
	private final Path  path               = new Path();

	/**
	 * Without attributes the field defaults apply: a circle marker with orientation 0.
	 */
	public HoverView( Context context )
	{
		super( context );

		HoverViewSetup( context );
	}

	public HoverView( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		// The attribute defaults match the field defaults, so an unset attribute still gives a
		// circle with orientation 0; the array is recycled once both values are read.
		TypedArray typedarray = context.obtainStyledAttributes( attrs, R.styleable.HoverView );

		hoverCircle      = typedarray.getBoolean( R.styleable.HoverView_hoverCircle, true );
		hoverOrientation = typedarray.getInteger( R.styleable.HoverView_hoverOrientation, 0 );
		
		HoverViewSetup( context );

		typedarray.recycle();
	}

	public HoverView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		
		// Same as the two-argument constructor, except that the defStyle attribute can also supply
		// the two values.
		TypedArray typedarray = context.obtainStyledAttributes( attrs, R.styleable.HoverView, defStyle, 0 );

		hoverCircle      = typedarray.getBoolean( R.styleable.HoverView_hoverCircle, true );
		hoverOrientation = typedarray.getInteger( R.styleable.HoverView_hoverOrientation, 0 );
		
		HoverViewSetup( context );

		typedarray.recycle();
	}

	private void HoverViewSetup( Context context )
	{
		dialogSize = LectureNotesPrefs.getDialogSize( context );
		
		screenDensityScale = getResources().getDisplayMetrics().density;

		// Both sizes scale with density and the dialog size fraction; for example a density of 2.0
		// and a fraction of 1.0 give a 4 px frame and a 16 px corner radius.
		frameWidth = 2.0f * screenDensityScale * LectureNotes.dialogSizeFraction[ dialogSize ];
		radius     = 8.0f * screenDensityScale * LectureNotes.dialogSizeFraction[ dialogSize ];
		
		// The dark theme picks the _light hover color resources and the light theme the _dark
		// ones.
		final boolean use_dark_theme = LectureNotesPrefs.getUseDarkTheme( context );
		
		hoverColorLight = LectureNotes.getColor( context, use_dark_theme ? R.color.notebookcontent_hover_light_light 
																		 : R.color.notebookcontent_hover_light_dark );
		hoverLight.setColor( hoverColorLight );
		hoverLight.setStyle( Paint.Style.FILL );

		hoverColorDark = LectureNotes.getColor( context, use_dark_theme ? R.color.notebookcontent_hover_dark_light 
																	    : R.color.notebookcontent_hover_dark_dark );
		hoverDark.setColor( hoverColorDark );
		// hoverDark outlines the marker with a thin 1 px stroke while hoverLight fills it; onDraw
		// paints the fill first so the outline stays visible.
		hoverDark.setStyle( Paint.Style.STROKE );
		hoverDark.setStrokeWidth( 1.0f );
		hoverDark.setStrokeCap( Paint.Cap.ROUND );
		hoverDark.setStrokeJoin( Paint.Join.ROUND );

		pressed.setColor( LectureNotes.getColor( context, R.color.theme_button_pressed ) );
		pressed.setStyle( Paint.Style.FILL );

		selected.setColor( LectureNotes.getColor_HC( context, R.color.theme_highlight, R.color.theme_highlight_hc ) );
		selected.setStyle( Paint.Style.STROKE );
		// The three frame paints share frameWidth, which matches the half-width inset used for the
		// frame rectangle in onDraw.
		selected.setStrokeWidth( frameWidth );
		selected.setStrokeCap( Paint.Cap.ROUND );
		selected.setStrokeJoin( Paint.Join.ROUND );

		selectedDisabled.setColor( LectureNotes.getColor( context, use_dark_theme ? R.color.theme_textview_disabled_dark : R.color.theme_textview_disabled_light ) );
		selectedDisabled.setStyle( Paint.Style.STROKE );
		selectedDisabled.setStrokeWidth( frameWidth );
		selectedDisabled.setStrokeCap( Paint.Cap.ROUND );
		selectedDisabled.setStrokeJoin( Paint.Join.ROUND );

		selectedPressed.setColor( LectureNotes.getColor( context, use_dark_theme ? R.color.white : R.color.dark_gray ) );
		selectedPressed.setStyle( Paint.Style.STROKE );
		selectedPressed.setStrokeWidth( frameWidth );
		selectedPressed.setStrokeCap( Paint.Cap.ROUND );
		selectedPressed.setStrokeJoin( Paint.Join.ROUND );
	}
	
	public void setSize( float size )
	{
		// The requested size is scaled by the same dialog fraction as the frame; invalidate makes
		// onDraw pick up the new scale.
		hoverSize = size * LectureNotes.dialogSizeFraction[ dialogSize ];
		
		invalidate();
	}

	public void setOpacity( float opacity )
	{
		// Raises each color's alpha from its own value toward 255 by opacity: with a base alpha of
		// 64 and opacity 0.5 the new alpha is 64 + (int)(0.5 * 191) = 159; opacity 0 keeps the
		// base alpha and 1 gives 255.
		hoverLight.setColor( ColorTools.setAlpha( hoverColorLight, ColorTools.getAlpha( hoverColorLight ) + ( (int) ( opacity * ( 255 - ColorTools.getAlpha( hoverColorLight ) ) ) ) ) );
		hoverDark.setColor(  ColorTools.setAlpha( hoverColorDark,  ColorTools.getAlpha( hoverColorDark  ) + ( (int) ( opacity * ( 255 - ColorTools.getAlpha( hoverColorDark  ) ) ) ) ) );
		
		invalidate();
	}

	@Override
	public void onDraw( Canvas canvas )
	{
		final int width  = 0xFFFFFFF & getWidth();
		final int height = 0xFFFFFFF & getHeight();

		if ( isPressed() )
		{
			// The rectangle is inset by half the stroke width because a stroke is centered on its
			// outline, so the frame stays within the view bounds.
			rectF.set( frameWidth / 2, frameWidth / 2, width - frameWidth / 2, height - frameWidth / 2 );
			// Corner radii are capped at 20% of each side: with a 16 px radius and a 50 px wide
			// view the x radius becomes 10.
			final float x_radius = Math.min( radius, width  * 0.2f );
			final float y_radius = Math.min( radius, height * 0.2f );

			// The pressed fill is drawn first so that the selected outline, when present, lies on
			// top of it.
			canvas.drawRoundRect( rectF, x_radius, y_radius, pressed );
			
			if ( isSelected() )
				canvas.drawRoundRect( rectF, x_radius, y_radius, selectedPressed );
		}
		else if ( isSelected() )
		{
			rectF.set( frameWidth / 2, frameWidth / 2, width - frameWidth / 2, height - frameWidth / 2 );
			final float x_radius = Math.min( radius, width  * 0.2f );
			final float y_radius = Math.min( radius, height * 0.2f );
			
			// Selected but not pressed: the frame switches to the disabled color while the view is
			// disabled.
			canvas.drawRoundRect( rectF, x_radius, y_radius, isEnabled() ? selected : selectedDisabled );
		}

		// The marker is drawn after the frame in every state, so it always sits on top.
		if ( hoverCircle )
		{   //draw a circle			
			final float x = width  / 2f;
			final float y = height / 2f;

			// This local hides the corner radius field; with hoverSize 1 and density 2 the circle
			// has a 16 px radius.
			final float radius = hoverSize * screenDensityScale * 8f;

			canvas.drawCircle( x, y, radius, hoverLight );
			canvas.drawCircle( x, y, radius, hoverDark );
			// A 1 px circle marks the exact center.
			canvas.drawCircle( x, y, 1f,     hoverDark );
		}
		else
		{
			// draw a pointer shape, mirrored according to the orientation
			float x_correction = 0.0f;
			float y_correction = 0.0f;

			if ( hoverOrientation == 0 || hoverOrientation == 1 )
				x_correction = 1.0f;
			else
				x_correction = -1.0f;

			if ( hoverOrientation == 0 || hoverOrientation == 2 )
				y_correction = 1.0f;
			else
				y_correction = -1.0f;
			
			// The start point sits 16 density-scaled units from the center, left and down for
			// orientation 0, and is mirrored on each axis by the correction signs.
			float x0 = width  / 2f - x_correction * hoverSize * screenDensityScale * 16f;
			float y0 = height / 2f + y_correction * hoverSize * screenDensityScale * 16f;

			// Each offset pair is a length times the cosine and sine of a fixed angle, scaled like
			// the start point and signed by the corrections, so mirroring flips the whole shape.
			float x1 = x_correction * hoverSize * screenDensityScale * (10f + (5.34f)) * FloatMath.cos( -1.3553982f );
			float y1 = y_correction * hoverSize * screenDensityScale * (10f + (5.34f)) * FloatMath.sin( -1.3553982f );
			
			float x2 = x_correction * hoverSize * screenDensityScale * (10f + (5.34f)) * FloatMath.cos( -0.21539819f );
			float y2 = y_correction * hoverSize * screenDensityScale * (10f + (5.34f)) * FloatMath.sin( -0.21539819f );
			
			float x3 = x_correction * hoverSize * screenDensityScale * 11.76f * FloatMath.cos( -0.7853982f );
			float y3 = y_correction * hoverSize * screenDensityScale * 11.76f * FloatMath.sin( -0.7853982f );

			float x4 = x_correction * hoverSize * screenDensityScale * 2.35f  * FloatMath.cos( -2.3561945f );
			float y4 = y_correction * hoverSize * screenDensityScale * 2.35f  * FloatMath.sin( -2.3561945f );
			
			float x5 = x_correction * hoverSize * screenDensityScale * 2.35f  * FloatMath.cos( -5.4977875f );
			float y5 = y_correction * hoverSize * screenDensityScale * 2.35f  * FloatMath.sin( -5.4977875f );
			
			float x6 = x_correction * hoverSize * screenDensityScale * 40f    * FloatMath.cos( -0.7853982f );
			float y6 = y_correction * hoverSize * screenDensityScale * 40f    * FloatMath.sin( -0.7853982f );

			// rewind clears the reused path but keeps its internal storage; each vertex is an
			// offset sum added to the start point, in outline order.
			path.rewind();
			path.moveTo( x0, y0 );
			path.lineTo( x0 + x1, y0 + y1 );
			path.lineTo( x0 + x3 + x4, y0 + y3 + y4 );
			path.lineTo( x0 + x6 + x4, y0 + y6 + y4 );
			path.lineTo( x0 + x6 + x5, y0 + y6 + y5 );
			path.lineTo( x0 + x3 + x5, y0 + y3 + y5 );
			path.lineTo( x0 + x2, y0 + y2 );
			path.close();

			// Fill then outline, as for the circle.
			canvas.drawPath( path, hoverLight );
			canvas.drawPath( path, hoverDark  );
		}
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		// A disabled view still consumes every event but never changes its pressed state or
		// clicks.
		if ( !isEnabled() )
			return true;

		switch ( event.getActionMasked() )
		{
		case MotionEvent.ACTION_DOWN:
			// The pressed state feeds onDraw's pressed branch; invalidate forces the redraw.
			setPressed( true );
			invalidate();
			break;
			
		case MotionEvent.ACTION_UP:
			setPressed( false );
			invalidate();
			
			// The click fires on each ACTION_UP while enabled, after the pressed frame is cleared.
			performClick();
			
			break;
			
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture clears the pressed frame without a click.
			setPressed( false );
			invalidate();
			break;
			
		default:
			break;
		}
		
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
