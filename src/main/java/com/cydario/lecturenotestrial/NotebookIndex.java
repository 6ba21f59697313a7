/*
 * Builds an HTML document from a notebook's per-page keyword text: a table of contents listing
 * each page's keywords in page order, an alphabetical index that groups keywords under a heading
 * per first letter with their page numbers, and a list of link keywords. The private constructor
 * does all the work in one pass over the pages, filling a sorted index set, a link set and the
 * table-of-contents builder, then renders the index from the sorted set. The public constructors
 * only choose flags and read preferences. The finished text is kept in one final field returned by
 * getHTMLString and getFullHTMLString.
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

/**
 * Generate notebook index from given notebook content.
 */

public class NotebookIndex {
	private static final String TAG = "LectureNotes";
	private static final boolean log = false;

	private final String HTMLString;

	// Check if a string is a date stamp string.
	private boolean isDateStamp(String string) {
		// String.matches must match the whole string, so only exactly four digits, slash, two
		// digits, slash, two digits, a space and three colon-separated digit pairs count; any
		// surrounding text makes it a normal keyword.
		return string.matches("[0-9][0-9][0-9][0-9]/[0-9][0-9]/[0-9][0-9] [0-9][0-9]:[0-9][0-9]:[0-9][0-9]");
	}

	// Convert a plain string to HTML, stripping the paragraph tags and
	// trailing newlines that Html.toHtml adds.
	private String stringToHTMLString(String string) {
		// Html.toHtml escapes markup characters and wraps the text in paragraph tags; removing
		// those tags and the trailing newlines lets the result sit inline inside H1, H2 and DT
		// elements.
		return (Html.toHtml(new SpannableString(string)).replaceAll("<[pP][^>]*>", "").replaceAll("</[pP]>", "").replaceAll("\n+$", ""));
	}

	// Convert a plain string to an HTML attribute value.
	private String stringToHTMLAttributeString(String string) {
		// The ampersand is replaced first so that the entities made by the later replacements are
		// not escaped again, e.g. "a<b" becomes "a&lt;b" and not "a&amp;lt;b".
		return string.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * makeToc false drops link keywords entirely and leaves out the per-keyword page-list links;
	 * includeToc decides whether the table of contents is part of the result; indexBeforeToc sets
	 * the order of the two; makeLinks wraps entries in anchors.
	 */
	private NotebookIndex(Context context, Notebook notebook, boolean makeToc, boolean includeToc, boolean indexBeforeToc, boolean makeLinks) {
		Resources resources = context.getResources();

		// A pair that compares equal, meaning the same keyword ignoring case on the same page, is
		// not added again, so a keyword repeated on one page is indexed once.
		TreeSet<StringPlusInteger> indexEntries = new TreeSet<StringPlusInteger>(new ComparatorStringPlusInteger());
		// Case-insensitive ordering makes links differing only in case count as one, and the first
		// one added is kept.
		TreeSet<String> links = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

		StringBuilder tocHTMLStringBuilder = new StringBuilder(1000);

		// A null notebook leaves zero pages, so the loop is skipped, firstPage stays true and only
		// the no-keywords message is produced.
		int numberOfPages = 0;
		if (notebook != null)
			numberOfPages = notebook.getNumberOfPages();
		// Cleared at the first page with non-null keyword text, even if that text is empty; it
		// later tells whether any keyword text was found at all.
		boolean firstPage = true;
		for (int page = 1; page <= numberOfPages; page++) {
			String pageString = Integer.toString(page);
			String keywordsString = notebook.readKeywordsFromFileNoSnack(page);
			if (keywordsString != null) {
				if (firstPage) {
					tocHTMLStringBuilder.append("<H1>");
					tocHTMLStringBuilder.append(stringToHTMLString(context.getString(R.string.general_toc)));
					tocHTMLStringBuilder.append("</H1>\n");
					firstPage = false;
				}

				tocHTMLStringBuilder.append("<H2>");
				tocHTMLStringBuilder.append(stringToHTMLString(context.getString(R.string.general_capital_page_number, page)));
				tocHTMLStringBuilder.append("</H2>\n<DL>");

				// Each segment between newlines is one keyword and empty segments are skipped; the
				// text after the last newline is handled after the loop, e.g. "a\n\nb" yields "a",
				// an empty segment, then "b" as the tail.
				int keywordsStringNewLineIndex = keywordsString.indexOf("\n");
				int keywordsStringNewLineLastIndex = 0;
				while (keywordsStringNewLineIndex != -1) {
					String keyword = keywordsString.substring(keywordsStringNewLineLastIndex, keywordsStringNewLineIndex);
					if (!keyword.isEmpty()) {
						// Keywords with these prefixes go only to the table of contents and the
						// link list, and only when makeToc is set; they never enter the
						// alphabetical index.
						if (keyword.startsWith("file://") || keyword.startsWith("http://") || keyword.startsWith("https://") || keyword.startsWith("lecturenotes://") || keyword.startsWith("mailto:")) {
							// Link.
							if (makeToc) {
								tocHTMLStringBuilder.append("<DD></DD><DT>URI ");
								if (makeLinks) {
									tocHTMLStringBuilder.append("<A HREF=\"URI/");
									tocHTMLStringBuilder.append(stringToHTMLAttributeString(keyword));
									tocHTMLStringBuilder.append("\">");
								}
								tocHTMLStringBuilder.append(stringToHTMLString(keyword));
								if (makeLinks)
									tocHTMLStringBuilder.append("</A>");
								tocHTMLStringBuilder.append("</DT>\n");

								links.add(keyword);
							}
						} else {
							// Not link.
							tocHTMLStringBuilder.append("<DD></DD><DT>");
							if (makeLinks) {
								// The page href is "0", the file separator and the page number,
								// e.g. "0/3" for page 3 where the separator is "/".
								tocHTMLStringBuilder.append("<A HREF=\"0");
								tocHTMLStringBuilder.append(File.separator);
								tocHTMLStringBuilder.append(pageString);
								tocHTMLStringBuilder.append("\">");
							}
							tocHTMLStringBuilder.append(stringToHTMLString(keyword));
							if (makeLinks)
								tocHTMLStringBuilder.append("</A>");
							tocHTMLStringBuilder.append("</DT>\n");

							indexEntries.add(new StringPlusInteger(keyword, page));
						}
					}

					// Continue the search just past the newline that ended this keyword.
					keywordsStringNewLineLastIndex = keywordsStringNewLineIndex + 1;
					keywordsStringNewLineIndex = keywordsString.indexOf("\n", keywordsStringNewLineLastIndex);
				}
				// The tail after the last newline, or the whole text when it has no newline, gets
				// the same treatment as the keywords in the loop.
				String keyword = keywordsString.substring(keywordsStringNewLineLastIndex);
				if (!keyword.isEmpty()) {
					if (keyword.startsWith("file://") || keyword.startsWith("http://") || keyword.startsWith("https://") || keyword.startsWith("lecturenotes://") || keyword.startsWith("mailto:")) {
						// Link.
						if (makeToc) {
							tocHTMLStringBuilder.append("<DD></DD><DT>URI ");
							if (makeLinks) {
								tocHTMLStringBuilder.append("<A HREF=\"URI/");
								tocHTMLStringBuilder.append(stringToHTMLAttributeString(keyword));
								tocHTMLStringBuilder.append("\">");
							}
							tocHTMLStringBuilder.append(stringToHTMLString(keyword));
							if (makeLinks)
								tocHTMLStringBuilder.append("</A>");
							tocHTMLStringBuilder.append("</DT>\n");

							links.add(keyword);
						}
					} else {
						// Not link.
						tocHTMLStringBuilder.append("<DD></DD><DT>");
						if (makeLinks) {
							tocHTMLStringBuilder.append("<A HREF=\"0");
							tocHTMLStringBuilder.append(File.separator);
							tocHTMLStringBuilder.append(pageString);
							tocHTMLStringBuilder.append("\">");
						}
						tocHTMLStringBuilder.append(stringToHTMLString(keyword));
						if (makeLinks)
							tocHTMLStringBuilder.append("</A>");
						tocHTMLStringBuilder.append("</DT>\n");

						indexEntries.add(new StringPlusInteger(keyword, page));
					}
				}
				tocHTMLStringBuilder.append("</DL>\n");
			}
		}

		StringBuilder indexHTMLStringBuilder = new StringBuilder(1000);

		// firstPage still true means no page had keyword text; in content-index mode with no
		// non-link keywords the table of contents is cleared too, so only the message remains even
		// when includeToc is set.
		if (firstPage) {
			indexHTMLStringBuilder.append("<P><I>");
			indexHTMLStringBuilder.append(stringToHTMLString(context.getString(R.string.general_no_keywords)));
			indexHTMLStringBuilder.append("</I></P>");
		} else if (!makeToc && indexEntries.size() == 0) {
			tocHTMLStringBuilder.setLength(0);
			indexHTMLStringBuilder.append("<P><I>");
			indexHTMLStringBuilder.append(stringToHTMLString(context.getString(R.string.general_no_usable_keywords)));
			indexHTMLStringBuilder.append("</I></P>");
		} else {
			// The index gets its own heading only when a table of contents is built or included,
			// so the two parts can be told apart.
			if (makeToc || includeToc) {
				indexHTMLStringBuilder.append("<H1>");
				indexHTMLStringBuilder.append(stringToHTMLString(context.getString(R.string.general_index)));
				indexHTMLStringBuilder.append("</H1>\n");
			}
			// Collects the current keyword's pages separated by spaces, e.g. "3 7 ", with
			// indexPageCounter counting them, for the closing page-list link of that keyword.
			StringBuilder indexPageString = new StringBuilder(1000);
			// indexLetter is the open group heading and indexSubLetter the open keyword entry; an
			// empty value means none is open.
			String indexLetter = "", indexSubLetter = "";
			int indexPageCounter = 0;
			for (StringPlusInteger indexEntry : indexEntries) {
				String keyword = indexEntry.string;
				String page = Integer.toString(indexEntry.integer);
				if (!keyword.isEmpty()) {
					String letter;
					// Date stamps share one localized heading, and the comparator sorts them last
					// so they form a single final group.
					if (isDateStamp(keyword)) {
						letter = context.getString(R.string.general_time_stamp);
					} else {
						letter = keyword.substring(0, 1).toUpperCase(Locale.getDefault());
					}
					if (!letter.equals(indexLetter)) {
						// New index letter.
						// Close previous lists.
						if (!indexLetter.isEmpty()) {
							// Before a group closes, its last keyword entry gets a link to all of
							// its pages, e.g. href "0/(3 7 )" with a plural text for the count of
							// two.
							if (makeToc) {
								indexHTMLStringBuilder.append(" ");
								if (makeLinks) {
									// Write index page at the end of last sub-letter.
									indexHTMLStringBuilder.append("<A HREF=\"0/(");
									indexHTMLStringBuilder.append(indexPageString);
									indexHTMLStringBuilder.append(")\"><I>");
									indexHTMLStringBuilder.append(resources.getQuantityString(R.plurals.general_tag_page, indexPageCounter, indexPageCounter));
									indexHTMLStringBuilder.append("</I></A>");
								}
							}

							// Reset page index.
							indexPageString.setLength(0);
							indexPageCounter = 0;

							indexHTMLStringBuilder.append("</DT></DL>\n");
						}

						indexLetter = letter;
						// Cleared so the first keyword of the new group opens a fresh entry.
						indexSubLetter = "";

						// Write next run heading.
						indexHTMLStringBuilder.append("<H2>");
						indexHTMLStringBuilder.append(stringToHTMLString(indexLetter));
						indexHTMLStringBuilder.append("</H2>\n<DL>");
					}
					// Sorting ignores case first and page second, so entries such as "Foo" on page
					// 2 and "foo" on page 5 are adjacent and merge into one entry reading "Foo ...
					// 2, 5".
					if (keyword.equalsIgnoreCase(indexSubLetter)) {
						// Keyword is the same as last keyword so far as the
						// user is concerned. Add page reference to current
						// entry.
						indexHTMLStringBuilder.append(", ");
						if (makeLinks) {
							indexHTMLStringBuilder.append("<A HREF=\"0");
							indexHTMLStringBuilder.append(File.separator);
							indexHTMLStringBuilder.append(page);
							indexHTMLStringBuilder.append("\">");
						}
						indexHTMLStringBuilder.append(page);
						if (makeLinks)
							indexHTMLStringBuilder.append("</A>");

						indexPageString.append(page);
						indexPageString.append(" ");
						indexPageCounter++;
					} else {
						// Closes the previous keyword's entry, adding its page-list link first
						// when makeToc is set.
						if (!indexSubLetter.isEmpty()) {
							if (makeToc) {
								indexHTMLStringBuilder.append(" ");
								if (makeLinks) {
									// Write index page at the end of last sub-letter.
									indexHTMLStringBuilder.append("<A HREF=\"0/(");
									indexHTMLStringBuilder.append(indexPageString);
									indexHTMLStringBuilder.append(")\"><I>");
									indexHTMLStringBuilder.append(resources.getQuantityString(R.plurals.general_tag_page, indexPageCounter, indexPageCounter));
									indexHTMLStringBuilder.append("</I></A>");
								}
							}

							// Reset page index.
							indexPageString.setLength(0);
							indexPageCounter = 0;

							indexHTMLStringBuilder.append("</DT>\n");
						}
						// The entry shows the case variant that sorts first, and later variants
						// only add page numbers.
						indexSubLetter = keyword;

						indexHTMLStringBuilder.append("<DD></DD><DT>");
						indexHTMLStringBuilder.append(stringToHTMLString(indexSubLetter));
						// The left-to-right mark after the keyword keeps the dots and page numbers
						// in left-to-right order when the keyword is right-to-left text.
						indexHTMLStringBuilder.append("" + /* LRM */ "\u200e" + " ... ");
						if (makeLinks) {
							indexHTMLStringBuilder.append("<A HREF=\"0");
							indexHTMLStringBuilder.append(File.separator);
							indexHTMLStringBuilder.append(page);
							indexHTMLStringBuilder.append("\">");
						}
						indexHTMLStringBuilder.append(page);
						if (makeLinks)
							indexHTMLStringBuilder.append("</A>");

						indexPageString.append(page);
						indexPageString.append(" ");
						indexPageCounter++;
					}
				}
			}

			// Close lists.
			if (!indexLetter.isEmpty()) {
				if (makeToc) {
					indexHTMLStringBuilder.append(" ");
					if (makeLinks) {
						// Write index page at the end of last sub-letter.
						indexHTMLStringBuilder.append("<A HREF=\"0/(");
						indexHTMLStringBuilder.append(indexPageString);
						indexHTMLStringBuilder.append(")\"><I>");
						indexHTMLStringBuilder.append(resources.getQuantityString(R.plurals.general_tag_page, indexPageCounter, indexPageCounter));
						indexHTMLStringBuilder.append("</I></A>");
					}
				}

				indexHTMLStringBuilder.append("</DT></DL>\n");
			}

			// Links are only collected when makeToc is set, so content-index mode never gets this
			// section.
			if (!links.isEmpty()) {
				indexHTMLStringBuilder.append("<H1>");
				indexHTMLStringBuilder.append(stringToHTMLString(context.getString(R.string.general_links)));
				indexHTMLStringBuilder.append("</H1>\n<DL>");
				for (String link : links) {
					if (!link.isEmpty()) {
						indexHTMLStringBuilder.append("<DD></DD><DT>");
						if (makeLinks) {
							indexHTMLStringBuilder.append("<A HREF=\"URI/");
							indexHTMLStringBuilder.append(stringToHTMLAttributeString(link));
							indexHTMLStringBuilder.append("\">");
						}
						indexHTMLStringBuilder.append(stringToHTMLString(link));
						if (makeLinks)
							indexHTMLStringBuilder.append("</A>");
						indexHTMLStringBuilder.append("</DT>\n");
					}
				}
				indexHTMLStringBuilder.append("</DL>\n");
			}
		}

		// The final field is assigned in both branches, so every constructor path leaves a
		// non-null result.
		if (includeToc)
			HTMLString = (indexBeforeToc ?
					indexHTMLStringBuilder.toString() + tocHTMLStringBuilder.toString() :
					tocHTMLStringBuilder.toString() + indexHTMLStringBuilder.toString());
		else
			HTMLString = indexHTMLStringBuilder.toString();
	}

	/**
	 * Notebook-index mode: opens the notebook by name and path, builds the table of contents,
	 * reads its own include and order preferences and always makes links.
	 */
	public NotebookIndex(Context context, String notebook, String path) {
		this(context, new Notebook(context, notebook, path), true, LectureNotesPrefs.getNotebookIndexIncludeToc(context), LectureNotesPrefs.getNotebookIndexIndexBeforeToc(context), true);
	}

	/**
	 * As above, but the caller decides whether entries become anchors.
	 */
	public NotebookIndex(Context context, String notebook, String path, boolean makeLinks) {
		this(context, new Notebook(context, notebook, path), true, LectureNotesPrefs.getNotebookIndexIncludeToc(context), LectureNotesPrefs.getNotebookIndexIndexBeforeToc(context), makeLinks);
	}

	/**
	 * Content-index mode: link keywords and page-list links are left out and the content-index
	 * preferences are used.
	 */
	public NotebookIndex(Context context, Notebook notebook) {
		this(context, notebook, false, LectureNotesPrefs.getNotebookContentIndexIncludeToc(context), LectureNotesPrefs.getNotebookContentIndexIndexBeforeToc(context), true);
	}

	public String getHTMLString() {
		return HTMLString;
	}

	/**
	 * Wraps the fragment in a head declaring UTF-8 and a body element.
	 */
	public String getFullHTMLString() {
		return "<head>\n" +
				"<meta charset=\"UTF-8\">\n" +
				"</head>\n" +
				"<body>\n" +
				HTMLString +
				"</body>\n";
	}

	private static class StringPlusInteger {
		public final String string;
		public final int integer;

		public StringPlusInteger(String string, int integer) {
			this.string = string;
			this.integer = integer;
		}
	}

	/**
	 * Non-static because it calls isDateStamp; orders non-date keywords before date stamps, then
	 * by keyword ignoring case, then by page ascending, and returns zero only for the same keyword
	 * ignoring case on the same page.
	 */
	private class ComparatorStringPlusInteger implements Comparator<StringPlusInteger> {
		@Override
		public int compare(StringPlusInteger e1, StringPlusInteger e2) {
			// Date stamps sort after all other keywords.
			if (!isDateStamp(e1.string) && isDateStamp(e2.string)) {
				return -1;
			}
			if (isDateStamp(e1.string) && !isDateStamp(e2.string)) {
				return 1;
			}
			int stringCompare = e1.string.compareToIgnoreCase(e2.string);
			if (stringCompare != 0) {
				return stringCompare;
			}
			if (e1.integer < e2.integer) {
				return -1;
			}
			if (e1.integer > e2.integer) {
				return 1;
			}
			return 0;
		}
	}
}
