/*
 * Custom view that previews a font choice by drawing a capital and a small "A" in one text paint
 * on a solid background that contrasts with the text color. setFontFamily and setFontStyle store
 * the choice, rebuild the paint's typeface and simulated effects through setFamilyAndStyle, then
 * invalidate. setFontColor only changes the paint color. onDraw sizes the text from the current
 * view height on every pass.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class TextPreview extends View {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    /**
     * Defaults used until a setter is called: sans serif, normal style.
     */
    private Notebook.FontFamily fontFamily = Notebook.FontFamily.SansSerif;
    private Notebook.FontStyle fontStyle = Notebook.FontStyle.Normal;
    /**
     * Single text paint shared by every draw; it carries the typeface, fake bold, skew and color.
     */
    private final Paint fontColor = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint white = new Paint();
    private final Paint black = new Paint();

    public TextPreview(Context c) {
        super(c);
        TextPreviewSetup(c);
    }

    public TextPreview(Context c, AttributeSet attrs) {
        super(c, attrs);

        // Get the configured attributes
        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.TextPreview);

        // Setup runs after the styled attributes are obtained and before the array is recycled.
        TextPreviewSetup(c);

        // Recycle the array
        a.recycle();
    }

    public TextPreview(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);

        // Get the configured attributes
        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.TextPreview, defStyle, 0);

        TextPreviewSetup(c);

        // Recycle the array
        a.recycle();
    }

    /**
     * Maps the enums to a platform typeface and style, then fakes any part of the style that the
     * created typeface does not provide.
     */
    private void setFamilyAndStyle() {
        Typeface typefaceFamily;
        switch (fontFamily) {
            case Serif:
                typefaceFamily = Typeface.SERIF;
                break;
            case Monospace:
                typefaceFamily = Typeface.MONOSPACE;
                break;
            case SansSerif:
            default:
                typefaceFamily = Typeface.SANS_SERIF;
                break;
        }
        int typefaceStyle;
        switch (fontStyle) {
            case Bold:
                typefaceStyle = Typeface.BOLD;
                break;
            case Italic:
                typefaceStyle = Typeface.ITALIC;
                break;
            case BoldItalic:
                typefaceStyle = Typeface.BOLD_ITALIC;
                break;
            case Normal:
            default:
                typefaceStyle = Typeface.NORMAL;
                break;
        }

        // Sans serif and monospace are not asked for italic; italic is simulated by skewing
        int createStyle = typefaceStyle;
        // For these two families italic is removed from the request, so it always ends up
        // simulated by skewing.
        if (typefaceFamily.equals(Typeface.SANS_SERIF) || typefaceFamily.equals(Typeface.MONOSPACE)) {
            createStyle = typefaceStyle & ~Typeface.ITALIC;
        }

        // Typeface style: bitmap 1 means bold and 2 is italic
        Typeface baseTypeface = Typeface.create(typefaceFamily, createStyle);
        // Style bits requested but not present in the created typeface. For example, SansSerif
        // with BoldItalic gives style 3 and a request for 1; if the result reports 1, simulated is
        // 2, so only the skew is applied.
        int simulatedAttributes = typefaceStyle & ~baseTypeface.getStyle();

        if ((simulatedAttributes & Typeface.BOLD) != 0) {
            fontColor.setFakeBoldText(true);
        } else {
            fontColor.setFakeBoldText(false);
        }
        // A negative skew slants the glyphs to the right; 0 resets it so that a later non-italic
        // choice stays upright.
        if ((simulatedAttributes & Typeface.ITALIC) != 0) {
            fontColor.setTextSkewX(-0.25f);
        } else {
            fontColor.setTextSkewX(0f);
        }
        fontColor.setTypeface(baseTypeface);
    }

    private void TextPreviewSetup(Context c) {
        // Initial selection
        white.setColor(LectureNotes.getColor(c, R.color.white));
        white.setStyle(Paint.Style.FILL);
        black.setColor(LectureNotes.getColor(c, R.color.black));
        black.setStyle(Paint.Style.FILL);

        // This builds the initial typeface from the default family and style fields.
        setFamilyAndStyle();

        fontColor.setColor(LectureNotes.getColor(c, R.color.black));
        fontColor.setStyle(Paint.Style.FILL);
    }

    public void setFontFamily(Notebook.FontFamily f) {
        fontFamily = f;
        setFamilyAndStyle();
        invalidate();
    }

    public void setFontStyle(Notebook.FontStyle s) {
        fontStyle = s;
        setFamilyAndStyle();
        invalidate();
    }

    public void setFontColor(int color) {
        fontColor.setColor(color);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Get the width and height of the view
        int width = getWidth() & 0x0FFFFFFF;
        int height = getHeight() & 0x0FFFFFFF;

        // Paint the canvas
        if (ColorTools.isColorDark(fontColor.getColor())) {
            canvas.drawPaint(white);
        } else {
            canvas.drawPaint(black);
        }

        // Get the horizontal and vertical base positions for the texts
        fontColor.setTextSize((float) height * 0.5f);
        float widthBig = fontColor.measureText("A");
        float widthSmall = fontColor.measureText("a");
        float baseX = (float) width * 0.5f;
        float baseY = (float) height * 0.9f;

        // Put them on the canvas
        canvas.drawText("A", baseX - widthBig / 2, baseY / 2, fontColor);
        canvas.drawText("a", baseX - widthSmall / 2, baseY, fontColor);
    }
}
