package com.cydario.lecturenotestrial;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * String helpers: the natural order of notebook and folder names, the time stamps that names,
 * texts, PDF files and the recording and video lists use, and small edits of lines read from the
 * example files.
 */
public class StringTools {

    /**
     * The format of the time stamps when none is given. A format (the string
     * general_time_stamp_format) takes the time stamp as its one argument.
     */
    private static final String FORMAT = "%s";
    /**
     * Characters that a file name can't hold; a format that wraps the stamp in one of them gets a
     * dash in a file stamp.
     */
    private static final String FILE_NAME_RESERVED = "/\\:*?\"<>|";

    /**
     * The variants of a time stamp, chosen by index: date and time, date and time with seconds,
     * date only, time only.
     */
    private static String[] getTimeStamps(String format, String separator, boolean fileName) {
        String[] patterns = {"yyyy-MM-dd HH" + separator + "mm", "yyyy-MM-dd HH" + separator + "mm" + separator + "ss", "yyyy-MM-dd",
                             "HH" + separator + "mm"};
        // One instant is used for all variants, so the date and time variants agree even across a
        // minute or midnight boundary.
        Date now = new Date();
        String[] timeStamps = new String[patterns.length];
        for (int i = 0; i < patterns.length; i++) {
            String timeStamp = String.format(format, new SimpleDateFormat(patterns[i], Locale.getDefault()).format(now));
            // The separator is already "-", so only reserved characters that come from the format
            // are replaced.
            if (fileName)
                for (char c : FILE_NAME_RESERVED.toCharArray())
                    timeStamp = timeStamp.replace(c, '-');
            timeStamps[i] = timeStamp;
        }
        return timeStamps;
    }

    /**
     * Only static helpers; no instances.
     */
    private StringTools() {
    }

    /**
     * Compares case-insensitively, with each run of digits taken as one number, so that
     * "Notebook 2" comes before "Notebook 10". Names that differ only in leading zeros are then
     * ordered case-insensitively ("a01" before "a1").
     */
    public static int compareToIgnoreCaseAlphabeticalNumerical(String string1, String string2) {
        int length1 = string1.length();
        int length2 = string2.length();
        int i = 0;
        int j = 0;
        while (i < length1 && j < length2) {
            char c1 = string1.charAt(i);
            char c2 = string2.charAt(j);
            if (isDigit(c1) && isDigit(c2)) {
                // Skip leading zeros, keeping the last digit of a run of zeros.
                while (i + 1 < length1 && string1.charAt(i) == '0' && isDigit(string1.charAt(i + 1)))
                    i++;
                while (j + 1 < length2 && string2.charAt(j) == '0' && isDigit(string2.charAt(j + 1)))
                    j++;
                int end1 = i;
                while (end1 < length1 && isDigit(string1.charAt(end1)))
                    end1++;
                int end2 = j;
                while (end2 < length2 && isDigit(string2.charAt(end2)))
                    end2++;
                // A longer number without leading zeros is the larger one.
                if (end1 - i != end2 - j)
                    return (end1 - i) - (end2 - j);
                // Both runs have the same length here, so comparing digit by digit gives their
                // numeric order without parsing, and a run too long for a long cannot overflow.
                for (; i < end1; i++, j++)
                    if (string1.charAt(i) != string2.charAt(j))
                        return string1.charAt(i) - string2.charAt(j);
            } else {
                // The same folding as String.compareToIgnoreCase.
                c1 = Character.toLowerCase(Character.toUpperCase(c1));
                c2 = Character.toLowerCase(Character.toUpperCase(c2));
                if (c1 != c2)
                    return c1 - c2;
                i++;
                j++;
            }
        }
        // One string ran out first, so it is a prefix of the other in this order and comes first:
        // "Notebook" before "Notebook 2".
        if (i < length1 || j < length2)
            return (i < length1) ? 1 : -1;
        // Reached only when every character and number matched. The full comparison returns 0 only
        // for strings equal ignoring case, so distinct names never compare as equal.
        return string1.compareToIgnoreCase(string2);
    }

    private static boolean isDigit(char c) {
        // Only ASCII digits form numbers; other Unicode digits are compared as letters.
        return c >= '0' && c <= '9';
    }

    /**
     * The time stamp variants for notebook and folder names, now; each is valid in a file name.
     */
    public static String[] getFileTimeStamps() {
        return getTimeStamps(FORMAT, "-", true);
    }

    /**
     * The same variants, each put into the given format.
     */
    public static String[] getFileTimeStamps(String format) {
        return getTimeStamps(format, "-", true);
    }

    /**
     * The time stamp variants that are typed into a text, each put into the given format.
     */
    public static String[] getTextTimeStamps(String format) {
        return getTimeStamps(format, ":", false);
    }

    /**
     * The stamp appended to an exported PDF file's name, now.
     */
    public static String getPDFFileTimeStamp() {
        // Locale.ENGLISH keeps the digits ASCII in the file name whatever the default locale is.
        return new SimpleDateFormat(" (yyyy-MM-dd HH-mm-ss)", Locale.ENGLISH).format(new Date());
    }

    /**
     * The creation and modification date inside a PDF file, now, in the form that follows "D:":
     * YYYYMMDDHHmmSS and the offset from UTC, as +01'00'.
     */
    public static String getPDFTimeStamp() {
        Date now = new Date();
        // The offset is in minutes, and the sign is taken before Math.abs. For example, 90 minutes
        // gives "+01'30'" and -30 minutes gives "-00'30'".
        int offset = TimeZone.getDefault().getOffset(now.getTime()) / 60000;
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(now)
               + String.format(Locale.ENGLISH, "%c%02d'%02d'", (offset < 0) ? '-' : '+', Math.abs(offset) / 60, Math.abs(offset) % 60);
    }

    /**
     * The creation date and time shown under a recording, in the locale's form.
     */
    public static String getRecordingTimeStamp(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    /**
     * The creation date and time shown under a video, in the locale's form.
     */
    public static String getVideoTimeStamp(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    /**
     * The string without the given start, or the string itself if it does not start with it.
     */
    public static String removeStart(String string, String start) {
        // An empty start leaves the string unchanged.
        return string.startsWith(start) ? string.substring(start.length()) : string;
    }

    /**
     * A line of the example files without its tags: "<name>Pen</name>" with the tag "name" gives
     * "Pen".
     */
    public static String removeTag(String string, String tag) {
        // Every occurrence of either tag is removed, not only those at the ends. Trim drops the
        // indentation of the line.
        return string.replace("<" + tag + ">", "").replace("</" + tag + ">", "").trim();
    }

    /**
     * Lower case, character by character, so that the result has the same length and the indices
     * of a match in it hold in the original text.
     */
    public static String toLowerCase(String string) {
        char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }
}
