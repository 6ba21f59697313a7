/*
 * Converts between character-style spans on an Android Editable and a compact text form of one
 * style per line (type keyword, value, start, end, boundary flag), and normalizes lists of these
 * styles. getCompactCharacterStyles reads spans into objects, the clear methods cut a range out of
 * selected kinds of styles, cleanUpCompactCharacterStyles merges, cancels and drops redundant
 * entries, and the two apply methods turn the objects back into spans. The file methods write
 * toString lines and parse them back through fromString and the one-argument cleanup. Cleanup
 * changes the caller's own objects in place, marks entries Invalid and filters them out at the
 * end; many of its passes only look at later list entries or stop at the first entry of another
 * kind, so list order changes the result. Methods that return a list give null instead of an empty
 * list.
 */
package com.cydario.lecturenotestrial;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One styled character range. Every constructor orders start and end with min and max, so start is
 * never greater than end; boundaries holds one of the four Spanned SPAN_* inclusive/exclusive
 * flags.
 */
public class CompactCharacterStyle {
    private Type type; // style type
    /**
     * Text form written by toString. When cleanup changes valueInt or valueFloat it also rewrites
     * this string, so the two stay in step.
     */
    private String value; // style value converted to string
    private int valueInt; // style value converted to integer
    private float valueFloat; // style value converted to float
    private int start; // start of the style
    private int end; // end of the style
    /**
     * Spanned flag that says whether text inserted at start or at end joins the range. It is
     * turned into a number 0 to 3 for files and for the boundary arithmetic below.
     */
    private int boundaries; // boundaries of the style
    private static final boolean log = false;
    private static final String TAG = "LectureNotes";
    /**
     * Keywords used as the first field of each line; stringToType and typeToString must map them
     * both ways.
     */
    private static final String TYPEFACE = "typeface"; // TypefaceSpan
    private static final String STYLE = "style"; // StyleSpan
    private static final String STYLESET = "styleset"; // StyleSpanSet
    private static final String STYLEXOR = "stylexor"; // StyleSpanXor
    private static final String ABSOLUTESIZE = "absolutesize"; // AbsoluteSizeSpan
    private static final String RELATIVESIZE = "relativesize"; // RelativeSizeSpan
    private static final String FOREGROUNDCOLOR = "foregroundcolor"; // ForegroundColorSpan
    private static final String SUBSCRIPT = "subscript"; // SubscriptSpan
    private static final String SUPERSCRIPT = "superscript"; // SuperscriptSpan
    private static final String UNDERLINE = "underline"; // UnderlineSpan
    private static final String UNDERLINEXOR = "underlinexor"; // UnderlineSpanXor
    private static final String INVALID = "invalid";

    /**
     * Invalid stands for unknown keywords and is also the removal mark that the cleanup passes set
     * before the final filter.
     */
    private enum Type {
        Typeface, // TypefaceSpan
        Style, // StyleSpan
        StyleSet, // StyleSpanSet
        StyleXor, // StyleSpanXor
        AbsoluteSize, // AbsoluteSizeSpan
        RelativeSize, // RelativeSizeSpan
        ForegroundColor, // ForegroundColorSpan
        Subscript, // SubscriptSpan
        Superscript, // SuperscriptSpan
        Underline, // UnderlineSpan
        UnderlineXor, // UnderlineSpanXor
        Invalid
    }

    /**
     * Constructor used by fromString and by the clearing and splitting code, which already have
     * every field. Arguments in reverse order are swapped, e.g. start 8 and end 3 give the range
     * 3..8.
     */
    private CompactCharacterStyle(Type type, String value, int valueInt, float valueFloat, int start, int end, int boundaries) {
        this.type = type;
        this.value = value;
        this.valueInt = valueInt;
        this.valueFloat = valueFloat;
        this.start = Math.min(start, end);
        this.end = Math.max(start, end);
        this.boundaries = boundaries;
    }

    /**
     * Used for Typeface, whose value is a family name; the numeric fields are zero.
     */
    private CompactCharacterStyle(Type type, String value, int start, int end, int boundaries) {
        this.type = type;
        this.value = value;
        this.valueInt = 0;
        this.valueFloat = 0.0f;
        this.start = Math.min(start, end);
        this.end = Math.max(start, end);
        this.boundaries = boundaries;
    }

    /**
     * value is the decimal text of the int. A ForegroundColor with alpha 0x80 or more is a
     * negative int, e.g. opaque colors, and prints with a minus sign that Integer.parseInt in
     * fromString reads back.
     */
    private CompactCharacterStyle(Type type, int valueInt, int start, int end, int boundaries) {
        this.type = type;
        this.value = Integer.toString(valueInt);
        this.valueInt = valueInt;
        this.valueFloat = 0.0f;
        this.start = Math.min(start, end);
        this.end = Math.max(start, end);
        this.boundaries = boundaries;
    }

    /**
     * value is Float.toString of the factor, e.g. 1.5f gives "1.5", which Float.parseFloat in
     * fromString reads back.
     */
    private CompactCharacterStyle(Type type, float valueFloat, int start, int end, int boundaries) {
        this.type = type;
        this.value = Float.toString(valueFloat);
        this.valueInt = 0;
        this.valueFloat = valueFloat;
        this.start = Math.min(start, end);
        this.end = Math.max(start, end);
        this.boundaries = boundaries;
    }

    /**
     * For types that carry no value. The placeholder "0" keeps a value field in every line,
     * because fromString always reads a value field before start.
     */
    private CompactCharacterStyle(Type type, int start, int end, int boundaries) {
        this.type = type;
        this.value = "0";
        this.valueInt = 0;
        this.valueFloat = 0.0f;
        this.start = Math.min(start, end);
        this.end = Math.max(start, end);
        this.boundaries = boundaries;
    }

    /**
     * Exact, case-sensitive match against the keywords; any other text, including "invalid", gives
     * Type.Invalid.
     */
    private static Type stringToType(String str) {
        if (str.equals(TYPEFACE))
            return Type.Typeface;
        else if (str.equals(STYLE))
            return Type.Style;
        else if (str.equals(STYLESET))
            return Type.StyleSet;
        else if (str.equals(STYLEXOR))
            return Type.StyleXor;
        else if (str.equals(ABSOLUTESIZE))
            return Type.AbsoluteSize;
        else if (str.equals(RELATIVESIZE))
            return Type.RelativeSize;
        else if (str.equals(FOREGROUNDCOLOR))
            return Type.ForegroundColor;
        else if (str.equals(SUBSCRIPT))
            return Type.Subscript;
        else if (str.equals(SUPERSCRIPT))
            return Type.Superscript;
        else if (str.equals(UNDERLINE))
            return Type.Underline;
        else if (str.equals(UNDERLINEXOR))
            return Type.UnderlineXor;
        else
            return Type.Invalid;
    }

    /**
     * Inverse of stringToType; Invalid is written as "invalid", which reads back as Invalid.
     */
    private static String typeToString(Type type) {
        switch (type) {
            case Typeface:
                return TYPEFACE;
            case Style:
                return STYLE;
            case StyleSet:
                return STYLESET;
            case StyleXor:
                return STYLEXOR;
            case AbsoluteSize:
                return ABSOLUTESIZE;
            case RelativeSize:
                return RELATIVESIZE;
            case ForegroundColor:
                return FOREGROUNDCOLOR;
            case Subscript:
                return SUBSCRIPT;
            case Superscript:
                return SUPERSCRIPT;
            case Underline:
                return UNDERLINE;
            case UnderlineXor:
                return UNDERLINEXOR;
            default:
                return INVALID;
        }
    }

    private static boolean hasStringValue(Type type) {
        switch (type) {
            case Typeface:
                return true;
            default:
                return false;
        }
    }

    /**
     * Selects the types whose value fromString parses with Integer.parseInt; a non-numeric value
     * for one of them throws NumberFormatException.
     */
    private static boolean hasIntValue(Type type) {
        switch (type) {
            case Style:
            case StyleSet:
            case StyleXor:
            case AbsoluteSize:
            case ForegroundColor:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only RelativeSize has a float value; fromString parses it with Float.parseFloat.
     */
    private static boolean hasFloatValue(Type type) {
        switch (type) {
            case RelativeSize:
                return true;
            default:
                return false;
        }
    }

    private static boolean hasEmptyValue(Type type) {
        switch (type) {
            case Subscript:
            case Superscript:
            case Underline:
            case UnderlineXor:
                return true;
            default:
                return false;
        }
    }

    /**
     * Parses one toString line. Trace for "style 1 0 5 3": a space is added, the keyword ends at
     * index 5, value "1" is read, then start 0 and end 5, then flag 3 becomes
     * SPAN_INCLUSIVE_INCLUSIVE. Each field is found by searching for the next space after the
     * previous one. If the line holds only four fields the flag is missing and the range gets
     * SPAN_INCLUSIVE_INCLUSIVE.
     */
    public static CompactCharacterStyle fromString(String str) throws NumberFormatException {
        // Strip leading spaces first, or the first indexOf would find an empty keyword at index 0.
        str = str.replaceAll("^ +", ""); // remove leading spaces
        // Runs of spaces become one, so each field ends at exactly one separator.
        str = str.replaceAll(" +", " "); // remove repeated spaces
        // The added space ends the last field too, so the same indexOf and substring steps work
        // for it.
        str = str + " ";
        int index1 = str.indexOf(" ");
        Type type = stringToType(str.substring(0, index1));
        // index2 is measured from index1 + 1, not from the start of str, which is why index1 is
        // moved forward by index2 + 1 after each field.
        int index2 = str.substring(index1 + 1).indexOf(" ");
        String value = str.substring(index1 + 1).substring(0, index2);
        // Only types with int or float values are parsed as numbers; a Typeface family name or the
        // "0" placeholder is kept as text only.
        int valueInt = (hasIntValue(type)) ? Integer.parseInt(value) : 0;
        float valueFloat = (hasFloatValue(type)) ? Float.parseFloat(value) : 0.0f;
        // index1 now points at the space after the value field; the same step repeats for start
        // and end.
        index1 += index2 + 1;
        index2 = str.substring(index1 + 1).indexOf(" ");
        int start = Integer.parseInt(str.substring(index1 + 1).substring(0, index2));
        index1 += index2 + 1;
        index2 = str.substring(index1 + 1).indexOf(" ");
        int end = Integer.parseInt(str.substring(index1 + 1).substring(0, index2));
        index1 += index2 + 1;
        int boundaries;
        index2 = str.substring(index1 + 1).indexOf(" ");
        // With four fields nothing is left after end except the added space, indexOf returns -1
        // and the default flag is used.
        if (index2 != -1)
            boundaries = flagToBoundaries(Integer.parseInt(str.substring(index1 + 1).substring(0, index2)));
        else
            boundaries = Spanned.SPAN_INCLUSIVE_INCLUSIVE;
        return new CompactCharacterStyle(type, value, valueInt, valueFloat, start, end, boundaries);
    }

    @Override
    public String toString() {
        // Same field order that fromString reads, e.g. a RelativeSize of 1.5 over 3..7 with
        // SPAN_INCLUSIVE_INCLUSIVE prints "relativesize 1.5 3 7 3".
        return typeToString(type) + " " + value + " " + start + " " + end + " " + boundariesToFlag(boundaries);
    }

    /**
     * True when both styles have the same type and the value that matters for it: the family name
     * for Typeface, valueInt for int types, valueFloat within 0.001 for RelativeSize, and nothing
     * more for value-free types. Invalid never matches, not even another Invalid.
     */
    private boolean equalsTypeAndValue(CompactCharacterStyle style) {
        if (type != style.type)
            return false;
        switch (type) {
            case Typeface:
                return value.equals(style.value);
            case Style:
            case StyleSet:
            case StyleXor:
            case AbsoluteSize:
            case ForegroundColor:
                return (valueInt == style.valueInt);
            case RelativeSize:
                return (Math.abs(valueFloat - style.valueFloat) < 0.001f);
            case Subscript:
            case Superscript:
            case Underline:
            case UnderlineXor:
                return true;
            default:
                return false;
        }
    }

    /**
     * Encodes the flag as two bits: value 2 means the start is inclusive and value 1 means the end
     * is inclusive. Any flag value other than the four constants, for example one with extra bits
     * set, gives 0.
     */
    private static int boundariesToFlag(int boundaries) {
        switch (boundaries) {
            case Spanned.SPAN_EXCLUSIVE_EXCLUSIVE:
                return 0;
            case Spanned.SPAN_EXCLUSIVE_INCLUSIVE:
                return 1;
            case Spanned.SPAN_INCLUSIVE_EXCLUSIVE:
                return 2;
            case Spanned.SPAN_INCLUSIVE_INCLUSIVE:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Inverse of boundariesToFlag; numbers outside 0 to 3 fall back to SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    private static int flagToBoundaries(int flag) {
        switch (flag) {
            case 0:
                return Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            case 1:
                return Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
            case 2:
                return Spanned.SPAN_INCLUSIVE_EXCLUSIVE;
            case 3:
                return Spanned.SPAN_INCLUSIVE_INCLUSIVE;
            default:
                return Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        }
    }

    /**
     * ANDs with 1, which clears the start-inclusive bit and keeps the end bit, e.g.
     * SPAN_INCLUSIVE_INCLUSIVE (3) becomes SPAN_EXCLUSIVE_INCLUSIVE (1). Used when a range's start
     * is moved up to where another style ends.
     */
    private static int exclusiveStartBoundary(int boundaries) {
        return flagToBoundaries(boundariesToFlag(boundaries) & boundariesToFlag(Spanned.SPAN_EXCLUSIVE_INCLUSIVE));
    }

    /**
     * ANDs with 2, which clears the end-inclusive bit, e.g. 3 becomes SPAN_INCLUSIVE_EXCLUSIVE
     * (2). Used when a range's end is moved back to where another style starts.
     */
    private static int exclusiveEndBoundary(int boundaries) {
        return flagToBoundaries(boundariesToFlag(boundaries) & boundariesToFlag(Spanned.SPAN_INCLUSIVE_EXCLUSIVE));
    }

    /**
     * Boundaries for a range made by joining a left range and a right range: the start bit comes
     * from boundaries1 and the end bit from boundaries2. E.g. left SPAN_INCLUSIVE_EXCLUSIVE (2)
     * and right SPAN_EXCLUSIVE_INCLUSIVE (1) give 2 | 1 = 3, SPAN_INCLUSIVE_INCLUSIVE.
     */
    private static int combineBoundaries(int boundaries1, int boundaries2) {
        return flagToBoundaries((boundariesToFlag(boundaries1) & boundariesToFlag(Spanned.SPAN_INCLUSIVE_EXCLUSIVE))
                                | (boundariesToFlag(boundaries2) & boundariesToFlag(Spanned.SPAN_EXCLUSIVE_INCLUSIVE)));
    }

    /**
     * Keeps a side inclusive only when both flags have it inclusive, e.g. 3 and 1 give 1,
     * SPAN_EXCLUSIVE_INCLUSIVE.
     */
    private static int minimalBoundaries(int boundaries1, int boundaries2) {
        return flagToBoundaries(boundariesToFlag(boundaries1) & boundariesToFlag(boundaries2));
    }

    /**
     * Gives SPAN_INCLUSIVE_INCLUSIVE only when one flag is 3 and the other is not 0; otherwise
     * SPAN_EXCLUSIVE_EXCLUSIVE. E.g. 3 and 1 give inclusive on both sides, while 2 and 1, or 3 and
     * 0, give exclusive on both sides.
     */
    private static int minimalSymmetricBoundaries(int boundaries1, int boundaries2) {
        int flag1 = boundariesToFlag(boundaries1);
        int flag2 = boundariesToFlag(boundaries2);
        return (((flag1 == 0x3) && (flag2 > 0x0)) || ((flag2 == 0x3) && (flag1 > 0x0))) ? Spanned.SPAN_INCLUSIVE_INCLUSIVE :
               Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
    }

    /**
     * Reads every CharacterStyle span of the whole Editable into compact styles, in the order
     * getSpans returns them, with each span's own start, end and flags. Span classes not tested
     * below are skipped.
     */
    public static List<CompactCharacterStyle> getCompactCharacterStyles(Editable editable, boolean ignoreEmptyStyles) {
        List<CompactCharacterStyle> styles = new ArrayList<CompactCharacterStyle>();
        // end first bounds the getSpans query and is then reused for each span's own end.
        int end = editable.length();
        CharacterStyle[] characterStyles = editable.getSpans(0, end, CharacterStyle.class);
        for (CharacterStyle characterStyle : characterStyles) {
            int start = editable.getSpanStart(characterStyle);
            end = editable.getSpanEnd(characterStyle);
            // Zero-length spans are dropped only on request; otherwise they are kept with start
            // equal to end.
            if (ignoreEmptyStyles && start == end)
                continue;
            // Matching is by exact runtime class, so an instance of any subclass not named here is
            // skipped.
            Class c = characterStyle.getClass();
            int boundaries = editable.getSpanFlags(characterStyle);
            if (c.equals(TypefaceSpan.class)) {
                String value = ((TypefaceSpan) characterStyle).getFamily();
                // Families containing a space are dropped, because the line format splits fields
                // on spaces and fromString could not read such a name back.
                if (!value.contains(" "))
                    styles.add(new CompactCharacterStyle(Type.Typeface, value, start, end, boundaries));
            } else if (c.equals(TypefaceSpanSet.class)) {
                // Both this class and TypefaceSpan become Type.Typeface, so the compact form does
                // not record which of the two it was.
                String value = ((TypefaceSpanSet) characterStyle).getFamily();
                if (!value.contains(" "))
                    styles.add(new CompactCharacterStyle(Type.Typeface, value, start, end, boundaries));
            } else if (c.equals(StyleSpan.class)) {
                int value = ((StyleSpan) characterStyle).getStyle();
                styles.add(new CompactCharacterStyle(Type.Style, value, start, end, boundaries));
            } else if (c.equals(StyleSpanSet.class)) {
                int value = ((StyleSpanSet) characterStyle).getStyle();
                styles.add(new CompactCharacterStyle(Type.StyleSet, value, start, end, boundaries));
            } else if (c.equals(StyleSpanXor.class)) {
                int value = ((StyleSpanXor) characterStyle).getStyle();
                styles.add(new CompactCharacterStyle(Type.StyleXor, value, start, end, boundaries));
            } else if (c.equals(AbsoluteSizeSpan.class)) {
                int value = ((AbsoluteSizeSpan) characterStyle).getSize();
                styles.add(new CompactCharacterStyle(Type.AbsoluteSize, value, start, end, boundaries));
            } else if (c.equals(RelativeSizeSpan.class)) {
                // The float factor goes through the float constructor, which also fills value with
                // its text.
                float value = ((RelativeSizeSpan) characterStyle).getSizeChange();
                styles.add(new CompactCharacterStyle(Type.RelativeSize, value, start, end, boundaries));
            } else if (c.equals(ForegroundColorSpan.class)) {
                int value = ((ForegroundColorSpan) characterStyle).getForegroundColor();
                styles.add(new CompactCharacterStyle(Type.ForegroundColor, value, start, end, boundaries));
            } else if (c.equals(SubscriptSpan.class))
                styles.add(new CompactCharacterStyle(Type.Subscript, start, end, boundaries));
            else if (c.equals(SuperscriptSpan.class))
                styles.add(new CompactCharacterStyle(Type.Superscript, start, end, boundaries));
            else if (c.equals(UnderlineSpan.class))
                styles.add(new CompactCharacterStyle(Type.Underline, start, end, boundaries));
            else if (c.equals(UnderlineSpanXor.class))
                styles.add(new CompactCharacterStyle(Type.UnderlineXor, start, end, boundaries));
        }
        // null rather than an empty list when no span was recognized or the text has none.
        return (styles.size() > 0) ? styles : null;
    }

    /**
     * Removes the range start..end from every Typeface style that overlaps or touches it and keeps
     * every other style unchanged. A style that reaches past either side keeps that outer part as
     * a new style with the same family: clearing 3..6 from 0..10 gives 0..3 and 6..10. A style
     * that lies wholly inside the cleared range disappears.
     */
    public static List<CompactCharacterStyle> clearFamiliesCompactCharacterStyles(List<CompactCharacterStyle> styles, int start, int end, boolean ignoreEmptyStyles) {
        List<CompactCharacterStyle> newStyles = new ArrayList<CompactCharacterStyle>();
        if (styles != null && styles.size() > 0) {
            for (CompactCharacterStyle style : styles) {
                // The test uses <= and >=, so a style that only touches the range, e.g. 0..3
                // against 3..6, is also split; here that yields the left piece 0..3 with new
                // boundaries.
                if (style.type == Type.Typeface && end >= style.start && start <= style.end) {
                    // Left piece style.start..start, closed at the cut with
                    // SPAN_INCLUSIVE_EXCLUSIVE. When style.start equals start the piece is empty
                    // and is kept only if ignoreEmptyStyles is false.
                    if (style.start <= start && (!ignoreEmptyStyles || style.start != start))
                        newStyles.add(new CompactCharacterStyle(style.type, style.value, style.valueInt, style. valueFloat, style.start, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE));
                    // Right piece end..style.end, open at the cut with SPAN_EXCLUSIVE_INCLUSIVE.
                    // The original boundaries are not carried over to either piece.
                    if (end <= style.end && (!ignoreEmptyStyles || end != style.end))
                        newStyles.add(new CompactCharacterStyle(style.type, style.value, style.valueInt, style.valueFloat, end, style.end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE));
                } else
                    newStyles.add(style);
            }
        }
        // null when the input was null or empty, or when every style was removed.
        return (newStyles.size() > 0) ? newStyles : null;
    }

    /**
     * Same cut as clearFamiliesCompactCharacterStyles, but it applies to every type except
     * Typeface, so font family is the only thing that survives inside start..end.
     */
    public static List<CompactCharacterStyle> clearStylesCompactCharacterStyles(List<CompactCharacterStyle> styles, int start, int end, boolean ignoreEmptyStyles) {
        List<CompactCharacterStyle> newStyles = new ArrayList<CompactCharacterStyle>();
        if (styles != null && styles.size() > 0) {
            for (CompactCharacterStyle style : styles) {
                // Strictly outside the range, i.e. not even touching, means the style is kept as
                // it is.
                if (style.type == Type.Typeface || end < style.start || start > style.end) {
                    newStyles.add(style);
                    continue;
                }
                if (style.start <= start && (!ignoreEmptyStyles || style.start != start))
                    newStyles.add(new CompactCharacterStyle(style.type, style.value, style.valueInt, style.valueFloat, style.start, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE));
                if (end <= style.end && (!ignoreEmptyStyles || end != style.end))
                    newStyles.add(new CompactCharacterStyle(style.type, style.value, style.valueInt, style.valueFloat, end, style.end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE));
            }
        }
        return (newStyles.size() > 0) ? newStyles : null;
    }

    /**
     * Same cut again, limited to AbsoluteSize and RelativeSize, so only size styles are removed
     * from start..end.
     */
    public static List<CompactCharacterStyle> clearSizeStylesCompactCharacterStyles(List<CompactCharacterStyle> styles, int start, int end, boolean ignoreEmptyStyles) {
        List<CompactCharacterStyle> newStyles = new ArrayList<CompactCharacterStyle>();
        if (styles != null && styles.size() > 0) {
            for (CompactCharacterStyle style : styles) {
                if ((style.type != Type.AbsoluteSize && style.type != Type.RelativeSize) || end < style.start || start > style.end) {
                    newStyles.add(style);
                    continue;
                }
                if (style.start <= start && (!ignoreEmptyStyles || style.start != start))
                    newStyles.add(new CompactCharacterStyle(style.type, style.value, style.valueInt, style.valueFloat, style.start, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE));
                if (end <= style.end && (!ignoreEmptyStyles || end != style.end))
                    newStyles.add(new CompactCharacterStyle(style.type, style.value, style.valueInt, style.valueFloat, end, style.end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE));
            }
        }
        return (newStyles.size() > 0) ? newStyles : null;
    }

    /**
     * Runs a fixed order of in-place passes over the array: drop neutral styles, cancel matching
     * sub/superscript pairs and adjust same-range relative sizes, trim styles covered by stronger
     * later ones, merge touching or overlapping equal styles, then drop covered duplicates and
     * combine XOR or relative-size styles over the same range. Entries are only marked Invalid,
     * never removed, so indices stay valid across passes. Several inner loops look only forward
     * from ia, so for each pair only the later entry can override the earlier one.
     */
    private static void cleanUpCompactCharacterStylesFirstPart(CompactCharacterStyle[] styles) {
        int ia;
        // First, remove duplicate or zero styles, desambiguate sub/superscript styles and desambiguate relative size styles
        for (ia = 0; ia < styles.length; ia++) {
            // Remove neutral styles
            if ((((styles[ia].type == Type.Style) || (styles[ia].type == Type.StyleXor)) && (styles[ia].valueInt == Typeface.NORMAL)) ||
                ((styles[ia].type == Type.RelativeSize) && (Math.abs(styles[ia].valueFloat - 1.0f) < 0.001f)))
                styles[ia].type = Type.Invalid; // to be removed
        }
        // For each sub- or superscript style, the first later opposite style over the same range
        // cancels both. If the style survives, later duplicates of it over that range are removed.
        // iterationCount counts the entries removed, two for a cancelled pair and one per
        // duplicate.
        for (ia = 0; ia < styles.length - 1; ia++) {
            // Desambiguate sub/superscript styles
            if ((styles[ia].type == Type.Subscript) || (styles[ia].type == Type.Superscript)) {
                Type type = (styles[ia].type == Type.Subscript) ? Type.Superscript : Type.Subscript;
                int iterationCount = 0;
                // The loop ends as soon as ia is marked, so at most one opposite style pairs with
                // it.
                for (int ib = ia + 1; (styles[ia].type != Type.Invalid) && (ib < styles.length); ib++)
                    if ((styles[ib].type == type) && (styles[ib].start == styles[ia].start) && (styles[ib].end == styles[ia].end)) {
                        styles[ia].type = Type.Invalid; // to be removed
                        iterationCount++;
                        styles[ib].type = Type.Invalid; // to be removed
                        iterationCount++;
                    }
                if (styles[ia].type != Type.Invalid)
                    for (int ib = ia + 1; (ib < styles.length); ib++)
                        if ((styles[ib].type == styles[ia].type) && (styles[ib].start == styles[ia].start) && (styles[ib].end == styles[ia].end)) {
                            styles[ib].type = Type.Invalid; // to be removed
                            iterationCount++;
                        }
                // For each RelativeSize style over exactly that range and below about 0.91, the
                // factor is multiplied by 1.1 once per counted removal while it stays under 1.001.
                // The count is shared, so it is used up across such size styles in list order.
                for (int ib = 0; (iterationCount > 0) && (ib < styles.length); ib++)
                    if ((styles[ib].type == Type.RelativeSize) && (styles[ib].start == styles[ia].start) && (styles[ib].end == styles[ia].end) &&
                        (styles[ib].valueFloat * 1.1f < 1.001f)) {
                        // E.g. two removals and a factor of 0.8264 give 0.909 and then 0.9999.
                        // That is within 0.001 of 1, so the size style is removed as well.
                        do {
                            styles[ib].valueFloat *= 1.1f;
                            iterationCount--;
                        } while ((iterationCount > 0) && (styles[ib].valueFloat * 1.1f < 1.001f));
                        if (Math.abs(styles[ib].valueFloat - 1.0f) < 0.001f)
                            styles[ib].type = Type.Invalid; // to be removed
                        else
                            styles[ib].value = Float.toString(styles[ib].valueFloat);
                    }
            }
        }
        // Trim styles overridden by set, absolute size and underline styles
        for (ia = 0; ia < styles.length - 1; ia++) {
            // A later StyleSet that covers a Style or StyleXor entirely removes it. One that
            // covers its left part moves its start to the StyleSet's end, and one that covers its
            // right part moves its end to the StyleSet's start. A StyleSet strictly inside neither
            // changes it.
            if ((styles[ia].type == Type.Style) || (styles[ia].type == Type.StyleXor))
                for (int ib = ia + 1; (styles[ia].type != Type.Invalid) && (ib < styles.length); ib++) {
                    // E.g. Style 2..8 with a later StyleSet 0..9 is removed, while a later
                    // StyleSet 0..5 trims it to 5..8 with an exclusive start.
                    if ((styles[ib].type == Type.StyleSet) && (styles[ib].start <= styles[ia].start) && (styles[ib].end >= styles[ia].end))
                        styles[ia].type = Type.Invalid; // to be removed
                    else if ((styles[ib].type == Type.StyleSet) && (styles[ib].start <= styles[ia].start) && (styles[ib].end > styles[ia].start)) {
                        // The moved start now borders the StyleSet, so the start becomes exclusive
                        // and the end keeps its old bit.
                        styles[ia].start = styles[ib].end;
                        styles[ia].boundaries = exclusiveStartBoundary(styles[ia].boundaries);
                    } else if ((styles[ib].type == Type.StyleSet) && (styles[ib].start < styles[ia].end) && (styles[ib].end >= styles[ia].end)) {
                        // The same trim on the right side: the end moves back to the StyleSet's
                        // start and becomes exclusive.
                        styles[ia].end = styles[ib].start;
                        styles[ia].boundaries = exclusiveEndBoundary(styles[ia].boundaries);
                    }
                }
            // The same trimming of a RelativeSize by a later AbsoluteSize that covers it wholly or
            // on one side.
            if (styles[ia].type == Type.RelativeSize)
                for (int ib = ia + 1; (styles[ia].type != Type.Invalid) && (ib < styles.length); ib++) {
                    if ((styles[ib].type == Type.AbsoluteSize) && (styles[ib].start <= styles[ia].start) && (styles[ib].end >= styles[ia].end))
                        styles[ia].type = Type.Invalid; // to be removed
                    else if ((styles[ib].type == Type.AbsoluteSize) && (styles[ib].start <= styles[ia].start) && (styles[ib].end > styles[ia].start)) {
                        styles[ia].start = styles[ib].end;
                        styles[ia].boundaries = exclusiveStartBoundary(styles[ia].boundaries);
                    } else if ((styles[ib].type == Type.AbsoluteSize) && (styles[ib].start < styles[ia].end) && (styles[ib].end >= styles[ia].end)) {
                        styles[ia].end = styles[ib].start;
                        styles[ia].boundaries = exclusiveEndBoundary(styles[ia].boundaries);
                    }
                }
            // The same trimming of an UnderlineXor by a later Underline.
            if (styles[ia].type == Type.UnderlineXor)
                for (int ib = ia + 1; (styles[ia].type != Type.Invalid) && (ib < styles.length); ib++) {
                    if ((styles[ib].type == Type.Underline) && (styles[ib].start <= styles[ia].start) && (styles[ib].end >= styles[ia].end))
                        styles[ia].type = Type.Invalid; // to be removed
                    else if ((styles[ib].type == Type.Underline) && (styles[ib].start <= styles[ia].start) && (styles[ib].end > styles[ia].start)) {
                        styles[ia].start = styles[ib].end;
                        styles[ia].boundaries = exclusiveStartBoundary(styles[ia].boundaries);
                    } else if ((styles[ib].type == Type.Underline) && (styles[ib].start < styles[ia].end) && (styles[ib].end >= styles[ia].end)) {
                        styles[ia].end = styles[ib].start;
                        styles[ia].boundaries = exclusiveEndBoundary(styles[ia].boundaries);
                    }
                }
        }
        // Remove undesired style splitting
        for (ia = 0; ia < styles.length - 1; ia++) {
            // Remove overlaping, equaling and jointed styles
            if ((styles[ia].type == Type.Typeface) || (styles[ia].type == Type.AbsoluteSize) || (styles[ia].type == Type.ForegroundColor) ||
                (styles[ia].type == Type.Underline) || (styles[ia].type == Type.StyleSet))
                for (int ib = ia + 1; (ib < styles.length) && (styles[ib].equalsTypeAndValue(styles[ia]) || (styles[ib].type == Type.Invalid)); ib++) {
                    // The loop only walks a run of consecutive entries that are equal to ia or
                    // already Invalid and stops at the first other entry, so equal styles with
                    // something else between them are not merged here. This line skips the Invalid
                    // entries in the run.
                    if (!styles[ib].equalsTypeAndValue(styles[ia])) continue;
                    // Checked first, so an identical range is treated as a duplicate inside ia and
                    // removed.
                    if ((styles[ib].start >= styles[ia].start) && (styles[ib].end <= styles[ia].end)) // equal or inside
                        styles[ib].type = Type.Invalid; // to be removed
                    else if ((styles[ib].start <= styles[ia].start) && (styles[ib].end >= styles[ia].end)) { // contains
                        // ib covers ia, so ia takes ib's whole range and its boundaries, and ib is
                        // removed.
                        styles[ib].type = Type.Invalid; // to be removed
                        styles[ia].start = styles[ib].start;
                        styles[ia].end = styles[ib].end;
                        styles[ia].boundaries = styles[ib].boundaries;
                    } else if ((styles[ib].start < styles[ia].start) && (styles[ib].end >= styles[ia].start)) { // overlaping in left side
                        // ib.end >= ia.start also catches ranges that only touch. E.g. ia 5..9 and
                        // ib 2..5 give ia 2..9, with the start bit from ib and the end bit from
                        // ia.
                        styles[ib].type = Type.Invalid; // to be removed
                        styles[ia].start = styles[ib].start;
                        styles[ia].boundaries = combineBoundaries(styles[ib].boundaries, styles[ia].boundaries);
                    } else if ((styles[ib].start <= styles[ia].end) && (styles[ib].end > styles[ia].end)) { // overlaping in right side
                        // Mirror case, e.g. ia 2..5 and ib 4..9 give 2..9, with the start bit from
                        // ia and the end bit from ib.
                        styles[ib].type = Type.Invalid; // to be removed
                        styles[ia].end = styles[ib].end;
                        styles[ia].boundaries = combineBoundaries(styles[ia].boundaries, styles[ib].boundaries);
                    }
                }
            // The same merging for Style entries with the same valueInt. The run may hold Style
            // entries with other values, which are passed over instead of ending the scan.
            if (styles[ia].type == Type.Style) {
                // Remove overlaping, equaling and jointed styles of the same type
                for (int ib = ia + 1; (ib < styles.length) && ((styles[ib].type == Type.Style) || (styles[ib].type == Type.Invalid)); ib++) {
                    // Only equal style bits merge; e.g. a bold Style next to an italic Style stays
                    // separate.
                    if ((styles[ib].type == Type.Style) && (styles[ib].valueInt ==styles[ia].valueInt)) {
                        if ((styles[ib].start >= styles[ia].start) && (styles[ib].end <= styles[ia].end))
                            styles[ib].type = Type.Invalid; // to be removed
                        else if ((styles[ib].start <= styles[ia].start) && (styles[ib].end >= styles[ia].end)) { // contains
                            styles[ib].type = Type.Invalid; // to be removed
                            styles[ia].start = styles[ib].start;
                            styles[ia].end = styles[ib].end;
                            styles[ia].boundaries = styles[ib].boundaries;
                        } else if ((styles[ib].start < styles[ia].start) && (styles[ib].end >= styles[ia].start)) { // overlaping in left side
                            styles[ib].type = Type.Invalid; // to be removed
                            styles[ia].start = styles[ib].start;
                            styles[ia].boundaries = combineBoundaries(styles[ib].boundaries, styles[ia].boundaries);
                        } else if ((styles[ib].start <= styles[ia].end) && (styles[ib].end > styles[ia].end)) { // overlaping in right side
                            styles[ib].type = Type.Invalid; // to be removed
                            styles[ia].end = styles[ib].end;
                            styles[ia].boundaries = combineBoundaries(styles[ia].boundaries, styles[ib].boundaries);
                        }
                    }
                }
            }
            // A StyleSet removes Style entries with the same valueInt that lie inside it, scanning
            // only the run of Style or Invalid entries right after it.
            if (styles[ia].type == Type.StyleSet)
                // Remove equaling and inside styles of the same type
                for (int ib = ia + 1; (ib < styles.length) && ((styles[ib].type == Type.Style) || (styles[ib].type == Type.Invalid)); ib++)
                    if ((styles[ib].type == Type.Style) && (styles[ib].valueInt ==styles[ia].valueInt) && (styles[ib].start >= styles[ia].start) && (styles[ib].end <= styles[ia].end))
                        styles[ib].type = Type.Invalid; // to be removed
        }
        // Second iteration to maybe remove duplicate styles, desambiguate sub/superscript styles and desambiguate relative size styles
        for (ia = 0; ia < styles.length - 1; ia++) {
            // A later style of the same type that covers ia removes ia. Only the type is compared,
            // not the value: a later Typeface "serif" over 0..10 removes an earlier "monospace"
            // over 2..5.
            if ((styles[ia].type == Type.Typeface) || (styles[ia].type == Type.AbsoluteSize) || (styles[ia].type == Type.ForegroundColor) || (styles[ia].type == Type.Underline))
                // Maybe remove duplicate styles
                for (int ib = ia + 1; (styles[ia].type != Type.Invalid) && (ib < styles.length); ib++) {
                    if ((styles[ib].type == styles[ia].type) && (styles[ib].start <= styles[ia].start) && (styles[ib].end >= styles[ia].end))
                        styles[ia].type = Type.Invalid; // to be removed
                }
            // For Style and StyleSet the covering later entry must also have the same valueInt.
            if ((styles[ia].type == Type.Style) || (styles[ia].type == Type.StyleSet))
                // Maybe remove duplicate styles
                for (int ib = ia + 1; (styles[ia].type != Type.Invalid) && (ib < styles.length); ib++) {
                    if ((styles[ib].type == styles[ia].type) && (styles[ib].valueInt == styles[ia].valueInt) && (styles[ib].start <= styles[ia].start) && (styles[ib].end >= styles[ia].end))
                        styles[ia].type = Type.Invalid; // to be removed
                }
            // Combines StyleXor entries over exactly the same range into the later one by XOR of
            // their bits, scanning forward from ia.
            if (styles[ia].type == Type.StyleXor)
                // Desambiguate style styles
                for (int ib = ia + 1; (styles[ia].type != Type.Invalid) && (ib < styles.length); ib++) {
                    // The scan stops at the first Style or StyleSet that overlaps ia, so XORs are
                    // combined only when no such entry sits between them in the list.
                    if ((styles[ib].type == Type.Style) || (styles[ib].type == Type.StyleSet))
                        if ((styles[ib].start < styles[ia].end) && (styles[ib].end > styles[ia].start))
                            break; // statement found; we should stop now
                    // E.g. XOR with Typeface.BOLD (1) and a later XOR with BOLD_ITALIC (3) leave
                    // one XOR with 1 ^ 3 = 2, ITALIC. Equal bits give 0, NORMAL, and both entries
                    // are removed.
                    if ((styles[ib].type == Type.StyleXor) && (styles[ib].start == styles[ia].start) && (styles[ib].end == styles[ia].end)) {
                        styles[ia].type = Type.Invalid; // to be removed
                        styles[ib].valueInt ^= styles[ia].valueInt;
                        if (styles[ib].valueInt == Typeface.NORMAL)
                            styles[ib].type = Type.Invalid; // to be removed
                        else {
                            styles[ib].value = Integer.toString(styles[ib].valueInt);
                            // The combined range keeps a side inclusive only if both had it
                            // inclusive.
                            styles[ib].boundaries = minimalBoundaries(styles[ia].boundaries, styles[ib].boundaries);
                        }
                    }
                }
            // Two UnderlineXor entries over exactly the same range cancel each other, unless an
            // overlapping Underline comes first in the scan.
            if (styles[ia].type == Type.UnderlineXor)
                // Desambiguate underline styles
                for (int ib = ia + 1; (styles[ia].type != Type.Invalid) && (ib < styles.length); ib++) {
                    if ((styles[ib].type == Type.Underline) && (styles[ib].start < styles[ia].end) && (styles[ib].end > styles[ia].start))
                        break; // statement found; we should stop now
                    // Both are removed; there is no value to combine.
                    if ((styles[ib].type == Type.UnderlineXor) && (styles[ib].start == styles[ia].start) && (styles[ib].end == styles[ia].end)) {
                        styles[ia].type = Type.Invalid; // to be removed
                        styles[ib].type = Type.Invalid; // to be removed
                    }
                }
            // Two RelativeSize entries over exactly the same range become one entry with the
            // product of their factors, unless an overlapping AbsoluteSize comes first in the
            // scan.
            if (styles[ia].type == Type.RelativeSize) {
                // Desambiguate size styles
                for (int ib = ia + 1; (styles[ia].type != Type.Invalid) && (ib < styles.length); ib++) {
                    if ((styles[ib].type == Type.AbsoluteSize) && (styles[ib].start < styles[ia].end) && (styles[ib].end > styles[ia].start))
                        break; // statement found; we should stop now
                    if ((styles[ib].type == Type.RelativeSize) && (styles[ib].start == styles[ia].start) && (styles[ib].end == styles[ia].end)) {
                        styles[ia].type = Type.Invalid; // to be removed
                        // The product is clamped to 0.15..5.0, e.g. 4.0 and 3.0 give 5.0, and 2.0
                        // and 0.5 give 1.0, which then removes both entries.
                        styles[ib].valueFloat = Math.min(Math.max(styles[ia].valueFloat * styles[ib].valueFloat, 0.15f), 5.0f);
                        if (Math.abs(styles[ib].valueFloat - 1.0f) < 0.001f)
                            styles[ib].type = Type.Invalid; // to be removed
                        else {
                            styles[ib].value = Float.toString(styles[ib].valueFloat);
                            styles[ib].boundaries = minimalBoundaries(styles[ia].boundaries, styles[ib].boundaries);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after the first part and needs the text. It merges or cancels XOR and relative-size
     * styles that share an endpoint or touch, then removes some kinds of style whose whole range
     * is blank text. It uses the same forward scans and Invalid marks as the first part.
     */
    private static void cleanUpCompactCharacterStylesSecondPart(CompactCharacterStyle[] styles, String text) {
        for (int ia = 0; ia < styles.length - 1; ia++) {
            // StyleXor entries with the same bits that share a start or an end, or that touch end
            // to start, are reduced to one entry, the later one.
            if (styles[ia].type == Type.StyleXor)
                // Desambiguate style styles
                for (int ib = ia + 1; (styles[ia].type != Type.Invalid) && (ib < styles.length); ib++) {
                    if (((styles[ib].type == Type.Style) || (styles[ib].type == Type.StyleSet)) && (styles[ib].start < styles[ia].end) && (styles[ib].end > styles[ia].start))
                        break; // statement found; we should stop now
                    // The endpoint test covers four shapes handled below; ranges that overlap
                    // without a shared endpoint are left alone.
                    if ((styles[ib].type == Type.StyleXor) && (styles[ib].valueInt == styles[ia].valueInt)) {
                        if ((styles[ib].start == styles[ia].start) || (styles[ib].end == styles[ia].end) ||
                            (styles[ib].start == styles[ia].end) || (styles[ib].end == styles[ia].start)){
                            styles[ia].type = Type.Invalid; // to be removed
                            // The same bits toggled twice over the same range cancel, so both
                            // entries go.
                            if ((styles[ib].start == styles[ia].start) && (styles[ib].end == styles[ia].end))
                                styles[ib].type = Type.Invalid; // to be removed
                            else if (styles[ib].start == styles[ia].start) {
                                // Shared start: the text toggled twice is unchanged, and only the
                                // stretch between the two ends is toggled once. E.g. ia 0..10 and
                                // ib 0..4 leave ib as 4..10.
                                int begin = Math.min(styles[ib].end, styles[ia].end);
                                int end = Math.max(styles[ib].end, styles[ia].end);
                                styles[ib].start = begin;
                                styles[ib].end = end;
                                styles[ib].boundaries = minimalSymmetricBoundaries(styles[ia].boundaries, styles[ib].boundaries);
                            } else if (styles[ib].end == styles[ia].end) {
                                // Shared end: e.g. ia 2..10 and ib 6..10 leave ib as 2..6, the
                                // part covered only once.
                                int begin = Math.min(styles[ib].start, styles[ia].start);
                                int end = Math.max(styles[ib].start, styles[ia].start);
                                styles[ib].start = begin;
                                styles[ib].end = end;
                                styles[ib].boundaries = minimalSymmetricBoundaries(styles[ia].boundaries, styles[ib].boundaries);
                            } else if (styles[ib].start == styles[ia].end) {
                                // ia ends where ib starts: they join into one range, e.g. 0..4 and
                                // 4..9 give 0..9, with the start bit from ia and the end bit from
                                // ib.
                                styles[ib].start = styles[ia].start;
                                styles[ib].boundaries = combineBoundaries(styles[ia].boundaries, styles[ib].boundaries);
                            } else if (styles[ib].end == styles[ia].start) {
                                // ib ends where ia starts: e.g. ib 0..5 and ia 5..9 give 0..9,
                                // with the start bit from ib and the end bit from ia.
                                styles[ib].end = styles[ia].end;
                                styles[ib].boundaries = combineBoundaries(styles[ib].boundaries, styles[ia].boundaries);
                            }
                        }
                    }
                }
            // The same reduction for UnderlineXor, which carries no value, so any two that share
            // an endpoint or touch are reduced.
            if (styles[ia].type == Type.UnderlineXor)
                // Desambiguate underline styles
                for (int ib = ia + 1; (styles[ia].type != Type.Invalid) && (ib < styles.length); ib++) {
                    if ((styles[ib].type == Type.Underline) && (styles[ib].start < styles[ia].end) && (styles[ib].end > styles[ia].start))
                        break; // statement found; we should stop now
                    if (styles[ib].type == Type.UnderlineXor) {
                        if ((styles[ib].start == styles[ia].start) || (styles[ib].end == styles[ia].end) ||
                            (styles[ib].start == styles[ia].end) || (styles[ib].end == styles[ia].start)){
                            styles[ia].type = Type.Invalid; // to be removed
                            if ((styles[ib].start == styles[ia].start) && (styles[ib].end == styles[ia].end))
                                styles[ib].type = Type.Invalid; // to be removed
                            else if (styles[ib].start == styles[ia].start) {
                                int begin = Math.min(styles[ib].end, styles[ia].end);
                                int end = Math.max(styles[ib].end, styles[ia].end);
                                styles[ib].start = begin;
                                styles[ib].end = end;
                                styles[ib].boundaries = minimalSymmetricBoundaries(styles[ia].boundaries, styles[ib].boundaries);
                            } else if (styles[ib].end == styles[ia].end) {
                                int begin = Math.min(styles[ib].start, styles[ia].start);
                                int end = Math.max(styles[ib].start, styles[ia].start);
                                styles[ib].start = begin;
                                styles[ib].end = end;
                                styles[ib].boundaries = minimalSymmetricBoundaries(styles[ia].boundaries, styles[ib].boundaries);
                            } else if (styles[ib].start == styles[ia].end) {
                                styles[ib].start = styles[ia].start;
                                styles[ib].boundaries = combineBoundaries(styles[ia].boundaries, styles[ib].boundaries);
                            } else if (styles[ib].end == styles[ia].start) {
                                styles[ib].end = styles[ia].end;
                                styles[ib].boundaries = combineBoundaries(styles[ib].boundaries, styles[ia].boundaries);
                            }
                        }
                    }
                }
            // Relative sizes that share an endpoint and multiply to about 1 cancel over their
            // common part; touching ones with the same factor join into one range.
            if (styles[ia].type == Type.RelativeSize) {
                // Desambiguate size styles
                for (int ib = ia + 1; (styles[ia].type != Type.Invalid) && (ib < styles.length); ib++) {
                    if ((styles[ib].type == Type.AbsoluteSize) && (styles[ib].start < styles[ia].end) && (styles[ib].end > styles[ia].start))
                        break; // statement found; we should stop now
                    if (styles[ib].type == Type.RelativeSize) {
                        // E.g. 2.0 and 0.5 qualify because 2.0 * 0.5 is within 0.001 of 1.
                        if (((styles[ib].start == styles[ia].start) || (styles[ib].end == styles[ia].end)) &&
                            (Math.abs(styles[ia].valueFloat * styles[ib].valueFloat - 1.0f) < 0.001f)) {
                            styles[ia].type = Type.Invalid; // to be removed
                            if ((styles[ib].start == styles[ia].start) && (styles[ib].end == styles[ia].end))
                                styles[ib].type = Type.Invalid; // to be removed
                            else if (styles[ib].start == styles[ia].start) {
                                // Shared start: what is left is the stretch between the two ends,
                                // with the factor of the longer entry. E.g. ia 0..10 at 2.0 and ib
                                // 0..4 at 0.5 leave ib as 4..10 at 2.0.
                                int sizeEnd = Math.min(styles[ib].end, styles[ia].end);
                                int endEnd = Math.max(styles[ib].end, styles[ia].end);
                                if (styles[ib].end < styles[ia].end) {
                                    styles[ib].valueFloat = styles[ia].valueFloat;
                                    styles[ib].value = styles[ia].value;
                                }
                                styles[ib].start = sizeEnd;
                                styles[ib].end = endEnd;
                                styles[ib].boundaries = minimalSymmetricBoundaries(styles[ia].boundaries, styles[ib].boundaries);
                            } else {
                                // Shared end: the stretch between the two starts, again with the
                                // longer entry's factor. E.g. ia 0..10 at 2.0 and ib 6..10 at 0.5
                                // leave ib as 0..6 at 2.0.
                                int sizeStart = Math.min(styles[ib].start, styles[ia].start);
                                int endStart = Math.max(styles[ib].start, styles[ia].start);
                                if (styles[ib].start > styles[ia].start) {
                                    styles[ib].valueFloat = styles[ia].valueFloat;
                                    styles[ib].value = styles[ia].value;
                                }
                                styles[ib].start = sizeStart;
                                styles[ib].end = endStart;
                                styles[ib].boundaries = minimalSymmetricBoundaries(styles[ia].boundaries, styles[ib].boundaries);
                            }
                        } else if ((styles[ib].start == styles[ia].end) && (Math.abs(styles[ia].valueFloat - styles[ib].valueFloat) < 0.001f)) {
                            // Touching with equal factors, ia ending where ib starts: e.g. 0..3
                            // and 3..8, both 1.5, become one 0..8 entry.
                            styles[ia].type = Type.Invalid; // to be removed
                            styles[ib].start = styles[ia].start;
                            styles[ib].boundaries = combineBoundaries(styles[ia].boundaries, styles[ib].boundaries);
                        } else if ((styles[ib].end == styles[ia].start) && (Math.abs(styles[ia].valueFloat - styles[ib].valueFloat) < 0.001f)) {
                            // Mirror case, where ib ends where ia starts.
                            styles[ia].type = Type.Invalid; // to be removed
                            styles[ib].end = styles[ia].end;
                            styles[ib].boundaries = combineBoundaries(styles[ib].boundaries, styles[ia].boundaries);
                        }
                    }
                }
            }
        }
        // Remove styles that cover only blank characters
        String temps = text.replaceAll("[\u00A0\u2000-\u200A\u202F\u205F\n]", " ");
        // temps turns no-break space, the U+2000..U+200A spaces, U+202F, U+205F and newline into a
        // plain space, one character for one, so indices into temps match indices into text. The
        // length check guards that before any indexing.
        int length = temps.length();
        if (length == text.length()) {
            for (int ia = 0; ia < styles.length; ia++) {
                // Only these types are removed over blank text; size, underline and UnderlineXor
                // styles are kept even where they cover only spaces.
                if ((styles[ia].type == Type.Typeface) || (styles[ia].type == Type.Style) || (styles[ia].type == Type.StyleSet) ||
                    (styles[ia].type == Type.StyleXor) || (styles[ia].type == Type.ForegroundColor) || (styles[ia].type == Type.Subscript) ||
                    (styles[ia].type == Type.Superscript)) {
                    int start = styles[ia].start;
                    boolean allBlank = true;
                    // The check runs from start up to end, stopping at the text length and at the
                    // first non-blank character. A zero-length range, or one that starts at or
                    // past the end of the text, checks nothing and is therefore removed.
                    while (allBlank && ((start < styles[ia].end) && (start < length)))
                        allBlank &= (temps.charAt(start++) == ' ');
                    if (allBlank)
                        styles[ia].type = Type.Invalid; // to be removed
                }
            }
        }
    }

    /**
     * Runs only the first cleanup part, which needs no text; readCompactCharacterStylesFromFile
     * uses this form.
     */
    public static List<CompactCharacterStyle> cleanUpCompactCharacterStyles(List<CompactCharacterStyle> styles) {
        List<CompactCharacterStyle> newStyles = new ArrayList<CompactCharacterStyle>();
        if (styles != null && styles.size() > 0) {
            // The array holds the list's own objects, so cleanup changes the caller's styles in
            // place, including their type, range and value.
            CompactCharacterStyle[] compactCharacterStyles = styles.toArray(new CompactCharacterStyle[0]);
            cleanUpCompactCharacterStylesFirstPart(compactCharacterStyles);
            for (CompactCharacterStyle style : compactCharacterStyles)
                if (style.type != Type.Invalid)
                    newStyles.add(style);
        }
        return (newStyles.size() > 0) ? newStyles : null;
    }

    /**
     * Runs both cleanup parts. A null or empty text gives null even when styles is not empty, so
     * no style is returned in that case.
     */
    public static List<CompactCharacterStyle> cleanUpCompactCharacterStyles(List<CompactCharacterStyle> styles, String text) {
        List<CompactCharacterStyle> newStyles = new ArrayList<CompactCharacterStyle>();
        if (styles != null && styles.size() > 0 && text != null && !text.isEmpty()) {
            CompactCharacterStyle[] compactCharacterStyles = styles.toArray(new CompactCharacterStyle[0]);
            cleanUpCompactCharacterStylesFirstPart(compactCharacterStyles);
            cleanUpCompactCharacterStylesSecondPart(compactCharacterStyles, text);
            for (CompactCharacterStyle style : compactCharacterStyles)
                if (style.type != Type.Invalid)
                    newStyles.add(style);
        }
        return (newStyles.size() > 0) ? newStyles : null;
    }

    /**
     * Adds one span per compact style, in list order and with each style's own boundaries, and
     * returns the same Editable. Spans already on the Editable stay.
     */
    public static Editable applyCompactCharacterStyles(Editable editable, boolean resetStyle, List<CompactCharacterStyle> styles, boolean ignoreEmptyStyles) {
        int length = editable.length();
        // With resetStyle a StyleSpanXorInit with Typeface.ITALIC is set over the whole text
        // before the styles, so it comes first among the spans added here.
        if (resetStyle)
            editable.setSpan(new StyleSpanXorInit(Typeface.ITALIC), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        if (styles != null && styles.size() > 0)
            for (CompactCharacterStyle style : styles) {
                // A style outside 0..length, e.g. one read from a file for longer text, is skipped
                // instead of passed to setSpan. Empty styles are skipped only on request.
                if ((style.start < 0) || (style.start > length) || (style.end < 0) || (style.end > length) ||
                    (ignoreEmptyStyles && (style.start == style.end)))
                    continue;
                // Every Typeface style becomes a TypefaceSpanSet, including ones read from a plain
                // TypefaceSpan.
                if (style.type == Type.Typeface)
                    editable.setSpan(new TypefaceSpanSet(style.value), style.start, style.end, style.boundaries);
                else if (style.type == Type.Style)
                    editable.setSpan(new StyleSpan(style.valueInt), style.start, style.end, style.boundaries);
                else if (style.type == Type.StyleSet)
                    editable.setSpan(new StyleSpanSet(style.valueInt), style.start, style.end, style.boundaries);
                else if (style.type == Type.StyleXor)
                    editable.setSpan(new StyleSpanXor(style.valueInt), style.start, style.end, style.boundaries);
                else if (style.type == Type.AbsoluteSize)
                    editable.setSpan(new AbsoluteSizeSpan(style.valueInt), style.start, style.end, style.boundaries);
                else if (style.type == Type.RelativeSize)
                    editable.setSpan(new RelativeSizeSpan(style.valueFloat), style.start, style.end, style.boundaries);
                else if (style.type == Type.ForegroundColor)
                    editable.setSpan(new ForegroundColorSpan(style.valueInt), style.start, style.end, style.boundaries);
                else if (style.type == Type.Subscript)
                    editable.setSpan(new SubscriptSpan(), style.start, style.end, style.boundaries);
                else if (style.type == Type.Superscript)
                    editable.setSpan(new SuperscriptSpan(), style.start, style.end, style.boundaries);
                else if (style.type == Type.Underline)
                    editable.setSpan(new UnderlineSpan(), style.start, style.end, style.boundaries);
                else if (style.type == Type.UnderlineXor)
                    editable.setSpan(new UnderlineSpanXor(), style.start, style.end, style.boundaries);
            }
        return editable;
    }

    /**
     * Turns the compact styles into plain Android spans. Family, bold, italic and underline are
     * first worked out per character from the notebook defaults, in list order, so later entries
     * win, and each run is then added as one span. Size, color, sub- and superscript styles are
     * set at once with their own boundaries.
     */
    public static Editable applyStandardCompactCharacterStyles(Editable editable, Notebook.FontFamily fontFamily, Notebook.FontStyle fontStyle, List<CompactCharacterStyle> styles,
                                                               boolean ignoreEmptyStyles) {
        int length = editable.length();
        boolean componentFalse = false;
        boolean componentTrue = true;
        boolean italicInit;
        boolean boldInit;
        // Sets the starting italic and bold state of every character from the notebook font style;
        // any other value starts with both off.
        switch (fontStyle) {
            case Italic:
                italicInit = componentTrue;
                boldInit = componentFalse;
                break;
            case Bold:
                italicInit = componentFalse;
                boldInit = componentTrue;
                break;
            case BoldItalic:
                italicInit = componentTrue;
                boldInit = componentTrue;
                break;
            default:
                italicInit = componentFalse;
                boldInit = componentFalse;
                break;
        }
        // One entry per character of the Editable; a style's start..end indexes these arrays
        // directly, which the range check below keeps within bounds.
        Notebook.FontFamily[] fontFamilies = new Notebook.FontFamily[length];
        boolean[] italics = new boolean[length];
        boolean[] bolds = new boolean[length];
        boolean[] underlines = new boolean[length];
        for (int i = 0; i < length; i++) {
            fontFamilies[i] = fontFamily;
            italics[i] = italicInit;
            bolds[i] = boldInit;
            underlines[i] = componentFalse;
        }
        if (styles != null && styles.size() > 0)
            for (CompactCharacterStyle style : styles) {
                if ((style.start < 0) || (style.start > length) || (style.end < 0) || (style.end > length) ||
                    (ignoreEmptyStyles && (style.start == style.end)))
                    continue;
                // Only the names "sans-serif", "serif" and "monospace" change the family; other
                // names leave it as it was.
                if (style.type == Type.Typeface) {
                    if (style.value.equals("sans-serif"))
                        for (int i = style.start; i < style.end; i++)
                            fontFamilies[i] = Notebook.FontFamily.SansSerif;
                    else if (style.value.equals("serif"))
                        for (int i = style.start; i < style.end; i++)
                            fontFamilies[i] = Notebook.FontFamily.Serif;
                    else if (style.value.equals("monospace"))
                        for (int i = style.start; i < style.end; i++)
                            fontFamilies[i] = Notebook.FontFamily.Monospace;
                } else if (style.type == Type.Style) {
                    // Style only turns bits on: a BOLD Style makes its range bold even where a
                    // StyleXor earlier in the list turned it off.
                    if ((style.valueInt & Typeface.BOLD) != 0)
                        for (int i = style.start; i < style.end; i++)
                            bolds[i] = true;
                    if ((style.valueInt & Typeface.ITALIC) != 0)
                        for (int i = style.start; i < style.end; i++)
                            italics[i] = true;
                } else if (style.type == Type.StyleSet) {
                    // StyleSet sets both bits exactly, switching bold and italic off where its
                    // value lacks them.
                    if ((style.valueInt & Typeface.BOLD) != 0)
                        for (int i = style.start; i < style.end; i++)
                            bolds[i] = true;
                    else
                        for (int i = style.start; i < style.end; i++)
                            bolds[i] = false;
                    if ((style.valueInt & Typeface.ITALIC) != 0)
                        for (int i = style.start; i < style.end; i++)
                            italics[i] = true;
                    else
                        for (int i = style.start; i < style.end; i++)
                            italics[i] = false;
                } else if (style.type == Type.StyleXor) {
                    // StyleXor toggles. With "abcdef" and no bold at first, Style BOLD 2..6
                    // followed by XOR BOLD 0..4 gives bold at 0, 1, 4 and 5, so two BOLD spans,
                    // 0..2 and 4..6. In the reverse order every character ends bold, giving one
                    // BOLD span 0..6.
                    if ((style.valueInt & Typeface.BOLD) != 0)
                        for (int i = style.start; i < style.end; i++)
                            bolds[i] ^= true;
                    if ((style.valueInt & Typeface.ITALIC) != 0)
                        for (int i = style.start; i < style.end; i++)
                            italics[i] ^= true;
                } else if (style.type == Type.AbsoluteSize)
                    editable.setSpan(new AbsoluteSizeSpan(style.valueInt), style.start, style.end, style.boundaries);
                else if (style.type == Type.RelativeSize)
                    editable.setSpan(new RelativeSizeSpan(style.valueFloat), style.start, style.end, style.boundaries);
                else if (style.type == Type.ForegroundColor)
                    editable.setSpan(new ForegroundColorSpan(style.valueInt), style.start, style.end, style.boundaries);
                else if (style.type == Type.Subscript)
                    editable.setSpan(new SubscriptSpan(), style.start, style.end, style.boundaries);
                else if (style.type == Type.Superscript)
                    editable.setSpan(new SuperscriptSpan(), style.start, style.end, style.boundaries);
                else if (style.type == Type.Underline)
                    for (int i = style.start; i < style.end; i++)
                        underlines[i] = true;
                else if (style.type == Type.UnderlineXor)
                    for (int i = style.start; i < style.end; i++)
                        underlines[i] ^= true;
            }
        // Apply styles in a fixed order: font family styles first
        for (int i = 0; i < length; i++) {
            // Each run of one family becomes one SPAN_EXCLUSIVE_EXCLUSIVE span. After the run, i
            // is set to j and the loop then moves past j, which is either length or a character
            // outside the run.
            if (fontFamilies[i] == Notebook.FontFamily.SansSerif) {
                int j = i + 1;
                while ((j < length) && (fontFamilies[j] == Notebook.FontFamily.SansSerif))
                    j++;
                editable.setSpan(new TypefaceSpan("sans-serif"), i, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i = j;
            }
        }
        for (int i = 0; i < length; i++) {
            if (fontFamilies[i] == Notebook.FontFamily.Serif) {
                int j = i + 1;
                while ((j < length) && (fontFamilies[j] == Notebook.FontFamily.Serif))
                    j++;
                editable.setSpan(new TypefaceSpan("serif"), i, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i = j;
            }
        }
        for (int i = 0; i < length; i++) {
            if (fontFamilies[i] == Notebook.FontFamily.Monospace) {
                int j = i + 1;
                while ((j < length) && (fontFamilies[j] == Notebook.FontFamily.Monospace))
                    j++;
                editable.setSpan(new TypefaceSpan("monospace"), i, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i = j;
            }
        }
        // then italic styles
        for (int i = 0; i < length; i++) {
            // Italic runs are added after the family spans and bold runs after italic ones, each
            // as a separate StyleSpan; a bold-italic character gets two spans.
            if (italics[i]) {
                int j = i + 1;
                while ((j < length) && (italics[j]))
                    j++;
                editable.setSpan(new StyleSpan(Typeface.ITALIC), i, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i = j;
            }
        }
        // then bold styles
        for (int i = 0; i < length; i++) {
            if (bolds[i]) {
                int j = i + 1;
                while ((j < length) && (bolds[j]))
                    j++;
                editable.setSpan(new StyleSpan(Typeface.BOLD), i, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i = j;
            }
        }
        // then underline styles
        for (int i = 0; i < length; i++) {
            if (underlines[i]) {
                int j = i + 1;
                while ((j < length) && (underlines[j]))
                    j++;
                editable.setSpan(new UnderlineSpan(), i, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i = j;
            }
        }
        // The same Editable, with the new spans added and the earlier ones still on it.
        return editable;
    }

    /**
     * Computes the size factor at one character index by applying the size styles in list order.
     * An AbsoluteSize replaces the factor with valueInt / baseSize; a RelativeSize multiplies it.
     * E.g. with baseSize 20, AbsoluteSize 30 over 0..10 followed by RelativeSize 0.5 over 5..8,
     * index 6 gives 1.5 and then 0.75.
     */
    public static float getRelativeSizeFromCompactCharacterStyles(List<CompactCharacterStyle> styles, float size, float baseSize, int index) {
        if (styles != null && styles.size() > 0)
            for (CompactCharacterStyle style : styles) {
                // A style counts when index lies strictly inside it, at its start only if the
                // start is inclusive, or at its end only if the end is inclusive. In the example
                // above, index 5 with an exclusive-start RelativeSize stays at 1.5.
                if ((style.type == Type.AbsoluteSize) && ((index > style.start) && (index < style.end)))
                    size = ((float) style.valueInt) / baseSize;
                else if ((style.type == Type.AbsoluteSize) && (index == style.start) &&
                         ((style.boundaries == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) || (style.boundaries == Spanned.SPAN_INCLUSIVE_INCLUSIVE)))
                    size = ((float) style.valueInt) / baseSize;
                else if ((style.type == Type.AbsoluteSize) && (index == style.end) &&
                         ((style.boundaries == Spanned.SPAN_EXCLUSIVE_INCLUSIVE) || (style.boundaries == Spanned.SPAN_INCLUSIVE_INCLUSIVE)))
                    size = ((float) style.valueInt) / baseSize;
                else if ((style.type == Type.RelativeSize) && ((index > style.start) && (index < style.end)))
                    size *= style.valueFloat;
                else if ((style.type == Type.RelativeSize) && (index == style.start) &&
                         ((style.boundaries == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) || (style.boundaries == Spanned.SPAN_INCLUSIVE_INCLUSIVE)))
                    size *= style.valueFloat;
                else if ((style.type == Type.RelativeSize) && (index == style.end) &&
                         ((style.boundaries == Spanned.SPAN_EXCLUSIVE_INCLUSIVE) || (style.boundaries == Spanned.SPAN_INCLUSIVE_INCLUSIVE)))
                    size *= style.valueFloat;
            }
        return size;
    }

    /**
     * Writes one toString line per style. A null or empty list leaves the file untouched instead
     * of creating or emptying it.
     */
    public static void writeCompactCharacterStylesToFile(File file, List<CompactCharacterStyle> styles) throws IOException {
        if (styles != null && styles.size() > 0) {
            FileWriter fileWriter = new FileWriter(file);
            for (CompactCharacterStyle style : styles)
                fileWriter.write(style.toString() + "\n");
            fileWriter.close();
        }
    }

    /**
     * Reads the file line by line through fromString and returns the first-part cleanup of the
     * result, or null for an empty file. Lines with an unknown keyword become Invalid styles,
     * which the cleanup removes.
     */
    public static List<CompactCharacterStyle> readCompactCharacterStylesFromFile(File file) throws IOException, NumberFormatException {
        List<CompactCharacterStyle> styles = new ArrayList<CompactCharacterStyle>();
        BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
        String str = bufferedReader.readLine();
        while (str != null) {
            // A malformed number in any line ends reading with NumberFormatException, and no
            // styles are returned.
            styles.add(CompactCharacterStyle.fromString(str));
            str = bufferedReader.readLine();
        }
        bufferedReader.close();
        // Cleanup can itself return null when every style read from the file is removed.
        return (styles.size() > 0) ? cleanUpCompactCharacterStyles(styles) : null;
    }

}
