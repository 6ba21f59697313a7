package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

// JavaScript paper pattern code editor
public class JavaScriptPaperPatternEditorActivity extends Activity {

	// Constants

	// Logging
	private static final String TAG = "LectureNotes";
	private static final boolean log = false;

	private static final String appName         = "LectureNotes";
	private static final String appNameToHide   = "LectureNotes" + " — ";

	  //==============================
	 // Preference keys
	//==============================

	// Selected paper color (int)
	public static final String PAPER_COLOR              = "JavaScriptPaperPatternEditor:paperColor";
	// Selected pattern color (int)
	public static final String PATTERN_COLOR            = "JavaScriptPaperPatternEditor:patternColor";

	// Paper width (int)
	public static final String PAPER_WIDTH              = "JavaScriptPaperPatternEditor:paperWidth";
	// Paper height (int)
	public static final String PAPER_HEIGHT             = "JavaScriptPaperPatternEditor:paperHeight";
	// Paper visible scale (float)
	public static final String PAPER_SCALE              = "JavaScriptPaperPatternEditor:paperScale";

	// Stored JavaScript paper pattern script (String)
	public static final String CUSTOM_PAPER_JAVASCRIPT  = "JavaScriptPaperPatternEditor:customPaperJavaScript";

	public static final String EDIT_TEXT_SELECTION_START = "JavaScriptPaperPatternEditor:editTextSelectionStart";
	public static final String EDIT_TEXT_SELECTION_END   = "JavaScriptPaperPatternEditor:editTextSelectionEnd";

	// Caller
	public static final String CALLER = "JavaScriptPaperPatternEditor:caller";

	  //==============
	 // Local Constants
	//===============

	// Helper constants
	private static final int selectCodeActivity = 0;

	  //==============
	 // Variables
	//==============

	private String initialTitle = null;

	// Dark theme enabled (boolean)
	private boolean useDarkTheme = false;
	// Active icon color (ColorInt)
	private int activeIconColor = 0;

	// Dialog size (0 = normal, 1 = small, 2 = extra small)
	private int dialogSize = 0;

	// Screen density scale
	private float screenDensityScale = 1;

	// JavaScript paper pattern code editor caller
	// 0 = NewNotebook
	// 1 = ChangeNotebook
	// 2 = ChangeQuickNotebook
	private int caller = 0;

	// Toolbar
	private MenuItem undoItem = null;
	private MenuItem redoItem = null;
	private MenuItem shareItem = null;

	  //==========
	 // Properties
	//===========

	// Record text changes for undo
	private boolean recordChanges = true;

	// Stored JavaScript paper pattern script (String)
	private String customPaperJavaScript = "";
	// Saved JavaScript paper pattern script (to compare with stored script if there are unsaved changes)
	private String savedCustomPaperJavaScript = "";

	// Paper color (ColorInt)
	private int paperColor = 0;
	// Pattern color (ColorInt)
	private int patternColor = 0;
	// Paper width (int)
	private int paperWidth;
	// Paper height (int)
	private int paperHeight;
	// Paper visible scale (float)
	private float paperScale;

	// Code editor
	private EditText editText = null;

	// JavaScript paper patern WebView loading progress
	private ProgressBar progressBar = null;
	// JavaScript paper pattern WebView
	private JavaScriptPaperPatternView javaScriptPaperPatternView = null;

	  //====================
	 // Undo / Redo
	//====================

	// Undo array
	private final EditablePlus undoEditableStack[] = new EditablePlus[50 * 8];
	// Undo next free array position
	private int undoEditableStackPosition = 0;
	// Redo array
	private final EditablePlus redoEditableStack[] = new EditablePlus[50 * 8];
	// Redo next free array position
	private int redoEditableStackPosition = 0;

	// Displayed Communication
	private Communication communicationShown = null;

	// Displayed PopupMenu (only used at API level >= 14)
	private PopupMenu popupMenuShown = null;

	  //==================
	 // Text change detection
	//==================

	// EditText TextWatcher
	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			return;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (recordChanges) {
				if (undoEditableStackPosition > 0) {
					// Extend the last undo entry for single character typing or deleting at its position, else add a new one
					EditablePlus undoEditablePlus = undoEditableStack[undoEditableStackPosition - 1];
					int previousSelectionMove = undoEditablePlus.getSelectionMove();
					// Start a new undo entry unless this is one more single character typed or
					// deleted at the caret the last entry left off at. The last entry carries no
					// caret (-1) when the selection was a range, and switching between typing and
					// deleting also starts a new entry.
					if (
							previousSelectionMove == -1 ||
							undoEditablePlus.getDeletion() != (after > count) ||
							count + after > 1 ||
							(start != previousSelectionMove && start + count != previousSelectionMove)
					) {
						// Any new recorded edit discards the redo history.
						redoEditableStackPosition = 0;
						undoEditable(
								editText.getText(),
								editText.getSelectionStart(),
								editText.getSelectionEnd(),
								editText.getSelectionStart() == editText.getSelectionEnd() ? editText.getSelectionStart() - count + after : -1,
								(after > count)
						);
					}
				} else {
					// The first recorded edit always creates an entry, because there is nothing to
					// merge with yet.
					redoEditableStackPosition = 0;
					undoEditable(
							editText.getText(),
							editText.getSelectionStart(),
							editText.getSelectionEnd(),
							editText.getSelectionStart() == editText.getSelectionEnd() ? editText.getSelectionStart() - count + after : -1,
							(after > count)
					);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Remove text spans (if any)
			EditableTools.removeSpans(s);
			// Save the current text
			customPaperJavaScript = s.toString();
			// Runs even while recordChanges is false, so setText and setEditable also move the
			// caret mark of the newest undo entry.
			if (undoEditableStackPosition > 0) {
				EditablePlus undoEditablePlus = undoEditableStack[undoEditableStackPosition - 1];
				// Store actual selection
				if (undoEditablePlus.getSelectionMove() != -1) {
					// Keep the merge position in step with the caret after each edit, so the next
					// single character edit at that spot extends this entry and does not create a
					// new one.
					undoEditablePlus.setSelectionMove(editText.getSelectionStart());
				}
			}
		}

	};

	  //==========================================
	 // Undo icon / Redo icon
	//==========================================

	// Update Undo icon / Redo icon (only if both items are available)
	private void undoAndRedoChanged() {
		if (undoItem != null && redoItem != null) {
			if (undoEditableStackPosition > 0) {
				setMenuIcon(undoItem, (useDarkTheme ? R.drawable.ic_menu_undo_dark : R.drawable.ic_menu_undo));
				undoItem.setEnabled(true);
			} else {
				setMenuIcon(undoItem, (useDarkTheme ? R.drawable.ic_menu_undo_disabled_dark : R.drawable.ic_menu_undo_disabled));
				undoItem.setEnabled(false);
			}
			if (redoEditableStackPosition > 0) {
				setMenuIcon(redoItem, (useDarkTheme ? R.drawable.ic_menu_redo_dark : R.drawable.ic_menu_redo));
				redoItem.setEnabled(true);
			} else {
				setMenuIcon(redoItem, (useDarkTheme ? R.drawable.ic_menu_redo_disabled_dark : R.drawable.ic_menu_redo_disabled));
				redoItem.setEnabled(false);
			}
		}
	}

	  //==============
	 // Text methods
	//=============

	// Replace text without recording the change
	private void setText(String text) {
		// The TextWatcher checks recordChanges, so programmatic replacement must not create undo
		// entries. The flag is reset even if setText throws, because the exception is swallowed.
		recordChanges = false;
		try {editText.setText(text);} catch(Exception | Error e) {}
		recordChanges = true;
	}

	// Replace editable without recording the change
	private void setEditable(Editable editable) {
		recordChanges = false;
		try {
			if (editable == null) {
				editText.setText(new SpannableStringBuilder(""), TextView.BufferType.EDITABLE);
			} else {
				// The editable is copied, so later typing never changes the stored undo or redo
				// snapshot.
				editText.setText(new SpannableStringBuilder(editable), TextView.BufferType.EDITABLE);
			}
		} catch(Exception | Error e) {}
		recordChanges = true;
	}

	// Set EditText selection
	private void setSelection(int selectionStart, int selectionEnd) {
		try {
			// A -1 from missing preferences, or a range past the current text end, collapses the
			// caret to 0 so setSelection never gets an out-of-range index.
			if (
					selectionStart == -1 ||
					selectionEnd == -1 ||
					Math.max(selectionStart, selectionEnd) > editText.getText().length()
			) {
				editText.setSelection(0);
			} else {
				// The bounds are ordered because stored selections may have start greater than
				// end.
				editText.setSelection(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd));
			}
		} catch(Exception | Error e) {}
	}

	  //===================================
	 // Undo / redo methods
	//====================================

	// Add a new entry to the undo arrays
	private void undoEditable(
			Editable undoEditable,
			int undoSelectionStart,
			int undoSelectionEnd,
			int undoSelectionMove,
			boolean undoDeletion
	) {

		// Drop the oldest entry if the array is full
		if (undoEditableStackPosition == (undoEditableStack.length)) {
			// When all 400 slots are used, the whole array shifts left by one. This drops the
			// oldest snapshot and keeps the order from oldest to newest, at a cost of O(n) per
			// push once full.
			for (int i = 0; i < (undoEditableStack.length - 1); i++) {
				undoEditableStack[i] = undoEditableStack[i + 1];
			}
			undoEditableStackPosition--;
		}
		// Save the editable and EditText selection into the stack array
		undoEditableStack[undoEditableStackPosition++] = new EditablePlus(
				new SpannableStringBuilder(undoEditable),
				0,
				undoSelectionStart,
				undoSelectionEnd,
				undoSelectionMove,
				undoDeletion
		);

		// Update displayed undo icon / redo icon
		undoAndRedoChanged();
	}

	// Add the current editable to the undo arrays and clear redo
	private void undoEditable() {
		// This is used when a whole-text replacement happens outside the TextWatcher, so the redo
		// history is no longer valid.
		redoEditableStackPosition = 0;
		undoEditable(
				editText.getText(),
				editText.getSelectionStart(),
				editText.getSelectionEnd(),
				-1,
				false
		);
	}

	// Add a new entry to the redo arrays
	private void redoEditable(
			Editable redoEditable,
			int redoSelectionStart,
			int redoSelectionEnd,
			int redoSelectionMove,
			boolean redoDeletion
	) {

		// Drop the oldest entry if the array is full
		if (redoEditableStackPosition == (redoEditableStack.length)) {
			// Same fixed-capacity rule as the undo array: 400 entries, and the oldest is dropped
			// first.
			for (int i = 0; i < (redoEditableStack.length - 1); i++) {
				redoEditableStack[i] = redoEditableStack[i + 1];
			}
			redoEditableStackPosition--;
		}

		// Save the editable and EditText selection into the stack array
		redoEditableStack[redoEditableStackPosition++] = new EditablePlus(
				new SpannableStringBuilder(redoEditable),
				0,
				redoSelectionStart,
				redoSelectionEnd,
				redoSelectionMove,
				redoDeletion
		);

		// Update displayed undo icon / redo icon
		undoAndRedoChanged();
	}

	// Undo last change
	private void undoLastEditableSequence() {

		if (undoEditableStackPosition > 0) {

			// Take previous editable state and EditText selection
			Editable undoEditableContent = undoEditableStack[--undoEditableStackPosition].getEditable();
			int undoEditableSelectionStart = undoEditableStack[undoEditableStackPosition].getSelectionStart();
			int undoEditableSelectionEnd = undoEditableStack[undoEditableStackPosition].getSelectionEnd();

			// Store current editable state and EditText selection in redo arrays
			redoEditable(
					editText.getText(),
					editText.getSelectionStart(),
					editText.getSelectionEnd(),
					(editText.getSelectionStart() == editText.getSelectionEnd() ? editText.getSelectionEnd() : -1),
					false
			);

			// Restore previous editable
			setEditable(undoEditableContent);
			// Restore selection
			setSelection(undoEditableSelectionStart, undoEditableSelectionEnd);

		}
	}

	// Redo last change
	private void redoLastEditableSequence() {

		if (redoEditableStackPosition > 0) {

			// Take redo editable state and EditText selection
			Editable redoEditableContent = redoEditableStack[--redoEditableStackPosition].getEditable();
			int redoEditableSelectionStart = redoEditableStack[redoEditableStackPosition].getSelectionStart();
			int redoEditableSelectionEnd = redoEditableStack[redoEditableStackPosition].getSelectionEnd();

			// Store the current editable in undo arrays
			undoEditable(
					editText.getText(),
					editText.getSelectionStart(),
					editText.getSelectionEnd(),
					(editText.getSelectionStart() == editText.getSelectionEnd() ? editText.getSelectionStart() : -1),
					false
			);

			// Restore redo editable and EditText selection
			setEditable(redoEditableContent);
			setSelection(redoEditableSelectionStart, redoEditableSelectionEnd);

		}
	}

	// Clear undo and redo arrays
	private void clearUndoAndRedoEditableStack() {
		undoEditableStackPosition = 0;
		redoEditableStackPosition = 0;
		undoAndRedoChanged();
	}

	  //===============
	 // Dialogs
	//===============

	// Asking whether to save changes
	private void saveChangesDialog() {
		Communication.Builder saveReallyPromptBuilder = new Communication.Builder(this);
		saveReallyPromptBuilder
				.setMessage(R.string.javascriptpaperpatterneditor_save_changes_message)
				.setCancelable(true)
				.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						communicationShown = null;
						// Each caller has its own preference key, and this is what "saving" means
						// here. An unknown caller value writes nothing but still finishes.
						switch (caller) {
							case 0:    // NewNotebook
								getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NewNotebook:customPaperJavaScript", customPaperJavaScript).commit();
								break;
							case 1:    // ChangeNotebook
								getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeNotebook:customPaperJavaScript", customPaperJavaScript).commit();
								break;
							case 2:    // ChangeQuickNotebook
								getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeQuickNotebook:customPaperJavaScript", customPaperJavaScript).commit();
								break;
						}
						finish();
					}
				})
				.setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						communicationShown = null;
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog keeps the activity open with its unsaved text.
						communicationShown = null;
					}
				})
		;
		Communication saveReallyPrompt = saveReallyPromptBuilder.create();
		saveReallyPrompt.setTitle(R.string.general_save_changes_question);
		saveReallyPrompt.setIcon((useDarkTheme ? R.drawable.ic_dialog_question_dark : R.drawable.ic_dialog_question));
		communicationShown = saveReallyPrompt;
		saveReallyPrompt.show();
	}

	  //===============
	 // Menu icons
	//===============

	// Menu icon shift (for a larger empty area on the left)
	private int menuIconShift = 0;

	// Menu icon drawable cache class
	private class MenuIconDrawableCache {

		// Drawable IDs and drawables cache array (icons beyond the cache size are not cached)
		private final MenuIconDrawable[] menuIconDrawables;

		public MenuIconDrawableCache(int menuIconDrawableCacheSize) {
			this.menuIconDrawables = new MenuIconDrawable[menuIconDrawableCacheSize];
			// Initialize elements
			for (int i = 0; i < menuIconDrawableCacheSize; i++) {
				this.menuIconDrawables[i] = null;
			}
		}

		// Menu icon drawable for the current shift, from the cache if available
		public Drawable getDrawable(int drawableId, boolean enabled) {

			MenuIconDrawable menuIconDrawable = null;

			// Check if the requested icon is cached
			int i = 0;
			// The cache is filled from index 0 with no gaps, so the first null slot ends the
			// search and becomes the insert slot. Entries are keyed by drawable id and the current
			// shift, so a shift change adds new entries and does not replace old ones.
			while (menuIconDrawable == null && i < menuIconDrawables.length && menuIconDrawables[i] != null) {
				if (menuIconDrawables[i].id == drawableId && menuIconDrawables[i].menuIconShift == menuIconShift) {
					// Use the cached icon
					menuIconDrawable = menuIconDrawables[i];
				} else {
					i++;
				}
			}
			if (menuIconDrawable == null) {
				Drawable drawable;
				if (menuIconShift > 0) {
					Resources resources = getResources();
					Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableId);
					if (bitmap != null) {
						drawable = new ShiftBitmapDrawable(resources, bitmap, menuIconShift);
					} else {
						drawable = LectureNotes.getDrawable(JavaScriptPaperPatternEditorActivity.this, drawableId);
					}
				} else {
					drawable = LectureNotes.getDrawable(JavaScriptPaperPatternEditorActivity.this, drawableId);
				}
				// Only enabled icons are tinted, and setMenuIcon always passes false. The tinted
				// drawable is cached under the same key as an untinted one.
				if ((Build.VERSION.SDK_INT >= 21) && enabled) {
					drawable.setTint(activeIconColor);
				}
				menuIconDrawable = new MenuIconDrawable(drawableId, menuIconShift, drawable);
				// When all 50 slots are taken, new icons are built every time and not stored.
				if (i < menuIconDrawables.length) {
					menuIconDrawables[i] = menuIconDrawable;
				}
			}

			// Return the icon
			return menuIconDrawable.drawable;
		}
	}

	// Menu icon drawables class
	static private class MenuIconDrawable {

		// Requested drawable ID
		public final int id;
		// Shift value of drawable
		public final int menuIconShift;
		// The serving drawable
		public final Drawable drawable;

		public MenuIconDrawable(int id, int menuIconShift, Drawable drawable) {
			super();
			this.id = id;
			this.menuIconShift = menuIconShift;
			this.drawable = drawable;
		}
	}

	// Menu icon drawable cache
	private final MenuIconDrawableCache menuIconDrawableCache = new MenuIconDrawableCache(50);

	// Set menu item icon from the cache
	private MenuItem setMenuIcon(MenuItem menuItem, int iconId) {
		menuItem.setIcon(menuIconDrawableCache.getDrawable(iconId, false));
		return menuItem;
	}

	// Rebuild bitmap menu icons, shifted if a menu icon shift is set
	private void updateMenuIcons(MenuItem[] menuItems) {
		Drawable drawable;
		Bitmap bitmap;
		Resources resources = getResources();
		for (MenuItem menuItem : menuItems) {
			drawable = menuItem.getIcon();
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
				// When the shift is 0, this rewraps the bitmap unshifted, which undoes an earlier
				// shift.
				menuItem.setIcon((menuIconShift > 0 ? new ShiftBitmapDrawable(resources, bitmap, menuIconShift) : new BitmapDrawable(resources, bitmap)));
			}
		}
	}


	  //===============
	 // Activity defaults
	//===============

	// Activity create
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set dark theme
		if (useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this)) {setTheme(R.style.Theme_Holo_Dark_Black);}
		activeIconColor = LectureNotes.getActiveIconColor(this, useDarkTheme);

		dialogSize = LectureNotesPrefs.getDialogSize(this);
		try {
			switch (dialogSize) {
				case 2:    // Extra small dialog size
					setContentView(R.layout.javascriptpaperpatterneditor_small2layout);
					break;
				case 1:    // Small dialog size
					setContentView(R.layout.javascriptpaperpatterneditor_small1layout);
					break;
				default:
					setContentView(R.layout.javascriptpaperpatterneditor_layout);
					break;
			}
		} catch (InflateException e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch(Exception | Error ee) {}
			finish();
			return;
		} catch (Exception e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch(Exception | Error ee) {}
			finish();
			return;
		} catch (Error e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch(Exception | Error ee) {}
			finish();
			return;
		}

		// Set proper orientation
		switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
			case Portrait           : setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);break;
			case Landscape          : setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);break;
			case ReversePortrait    : setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);break;
			case ReverseLandscape   : setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);break;
			default                 : setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);break;
		}

		// Modify Title bar text
		String initialTitle = getTitle().toString();
		this.initialTitle = initialTitle;
		setTitle(LectureNotesPrefs.getHideAppName(this) ? initialTitle.replace(appNameToHide, "") : (initialTitle.replace(appName, (appName + " (Trial Version)"))));

		// Keep screen on / unlocked
		if (LectureNotesPrefs.getKeepScreenOn(this)) {getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}
		if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {if (Build.VERSION.SDK_INT >= 27) {setShowWhenLocked(true);} else {getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);}}

		// Enable the home button (API level 14)
		if (Build.VERSION.SDK_INT >= 14) {getActionBar().setHomeButtonEnabled(true);}

		// Get current screen density
		screenDensityScale = getResources().getDisplayMetrics().density;
		// Initialize EditText
		editText = (EditText)findViewById(R.id.javascriptpaperpatterneditor_editor);
		editText.addTextChangedListener(textWatcher);

		// Initialize JavaScript paper pattern WebView loading progress and hide progress bar
		progressBar = (ProgressBar)findViewById(R.id.javascriptpaperpatterneditor_progress);
		progressBar.setVisibility(View.GONE);

		// Initialize JavaScript paper pattern WebView, hidden on click
		javaScriptPaperPatternView = (JavaScriptPaperPatternView)findViewById(R.id.javascriptpaperpatterneditor_view);
		javaScriptPaperPatternView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (progressBar != null) {progressBar.setVisibility(View.GONE);}
				if (javaScriptPaperPatternView != null) {javaScriptPaperPatternView.setVisibility(View.GONE); javaScriptPaperPatternView.destroy();}
			}

		});
		// Register onStatusChangedListener
		javaScriptPaperPatternView.setOnStatusChangedListener(onStatusChangedListener);
		javaScriptPaperPatternView.setVisibility(View.GONE);
		// The preview stays hidden and destroyed until Run is chosen.
		javaScriptPaperPatternView.destroy();

		// Initialize caller from preferences
		caller = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt(JavaScriptPaperPatternEditorActivity.CALLER, 0);

		// The undo state starts empty. onResume may then push the previous text as the first
		// entry.
		clearUndoAndRedoEditableStack();
	}

	// Activity paused
	@Override
	public void onPause() {
		super.onPause();

		// Hide JavaScript paper pattern WebView loading progress
		if (progressBar != null) {progressBar.setVisibility(View.GONE);}
		// Hide JavaScript paper pattern WebView
		if (javaScriptPaperPatternView != null) {javaScriptPaperPatternView.setVisibility(View.GONE); javaScriptPaperPatternView.destroy();}
		// Dismiss any existing Communication (prompt or dialog)
		if (communicationShown != null) {communicationShown.dismiss(); communicationShown = null;}

		int selectionStart = editText.getSelectionStart();
		int selectionEnd = editText.getSelectionEnd();
		// The editor text and the ordered selection are written here, so onResume and
		// onActivityResult can restore or edit them after the activity is recreated or an import
		// picker returns.
		getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().
				putString(CUSTOM_PAPER_JAVASCRIPT, customPaperJavaScript).
				putInt(EDIT_TEXT_SELECTION_START, Math.min(selectionStart, selectionEnd)).
				putInt(EDIT_TEXT_SELECTION_END, Math.max(selectionStart, selectionEnd)).
				commit();

	}

	// Activity configuration changed (eg.: screen orientation)
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (javaScriptPaperPatternView == null) {return;}
		// Reshow any existing popup menu to reposition it
		if (popupMenuShown != null) {
			PopupMenu popupMenu = popupMenuShown;
			try {
				popupMenu.dismiss();
				popupMenuShown = popupMenu;
				popupMenu.show();
			} catch(Exception | Error e) {
				// Forget dismissed PopupMenu
				popupMenuShown = null;
			}
		}
	}

	// Activity resumed
	@Override
	public void onResume() {
		super.onResume();
		int oldDialogSize = dialogSize;
		dialogSize = LectureNotesPrefs.getDialogSize(this);

		// Set proper orientation
		switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
			case Portrait           : setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);break;
			case Landscape          : setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);break;
			case ReversePortrait    : setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);break;
			case ReverseLandscape   : setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);break;
			default                 : setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);break;
		}

		// Modify Title bar text
		String initialTitle = this.initialTitle;
		setTitle(LectureNotesPrefs.getHideAppName(this) ? initialTitle.replace(appNameToHide, "") : (initialTitle.replace(appName, (appName + " (Trial Version)"))));

		  //==================================
		 // Set preferences
		//==================================

		// Keep screen on / unlocked
		if (LectureNotesPrefs.getKeepScreenOn(this)) {getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}
		if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {if (Build.VERSION.SDK_INT >= 27) {setShowWhenLocked(true);} else {getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);}}

		// Enable the home button (API level 14)
		if (Build.VERSION.SDK_INT >= 14) {getActionBar().setHomeButtonEnabled(true);}

		// Restore the paper pattern code from preferences
		customPaperJavaScript = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString(CUSTOM_PAPER_JAVASCRIPT, customPaperJavaScript);
		switch (caller) {
			case 0:    // NewNotebook
				// When the caller key is missing, the fallback is the working script, so a fresh
				// session counts as having no unsaved changes.
				savedCustomPaperJavaScript = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NewNotebook:customPaperJavaScript", customPaperJavaScript);
				break;
			case 1:    // ChangeNotebook
				savedCustomPaperJavaScript = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("ChangeNotebook:customPaperJavaScript", customPaperJavaScript);
				break;
			case 2:    // ChangeQuickNotebook
				savedCustomPaperJavaScript = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("ChangeQuickNotebook:customPaperJavaScript", customPaperJavaScript);
				break;
			default:
				savedCustomPaperJavaScript = "";
				break;
		}
		String currentText = editText.getText().toString();
		// If the restored text differs from non-empty editor content, such as after an import, the
		// old content is pushed so the replacement can be undone.
		if (!currentText.isEmpty() && !currentText.equals(customPaperJavaScript)) {
			undoEditable();
		}
		setText(customPaperJavaScript);
		setSelection(
				Math.min(getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt(EDIT_TEXT_SELECTION_START, -1), customPaperJavaScript.length()),
				Math.min(getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt(EDIT_TEXT_SELECTION_END, -1), customPaperJavaScript.length())
		);
		undoAndRedoChanged();

		// Restore the paper pattern parameters from preferences
		paperWidth = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt(PAPER_WIDTH, paperWidth);
		paperHeight = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt(PAPER_HEIGHT, paperHeight);
		paperScale = getSharedPreferences("LectureNotes", MODE_PRIVATE).getFloat(PAPER_SCALE, paperScale);
		paperColor = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt(PAPER_COLOR, paperColor);
		patternColor = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt(PATTERN_COLOR, patternColor);

		// Hide JavaScript paper pattern WebView loading progress
		if (progressBar != null) {progressBar.setVisibility(View.GONE);}
		// Hide JavaScript paper pattern WebView
		if (javaScriptPaperPatternView != null) {
			javaScriptPaperPatternView.setVisibility(View.GONE);
			javaScriptPaperPatternView.destroy();
			// Set JavaScript paper pattern
			float aspectRatio = ((paperWidth != 0) && (paperHeight != 0) ? (float)paperWidth / (float)paperHeight : 1f);
			javaScriptPaperPatternView.setPaperColor(paperColor);
			javaScriptPaperPatternView.setPatternColor(patternColor);
			javaScriptPaperPatternView.setScale(paperScale);
			javaScriptPaperPatternView.setAspectRatio(aspectRatio);
			javaScriptPaperPatternView.setDisplayWarning(true);
		}

		// Restart to apply a changed dialog size
		if (dialogSize != oldDialogSize) {

			Intent intent = new Intent(this, JavaScriptPaperPatternEditorActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try{
				startActivity(intent);
				// Disable transition animation
				overridePendingTransition(0, 0);
			} catch (Exception | Error e) {
				Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
			}

		}

	}

	// Activity result
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == selectCodeActivity) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = null;
				if (data != null) {
					uri = ContentTools.replaceProblematicUri(data.getData());
				}
				if (uri != null) {
					try {
						StringBuilder code = new StringBuilder(1000);
						BufferedReader fileReader = new BufferedReader(new InputStreamReader(this.getContentResolver().openInputStream(uri)));
						String line = null;
						line = fileReader.readLine();
						if (line != null) {
							code.append(line);
							line = fileReader.readLine();
							while (line != null) {
								// Lines are joined with '\n' and no newline is added at the end,
								// so CRLF input is normalized.
								code.append('\n');
								code.append(line);
								line = fileReader.readLine();
							}
						}
						fileReader.close();
						// Restore the paper pattern code from preferences and replace the selected part
						customPaperJavaScript = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString(CUSTOM_PAPER_JAVASCRIPT, customPaperJavaScript);
						// This runs before onResume. Preferences hold the text and selection saved
						// in onPause, so the import is spliced into that stored copy, and onResume
						// then loads it into the editor.
						int selectionStart = Math.min(getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt(EDIT_TEXT_SELECTION_START, -1), customPaperJavaScript.length());
						int selectionEnd = Math.min(getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt(EDIT_TEXT_SELECTION_END, -1), customPaperJavaScript.length());
						// This relies on both stored offsets being valid. A missing key gives -1,
						// and substring would then throw, ending in the general error toast.
						customPaperJavaScript = (customPaperJavaScript.substring(0, Math.min(selectionStart, selectionEnd)) + code.toString() + customPaperJavaScript.substring(Math.max(selectionStart, selectionEnd)));
						getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString(CUSTOM_PAPER_JAVASCRIPT, customPaperJavaScript).commit();
						// After replacing a range, the inserted code is selected. For an empty
						// selection, the caret is put after the insert, e.g. caret 5 and 20
						// characters give 25.
						if (selectionStart != selectionEnd) {
							getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().
									putInt(EDIT_TEXT_SELECTION_START, Math.min(selectionStart, selectionEnd)).
									putInt(EDIT_TEXT_SELECTION_END, (Math.min(selectionStart, selectionEnd) + code.length())).
									commit();
						} else {
							getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().
									putInt(EDIT_TEXT_SELECTION_START, (code.length() + selectionStart)).
									putInt(EDIT_TEXT_SELECTION_END, (selectionStart + code.length())).
									commit();
						}
					} catch (FileNotFoundException e) {
						Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
						NotebooksBoardActivity.checkReadExternalStoragePermission(this);
					} catch (SecurityException e) {
						Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
					} catch (Exception | Error e) {
						Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
					}
				} else {
					Snack.makeText(this, R.string.general_import_code_cancel_toast).show();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Snack.makeText(this, R.string.general_import_code_cancel_toast).show();
			}
		}
	}

	  //============================
	 // Options menu
	//============================

	// Menu item selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Not initialized
		if (javaScriptPaperPatternView == null) {return false;}

		  //==================================
		 // Handle item selection
		//==================================

		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// Hide JavaScript paper pattern WebView loading progress
			progressBar.setVisibility(View.GONE);
			// Hide JavaScript paper pattern WebView
			javaScriptPaperPatternView.setVisibility(View.GONE);
			javaScriptPaperPatternView.destroy();
			if (LectureNotesPrefs.getUseAppPopupMenu(this)) {
				// Popup menu anchored at the Action Bar home view
				View actionBarLogoIconView = findViewById(android.R.id.home);
				if (actionBarLogoIconView == null) {

					// Home view not available, construct a fake anchor view from the stored screen offsets
					View actionBarLogoIconViewMask = new View(this);
					int actionBarLogoIconViewMaskHeight = getActionBar().getHeight();
					int actionBarLogoIconViewMaskWidth = 1;
					int screenOffsetX = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NotebookContent:screenOffsetX", -1);
					int screenOffsetY = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NotebookContent:screenOffsetY", -1);
					// The fake anchor spans from the left edge to the stored offset. It is only 1
					// px wide when no offset is stored.
					if (screenOffsetX != -1) { actionBarLogoIconViewMaskWidth = screenOffsetX + 1;}
					if (screenOffsetY != -1) { actionBarLogoIconViewMaskHeight = screenOffsetY;}
					actionBarLogoIconViewMask.layout(0, 0, actionBarLogoIconViewMaskWidth, actionBarLogoIconViewMaskHeight);
					actionBarLogoIconView = actionBarLogoIconViewMask;

				}

				try {
					PopupMenu appPopupMenu = new PopupMenu(this, actionBarLogoIconView);
					final Menu appPopupMenuMenu = appPopupMenu.getMenu();
					MenuInflater menuInflater = appPopupMenu.getMenuInflater();
					menuInflater.inflate(R.menu.javascriptpaperpatterneditor_apppopupmenu, appPopupMenuMenu);

					// Define menu item click listener
					appPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {

							// Forget dismissed PopupMenu
							popupMenuShown = null;

							if (javaScriptPaperPatternView == null) {return false;}

							switch (item.getItemId()) {
								case R.id.javascriptpaperpatterneditor_apppopup_folder:
									Intent createUnzipIndexfileActivityIntentFolder = new Intent(JavaScriptPaperPatternEditorActivity.this, NotebooksBoardActivity.class);
									createUnzipIndexfileActivityIntentFolder.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									try {
										startActivity(createUnzipIndexfileActivityIntentFolder);
									} catch (Exception | Error e) {
										Snack.makeText(JavaScriptPaperPatternEditorActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}
									break;
								case R.id.javascriptpaperpatterneditor_apppopup_notebooksboard:
									getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:folder", "").commit();
									Intent createUnzipIndexfileActivityIntent = new Intent(JavaScriptPaperPatternEditorActivity.this, NotebooksBoardActivity.class);
									createUnzipIndexfileActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									try {
										startActivity(createUnzipIndexfileActivityIntent);
									} catch (Exception | Error e) {
										Snack.makeText(JavaScriptPaperPatternEditorActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}
									break;
								case R.id.javascriptpaperpatterneditor_apppopup_back:
									if (!customPaperJavaScript.equals(savedCustomPaperJavaScript)) {
										// Asking for saving unsaved changes
										saveChangesDialog();
									} else {
										finish();
									}
									break;
								case R.id.javascriptpaperpatterneditor_apppopup_save:
									switch (caller) {
										case 0:    // NewNotebook
											getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NewNotebook:customPaperJavaScript", customPaperJavaScript).commit();
											savedCustomPaperJavaScript = customPaperJavaScript;
											break;
										case 1:    // ChangeNotebook
											getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeNotebook:customPaperJavaScript", customPaperJavaScript).commit();
											savedCustomPaperJavaScript = customPaperJavaScript;
											break;
										case 2:    // ChangeQuickNotebook
											getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeQuickNotebook:customPaperJavaScript", customPaperJavaScript).commit();
											savedCustomPaperJavaScript = customPaperJavaScript;
											break;
									}
									break;
							}

							// Consume the click event
							return true;
						}
					});

					// Set menu text
					String folder = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NotebooksBoard:folder", "");
					if (!folder.isEmpty()) {
						// Get shrunk folder name
						int folderNameStartIndex = folder.lastIndexOf(File.separator);
						if (folderNameStartIndex != -1) {
							folder = folder.substring(folderNameStartIndex + 1);
						}
						if (folder.length() > 34) {
							// Names longer than 34 characters are cut to 32 plus an ellipsis, 33
							// in total.
							folder = folder.substring(0, (33 - 1)) + '…';
						}
						appPopupMenuMenu.findItem(R.id.javascriptpaperpatterneditor_apppopup_folder).setTitle(getString(R.string.general_apppopup_folder_label, folder));
					} else {
						appPopupMenuMenu.findItem(R.id.javascriptpaperpatterneditor_apppopup_folder).setVisible(false).setEnabled(false);
					}

					// Hide any existing shown PopupMenu
					if (Build.VERSION.SDK_INT >= 14) {
						if (popupMenuShown != null) {
							try {
								popupMenuShown.dismiss();
							} catch(Exception | Error e) {}
							// Forget dismissed PopupMenu
							popupMenuShown = null;
						}
						appPopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
							@Override
							public void onDismiss(PopupMenu menu) {
								// Forget dismissed PopupMenu
								popupMenuShown = null;
							}
						});
						// Tracked so onConfigurationChanged can show it again in its new position.
						popupMenuShown = appPopupMenu;
					}

					// Show popup menu
					appPopupMenu.show();

				} catch(Exception | Error e) {}
			} else {
				Snack.makeText(this, R.string.general_no_function_assigned_toast).show();
			}
			// Consume the event
			return true;
		} else if (itemId == R.id.javascriptpaperpatterneditor_about) {
			// Hide JavaScript paper pattern WebView loading progress
			progressBar.setVisibility(View.GONE);
			// Hide JavaScript paper pattern WebView
			javaScriptPaperPatternView.setVisibility(View.GONE);
			javaScriptPaperPatternView.destroy();
			try{
				startActivity(new Intent(this, AboutActivity.class));
			} catch (Exception | Error e) {
				Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
			}
			// Consume the event
			return true;
		} else if (itemId == R.id.javascriptpaperpatterneditor_general_settings) {
			// Hide JavaScript paper pattern WebView loading progress
			progressBar.setVisibility(View.GONE);
			// Hide JavaScript paper pattern WebView
			javaScriptPaperPatternView.setVisibility(View.GONE);
			javaScriptPaperPatternView.destroy();
			// Clear search values from preferences
			SharedPreferences.Editor searchPreferencesEditor = getSharedPreferences("LectureNotes", MODE_PRIVATE).edit();
			searchPreferencesEditor.putString("LectureNotesPrefs:searchString", "");
			searchPreferencesEditor.putInt("LectureNotesPrefs:searchSelectionStart", 0);
			searchPreferencesEditor.putInt("LectureNotesPrefs:searchSelectionEd", 0);
			searchPreferencesEditor.commit();
			try{
				startActivity(new Intent(this, (useDarkTheme ? LectureNotesPrefsDark.class : LectureNotesPrefs.class)));
			} catch (Exception | Error e) {
				Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
			}
			// Consume the event
			return true;
		} else if (itemId == R.id.javascriptpaperpatterneditor_help) {
			// Hide JavaScript paper pattern WebView loading progress
			progressBar.setVisibility(View.GONE);
			// Hide JavaScript paper pattern WebView
			javaScriptPaperPatternView.setVisibility(View.GONE);
			javaScriptPaperPatternView.destroy();
			// Set help location
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("HelpActivity:location", "custom_paper_pattern_editor").commit();

			try{
				startActivity(new Intent(this, HelpActivity.class));
			} catch (Exception | Error e) {
				Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
			}
			// Consume the event
			return true;
		} else if (
				itemId == R.id.javascriptpaperpatterneditor_use_template ||
				itemId == R.id.javascriptpaperpatterneditor_import_code ||
				itemId == R.id.javascriptpaperpatterneditor_run ||
				itemId == R.id.javascriptpaperpatterneditor_undo ||
				itemId == R.id.javascriptpaperpatterneditor_redo ||
				itemId == R.id.javascriptpaperpatterneditor_share
		) {
			// Ordinary menu item, pass along
		} else {
			// Unrecognized event
			return false;
		}

		switch (item.getItemId()) {

			case R.id.javascriptpaperpatterneditor_use_template: {
				Communication.hideSoftKeyboard(this);
				// Hide JavaScript paper pattern WebView loading progress
				progressBar.setVisibility(View.GONE);
				// Hide JavaScript paper pattern WebView
				javaScriptPaperPatternView.setVisibility(View.GONE);
				javaScriptPaperPatternView.destroy();
				// Pass paper pattern values to the next activity
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().
						putInt("JavaScriptPaperPatternOverview:paperWidth", paperWidth).
						putInt("JavaScriptPaperPatternOverview:paperHeight", paperHeight).
						putFloat("JavaScriptPaperPatternOverview:paperScale", paperScale).
						putInt("JavaScriptPaperPatternOverview:paperColor", paperColor).
						putInt("JavaScriptPaperPatternOverview:patternColor", patternColor).
						commit();
				try{
					startActivity(new Intent(this, JavaScriptPaperPatternOverviewActivity.class));
				} catch (Exception | Error e) {
					Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				}
				return true;
			}

			case R.id.javascriptpaperpatterneditor_import_code:{
				Intent importCodeIntent = new Intent(Intent.ACTION_GET_CONTENT);
				importCodeIntent.addCategory(Intent.CATEGORY_OPENABLE);
				importCodeIntent.setType("text/*");
				if (getPackageManager().resolveActivity(importCodeIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
					try {
						startActivityForResult(Intent.createChooser(importCodeIntent, getString(R.string.general_import_code_select)), selectCodeActivity);
					} catch (ActivityNotFoundException e) {
						Snack.makeText(this, R.string.general_import_code_abort_toast, Snack.Type.Error).show();
					} catch (Exception | Error e) {
						Snack.makeText(this, R.string.general_import_code_abort_toast, Snack.Type.Error).show();
					}
				} else {
					Communication.Builder selectCodeMessageBuilder = new Communication.Builder(this);
					selectCodeMessageBuilder.setMessage(R.string.general_code_selection_noapp_message)
							.setCancelable(false)
							.setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									communicationShown = null;
								}
							});
					Communication selectCodeMessage = selectCodeMessageBuilder.create();
					selectCodeMessage.setTitle(R.string.general_code_selection_noapp_title);
					selectCodeMessage.setIcon(R.drawable.ic_dialog_error_active);
					communicationShown = selectCodeMessage;
					selectCodeMessage.show();
				}
				return true;
			}

			case R.id.javascriptpaperpatterneditor_run:{
				Communication.hideSoftKeyboard(this);
				// Set JavaScript paper pattern
				JavaScriptPaperPattern javaScriptPaperPattern = new JavaScriptPaperPattern("", "", 1, false, null, customPaperJavaScript);
				javaScriptPaperPatternView.setJavaScriptPaperPattern(javaScriptPaperPattern);
				// Show JavaScript paper pattern WebView loading progress
				progressBar.setVisibility(View.VISIBLE);
				// Show JavaScript paper pattern WebView
				javaScriptPaperPatternView.setVisibility(View.VISIBLE);
				return true;
			}

			case R.id.javascriptpaperpatterneditor_undo: {
				undoLastEditableSequence();
				return true;
			}

			case R.id.javascriptpaperpatterneditor_redo: {
				redoLastEditableSequence();
				return true;
			}

			case R.id.javascriptpaperpatterneditor_share: {
				Communication.hideSoftKeyboard(this);
				// Hide JavaScript paper pattern WebView loading progress
				progressBar.setVisibility(View.GONE);
				// Hide JavaScript paper pattern WebView
				javaScriptPaperPatternView.setVisibility(View.GONE);
				javaScriptPaperPatternView.destroy();
				// Share code
				Intent exportCodeIntent = new Intent(Intent.ACTION_SEND);
				exportCodeIntent.setType("text/plain");
				exportCodeIntent.putExtra(Intent.EXTRA_TEXT, customPaperJavaScript);
				if (getPackageManager().resolveActivity(exportCodeIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
					try {
						startActivity(Intent.createChooser(exportCodeIntent, getString(R.string.general_share_code_title)));
					} catch (ActivityNotFoundException e) {
						Snack.makeText(this, R.string.general_share_code_abort_toast, Snack.Type.Error).show();
					} catch (Exception | Error e) {
						Snack.makeText(this, R.string.general_share_code_abort_toast, Snack.Type.Error).show();
					}
				} else {
					Communication.Builder selectCodeMessageBuilder = new Communication.Builder(this);
					selectCodeMessageBuilder.setMessage(R.string.general_share_code_noapp_message)
							.setCancelable(false)
							.setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									communicationShown = null;
								}
							});
					Communication selectCodeMessage = selectCodeMessageBuilder.create();
					selectCodeMessage.setTitle(R.string.general_share_code_noapp_title);
					selectCodeMessage.setIcon(R.drawable.ic_dialog_error_active);
					communicationShown = selectCodeMessage;
					selectCodeMessage.show();
				}
				return true;
			}

			default:
				return false;
		}

	}

	// Options menu create
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Inflate options menu
		try {
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.javascriptpaperpatterneditor_menu, menu);
			LectureNotes.showTitlesOfActionItems(this, menu);
		} catch (InflateException e) {
			try {
				// Inflating the menu failed => exit
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
			} catch(Exception | Error ee) {}
			finish();
			return false;
		} catch (Exception e) {
			try {
				// Inflating the menu failed => exit
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
			} catch(Exception | Error ee) {}
			finish();
			return false;
		} catch (Error e) {
			try {
				// Inflating the menu failed => exit
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
			} catch(Exception | Error ee) {}
			finish();
			return false;
		}

		  //==============================
		 // Get toolbar menu items
		//==============================

		// Get Undo / Redo / Share items
		undoItem = menu.findItem(R.id.javascriptpaperpatterneditor_undo);
		redoItem = menu.findItem(R.id.javascriptpaperpatterneditor_redo);
		shareItem = menu.findItem(R.id.javascriptpaperpatterneditor_share);
		if (useDarkTheme) {shareItem.setIcon(R.drawable.ic_menu_share_dark);}

		// Shift menu icons, see updateMenuIcons method
		final MenuItem[] menuItems = new MenuItem[] {undoItem, redoItem, shareItem};
		menuIconShift = LectureNotes.getMenuIconShift(this);
		if (menuIconShift > 0) {updateMenuIcons(menuItems);}
		(new Handler(Looper.getMainLooper())).post(new Runnable() {
			@Override
			public void run() {
				try {
					View menuItemView = findViewById(menuItems[0].getItemId());
					// Runs after layout, once the action view is measured. It works out how far
					// the icon can move right within the item, capped at 12dp, and stores the
					// result for later menus.
					if (menuItemView instanceof TextView && menuItemView.getVisibility() == View.VISIBLE) {
						Drawable drawable = ((TextView) menuItemView).getCompoundDrawables()[0];
						if (drawable != null) {
							int iconShift = (menuItemView.getMeasuredWidth() - drawable.getBounds().width()) / 2;
							if (iconShift > menuItemView.getPaddingLeft()) {
								int previousMenuIconShift = menuIconShift;
								// Update menu icon shift (limited to 12dp)
								menuIconShift = Math.min((iconShift - menuItemView.getPaddingLeft()), (int)(12 * screenDensityScale));
								// Update menu icons using the new shift
								if (menuIconShift != previousMenuIconShift) {
									updateMenuIcons(menuItems);
									// Save updated menu icon shift
									LectureNotes.updateMenuIconShift(JavaScriptPaperPatternEditorActivity.this, menuIconShift);
								}
							}
						}
					}
				} catch(Exception | Error e) {}
			}
		});

		undoAndRedoChanged();

		return true;
	}

	// Handle back button pressing and other buttons pressing
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Not initialized
		if (javaScriptPaperPatternView == null) {return false;}

		switch (keyCode) {
			// Back is consumed on key down, so the action happens only once, on key up.
			case KeyEvent.KEYCODE_BACK: {
				return true;
			}
			default:
				return false;
		}
	}

	// Handle back button release and other button releases
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Not initialized
		if (javaScriptPaperPatternView == null) {return false;}

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back first closes a visible preview. Only a second Back leaves, asking about
				// unsaved changes if there are any.
				if (javaScriptPaperPatternView.getVisibility() == View.VISIBLE) {
					// Hide JavaScript paper pattern WebView loading progress
					progressBar.setVisibility(View.GONE);
					// Hide JavaScript paper pattern WebView
					javaScriptPaperPatternView.setVisibility(View.GONE);
					javaScriptPaperPatternView.destroy();
				} else {
					if (!customPaperJavaScript.equals(savedCustomPaperJavaScript)) {
						// Asking for saving unsaved changes
						saveChangesDialog();
					} else {
						finish();
					}
				}
				return true;
			default:
				return false;
		}
	}

	  //===========================
	 //=== Classes and Methods ===
	//===========================

	// JavaScript paper pattern loading status change
	private final JavaScriptPaperPatternView.OnStatusChangedListener onStatusChangedListener = new JavaScriptPaperPatternView.OnStatusChangedListener() {

		@Override
		public void onStatusChanged(boolean loaded) {
			if (javaScriptPaperPatternView != null && progressBar != null) {
				// The progress bar shows only while loading and while the preview is visible. A
				// late status update after hiding does not bring it back.
				progressBar.setVisibility(
						!loaded && javaScriptPaperPatternView.getVisibility() == View.VISIBLE ?
								View.VISIBLE :
								View.GONE
						);
			}
		}

	};

}
