/*
 * Shows a notebook's pages as a grid of thumbnails, lets the user tag them, and passes the tagged
 * pages or all pages to other screens for import, export, copying, sharing and deletion. Each
 * hand-off works the same way: a method writes its parameters into the shared preferences file
 * under the target screen's keys, commits them and starts that screen, and onActivityResult takes
 * the next step based on the request code. The tagged pages, trash mode and the tagged-only filter
 * are written in onPause and read back in onCreate and onResume. onResume rebuilds the grid
 * through createOverview, and onPause tears it down through destroyOverview. A PDF import chains
 * up to three requests: count the pages, render them to files if needed, then import.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The page overview of one notebook, reached through the NotebookOverview:tunnel with
 * NotebookOverview:path/name and the pages to start tagged (NotebookOverview:taggedPageSet, page
 * numbers as strings). A tap tags or untags a page (or, in trash mode, deletes it); a long tap opens
 * it in the content screen. The menus act on the tagged or on all pages, each through the screen
 * that does the work: NotebookExportZIPActivity (clipboard, copy to another notebook, share),
 * NotebookImportImageZIPActivity (paste, image sets), NotebookImportPDFActivity (PDF pages) and
 * the export screens. A PDF handed over by LectureNotes (NotebookOverview:PDFImport/PDFUri) is
 * imported as pages.
 */
public class NotebookOverviewActivity extends Activity {

	private static final String TAG = "LectureNotes";
	/**
	 * Serves both as the name of the shared preferences file that every hand-off uses and as the
	 * text that onResume marks in the title.
	 */
	private static final String appName = "LectureNotes";
	/**
	 * Removed from the title when the hide-app-name setting is on; the dash and spaces are part of
	 * it, so no separator is left behind.
	 */
	private static final String appNameToHide = "LectureNotes \u2014 ";

	/**
	 * Keys in the shared preferences file through which other screens hand over a notebook and
	 * this screen keeps its state between pauses.
	 */
	public static final String TUNNEL = "NotebookOverview:tunnel";
	public static final String PATH = "NotebookOverview:path";
	public static final String NAME = "NotebookOverview:name";
	public static final String TAGGED_PAGE_SET = "NotebookOverview:taggedPageSet";
	public static final String PDF_IMPORT = "NotebookOverview:PDFImport";
	public static final String PDF_URI = "NotebookOverview:PDFUri";
	/**
	 * onPause writes the current wall-clock time in milliseconds under this key.
	 */
	public static final String PAUSED = "NotebookOverview:paused";
	public static final String TRASH_MODE = "NotebookOverview:trashMode";
	public static final String DISPLAY_ONLY_TAGGED = "NotebookOverview:displayOnlyTagged";
	/** The layer chosen for an import, kept while the file chooser is open. */
	private static final String IMPORT_LAYER = "NotebookOverview:importLayer";

	/** Regular expressions of blocked filenames: the overview keeps no files of its own. */
	public static final String[] blockedFilenames = {};

	/**
	 * Passed both when a JavaScriptCanvas is created and when it is destroyed, so the two calls
	 * always use the same value.
	 */
	private static final long javaScriptCanvasKey = 7751960215856872367L;

	/**
	 * onActivityResult dispatches on these codes, so each one must stay distinct. A PDF import
	 * runs through 1 (choose), 10 (count), 11 (render, only when needed) and then 3 (import).
	 */
	private static final int REQUEST_SELECT_PDF = 1;
	private static final int REQUEST_SELECT_IMAGE_ZIP = 2;
	private static final int REQUEST_IMPORT = 3;
	private static final int REQUEST_CLIPBOARD = 4;
	private static final int REQUEST_COPY_TO_NOTEBOOK = 5;
	private static final int REQUEST_SHARE_ZIP = 6;
	private static final int REQUEST_SHARE_PDF = 7;
	private static final int REQUEST_EXPORT_PDF = 8;
	private static final int REQUEST_EXPORT = 9;
	private static final int REQUEST_COUNT_PAGES = 10;
	private static final int REQUEST_RENDER_PAGES = 11;

	/**
	 * The title as it was first set. Each onResume builds the shown title from this value, not
	 * from getTitle(), so the notebook name is not appended again on every resume.
	 */
	private String initialTitle = null;
	private boolean useDarkTheme = false;
	/**
	 * 2 and 1 select the small layouts, and any other value selects the normal one. The same value
	 * also indexes the dialog size fraction used to zoom the thumbnails.
	 */
	private int dialogSize = 0;
	private String path = "", name = "";
	/**
	 * Stays null until the first createOverview. onPause and onOptionsItemSelected treat null as a
	 * sign that no grid was built.
	 */
	private Notebook notebook = null;
	private GridView gridView = null;
	private NotebookOverviewAdapter adapter = null;
	/**
	 * The grid's items in display order. A grid position is used directly as an index here, so the
	 * list changes only while the adapter is detached or being rebuilt.
	 */
	private final ArrayList<NotebookOverview> notebookOverviews = new ArrayList<>();
	/**
	 * Holds 1-based page numbers and is the source of truth; each NotebookOverview's tagged flag
	 * is copied from it.
	 */
	private final Set<Integer> taggedPages = new HashSet<>();
	/**
	 * When set, the next tap asks to delete the tapped page instead of tagging it.
	 */
	private boolean trashMode = false;
	private boolean displayOnlyTagged = false;
	/**
	 * The paper image scaled once to thumbnail size and shared by every thumbnail. It is null when
	 * there is no image paper or when memory ran out.
	 */
	private Bitmap imageBitmap = null;
	/**
	 * The custom paper renderer. The adapter receives it together with customPaperLock.
	 */
	private JavaScriptCanvas customPaper = null;
	private final Object customPaperLock = new Object();
	/**
	 * The notebook chosen in chooseTargetNotebook, held from the ZIP export until the
	 * REQUEST_COPY_TO_NOTEBOOK result arrives.
	 */
	private String copyTargetPath = null, copyTargetName = null;
	/**
	 * The dialog currently open, if any. onPause dismisses it, and each dialog's buttons clear it.
	 */
	private Communication communicationShown = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView, because Android uses the theme that is set
		// when the views are inflated.
		if (useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this))
			setTheme(R.style.Theme_Holo_Dark_Black);
		dialogSize = LectureNotesPrefs.getDialogSize(this);
		// If inflation fails, the screen closes; the return stops the setup that follows, since
		// the grid view would be missing.
		try {
			switch (dialogSize) {
				case 2: setContentView(R.layout.notebookoverview_small2layout); break;
				case 1: setContentView(R.layout.notebookoverview_small1layout); break;
				default: setContentView(R.layout.notebookoverview_layout); break;
			}
		} catch (InflateException e) {
			Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			finish();
			return;
		}
		initialTitle = getTitle().toString();
		if (LectureNotesPrefs.getKeepScreenOn(this))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
			// From API 27, setShowWhenLocked replaces the window flags used on older versions.
			if (Build.VERSION.SDK_INT >= 27)
				setShowWhenLocked(true);
			else
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		getActionBar().setHomeButtonEnabled(true);
		gridView = (GridView) findViewById(R.id.notebookoverview_gridview);
		// The adapter is built from notebookOverviews, so the tapped position indexes that list
		// directly.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPageClick(notebookOverviews.get(position));
			}
		});
		// Returning true consumes the long tap, so it does not also toggle the page's tag.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				openPage(notebookOverviews.get(position).getPage());
				return true;
			}
		});
		// Tagged pages are read only here, so they carry over from an earlier instance; within one
		// instance the in-memory set is kept across pauses. Entries are trimmed and parsed: " 3"
		// becomes 3, and an entry that is not a number, such as "x", is skipped.
		final SharedPreferences preferences = getSharedPreferences(appName, MODE_PRIVATE);
		for (String page : preferences.getStringSet(TAGGED_PAGE_SET, new HashSet<String>())) {
			try {
				taggedPages.add(Integer.parseInt(page.trim()));
			} catch (NumberFormatException e) {
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		final SharedPreferences preferences = getSharedPreferences(appName, MODE_PRIVATE);
		switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
			case Portrait: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
			case Landscape: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
			case ReversePortrait: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); break;
			case ReverseLandscape: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); break;
			default: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); break;
		}
		// Path and name are read again on every resume, so a screen that tunnels here with another
		// notebook switches this screen to it. An empty name, or a notebook that no longer exists,
		// closes the screen.
		path = preferences.getString(PATH, "");
		name = preferences.getString(NAME, "");
		if (name.isEmpty() || !Notebook.isNotebook(this, path, name)) {
			Snack.makeText(this, R.string.notebookoverview_no_notebook_toast, Snack.Type.Error).show();
			finish();
			return;
		}
		trashMode = preferences.getBoolean(TRASH_MODE, false);
		displayOnlyTagged = preferences.getBoolean(DISPLAY_ONLY_TAGGED, false);
		// For a notebook "Math" in folder "Uni", the title gets "Uni/Math" between the quote
		// strings. It gets only "Math" when the notebook has no folder or the folder is hidden by
		// the settings.
		String title = LectureNotesPrefs.getHideAppName(this) ? initialTitle.replace(appNameToHide, "") : initialTitle.replace(appName, appName + " (Trial Version)");
		setTitle(title + getString(R.string.general_leftquote) + (LectureNotesPrefs.getHideFolderPath(this) || path.isEmpty() ? name : path + File.separator + name) + getString(R.string.general_rightquote));
		createOverview();
		// The import flag is cleared and committed before the import starts. When this screen
		// resumes after the import screen returns, it therefore does not import the PDF again.
		if (preferences.getBoolean(PDF_IMPORT, false)) {
			preferences.edit().putBoolean(PDF_IMPORT, false).commit();
			final String uri = preferences.getString(PDF_URI, "");
			if (!uri.isEmpty())
				importPDF(Uri.parse(uri), LectureNotesPrefs.getImportMultiplePagesPDFTargetLayer(this));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissed here so no dialog stays open after the screen is paused.
		if (communicationShown != null) {
			communicationShown.dismiss();
			communicationShown = null;
		}
		// A null notebook means no grid was built, so there is no state to save.
		if (notebook == null)
			return;
		// Page numbers are saved as strings because the preferences file stores string sets.
		// commit writes them at once, so the next screen reads the current values.
		final Set<String> tagged = new HashSet<>();
		for (int page : taggedPages)
			tagged.add(Integer.toString(page));
		getSharedPreferences(appName, MODE_PRIVATE).edit().putStringSet(TAGGED_PAGE_SET, tagged).putBoolean(TRASH_MODE, trashMode)
				.putBoolean(DISPLAY_ONLY_TAGGED, displayOnlyTagged).putLong(PAUSED, System.currentTimeMillis()).commit();
		// Releases the thumbnail bitmap, the script renderer and the adapter; onResume builds them
		// again.
		destroyOverview();
	}

	//+++ the grid +++//

	/**
	 * Reads the notebook and shows one thumbnail a page (or only the tagged ones), sized like the
	 * content screen's overview dialog.
	 */
	private void createOverview() {
		// Clears the previous grid first, so a rebuild releases the old resources and does not add
		// the pages to the list a second time.
		destroyOverview();
		notebook = new Notebook(this, path, name);
		final int numberOfPages = notebook.getNumberOfPages();
		// Drops tagged numbers outside 1..numberOfPages, for example after pages were deleted in
		// another screen. With 5 pages, {2, 7} becomes {2}.
		final Set<Integer> existing = new HashSet<>();
		for (int page : taggedPages)
			if (page >= 1 && page <= numberOfPages)
				existing.add(page);
		taggedPages.retainAll(existing);
		final float aspectRatio = (float) notebook.getPaperWidth() / notebook.getPaperHeight();
		// The zoom never drops below 0.25, whatever the setting and the size fraction give.
		final float zoom = Math.max(LectureNotesPrefs.getNotebookOverviewZoom(this) * LectureNotes.dialogSizeFraction[dialogSize], 0.25f);
		// The thumbnail's long side in pixels: zoom × density × 280, at least 8, and rounded down
		// to an even number by & ~1. With zoom 1 and density 2, this gives 560.
		final int size = Math.max((int) (zoom * getResources().getDisplayMetrics().density * 2.0f * 140.0f), 8) & ~1;
		// The long side follows the paper's orientation. With size 560, an aspect ratio of 0.75
		// gives 420×560, and an aspect ratio of 1.25 gives 560×448.
		final int width = aspectRatio <= 1.0f ? Math.max((int) (size * aspectRatio), 8) & ~1 : size;
		final int height = aspectRatio <= 1.0f ? size : Math.max((int) (size / aspectRatio), 8) & ~1;
		// Each grid column is exactly as wide as a thumbnail.
		gridView.setColumnWidth(width);
		// The paper image is scaled to thumbnail size once, and the full-size source is recycled
		// right away because only the copy is kept. If memory runs out, the thumbnails have no
		// image.
		if (notebook.getPaperPattern() == Notebook.PaperPattern.Image) {
			final Bitmap image = notebook.readImageBitmapFromFile();
			if (image != null) {
				try {
					imageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					new Canvas(imageBitmap).drawBitmap(image, null, new Rect(0, 0, width, height), null);
				} catch (OutOfMemoryError e) {
					imageBitmap = null;
				}
				image.recycle();
			}
		}
		else if (notebook.getPaperPattern() == Notebook.PaperPattern.Custom) {
			// Any exception or error while the script loads leaves customPaper null, so the
			// thumbnails draw without custom paper.
			final String script = notebook.readCustomPaperJavaScriptFromFile();
			if (script != null)
				try {
					customPaper = new JavaScriptCanvas(this, javaScriptCanvasKey, script);
				} catch (Exception | Error e) {
					customPaper = null;
				}
		}
		// With the tagged-only filter on, untagged pages are left out of the grid. Each shown item
		// gets its tagged flag from taggedPages.
		for (int page = 1; page <= numberOfPages; page++) {
			if (displayOnlyTagged && !taggedPages.contains(page))
				continue;
			final NotebookOverview notebookOverview = new NotebookOverview(notebook, page, false);
			notebookOverview.setTagged(taggedPages.contains(page));
			notebookOverviews.add(notebookOverview);
		}
		// The item layout matches the screen layout chosen in onCreate.
		final int layout = dialogSize == 2 ? R.layout.notebookoverviewadapter_small2layout : dialogSize == 1 ? R.layout.notebookoverviewadapter_small1layout : R.layout.notebookoverviewadapter_layout;
		adapter = new NotebookOverviewAdapter(this, layout, notebookOverviews, width, height, dialogSize == 2, true, imageBitmap, customPaper, customPaperLock);
		gridView.setAdapter(adapter);
		// Refreshes the menu, so the filter's check mark and the trash icon match the current
		// state.
		invalidateOptionsMenu();
	}

	private void destroyOverview() {
		// The adapter is detached from the grid before it is destroyed, so the grid never draws
		// from a destroyed adapter. The shared bitmap is recycled only after that.
		if (gridView != null)
			gridView.setAdapter(null);
		if (adapter != null) {
			adapter.destroy();
			adapter = null;
		}
		notebookOverviews.clear();
		if (customPaper != null) {
			customPaper.destroy(javaScriptCanvasKey);
			customPaper = null;
		}
		if (imageBitmap != null) {
			imageBitmap.recycle();
			imageBitmap = null;
		}
	}

	private void onPageClick(NotebookOverview notebookOverview) {
		final int page = notebookOverview.getPage();
		// Trash mode lasts for one tap. It is switched off before the dialog appears, so the next
		// tap tags again whether or not the deletion is confirmed.
		if (trashMode) {
			trashMode = false;
			final Set<Integer> pages = new HashSet<>();
			pages.add(page);
			askToDelete(pages, getString(R.string.notebookoverview_delete_page_message, page));
			return;
		}
		// Only the item changes, so invalidateViews redraws the visible cells without a rebuild.
		notebookOverview.toggleTagged();
		if (notebookOverview.isTagged())
			taggedPages.add(page);
		else
			taggedPages.remove(page);
		gridView.invalidateViews();
	}

	/** Opens a page in the content screen, through the board's tunnel. */
	private void openPage(int page) {
		// The page in focus is written to the notebook's file so that the content screen opens on
		// that page. The keys are committed before the tunnel, so the board reads them.
		notebook.setPageInFocus(page);
		notebook.writeXMLFile();
		getSharedPreferences(appName, MODE_PRIVATE).edit().putString("NotebookContent:path", path).putString("NotebookContent:name", name)
				.putBoolean("NotebookContent:tunnel", true).commit();
		tunnel();
	}

	private void tunnel() {
		final Intent intent = new Intent(this, NotebooksBoardActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing board to the front and closes this screen
		// and any screens above the board, instead of starting a second board.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		start(intent, -1);
	}

	private void start(Intent intent, int requestCode) {
		try {
			// A negative request code means no result is wanted. If a screen cannot be started for
			// any reason, a message is shown and the app does not crash.
			if (requestCode < 0)
				startActivity(intent);
			else
				startActivityForResult(intent, requestCode);
		} catch (Exception | Error e) {
			Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
		}
	}

	/** The tagged pages as the page set the export and import screens read. */
	private Set<String> taggedPageSet() {
		final Set<String> pageSet = new HashSet<>();
		for (int page : taggedPages)
			pageSet.add(Integer.toString(page));
		return pageSet;
	}

	/**
	 * Shows a note when nothing is tagged; callers act only when this returns true.
	 */
	private boolean hasTaggedPages() {
		if (taggedPages.isEmpty())
			Snack.makeText(this, R.string.notebookoverview_no_tagged_pages_toast).show();
		return !taggedPages.isEmpty();
	}

	//+++ tagging and deleting +++//

	private void tag(boolean all, boolean invert) {
		// The flags select the result: (true, false) tags every page, (false, false) tags none,
		// and invert flips each page. The loop covers every page of the notebook, not just the
		// shown ones. Example: with 4 pages and {1, 3} tagged, invert gives {2, 4}.
		final Set<Integer> tagged = new HashSet<>();
		for (int page = 1; page <= notebook.getNumberOfPages(); page++)
			if (invert ? !taggedPages.contains(page) : all)
				tagged.add(page);
		taggedPages.clear();
		taggedPages.addAll(tagged);
		for (NotebookOverview notebookOverview : notebookOverviews)
			notebookOverview.setTagged(taggedPages.contains(notebookOverview.getPage()));
		// With the tagged-only filter on, the set of shown items changes, so the grid is rebuilt;
		// otherwise a redraw is enough.
		if (displayOnlyTagged)
			createOverview();
		else
			gridView.invalidateViews();
	}

	private void askToDelete(final Set<Integer> pages, String message) {
		Communication.Builder builder = new Communication.Builder(this);
		// The pages to delete are captured by the Yes button's handler. Both buttons clear
		// communicationShown, because the dialog closes.
		builder.setMessage(message).setCancelable(true)
				.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						communicationShown = null;
						deletePages(pages);
					}
				})
				.setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						communicationShown = null;
					}
				});
		Communication communication = builder.create();
		communication.setTitle(R.string.notebookoverview_delete_pages_title);
		communication.setIcon(useDarkTheme ? R.drawable.ic_dialog_question_dark : R.drawable.ic_dialog_question);
		communicationShown = communication;
		communication.show();
	}

	/**
	 * Deletes the pages from the last to the first, so the numbers of those still to go stay
	 * valid, and tags none afterwards.
	 */
	void deletePages(Set<Integer> pages) {
		// Example: deleting {2, 4} from 5 pages removes 4 first and then 2, so page 4 is still the
		// intended page when it is deleted.
		final List<Integer> sorted = new ArrayList<>(pages);
		java.util.Collections.sort(sorted, java.util.Collections.reverseOrder());
		for (int page : sorted)
			notebook.deletePage(page);
		// The notebook file is written once, after all deletions. The grid is rebuilt because the
		// remaining pages have been renumbered.
		notebook.writeXMLFile();
		taggedPages.clear();
		createOverview();
	}

	//+++ import +++//

	private void choose(String type, int requestCode, int layer) {
		// The layer is stored before the chooser opens, because the result arrives in
		// onActivityResult with only its request code.
		getSharedPreferences(appName, MODE_PRIVATE).edit().putInt(IMPORT_LAYER, layer).commit();
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(type);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		start(intent, requestCode);
	}

	/** PDFView counts the PDF's pages, as for the board; importPDF(Uri, int, int) takes them in. */
	private void importPDF(Uri uri, int layer) {
		// The URI and the layer are committed here, because the REQUEST_COUNT_PAGES result reads
		// both back.
		getSharedPreferences(appName, MODE_PRIVATE).edit().putString(NotebookImportPDFActivity.URI, uri.toString()).putInt(IMPORT_LAYER, layer).commit();
		NotebooksBoardActivity.countPDFPages(this, uri, REQUEST_COUNT_PAGES);
	}

	/**
	 * Appends all the PDF's pages on the given layer through NotebookImportPDFActivity, which reads
	 * them from PDFView's render service or, as on the board, from files that PDFView renders first.
	 */
	private void importPDF(Uri uri, int layer, int numberOfPDFPages) {
		// A count of zero or less means counting failed; onActivityResult passes 0 when the count
		// result is not OK.
		if (numberOfPDFPages < 1) {
			Snack.makeText(this, R.string.general_pdfview_problem_toast, Snack.Type.Error).show();
			return;
		}
		// Selects every PDF page: for 3 pages, the set is {"1", "2", "3"} and the array is [1, 2,
		// 3].
		final Set<String> pageSet = new HashSet<>();
		final int[] pages = new int[numberOfPDFPages];
		for (int page = 1; page <= numberOfPDFPages; page++) {
			pageSet.add(Integer.toString(page));
			pages[page - 1] = page;
		}
		getSharedPreferences(appName, MODE_PRIVATE).edit().putString(NotebookImportPDFActivity.PATH, path).putString(NotebookImportPDFActivity.NAME, name)
				.putString(NotebookImportPDFActivity.URI, uri.toString()).putInt(NotebookImportPDFActivity.NUMBER_OF_PDF_PAGES, numberOfPDFPages)
				.putStringSet(NotebookImportPDFActivity.PAGE_SET, pageSet).putInt(NotebookImportPDFActivity.NUMBER_OF_PAGES, numberOfPDFPages)
				.putBoolean(NotebookImportPDFActivity.INVERT_COLORS, false)
				.putInt(NotebookImportPDFActivity.MIN_LAYERS, Math.max(LectureNotesPrefs.getImportMultiplePagesPDFMinLayers(this), layer))
				.putInt(NotebookImportPDFActivity.TARGET_LAYER, layer)
				.putInt(NotebookImportPDFActivity.WORK_LAYER, LectureNotesPrefs.getImportMultiplePagesPDFWorkLayer(this)).commit();
		// When shared-memory rendering is not used, the pages are first rendered to files at the
		// notebook's paper size; the REQUEST_RENDER_PAGES result then starts the import.
		if (NotebooksBoardActivity.renderPagesAShMem(this))
			start(new Intent(this, NotebookImportPDFActivity.class), REQUEST_IMPORT);
		else
			ImportPagesClickListener.renderPages(this, uri, pages, NotebooksBoardActivity.countRenderPagesViaFileProvider(this),
					notebook.getPaperWidth(), notebook.getPaperHeight(), REQUEST_RENDER_PAGES);
	}

	/** Appends the pages of a page or image ZIP, or of the clipboard (uri null), to a notebook. */
	private void importImageZIP(String targetPath, String targetName, Uri uri, int layer, int requestCode) {
		// A null uri selects the clipboard and stores an empty URI.
		getSharedPreferences(appName, MODE_PRIVATE).edit().putString(NotebookImportImageZIPActivity.PATH, targetPath)
				.putString(NotebookImportImageZIPActivity.NAME, targetName).putBoolean(NotebookImportImageZIPActivity.CLIPBOARD, uri == null)
				.putString(NotebookImportImageZIPActivity.URI, uri == null ? "" : uri.toString()).putInt(NotebookImportImageZIPActivity.LAYER, layer).commit();
		start(new Intent(this, NotebookImportImageZIPActivity.class), requestCode);
	}

	//+++ export +++//

	/**
	 * Writes the pages (the tagged ones, or all for an empty set) into a ZIP: the clipboard's
	 * selection.zip, or one in the ZIP directory, time-stamped where the settings say so.
	 */
	private void exportZIP(Set<String> pageSet, boolean clipboard, int requestCode) {
		// The time stamp is empty for the clipboard and whenever the setting is off. COPY and
		// DUPLICATE are always false for these exports.
		getSharedPreferences(appName, MODE_PRIVATE).edit().putString(NotebookExportZIPActivity.PATH, path).putString(NotebookExportZIPActivity.NAME, name)
				.putBoolean(NotebookExportZIPActivity.CLIPBOARD, clipboard).putString(NotebookExportZIPActivity.TIME_STAMP, clipboard || !LectureNotesPrefs.getAddTimeStampToZIPFiles(this) ? "" : StringTools.getFileTimeStamps()[0])
				.putBoolean(NotebookExportZIPActivity.COPY, false).putBoolean(NotebookExportZIPActivity.DUPLICATE, false)
				.putStringSet(NotebookExportZIPActivity.PAGE_SET, pageSet).commit();
		start(new Intent(this, NotebookExportZIPActivity.class), requestCode);
	}

	private void exportPDF(Set<String> pageSet, int requestCode) {
		// The target file is left empty, and the compression keys are removed so the export screen
		// does not read values left by an earlier run.
		getSharedPreferences(appName, MODE_PRIVATE).edit().putString(NotebookExportPDFActivity.PATH, path).putString(NotebookExportPDFActivity.NAME, name)
				.putStringSet(NotebookExportPDFActivity.PAGE_SET, pageSet).putString(NotebookExportPDFActivity.TARGET_PDF_FILE, "")
				.remove(NotebookExportPDFActivity.COMPRESSION).remove(NotebookExportPDFActivity.COMPRESSION_LEVEL).commit();
		start(new Intent(this, NotebookExportPDFActivity.class), requestCode);
	}

	private void export(Set<String> pageSet, int itemId) {
		final SharedPreferences.Editor editor = getSharedPreferences(appName, MODE_PRIVATE).edit();
		final Class<?> screen;
		// All-pages and tagged-pages items share a branch. Each of the three targets has a variant
		// that includes a PDF, chosen by its own setting. Any other id goes to the general export.
		if (itemId == R.id.notebookoverview_export_to_evernote || itemId == R.id.notebookoverview_export_tagged_to_evernote) {
			editor.putString(NotebookExportEvernoteActivity.PATH, path).putString(NotebookExportEvernoteActivity.NAME, name).putStringSet(NotebookExportEvernoteActivity.PAGE_SET, pageSet);
			screen = LectureNotesPrefs.getIncludePDFIntoEvernoteExport(this) ? NotebookExportPDFEvernoteActivity.class : NotebookExportEvernoteActivity.class;
		}
		else if (itemId == R.id.notebookoverview_export_to_onenote || itemId == R.id.notebookoverview_export_tagged_to_onenote) {
			editor.putString(NotebookExportOneNoteActivity.PATH, path).putString(NotebookExportOneNoteActivity.NAME, name).putStringSet(NotebookExportOneNoteActivity.PAGE_SET, pageSet);
			screen = LectureNotesPrefs.getIncludePDFIntoOneNoteExport(this) ? NotebookExportPDFOneNoteActivity.class : NotebookExportOneNoteActivity.class;
		}
		else {
			editor.putString(NotebookExportGeneralActivity.PATH, path).putString(NotebookExportGeneralActivity.NAME, name).putStringSet(NotebookExportGeneralActivity.PAGE_SET, pageSet);
			screen = LectureNotesPrefs.getIncludePDFIntoGeneralExport(this) ? NotebookExportPDFGeneralActivity.class : NotebookExportGeneralActivity.class;
		}
		editor.commit();
		start(new Intent(this, screen), REQUEST_EXPORT);
	}

	private void share(File file, String type, int title, int abortToast) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		// The file is shared as a content URI with read permission. resolveActivity checks first
		// that some app can receive it, and shows the abort message if none can.
		intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, file));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
			Snack.makeText(this, abortToast, Snack.Type.Error).show();
			return;
		}
		try {
			startActivity(Intent.createChooser(intent, getString(title)));
		} catch (Exception | Error e) {
			Snack.makeText(this, abortToast, Snack.Type.Error).show();
		}
	}

	/** Lets the user pick another notebook to copy the tagged pages into. */
	private void chooseTargetNotebook() {
		// The current notebook is removed by its "path/name" form, or by its name alone when it
		// has no folder, so pages cannot be copied into it.
		final List<String> notebooks = new ArrayList<>(Notebook.getAllNotebooks(this));
		notebooks.remove(path.isEmpty() ? name : path + File.separator + name);
		if (notebooks.isEmpty()) {
			Snack.makeText(this, R.string.notebookoverview_no_other_notebook_toast).show();
			return;
		}
		final ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, notebooks));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (communicationShown != null)
					communicationShown.dismiss();
				communicationShown = null;
				final String target = notebooks.get(position);
				// Splits at the last separator: "Uni/Term1/Math" gives path "Uni/Term1" and name
				// "Math". "Math" gives an empty path and "Math", because lastIndexOf returns -1.
				final int separator = target.lastIndexOf(File.separator);
				copyTargetPath = separator < 0 ? "" : target.substring(0, separator);
				copyTargetName = target.substring(separator + 1);
				// The first step of the copy: the tagged pages go into a ZIP, and the
				// REQUEST_COPY_TO_NOTEBOOK result imports it into the target.
				exportZIP(taggedPageSet(), false, REQUEST_COPY_TO_NOTEBOOK);
			}
		});
		Communication.Builder builder = new Communication.Builder(this);
		builder.setCancelable(true).setView(listView).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				communicationShown = null;
			}
		});
		Communication communication = builder.create();
		communication.setTitle(R.string.notebookoverview_copy_tagged_to_notebook_title);
		communicationShown = communication;
		communication.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final SharedPreferences preferences = getSharedPreferences(appName, MODE_PRIVATE);
		// Layer 1 is used when no layer was stored.
		final int layer = preferences.getInt(IMPORT_LAYER, 1);
		switch (requestCode) {
			case REQUEST_SELECT_PDF:
				if (resultCode == RESULT_OK && data != null && data.getData() != null)
					importPDF(ContentTools.replaceProblematicUri(data.getData()), layer);
				break;
			case REQUEST_COUNT_PAGES:
				// The URI stored by importPDF is read back. A result that is not OK passes 0
				// pages, and importPDF turns that into the error message.
				importPDF(Uri.parse(preferences.getString(NotebookImportPDFActivity.URI, "")), layer, resultCode == RESULT_OK ? NotebooksBoardActivity.numberOfPDFPages(data) : 0);
				break;
			case REQUEST_RENDER_PAGES:
				// PDFView rendered the pages into "pdfpage<page>.png"; NotebookImportPDFActivity takes them in
				if (resultCode == RESULT_OK)
					start(new Intent(this, NotebookImportPDFActivity.class), REQUEST_IMPORT);
				else
					Snack.makeText(this, R.string.general_pdfview_problem_toast, Snack.Type.Error).show();
				break;
			case REQUEST_SELECT_IMAGE_ZIP:
				if (resultCode == RESULT_OK && data != null && data.getData() != null)
					importImageZIP(path, name, ContentTools.replaceProblematicUri(data.getData()), layer, REQUEST_IMPORT);
				break;
			case REQUEST_CLIPBOARD:
				if (resultCode == RESULT_OK)
					Snack.makeText(this, R.string.notebookoverview_copied_to_clipboard_toast).show();
				break;
			case REQUEST_COPY_TO_NOTEBOOK:
				// The second step of the copy: the ZIP path written by the export screen is
				// imported into the target notebook on layer 1. The target is cleared in every
				// case, so a later result cannot reuse it.
				if (resultCode == RESULT_OK && copyTargetName != null) {
					final File file = new File(preferences.getString(NotebookExportZIPActivity.ZIP_FILE, ""));
					importImageZIP(copyTargetPath, copyTargetName, Uri.fromFile(file), 1, REQUEST_IMPORT);
				}
				copyTargetPath = copyTargetName = null;
				break;
			case REQUEST_SHARE_ZIP:
				if (resultCode == RESULT_OK)
					share(new File(preferences.getString(NotebookExportZIPActivity.ZIP_FILE, "")), "application/zip", R.string.general_share_notebook_title, R.string.general_share_notebook_abort_toast);
				break;
			case REQUEST_SHARE_PDF:
				if (resultCode == RESULT_OK)
					share(new File(preferences.getString(NotebookExportPDFActivity.PDF_FILE, "")), "application/pdf", R.string.general_share_exported_pdf_title, R.string.general_share_exported_pdf_abort_toast);
				break;
			case REQUEST_EXPORT_PDF:
				if (resultCode == RESULT_OK) {
					final File file = new File(preferences.getString(NotebookExportPDFActivity.PDF_FILE, ""));
					// When both settings are on, viewing the PDF takes precedence over sharing it.
					if (LectureNotesPrefs.getStartViewIntentAfterPDFExport(this)) {
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(FileProvider.getUriForFile(this, file), "application/pdf");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						start(intent, -1);
					}
					else if (LectureNotesPrefs.getStartShareIntentAfterPDFExport(this))
						share(file, "application/pdf", R.string.general_share_exported_pdf_title, R.string.general_share_exported_pdf_abort_toast);
				}
				break;
		}
	}

	//+++ menus +++//

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.notebookoverview_menu, menu);
		LectureNotes.showTitlesOfActionItems(this, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each item is looked up and skipped when the menu does not contain it.
		final MenuItem displayOnly = menu.findItem(R.id.notebookoverview_tagger_display_only);
		if (displayOnly != null)
			displayOnly.setChecked(displayOnlyTagged);
		final MenuItem importPDF = menu.findItem(R.id.notebookoverview_import_pdf_as_pages);
		// PDF import is offered only when the PDF extension is available.
		if (importPDF != null)
			importPDF.setVisible(Extensions.PDFView.isAvailable(this));
		final MenuItem trash = menu.findItem(R.id.notebookoverview_trash);
		// The active icon shows trash mode; otherwise the icon matches the theme.
		if (trash != null)
			trash.setIcon(trashMode ? R.drawable.ic_menu_trash_active : useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Until a notebook is loaded, this screen handles no menu items itself.
		if (notebook == null)
			return super.onOptionsItemSelected(item);
		final int id = item.getItemId();
		if (id == android.R.id.home) {
			if (LectureNotesPrefs.getUseAppPopupMenu(this))
				showAppPopupMenu();
			else
				Snack.makeText(this, R.string.general_no_function_assigned_toast).show();
		}
		else if (id == R.id.notebookoverview_tagger_all)
			tag(true, false);
		else if (id == R.id.notebookoverview_tagger_none)
			tag(false, false);
		else if (id == R.id.notebookoverview_tagger_invert)
			tag(false, true);
		else if (id == R.id.notebookoverview_tagger_display_only) {
			// The tagged-only filter changes which items are shown, so the grid is rebuilt.
			displayOnlyTagged = !displayOnlyTagged;
			createOverview();
		}
		else if (id == R.id.notebookoverview_trash_delete) {
			trashMode = !trashMode;
			Snack.makeText(this, trashMode ? R.string.notebookoverview_trash_on_toast : R.string.notebookoverview_trash_off_toast, Snack.Type.Info).show();
			// Refreshes the menu so the trash icon shows the new mode.
			invalidateOptionsMenu();
		}
		else if (id == R.id.notebookoverview_trash_delete_tagged) {
			if (hasTaggedPages())
				askToDelete(new HashSet<>(taggedPages), getResources().getQuantityString(R.plurals.notebookoverview_delete_tagged_pages_message, taggedPages.size(), taggedPages.size()));
		}
		else if (id == R.id.notebookoverview_importpdfaspageschooselayer_1 || id == R.id.notebookoverview_importpdfaspageschooselayer_2 || id == R.id.notebookoverview_importpdfaspageschooselayer_3)
			choose("application/pdf", REQUEST_SELECT_PDF, id == R.id.notebookoverview_importpdfaspageschooselayer_1 ? 1 : id == R.id.notebookoverview_importpdfaspageschooselayer_2 ? 2 : 3);
		else if (id == R.id.notebookoverview_importimagesetaspageschooselayer_1 || id == R.id.notebookoverview_importimagesetaspageschooselayer_2 || id == R.id.notebookoverview_importimagesetaspageschooselayer_3)
			choose("application/zip", REQUEST_SELECT_IMAGE_ZIP, id == R.id.notebookoverview_importimagesetaspageschooselayer_1 ? 1 : id == R.id.notebookoverview_importimagesetaspageschooselayer_2 ? 2 : 3);
		else if (id == R.id.notebookoverview_paste_from_clipboard)
			importImageZIP(path, name, null, 1, REQUEST_IMPORT);
		else if (id == R.id.notebookoverview_copy_tagged_to_clipboard) {
			if (hasTaggedPages())
				exportZIP(taggedPageSet(), true, REQUEST_CLIPBOARD);
		}
		else if (id == R.id.notebookoverview_copy_tagged_to_notebook) {
			if (hasTaggedPages())
				chooseTargetNotebook();
		}
		else if (id == R.id.notebookoverview_share_share)
			exportZIP(new HashSet<String>(), false, REQUEST_SHARE_ZIP);
		else if (id == R.id.notebookoverview_share_share_tagged) {
			if (hasTaggedPages())
				exportZIP(taggedPageSet(), false, REQUEST_SHARE_ZIP);
		}
		else if (id == R.id.notebookoverview_share_share_tagged_pdf) {
			if (hasTaggedPages())
				exportPDF(taggedPageSet(), REQUEST_SHARE_PDF);
		}
		else if (id == R.id.notebookoverview_export_to_pdf)
			exportPDF(new HashSet<String>(), REQUEST_EXPORT_PDF);
		else if (id == R.id.notebookoverview_export_tagged_to_pdf) {
			if (hasTaggedPages())
				exportPDF(taggedPageSet(), REQUEST_EXPORT_PDF);
		}
		else if (id == R.id.notebookoverview_export_to_evernote || id == R.id.notebookoverview_export_to_onenote || id == R.id.notebookoverview_export_to_general)
			export(new HashSet<String>(), id);
		else if (id == R.id.notebookoverview_export_tagged_to_evernote || id == R.id.notebookoverview_export_tagged_to_onenote || id == R.id.notebookoverview_export_tagged_to_general) {
			if (hasTaggedPages())
				export(taggedPageSet(), id);
		}
		else if (id == R.id.notebookoverview_help) {
			// The help screen reads this key to choose which help to show.
			getSharedPreferences(appName, MODE_PRIVATE).edit().putString("HelpActivity:location", "notebook_overview").commit();
			start(new Intent(this, HelpActivity.class), -1);
		}
		else if (id == R.id.notebookoverview_about)
			start(new Intent(this, AboutActivity.class), -1);
		else if (id == R.id.notebookoverview_general_settings)
			start(new Intent(this, useDarkTheme ? LectureNotesPrefsDark.class : LectureNotesPrefs.class), -1);
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	/** The app icon's popup: back, and the notebook's other screens or the board by their tunnels. */
	private void showAppPopupMenu() {
		// The popup is anchored to the grid when the home view cannot be found.
		View anchor = findViewById(android.R.id.home);
		if (anchor == null)
			anchor = gridView;
		final PopupMenu popupMenu = new PopupMenu(this, anchor);
		popupMenu.getMenuInflater().inflate(R.menu.notebookoverview_apppopupmenu, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				final int id = item.getItemId();
				final SharedPreferences.Editor editor = getSharedPreferences(appName, MODE_PRIVATE).edit();
				// Back closes this screen without going through the board.
				if (id == R.id.notebookoverview_apppopup_back) {
					finish();
					return true;
				}
				else if (id == R.id.notebookoverview_apppopup_notebookcontent)
					editor.putString("NotebookContent:path", path).putString("NotebookContent:name", name).putBoolean("NotebookContent:tunnel", true);
				else if (id == R.id.notebookoverview_apppopup_notebookindex)
					editor.putString(NotebookIndexActivity.PATH, path).putString(NotebookIndexActivity.NAME, name).putBoolean(NotebookIndexActivity.TUNNEL, true);
				else if (id == R.id.notebookoverview_apppopup_notebookreplay)
					editor.putString(NotebookReplayActivity.PATH, path).putString(NotebookReplayActivity.NAME, name).putInt(NotebookReplayActivity.OPEN_NUMBER, -1)
							.putBoolean(NotebookReplayActivity.TUNNEL, true);
				else if (id == R.id.notebookoverview_apppopup_notebookvideoreplay)
					editor.putString(NotebookVideoReplayActivity.PATH, path).putString(NotebookVideoReplayActivity.NAME, name).putInt(NotebookVideoReplayActivity.OPEN_NUMBER, -1)
							.putBoolean(NotebookVideoReplayActivity.TUNNEL, true);
				else if (id == R.id.notebookoverview_apppopup_notebooksboard)
					editor.putString("NotebooksBoard:folder", path);
				// The target screen's keys are committed before the tunnel, so the board finds
				// them. An item that sets no keys still tunnels to the board.
				editor.commit();
				tunnel();
				return true;
			}
		});
		popupMenu.show();
	}
}
