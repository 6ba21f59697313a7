package com.cydario.lecturenotestrial;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.StyleSpan;

/**
 * A style span that sets bold and italic to exactly its style, where StyleSpan only adds them:
 * StyleSpanSet(ITALIC) over bold text gives italic, not bold italic. Italic or bold that the
 * typeface lacks is faked with a skew or fake bold, as StyleSpan does, and counts as set.
 */
public class StyleSpanSet extends StyleSpan {

    public StyleSpanSet(int style) {
        super(style);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint, null, getStyle());
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint, null, getStyle());
    }

    /**
     * The bold and italic bits that the paint draws with, faked ones included.
     */
    static int getStyle(Paint paint) {
        Typeface typeface = paint.getTypeface();
        // A paint with no typeface draws the default face, which is counted here as upright and
        // regular.
        int style = (typeface == null) ? Typeface.NORMAL : typeface.getStyle();
        if (paint.isFakeBoldText())
            style |= Typeface.BOLD;
        // Any nonzero skew counts as italic, whatever its amount or sign.
        if (paint.getTextSkewX() != 0.0f)
            style |= Typeface.ITALIC;
        return style;
    }

    /**
     * Makes the paint draw with the given style, in the given family or, if null, in the paint's
     * own family.
     */
    static void apply(Paint paint, Typeface family, int style) {
        Typeface typeface = (family != null) ? family : paint.getTypeface();
        typeface = (typeface == null) ? Typeface.defaultFromStyle(style) : Typeface.create(typeface, style);
        // These are the bits asked for that the created face cannot draw by itself. For
        // BOLD|ITALIC on a face that has only bold, fake is ITALIC, so only the skew is added.
        int fake = style & ~typeface.getStyle();
        // Both fakes are always written, so a fake left by an earlier span is cleared when this
        // style does not need it.
        paint.setFakeBoldText((fake & Typeface.BOLD) != 0);
        paint.setTextSkewX(((fake & Typeface.ITALIC) != 0) ? -0.25f : 0.0f);
        paint.setTypeface(typeface);
    }
}
