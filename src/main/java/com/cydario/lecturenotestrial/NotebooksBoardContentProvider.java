/*
 * Answers search-suggestion queries by scanning the user's notebooks and folders for a query
 * string and returning the matches as rows of a MatrixCursor. query() first normalizes the text
 * from the URI's last path segment and reads an optional row limit and search scope ("local" or
 * global) from the query parameters. The scope picks which sources are searched from
 * LectureNotesPrefs, and the sort preferences set the order in which notebooks and folders are
 * visited. Each match adds one row whose running count serves as its _ID, and every search step
 * stops as soon as that count reaches the limit. The other ContentProvider operations return fixed
 * values and change nothing.
 */
package com.cydario.lecturenotestrial;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Provider for QuickSearch function to find notebooks by various criteria
 */
public class NotebooksBoardContentProvider extends ContentProvider {
    private static final String	TAG						= "LectureNotes";
    private static final boolean log						= false;

    /**
     * Query parameter holding the maximum number of rows to return; if it is missing or cannot be
     * parsed, the row count is unbounded.
     */
    public static final String	PARAMETER_LIMIT			= "limit";
    /**
     * Query parameter selecting the search scope; only the exact value PARAMETER_SEARCH_TYPE_LOCAL
     * switches to the local preference set, and anything else means global.
     */
    public static final String	PARAMETER_SEARCH_TYPE	= "searchType";
    public static final String	PARAMETER_SEARCH_TYPE_LOCAL	= "local";


	public static final String	URI_SEARCH				= "content://com.cydario.lecturenotestrial.search";
	/**
	 * Extra cursor column: carries the notebook path for notebook-derived rows and is empty for
	 * folder rows.
	 */
	public static final String	SUGGEST_COLUMN_NOTEBOOK_NAME	= "ln_notebook_name";
	/**
	 * Extra cursor column: carries the folder path for folder rows and is empty for
	 * notebook-derived rows.
	 */
	public static final String	SUGGEST_COLUMN_FOLDER_NAME	= "ln_folder_name";

	/**
	 * Rows are built fresh on every query, so there is nothing to delete; this always reports zero
	 * rows affected.
	 */
	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		return 0;
	}

	/**
	 * Every URI is reported as the search-suggestion MIME type, matching the rows query()
	 * produces.
	 */
	@Override
	public String getType(final Uri uri) {
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	/**
	 * Inserting is not supported; this returns null for any URI.
	 */
	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	/**
	 * Builds a new cursor on every call from the notebook and folder data on disk. The selection,
	 * projection, arguments and sortOrder are ignored; the URI alone decides the query text, limit
	 * and scope. Rows are added in this order: for each searched notebook, text lines, keyword
	 * lines, the notebook name, recording comments and video comments; then folder names. A limit
	 * therefore fills up from the first sources, and folders only get the slots that remain.
	 */
	@Override
	public Cursor query(final Uri uri, final String[] projection,
			final String selection, final String[] selectionArgs,
			final String sortOrder) {
		Context context = getContext();
		// Column order must match the String arrays passed to addRow below: TEXT_1 holds the
		// notebook or folder path, TEXT_2 the formatted description, INTENT_DATA_ID a
		// "path/page/offset" style id, _ID the running count, then the two extra path columns.
		String[] columns = new String[] {
				SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_TEXT_2,
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
				BaseColumns._ID,
				SUGGEST_COLUMN_NOTEBOOK_NAME,
				SUGGEST_COLUMN_FOLDER_NAME };

		// An empty cursor with these columns is returned as-is for an empty query or when no
		// source matches.
		MatrixCursor cursor = new MatrixCursor(columns);

		// Incoming query, lowercased and with all kinds of spaces collapsed to single spaces
		String query = uri.getLastPathSegment().toLowerCase(Locale.getDefault()).replaceAll("[ \u00a0\u2000-\u200a\u202f\u205f]+", " ");

		// Do nothing when query is start of QuickSearch -> only incoming entry, not a real start
		if(query.equals(SearchManager.SUGGEST_URI_PATH_QUERY))
			return cursor;

        // Get limit, if existing (or 2^31-1, if not)
        String qLimit = uri.getQueryParameter(PARAMETER_LIMIT);
        // Default limit is Integer.MAX_VALUE. A limit of 0 or a negative number adds no rows at
        // all, because every loop and branch below checks count < iLimit.
        int iLimit = Integer.MAX_VALUE;
		if(qLimit != null){
			try {
				// A value such as "5" caps the result at five rows; a value such as "abc" throws,
				// is caught, and leaves the default in place.
				iLimit = Integer.parseInt(qLimit);
			} catch (Exception ignored) {
			} catch (Error ignored) {
			}
		}

        // Get type, if existing (or global, if not)
        String qSearchType = uri.getQueryParameter(PARAMETER_SEARCH_TYPE);
        // Global unless the parameter equals "local" exactly, so "Local" or an empty value still
        // searches globally.
        boolean global = true;
        if (qSearchType != null && qSearchType.equals(PARAMETER_SEARCH_TYPE_LOCAL))
            global = false;

        // Determine source flags from type
		boolean isTextToSearchEnabled;
		boolean isKeywordToSearchEnabled;
		boolean isNotebookNameToSearchEnabled;
		boolean isRecordingNameToSearchEnabled;
		boolean isVideoNameToSearchEnabled;
		boolean isFolderNameToSearchEnabled;
        // Global and local searches each read their own six preference flags, so a source can be
        // on in one scope and off in the other.
        if (global){
            isTextToSearchEnabled = LectureNotesPrefs.getIncludeTextInToGlobalSearch(context);
            isKeywordToSearchEnabled = LectureNotesPrefs.getIncludeKeywordsInToGlobalSearch(context);
            isNotebookNameToSearchEnabled = LectureNotesPrefs.getIncludeNotebookNamesInToGlobalSearch(context);
            isRecordingNameToSearchEnabled = LectureNotesPrefs.getIncludeRecordingNamesInToGlobalSearch(context);
            isVideoNameToSearchEnabled = LectureNotesPrefs.getIncludeVideoNamesInToGlobalSearch(context);
            isFolderNameToSearchEnabled = LectureNotesPrefs.getIncludeFolderNamesInToGlobalSearch(context);
        } else {
            isTextToSearchEnabled = LectureNotesPrefs.getIncludeTextInToSearch(context);
            isKeywordToSearchEnabled = LectureNotesPrefs.getIncludeKeywordsInToSearch(context);
            isNotebookNameToSearchEnabled = LectureNotesPrefs.getIncludeNotebookNamesInToSearch(context);
            isRecordingNameToSearchEnabled = LectureNotesPrefs.getIncludeRecordingNamesInToSearch(context);
            isVideoNameToSearchEnabled = LectureNotesPrefs.getIncludeVideoNamesInToSearch(context);
            isFolderNameToSearchEnabled = LectureNotesPrefs.getIncludeFolderNamesInToSearch(context);
        }

        // Determine sorting and direction
        boolean alphabeticalNumericalSorting, inverseSorting;
        // The name-ordering style comes from a single notebooks-board preference for both scopes;
        // only the direction differs by scope.
        alphabeticalNumericalSorting = LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(context);
        if (global)
            inverseSorting = LectureNotesPrefs.getGlobalSearchInverseSorting(context);
        else
            inverseSorting = LectureNotesPrefs.getNotebooksBoardSearchInverseSorting(context);

        // Number of rows added so far, also used as row id
        int count = 0;

        // +++++++++++++ Notebook-related search (if enabled) +++++++++++++
		if( isTextToSearchEnabled || isKeywordToSearchEnabled || isNotebookNameToSearchEnabled || isRecordingNameToSearchEnabled || isVideoNameToSearchEnabled ){
            // Loaded only when at least one notebook-related source is enabled; folder-only
            // searches skip this work.
            List<String> allNotebooks = Notebook.getAllNotebooks(context);
			// At most two notebooks are searched
			int max = Math.min(2, allNotebooks.size());
            // With no notebooks, max is 0 and the sorting and scanning below are skipped entirely.
            if (max > 0) {
                // Sort after alphabetical or numerical ordering
                if (alphabeticalNumericalSorting) {
                    // The four comparator variants differ only in comparison style and sign:
                    // negating the result reverses the order. Because at most two notebooks are
                    // scanned, the sort decides which two, e.g. ["b", "A", "c"] in ascending
                    // case-insensitive order gives A and b, and c is never searched.
                    if(inverseSorting)
                        Collections.sort(allNotebooks, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                return -StringTools.compareToIgnoreCaseAlphabeticalNumerical(lhs, rhs);
                            }
                        });
                    else
                        Collections.sort(allNotebooks, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                return StringTools.compareToIgnoreCaseAlphabeticalNumerical(lhs, rhs);
                            }
                        });
                } else {
                    if(inverseSorting)
                        Collections.sort(allNotebooks, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                // Ignore case for sorting and inverse direction
                                return -lhs.compareToIgnoreCase(rhs);
                            }
                        });
                    else
                        Collections.sort(allNotebooks, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                // Ignore case for sorting and default direction
                                return lhs.compareToIgnoreCase(rhs);
                            }
                        });
                }
                // Now, search until the limit is reached
                String notebookIterator;
                // max is decremented after each notebook, so the loop ends after two notebooks, at
                // the end of the list, or once the limit is reached, whichever comes first.
                for (Iterator<String> it = allNotebooks.iterator(); count < iLimit && max > 0 && it.hasNext(); max--) {

                    notebookIterator = it.next();
                    String notebookIteratorNameOnly;
                    // Keeps only the part after the last separator for name matching, e.g.
                    // "Math/Lecture 1" matches on "Lecture 1", while the full path is still used
                    // in the row values.
                    int notebookIteratorIndexOfLastSlash = notebookIterator.lastIndexOf(File.separator);
                    if (notebookIteratorIndexOfLastSlash == -1)
                        notebookIteratorNameOnly = notebookIterator;
                    else
                        notebookIteratorNameOnly = notebookIterator.substring(notebookIteratorIndexOfLastSlash + 1);

                    // Page, recording and video counts are read once per notebook and bound the
                    // per-source loops below.
                    Notebook n = new Notebook(context, notebookIterator);
                    int numberOfPagesPerNotebook = n.getNumberOfPages();
                    int numberOfRecordingsPerNotebook = n.getNumberOfRecordings();
                    int numberOfVideosPerNotebook = n.getNumberOfVideos();

                    // Pages are numbered from 1
                    String pageIteratorText;
                    String pageIteratorKeywords;
					/*
					 * Structure for mixing results:
					 * Do complete local search in every notebook until
					 * limit is reached, or all pages are searched 
					 */

                    if( isTextToSearchEnabled && count < iLimit ) {
                        // Pages are read one at a time; the loop checks the limit before each page
                        // so it stops mid-notebook once enough rows exist.
                        int pagei = 1;
                        while ((count < iLimit) && (pagei <= numberOfPagesPerNotebook)) {
                            pageIteratorText = n.readTextFromFileNoSnack(pagei);
                            // A page with null or empty main text is skipped, but its continued
                            // text parts below are still read.
                            if (pageIteratorText != null && !pageIteratorText.isEmpty()) {
                                // Search line by line
                                int indexOfNewline = pageIteratorText.indexOf("\n");
                                int currentNewlineIndex = 0;
                                int nextNewlineIndex = 0;

                                // Splits the page on "\n" and tests each line after the same
                                // lowercasing and space collapsing as the query. For "ab\ncd", the
                                // first pass takes "ab" (offsets 0 to 2), then moves the start to
                                // 3; no newline follows, so the loop exits and "cd" is handled as
                                // the last line.
                                while ((count < iLimit) && (indexOfNewline != -1)) {
                                    String substring = pageIteratorText.substring(currentNewlineIndex, indexOfNewline);
                                    if (substring.toLowerCase(Locale.getDefault()).replaceAll("[ \u00a0\u2000-\u200a\u202f\u205f]+", " ").contains(query)) {
                                        // The data id combines notebook path, page number and the
                                        // line's start offset, e.g. the line "cd" on page 1 gives
                                        // "nb/1/3" with the platform separator.
                                        cursor.addRow(new String[]{
                                                notebookIterator,
                                                context.getString(R.string.notebooksboardcontentprovider_text, substring, pagei),
                                                notebookIterator + File.separator + pagei + File.separator + currentNewlineIndex,
                                                Integer.toString(count),
                                                notebookIterator,
                                                ""});
                                        count++;
                                    }
                                    // The next line starts right after the newline character, so
                                    // the newline itself is never part of a tested line.
                                    nextNewlineIndex = indexOfNewline + 1;
                                    currentNewlineIndex = nextNewlineIndex;
                                    indexOfNewline = pageIteratorText.indexOf("\n", nextNewlineIndex);
                                }
                                // Now also add the last line, if limits not reached yet
                                if (count < iLimit) {
                                    // Text after the final newline, or the whole text when there
                                    // is none, is not covered by the loop above and is tested
                                    // here.
                                    String substring = pageIteratorText.substring(currentNewlineIndex);
                                    if (substring.toLowerCase(Locale.getDefault()).replaceAll("[ \u00a0\u2000-\u200a\u202f\u205f]+", " ").contains(query)) {
                                        cursor.addRow(new String[]{
                                                notebookIterator,
                                                context.getString(R.string.notebooksboardcontentprovider_text, substring, pagei),
                                                notebookIterator + File.separator + pagei + File.separator + currentNewlineIndex,
                                                Integer.toString(count),
                                                notebookIterator,
                                                ""});
                                        count++;
                                    }
                                }
                            } // end of (pageIteratorText != null && !pageIteratorText.isEmpty())


                            // Continue Text-Search with all text from continued pages
                            for (int continuedPageIterator = 1; continuedPageIterator > 0; continuedPageIterator++) {
                                // Continued parts are numbered from 1 and read until one comes
                                // back null; setting the counter to -1 makes the following
                                // increment yield 0, which ends the loop.
                                pageIteratorText = n.readTextFromFileNoSnack(pagei, continuedPageIterator);
                                // An empty part is skipped without ending the loop; only null
                                // stops the reading of further parts.
                                if (pageIteratorText != null) {
                                    if (!pageIteratorText.isEmpty()) {

                                        int indexOfNewline = pageIteratorText.indexOf("\n");

                                        int currentNewlineIndex = 0;
                                        int nextNewlineIndex = 0;

                                        while ((count < iLimit) && (indexOfNewline != -1)) {
                                            String substring = pageIteratorText.substring(currentNewlineIndex, indexOfNewline);
                                            if (substring.toLowerCase(Locale.getDefault()).replaceAll("[ \u00a0\u2000-\u200a\u202f\u205f]+", " ").contains(query)) {
                                                cursor.addRow(new String[]{
                                                        notebookIterator,
                                                        context.getString(R.string.notebooksboardcontentprovider_text, substring, pagei),
                                                        notebookIterator + File.separator + pagei + File
                                                                .separator + currentNewlineIndex,
                                                        Integer.toString(count),
                                                        notebookIterator,
                                                        ""});
                                                count++;
                                            }
                                            nextNewlineIndex = indexOfNewline + 1;
                                            currentNewlineIndex = nextNewlineIndex;
                                            indexOfNewline = pageIteratorText.indexOf("\n", nextNewlineIndex);
                                        }
                                        // Now also add the last line, if limits not reached yet
                                        if (count < iLimit) {
                                            String substring = pageIteratorText.substring(currentNewlineIndex);
                                            if (substring.toLowerCase(Locale.getDefault()).replaceAll("[ \u00a0\u2000-\u200a\u202f\u205f]+", " ").contains(query)) {
                                                cursor.addRow(new String[]{
                                                        notebookIterator,
                                                        context.getString(R.string.notebooksboardcontentprovider_text, substring, pagei),
                                                        notebookIterator + File.separator + pagei + File.separator + currentNewlineIndex,
                                                        Integer.toString(count),
                                                        notebookIterator,
                                                        ""});
                                                count++;
                                            }
                                        }
                                    } // end of (!empty)
                                }
                                else {
                                    // No further text part: stop
                                    continuedPageIterator = -1;
                                }
                            } // end of continuedLoop
                            // Advances to the next page only after the main text and all of its
                            // continued parts have been searched.
                            pagei += 1;
                        } // end of pagei
                    } // end of isTextToSearchEnabled


                    // Keyword search, line by line
                    if(isKeywordToSearchEnabled && count < iLimit ){
                        // Keyword search uses the same per-page, per-line scan as the text search
                        // but reads the keyword data and formats rows with the keyword string.
                        for (int pagei = 1; (count < iLimit) && (pagei <= numberOfPagesPerNotebook); pagei++) {
                            pageIteratorKeywords = n.readKeywordsFromFileNoSnack(pagei);
                            if(pageIteratorKeywords != null){
                                // The keyword data is split on "\n"; the Comma-named variables
                                // hold line offsets.
                                int indexOfComma = pageIteratorKeywords.indexOf("\n");

                                int currentCommaIndex = 0;
                                int nextCommaIndex = 0;
                                while((count < iLimit) && (indexOfComma != -1)){
                                    String substring = pageIteratorKeywords.substring(currentCommaIndex, indexOfComma);
                                    if (substring.toLowerCase(Locale.getDefault()).replaceAll("[ \u00a0\u2000-\u200a\u202f\u205f]+", " ").contains(query)) {
                                        cursor.addRow(new String[]{
                                                notebookIterator,
                                                context.getString(R.string.notebooksboardcontentprovider_keyword, substring, pagei),
                                                notebookIterator + File.separator + pagei + File.separator + currentCommaIndex,
                                                Integer.toString(count),
                                                notebookIterator,
                                                ""});
                                        count++;
                                    }
                                    nextCommaIndex = indexOfComma + 1;
                                    currentCommaIndex = nextCommaIndex;
                                    indexOfComma = pageIteratorKeywords.indexOf("\n", nextCommaIndex);
                                }
                                // Now also search the last line, if limits not reached yet
                                if(count < iLimit){
                                    // The last keyword line, or the whole string when it has no
                                    // newline, is tested here; a non-null empty string still
                                    // reaches this check.
                                    String substring = pageIteratorKeywords.substring(currentCommaIndex);
                                    if (substring.toLowerCase(Locale.getDefault()).replaceAll("[ \u00a0\u2000-\u200a\u202f\u205f]+", " ").contains(query)) {
                                        cursor.addRow(new String[]{
                                                notebookIterator,
                                                context.getString(R.string.notebooksboardcontentprovider_keyword, substring, pagei),
                                                notebookIterator + File.separator + pagei + File.separator + currentCommaIndex,
                                                Integer.toString(count),
                                                notebookIterator,
                                                ""});
                                        count++;
                                    }
                                }
                            }
                        }
                    }

                    // Notebook name search
                    if(isNotebookNameToSearchEnabled && count < iLimit){
                        // At most one row per notebook; it matches on the name without folder
                        // path, normalized like the query.
                        if (notebookIteratorNameOnly.toLowerCase(Locale.getDefault()).replaceAll("[ \u00a0\u2000-\u200a\u202f\u205f]+", " ").contains(query)) {
                            String notebookName = context.getString(R.string.notebooksboardcontentprovider_notebook,
                                    notebookIteratorNameOnly);
                            // Page 0 and item 0 in the data id mark a whole-notebook hit rather
                            // than a line on a page.
                            cursor.addRow(new String[]{
                                    notebookIterator,
                                    notebookName,
                                    notebookIterator + File.separator + 0 + File.separator + 0, // PageNo: 0, RecordingNo: 0
                                    Integer.toString(count),
                                    notebookIterator,
                                    ""});
                            count++;
                        }
                    }

                    // Recording-Search
                    if(isRecordingNameToSearchEnabled && count < iLimit){
                        // Recordings are numbered from 1 up to the count read earlier, and each is
                        // matched by its comment.
                        for(int thisRecording = 1;(count < iLimit) && (thisRecording<=numberOfRecordingsPerNotebook);thisRecording++){
                            String comment = Recording.readCommentFromFile(context, notebookIterator, thisRecording);

                            // A recording without a comment is matched against its default
                            // numbered label instead, so a query like "recording" can still hit
                            // unnamed recordings, depending on that string resource.
                            if(comment == null)
                                comment = context.getString(R.string.notebookreplay_recording, thisRecording);
                            if (comment.toLowerCase(Locale.getDefault()).replaceAll("[ \u00a0\u2000-\u200a\u202f\u205f]+", " ").contains(query)) {
                                String recordingName = context.getString(R.string.notebooksboardcontentprovider_recording,
                                        comment);
                                // Recording ids use page 0 and the positive recording number, e.g.
                                // recording 2 gives "nb/0/2".
                                cursor.addRow(new String[]{
                                        notebookIterator,
                                        recordingName,
                                        notebookIterator + File.separator + 0 + File.separator + thisRecording, // PageNo: 0, RecordingNo: thisRecording
                                        Integer.toString(count),
                                        notebookIterator,
                                        ""});
                                count++;
                            }
                        }
                    }
                    // Video-Search
                    if(isVideoNameToSearchEnabled && count < iLimit){
                        // Videos are scanned the same way as recordings, with a numbered default
                        // label when the comment is null.
                        for(int thisVideo = 1;(count < iLimit) && (thisVideo<=numberOfVideosPerNotebook);thisVideo++){
                            String comment = Video.readCommentFromFile(context, notebookIterator, thisVideo);

                            if(comment == null)
                                comment = context.getString(R.string.notebookvideoreplay_video, thisVideo);
                            if (comment.toLowerCase(Locale.getDefault()).replaceAll("[ \u00a0\u2000-\u200a\u202f\u205f]+", " ").contains(query)) {
                                String videoName = context.getString(R.string.notebooksboardcontentprovider_video,
                                        comment);
                                // Video ids use the negated number, e.g. video 3 gives "nb/0/-3";
                                // the sign keeps them apart from recording ids, which are
                                // positive, and from the notebook-name id with item 0.
                                cursor.addRow(new String[]{
                                        notebookIterator,
                                        videoName,
                                        notebookIterator + File.separator + 0 + File.separator + -thisVideo, // PageNo: 0, VideoNo: -thisVideo
                                        Integer.toString(count),
                                        notebookIterator,
                                        ""});
                                count++;
                            }
                        }
                    }
                }
            }
		}

		// Folder search runs after all notebook-related sources, so it only adds rows if the limit
		// still allows.
		if(isFolderNameToSearchEnabled && count < iLimit){
			// Folder name search
            List<String> allFolders = Folder.getAllFolders(context);
			if(allFolders.size() > 0 && count < iLimit){
                // Sort after alphabetical or numerical ordering
                if (alphabeticalNumericalSorting) {
                    if(inverseSorting)
                        Collections.sort(allFolders, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                return -StringTools.compareToIgnoreCaseAlphabeticalNumerical(lhs, rhs);
                            }
                        });
                    else
                        Collections.sort(allFolders, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                return StringTools.compareToIgnoreCaseAlphabeticalNumerical(lhs, rhs);
                            }
                        });
                } else {
                    if(inverseSorting)
                        Collections.sort(allFolders, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                // Ignore case for sorting and inverse direction
                                return -lhs.compareToIgnoreCase(rhs);
                            }
                        });
                    else
                        Collections.sort(allFolders, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                // Ignore case for sorting and default direction
                                return lhs.compareToIgnoreCase(rhs);
                            }
                        });
                }
				String folderIterator;
				// Unlike notebooks, folders are not capped at two; every folder is checked until
				// the limit is reached.
				for(Iterator<String> it = allFolders.iterator();(count < iLimit) && it.hasNext();){
					folderIterator = it.next();
					int folderIteratorIndexOfLastSlash = folderIterator.lastIndexOf(File.separator);
					String folderIteratorNameOnly;
					if (folderIteratorIndexOfLastSlash == -1) 
						folderIteratorNameOnly = folderIterator;
					else
						folderIteratorNameOnly = folderIterator.substring(folderIteratorIndexOfLastSlash + 1);
					if (folderIteratorNameOnly.toLowerCase(Locale.getDefault()).replaceAll("[ \u00a0\u2000-\u200a\u202f\u205f]+", " ").contains(query)) {
                        String folderName = context.getString(R.string.notebooksboardcontentprovider_folder,
                                folderIteratorNameOnly);
                        // Folder rows leave the notebook column empty and put the folder path in
                        // the folder column, which lets a consumer tell folder hits from notebook
                        // hits.
                        cursor.addRow(new String[]{
                                folderIterator,
                                folderName,
                                folderIterator + File.separator + 0 + File.separator + 0, // PageNo: 0, RecordingNo: 0
                                Integer.toString(count),
                                "", // Fill notebook name with nothing, only folder name is given
                                folderIterator});
                        count++;
					}
				}
			}
		}
		
		// The cursor holds between zero and iLimit rows, with _ID values 0, 1, 2, … in insertion
		// order.
		return cursor;
	}

	/**
	 * Updating is not supported; this always reports zero rows affected.
	 */
	@Override
	public int update(final Uri uri, final ContentValues values,
			final String selection, final String[] selectionArgs) {
		return 0;
	}

}
