package com.cydario.lecturenotestrial;

import android.text.TextPaint;
import android.text.style.StyleSpan;

/**
 * A style span that toggles bold and italic: each bit of its style flips that component of the
 * text it covers, so StyleSpanXor(ITALIC) over italic text makes it upright.
 */
public class StyleSpanXor extends StyleSpan {

    public StyleSpanXor(int style) {
        super(style);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // This reads the style drawn so far, fakes included, and flips the span's bits in it.
        // ITALIC over BOLD|ITALIC leaves BOLD.
        StyleSpanSet.apply(paint, null, StyleSpanSet.getStyle(paint) ^ getStyle());
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        StyleSpanSet.apply(paint, null, StyleSpanSet.getStyle(paint) ^ getStyle());
    }
}
