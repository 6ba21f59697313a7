/*
 * Static helpers for styled text: applying italic or bold across a TextView's whole text, turning
 * single line breaks into shrunken blank lines, and stripping styling spans from an Editable. Each
 * TextView helper rebuilds the text from its plain string. Any spans already on the TextView are
 * therefore dropped before the new one is applied.
 */
package com.cydario.lecturenotestrial;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.MetricAffectingSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditableTools {
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    /**
     * True only when the default normal typeface equals SANS_SERIF or MONOSPACE; setTypefaceItalic
     * uses the result to decide whether to pad the text.
     */
    public static boolean isDefaultTypefaceFakeItalic() {
        Typeface regular = Typeface.defaultFromStyle(Typeface.NORMAL);
        return regular.equals(Typeface.SANS_SERIF) || regular.equals(Typeface.MONOSPACE);
    }

    public static void setTypefaceItalic(TextView textView, boolean italic) {
        String text = textView.getText().toString();
        // Three bytes are appended, decoded as UTF-8, only when italic is requested and the check
        // above holds; otherwise nothing is added. The span below then also covers the appended
        // character.
        byte[] trailingSpace = (italic && EditableTools.isDefaultTypefaceFakeItalic()) ? new byte[]{(byte) 0xE2, (byte) 0x80, (byte) 0x86} : new byte[0];
        text = text + new String(trailingSpace, Charset.forName("UTF-8"));
        Spannable spannable = new SpannableStringBuilder(text);
        spannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    public static void setTypefaceBold(TextView textView) {
        String text = textView.getText().toString();
        Spannable spannable = new SpannableStringBuilder(text);
        spannable.setSpan(new StyleSpanSet(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    public static CharSequence formatParagraphs(String text) {
        // Each single newline becomes two, and then the second newline of every pair is shrunk to
        // a quarter of the text size. For example, "a\nb" becomes "a\n\nb" with the span on index
        // 2 to 3. A "\n\n" already in the input becomes four newlines, which are matched as two
        // non-overlapping pairs.
        String formattedText = text.replace("\n", "\n\n");
        SpannableString spannable = new SpannableString(formattedText);
        Pattern p = Pattern.compile("\n\n");
        Matcher m = p.matcher(formattedText);
        while (m.find()) {
            spannable.setSpan(new RelativeSizeSpan(0.25f), m.start() + 1, m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static void removeSpans(Editable editable) {
        Class<?> spanClasses[] = new Class<?>[]{MetricAffectingSpan.class, UnderlineSpan.class,
                StrikethroughSpan.class, UnderlineSpanXor.class};
        for (Class<?> spanClass : spanClasses) {
            // A failure for one span class is swallowed, so the remaining classes are still
            // removed.
            try {
                for (Object span : editable.getSpans(0, editable.length(), spanClass)) {
                    editable.removeSpan(span);
                }
            } catch (Exception ignored) {
            } catch (Error ignored2) {
            }
        }
    }
}
