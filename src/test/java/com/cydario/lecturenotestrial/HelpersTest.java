/*
 * Unit checks of the shared text helpers, each test standing alone. They cover the
 * alphabetical-numerical name sort and its comparator, and the lists of time stamps for file names
 * and for text. They also cover the character spans that either set a style outright or toggle it,
 * read back by applying them to a fresh TextPaint through paintAt.
 */
package com.cydario.lecturenotestrial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the shared helpers: name order, time stamps, and the set and toggle spans. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void notebookNamesSortByNumberThenCase() {
        String[] names = {"Notebook 10", "notebook 2", "Lecture", "Notebook 1", "Notebook 02", "Notebook 1b", "Notebook"};
        SortTools.quickSortAlphabeticalNumerical(names, names.length);
        // Numbers compare by value, so "Notebook 1b" stays next to "Notebook 1" and "Notebook 10"
        // goes last. Case is ignored, which puts "notebook 2" among the capitalised names, and a
        // bare "Notebook" comes before any numbered one.
        assertArrayEquals(new String[]{"Lecture", "Notebook", "Notebook 1", "Notebook 1b", "Notebook 02", "notebook 2", "Notebook 10"}, names);
        SortTools.quickSortInverseAlphabeticalNumerical(names, names.length);
        // The inverse sort puts the largest number first.
        assertEquals("Notebook 10", names[0]);
        // The sorts scan without bounds checks, so the order must be consistent on all triples.
        String[] tricky = {"a", "A", "a1", "a01", "a001", "a1b", "a10", "a9", "a 1", "a-1", "1", "01", "b", "Ä", ""};
        // Over the 15 strings (225 pairs, 3375 triples) the loop checks two rules: swapping the
        // arguments flips the sign, and x ≤ y with y ≤ z gives x ≤ z.
        for (String x : tricky)
            for (String y : tricky) {
                int xy = StringTools.compareToIgnoreCaseAlphabeticalNumerical(x, y);
                assertEquals(x + " " + y, -Integer.signum(xy), Integer.signum(StringTools.compareToIgnoreCaseAlphabeticalNumerical(y, x)));
                for (String z : tricky)
                    if (xy <= 0 && StringTools.compareToIgnoreCaseAlphabeticalNumerical(y, z) <= 0)
                        assertTrue(x + " " + y + " " + z, StringTools.compareToIgnoreCaseAlphabeticalNumerical(x, z) <= 0);
            }
    }

    @Test
    public void timeStampVariantsMatchAndFitFileNames() {
        String[] plain = StringTools.getFileTimeStamps();
        String[] formatted = StringTools.getFileTimeStamps("%s");
        String[] wrapped = StringTools.getFileTimeStamps("<%s>");
        String[] text = StringTools.getTextTimeStamps("%s");
        // The name dialogs show the formatted list and take the tapped index from the plain one.
        assertEquals(plain.length, formatted.length);
        assertEquals(plain.length, text.length);
        assertEquals(plain[2], formatted[2]);
        assertTrue(plain[2], plain[2].matches("\\d{4}-\\d\\d-\\d\\d"));
        // The format's < and > come out as dashes, so the wrapped stamp still passes the file-name
        // check below.
        assertEquals("-" + plain[2] + "-", wrapped[2]);
        // Text stamps keep colons, so they are left out of the file-name check.
        assertTrue(text[1], text[1].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        for (String[] stamps : new String[][]{plain, wrapped, {StringTools.getPDFFileTimeStamp()}})
            for (String stamp : stamps)
                assertTrue(stamp, stamp.matches("[^/\\\\:*?\"<>|]+"));
        // Fourteen digits for date and time, then the zone offset written as +hh'mm' or -hh'mm'.
        assertTrue(StringTools.getPDFTimeStamp(), StringTools.getPDFTimeStamp().matches("\\d{14}[+-]\\d\\d'\\d\\d'"));
    }

    /** The paint that a character is drawn with: every span over it, in the order they were set. */
    private static TextPaint paintAt(Spanned text, int index) {
        TextPaint paint = new TextPaint();
        for (CharacterStyle span : text.getSpans(index, index + 1, CharacterStyle.class))
            span.updateDrawState(paint);
        return paint;
    }

    @Test
    public void setSpansReplaceAndXorSpansToggleTheStyle() {
        TextView textView = new TextView(RuntimeEnvironment.getApplication());
        textView.setText("Bold");
        // The style this call leaves is read at index 3, outside the bold span set below, and
        // comes out italic.
        EditableTools.setTypefaceItalic(textView, false);
        SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
        text.setSpan(new StyleSpanSet(Typeface.BOLD), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        assertEquals(Typeface.ITALIC, StyleSpanSet.getStyle(paintAt(text, 3)));
        // A set span replaces the style under it, so index 0 reads bold, not bold and italic.
        assertEquals(Typeface.BOLD, StyleSpanSet.getStyle(paintAt(text, 0)));

        // An italic start (a face that fakes italic) toggled off in the middle, bold toggled on
        // over it, underline toggled twice.
        Spannable styled = new SpannableStringBuilder("abcdef");
        styled.setSpan(new StyleSpanXorInit(Typeface.ITALIC), 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        styled.setSpan(new StyleSpanXor(Typeface.ITALIC | Typeface.BOLD), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styled.setSpan(new TypefaceSpanSet("monospace"), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styled.setSpan(new UnderlineSpanXor(), 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styled.setSpan(new UnderlineSpanXor(), 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        assertEquals(Typeface.ITALIC, StyleSpanSet.getStyle(paintAt(styled, 0)));
        // Index 0 has only the italic start. Index 2 also gets the toggle of italic and bold,
        // which clears italic and adds bold. Index 5 lies past the toggle, and the monospace span
        // set later leaves the style alone.
        assertEquals(Typeface.BOLD, StyleSpanSet.getStyle(paintAt(styled, 2)));
        assertEquals(Typeface.ITALIC, StyleSpanSet.getStyle(paintAt(styled, 5)));
        boolean[] underlined = new boolean[6];
        for (int i = 0; i < 6; i++)
            underlined[i] = paintAt(styled, i).isUnderlineText();
        // Underline toggles cover [1,5) and [3,6). Indexes 1 and 2 get one toggle, 3 and 4 get
        // two, which cancel, 5 gets one and 0 gets none.
        assertArrayEquals(new boolean[]{false, true, true, false, false, true}, underlined);
    }
}
