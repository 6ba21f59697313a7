package com.cydario.lecturenotestrial;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * An underline span that toggles: it removes the underline from text that is already underlined
 * and underlines the rest.
 */
public class UnderlineSpanXor extends CharacterStyle implements UpdateAppearance {

    public UnderlineSpanXor() {
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Two overlapping toggles cancel each other out. Underlining does not change measurement,
        // so only the draw state is set.
        paint.setUnderlineText(!paint.isUnderlineText());
    }
}
