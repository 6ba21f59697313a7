/*
 * Builds one HTML page that indexes the keywords stored on the pages of the given notebooks. The
 * constructor reads each notebook page by page and writes a per-notebook contents section straight
 * away. As it goes, it collects plain keywords into a sorted set and URI-like keywords into a
 * separate link set. It then walks the sorted set to write an index grouped by first letter,
 * followed by a links section. Preferences decide whether the contents section is included and
 * whether it comes before or after the index. The result is read through getHTMLString.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableString;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;
import java.util.TreeSet;

public class NotebooksBoardIndex {
  private static final String TAG = "LectureNotes";
  private static final boolean log = false;

  private final String HTMLString;

  /**
   * One index entry: a keyword found on a page, with the position of its notebook in the
   * constructor's array and its 1-based page number.
   */
  private static class KeywordEntry {
    public final int notebookIndex;
    public final String keyword;
    public final int pageNumber;

    public KeywordEntry(int notebookIndex, String keyword, int pageNumber) {
      this.notebookIndex = notebookIndex;
      this.keyword = keyword;
      this.pageNumber = pageNumber;
    }
  }

  // Time stamps sort after ordinary keywords, then by keyword, notebook and page
  private class KeywordComparator implements Comparator<KeywordEntry> {
    @Override
    public int compare(KeywordEntry lhs, KeywordEntry rhs) {
      // Date stamps sort after every ordinary keyword, so they form one block at the end of the
      // index. Entries that compare as 0 (same keyword ignoring case, same notebook, same page)
      // are stored only once by the TreeSet.
      if (!NotebooksBoardIndex.this.isDateStamp(lhs.keyword) && NotebooksBoardIndex.this.isDateStamp(rhs.keyword)) return -1;
      if (NotebooksBoardIndex.this.isDateStamp(lhs.keyword) && !NotebooksBoardIndex.this.isDateStamp(rhs.keyword)) return +1;

      int c = lhs.keyword.compareToIgnoreCase(rhs.keyword);
      if (c != 0) return c;
      
      if (lhs.notebookIndex < rhs.notebookIndex) return -1;
      if (lhs.notebookIndex > rhs.notebookIndex) return +1;
      
      if (lhs.pageNumber < rhs.pageNumber) return -1;
      if (lhs.pageNumber > rhs.pageNumber) return +1;
      
      return 0;
    }
  }

  /**
   * Matches only the exact shape of four digits, slash, two digits, slash, two digits, a space,
   * then hh:mm:ss in digits; any extra character makes it an ordinary keyword.
   */
  private boolean isDateStamp(final String s) {
    return s.matches("[0-9][0-9][0-9][0-9]/[0-9][0-9]/[0-9][0-9] [0-9][0-9]:[0-9][0-9]:[0-9][0-9]");
  }

  private String stringToHTMLAttribute(final String s) {
    // The ampersand is replaced first so the entities added afterwards are not escaped a second
    // time; for example a"b<c becomes a&quot;b&lt;c.
    return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private String stringToHTMLString(final String s) {
    final String htmlString = Html.toHtml(new SpannableString(s)); // Convert reserved HTML-characters to entities
    // After escaping, the regexes drop paragraph tags (including ones with attributes) and
    // trailing newlines, so the text can be placed inside headings, list items and links.
    return htmlString.replaceAll("<[pP][^>]*>", "").replaceAll("</[pP]>", "").replaceAll("\n+$", ""); // Remove any <p...> ... </p> surrounding
  }
  
  /**
   * The links produced are "n/" for notebook n, "n/p" for page p of notebook n, "URI/<link>" for
   * links and "n/(p1 p2 )" for the group of pages listed under one keyword in one notebook.
   */
  public NotebooksBoardIndex(Context context, String settingsPath, String[] notebooks) {
    final Resources resources = context.getResources();
    
    final TreeSet<KeywordEntry> keywords = new TreeSet<KeywordEntry>(new KeywordComparator());
    // Case-insensitive ordering means links that differ only in letter case are listed once.
    final TreeSet<String> links = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

    final StringBuilder contentsHTML = new StringBuilder(1000);

    boolean noKeywordsAtAll = true;

    for (int notebookNumber = 0; notebookNumber < notebooks.length; notebookNumber++) {
      final String notebookNumberString = Integer.toString(notebookNumber);

      contentsHTML.append("<H1><A HREF=\"").append(notebookNumberString).append(File.separator).append("\">").append(stringToHTMLString(notebooks[notebookNumber])).append("</A></H1>\n");

      Notebook notebook = new Notebook(context, settingsPath, notebooks[notebookNumber]);
      int totalPages = notebook.getNumberOfPages();

      boolean noKeywordsHere = true;
      for (int pageNumber = 1; pageNumber <= totalPages; pageNumber++) {
        String pageNumberString = Integer.toString(pageNumber);
        
        String notebookKeywords = notebook.readKeywordsFromFileNoSnack(pageNumber);
        // A null result skips the page entirely, so it gets no page heading and no list.
        if (notebookKeywords == null) continue;

        // The contents heading is written once per notebook, just before its first page that has
        // keywords. The flag for the whole run decides later whether an index is built at all.
        if (noKeywordsHere) {
          contentsHTML.append("<H2>").append(stringToHTMLString(context.getString(R.string.general_toc))).append("</H2>\n");
          noKeywordsHere = false;
          noKeywordsAtAll = false;
        }
        contentsHTML.append("<H3>").append(stringToHTMLString(context.getString(R.string.general_capital_page_number, pageNumber))).append("</H3>\n");
        contentsHTML.append("<DL>");

        int startIndex = 0;
        // Splits the keyword text on newlines and skips empty lines; the text after the last
        // newline is handled after the loop. For example, "a\n\nb" yields "a" here and "b" below.
        for (int breakIndex = notebookKeywords.indexOf("\n"); breakIndex != -1; breakIndex = notebookKeywords.indexOf("\n", startIndex)) {
          final String keyword = notebookKeywords.substring(startIndex, breakIndex);

          if (!keyword.isEmpty()) {
            // Keywords with these prefixes go only into the links set, never into the keyword
            // index; their targets are escaped separately for the attribute and for the visible
            // text.
            if (keyword.startsWith("file://") || keyword.startsWith("http://") || keyword.startsWith("https://") || keyword.startsWith("lecturenotes://") || keyword.startsWith("mailto:")) {
              contentsHTML.append("<DD></DD><DT>URI <A HREF=\"URI/").append(stringToHTMLAttribute(keyword)).append("\">").append(stringToHTMLString(keyword)).append("</A></DT>\n");
              links.add(keyword);
            }
            else {
              contentsHTML.append("<DD></DD><DT><A HREF=\"").append(notebookNumberString).append(File.separator).append(pageNumberString).append("\">").append(stringToHTMLString(keyword)).append("</A></DT>\n");
              keywords.add(new KeywordEntry(notebookNumber, keyword, pageNumber));
            }
          }

          startIndex = breakIndex + 1;
        }
        String keyword = notebookKeywords.substring(startIndex); // last line left
        if (!keyword.isEmpty()) {
          if (keyword.startsWith("file://") || keyword.startsWith("http://") || keyword.startsWith("https://") || keyword.startsWith("lecturenotes://") || keyword.startsWith("mailto:")) {
            contentsHTML.append("<DD></DD><DT>URI <A HREF=\"URI/").append(stringToHTMLAttribute(keyword)).append("\">").append(stringToHTMLString(keyword)).append("</A></DT>\n");
            links.add(keyword);
          }
          else {
            contentsHTML.append("<DD></DD><DT><A HREF=\"").append(notebookNumberString).append(File.separator).append(pageNumberString).append("\">").append(stringToHTMLString(keyword)).append("</A></DT>\n");
            keywords.add(new KeywordEntry(notebookNumber, keyword, pageNumber));
          }
        }

        contentsHTML.append("</DL>\n");
      }

      if (noKeywordsHere) {
        contentsHTML.append("<P><I>").append(stringToHTMLString(context.getString(R.string.general_no_keywords))).append("</I></P>");
      }
    }

    final StringBuilder indexHTML = new StringBuilder(1000);

    if (!noKeywordsAtAll) {
      indexHTML.append("<H1>").append(stringToHTMLString(context.getString(R.string.general_index))).append("</H1>\n");

      final StringBuilder pageNumbersBuffer = new StringBuilder(1000);

      // Walk state: firstLetter is the current letter group and keyword is the previous keyword.
      // The "previous" fields hold the notebook of the previous line as a string and as an int
      // (the int is stored at the end of the loop body). pageNumbersBuffer and pageNumberColumn
      // collect the pages of the open group.
      String firstLetter = "";
      String keyword = "";
      int pageNumberColumn = 0;
      String previousNotebookNumber = "-1";
      int previousNotebookPageNumber = -1;
      for (final KeywordEntry entry : keywords) {
        final int entryNotebookNumber = entry.notebookIndex;
        final String entryNotebookNumberString = Integer.toString(entryNotebookNumber);
        final String entryKeyword = entry.keyword;
        final String entryPageString = Integer.toString(entry.pageNumber);
        
        if (entryKeyword.isEmpty()) continue;

        String newFirstLetter;
        if (isDateStamp(entryKeyword)) {
          // Every date stamp goes under this single heading, and because they sort last this
          // heading appears only once.
          newFirstLetter = context.getString(R.string.general_time_stamp);
        }
        else {
          newFirstLetter = entryKeyword.substring(0, 1).toUpperCase(Locale.getDefault());
        }

        // A new letter closes the open page group and its list, then resets the walk state. The
        // emptied keyword forces a keyword heading for the next entry.
        if (!newFirstLetter.equals(firstLetter)) {
          if (!firstLetter.isEmpty()) {
            indexHTML.append(" <A HREF=\"").append(previousNotebookNumber).append("/(").append(pageNumbersBuffer).append(")\"><I>").append(resources.getQuantityString(R.plurals.general_tag_page, pageNumberColumn, pageNumberColumn)).append("</I></A></DT></DL>\n");
            pageNumbersBuffer.setLength(0);
            pageNumberColumn = 0;
          }

          firstLetter = newFirstLetter;
          keyword = "";
          previousNotebookNumber = "-1";
          previousNotebookPageNumber = -1;

          indexHTML.append("<H2>").append(stringToHTMLString(newFirstLetter)).append("</H2>\n<DL>");
        }

        // The same keyword in the same notebook as the previous entry only adds ", page" to the
        // open line. For example, keyword X in notebook 0 on pages 3 and 7 gives one line with
        // pages 3, 7 and a summary link to "0/(3 7 )".
        if (entryKeyword.equalsIgnoreCase(keyword) && entryNotebookNumber == previousNotebookPageNumber) {
          indexHTML.append(", <A HREF=\"").append(entryNotebookNumberString).append(File.separator).append(entryPageString).append("\">").append(entryPageString).append("</A>");
          pageNumbersBuffer.append(entryPageString).append(" ");
          pageNumberColumn++;
        }
        else {
          // Closes the previous group with its summary link, whose count of pages is picked from
          // the plural resource.
          if (!keyword.isEmpty()) {
            indexHTML.append(" <A HREF=\"").append(previousNotebookNumber).append("/(").append(pageNumbersBuffer).append(")\"><I>").append(resources.getQuantityString(R.plurals.general_tag_page, pageNumberColumn, pageNumberColumn)).append("</I></A></DT>\n");
            pageNumbersBuffer.setLength(0);
            pageNumberColumn = 0;
          }
          
          // A known keyword in a different notebook gets only a new indented notebook line, not a
          // second keyword heading.
          if (!entryKeyword.equalsIgnoreCase(keyword)) {
            indexHTML.append("<DD></DD><DT>").append(stringToHTMLString(entryKeyword)).append("</DT>\n");
          }
          indexHTML.append("<DD></DD><DT>&nbsp;&nbsp;&nbsp;<A HREF=\"").append(entryNotebookNumberString).append(File.separator).append("\">").append(stringToHTMLString(notebooks[entryNotebookNumber])).append("</A>\u200E ... <A HREF=\"").append(entryNotebookNumberString).append(File.separator).append(entryPageString).append("\">").append(entryPageString).append("</A>");
          pageNumbersBuffer.append(entryPageString).append(" ");
          pageNumberColumn++;

          previousNotebookNumber = entryNotebookNumberString;
          keyword = entryKeyword;
          previousNotebookPageNumber = entryNotebookNumber;
        }
      }
      // Closes the last open group, since the loop ends without a letter change to trigger that.
      if (!firstLetter.isEmpty()) {
        indexHTML.append(" <A HREF=\"").append(previousNotebookNumber).append("/(").append(pageNumbersBuffer).append(")\"><I>").append(resources.getQuantityString(R.plurals.general_tag_page, pageNumberColumn, pageNumberColumn)).append("</I></A></DT></DL>\n");
      }
      
      if (!links.isEmpty()) {
        indexHTML.append("<H1>").append(stringToHTMLString(context.getString(R.string.general_links))).append("</H1>\n<DL>");
        for (final String link : links) {
          if (link.isEmpty()) continue;

          indexHTML.append("<DD></DD><DT><A HREF=\"URI/").append(stringToHTMLAttribute(link)).append("\">").append(stringToHTMLString(link)).append("</A></DT>\n");
        }
        indexHTML.append("</DL>\n");
      }
    }
    else if (!LectureNotesPrefs.getNotebookIndexIncludeToc(context)) {
      indexHTML.append("<P><I>").append(stringToHTMLString(context.getString(R.string.general_no_keywords))).append("</I></P>");
    }
    
    HTMLString = LectureNotesPrefs.getNotebookIndexIncludeToc(context) ? (LectureNotesPrefs.getNotebookIndexIndexBeforeToc(context) ? indexHTML.toString() + contentsHTML.toString() : contentsHTML.toString() + indexHTML.toString() ) : indexHTML.toString();
  }
  
  public String getHTMLString() {
    return HTMLString;
  }
}
