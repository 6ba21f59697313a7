package com.cydario.lecturenotestrial;

/**
 * The toggle that CompactCharacterStyle puts over a whole text first when the text's initial style
 * is italic on a face that only fakes italic. It acts as StyleSpanXor, but is its own class so that
 * it is never read back as one of the text's styles.
 */
public class StyleSpanXorInit extends StyleSpanXor {

    /**
     * It behaves exactly as StyleSpanXor; only the class tells the two apart.
     */
    public StyleSpanXorInit(int style) {
        super(style);
    }
}
