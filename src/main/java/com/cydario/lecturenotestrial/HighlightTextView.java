/*
 * Text view that, while pressed, fills its whole bounds with a highlight colour before drawing the
 * text on top. Each constructor runs HighlightTextViewSetup to configure the single fill paint
 * that onDraw uses.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class HighlightTextView extends TextView {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    /**
     * Anti-aliased fill paint; its colour and style are set once per instance in
     * HighlightTextViewSetup.
     */
    private final Paint highlight = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HighlightTextView(Context context) {
        super(context);
        HighlightTextViewSetup(context);
    }

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HighlightTextView);
        HighlightTextViewSetup(context);
        typedArray.recycle();
    }

    public HighlightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HighlightTextView, defStyleAttr, 0);
        HighlightTextViewSetup(context);
        typedArray.recycle();
    }

    private void HighlightTextViewSetup(final Context context) {
        // The colour comes from LectureNotes.getColor_ICSJB_HC, which is given three colour
        // resources to choose from.
        highlight.setColor(LectureNotes.getColor_ICSJB_HC(context, R.color.textview_highlight, R.color.textview_highlight_icsjb, R.color.textview_highlight_hc));
        highlight.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // The rectangle is drawn before super.onDraw so the text lands over the highlight; when
        // the view is not pressed only the text is drawn.
        if (isPressed()) {
            canvas.drawRect(0, 0, getWidth() & 0xfffffff, getHeight() & 0xfffffff, highlight);
        }
        super.onDraw(canvas);
    }

}
