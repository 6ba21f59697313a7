package com.cydario.lecturenotestrial;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A family span that sets the family and keeps the bold and italic that the text has at that
 * point, faked ones included, so that toggles applied before it still show.
 */
public class TypefaceSpanSet extends TypefaceSpan {

    public TypefaceSpanSet(String family) {
        super(family);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // The style is read before the face is replaced. A bit the new family cannot draw is faked
        // again, so it survives the change of family.
        StyleSpanSet.apply(paint, Typeface.create(getFamily(), Typeface.NORMAL), StyleSpanSet.getStyle(paint));
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        StyleSpanSet.apply(paint, Typeface.create(getFamily(), Typeface.NORMAL), StyleSpanSet.getStyle(paint));
    }
}
