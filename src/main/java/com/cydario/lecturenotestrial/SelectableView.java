/*
 * Custom View that draws a selection marker only while it is selected: either a tag icon at a
 * padded corner position, or a rounded frame just inside its bounds. The constructors read the tag
 * flag, tag size and paddings from XML attributes before the setup helper runs. Setup derives the
 * stroke width and corner radius from screen density and the dialog size preference, and prepares
 * enabled and disabled paints and tinted tag drawables. onDraw picks the enabled or disabled
 * variant each time it draws.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

//----------------------------------------------------------------- SelectableView -----------------------------------------------------------------
public class SelectableView extends View {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    /**
     * Pixels per dp, filled in by the setup helper and used to scale the frame.
     */
    private float screenDensityScale = 1.0f;

    //--------------- Appearance parameters ---------------
    private boolean selectedTag = true;
    /**
     * Tag edge length in pixels; 24 is used when the XML attribute is absent.
     */
    private int tagSize = 24;
    private int leftRightPadding = 0;  //negative value means offset from the RIGHT
    private int topBottomPadding = 0;  //negative value means offset from the BOTTOM

    /**
     * Both are recomputed in the setup helper, so these initial values are only placeholders.
     */
    private float frameWidth = 2;
    private float radius = 8;

    private final Paint selected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedDisabled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable tagDrawable = null;
    private Drawable tagDisabledDrawable = null;

    /**
     * Reused by every frame draw to avoid allocating in onDraw.
     */
    private final RectF rectF = new RectF();


    //--------------------------------------- Constructor ---------------------------------------
    public SelectableView(Context context) {
        super(context);
        SelectableViewSetup(context);
    }

    public SelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //---------------------- Get Attributes ----------------------
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SelectableView);
        // The numeric indices are positions in the SelectableView styleable array; defaults are
        // the field initializers, so a missing attribute keeps them.
        selectedTag = styledAttributes.getBoolean(1, selectedTag);
        tagSize = styledAttributes.getDimensionPixelSize(2, tagSize);
        leftRightPadding = styledAttributes.getDimensionPixelSize(0, leftRightPadding);
        topBottomPadding = styledAttributes.getDimensionPixelSize(3, topBottomPadding);

        // Setup runs after the attributes are read and before the TypedArray is recycled; it does
        // not use the array.
        SelectableViewSetup(context);
        styledAttributes.recycle();
    }

    public SelectableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //---------------------- Get Attributes ----------------------
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SelectableView, defStyle, 0);
        // Same reads as the two-argument constructor, with defStyle applied as the default style.
        selectedTag = styledAttributes.getBoolean(1, selectedTag);
        tagSize = styledAttributes.getDimensionPixelSize(2, tagSize);
        leftRightPadding = styledAttributes.getDimensionPixelSize(0, leftRightPadding);
        topBottomPadding = styledAttributes.getDimensionPixelSize(3, topBottomPadding);

        SelectableViewSetup(context);
        styledAttributes.recycle();
    }

    //---------------------- Helper ----------------------
    private void SelectableViewSetup(Context context) {

        boolean useDarkTheme = LectureNotesPrefs.getUseDarkTheme(context);

        screenDensityScale = getResources().getDisplayMetrics().density;
        // Factor looked up in LectureNotes.dialogSizeFraction using the dialog size preference as
        // the index.
        float scale = LectureNotes.dialogSizeFraction[LectureNotesPrefs.getDialogSize(context)];

        // With density 2 and scale 1, the frame is 4 px wide and the corner radius is 16 px.
        frameWidth = screenDensityScale * 2.0f * scale;
        radius = screenDensityScale * 8.0f * scale;

        selected.setColor(LectureNotes.getColor_HC(context, R.color.theme_highlight, R.color.theme_highlight_hc));
        selected.setStyle(Paint.Style.STROKE);
        selected.setStrokeWidth(frameWidth);
        selected.setStrokeCap(Paint.Cap.ROUND);
        selected.setStrokeJoin(Paint.Join.ROUND);

        // The disabled frame color follows the theme, dark or light.
        selectedDisabled.setColor(LectureNotes.getColor(context, useDarkTheme ? R.color.theme_textview_disabled_dark : R.color.theme_textview_disabled_light));
        selectedDisabled.setStyle(Paint.Style.STROKE);
        selectedDisabled.setStrokeWidth(frameWidth);
        selectedDisabled.setStrokeCap(Paint.Cap.ROUND);
        selectedDisabled.setStrokeJoin(Paint.Join.ROUND);

        tagDrawable = LectureNotes.getDrawable(context, R.drawable.ic_menu_tagger_active);
        tagDisabledDrawable = LectureNotes.getDrawable(context, R.drawable.ic_menu_tagger_dark);

        int tagColor = LectureNotes.getColor(context, android.R.color.holo_blue_light);
        int tagDisabledColor = LectureNotes.getColor(context, (useDarkTheme ? R.color.theme_textview_disabled_dark : R.color.theme_textview_disabled_light));

        // setTint exists from API 21; older versions get a SRC_IN color filter, which keeps the
        // icon's shape and replaces its color.
        if (Build.VERSION.SDK_INT >= 21) {
            tagDrawable.setTint(tagColor);
            tagDisabledDrawable.setTint(tagDisabledColor);
        } else {
            tagDrawable.setColorFilter(tagColor, PorterDuff.Mode.SRC_IN);
            tagDisabledDrawable.setColorFilter(tagDisabledColor, PorterDuff.Mode.SRC_IN);
        }
    }

    //--------------------------------------- onDraw ---------------------------------------
    @Override
    public void onDraw(Canvas canvas) {
        int width = (getWidth() & 0xFFFFFFF);
        int height = (getHeight() & 0xFFFFFFF);

        if (isSelected()) {
            if (selectedTag) {
                // A negative padding measures from the right or bottom edge: width 200, tag 24 and
                // padding -8 give left = -8 + 176 = 168, so the tag ends 8 px from the right edge.
                int left = leftRightPadding;
                if (left < 0) {
                    left += width - tagSize;
                }
                int top = topBottomPadding;
                if (top < 0) {
                    top += height - tagSize;
                }
                // Any failure while drawing the tag is swallowed, so that frame simply shows no
                // tag.
                try {
                    ((isEnabled() ? tagDrawable : tagDisabledDrawable)).setBounds(left, top, left + tagSize, top + tagSize);
                    ((isEnabled() ? tagDrawable : tagDisabledDrawable)).draw(canvas);
                } catch (Exception | Error e) {
                }

            } else {
                // The rectangle is inset by half the stroke width so the whole stroke stays inside
                // the view.
                rectF.set(frameWidth / 2.0f, frameWidth / 2.0f, width - frameWidth / 2.0f, height - frameWidth / 2.0f);
                // Each corner radius is capped at 20% of its dimension, so a 30 px tall view gets
                // at most a 6 px vertical radius.
                canvas.drawRoundRect(rectF, Math.min(radius, width * 0.2f), Math.min(radius, height * 0.2f), (isEnabled() ? selected : selectedDisabled));
            }
        }
    }
}
