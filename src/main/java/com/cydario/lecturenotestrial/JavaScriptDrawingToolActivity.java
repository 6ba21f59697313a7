/*
 * Manages the user's custom JavaScript drawing tools and the containers that group them. It loads
 * them from storage into one flat list shown through JavaScriptDrawingToolAdapter, and lets the
 * user add, delete, reorder by drag and drop, rename, share as a ZIP file and import them. A
 * container owns every later non-container entry up to the next container, and
 * prepareJavaScriptDrawingTools renumbers the display positions after each change. Editing a tool
 * is handed to JavaScriptDrawingToolEditorActivity through shared-preference keys that are written
 * before it starts and read back in onActivityResult; container icons picked in another app travel
 * the same way and are applied in onResume. Taps on entries follow the trash and share modes
 * toggled from the options menu, and onPause stores both modes and the whole list.
 */
package com.cydario.lecturenotestrial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.DragEvent;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
     This activity offers the ability to create, delete, organize and edit custom drawing tools for drawing on a notebook page.
*/
public class JavaScriptDrawingToolActivity extends Activity
	implements JavaScriptDrawingToolAdapter.OnClickListener, JavaScriptDrawingToolAdapter.OnLongClickListener, JavaScriptDrawingToolAdapter.OnIsShownChangedListener {

	static final private String TAG = "LectureNotes";
	static final private boolean log = false;

	/**
		Preference key for the ID of the drawing tool handed to the editor.
	*/
	static final public String TOOL_ID = "JavaScriptDrawingTool:toolId";
		
	/**
		Preference key for the name of the drawing tool handed to the editor.
	*/
	static final public String NAME = "JavaScriptDrawingTool:name";

	/**
		Preference key for the icon URI string of the drawing tool handed to the editor.
	*/
	static final public String ICON = "JavaScriptDrawingTool:icon";
		
	/**
		Preference key for the number of parameters of the drawing tool handed to the editor.
	*/
	static final public String NUMBER_OF_PARAMETERS = "JavaScriptDrawingTool:numberOfParameters";

	/**
		Preference key prefix for the value of a parameter, followed by the parameter number starting with 0.
	*/
	static final public String PARAMETER = "JavaScriptDrawingTool:parameter";
	
	/**
		Preference key prefix for the name of a parameter, followed by the parameter number starting with 0.
	*/
	static final public String PARAMETER_NAME = "JavaScriptDrawingTool:parameterName";
	
	/**
		Preference key prefix for the minimal value of a parameter, followed by the parameter number starting with 0.
	*/
	static final public String PARAMETER_MIN = "JavaScriptDrawingTool:parameterMin";
	
	/**
		Preference key prefix for the maximal value of a parameter, followed by the parameter number starting with 0.
	*/
	static final public String PARAMETER_MAX = "JavaScriptDrawingTool:parameterMax";
	
	/**
		Preference key prefix for the number of steps of a parameter, followed by the parameter number starting with 0.
	*/
	static final public String PARAMETER_STEPS = "JavaScriptDrawingTool:parameterSteps";
	
	/**
		Preference key for the ID of the container whose icon is being replaced.
	*/
	static final public String CONTAINER_ID = "JavaScriptDrawingTool:containerId";

	/**
		Preference key for the URI string of the new container icon.
	*/
	static final public String CONTAINER_ICON = "JavaScriptDrawingTool:containerIcon";
		
	/**
		Preference key for the author of the drawing tool handed to the editor.
	*/
	static final public String CUSTOM_TOOL_AUTHOR = "JavaScriptDrawingTool:customToolAuthor";

	/**
		Preference key for the comment of the drawing tool handed to the editor.
	*/
	static final public String CUSTOM_TOOL_COMMENT = "JavaScriptDrawingTool:customToolComment";

	/**
		Preference key for the JavaScript code of the drawing tool handed to the editor.
	*/
	static final public String CUSTOM_TOOL_JAVASCRIPT = "JavaScriptDrawingTool:customToolJavaScript";

	/**
		Preference key for the ID of the drawing tool to scroll to and highlight.
	*/
	static public final String SCROLL_TO_ID = "JavaScriptDrawingTool:scrollToId";

	/**
		Preference key for whether the delete mode is active.
	*/
	static public final String TRASH_MODE = "JavaScriptDrawingTool:trashMode";
	/**
		Preference key for whether the share mode is active.
	*/
	static public final String SHARE_MODE = "JavaScriptDrawingTool:shareMode";
	
	/**
	 * Name of the private shared-preferences file through which this activity, the editor and the
	 * image-picker flow exchange values. It is also the text that the title rewriting in onCreate
	 * and onResume searches for.
	 */
	static final private String appName = "LectureNotes";
	/**
	 * Prefix removed from the initial title when the hide-app-name preference is set; otherwise
	 * the title is rewritten by appending a fixed suffix after appName.
	 */
	static final private String appNameToHide = "LectureNotes \u2014 ";
	
	/**
	 * Edge length in pixels of the icons built here. Pasted and imported images are drawn into a
	 * new iconSize by iconSize bitmap, so a 400×300 image becomes 128×128 without keeping its
	 * aspect ratio.
	 */
	static final private int iconSize = 128;
	/**
	 * Destination rectangle for those draws; drawBitmap with a null source rectangle stretches the
	 * whole source image over it.
	 */
	private final Rect iconRect = new Rect (0, 0, iconSize, iconSize);
	/**
	 * Title as first set on the window. It is kept so that each setTitle in onCreate and onResume
	 * starts from the unmodified text instead of rewriting a title that was already rewritten.
	 */
	private String initialTitle = null;

	/**
	 * Read once in onCreate; selects the theme, the dark variants of menu and dialog icons, and
	 * the colour inversion applied to template icons.
	 */
	private boolean useDarkTheme = false;
	/**
	 * Tint applied by MenuIconDrawableCache to the active trash and share icons on API 21 and
	 * later.
	 */
	private int activeIconColor = 0;
	/**
	 * An ARGB value of 0 is fully transparent, so setting it as a row background removes a
	 * highlight.
	 */
	static final private int noHighlightColor = 0;
	/**
	 * Index 0, 1 or 2 that selects the default layout or one of two smaller ones, together with
	 * the matching entries of the text-size and padding tables; any other value falls to the
	 * default layouts in the switches. It is read again in onResume, and a change there rebuilds
	 * the adapter.
	 */
	private int dialogSize = 0;
	/**
	 * Pixels per dp of the display, set in onCreate; it converts dp values to pixels for the
	 * template icon rows and the cap on the menu icon shift.
	 */
	private float screenDensityScale = 1.0f;

	/**
	 * List behind the adapter that createJavaScriptDrawingTools creates. The add, delete and move
	 * methods make their changes on a copy, clear the adapter and refill it from that copy, and
	 * only afterwards read sizes and positions from this list.
	 */
	private final ArrayList <JavaScriptDrawingTool> javaScriptDrawingTools = new ArrayList <JavaScriptDrawingTool>();
	/**
	 * Set at the end of onCreateOptionsMenu once trashItem and shareItem exist. Every icon change
	 * on those items outside that method checks it first, because onResume can run before the menu
	 * has been created.
	 */
	private boolean menuItemsSet = false;
	/**
	 * Gate for list taps and menu selections. It is false while the activity is pausing or
	 * resuming, and onResume sets it to true once the list and the menu state are ready.
	 */
	private boolean acceptSelectedEvents = false;
	private JavaScriptDrawingToolAdapter javaScriptDrawingToolAdapter = null;
	private ListView javaScriptDrawingToolListView = null;
	/**
	 * Trash and share modes exclude each other: turning one on from the menu turns the other off,
	 * and the next handled tap on an entry ends the mode whatever the outcome. Both are saved in
	 * onPause and restored in onResume.
	 */
	private boolean trashMode = false;
	private boolean shareMode = false;

	/**
	 * Menu items looked up in onCreateOptionsMenu; they are null until then, which is what
	 * menuItemsSet guards against.
	 */
	private MenuItem plusItem = null;
	private MenuItem trashItem = null;
	private MenuItem shareItem = null;
	
	/**
	 * Row background used to flash or mark an entry; onCreate resolves it from one of three colour
	 * resources through a helper.
	 */
	private int highlightColor = noHighlightColor;

	/**
	 * Request codes passed to startActivityForResult and told apart in onActivityResult: the tool
	 * editor, the image picker for container icons, and the ZIP picker for imports.
	 */
	static final private int editToolActivity = 0;
	static final private int selectImageActivity = 1;
	static final private int selectToolOrContainerZIPActivity = 2;
	
	/**
	 * The dialog that is currently open, if any; onPause dismisses it, and the button, cancel and
	 * dismiss handlers of the dialogs set this back to null.
	 */
	private Communication communicationShown = null;
	/**
	 * Popup menu opened from the home button, kept so that onConfigurationChanged can show it
	 * again. It is cleared when the popup is dismissed or an item in it is picked.
	 */
	private PopupMenu popupMenuShown = null;

	/**
	 * When false, onPause does not write the list to storage. It is false after a failed
	 * inflation, and during onResume until the list has been prepared.
	 */
	private boolean writeJavaScriptDrawingToolsOnPause = true;
	/**
	 * When false, onPause does not store trashMode and shareMode; it is cleared only when
	 * inflating the layout or the menu fails.
	 */
	private boolean writeSettingsOnPause = true;

	/**
	 * Horizontal shift in pixels applied to menu icons, 0 for none. It is part of the cache key,
	 * so icons cached for an old shift are not reused after the shift changes.
	 */
	private int menuIconShift = 0;
	
	/**
	 * Holds up to 50 menu icon drawables; once every slot is taken, new drawables are still
	 * returned but are not stored.
	 */
	private final MenuIconDrawableCache menuIconDrawableCache = new MenuIconDrawableCache (50);

	/**
	 * Assigns each entry, in list order, a display position, a position within its container and
	 * two flags used by the adapter and the drag code. A container starts a group that takes every
	 * later non-container entry up to the next container. Hidden entries get -1, and top-level
	 * tools get container position -2. Example: for [A, C, B, D] with D hidden and the rest shown,
	 * A gets position 0; C gets position 1; B gets position 1 and container position 0; D gets
	 * position 1 and container position -1.
	 */
	private void prepareJavaScriptDrawingTools (final List <JavaScriptDrawingTool> javaScriptDrawingTools) {
		// Starts at -1 so that the first shown top-level tool or container is numbered 0.
		int position = -1;
		int containerPosition = -1;
		boolean isWithinContainer = false;
		boolean isContainerShown = false;
		for (JavaScriptDrawingTool javaScriptDrawingTool : javaScriptDrawingTools) {
			if (javaScriptDrawingTool.isContainer()) {
				isWithinContainer = true;
				// Numbering inside each container starts again, so the first shown tool of every
				// container gets container position 0.
				containerPosition = -1;
				isContainerShown = javaScriptDrawingTool.isShown();
				// A hidden container takes no top-level slot. Its tools then carry the position of
				// the previous shown slot and have isContainerShown set to false.
				if (isContainerShown)
					position ++;
				javaScriptDrawingTool.setPosition (isContainerShown ? position : -1);
				javaScriptDrawingTool.setContainerPosition (-1);
				javaScriptDrawingTool.isContainerShown (isContainerShown);
				// Containers and top-level tools accept a container dropped directly before them.
				// Tools inside a container do not, because a container inserted there would take
				// over the rest of that group.
				javaScriptDrawingTool.isPrecedingContainerInsertionAcceptable (true);
			}
			else if (isWithinContainer) {
				// Tools inside a container share the container's top-level position; they are
				// numbered separately among the container's shown tools.
				javaScriptDrawingTool.setPosition (position);
				if (javaScriptDrawingTool.isShown ())
					containerPosition ++;
				javaScriptDrawingTool.setContainerPosition (javaScriptDrawingTool.isShown () ? containerPosition : -1);
				javaScriptDrawingTool.isContainerShown (isContainerShown);
				javaScriptDrawingTool.isPrecedingContainerInsertionAcceptable (false);
			}
			else {
				// A top-level tool takes its own slot only when it is shown.
				if (javaScriptDrawingTool.isShown ())
					position ++;
				javaScriptDrawingTool.setPosition (javaScriptDrawingTool.isShown () ? position : -1);
				javaScriptDrawingTool.setContainerPosition (-2);	// not within container
				javaScriptDrawingTool.isContainerShown (false);
				javaScriptDrawingTool.isPrecedingContainerInsertionAcceptable (true);
			}
		}
	}
	
	/**
	 * Appends a new tool or container at the end of the list and stores its files. For a tool,
	 * code, comment and author are written, with null passed for missing or empty text; the icon
	 * is written for both kinds. The list copy is then renumbered, the adapter is refilled, and
	 * the view scrolls to the new last entry. Callers compare the list size before and after the
	 * call to find the new entry.
	 */
	private void addJavaScriptDrawingTool (final JavaScriptDrawingTool newJavaScriptDrawingTool) {
		final ArrayList <JavaScriptDrawingTool> javaScriptDrawingToolsClone = new ArrayList <JavaScriptDrawingTool> (javaScriptDrawingTools);
		javaScriptDrawingToolsClone.add (newJavaScriptDrawingTool);
		if (!newJavaScriptDrawingTool.isContainer()) {
			final String code = newJavaScriptDrawingTool.getCode();
			JavaScriptDrawingTool.writeCodeToFile (this, newJavaScriptDrawingTool.getID(), code == null || code.isEmpty() ? null : code);
			final String comment = newJavaScriptDrawingTool.getComment();
			JavaScriptDrawingTool.writeCommentToFile (this, newJavaScriptDrawingTool.getID(), comment == null || comment.isEmpty() ? null : comment);
			final String author = newJavaScriptDrawingTool.getAuthor();
			JavaScriptDrawingTool.writeAuthorToFile (this, newJavaScriptDrawingTool.getID(), author == null || author.isEmpty() ? null : author);
		}
		JavaScriptDrawingTool.writeIconToFile (this, newJavaScriptDrawingTool.getID(), newJavaScriptDrawingTool.getIcon());
		prepareJavaScriptDrawingTools (javaScriptDrawingToolsClone);
		javaScriptDrawingToolAdapter.clear ();
		javaScriptDrawingToolAdapter.addAll (javaScriptDrawingToolsClone);
		javaScriptDrawingToolAdapter.notifyDataSetChanged ();
		// Reads javaScriptDrawingTools after the adapter has been refilled, so size() - 1 is the
		// appended entry.
		javaScriptDrawingToolListView.setSelection (javaScriptDrawingTools.size () - 1);
		javaScriptDrawingToolListView.invalidate ();
	}

	/**
	 * Removes the entry at the given list index, together with all tools of its group when the
	 * entry is a container. Null is passed for each stored item of every removed entry. The first
	 * visible row and its pixel offset are recorded first and restored afterwards, so the view
	 * does not jump.
	 */
	private void deleteJavaScriptDrawingTool (final int position) {
		final int positionTop = javaScriptDrawingToolListView.getFirstVisiblePosition();
		final View firstView = javaScriptDrawingToolListView.getChildAt (0);
		final int offsetPositionTop = firstView == null ? 0 : firstView.getTop();
		// The offset is taken relative to the top padding, as setSelectionFromTop expects. A null
		// first child, as in an empty view, counts as offset 0.
		final int offsetTop = offsetPositionTop - javaScriptDrawingToolListView.getPaddingTop();
		final ArrayList <JavaScriptDrawingTool> javaScriptDrawingToolsClone = new ArrayList <JavaScriptDrawingTool> (javaScriptDrawingTools);
		if (javaScriptDrawingToolsClone.get (position).isContainer()) {
			// Counts the container's tools. Example: in [C, t1, t2, C2], deleting C at index 0
			// gives count 2, and the loop below removes index 0 three times, taking C, t1 and t2.
			int i = position + 1;
			int count = 0;
			while (i < javaScriptDrawingToolsClone.size() && !javaScriptDrawingToolsClone.get (i).isContainer ()) {
				i++;
				count++;
			}
			for (i = 0; i <= count; i++) {
				JavaScriptDrawingTool javaScriptDrawingTool = javaScriptDrawingToolsClone.remove (position);
				if (!javaScriptDrawingTool.isContainer()) {
					// Containers have only an icon written when they are created, so for them only
					// the icon call applies.
					JavaScriptDrawingTool.writeCodeToFile (this, javaScriptDrawingTool.getID(), null);
					JavaScriptDrawingTool.writeCommentToFile (this, javaScriptDrawingTool.getID(), null);
					JavaScriptDrawingTool.writeAuthorToFile (this, javaScriptDrawingTool.getID(), null);
				}
				JavaScriptDrawingTool.writeIconToFile (this, javaScriptDrawingTool.getID(), null);
			}
		}
		else {
			final JavaScriptDrawingTool javaScriptDrawingTool = javaScriptDrawingToolsClone.remove (position);
			JavaScriptDrawingTool.writeCodeToFile (this, javaScriptDrawingTool.getID(), null);
			JavaScriptDrawingTool.writeCommentToFile (this, javaScriptDrawingTool.getID(), null);
			JavaScriptDrawingTool.writeAuthorToFile (this, javaScriptDrawingTool.getID(), null);
			JavaScriptDrawingTool.writeIconToFile (this, javaScriptDrawingTool.getID(), null);
		}
		prepareJavaScriptDrawingTools (javaScriptDrawingToolsClone);
		javaScriptDrawingToolAdapter.clear ();
		javaScriptDrawingToolAdapter.addAll (javaScriptDrawingToolsClone);
		javaScriptDrawingToolAdapter.notifyDataSetChanged ();
		javaScriptDrawingToolListView.setSelectionFromTop (positionTop, offsetTop);
		javaScriptDrawingToolListView.invalidate ();
	}

	/**
	 * Moves the entry at fromPosition so that it is inserted at toPosition after its own removal,
	 * and moves a container's whole group as one block. The scroll position is kept as in
	 * deleteJavaScriptDrawingTool, and the list is renumbered and the adapter refilled the same
	 * way.
	 */
	private void moveJavaScriptDrawingTool (final int fromPosition, final int toPosition) {
		final int positionTop = javaScriptDrawingToolListView.getFirstVisiblePosition();
		final View firstView = javaScriptDrawingToolListView.getChildAt (0);
		final int offsetPositionTop = firstView == null ? 0 : firstView.getTop();
		final int offsetTop = offsetPositionTop - javaScriptDrawingToolListView.getPaddingTop();
		final ArrayList <JavaScriptDrawingTool> javaScriptDrawingToolsClone = new ArrayList <JavaScriptDrawingTool> (javaScriptDrawingTools);
		if (javaScriptDrawingToolsClone.get (fromPosition).isContainer()) {
			int i = fromPosition + 1;
			int count = 0;
			while (i < javaScriptDrawingToolsClone.size() && !javaScriptDrawingToolsClone.get (i).isContainer ()) {
				i++;
				count++;
			}
			// A container without tools moves like a single entry.
			if (count > 0) {
				final ArrayList <JavaScriptDrawingTool> containerTools = new ArrayList <JavaScriptDrawingTool> ();
				for (i = 0; i <= count; i++)
					containerTools.add (javaScriptDrawingToolsClone.remove (fromPosition));
				// The group of count + 1 entries is removed first, so a target further down is
				// shifted back by count. Example: in [A, C, t1, t2, B, D], moving C from 1 to 5
				// removes C, t1 and t2, leaving [A, B, D]; newToPosition is 3 and the result is
				// [A, B, D, C, t1, t2]. With toPosition 0 the group moves to the front instead.
				final int newToPosition = toPosition >= fromPosition ? toPosition - count : toPosition;
				// Taking entries from the end of the block and inserting each one at the same
				// index restores their order: t2 goes in first, then t1 before it, then C before
				// both.
				while (containerTools.size() > 0)
					javaScriptDrawingToolsClone.add (newToPosition, containerTools.remove (containerTools.size() - 1));
			}
			else
				javaScriptDrawingToolsClone.add (toPosition, javaScriptDrawingToolsClone.remove (fromPosition));
		}
		else
			javaScriptDrawingToolsClone.add (toPosition, javaScriptDrawingToolsClone.remove (fromPosition));
		prepareJavaScriptDrawingTools (javaScriptDrawingToolsClone);
		javaScriptDrawingToolAdapter.clear ();
		javaScriptDrawingToolAdapter.addAll (javaScriptDrawingToolsClone);
		javaScriptDrawingToolAdapter.notifyDataSetChanged ();
		javaScriptDrawingToolListView.setSelectionFromTop (positionTop, offsetTop);
		javaScriptDrawingToolListView.invalidate ();
	}
	
	/**
	 * Shows the dialog for a container's name and, optionally, a new icon from one of three
	 * sources: the icon of another entry, the clipboard or the stored selection image, or an image
	 * picked in another app. The name and a template or pasted icon are applied when OK is tapped.
	 * A picked image is applied later, in onResume.
	 */
	private void editContainerName (final JavaScriptDrawingTool javaScriptDrawingToolContainer) {
		// A local class lets the OK handler read the input views, which are assigned only after
		// the builder has been configured; the handler runs after show, by which time they are
		// set.
		class EditContainerNameDialog {
			private EditText inputViewContainerName = null;
			private CheckBox inputViewContainerReplaceIcon = null;
			private RadioButton inputViewContainerUseTemplateIcon = null;
			private RadioButton inputViewContainerPasteIcon = null;
			private RadioButton inputViewContainerImportIcon = null;
			
			public EditContainerNameDialog () {
				// Default name used for the title, the field text and the hint when the container
				// has no name, and also when the entered name is empty.
				final String containerLabel = getString (R.string.javascriptdrawingtool_container);
				final String name = javaScriptDrawingToolContainer.getName();
				Communication.Builder builder = new Communication.Builder (JavaScriptDrawingToolActivity.this);
				builder.setCancelable (true)
						.setPositiveButton (R.string.general_OK, new DialogInterface.OnClickListener() {
							public void onClick (DialogInterface dialog, int id) {
								communicationShown = null;
								final String newContainerName = inputViewContainerName.getText().toString();
								// An empty name field restores the default label rather than
								// storing an empty name.
								javaScriptDrawingToolContainer.setName (newContainerName.isEmpty() ? getString (R.string.javascriptdrawingtool_container) : newContainerName);
								if (inputViewContainerReplaceIcon.isChecked ()) {
									if (inputViewContainerUseTemplateIcon.isChecked ()) {
										// The template list offers every entry except the
										// container itself, so the container is removed from a
										// copy by its ID.
										final ArrayList <JavaScriptDrawingTool> javaScriptDrawingToolsClone = new ArrayList <JavaScriptDrawingTool> (javaScriptDrawingTools);
										if (javaScriptDrawingToolsClone.size() > 0) {
											int positionOfJavaScriptDrawingTool = -1;
											int index = 0;
											for (JavaScriptDrawingTool javaScriptDrawingTool : javaScriptDrawingToolsClone) {
												if (javaScriptDrawingTool.getID().equals (javaScriptDrawingToolContainer.getID())) {
													positionOfJavaScriptDrawingTool = index;
													break;
												}
												index++;
											}
											if (positionOfJavaScriptDrawingTool >= 0)
												javaScriptDrawingToolsClone.remove (positionOfJavaScriptDrawingTool);
											// When the container is the only entry, nothing is
											// left to choose and no dialog is shown.
											if (javaScriptDrawingToolsClone.size() > 0) {
												final int size = javaScriptDrawingToolsClone.size();
												// Row padding and icon size follow dialogSize
												// through the size tables and are converted from dp
												// by screenDensityScale; the gap between icon and
												// text is 5/18 of the text size.
												final int paddingLeftRight = (int) (screenDensityScale * 2 * LectureNotes.dialogSizeFraction [dialogSize]);	// dp --> px
												final TextView [] textView = new TextView [size];
												final int textViewCompoundDrawableSize = (int) (screenDensityScale * LectureNotes.textSize [dialogSize]);	// dp --> px
												final int compoundDrawablePadding = (int) (screenDensityScale * 5 / 18 * LectureNotes.textSize [dialogSize]);	// dp --> px
												final Rect sourceRect = new Rect (0, 0, textViewCompoundDrawableSize, textViewCompoundDrawableSize);
												Paint paint = new Paint (Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
												if (useDarkTheme) {
													// In the dark theme each colour channel becomes 255
													// minus itself and alpha is doubled, clamped at 255,
													// so dark icon strokes show light on the dark
													// background.
													ColorMatrix invertColorsColorMatrix = new ColorMatrix (new float [] {
														-1,   0,   0,   0, 255,
														0,  -1,   0,   0, 255,
														0,   0,  -1,   0, 255,
														0,   0,   0,   2,   0
													});
													paint.setColorFilter (new ColorMatrixColorFilter (invertColorsColorMatrix));
												}
												// Builds one TextView per candidate, with container
												// names in bold and the icon scaled to the text size
												// as a left compound drawable.
												for (int i = 0; i < size; i++) {
													final JavaScriptDrawingTool javaScriptDrawingTool = javaScriptDrawingToolsClone.get (i);
													textView [i] = new TextView (JavaScriptDrawingToolActivity.this);
													if (javaScriptDrawingTool.isContainer()) {
														final String containerName = javaScriptDrawingTool.getName();
														final Spannable boldSpannable = new SpannableStringBuilder (containerName);
														boldSpannable.setSpan (new StyleSpanSet (Typeface.BOLD), 0, containerName.length (), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
														textView [i].setText (boldSpannable);
													}
													else
														textView [i].setText (javaScriptDrawingTool.getName());
													textView [i].setTextSize (LectureNotes.textSize [dialogSize]);
													textView [i].setCompoundDrawablePadding (compoundDrawablePadding);
													final Bitmap javaScriptDrawingToolBitmap = javaScriptDrawingTool.getIcon();
													if (javaScriptDrawingToolBitmap != null) {
														final Bitmap javaScriptDrawingToolBitmapScaled = BitmapTools.rescaleBitmap (javaScriptDrawingToolBitmap, textViewCompoundDrawableSize);
														Bitmap bitmap = null;
														try {
															// Each icon is redrawn through the paint onto a new
															// square bitmap so that the dark-theme filter is
															// applied. If that allocation runs out of memory, a
															// transparent placeholder of the same size is used
															// instead.
															bitmap = Bitmap.createBitmap (textViewCompoundDrawableSize, textViewCompoundDrawableSize, Bitmap.Config.ARGB_8888);
														} catch (OutOfMemoryError e) {
														}
														if (bitmap != null) {
															Canvas canvas = new Canvas (bitmap);
															canvas.drawBitmap (javaScriptDrawingToolBitmapScaled, null, sourceRect, paint);
															BitmapDrawable bitmapDrawable = new BitmapDrawable (getResources(), bitmap);
															textView [i].setCompoundDrawablesWithIntrinsicBounds (bitmapDrawable, null, null, null);
														}
														else {
															// A transparent placeholder with the icon's size
															// keeps names aligned with the rows that do have an
															// icon.
															ShapeDrawable drawable = new ShapeDrawable();
															drawable.setIntrinsicWidth (textViewCompoundDrawableSize);
															drawable.setIntrinsicHeight (textViewCompoundDrawableSize);
															drawable.setAlpha (0);
															textView [i].setCompoundDrawablesWithIntrinsicBounds (drawable, null, null, null);
														}
													}
													else {
														ShapeDrawable drawable = new ShapeDrawable();
														drawable.setIntrinsicWidth (textViewCompoundDrawableSize);
														drawable.setIntrinsicHeight (textViewCompoundDrawableSize);
														drawable.setAlpha (0);
														textView [i].setCompoundDrawablesWithIntrinsicBounds (drawable, null, null, null);
													}
													textView [i].setPadding (2 * paddingLeftRight, paddingLeftRight, 2 * paddingLeftRight, paddingLeftRight);
												}
												final TextView centerTextView = new TextView (JavaScriptDrawingToolActivity.this);
												centerTextView.setText (R.string.javascriptdrawingtooleditor_template_icon_title);
												centerTextView.setTextSize (LectureNotes.textSize [dialogSize]);
												centerTextView.setTag ("TAG_TEXTVIEW_LONG_TEXT");
												final ListView listView = new ListView (JavaScriptDrawingToolActivity.this);
												listView.setLayoutParams (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f));
												listView.setPadding (0, paddingLeftRight, 0, 0);
												listView.setOverScrollMode (View.OVER_SCROLL_IF_CONTENT_SCROLLS);
												listView.setTag ("TAG_LISTVIEW_PARTIALLY_EXPAND");
												// ViewAdapter receives the rows in the same order as
												// the filtered copy, so a tapped row position is
												// used directly as an index into that copy.
												final ViewAdapter viewAdapter = new ViewAdapter (JavaScriptDrawingToolActivity.this, textView);
												listView.setAdapter (viewAdapter);
												final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
												final LinearLayout linearLayout = new LinearLayout (JavaScriptDrawingToolActivity.this);
												linearLayout.setLayoutParams (layoutParams);
												linearLayout.setOrientation (LinearLayout.VERTICAL);
												linearLayout.addView (centerTextView);
												linearLayout.addView (listView);
												Communication.Builder templateIconDialogBuilder = new Communication.Builder (JavaScriptDrawingToolActivity.this);
												templateIconDialogBuilder.setCancelable (true)
														.setNegativeButton (R.string.general_cancel, new DialogInterface.OnClickListener() {
															public void onClick (DialogInterface dialog, int id) {
																communicationShown = null;
															}
														})
														.setOnCancelListener (new DialogInterface.OnCancelListener() {
															public void onCancel (DialogInterface dialog) {
																communicationShown = null;
															}
														});
												final Communication templateIconDialog = templateIconDialogBuilder.create();
												templateIconDialog.setTitle (R.string.general_use_template_icon);
												templateIconDialog.setView (linearLayout);
												listView.setOnItemClickListener (
														new AdapterView.OnItemClickListener () {
															public void onItemClick (AdapterView <?> parent, View view, int position, long id) {
																templateIconDialog.dismiss();
																communicationShown = null;
																// Clamps the tapped position into the copy's range,
																// so a stray position cannot index outside it.
																final int pos = Math.min (Math.max (position, 0), javaScriptDrawingToolsClone.size() - 1);
																final Bitmap javaScriptDrawingToolIcon = javaScriptDrawingToolsClone.get (pos).getIcon();
																Bitmap icon = null;
																if (javaScriptDrawingToolIcon != null) {
																	try {
																		// A mutable copy gives the container its own bitmap.
																		// The icon stays null if the chosen entry has none
																		// or if copying fails.
																		icon = javaScriptDrawingToolIcon.copy (Bitmap.Config.ARGB_8888, true);
																	} catch (Exception e) {
																	} catch (Error e) {
																	}
																}
																javaScriptDrawingToolContainer.setIcon (icon);
																// Only the in-memory icon is changed here, after
																// which the list is redrawn.
																javaScriptDrawingToolAdapter.notifyDataSetChanged ();
																javaScriptDrawingToolListView.invalidate ();
															}
														}
												);
												communicationShown = templateIconDialog;
												templateIconDialog.show();
											}
										}
									}
									else if (inputViewContainerPasteIcon.isChecked ()) {
										// Paste first tries the content URI of the first clipboard
										// item. Only if that yields no bitmap does it read the
										// stored selection.png file.
										Bitmap bitmap = null;
										final ClipboardManager clipboardManager = (ClipboardManager) getSystemService (Context.CLIPBOARD_SERVICE);
										final ClipData clipData = clipboardManager.getPrimaryClip();
										if (clipData != null) {
											final ClipData.Item item = clipData.getItemAt (0);
											if (item != null) {
												final Uri uri = item.getUri();
												if (uri != null) {
													final String mimeType = getContentResolver().getType (uri);
													// Only URIs whose content type is an image are
													// decoded; a clip with no URI is skipped.
													if (mimeType != null && ContentTools.isMimeTypeImage (mimeType)) {
														final BitmapFactory.Options options = new BitmapFactory.Options();
														// The image is decoded at full size as a mutable
														// ARGB_8888 bitmap; fitting it to iconSize happens
														// afterwards.
														options.inMutable = true;
														options.inSampleSize = 1;
														options.inPreferredConfig = Bitmap.Config.ARGB_8888;
														try {
															InputStream inputStream = getContentResolver().openInputStream (uri);
															bitmap = BitmapFactory.decodeStream (inputStream, null, options);
															inputStream.close();
														} catch (FileNotFoundException e) {
															// Each failure leaves bitmap null and shows a
															// message. A missing file also calls the
															// read-permission check, and the out-of-memory
															// message is itself guarded in case showing it fails
															// as well.
															bitmap = null;
															Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
															NotebooksBoardActivity.checkReadExternalStoragePermission (JavaScriptDrawingToolActivity.this);
														} catch (SecurityException e) {
															bitmap = null;
															Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
														} catch (OutOfMemoryError e) {
															bitmap = null;
															try {
																Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
															} catch (Exception e2) {
															} catch (Error e2) {
															}
														} catch (Exception e) {
															bitmap = null;
															Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
														} catch (Error e) {
															bitmap = null;
															Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
														}
													}
												}
											}
										}
										// The fallback also runs after a decoding error on the
										// clipboard URI, since that leaves bitmap null as well.
										if (bitmap == null) {
											// fall back to the selection saved by the app
											File selectionFile = ExternalStorage.getFile (JavaScriptDrawingToolActivity.this, "selection.png");
											if (selectionFile != null) {
												if (selectionFile.exists()) {
													final BitmapFactory.Options options = new BitmapFactory.Options();
													options.inMutable = true;
													options.inSampleSize = 1;
													options.inPreferredConfig = Bitmap.Config.ARGB_8888;
													try {
														bitmap = BitmapFactory.decodeFile (selectionFile.getAbsolutePath(), options);
													} catch (SecurityException e) {
														bitmap = null;
														Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
													} catch (OutOfMemoryError e) {
														bitmap = null;
														try {
															Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
														} catch (Exception e2) {
														} catch (Error e2) {
														}
													} catch (Exception e) {
														bitmap = null;
														Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
													} catch (Error e) {
														bitmap = null;
														Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
													}
												}
												else {
													// selection.png does not exist, so there is nothing
													// to paste.
													Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_nothing_to_paste_toast).show();
												}
											}
											else {
												// No location could be obtained for selection.png.
												Snack.makeText (JavaScriptDrawingToolActivity.this, getString (R.string.general_cannot_read_file_toast, "selection.png"), Snack.Type.Error).show();
											}
										}
										// A decoded image with zero width or height is not used,
										// and the container's icon is then left unchanged.
										if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
											// Both branches draw into a new greyscale iconSize
											// square. The filtered, dithered paint is used only
											// when the size differs, so that scaling is smoothed.
											// If the square cannot be allocated, the container's
											// icon becomes null.
											if (bitmap.getWidth() != iconSize || bitmap.getHeight() != iconSize) {
												Bitmap bitmapScaled = null;
												try {
													bitmapScaled = Bitmap.createBitmap (iconSize, iconSize, Bitmap.Config.ARGB_8888);
												} catch (OutOfMemoryError e) {
												}
												if (bitmapScaled != null) {
													Canvas canvasScaled = new Canvas (bitmapScaled);
													Paint paint = new Paint (Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
													ColorMatrix colorMatrix = new ColorMatrix();
													colorMatrix.setSaturation (0);
													ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter (colorMatrix);
													paint.setColorFilter (colorMatrixColorFilter);
													canvasScaled.drawBitmap (bitmap, null, iconRect, paint);
												}
												javaScriptDrawingToolContainer.setIcon (bitmapScaled);
											}
											else {
												Bitmap bitmapScaled = null;
												try {
													bitmapScaled = Bitmap.createBitmap (iconSize, iconSize, Bitmap.Config.ARGB_8888);
												} catch (OutOfMemoryError e) {
												}
												if (bitmapScaled != null) {
													Canvas canvasScaled = new Canvas (bitmapScaled);
													Paint paint = new Paint ();
													ColorMatrix colorMatrix = new ColorMatrix();
													colorMatrix.setSaturation (0);
													ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter (colorMatrix);
													paint.setColorFilter (colorMatrixColorFilter);
													canvasScaled.drawBitmap (bitmap, null, iconRect, paint);
												}
												javaScriptDrawingToolContainer.setIcon (bitmapScaled);
											}
											// Stores the new icon under the container's ID right
											// away.
											JavaScriptDrawingTool.writeIconToFile (JavaScriptDrawingToolActivity.this, javaScriptDrawingToolContainer.getID(), javaScriptDrawingToolContainer.getIcon());
											try {
												// The decoded source is no longer needed once it has
												// been drawn into the square.
												bitmap.recycle();
											} catch (Exception e) {
											} catch (Error e) {
											}
											javaScriptDrawingToolAdapter.notifyDataSetChanged ();
											javaScriptDrawingToolListView.invalidate ();
										}
									}
									else if (inputViewContainerImportIcon.isChecked ()) {
										// The container ID is committed before the picker opens.
										// onActivityResult then stores the picked URI under
										// CONTAINER_ICON, and onResume, which runs after it,
										// applies the icon to this container and clears both keys.
										getSharedPreferences (appName, Context.MODE_PRIVATE).edit()
																	.putString (CONTAINER_ID, javaScriptDrawingToolContainer.getID())
																	.commit();
										final Intent intent = new Intent (Intent.ACTION_GET_CONTENT);
										intent.addCategory (Intent.CATEGORY_OPENABLE);
										intent.setType ("image/*");
										// Checks that some app handles the request; otherwise a
										// dialog explains that no image selection app is
										// available.
										if (getPackageManager().resolveActivity (intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
											try {
												startActivityForResult (
														Intent.createChooser (intent, getString (R.string.general_import_image_select)),
														selectImageActivity
												);
											} catch (ActivityNotFoundException e) {
												Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
											} catch (Exception e) {
												Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
											} catch (Error e) {
												Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
											}
										}
										else {
											Communication.Builder explanationBuilder = new Communication.Builder (JavaScriptDrawingToolActivity.this);
											explanationBuilder.setMessage (R.string.general_image_selection_noapp_message)
																	.setCancelable (false)
																	.setPositiveButton (R.string.general_OK, new DialogInterface.OnClickListener() {
																		public void onClick (DialogInterface dialog, int id) {
																			communicationShown = null;
																		}
																	});
											Communication explanationDialog = explanationBuilder.create();
											explanationDialog.setTitle (R.string.general_image_selection_noapp_title);
											explanationDialog.setIcon (R.drawable.ic_dialog_error_active);
											communicationShown = explanationDialog;
											explanationDialog.show();
										}
									}
								}
							}
						}
				)
				.setNegativeButton (R.string.general_cancel, new DialogInterface.OnClickListener() {
							public void onClick (DialogInterface dialog, int id) {
								communicationShown = null;
							}
						}
				)
				.setOnCancelListener (new DialogInterface.OnCancelListener() {
					public void onCancel (DialogInterface dialog) {
						communicationShown = null;
					}
				});
				final Communication customNameDialog = builder.create();

				// The title shows the current name, or the default label for a container without
				// one.
				customNameDialog.setTitle (name == null ? containerLabel : name);

				try {
					final LayoutInflater customNameDialogInflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
					final View viewContainerInput;
					// Layout variant chosen by dialogSize; an unknown size uses the default
					// layout.
					switch (dialogSize) {
						case 1:
							viewContainerInput = customNameDialogInflater.inflate (R.layout.renamecontainer_small1layout, null);
							break;
						case 2:
							viewContainerInput = customNameDialogInflater.inflate (R.layout.renamecontainer_small2layout, null);
							break;
						case 0: default:
							viewContainerInput = customNameDialogInflater.inflate (R.layout.renamecontainer_layout, null);
							break;
					}
					inputViewContainerName = (EditText) viewContainerInput.findViewById (R.id.javascriptdrawingtool_renamecontainer_name);
					inputViewContainerReplaceIcon = (CheckBox) viewContainerInput.findViewById (R.id.javascriptdrawingtool_renamecontainer_replace_icon);
					inputViewContainerReplaceIcon.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
							// Ignores changes while the checkbox itself is disabled; otherwise the
							// three source buttons are enabled exactly while the checkbox is
							// ticked.
							if (!buttonView.isEnabled()) return;
							if (buttonView.getId() == R.id.javascriptdrawingtool_renamecontainer_replace_icon) {
								inputViewContainerUseTemplateIcon.setEnabled (isChecked);
								inputViewContainerPasteIcon.setEnabled (isChecked);
								inputViewContainerImportIcon.setEnabled (isChecked);
							}
						}
					});
					inputViewContainerUseTemplateIcon = (RadioButton) viewContainerInput.findViewById (R.id.javascriptdrawingtool_renamecontainer_use_template_icon);
					// The source choices start disabled and become usable only after the
					// replace-icon checkbox is ticked.
					inputViewContainerUseTemplateIcon.setEnabled (false);
					inputViewContainerPasteIcon = (RadioButton) viewContainerInput.findViewById (R.id.javascriptdrawingtool_renamecontainer_paste_icon);
					inputViewContainerPasteIcon.setEnabled (false);
					inputViewContainerImportIcon = (RadioButton) viewContainerInput.findViewById (R.id.javascriptdrawingtool_renamecontainer_import_icon);
					inputViewContainerImportIcon.setEnabled (false);
					inputViewContainerName.setText (name == null ? containerLabel : name);
					// Places the cursor at the end of the prefilled name.
					inputViewContainerName.setSelection ((name == null ? containerLabel : name).length());
					inputViewContainerName.setHint (containerLabel);
					customNameDialog.setView (viewContainerInput);
					communicationShown = customNameDialog;
					customNameDialog.show();
				} catch (InflateException e) {
					try {
						Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
					} catch (Exception e2) {
					} catch (Error e2) {
					}
				} catch (Exception e) {
					try {
						Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
					} catch (Exception e2) {
					} catch (Error e2) {
					}
				} catch (Error e) {
					try {
						Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
					} catch (Exception e2) {
					} catch (Error e2) {
					}
				}
			}
		}
		new EditContainerNameDialog();
	}

	/*
		OnClickListener and OnLongClickListener implement certain actions to be performed when a item in the list is tapped or long-tapped.
		The actions to be performed depend on the current mode (toggled by the items in the menu).
	*/
	
	public void onClick (JavaScriptDrawingTool javaScriptDrawingTool, LinearLayout linearLayoutItem) {
		// Handles a tap on an entry. The entry's list index is found by ID, and for a container
		// also the number of tools in its group. The kind of entry and the mode then decide what
		// happens: trash asks to delete, share exports a ZIP file, and a plain tap renames a
		// container, offers a copy of an example or opens the editor for a tool. Example tools are
		// not deleted or shared. Taps before onResume has finished are ignored.
		if (!acceptSelectedEvents) {
			return;
		}
		final String id = javaScriptDrawingTool.getID();
		int position = -1;
		int count = 0;
		int index = 0;
		final Iterator <JavaScriptDrawingTool> iterator = javaScriptDrawingTools.iterator();
		// Stops at the first ID match. For a container, the inner loop reads on from the same
		// iterator up to the next container, so count is the group size; for example, tapping C in
		// [C, t1, t2, C2] gives position 0 and count 2.
		while (position == -1 && iterator.hasNext()) {
			final JavaScriptDrawingTool javaScriptDrawingToolLoop = iterator.next();
			if (javaScriptDrawingToolLoop.getID().equals (id)) {
				if (javaScriptDrawingToolLoop.isContainer()) {
					// count the drawing tools within the container
					while (iterator.hasNext() && !iterator.next().isContainer())
						count ++;
				}
				position = index;
			}
			index ++;
		}

		// An entry that is not found, leaving position at -1, is ignored.
		if (position >= 0) {
			if (javaScriptDrawingTool.isContainer()) {
				if (trashMode) {
					trashMode = false;
					if (menuItemsSet) {
						setMenuIcon (trashItem, useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash);
					}
					// Cancels the info message that was shown when the mode was switched on.
					Snack.cancel (Snack.Type.Info);
					if (count > 0) {
						int countExamples = 0;
						// A container that holds any example tool cannot be deleted, because
						// examples are not deleted; only a message is shown.
						for (int i = 1; i <= count; i++) {
							if (javaScriptDrawingTools.get (position + i).isExample ())
								countExamples ++;
						}
						if (countExamples > 0) {
							Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.javascriptdrawingtool_delete_container_examples_toast).show();
						}
						else {
							final LinearLayout linearLayoutItemClosure = linearLayoutItem;
							final int positionClosure = position;
							// The row stays highlighted while the confirmation is open, and Yes,
							// No and dismissal reset it.
							linearLayoutItem.setBackgroundColor (highlightColor);
							linearLayoutItem.postDelayed (
								new Runnable() {
									public void run () {
										linearLayoutItemClosure.setBackgroundColor (highlightColor);
									}
								},
								(long) 500
							);
							Communication.Builder builder = new Communication.Builder (JavaScriptDrawingToolActivity.this);
							// The message names the container and includes the tool count, chosen
							// through a plural resource by count and with count also formatted
							// into it.
							builder.setMessage (getString (R.string.javascriptdrawingtool_delete_container_nonempty_message, javaScriptDrawingTools.get (position).getName(), String.format (Locale.ENGLISH, getResources().getQuantityString (R.plurals.javascriptdrawingtool_delete_container_nonempty_message_tool, count, count), count)))
									.setCancelable (true)
									.setPositiveButton (R.string.general_yes, new DialogInterface.OnClickListener() {
										public void onClick (DialogInterface dialog, int id) {
											communicationShown = null;
											linearLayoutItemClosure.setBackgroundColor (noHighlightColor);
											// Deletes the container and its whole group. When this
											// empties the list, trash and share are disabled,
											// since neither mode has anything left to act on.
											deleteJavaScriptDrawingTool (positionClosure);
											if (javaScriptDrawingTools.size() == 0 && menuItemsSet) {
												setMenuIcon (trashItem, useDarkTheme ? R.drawable.ic_menu_trash_disabled_dark : R.drawable.ic_menu_trash_disabled).setEnabled (false);
												setMenuIcon (shareItem, useDarkTheme ? R.drawable.ic_menu_share_disabled_dark : R.drawable.ic_menu_share_disabled).setEnabled (false);
											}
										}
									})
									.setNegativeButton (R.string.general_no, new DialogInterface.OnClickListener() {
										public void onClick (DialogInterface dialog, int id) {
											communicationShown = null;
											linearLayoutItemClosure.setBackgroundColor (noHighlightColor);
										}
									})
									.setOnDismissListener (new DialogInterface.OnDismissListener() {
										public void onDismiss (DialogInterface dialog) {
											communicationShown = null;
											linearLayoutItemClosure.setBackgroundColor (noHighlightColor);
										}
									 });
							Communication alert = builder.create();
							alert.setTitle (R.string.javascriptdrawingtool_delete_container_title);
							alert.setIcon (useDarkTheme ? R.drawable.ic_dialog_question_dark : R.drawable.ic_dialog_question);
							communicationShown = alert;
							alert.show();
						}
					}
					else {
						// An empty container is deleted on its own after confirmation.
						final int positionClosure = position;
						linearLayoutItem.setBackgroundColor (highlightColor);
						linearLayoutItem.postDelayed (
							new Runnable() {
								public void run () {
									linearLayoutItem.setBackgroundColor (highlightColor);
								}
							},
							(long) 500 
						);
						Communication.Builder builder = new Communication.Builder (JavaScriptDrawingToolActivity.this);
						builder.setMessage (getString (R.string.javascriptdrawingtool_delete_container_empty_message, javaScriptDrawingTools.get (position).getName()))
								.setCancelable (true)
								.setPositiveButton (R.string.general_yes, new DialogInterface.OnClickListener() {
									public void onClick (DialogInterface dialog, int id) {
										communicationShown = null;
										linearLayoutItem.setBackgroundColor (noHighlightColor);
										deleteJavaScriptDrawingTool (positionClosure);
										if (javaScriptDrawingTools.size() == 0 && menuItemsSet) {
											setMenuIcon (trashItem, useDarkTheme ? R.drawable.ic_menu_trash_disabled_dark : R.drawable.ic_menu_trash_disabled).setEnabled (false);
											setMenuIcon (shareItem, useDarkTheme ? R.drawable.ic_menu_share_disabled_dark : R.drawable.ic_menu_share_disabled).setEnabled (false);
										}
									}
								})
								.setNegativeButton (R.string.general_no, new DialogInterface.OnClickListener() {
									public void onClick (DialogInterface dialog, int id) {
										communicationShown = null;
										linearLayoutItem.setBackgroundColor (noHighlightColor);
									}
								})
								.setOnDismissListener (new DialogInterface.OnDismissListener() {
									public void onDismiss (DialogInterface dialog) {
										communicationShown = null;
										linearLayoutItem.setBackgroundColor (noHighlightColor);
									}
								});
						Communication alert = builder.create();
						alert.setTitle (R.string.javascriptdrawingtool_delete_container_title);
						alert.setIcon (useDarkTheme ? R.drawable.ic_dialog_question_dark : R.drawable.ic_dialog_question);
						communicationShown = alert;
						alert.show();
					}
				}
				else if (shareMode) {
					// Share on a container exports the container with its non-example tools. With
					// no tools, or with only examples, a message is shown instead.
					shareMode = false;
					if (menuItemsSet) {
						setMenuIcon (shareItem, useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share);
					}
					Snack.cancel (Snack.Type.Info);

					if (count > 0) {
						// Counts the tools in the group that are not examples, since only those
						// are exported.
						int countContainerTools = 0;
						for (int i = 1; i <= count; i++) {
							if (!javaScriptDrawingTools.get (position + i).isExample ())
								countContainerTools ++;
						}
						if (countContainerTools > 0) {
							final ArrayList <JavaScriptDrawingTool> exportJavaScriptDrawingTools = new ArrayList <JavaScriptDrawingTool>();
							// The exported container is a new object with the same name, a new
							// random ID and a copy of the icon. Tools are copied with new IDs as
							// well, so the export does not carry the stored IDs.
							JavaScriptDrawingTool javaScriptDrawingToolContainerClone = new JavaScriptDrawingTool (javaScriptDrawingTools.get (position).getName(), false, UUID.randomUUID().toString(), false);
							Bitmap javaScriptDrawingToolIcon = javaScriptDrawingTools.get (position).getIcon();
							if (javaScriptDrawingToolIcon != null) {
								Bitmap icon = null;
								try {
									icon = javaScriptDrawingToolIcon.copy (Bitmap.Config.ARGB_8888, true);
									if (icon != null) {
										javaScriptDrawingToolContainerClone.setIcon (icon);
									}
								} catch (Exception e) {
								} catch (Error e) {
								}
							}
							exportJavaScriptDrawingTools.add (javaScriptDrawingToolContainerClone);
							for (int i = 1; i <= count; i++) {
								if (!javaScriptDrawingTools.get (position + i).isExample ()) {
									javaScriptDrawingToolContainerClone = new JavaScriptDrawingTool (javaScriptDrawingTools.get (position + i), false, UUID.randomUUID().toString(), false);
									javaScriptDrawingToolIcon = javaScriptDrawingTools.get (position + i).getIcon();
									if (javaScriptDrawingToolIcon != null) {
										Bitmap icon = null;
										try {
											icon = javaScriptDrawingToolIcon.copy (Bitmap.Config.ARGB_8888, true);
											if (icon != null) {
												javaScriptDrawingToolContainerClone.setIcon (icon);
											}
										} catch (Exception e) {
										} catch (Error e) {
										}
									}
									exportJavaScriptDrawingTools.add (javaScriptDrawingToolContainerClone);
								}
							}
							// Every export is written to a ZIP-type file named customdrawing.zip.
							// Sharing is offered only if writing reports success and the file
							// exists.
							final File exportJavaScriptDrawingToolsFile = ExternalStorage.getFile (
									JavaScriptDrawingToolActivity.this,
									ExternalStorage.FileType.ZIPFile,
									"customdrawing.zip");
							if (exportJavaScriptDrawingToolsFile != null) {
								if (JavaScriptDrawingTool.writeCustomDrawingTools (JavaScriptDrawingToolActivity.this, exportJavaScriptDrawingTools, exportJavaScriptDrawingToolsFile)) {
									if (exportJavaScriptDrawingToolsFile.exists()) {
										final Intent intent = new Intent (Intent.ACTION_SEND);
										intent.setType ("application/zip");
										// A content URI from FileProvider gives the receiving app
										// read access to the file.
										intent.putExtra (Intent.EXTRA_STREAM, FileProvider.getUriForFile (JavaScriptDrawingToolActivity.this, exportJavaScriptDrawingToolsFile));
										// When no app accepts application/zip, a dialog explains
										// this instead of showing an empty chooser.
										if (getPackageManager().resolveActivity (intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
											try {
												startActivity (Intent.createChooser (intent, getString (R.string.general_share_container_title)));
											} catch (ActivityNotFoundException e) {
												Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_share_container_abort_toast, Snack.Type.Error).show();
											} catch (Exception e) {
												Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_share_container_abort_toast, Snack.Type.Error).show();
											} catch (Error e) {
												Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_share_container_abort_toast, Snack.Type.Error).show();
											}
										}
										else {
											Communication.Builder builder = new Communication.Builder (JavaScriptDrawingToolActivity.this);
											builder.setMessage (R.string.general_share_container_noapp_message)
													.setCancelable (false)
													.setPositiveButton (R.string.general_OK, new DialogInterface.OnClickListener() {
														public void onClick (DialogInterface dialog, int id) {
															communicationShown = null;
														}
													});
											Communication alert = builder.create();
											alert.setTitle (R.string.general_share_container_noapp_title);
											alert.setIcon (R.drawable.ic_dialog_error_active);
											communicationShown = alert;
											alert.show();
										}
									}
								}
							}
							else {
								Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_share_container_abort_toast, Snack.Type.Error).show();
							}
						}
						else {
							Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.javascriptdrawingtool_share_tool_example_toast).show();
						}
					}
					else {
						Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.javascriptdrawingtool_share_container_empty_toast).show();
					}
				}
				else {
					// A plain tap on a container opens its name and icon dialog.
					editContainerName (javaScriptDrawingTool);
				}
			}
			else if (javaScriptDrawingTool.isExample()) {
				// Examples are not deleted or shared: in trash or share mode only a message is
				// shown, and a plain tap offers to copy the example into an editable tool.
				if (trashMode) {
					trashMode = false;
					if (menuItemsSet) {
						setMenuIcon (trashItem, useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash);
					}
					Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.javascriptdrawingtool_delete_tool_example_toast).show();
				}
				else if (shareMode) {
					shareMode = false;
					if (menuItemsSet) {
						setMenuIcon (shareItem, useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share);
					}
					Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.javascriptdrawingtool_share_tool_example_toast).show();
				}
				else {
					// The example with ID "te" is not copied; a message is shown instead.
					if (javaScriptDrawingTool.getID().equals ("te")) {
						Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.javascriptdrawingtool_clone_text_tool_example_toast).show();
					}
					else {
						final LinearLayout linearLayoutItemClosure = linearLayoutItem;
						linearLayoutItem.setBackgroundColor (highlightColor);
						linearLayoutItem.postDelayed (
							new Runnable() {
								public void run () {
									linearLayoutItemClosure.setBackgroundColor (highlightColor);
								}
							},
							(long) 500 
						);
						Communication.Builder builder = new Communication.Builder (JavaScriptDrawingToolActivity.this);
						builder.setMessage (R.string.javascriptdrawingtool_drawing_tool_example_message)
								.setCancelable (true)
								.setPositiveButton (R.string.general_OK, new DialogInterface.OnClickListener() {
									public void onClick (DialogInterface dialog, int which) {
										communicationShown = null;
										linearLayoutItemClosure.setBackgroundColor (noHighlightColor);
										// The size before adding is kept, so that the check below
										// confirms exactly one entry was appended before the
										// editor opens.
										final int javaScriptDrawingToolsSize = javaScriptDrawingTools.size();
										// The copy gets a new random ID and its own icon bitmap
										// copied from the example, and is appended as an ordinary
										// tool.
										JavaScriptDrawingTool javaScriptDrawingToolClone = new JavaScriptDrawingTool (javaScriptDrawingTool, false, UUID.randomUUID().toString(), false);
										Bitmap javaScriptDrawingToolIcon = javaScriptDrawingTool.getIcon();
										if (javaScriptDrawingToolIcon != null) {
											Bitmap icon = null;
											try {
												icon = javaScriptDrawingToolIcon.copy (Bitmap.Config.ARGB_8888, true);
												if (icon != null) {
													javaScriptDrawingToolClone.setIcon (icon);
												}
											} catch (Exception e) {
											} catch (Error e) {
											}
										}
										addJavaScriptDrawingTool (javaScriptDrawingToolClone);
										if (javaScriptDrawingTools.size() == javaScriptDrawingToolsSize + 1) {
											final JavaScriptDrawingTool customJavaScriptDrawingTool = javaScriptDrawingTools.get (javaScriptDrawingTools.size() - 1);
											final String name = customJavaScriptDrawingTool.getName();
											final String id = customJavaScriptDrawingTool.getID();
											final String icon = JavaScriptDrawingTool.getIconBitmapUriString (JavaScriptDrawingToolActivity.this, id);
											// The editor receives the position within the
											// container for a grouped tool and the top-level
											// position otherwise, since -2 marks a top-level tool.
											final int position = customJavaScriptDrawingTool.getContainerPosition() == -2 ? customJavaScriptDrawingTool.getPosition() : customJavaScriptDrawingTool.getContainerPosition();
											final int parameterCount = customJavaScriptDrawingTool.getNumberOfParameters();
											final String code = customJavaScriptDrawingTool.getCode();
											final String comment = customJavaScriptDrawingTool.getComment();
											final String author = customJavaScriptDrawingTool.getAuthor();
											// Hands the new copy to the editor. It writes ID,
											// name, icon URI string and parameter count, then five
											// values per parameter under numbered keys such as
											// PARAMETER_NAME + "0", then code, comment and author,
											// with null written as an empty string.
											// onActivityResult later reads this set back, starting
											// from TOOL_ID.
											final SharedPreferences.Editor prefsEditor = getSharedPreferences (appName, Context.MODE_PRIVATE).edit()
																.putString (TOOL_ID, id)
																.putString (NAME, name)
																.putString (ICON, icon) 
																.putInt (NUMBER_OF_PARAMETERS, parameterCount);
											for (int k = 0; k < parameterCount; k++) {
												prefsEditor.putString (PARAMETER_NAME + k, customJavaScriptDrawingTool.getParameterName (k))
														.putFloat (PARAMETER_MIN + k, customJavaScriptDrawingTool.getParameterMin (k))
														.putFloat (PARAMETER_MAX + k, customJavaScriptDrawingTool.getParameterMax (k))
														.putInt (PARAMETER_STEPS + k, customJavaScriptDrawingTool.getParameterSteps (k))
														.putFloat (PARAMETER + k, customJavaScriptDrawingTool.getParameter (k));
											}
											prefsEditor.putString (CUSTOM_TOOL_JAVASCRIPT, code == null ? "" : code)
														.putString (CUSTOM_TOOL_COMMENT, comment == null ? "" : comment)
														.putString (CUSTOM_TOOL_AUTHOR, author == null ? "" : author)
														.putInt ("JavaScriptDrawingEditorTool:open", 1)
														.putString ("JavaScriptDrawingEditorTool:name", name)
														.putString ("JavaScriptDrawingEditorTool:id", customJavaScriptDrawingTool.getID())
														.putString ("JavaScriptDrawingEditorTool:icon", icon)
														.putInt ("JavaScriptDrawingEditorTool:position", position)
														.putInt ("JavaScriptDrawingEditorTool:numberOfParameters", parameterCount);
											// The same values are also written under the
											// JavaScriptDrawingEditorTool and
											// JavaScriptDrawingToolEditor prefixes, with open set
											// to 1.
											for (int k = 0; k < parameterCount; k++) {
												prefsEditor.putString ("JavaScriptDrawingEditorTool:parameterName" + k, customJavaScriptDrawingTool.getParameterName (k))
														.putFloat ("JavaScriptDrawingEditorTool:parameterMin" + k, customJavaScriptDrawingTool.getParameterMin (k))
														.putFloat ("JavaScriptDrawingEditorTool:parameterMax" + k, customJavaScriptDrawingTool.getParameterMax (k))
														.putInt ("JavaScriptDrawingEditorTool:parameterSteps" + k, customJavaScriptDrawingTool.getParameterSteps (k))
														.putFloat ("JavaScriptDrawingEditorTool:parameter" + k, customJavaScriptDrawingTool.getParameter (k));
											}
											// The code selection is placed at the end of the code,
											// for example start and end 42 for 42 characters.
											// commit writes synchronously, so every value is
											// stored before the editor starts.
											prefsEditor.putString ("JavaScriptDrawingToolEditor:customToolJavaScript", code == null ? "" : code)
														.putInt ("JavaScriptDrawingToolEditor:editTextSelectionStart", code == null ? 0 : code.length())
														.putInt ("JavaScriptDrawingToolEditor:editTextSelectionEnd", code == null ? 0 : code.length())
														.putString ("JavaScriptDrawingToolEditor:customToolComment", comment == null ? "" : comment)
														.putString ("JavaScriptDrawingToolEditor:customToolAuthor", author == null ? "" : author)
														.commit();
											// A failure to start the editor only shows a message;
											// the copy stays in the list.
											try {
												startActivityForResult(
														new Intent (JavaScriptDrawingToolActivity.this, JavaScriptDrawingToolEditorActivity.class),
														editToolActivity
												);
											} catch (Exception e) {
												Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
											} catch (Error e) {
												Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
											}
										}
									}
								})
								.setNegativeButton (R.string.general_cancel, new DialogInterface.OnClickListener() {
									public void onClick (DialogInterface dialog, int id) {
										communicationShown = null;
										linearLayoutItemClosure.setBackgroundColor (noHighlightColor);
									}
								})
								.setOnDismissListener (new DialogInterface.OnDismissListener() {
									public void onDismiss (DialogInterface dialog) {
										communicationShown = null;
										linearLayoutItemClosure.setBackgroundColor (noHighlightColor);
									}
								});
						Communication alert = builder.create();
						alert.setTitle (R.string.javascriptdrawingtool_drawing_tool_example_title);
						alert.setIcon (useDarkTheme ? R.drawable.ic_dialog_question_dark : R.drawable.ic_dialog_question);
						communicationShown = alert;
						alert.show();
					}
				}
			}
			else if (trashMode) {
				// Trash on an ordinary tool asks for confirmation, then deletes the tool and its
				// stored files.
				trashMode = false;
				if (menuItemsSet) {
					setMenuIcon (trashItem, useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash);
				}
				Snack.cancel (Snack.Type.Info);
				final LinearLayout linearLayoutItemClosure = linearLayoutItem;
				linearLayoutItem.setBackgroundColor (highlightColor);
				linearLayoutItem.postDelayed (
					new Runnable() {
						public void run () {
								linearLayoutItemClosure.setBackgroundColor (highlightColor);
						}
					},
					(long) 500 
				);
				Communication.Builder builder = new Communication.Builder (JavaScriptDrawingToolActivity.this);
				final int positionClosure = position;
				builder.setMessage (getString (R.string.javascriptdrawingtool_delete_tool_message, javaScriptDrawingTools.get (position).getName()))
						.setCancelable (true)
						.setPositiveButton (R.string.general_yes, new DialogInterface.OnClickListener() {
							public void onClick (DialogInterface dialog, int id) {
								communicationShown = null;
								linearLayoutItemClosure.setBackgroundColor (noHighlightColor);
								deleteJavaScriptDrawingTool (positionClosure);
								if (javaScriptDrawingTools.size() == 0 && menuItemsSet) {
									setMenuIcon (trashItem, useDarkTheme ? R.drawable.ic_menu_trash_disabled_dark : R.drawable.ic_menu_trash_disabled).setEnabled (false);
									setMenuIcon (shareItem, useDarkTheme ? R.drawable.ic_menu_share_disabled_dark : R.drawable.ic_menu_share_disabled).setEnabled (false);
								}
							}
						})
						.setNegativeButton (R.string.general_no, new DialogInterface.OnClickListener() {
							public void onClick (DialogInterface dialog, int id) {
								communicationShown = null;
								linearLayoutItemClosure.setBackgroundColor (noHighlightColor);
							}
						})
						.setOnDismissListener (new DialogInterface.OnDismissListener() {
							public void onDismiss (DialogInterface dialog) {
								communicationShown = null;
								linearLayoutItemClosure.setBackgroundColor (noHighlightColor);
							}
						});
				Communication alert = builder.create();
				alert.setTitle (R.string.javascriptdrawingtool_delete_tool_title);
				alert.setIcon (useDarkTheme ? R.drawable.ic_dialog_question_dark : R.drawable.ic_dialog_question);
				communicationShown = alert;
				alert.show();
			}
			else if (shareMode) {
				// Share on an ordinary tool exports a copy of it with a new ID to the same ZIP
				// file name, following the container case.
				shareMode = false;
				if (menuItemsSet) {
					setMenuIcon (shareItem, useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share);
				}
				Snack.cancel (Snack.Type.Info);
				final ArrayList <JavaScriptDrawingTool> exportJavaScriptDrawingTools = new ArrayList <JavaScriptDrawingTool>();
				JavaScriptDrawingTool javaScriptDrawingToolClone = new JavaScriptDrawingTool (javaScriptDrawingTool, false, UUID.randomUUID().toString(), false);
				Bitmap javaScriptDrawingToolIcon = javaScriptDrawingTool.getIcon();
				if (javaScriptDrawingToolIcon != null) {
					Bitmap icon = null;
					try {
						icon = javaScriptDrawingToolIcon.copy (Bitmap.Config.ARGB_8888, true);
						if (icon != null) {
							javaScriptDrawingToolClone.setIcon (icon);
						}
					} catch (Exception e) {
					} catch (Error e) {
					}
				}
				exportJavaScriptDrawingTools.add (javaScriptDrawingToolClone);
				final File exportJavaScriptDrawingToolsFile = ExternalStorage.getFile (
						JavaScriptDrawingToolActivity.this,
						ExternalStorage.FileType.ZIPFile,
						"customdrawing.zip");
				if (exportJavaScriptDrawingToolsFile != null) {
					if (JavaScriptDrawingTool.writeCustomDrawingTools (JavaScriptDrawingToolActivity.this, exportJavaScriptDrawingTools, exportJavaScriptDrawingToolsFile)) {
						if (exportJavaScriptDrawingToolsFile.exists()) {
							final Intent intent = new Intent (Intent.ACTION_SEND);
							intent.setType ("application/zip");
							intent.putExtra (Intent.EXTRA_STREAM, FileProvider.getUriForFile (JavaScriptDrawingToolActivity.this, exportJavaScriptDrawingToolsFile));
							if (getPackageManager().resolveActivity (intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
								try {
									startActivity (Intent.createChooser (intent, getString (R.string.general_share_tool_title)));
								} catch (ActivityNotFoundException e) {
									Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_share_tool_abort_toast, Snack.Type.Error).show();
								} catch (Exception e) {
									Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_share_tool_abort_toast, Snack.Type.Error).show();
								} catch (Error e) {
									Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_share_tool_abort_toast, Snack.Type.Error).show();
								}
							}
							else {
								Communication.Builder builder = new Communication.Builder (JavaScriptDrawingToolActivity.this);
								builder.setMessage (R.string.general_share_tool_noapp_message)
										.setCancelable (false)
										.setPositiveButton (R.string.general_OK, new DialogInterface.OnClickListener() {
											public void onClick (DialogInterface dialog, int id) {
												communicationShown = null;
											}
										});
								Communication alert = builder.create();
								alert.setTitle (R.string.general_share_tool_noapp_title);
								alert.setIcon (R.drawable.ic_dialog_error_active);
								communicationShown = alert;
								alert.show();
							}
						}
					}
				}
				else {
					Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_share_tool_abort_toast, Snack.Type.Error).show();
				}
			}
			else {
				// A plain tap on an ordinary tool hands it to the editor through the same keys as
				// a copied example; the result arrives in onActivityResult.
				final String name = javaScriptDrawingTool.getName();
				final String toolId = javaScriptDrawingTool.getID();
				final String icon = JavaScriptDrawingTool.getIconBitmapUriString (this, toolId);
				final int toolPosition = javaScriptDrawingTool.getContainerPosition() == -2 ? javaScriptDrawingTool.getPosition() : javaScriptDrawingTool.getContainerPosition();
				final int parameterCount = javaScriptDrawingTool.getNumberOfParameters();
				final String code = javaScriptDrawingTool.getCode();
				final String comment = javaScriptDrawingTool.getComment();
				final String author = javaScriptDrawingTool.getAuthor();
				final SharedPreferences.Editor prefsEditor = getSharedPreferences (appName, Context.MODE_PRIVATE).edit()
																.putString (TOOL_ID, toolId)
																.putString (NAME, name)
																.putString (ICON, icon)  
																.putInt (NUMBER_OF_PARAMETERS, parameterCount);
											for (int k = 0; k < parameterCount; k++) {
												prefsEditor.putString (PARAMETER_NAME + k, javaScriptDrawingTool.getParameterName (k))
														.putFloat (PARAMETER_MIN + k, javaScriptDrawingTool.getParameterMin (k))
														.putFloat (PARAMETER_MAX + k, javaScriptDrawingTool.getParameterMax (k))
														.putInt (PARAMETER_STEPS + k, javaScriptDrawingTool.getParameterSteps (k))
														.putFloat (PARAMETER + k, javaScriptDrawingTool.getParameter (k));
											}
											prefsEditor.putString (CUSTOM_TOOL_JAVASCRIPT, code == null ? "" : code)
																.putString (CUSTOM_TOOL_COMMENT, comment == null ? "" : comment)
																.putString (CUSTOM_TOOL_AUTHOR, author == null ? "" : author)
																.putInt ("JavaScriptDrawingEditorTool:open", 1)
																.putString ("JavaScriptDrawingEditorTool:name", name)
																.putString ("JavaScriptDrawingEditorTool:id", javaScriptDrawingTool.getID())
																.putString ("JavaScriptDrawingEditorTool:icon", icon)
																.putInt ("JavaScriptDrawingEditorTool:position", toolPosition)
																.putInt ("JavaScriptDrawingEditorTool:numberOfParameters", parameterCount);
											for (int k = 0; k < parameterCount; k++) {
												prefsEditor.putString ("JavaScriptDrawingEditorTool:parameterName" + k, javaScriptDrawingTool.getParameterName (k))
														.putFloat ("JavaScriptDrawingEditorTool:parameterMin" + k, javaScriptDrawingTool.getParameterMin (k))
														.putFloat ("JavaScriptDrawingEditorTool:parameterMax" + k, javaScriptDrawingTool.getParameterMax (k))
														.putInt ("JavaScriptDrawingEditorTool:parameterSteps" + k, javaScriptDrawingTool.getParameterSteps (k))
														.putFloat ("JavaScriptDrawingEditorTool:parameter" + k, javaScriptDrawingTool.getParameter (k));
											}
											prefsEditor.putString ("JavaScriptDrawingToolEditor:customToolJavaScript", code == null ? "" : code)
																.putInt ("JavaScriptDrawingToolEditor:editTextSelectionStart", code == null ? 0 : code.length())
																.putInt ("JavaScriptDrawingToolEditor:editTextSelectionEnd", code == null ? 0 : code.length())
																.putString ("JavaScriptDrawingToolEditor:customToolComment", comment == null ? "" : comment)
																.putString ("JavaScriptDrawingToolEditor:customToolAuthor", author == null ? "" : author)
																.commit();
				try {
					startActivityForResult(
						new Intent (JavaScriptDrawingToolActivity.this, JavaScriptDrawingToolEditorActivity.class),
						editToolActivity
					);
				} catch (Exception e) {
					Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				} catch (Error e) {
					Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				}
			}
		}
	}

	/**
	 * Starts a drag for a long-pressed entry. The clip label and text are the entry's list index,
	 * which onDrag parses back, and the pressed row is passed as local state. The shadow's touch
	 * point is placed at the centre of the name.
	 */
	public void onLongClick (JavaScriptDrawingTool javaScriptDrawingTool, LinearLayout linearLayoutItem) {
		if (!acceptSelectedEvents) {
			return;
		}
		final String id = javaScriptDrawingTool.getID();
		// If the ID is not found, position ends equal to the list size and nothing happens.
		int position = 0;

		for (JavaScriptDrawingTool javaScriptDrawingToolLoop : javaScriptDrawingTools) {
			if (javaScriptDrawingToolLoop.getID().equals (id)) break;
			position++;
		}

		if (position < javaScriptDrawingTools.size()) {
			// The label of plain-text ClipData becomes its description label, which is what onDrag
			// reads.
			final ClipData clipData = ClipData.newPlainText (Integer.toString (position), Integer.toString (position));
			final TextView textViewName = (TextView) linearLayoutItem.findViewById (R.id.javascriptdrawingtooladapter_name);
			LinearLayout linearLayoutNextItem = null;
			// a container is dragged together with its first drawing tool
			if (javaScriptDrawingTools.get (position).isContainer() && position < javaScriptDrawingTools.size() - 1 && !javaScriptDrawingTools.get (position + 1).isContainer()) {
				// The first tool's row is looked up among the visible rows by its ID text. If that
				// row is off screen, the shadow shows only the container's row.
				final String nextId = javaScriptDrawingTools.get (position + 1).getID();
				int i = 0;
				while (linearLayoutNextItem == null && i < javaScriptDrawingToolListView.getChildCount()) {
					final View view = javaScriptDrawingToolListView.getChildAt (i);
					if (view instanceof LinearLayout) {
						final LinearLayout linearLayout = (LinearLayout) view;
						final TextView textViewId = (TextView) linearLayout.findViewById (R.id.javascriptdrawingtooladapter_id);
						if (textViewId.getText().toString().equals (nextId))
							linearLayoutNextItem = linearLayout;
					}
					i++;
				}
			}
			// Uses the two-row shadow when the first tool's row was found, and the one-row shadow
			// otherwise.
			final View.DragShadowBuilder dragShadowBuilder = linearLayoutNextItem != null ? new DragShadowBuilderMultiple (linearLayoutItem, linearLayoutNextItem, (int) textViewName.getX() + textViewName.getWidth() / 2, (int) textViewName.getY() + textViewName.getHeight() / 2) : new DragShadowBuilder (linearLayoutItem, (int) textViewName.getX() + textViewName.getWidth() / 2, (int) textViewName.getY() + textViewName.getHeight() / 2);
			javaScriptDrawingToolListView.startDrag (clipData, dragShadowBuilder, linearLayoutItem, 0);
		}
	}
	
	/**
	 * Called when an entry's shown flag changes. Positions are renumbered in place and the view
	 * redrawn, without refilling the adapter.
	 */
	public void onIsShownChanged () {
		prepareJavaScriptDrawingTools (javaScriptDrawingTools);
		javaScriptDrawingToolAdapter.notifyDataSetChanged ();
		javaScriptDrawingToolListView.invalidate ();
	}
	
	/**
	 * Reloads all entries from storage into the shared list, numbers them, and creates the adapter
	 * with the layout for dialogSize and with this activity as its three listeners. It then
	 * installs the drag-and-drop handling on the list view. onResume calls it when no adapter
	 * exists yet or when the dialog size has changed.
	 */
	private void createJavaScriptDrawingTools() {
		javaScriptDrawingTools.clear();
		javaScriptDrawingTools.addAll (JavaScriptDrawingTool.getAllCustomDrawingTools (JavaScriptDrawingToolActivity.this));
		prepareJavaScriptDrawingTools (javaScriptDrawingTools);
		final int layoutId;
		switch (dialogSize) {
			case 1:
				layoutId = R.layout.javascriptdrawingtooladapter_small1layout;
				break;
			case 2:
				layoutId = R.layout.javascriptdrawingtooladapter_small2layout;
				break;
			case 0: default:
				layoutId = R.layout.javascriptdrawingtooladapter_layout;
				break;
		}
		javaScriptDrawingToolAdapter = new JavaScriptDrawingToolAdapter (this, layoutId, javaScriptDrawingTools, this, this, this);
		javaScriptDrawingToolListView.setAdapter (javaScriptDrawingToolAdapter);

		javaScriptDrawingToolListView.setOnDragListener (
				new View.OnDragListener() {
					// Records whether any marker height changed during one event, so the list is
					// invalidated only then.
					private boolean refreshRequired;
					// Results of setLargestPositionBelowAndSmallestPositionAbove: the list indices
					// of the entries just before and just after the insertion gap. The index
					// before is -1 for a gap ahead of the first entry.
					private int largestPositionBelow;
					private int smallestPositionAbove;
					
					private void resetHeights () {
						// collapses all insertion markers that are currently expanded
						for (int i = 0; i < javaScriptDrawingToolListView.getChildCount(); i++) {
							final View currentView = javaScriptDrawingToolListView.getChildAt (i);
							if (currentView instanceof LinearLayout) {
								final LinearLayout linearLayout = (LinearLayout) currentView;
								// Each row has top and bottom spacer views whose height forms the
								// insertion marker; a height above zero means the marker is open.
								final View top = linearLayout.findViewById (R.id.javascriptdrawingtooladapter_top);
								final View bottom = linearLayout.findViewById (R.id.javascriptdrawingtooladapter_bottom);
								final ViewGroup.LayoutParams layoutParamsTop = top.getLayoutParams();
								final ViewGroup.LayoutParams layoutParamsBottom = bottom.getLayoutParams();
								if (layoutParamsTop.height > 0) {
									layoutParamsTop.height = 0;
									top.setLayoutParams (layoutParamsTop);
									refreshRequired = true;
								}
								if (layoutParamsBottom.height > 0) {
									layoutParamsBottom.height = 0;
									bottom.setLayoutParams (layoutParamsBottom);
									refreshRequired = true;
								}
							}
						}
					}
					
					private boolean setLargestPositionBelowAndSmallestPositionAbove (float x, float y, String excludeContainerID/*can be null*/) {
						// determines the insertion point at y and stores it in largestPositionBelow/smallestPositionAbove;
						// returns false if there is no acceptable insertion point
						int childCount = javaScriptDrawingToolListView.getChildCount();
						// Maps y to a visible row and then, through the row's ID text, to list
						// indices. When excludeContainerID is set, a container is being dragged,
						// and gaps inside any container's group are refused, including gaps inside
						// its own.
						int positionBelow = -1;
						int positionAbove = childCount;
						// Starts at the first row's top; after that each row covers everything
						// from the previous row's bottom, so a y in a divider between rows counts
						// for the lower row.
						int bottomOfPreviousCell = -1;
						for (int i = 0; i < childCount; i++) {
							final View currentView = javaScriptDrawingToolListView.getChildAt (i);
							if (currentView instanceof LinearLayout) {
								final LinearLayout linearLayout = (LinearLayout) currentView;
								if (bottomOfPreviousCell == -1)
									bottomOfPreviousCell = linearLayout.getTop();
								if (y >= bottomOfPreviousCell && y <= linearLayout.getBottom()) {	// cell found containing y
									final View top = linearLayout.findViewById (R.id.javascriptdrawingtooladapter_top);
									final View bottom = linearLayout.findViewById (R.id.javascriptdrawingtooladapter_bottom);
									final ViewGroup.LayoutParams layoutParamsTop = top.getLayoutParams();
									final ViewGroup.LayoutParams layoutParamsBottom = bottom.getLayoutParams();
									// Compares y with the midpoint of the row without its open
									// markers. The upper half means the gap above this row and the
									// lower half the gap below it. Example: a row from 100 to 200
									// with a 40-pixel top marker has its midpoint at (100 + 40 +
									// 200) / 2 = 170.
									if (y < (((float) (linearLayout.getTop() + layoutParamsTop.height + (linearLayout.getBottom() - layoutParamsBottom.height))) / 2)) {
										positionBelow = i - 1;
										positionAbove = i;
									}
									else {
										positionBelow = i;
										positionAbove = i + 1;
									}
								}
								else if (i == childCount - 1 && y > linearLayout.getBottom()) {	// last cell
									// A y below the last row counts as the gap after it.
									positionBelow = i;
									positionAbove = i + 1;
								}
								bottomOfPreviousCell = linearLayout.getBottom();
							}
						}
						// A y above all rows, or a list with no LinearLayout rows, gives no
						// insertion point.
						if (positionBelow == -1 && positionAbove == childCount) {	// y is not within any cell
							return false;
						}
						// The row before the gap is used when it exists: the list index of its
						// entry becomes largestPositionBelow, and the gap lies directly after it.
						if (positionBelow >= 0) {
							final View currentView = javaScriptDrawingToolListView.getChildAt (positionBelow);
							if (currentView instanceof LinearLayout) {
								final LinearLayout linearLayout = (LinearLayout) currentView;
								final TextView textViewOfId = (TextView) linearLayout.findViewById (R.id.javascriptdrawingtooladapter_id);
								final String id = textViewOfId.getText().toString();
								int itemPosition = -1;
								String containerID = null;
								int i = 0;
								// containerID ends as the container owning that entry, or the
								// entry itself when it is a container.
								for (final JavaScriptDrawingTool javaScriptDrawingTool : javaScriptDrawingTools) {
									if (javaScriptDrawingTool.isContainer())
										containerID = javaScriptDrawingTool.getID();
									if (javaScriptDrawingTool.getID().equals (id)) {
										itemPosition = i;
										break;
									}
									i++;
								}
								// Without excludeContainerID any gap is accepted. For a dragged
								// container, the entry after the gap must accept a preceding
								// container, or the gap must be at the end, and the entry before
								// the gap must not belong to the dragged container. Example:
								// dragging C in [C, t1, D, t2] to the gap after t1 is refused,
								// because t1 belongs to C.
								if (itemPosition >= 0 &&
									(
										excludeContainerID == null ||
										(itemPosition + 1 == javaScriptDrawingTools.size() || javaScriptDrawingTools.get (itemPosition + 1).isPrecedingContainerInsertionAcceptable())
										&& !excludeContainerID.equals (containerID)	// disable area below container
									)
									) {
									largestPositionBelow = itemPosition;
									smallestPositionAbove = itemPosition + 1;
									return true;
								}
								return false;
							}
						}
						else if (positionAbove < childCount) {
							// Reached only when the gap lies above the first visible row; that
							// row's entry gives smallestPositionAbove.
							final View currentView = javaScriptDrawingToolListView.getChildAt (positionAbove);
							if (currentView instanceof LinearLayout) {
								final LinearLayout linearLayout = (LinearLayout) currentView;
								final TextView textViewOfId = (TextView) linearLayout.findViewById (R.id.javascriptdrawingtooladapter_id);
								final String id = textViewOfId.getText().toString();
								int itemPosition = -1;
								String containerID = null;
								int i = 0;
								// Here containerID is updated after the ID test, so it is the last
								// container before the entry rather than the entry itself.
								for (final JavaScriptDrawingTool javaScriptDrawingTool : javaScriptDrawingTools) {
									if (javaScriptDrawingTool.getID().equals (id)) {
										itemPosition = i;
										break;
									}
									if (javaScriptDrawingTool.isContainer())
										containerID = javaScriptDrawingTool.getID();
									i++;
								}
								if (itemPosition >= 0 &&
									(
										excludeContainerID == null ||
										javaScriptDrawingTools.get (itemPosition).isPrecedingContainerInsertionAcceptable()
										&& !excludeContainerID.equals (containerID)	// disable container at containerID
									)
									) {
									largestPositionBelow = itemPosition - 1;
									smallestPositionAbove = itemPosition;
									return true;
								}
								return false;
							}
						}
						return false;
					}
					
					public boolean onDrag (View view, DragEvent dragEvent) {
						javaScriptDrawingToolListView.scrollTo (0, 0);
						// A tenth of the list's height at the top and at the bottom serves as the
						// auto-scroll zone, and the same amount is the scroll step. For example, a
						// 1000-pixel list scrolls 100 pixels whenever the pointer is within 100
						// pixels of either edge.
						final int scrollOffsetHeight = (javaScriptDrawingToolListView.getBottom() - javaScriptDrawingToolListView.getTop()) / 10;
						final int scrollTopAreaHeight = javaScriptDrawingToolListView.getTop() + scrollOffsetHeight;
						final int scrollBottomAreaHeight = javaScriptDrawingToolListView.getBottom() - scrollOffsetHeight;
						final int scrollMiddleAreaHeight = (javaScriptDrawingToolListView.getTop() + javaScriptDrawingToolListView.getBottom()) / 2;
						final int topOfFirstChild = javaScriptDrawingToolListView.getPaddingTop();
						final int bottomOfLastChild = javaScriptDrawingToolListView.getHeight() - javaScriptDrawingToolListView.getPaddingBottom();
						final View firstView;
						final View lastView;
						// firstView is set only while the first entry is on screen, and lastView
						// only while the last entry is; null means more rows lie beyond that edge.
						if (javaScriptDrawingToolAdapter.getCount() > 0 && javaScriptDrawingToolListView.getFirstVisiblePosition() == 0) {
							firstView = javaScriptDrawingToolListView.getChildAt (0);
						}
						else
							firstView = null;
						if (javaScriptDrawingToolAdapter.getCount() > 0 && javaScriptDrawingToolListView.getLastVisiblePosition() == javaScriptDrawingToolAdapter.getCount () - 1) {
							lastView = javaScriptDrawingToolListView.getChildAt (javaScriptDrawingToolListView.getChildCount() - 1);
						}
						else
							lastView = null;
						switch (dragEvent.getAction()) {
							case DragEvent.ACTION_DRAG_STARTED:
								break;
							case DragEvent.ACTION_DRAG_LOCATION:
								refreshRequired = false;
								// Scrolls only while rows remain beyond the edge being approached,
								// such as a first row that is partly hidden or not on screen at
								// all.
								if ((dragEvent.getY() <= scrollTopAreaHeight && (firstView == null || firstView.getTop() < topOfFirstChild))
										|| (dragEvent.getY() >= scrollBottomAreaHeight && (lastView == null || lastView.getBottom() > bottomOfLastChild))) {
									// scroll while dragging near the top or bottom edge
									if (firstView == null && lastView == null)
										resetHeights ();
									// When neither end of the list is visible, the markers are
									// collapsed before scrolling. The direction comes from which
									// half of the list the pointer is in, and each scroll takes
									// 250 ms.
									javaScriptDrawingToolListView.smoothScrollBy (dragEvent.getY() < scrollMiddleAreaHeight ? -scrollOffsetHeight : scrollOffsetHeight, 250);
								}
								else {
									final ClipDescription clipDescription = dragEvent.getClipDescription();
									int position = -1;
									if (clipDescription != null) {
										final CharSequence clipDescriptionLabel = clipDescription.getLabel();
										if (clipDescriptionLabel != null) {
											try {
												// The label set in onLongClick holds the dragged
												// entry's list index; a label that cannot be parsed
												// leaves -1, and the markers then collapse.
												position = Integer.parseInt (clipDescriptionLabel.toString());
											} catch (Exception e) {
											} catch (Error e) {
											}
										}
									}
									if (position >= 0) {
										final JavaScriptDrawingTool dragJavaScriptDrawingTool = javaScriptDrawingTools.get (position);
										// Dragging a container turns on the group restrictions of
										// the gap search.
										final String excludeContainerID = dragJavaScriptDrawingTool.isContainer() ? dragJavaScriptDrawingTool.getID() : null;
										// Markers open only for a gap between adjacent indices
										// that does not touch the dragged entry, since a drop
										// directly before or after it would not move it.
										if (setLargestPositionBelowAndSmallestPositionAbove (dragEvent.getX(), dragEvent.getY(), excludeContainerID)
												&& largestPositionBelow == smallestPositionAbove - 1 && position != largestPositionBelow && position != smallestPositionAbove) {
											// expand the insertion marker between the two neighbouring cells
											for (int i = 0; i < javaScriptDrawingToolListView.getChildCount(); i++) {
												final View currentView = javaScriptDrawingToolListView.getChildAt (i);
												if (currentView instanceof LinearLayout) {
													final LinearLayout linearLayout = (LinearLayout) currentView;
													final TextView textViewName = (TextView) linearLayout.findViewById (R.id.javascriptdrawingtooladapter_name);
													final TextView textViewId = (TextView) linearLayout.findViewById (R.id.javascriptdrawingtooladapter_id);
													final View top = linearLayout.findViewById (R.id.javascriptdrawingtooladapter_top);
													final View bottom = linearLayout.findViewById (R.id.javascriptdrawingtooladapter_bottom);
													final ViewGroup.LayoutParams layoutParamsTop = top.getLayoutParams();
													final ViewGroup.LayoutParams layoutParamsBottom = bottom.getLayoutParams();
													final String id = textViewId.getText().toString();
													// The entry before the gap opens its bottom marker
													// and the entry after it opens its top marker, each
													// half a name height, so the gap adds up to one name
													// height. At either end of the list the single
													// marker takes the full height.
													if (largestPositionBelow >= 0 && javaScriptDrawingTools.get (largestPositionBelow).getID().equals (id)) {
														layoutParamsTop.height = 0;
														top.setLayoutParams (layoutParamsTop);
														layoutParamsBottom.height = largestPositionBelow == javaScriptDrawingTools.size() - 1 ? textViewName.getHeight() : textViewName.getHeight() / 2;
														bottom.setLayoutParams (layoutParamsBottom);
														refreshRequired = true;
													}
													else if (smallestPositionAbove < javaScriptDrawingTools.size() && javaScriptDrawingTools.get (smallestPositionAbove).getID().equals (id)) {
														layoutParamsBottom.height = 0;
														bottom.setLayoutParams (layoutParamsBottom);
														layoutParamsTop.height = smallestPositionAbove == 0 ? textViewName.getHeight() : textViewName.getHeight() / 2;
														top.setLayoutParams (layoutParamsTop);
														refreshRequired = true;
													}
													else {
														// All other visible rows have their markers
														// collapsed.
														if (layoutParamsTop.height > 0) {
															layoutParamsTop.height = 0;
															top.setLayoutParams (layoutParamsTop);
															refreshRequired = true;
														}
														if (layoutParamsBottom.height > 0) {
															layoutParamsBottom.height = 0;
															bottom.setLayoutParams (layoutParamsBottom);
															refreshRequired = true;
														}
													}
												}
											}
										}
										else {
											resetHeights ();
										}
									}
									else {
										resetHeights ();
									}
								}
								
								if (refreshRequired) {
									javaScriptDrawingToolListView.invalidate();
								}
									
								break;
							// On drop the markers are collapsed. If the drop point is outside the
							// scroll zones, or that end of the list is fully visible, the entry is
							// moved into the gap using the same checks as while dragging.
							case DragEvent.ACTION_DROP:
								refreshRequired = false;
								resetHeights ();
								if (dragEvent.getY() > scrollTopAreaHeight || (firstView != null && firstView.getTop() >= topOfFirstChild)) {
									if (dragEvent.getY() < scrollBottomAreaHeight || (lastView != null && lastView.getBottom() <= bottomOfLastChild)) {
										final ClipDescription clipDescription = dragEvent.getClipDescription();
										int position = -1;
										if (clipDescription != null) {
											final CharSequence clipDescriptionLabel = clipDescription.getLabel();
											if (clipDescriptionLabel != null) {
												try {
													position = Integer.parseInt (clipDescriptionLabel.toString());
												} catch (Exception e) {
												} catch (Error e) {
												}
											}
										}
										if (position >= 0) {
											final JavaScriptDrawingTool dragJavaScriptDrawingTool = javaScriptDrawingTools.get (position);
											final String excludeContainerID = dragJavaScriptDrawingTool.isContainer() ? dragJavaScriptDrawingTool.getID() : null;
											if (setLargestPositionBelowAndSmallestPositionAbove (dragEvent.getX(), dragEvent.getY(), excludeContainerID)) {
												if (largestPositionBelow == smallestPositionAbove - 1 && position != largestPositionBelow && position != smallestPositionAbove) {
													// When dragging up, the entry is inserted at the
													// index after the gap. When dragging down, it is
													// inserted at the index before the gap, because
													// removing the entry first shifts the later ones up
													// by one. Example: in [A, B, C, D], dropping A
													// between C and D gives indices 2 and 3, target 2,
													// and the result [B, C, A, D].
													int targetPosition = position >= largestPositionBelow ? smallestPositionAbove : largestPositionBelow;
													moveJavaScriptDrawingTool (position, targetPosition);
												}
											}
										}
									}
								}
								
								if (refreshRequired) {
									javaScriptDrawingToolListView.invalidate();
								}
								
								break;
							// Entering, leaving and ending a drag all collapse the markers.
							case DragEvent.ACTION_DRAG_ENTERED:
							case DragEvent.ACTION_DRAG_EXITED:
							case DragEvent.ACTION_DRAG_ENDED:
								refreshRequired = false;
								resetHeights ();
								
								if (refreshRequired) {
									javaScriptDrawingToolListView.invalidate();
								}
								
								break;
							default:
								break;
						}
						// Returning true for every event, ACTION_DRAG_STARTED included, keeps this
						// listener receiving the rest of the drag.
						return true;
					}
				}
		);
	}

	/**
	 * Sets an icon taken from the cache; the active trash and share icons are requested tinted.
	 * Returns the item so that setEnabled can be chained.
	 */
	private MenuItem setMenuIcon (MenuItem item, int resource) {
		item.setIcon (menuIconDrawableCache.getDrawable (resource, resource == R.drawable.ic_menu_trash_active || resource == R.drawable.ic_menu_share_active));
		return item;
	}

	/**
	 * Rewraps each item's current bitmap icon, shifted by menuIconShift when that is positive;
	 * icons that are not bitmaps are left as they are.
	 */
	private void updateMenuIcons (final MenuItem [] menuItems) {
		Resources resources = JavaScriptDrawingToolActivity.this.getResources();
		for (MenuItem menuItem : menuItems) {
			final Drawable drawable = menuItem.getIcon();
			if (drawable instanceof BitmapDrawable) {
				final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				menuItem.setIcon (menuIconShift > 0 ? new ShiftBitmapDrawable (resources, bitmap, menuIconShift) : new BitmapDrawable (resources, bitmap));
			}
		}
	}
	
	/**
	 * Sets up the theme, the layout for dialogSize, the orientation, the title, the screen flags
	 * and the list view. If the layout cannot be inflated, the activity finishes with
	 * RESULT_CANCELED and with both pause writes disabled, so the stored list and modes are not
	 * overwritten. The list itself is loaded in onResume.
	 */
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		// Taps stay ignored until onResume has finished.
		acceptSelectedEvents = false;
		writeSettingsOnPause = true;
		useDarkTheme = LectureNotesPrefs.getUseDarkTheme (JavaScriptDrawingToolActivity.this);
		// The theme has to be set before setContentView to take effect.
		if (useDarkTheme)
			setTheme (R.style.Theme_Holo_Dark_Black);
		activeIconColor = LectureNotes.getActiveIconColor (JavaScriptDrawingToolActivity.this, useDarkTheme);
		dialogSize = LectureNotesPrefs.getDialogSize (JavaScriptDrawingToolActivity.this);
		
		try {
			switch (dialogSize) {
				case 1:
					setContentView (R.layout.javascriptdrawingtool_small1layout);
					break;
				case 2:
					setContentView (R.layout.javascriptdrawingtool_small2layout);
					break;
				case 0: default:
					setContentView (R.layout.javascriptdrawingtool_layout);
					break;
			}
		} catch (InflateException e) {
			try {
				Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception e2) {
			} catch (Error e2) {
			}
			writeJavaScriptDrawingToolsOnPause = false;
			writeSettingsOnPause = false;
			setResult (RESULT_CANCELED);
			finish();
			return;
		} catch (Exception e) {
			try {
				Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception e2) {
			} catch (Error e2) {
			}
			writeJavaScriptDrawingToolsOnPause = false;
			writeSettingsOnPause = false;
			setResult (RESULT_CANCELED);
			finish();
			return;
		} catch (Error e) {
			try {
				Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception e2) {
			} catch (Error e2) {
			}
			writeJavaScriptDrawingToolsOnPause = false;
			writeSettingsOnPause = false;
			setResult (RESULT_CANCELED);
			finish();
			return;
		}
		
		// Orientation taken from the preference; unknown values leave it unspecified.
		switch (LectureNotesPrefs.getAppDisplayOrientation (JavaScriptDrawingToolActivity.this)) {
			case Portrait:
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case ReversePortrait:
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
			case Landscape:
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case ReverseLandscape:
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			default:
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
		}

		initialTitle = getTitle().toString();
		// Builds the title from the initial one: the app-name prefix is removed when hiding is on,
		// and otherwise a suffix is appended after the app name.
		setTitle (LectureNotesPrefs.getHideAppName (JavaScriptDrawingToolActivity.this) ? JavaScriptDrawingToolActivity.this.initialTitle.replace (appNameToHide, "") : JavaScriptDrawingToolActivity.this.initialTitle.replace (appName, appName + " (Trial Version)"));
		if (LectureNotesPrefs.getKeepScreenOn (JavaScriptDrawingToolActivity.this))
			getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (LectureNotesPrefs.getKeepScreenUnlocked (JavaScriptDrawingToolActivity.this)) {
			// From API 27, setShowWhenLocked replaces the window flags used on older versions.
			if (Build.VERSION.SDK_INT >= 27) {
				JavaScriptDrawingToolActivity.this.setShowWhenLocked (true);
			}
			else {
				getWindow().addFlags (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			}
		}
		// Makes the home icon tappable; its action is handled under android.R.id.home in
		// onOptionsItemSelected.
		if (Build.VERSION.SDK_INT >= 14) {
			ActionBar actionBar = getActionBar();
			actionBar.setHomeButtonEnabled (true);
		}
		
		highlightColor = LectureNotes.getColor_ICSJB_HC (JavaScriptDrawingToolActivity.this, R.color.drawingtool_highlight, R.color.drawingtool_highlight_icsjb, R.color.drawingtool_highlight_hc);
		
		javaScriptDrawingToolListView = (ListView) findViewById (R.id.javascriptdrawingtool_listview);
		
		// Used for dp-to-pixel conversions in the dialogs and for the menu icon shift cap.
		screenDensityScale = JavaScriptDrawingToolActivity.this.getResources().getDisplayMetrics().density;
	}

	/**
	 * Blocks taps first, then closes any info message and open dialog, saves the modes, and writes
	 * the whole list to storage unless a flag disabled that. Because of this write, storage holds
	 * the current list whenever another activity, such as the editor, takes over.
	 */
	public void onPause() {
		acceptSelectedEvents = false;
		super.onPause();
		Snack.cancel (Snack.Type.Info);
		if (communicationShown != null) {
			communicationShown.dismiss();
			communicationShown = null;
		}
		if (writeSettingsOnPause) {
			getSharedPreferences (appName, Context.MODE_PRIVATE).edit()
							.putBoolean (TRASH_MODE, trashMode)
							.putBoolean (SHARE_MODE, shareMode)
							.commit();
		}
		if (writeJavaScriptDrawingToolsOnPause) {
			JavaScriptDrawingTool.writeAllCustomDrawingTools (JavaScriptDrawingToolActivity.this, javaScriptDrawingTools);
		}
	}

	/**
	 * After a configuration change, dismisses and shows again the tracked popup menu, and drops it
	 * if that fails. Nothing happens before the list view exists.
	 */
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged (newConfig);
		if (javaScriptDrawingToolListView == null) return;
		// show the popup menu again after the configuration change
		final PopupMenu popupMenu = popupMenuShown;
		if (popupMenu != null) {
			try {
				popupMenu.dismiss();
				popupMenuShown = popupMenu;
				popupMenu.show();
			} catch (Exception e) {
				popupMenuShown = null;
			} catch (Error e) {
				popupMenuShown = null;
			}
		}
	}
	
	/**
	 * Reapplies the display preferences, restores the modes, rebuilds the adapter if needed and
	 * updates the menu icons. It then applies a container icon picked in another app, and scrolls
	 * to and flashes an entry named by SCROLL_TO_ID. Both hand-over keys are cleared after use so
	 * that each acts only once.
	 */
	public void onResume() {
		acceptSelectedEvents = false;
		super.onResume();
		final int dialogSizeOld = dialogSize;
		dialogSize = LectureNotesPrefs.getDialogSize (JavaScriptDrawingToolActivity.this);
		// Cleared here and set again only at the very end, so onPause writes the list back only
		// after a resume that ran to completion.
		writeJavaScriptDrawingToolsOnPause = false;

		switch (LectureNotesPrefs.getAppDisplayOrientation (JavaScriptDrawingToolActivity.this)) {
			case Portrait:
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case ReversePortrait: 
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
			case Landscape:
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case ReverseLandscape:
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			default:
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
		}

		setTitle (LectureNotesPrefs.getHideAppName (JavaScriptDrawingToolActivity.this) ? JavaScriptDrawingToolActivity.this.initialTitle.replace (appNameToHide, "") : JavaScriptDrawingToolActivity.this.initialTitle.replace (appName, appName + " (Trial Version)"));
		if (LectureNotesPrefs.getKeepScreenOn (JavaScriptDrawingToolActivity.this))
			getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (LectureNotesPrefs.getKeepScreenUnlocked (JavaScriptDrawingToolActivity.this)) {
			if (Build.VERSION.SDK_INT >= 27) {
				JavaScriptDrawingToolActivity.this.setShowWhenLocked (true);
			}
			else {
				getWindow().addFlags (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			}
		}
		if (Build.VERSION.SDK_INT >= 14) {
			ActionBar actionBar = getActionBar();
			actionBar.setHomeButtonEnabled (true);
		}
		
		trashMode = getSharedPreferences (appName, Context.MODE_PRIVATE).getBoolean (TRASH_MODE, false);
		shareMode = getSharedPreferences (appName, Context.MODE_PRIVATE).getBoolean (SHARE_MODE, false);

		// The adapter's layout depends on dialogSize, so a changed size reloads the list from
		// storage with a new adapter.
		if (javaScriptDrawingToolAdapter == null || dialogSize != dialogSizeOld) {
			createJavaScriptDrawingTools();
		}

		// When the menu already exists, trash and share show the restored modes, or are disabled
		// for an empty list.
		if (menuItemsSet) {
			if (javaScriptDrawingTools.size() > 0) {
				trashItem.setEnabled (true);
				shareItem.setEnabled (true);
				if (trashMode) {
					setMenuIcon (trashItem, R.drawable.ic_menu_trash_active);
				}
				else {
					setMenuIcon (trashItem, useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash);
				}
				if (shareMode) {
					setMenuIcon (shareItem, R.drawable.ic_menu_share_active);
				}
				else {
					setMenuIcon (shareItem, useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share);
				}
			}
			else {
				setMenuIcon (trashItem, useDarkTheme ? R.drawable.ic_menu_trash_disabled_dark : R.drawable.ic_menu_trash_disabled).setEnabled (false);
				setMenuIcon (shareItem, useDarkTheme ? R.drawable.ic_menu_share_disabled_dark : R.drawable.ic_menu_share_disabled).setEnabled (false);
			}
		}
		
		acceptSelectedEvents = true;

		// A container ID left by the import branch of the name dialog means an icon was picked.
		// onActivityResult, which runs before onResume, has already stored the picked URI, or has
		// cleared both keys if picking was cancelled.
		final String containerID_forIcon = getSharedPreferences (appName, Context.MODE_PRIVATE).getString (CONTAINER_ID, "");
		if (!containerID_forIcon.isEmpty()) {
			int position = 0;
			for (JavaScriptDrawingTool javaScriptDrawingTool : javaScriptDrawingTools) {
				if (javaScriptDrawingTool.getID().equals (containerID_forIcon))
					break;
				position++;
			}
			if (position < javaScriptDrawingTools.size()) {
				final JavaScriptDrawingTool javaScriptDrawingTool = javaScriptDrawingTools.get (position);
				final String iconUriString = getSharedPreferences (appName, Context.MODE_PRIVATE).getString (CONTAINER_ICON, "");
				// An empty URI string, such as after a result with no data, clears the container's
				// icon.
				if (iconUriString.isEmpty()) {
					javaScriptDrawingTool.setIcon (null);
					JavaScriptDrawingTool.writeIconToFile (JavaScriptDrawingToolActivity.this, containerID_forIcon, null);
				}
				else if (!iconUriString.equals (JavaScriptDrawingTool.getIconBitmapUriString (JavaScriptDrawingToolActivity.this, containerID_forIcon))) {
					// Reached only when the URI differs from the container's current icon URI
					// string. A builtin:/ prefix names another entry by ID, whose icon is copied
					// and stored for the container; an unknown ID changes nothing.
					if (iconUriString.startsWith ("builtin:/")) {
						final String builtinID = StringTools.removeStart (iconUriString, "builtin:/");
						int builtinIDpositionLoop = 0;
						for (final JavaScriptDrawingTool builtinJavaScriptDrawingTool : javaScriptDrawingTools) {
							if (builtinJavaScriptDrawingTool.getID().equals (builtinID))
								break;
							builtinIDpositionLoop++;
						}
						final int builtinIDposition = builtinIDpositionLoop;
						if (builtinIDposition < javaScriptDrawingTools.size()) {
							final Bitmap javaScriptDrawingToolIcon = javaScriptDrawingTools.get (builtinIDposition).getIcon();
							Bitmap icon = null;
							if (javaScriptDrawingToolIcon != null) {
								try {
									icon = javaScriptDrawingToolIcon.copy (Bitmap.Config.ARGB_8888, true);
									if (icon != null) {
										javaScriptDrawingTool.setIcon (icon);
									}
								} catch (Exception e) {
								} catch (Error e) {
								}
							}
							JavaScriptDrawingTool.writeIconToFile (JavaScriptDrawingToolActivity.this, containerID_forIcon, javaScriptDrawingTool.getIcon());
						}
					}
					else {
						// Any other string is read as a content URI and decoded, greyscaled and
						// fitted to iconSize as in the paste flow; a failed decode clears the
						// icon.
						final Uri iconUri = Uri.parse (iconUriString);
						final BitmapFactory.Options options = new BitmapFactory.Options();
						options.inMutable = true;
						options.inSampleSize = 1;
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						Bitmap bitmap = null;
						try {
							InputStream inputStream = getContentResolver().openInputStream (iconUri);
							bitmap = BitmapFactory.decodeStream (inputStream, null, options);
							inputStream.close();
						} catch (FileNotFoundException e) {
							bitmap = null;
							Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
							NotebooksBoardActivity.checkReadExternalStoragePermission (JavaScriptDrawingToolActivity.this);
						} catch (SecurityException e) {
							bitmap = null;
							Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
						} catch (OutOfMemoryError e) {
							bitmap = null;
							try {
								Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
							} catch (Exception e2) {
							} catch (Error e2) {
							}
						} catch (Exception e) {
							bitmap = null;
							Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
						} catch (Error e) {
							bitmap = null;
							Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
						}
						if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
							if (bitmap.getWidth() != iconSize || bitmap.getHeight() != iconSize) {
								Bitmap bitmapScaled = null;
								try {
									bitmapScaled = Bitmap.createBitmap (iconSize, iconSize, Bitmap.Config.ARGB_8888);
								} catch (OutOfMemoryError e) {
								}
								if (bitmapScaled != null) {
									Canvas canvasScaled = new Canvas (bitmapScaled);
									Paint paint = new Paint (Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
									ColorMatrix colorMatrix = new ColorMatrix();
									colorMatrix.setSaturation (0);
									ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter (colorMatrix);
									paint.setColorFilter (colorMatrixColorFilter);
									canvasScaled.drawBitmap (bitmap, null, iconRect, paint);
								}
								javaScriptDrawingTool.setIcon (bitmapScaled);
							}
							else {
								Bitmap bitmapScaled = null;
								try {
									bitmapScaled = Bitmap.createBitmap (iconSize, iconSize, Bitmap.Config.ARGB_8888);
								} catch (OutOfMemoryError e) {
								}
								if (bitmapScaled != null) {
									Canvas canvasScaled = new Canvas (bitmapScaled);
									Paint paint = new Paint ();
									ColorMatrix colorMatrix = new ColorMatrix();
									colorMatrix.setSaturation (0);
									ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter (colorMatrix);
									paint.setColorFilter (colorMatrixColorFilter);
									canvasScaled.drawBitmap (bitmap, null, iconRect, paint);
								}
								javaScriptDrawingTool.setIcon (bitmapScaled);
							}
							JavaScriptDrawingTool.writeIconToFile (JavaScriptDrawingToolActivity.this, containerID_forIcon, javaScriptDrawingTool.getIcon());
							try {
								bitmap.recycle();
							} catch (Exception e) {
							} catch (Error e) {
							}
						}
						else {
							javaScriptDrawingTool.setIcon (null);
							JavaScriptDrawingTool.writeIconToFile (JavaScriptDrawingToolActivity.this, containerID_forIcon, null);
						}
					}
				}
			}
			// Both keys are cleared whether or not the container was found, so a stale ID is not
			// applied again.
			getSharedPreferences (appName, Context.MODE_PRIVATE).edit()
					.putString (CONTAINER_ID, "")
					.putString (CONTAINER_ICON, "")
					.commit();
		}

		// Redraws the rows after the icon changes above.
		javaScriptDrawingToolAdapter.notifyDataSetChanged();

		// Set by onActivityResult after an edit or an import, and cleared at once so that the
		// scroll happens only once.
		final String scrollToID = getSharedPreferences (appName, Context.MODE_PRIVATE).getString (SCROLL_TO_ID, "");
		if (!scrollToID.isEmpty()) {
			// set focus on and flash recently edited drawing tool
			getSharedPreferences (appName, Context.MODE_PRIVATE).edit()
																.putString (SCROLL_TO_ID, "")
																.commit();
			int positionLoop = 0;
			for (final JavaScriptDrawingTool javaScriptDrawingTool : javaScriptDrawingTools) {
				if (javaScriptDrawingTool.getID().equals (scrollToID))
					break;
				positionLoop++;
			}
			final int position = positionLoop < javaScriptDrawingTools.size() ? positionLoop : -1;
			if (position >= 0) {
				javaScriptDrawingToolListView.setSelection (position);
				javaScriptDrawingToolListView.invalidate();
				// Waits 500 ms for the list to lay out after setSelection, then flashes the
				// matching visible row for one second.
				javaScriptDrawingToolListView.postDelayed(
					new Runnable() {
						public void run () {
							int position = -1;
							int i = 0;
							while (position == -1 && i < javaScriptDrawingToolListView.getChildCount()) {
								final View view = javaScriptDrawingToolListView.getChildAt (i);
								if (view instanceof LinearLayout) {
									final LinearLayout linearLayout = (LinearLayout) view;
									final TextView textViewId = (TextView) linearLayout.findViewById (R.id.javascriptdrawingtooladapter_id);
									if (textViewId.getText().toString().equals (scrollToID)) {
										linearLayout.setBackgroundColor (highlightColor);
										linearLayout.postDelayed (
												new Runnable() {
													public void run () {
														linearLayout.setBackgroundColor (noHighlightColor);
													}
												},
												(long) 1000
										);
										position = i;
									}
								}
								i++;
							}
						}
					},
					(long) 500
				);
			}
		}

		// From here on onPause may write the list, which now holds everything loaded above.
		writeJavaScriptDrawingToolsOnPause = true;
	}


	/**
	 * Handles the results of the three requests. Editor results are read from preferences and
	 * applied to a fresh copy of the stored list; image picks are stored for onResume; imports are
	 * appended with new IDs. Because onActivityResult runs before onResume, SCROLL_TO_ID and
	 * CONTAINER_ICON set here are handled in the onResume that follows.
	 */
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		Uri uri = null;
		switch (requestCode) {
			case editToolActivity:
				switch (resultCode) {
					case RESULT_CANCELED:
						break;
					case RESULT_OK:
						// RESULT_OK without a tool ID changes nothing.
						final String id = getSharedPreferences (appName, Context.MODE_PRIVATE).getString (TOOL_ID, "");
						if (!id.isEmpty()) {
							// Works on the stored list, which onPause wrote when the editor
							// opened, and finds the edited tool there by ID.
							final ArrayList <JavaScriptDrawingTool> customJavaScriptDrawingTools = new ArrayList <JavaScriptDrawingTool> (JavaScriptDrawingTool.getAllCustomDrawingTools (JavaScriptDrawingToolActivity.this));
							int position = 0;
							for (JavaScriptDrawingTool javaScriptDrawingTool : customJavaScriptDrawingTools) {
								if (javaScriptDrawingTool.getID().equals (id))
									break;
								position++;
							}
							if (position < customJavaScriptDrawingTools.size()) {
								final JavaScriptDrawingTool javaScriptDrawingTool = customJavaScriptDrawingTools.get (position);
								// Values missing from preferences fall back to the tool's current
								// values, key by key and parameter by parameter.
								final String name = getSharedPreferences (appName, Context.MODE_PRIVATE).getString (NAME, javaScriptDrawingTool.getName());
								final String icon = getSharedPreferences (appName, Context.MODE_PRIVATE).getString (ICON, "");
								final int parameterCount = getSharedPreferences (appName, Context.MODE_PRIVATE).getInt (NUMBER_OF_PARAMETERS, javaScriptDrawingTool.getNumberOfParameters());
								javaScriptDrawingTool.setName (name);
								// A count of 0 clears all parameters.
								if (parameterCount > 0) {
									final String [] parameterNames = new String [parameterCount];
									final float [] parameterMins = new float [parameterCount];
									final float [] parameterMaxs = new float [parameterCount];
									final int [] parameterSteps = new int [parameterCount];
									final float [] parameterValues = new float [parameterCount];
									for (int k = 0; k < parameterCount; k++) {
										parameterNames [k] = getSharedPreferences (appName, Context.MODE_PRIVATE).getString (PARAMETER_NAME + k, javaScriptDrawingTool.getParameterName (k));
										parameterMins [k] = getSharedPreferences (appName, Context.MODE_PRIVATE).getFloat (PARAMETER_MIN + k, javaScriptDrawingTool.getParameterMin(k));
										parameterMaxs [k] = getSharedPreferences (appName, Context.MODE_PRIVATE).getFloat (PARAMETER_MAX + k, javaScriptDrawingTool.getParameterMax(k));
										parameterSteps [k] = getSharedPreferences (appName, Context.MODE_PRIVATE).getInt (PARAMETER_STEPS + k, javaScriptDrawingTool.getParameterSteps(k));
										parameterValues [k] = getSharedPreferences (appName, Context.MODE_PRIVATE).getFloat (PARAMETER + k, javaScriptDrawingTool.getParameter(k));
									}
									javaScriptDrawingTool.setParameters (parameterCount, parameterNames, parameterMins, parameterMaxs, parameterSteps, parameterValues);
								}
								else
									javaScriptDrawingTool.setParameters (0, null, null, null, null, null);
								final String oldCode = javaScriptDrawingTool.getCode();
								// Trailing line breaks are removed; for example "x\n\n" becomes
								// "x". Empty text is then written as null.
								String newCode = getSharedPreferences (appName, Context.MODE_PRIVATE).getString (CUSTOM_TOOL_JAVASCRIPT, oldCode == null ? "" : oldCode);
								while (newCode != null && newCode.length() > 0 && newCode.endsWith ("\n"))
									newCode = newCode.substring (0, newCode.length() - 1);
								javaScriptDrawingTool.setCode (newCode == null ? "" : newCode);
								JavaScriptDrawingTool.writeCodeToFile (JavaScriptDrawingToolActivity.this, javaScriptDrawingTool.getID(), newCode == null || newCode.isEmpty() ? null : newCode);
								final String oldComment = javaScriptDrawingTool.getComment();
								String newComment = getSharedPreferences (appName, Context.MODE_PRIVATE).getString (CUSTOM_TOOL_COMMENT, oldComment == null ? "" : oldComment);
								while (newComment != null && newComment.length() > 0 && newComment.endsWith ("\n"))
									newComment = newComment.substring (0, newComment.length() - 1);
								javaScriptDrawingTool.setComment (newComment == null ? "" : newComment);
								JavaScriptDrawingTool.writeCommentToFile (JavaScriptDrawingToolActivity.this, javaScriptDrawingTool.getID(), newComment == null || newComment.isEmpty() ? null : newComment);
								final String oldAuthor = javaScriptDrawingTool.getAuthor();
								String newAuthor = getSharedPreferences (appName, Context.MODE_PRIVATE).getString (CUSTOM_TOOL_AUTHOR, oldAuthor == null ? "" : oldAuthor);
								while (newAuthor != null && newAuthor.length() > 0 && newAuthor.endsWith ("\n"))
									newAuthor = newAuthor.substring (0, newAuthor.length() - 1);
								javaScriptDrawingTool.setAuthor (newAuthor == null ? "" : newAuthor);
								JavaScriptDrawingTool.writeAuthorToFile (JavaScriptDrawingToolActivity.this, javaScriptDrawingTool.getID(), newAuthor == null || newAuthor.isEmpty() ? null : newAuthor);
								// Icon handling: an empty string clears the icon, the current URI
								// string keeps it, builtin:/ copies another entry's icon, and
								// anything else is decoded from the URI as in onResume.
								if (icon.isEmpty()) {
									javaScriptDrawingTool.setIcon (null);
									JavaScriptDrawingTool.writeIconToFile (JavaScriptDrawingToolActivity.this, javaScriptDrawingTool.getID(), null);
								}
								else if (!icon.equals (JavaScriptDrawingTool.getIconBitmapUriString (JavaScriptDrawingToolActivity.this, id))) {
									if (icon.startsWith ("builtin:/")) {
										final String builtinID = StringTools.removeStart (icon, "builtin:/");
										int builtinIDpositionLoop = 0;
										// The builtin:/ ID is looked up in the reloaded list, so
										// any stored entry can serve as the source.
										for (final JavaScriptDrawingTool builtinJavaScriptDrawingTool : customJavaScriptDrawingTools) {
											if (builtinJavaScriptDrawingTool.getID().equals (builtinID))
												break;
											builtinIDpositionLoop++;
										}
										final int builtinIDposition = builtinIDpositionLoop;
										if (builtinIDposition < customJavaScriptDrawingTools.size()) {
											final Bitmap javaScriptDrawingToolIcon = customJavaScriptDrawingTools.get (builtinIDposition).getIcon();
											Bitmap iconCopy = null;
											if (javaScriptDrawingToolIcon != null) {
												try {
													iconCopy = javaScriptDrawingToolIcon.copy (Bitmap.Config.ARGB_8888, true);
													if (iconCopy != null) {
														javaScriptDrawingTool.setIcon (iconCopy);
													}
												} catch (Exception e) {
												} catch (Error e) {
												}
											}
											JavaScriptDrawingTool.writeIconToFile (JavaScriptDrawingToolActivity.this, javaScriptDrawingTool.getID(), javaScriptDrawingTool.getIcon());
										}
									}
									else {
										final Uri iconUri = Uri.parse (icon);
										final BitmapFactory.Options options = new BitmapFactory.Options();
										options.inMutable = true;
										options.inSampleSize = 1;
										options.inPreferredConfig = Bitmap.Config.ARGB_8888;
										Bitmap bitmap = null;
										try {
											InputStream inputStream = getContentResolver().openInputStream (iconUri);
											bitmap = BitmapFactory.decodeStream (inputStream, null, options);
											inputStream.close();
										} catch (FileNotFoundException e) {
											bitmap = null;
											Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
											NotebooksBoardActivity.checkReadExternalStoragePermission (JavaScriptDrawingToolActivity.this);
										} catch (SecurityException e) {
											bitmap = null;
											Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
										} catch (OutOfMemoryError e) {
											bitmap = null;
											try {
												Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
											} catch (Exception e2) {
											} catch (Error e2) {
											}
										} catch (Exception e) {
											bitmap = null;
											Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
										} catch (Error e) {
											bitmap = null;
											Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
										}
										if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
											if (bitmap.getWidth() != iconSize || bitmap.getHeight() != iconSize) {
												Bitmap bitmapScaled = null;
												try {
													bitmapScaled = Bitmap.createBitmap (iconSize, iconSize, Bitmap.Config.ARGB_8888);
												} catch (OutOfMemoryError e) {
												}
												if (bitmapScaled != null) {
													Canvas canvasScaled = new Canvas (bitmapScaled);
													Paint paint = new Paint (Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
													ColorMatrix colorMatrix = new ColorMatrix();
													colorMatrix.setSaturation (0);
													ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter (colorMatrix);
													paint.setColorFilter (colorMatrixColorFilter);
													canvasScaled.drawBitmap (bitmap, null, iconRect, paint);
												}
												javaScriptDrawingTool.setIcon (bitmapScaled);
											}
											else {
												Bitmap bitmapScaled = null;
												try {
													bitmapScaled = Bitmap.createBitmap (iconSize, iconSize, Bitmap.Config.ARGB_8888);
												} catch (OutOfMemoryError e) {
												}
												if (bitmapScaled != null) {
													Canvas canvasScaled = new Canvas (bitmapScaled);
													Paint paint = new Paint ();
													ColorMatrix colorMatrix = new ColorMatrix();
													colorMatrix.setSaturation (0);
													ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter (colorMatrix);
													paint.setColorFilter (colorMatrixColorFilter);
													canvasScaled.drawBitmap (bitmap, null, iconRect, paint);
												}
												javaScriptDrawingTool.setIcon (bitmapScaled);
											}
											JavaScriptDrawingTool.writeIconToFile (JavaScriptDrawingToolActivity.this, javaScriptDrawingTool.getID(), javaScriptDrawingTool.getIcon());
											try {
												bitmap.recycle();
											} catch (Exception e) {
											} catch (Error e) {
											}
										}
										else {
											javaScriptDrawingTool.setIcon (null);
											JavaScriptDrawingTool.writeIconToFile (JavaScriptDrawingToolActivity.this, javaScriptDrawingTool.getID(), null);
										}
									}
								}
								// Refills the adapter with the edited list and marks the tool for
								// scrolling in onResume. Without an adapter, the list is written
								// straight to storage, from which onResume builds one.
								prepareJavaScriptDrawingTools (customJavaScriptDrawingTools);
								if (javaScriptDrawingToolAdapter != null) {
									javaScriptDrawingToolAdapter.clear ();
									javaScriptDrawingToolAdapter.addAll (customJavaScriptDrawingTools);
									javaScriptDrawingToolAdapter.notifyDataSetChanged ();
									getSharedPreferences (appName, Context.MODE_PRIVATE).edit()
																		.putString (SCROLL_TO_ID, id)
																		.commit();
								}
								else {
									JavaScriptDrawingTool.writeAllCustomDrawingTools (JavaScriptDrawingToolActivity.this, customJavaScriptDrawingTools);
								}
							}
						}
						break;
				}
				break;
			case selectImageActivity:
				switch (resultCode) {
					case RESULT_CANCELED:
						Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_import_image_cancel_toast).show();
						// Cancelling the picker clears both container icon keys, so onResume
						// applies nothing.
						getSharedPreferences (appName, Context.MODE_PRIVATE).edit()
																	.putString (CONTAINER_ID, "")
																	.putString (CONTAINER_ICON, "")
																	.commit();
						break;
					case RESULT_OK:
						// The picked URI is passed through ContentTools.replaceProblematicUri and,
						// when not null, stored as CONTAINER_ICON for onResume. A null URI leaves
						// CONTAINER_ICON empty, which makes onResume clear the icon.
						uri = data == null ? null : ContentTools.replaceProblematicUri (data.getData());
						if (uri != null) {
							final String iconUriString = uri.toString();
							getSharedPreferences (appName, Context.MODE_PRIVATE).edit()
																	.putString (CONTAINER_ICON, iconUriString)
																	.commit();
						}
						break;
				}
				break;
			case selectToolOrContainerZIPActivity:
				switch (resultCode) {
					case RESULT_CANCELED:
						Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.javascriptdrawingtool_import_tool_or_container_cancel_toast).show();
						break;
					case RESULT_OK:
						uri = data == null ? null : ContentTools.replaceProblematicUri (data.getData());
						if (uri != null) {
							// Reads the entries in the ZIP file; an empty result changes nothing
							// and shows no message.
							final List <JavaScriptDrawingTool> importJavaScriptDrawingTools = JavaScriptDrawingTool.readCustomDrawingTools (JavaScriptDrawingToolActivity.this, uri);
							if (importJavaScriptDrawingTools.size() > 0) {   
								// import all of them, even if a tool is already existing
								String emphasizeID = null;
								// Each non-example entry gets a new random ID and has its files
								// written under it, so importing the same ZIP file twice gives two
								// independent sets of entries. Examples keep their IDs.
								for (JavaScriptDrawingTool javaScriptDrawingTool : importJavaScriptDrawingTools) {
									if (!javaScriptDrawingTool.isExample()) {
										emphasizeID = UUID.randomUUID().toString();
										javaScriptDrawingTool.setID (emphasizeID);
										if (!javaScriptDrawingTool.isContainer()) {
											final String code = javaScriptDrawingTool.getCode();
											JavaScriptDrawingTool.writeCodeToFile (JavaScriptDrawingToolActivity.this, javaScriptDrawingTool.getID(), code == null || code.isEmpty() ? null : code);
											final String comment = javaScriptDrawingTool.getComment();
											JavaScriptDrawingTool.writeCommentToFile (JavaScriptDrawingToolActivity.this, javaScriptDrawingTool.getID(), comment == null || comment.isEmpty() ? null : comment);
											final String author = javaScriptDrawingTool.getAuthor();
											JavaScriptDrawingTool.writeAuthorToFile (JavaScriptDrawingToolActivity.this, javaScriptDrawingTool.getID(), author == null || author.isEmpty() ? null : author);
										}
										JavaScriptDrawingTool.writeIconToFile (JavaScriptDrawingToolActivity.this, javaScriptDrawingTool.getID(), javaScriptDrawingTool.getIcon());
									}
								}
								// The first imported entry is the one scrolled to and flashed;
								// this replaces the ID set in the loop.
								emphasizeID = importJavaScriptDrawingTools.get (0).getID();
								final ArrayList <JavaScriptDrawingTool> customJavaScriptDrawingTools = new ArrayList <JavaScriptDrawingTool> (JavaScriptDrawingTool.getAllCustomDrawingTools (JavaScriptDrawingToolActivity.this));				
								// Imports are appended after the stored entries, so tools that
								// come before any container in the ZIP file join the group of the
								// last stored container.
								customJavaScriptDrawingTools.addAll (importJavaScriptDrawingTools);
								prepareJavaScriptDrawingTools (customJavaScriptDrawingTools);
								if (javaScriptDrawingToolAdapter != null) {
									javaScriptDrawingToolAdapter.clear ();
									javaScriptDrawingToolAdapter.addAll (customJavaScriptDrawingTools);
									javaScriptDrawingToolAdapter.notifyDataSetChanged ();
									getSharedPreferences (appName, Context.MODE_PRIVATE).edit()
																		.putString (SCROLL_TO_ID, emphasizeID)
																		.commit();
								}
								else {
									JavaScriptDrawingTool.writeAllCustomDrawingTools (JavaScriptDrawingToolActivity.this, customJavaScriptDrawingTools);
								}
							}
						}
						else {
							// A result without a URI is reported like a cancel.
							Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.javascriptdrawingtool_import_tool_or_container_cancel_toast).show();
						}
						break;
				}
				break;
		}
	}
	
	/**
	 * Drag shadow of a single row whose touch point is set to the given coordinates, so the shadow
	 * stays under the finger where the row's name was pressed.
	 */
	static private class DragShadowBuilder extends View.DragShadowBuilder {
		private int x;
		private int y;
		
		public DragShadowBuilder (View view, int x, int y) {
			super (view);
			this.x = x;
			this.y = y;
		}
		
		public void onProvideShadowMetrics (Point outShadowSize, Point outShadowTouchPoint) {
			super.onProvideShadowMetrics (outShadowSize, outShadowTouchPoint);
			outShadowTouchPoint.x = x;	// place the touch point at the given position
			outShadowTouchPoint.y = y;
		}
	}
	
	/**
	 * Drag shadow of two stacked rows: the dragged row on top and a second row below it, drawn
	 * over an opaque background and fading out towards the bottom.
	 */
	static private class DragShadowBuilderMultiple extends View.DragShadowBuilder {
		private int offset = 0;
		private int width = 0;
		private int height = 0;
		private int x = 0;
		private int y = 0;
		private View viewPrime = null;
		
		public DragShadowBuilderMultiple (View view, View viewPrime, int x, int y) {
			super (view);
			this.viewPrime = viewPrime;
			// A view that has not been laid out has no size to draw at, so it is laid out with the
			// main view's size.
			if (this.viewPrime.getWidth() == 0 || this.viewPrime.getHeight() == 0) {
				this.viewPrime.layout (0, 0, view.getWidth(), view.getHeight());
			}
			this.x = x;
			this.y = y;
		}
		
		/**
		 * super draws the main row. The lower half is then filled by repeating the main row's
		 * first pixel line once per pixel row, as a background for the second view.
		 */
		public void onDrawShadow (Canvas canvas) {
			super.onDrawShadow (canvas);
			if (viewPrime != null) {
				for (int i = 0; i < height; i++) {
					canvas.save();
					canvas.translate (0, offset + i);
					canvas.clipRect (0, 0, width, 1);
					super.onDrawShadow (canvas);
					canvas.restore();
				}
				// Draws the second row below the first and masks it with a vertical gradient;
				// DST_IN keeps what was drawn, scaled by the gradient's alpha, which is full at
				// the top and zero at the bottom.
				canvas.translate (0, offset);
				viewPrime.draw (canvas);
				// fade out the second view towards its bottom
				Paint paint = new Paint (Paint.ANTI_ALIAS_FLAG);
				paint.setColor (0xFF000000);
				paint.setStyle (Paint.Style.FILL);
				paint.setXfermode (new PorterDuffXfermode (PorterDuff.Mode.DST_IN));
				paint.setShader (new LinearGradient (0, 0, 0, height, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP));
				canvas.drawRect (0, 0, width, height, paint);
			}
		}
		
		/**
		 * Doubles the shadow height and keeps the single-row size for drawing. For example, a
		 * 400×80 row gives a 400×160 shadow with the second row starting at y 80.
		 */
		public void onProvideShadowMetrics (Point outShadowSize, Point outShadowTouchPoint) {
			super.onProvideShadowMetrics (outShadowSize, outShadowTouchPoint);
			offset = outShadowSize.y;
			width = outShadowSize.x;
			height = outShadowSize.y;
			outShadowSize.y += height;
			outShadowTouchPoint.x = x;	// place the touch point at the given position
			outShadowTouchPoint.y = y;
		}
	}
	
	/**
	 * Inflates the menu, finds the plus, trash and share items and sets their icons from the
	 * current modes; a failure finishes the activity the same way as a failed layout. A posted
	 * task then measures the plus item and adjusts the icon shift.
	 */
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		super.onCreateOptionsMenu (menu);
		try {
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate (R.menu.javascriptdrawingtool_menu, menu);
			LectureNotes.showTitlesOfActionItems (this, menu);
		} catch (InflateException e) {
			try {
				Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
			} catch (Exception e2) {
			} catch (Error e2) {
			}
			writeJavaScriptDrawingToolsOnPause = false;
			writeSettingsOnPause = false;
			setResult (RESULT_CANCELED);
			finish();
			return false;
		} catch (Exception e) {
			try {
				Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
			} catch (Exception e2) {
			} catch (Error e2) {
			}
			writeJavaScriptDrawingToolsOnPause = false;
			writeSettingsOnPause = false;
			setResult (RESULT_CANCELED);
			finish();
			return false;
		} catch (Error e) {
			try {
				Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
			} catch (Exception e2) {
			} catch (Error e2) {
			}
			writeJavaScriptDrawingToolsOnPause = false;
			writeSettingsOnPause = false;
			setResult (RESULT_CANCELED);
			finish();
			return false;
		}
		plusItem = menu.findItem (R.id.javascriptdrawingtool_plus);
		trashItem = menu.findItem (R.id.javascriptdrawingtool_trash);
		shareItem = menu.findItem (R.id.javascriptdrawingtool_share);
		if (useDarkTheme) {
			plusItem.setIcon (R.drawable.ic_menu_plus_dark);
		}

		final MenuItem [] menuItems = new MenuItem [] {
			plusItem,
			trashItem,
			shareItem
		};
		// Uses the stored shift first, so the icons are shifted even before any measuring.
		if ((menuIconShift = LectureNotes.getMenuIconShift (JavaScriptDrawingToolActivity.this)) > 0)
			updateMenuIcons (menuItems);
		// Posted so that it runs after the menu has been laid out, when the sizes of the action
		// views are known.
		final Handler handler = new Handler (Looper.getMainLooper ());
		handler.post (
				new Runnable () {
					public void run () {
						try {
							final View plusItemView = JavaScriptDrawingToolActivity.this.findViewById (menuItems [0].getItemId());
							if (plusItemView instanceof TextView && plusItemView.getVisibility() == View.VISIBLE) {
								final Drawable plusItemIcon = ((TextView) plusItemView).getCompoundDrawables()[0];
								if (plusItemIcon != null) {
									// Half the free width beside the icon, less the existing
									// padding, capped at 12 dp. Example: width 120, icon 48,
									// padding 16 and density 2 give a shift of 36 and
									// menuIconShift = min(20, 24) = 20. The new value is saved and
									// the icons rewrapped only when it changed.
									final int shift = (plusItemView.getMeasuredWidth() - plusItemIcon.getBounds().width()) / 2;
									if (shift > plusItemView.getPaddingLeft()) {
										int menuIconShiftOld = menuIconShift;
										menuIconShift = Math.min (shift - plusItemView.getPaddingLeft(), (int) (screenDensityScale * 12));
										if (menuIconShift != menuIconShiftOld) {
											updateMenuIcons (menuItems);
											LectureNotes.updateMenuIconShift (JavaScriptDrawingToolActivity.this, menuIconShift);
										}
									}
								}
							}
						} catch (Exception e) {
						} catch (Error e) {
						}
					}
				}
			);
		
		if (javaScriptDrawingTools.size() > 0) {
			trashItem.setEnabled (true);
			shareItem.setEnabled (true);
			if (trashMode) {
				setMenuIcon (trashItem, R.drawable.ic_menu_trash_active);
			}
			else {
				setMenuIcon (trashItem, useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash);
			}
			if (shareMode) {
				setMenuIcon (shareItem, R.drawable.ic_menu_share_active);
			}
			else {
				setMenuIcon (shareItem, useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share);
			}
		}
		else {
			setMenuIcon (trashItem, useDarkTheme ? R.drawable.ic_menu_trash_disabled_dark : R.drawable.ic_menu_trash_disabled).setEnabled (false);
			setMenuIcon (shareItem, useDarkTheme ? R.drawable.ic_menu_share_disabled_dark : R.drawable.ic_menu_share_disabled).setEnabled (false);
		}

		// From here on other methods may change the icons of trashItem and shareItem.
		menuItemsSet = true;
		return true;
	}

	/**
	 * Handles menu selections. They are ignored until onResume has completed, and when the list
	 * view was never created.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		if (!acceptSelectedEvents) {
			return false;
		}
		if (javaScriptDrawingToolListView == null) {
			return false;
		}
		switch (item.getItemId()) {
			case R.id.javascriptdrawingtool_about:
				try {
					startActivity (new Intent (JavaScriptDrawingToolActivity.this, AboutActivity.class));
				} catch (Exception e) {
					Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				} catch (Error e) {
					Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				}
				return true;
			case R.id.javascriptdrawingtool_help:
				// Stores the help location before opening the help screen.
				getSharedPreferences (appName, Context.MODE_PRIVATE).edit ()
							.putString ("HelpActivity:location", "custom_drawing_tool_settings")
							.commit ();
				try {
					startActivity (new Intent (JavaScriptDrawingToolActivity.this, HelpActivity.class));
				} catch (Exception e) {
					Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				} catch (Error e) {
					Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				}
				return true;
			case R.id.javascriptdrawingtool_new_drawing_tool:
				// Appends a new tool with the default name and a random ID, then hands it to the
				// editor the same way as a tapped tool.
				final int javaScriptDrawingToolsSize = javaScriptDrawingTools.size();
				addJavaScriptDrawingTool (
						new JavaScriptDrawingTool (
								getString (R.string.javascriptdrawingtool_drawing_tool),
								0,
								null,
								null,
								null,
								null,
								null,
								false,
								UUID.randomUUID().toString(),
								false,
								"",
								"",
								"")
				);
				if (javaScriptDrawingTools.size() == javaScriptDrawingToolsSize + 1) {
						final JavaScriptDrawingTool customJavaScriptDrawingTool = javaScriptDrawingTools.get (javaScriptDrawingTools.size() - 1);
						final String name = customJavaScriptDrawingTool.getName();
						final String id = customJavaScriptDrawingTool.getID();
						final String icon = JavaScriptDrawingTool.getIconBitmapUriString (JavaScriptDrawingToolActivity.this, id);
						final int position = customJavaScriptDrawingTool.getContainerPosition() == -2 ? customJavaScriptDrawingTool.getPosition() : customJavaScriptDrawingTool.getContainerPosition();
						final int parameterCount = customJavaScriptDrawingTool.getNumberOfParameters();
						final String code = customJavaScriptDrawingTool.getCode();
						final String comment = customJavaScriptDrawingTool.getComment();
						final String author = customJavaScriptDrawingTool.getAuthor();
						final SharedPreferences.Editor prefsEditor = getSharedPreferences (appName, Context.MODE_PRIVATE).edit()
															.putString (TOOL_ID, id)
															.putString (NAME, name)
															.putString (ICON, icon)  
															.putInt (NUMBER_OF_PARAMETERS, parameterCount);
						for (int k = 0; k < parameterCount; k++) {
							prefsEditor.putString (PARAMETER_NAME + k, customJavaScriptDrawingTool.getParameterName (k))
									.putFloat (PARAMETER_MIN + k, customJavaScriptDrawingTool.getParameterMin (k))
									.putFloat (PARAMETER_MAX + k, customJavaScriptDrawingTool.getParameterMax (k))
									.putInt (PARAMETER_STEPS + k, customJavaScriptDrawingTool.getParameterSteps (k))
									.putFloat (PARAMETER + k, customJavaScriptDrawingTool.getParameter (k));
						}
						prefsEditor.putString (CUSTOM_TOOL_JAVASCRIPT, code == null ? "" : code)
									.putString (CUSTOM_TOOL_COMMENT, comment == null ? "" : comment)
									.putString (CUSTOM_TOOL_AUTHOR, author == null ? "" : author)
									.putInt ("JavaScriptDrawingEditorTool:open", 1)
									.putString ("JavaScriptDrawingEditorTool:name", name)
									.putString ("JavaScriptDrawingEditorTool:id", customJavaScriptDrawingTool.getID())
									.putString ("JavaScriptDrawingEditorTool:icon", icon)
									.putInt ("JavaScriptDrawingEditorTool:position", position)
									.putInt ("JavaScriptDrawingEditorTool:numberOfParameters", parameterCount);
						for (int k = 0; k < parameterCount; k++) {
							prefsEditor.putString ("JavaScriptDrawingEditorTool:parameterName" + k, customJavaScriptDrawingTool.getParameterName (k))
									.putFloat ("JavaScriptDrawingEditorTool:parameterMin" + k, customJavaScriptDrawingTool.getParameterMin (k))
									.putFloat ("JavaScriptDrawingEditorTool:parameterMax" + k, customJavaScriptDrawingTool.getParameterMax (k))
									.putInt ("JavaScriptDrawingEditorTool:parameterSteps" + k, customJavaScriptDrawingTool.getParameterSteps (k))
									.putFloat ("JavaScriptDrawingEditorTool:parameter" + k, customJavaScriptDrawingTool.getParameter (k));
						}
						prefsEditor.putString ("JavaScriptDrawingToolEditor:customToolJavaScript", code == null ? "" : code)
									.putInt ("JavaScriptDrawingToolEditor:editTextSelectionStart", code == null ? 0 : code.length())
									.putInt ("JavaScriptDrawingToolEditor:editTextSelectionEnd", code == null ? 0 : code.length())
									.putString ("JavaScriptDrawingToolEditor:customToolComment", comment == null ? "" : comment)
									.putString ("JavaScriptDrawingToolEditor:customToolAuthor", author == null ? "" : author)
									.commit();
					try {
						startActivityForResult(
							new Intent (JavaScriptDrawingToolActivity.this, JavaScriptDrawingToolEditorActivity.class),
							editToolActivity
						);
					} catch (Exception e) {
						Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
					} catch (Error e) {
						Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
					}
				}
				return true;
			// A new container is appended and its name dialog is opened at once.
			case R.id.javascriptdrawingtool_new_container:
				final int javaScriptDrawingToolsSize2 = javaScriptDrawingTools.size();
				addJavaScriptDrawingTool (
						new JavaScriptDrawingTool (
								getString (R.string.javascriptdrawingtool_container),
								false,
								UUID.randomUUID().toString(),
								false)
				);
				if (javaScriptDrawingTools.size() == javaScriptDrawingToolsSize2 + 1) {
					final JavaScriptDrawingTool customJavaScriptDrawingTool = javaScriptDrawingTools.get (javaScriptDrawingTools.size() - 1);
					editContainerName (customJavaScriptDrawingTool);
				}
				return true;
			// Opens a ZIP file picker; the chosen file is imported in onActivityResult.
			case R.id.javascriptdrawingtool_import_tool_or_container:
				final Intent intent = new Intent (Intent.ACTION_GET_CONTENT);
				intent.addCategory (Intent.CATEGORY_OPENABLE);
				intent.setType ("application/zip");
				if (getPackageManager().resolveActivity (intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
					try {
						startActivityForResult (
								Intent.createChooser (intent, getString (R.string.general_import_tool_or_container_select)),
								selectToolOrContainerZIPActivity
						);
					} catch (ActivityNotFoundException e) {
						Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.javascriptdrawingtool_import_tool_or_container_abort_toast, Snack.Type.Error).show();
					} catch (Exception e) {
						Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.javascriptdrawingtool_import_tool_or_container_abort_toast, Snack.Type.Error).show();
					} catch (Error e) {
						Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.javascriptdrawingtool_import_tool_or_container_abort_toast, Snack.Type.Error).show();
					}
				}
				else {
					Communication.Builder explanationBuilder = new Communication.Builder (JavaScriptDrawingToolActivity.this);
					explanationBuilder.setMessage (R.string.javascriptdrawingtool_import_tool_or_container_noapp_message)
											.setCancelable (false)
											.setPositiveButton (R.string.general_OK, new DialogInterface.OnClickListener() {
												public void onClick (DialogInterface dialog, int id) {
													communicationShown = null;
												}
											});
					Communication explanationDialog = explanationBuilder.create();
					explanationDialog.setTitle (R.string.general_file_selection_noapp_title);
					explanationDialog.setIcon (R.drawable.ic_dialog_error_active);
					communicationShown = explanationDialog;
					explanationDialog.show();
				}
				return true;
			// Toggles share mode. Turning it on needs a non-empty list and turns trash mode off.
			case R.id.javascriptdrawingtool_share:
				if (shareMode) {
					shareMode = false;
					if (menuItemsSet) {
						setMenuIcon (shareItem, useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share);
					}
					Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.javascriptdrawingtool_share_tool_or_container_shareoff_toast, Snack.Type.Info, Snack.Duration.Short).show();
				}
				else if (javaScriptDrawingTools.size() > 0) {
					if (trashMode) {
						trashMode = false;
						if (menuItemsSet) {
							setMenuIcon (trashItem, useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash);
						}
					}
					shareMode = true;
					if (menuItemsSet) {
						setMenuIcon (shareItem, R.drawable.ic_menu_share_active);
					}
					Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.javascriptdrawingtool_share_tool_or_container_shareon_toast, Snack.Type.Info).show();
				}
				return true;
			// Toggles trash mode, the same way as share mode.
			case R.id.javascriptdrawingtool_trash:
				if (trashMode) {
					trashMode = false;
					if (menuItemsSet) {
						setMenuIcon (trashItem, useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash);
					}
					Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.javascriptdrawingtool_delete_tool_or_container_trashoff_toast, Snack.Type.Info, Snack.Duration.Short).show();
				}
				else if (javaScriptDrawingTools.size() > 0) {
					if (shareMode) {
						shareMode = false;
						if (menuItemsSet) {
							setMenuIcon (shareItem, useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share);
						}
					}
					trashMode = true;
					if (menuItemsSet) {
						setMenuIcon (trashItem, R.drawable.ic_menu_trash_active);
					}
					Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.javascriptdrawingtool_delete_tool_or_container_trashon_toast, Snack.Type.Info).show();
				}
				return true;
			// With the popup preference set, the home button opens a navigation popup; otherwise a
			// message says no function is assigned.
			case android.R.id.home:
				if (LectureNotesPrefs.getUseAppPopupMenu (JavaScriptDrawingToolActivity.this)) {
					final View view = JavaScriptDrawingToolActivity.this.findViewById (android.R.id.home);
					try {
						final View viewHome;
						if (view != null)
							viewHome = view;
						else {
							// Without a home view, a detached view laid out from stored screen
							// offsets serves as the anchor, with the action bar height as the
							// default height and a width of 1 when no offset is stored.
							final int actionBarHeight = getActionBar().getHeight();
							final int x = getSharedPreferences (appName, Context.MODE_PRIVATE).getInt ("NotebookContent:screenOffsetX", -1);
							final int y = getSharedPreferences (appName, Context.MODE_PRIVATE).getInt ("NotebookContent:screenOffsetY", -1);
							viewHome = new View (JavaScriptDrawingToolActivity.this);
							viewHome.layout (0, 0, x == -1 ? 1 : x + 1, y != -1 ? y : actionBarHeight);
						}
						final PopupMenu popupMenu = new PopupMenu (JavaScriptDrawingToolActivity.this, viewHome);
						final Menu menu = popupMenu.getMenu();
						final MenuInflater inflater = popupMenu.getMenuInflater();
						inflater.inflate (R.menu.general_apppopupmenu, menu);
						popupMenu.setOnMenuItemClickListener (
								new PopupMenu.OnMenuItemClickListener() {
									public boolean onMenuItemClick (MenuItem item) {
										// Any pick closes the popup, so the tracked reference is
										// cleared first.
										popupMenuShown = null;
										if (!acceptSelectedEvents) {
											return false;
										}
										if (javaScriptDrawingToolListView == null) {
											return false;
										}
										switch (item.getItemId()) {
											// The board opens at its top level, because the stored
											// folder is cleared first.
											case R.id.general_apppopup_notebooksboard:
												getSharedPreferences (appName, Context.MODE_PRIVATE).edit().putString ("NotebooksBoard:folder", "").commit();
												final Intent notebooksBoardActivity = new Intent (JavaScriptDrawingToolActivity.this, NotebooksBoardActivity.class);
												notebooksBoardActivity.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
												try {
													startActivity (notebooksBoardActivity);
												} catch (Exception e) {
													Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
												} catch (Error e) {
													Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
												}
												break;
											case R.id.general_apppopup_folder:
												final Intent currentFolderActivity = new Intent (JavaScriptDrawingToolActivity.this, NotebooksBoardActivity.class);
												currentFolderActivity.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
												try {
													startActivity (currentFolderActivity);
												} catch (Exception e) {
													Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
												} catch (Error e) {
													Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
												}
												break;
											// Folder 1 opens the parent of the stored folder and
											// folder 2 its grandparent; for "a/b/c" they store
											// "a/b" and "a". A path without a separator leads to
											// the top level.
											case R.id.general_apppopup_folder1:
											case R.id.general_apppopup_folder2:
												final String folder = getSharedPreferences (appName, Context.MODE_PRIVATE).getString ("NotebooksBoard:folder", "");
												int index = folder.lastIndexOf (File.separator);
												String newFolder = index == -1 ? "" : folder.substring (0, index);
												if (item.getItemId() == R.id.general_apppopup_folder1) {
													getSharedPreferences (appName, Context.MODE_PRIVATE).edit().putString ("NotebooksBoard:folder", newFolder).commit();
												}
												else {
													index = newFolder.lastIndexOf (File.separator);
													String topFolder = index == -1 ? "" : newFolder.substring (0, index);
													getSharedPreferences (appName, Context.MODE_PRIVATE).edit().putString ("NotebooksBoard:folder", topFolder).commit();
												}
												final Intent folderActivity = new Intent (JavaScriptDrawingToolActivity.this, NotebooksBoardActivity.class);
												folderActivity.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
												try {
													startActivity (folderActivity);
												} catch (Exception e) {
													Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
												} catch (Error e) {
													Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
												}
												break;
											// Ends the activity with RESULT_OK, as the Back key
											// does.
											case R.id.general_apppopup_back:
												setResult (RESULT_OK);
												finish();
												break;
										}
										return true;
									}
								}
						);
						// The labels show the last three path parts; for "a/b/c" the folder item
						// reads "c", folder 1 reads "b" and folder 2 reads "a". Levels that do not
						// exist hide their items, and an empty folder hides all three.
						final String folder = getSharedPreferences (appName, Context.MODE_PRIVATE).getString ("NotebooksBoard:folder", "");
						if (!folder.isEmpty()) {
							final int maxNumberOfChars = 34;
							int index = folder.lastIndexOf (File.separator);
							String folderName = index == -1 ? folder : folder.substring (index + 1);
							// Names longer than 34 characters are cut to 32 characters plus an
							// ellipsis, 33 characters in all.
							folderName = folderName.length() > maxNumberOfChars ? folderName.substring(0, maxNumberOfChars - 2) + "\u2026" : folderName;
							MenuItem menuItem = menu.findItem (R.id.general_apppopup_folder);
							menuItem.setTitle (getString (R.string.general_apppopup_folder_label, folderName));
							if (index != -1) {
								String topFolder = folder.substring (0, index);
								index = topFolder.lastIndexOf (File.separator);
								folderName = index == -1 ? topFolder : topFolder.substring (index + 1);
								folderName = folderName.length() > maxNumberOfChars ? folderName.substring(0, maxNumberOfChars - 2) + "\u2026" : folderName;
								menuItem = menu.findItem (R.id.general_apppopup_folder1);
								menuItem.setTitle (getString (R.string.general_apppopup_folder_label, folderName));
								if (index != -1) {
									String topTopFolder = topFolder.substring (0, index);
									index = topTopFolder.lastIndexOf (File.separator);
									folderName = index == -1 ? topTopFolder : topTopFolder.substring (index + 1);
									folderName = folderName.length() > maxNumberOfChars ? folderName.substring(0, maxNumberOfChars - 2) + "\u2026" : folderName;
									menuItem = menu.findItem (R.id.general_apppopup_folder2);
									menuItem.setTitle (getString (R.string.general_apppopup_folder_label, folderName));
								}
								else {
									menu.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
								}
							}
							else {
								menu.findItem(R.id.general_apppopup_folder1).setVisible(false).setEnabled(false);
								menu.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
							}
						}
						else {
							menu.findItem (R.id.general_apppopup_folder).setVisible(false).setEnabled(false);
							menu.findItem (R.id.general_apppopup_folder1).setVisible(false).setEnabled(false);
							menu.findItem (R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
						}
						// From API 14 the popup is tracked: an open one is dismissed first, and
						// the dismiss listener clears the reference.
						if (Build.VERSION.SDK_INT >= 14) {
							if (popupMenuShown != null) {
								try {
									popupMenuShown.dismiss();
								} catch (Exception e) {
								} catch (Error e) {
								}
								popupMenuShown = null;
							}
							popupMenu.setOnDismissListener (new PopupMenu.OnDismissListener() {
								public void onDismiss (PopupMenu menu) {
									popupMenuShown = null;
								}
							});			
							popupMenuShown = popupMenu;
						}
						popupMenu.show();
					} catch (Exception e) {
					} catch (Error e) {
					}
				}
				else {
					Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_no_function_assigned_toast).show();
				}
				return true;
			// Clears the stored settings search before opening the settings screen, dark or light
			// according to the theme.
			case R.id.javascriptdrawingtool_general_settings:
				getSharedPreferences (appName, Context.MODE_PRIVATE).edit()
								.putString ("LectureNotesPrefs:searchString", "")
								.putInt ("LectureNotesPrefs:searchSelectionStart", 0)
								.putInt ("LectureNotesPrefs:searchSelectionEd", 0)
								.commit();
				try {
					startActivity (new Intent (JavaScriptDrawingToolActivity.this, useDarkTheme ? LectureNotesPrefsDark.class : LectureNotesPrefs.class));
				} catch (Exception e) {
					Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				} catch (Error e) {
					Snack.makeText (JavaScriptDrawingToolActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				}
				return true;
		}
		return false;
	}


	/**
	 * Back is consumed on key down so that it acts only once, on key up.
	 */
	public boolean onKeyDown (int keyCode, KeyEvent keyEvent) {
		if (javaScriptDrawingToolListView == null) {
			return false;
		}
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				// handled in onKeyUp
				return true;
		}
		return false;
	}

	/**
	 * Back ends the activity with RESULT_OK.
	 */
	public boolean onKeyUp (int keyCode, KeyEvent keyEvent) {
		if (javaScriptDrawingToolListView == null) {
			return false;
		}
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				setResult (RESULT_OK);
				finish();
				return true;
		}
		return false;
	}
	
	/**
	 * Cache keyed by icon resource and shift, filled from slot 0 onwards; slots are never cleared.
	 */
	private class MenuIconDrawableCache {
		private MenuIconDrawable [] menuIconDrawables;
		public MenuIconDrawableCache (int size) {
		    menuIconDrawables = new MenuIconDrawable [size];
		    for (int menuIconDrawableID = 0; menuIconDrawableID < size; menuIconDrawableID++)
			    menuIconDrawables [menuIconDrawableID] = null;
        }

        public Drawable getDrawable (int iconID, boolean setTint) {
            int menuIconDrawableID = 0;
	        MenuIconDrawable menuIconDrawable = null;
            // Scans until a match or the first empty slot; the index where the scan stopped is
            // where a new entry is stored.
            while (menuIconDrawable == null && menuIconDrawableID < menuIconDrawables.length && menuIconDrawables [menuIconDrawableID] != null) {
                if (menuIconDrawables [menuIconDrawableID].id == iconID && menuIconDrawables [menuIconDrawableID].menuIconShift == menuIconShift)
                    menuIconDrawable = menuIconDrawables [menuIconDrawableID];
                else
                	menuIconDrawableID++;
            }
            if (menuIconDrawable == null) {
                Drawable drawable = null;
	            if (menuIconShift > 0) {
                    Resources resources = JavaScriptDrawingToolActivity.this.getResources();
                    // With a shift, the resource is decoded as a bitmap and wrapped so that it
                    // draws shifted; if decoding yields no bitmap, the unshifted drawable is used.
                    final Bitmap bitmap = BitmapFactory.decodeResource (resources, iconID);
                    drawable = bitmap != null ? new ShiftBitmapDrawable (resources, bitmap, menuIconShift) : LectureNotes.getDrawable (JavaScriptDrawingToolActivity.this, iconID);
                }
                else
                    drawable = LectureNotes.getDrawable (JavaScriptDrawingToolActivity.this, iconID);
	            // Tinting with setTint is available from API 21.
	            if (Build.VERSION.SDK_INT >= 21 && setTint)
		            drawable.setTint (activeIconColor);
	            menuIconDrawable = new MenuIconDrawable (iconID, menuIconShift, drawable);
                // When all 50 slots are full, the drawable is returned without being cached.
                if (menuIconDrawableID < menuIconDrawables.length)
                	menuIconDrawables [menuIconDrawableID] = menuIconDrawable;
            }
            return menuIconDrawable.drawable;
        }
    }

    /**
     * One cache entry: the resource ID, the shift it was built for, and the drawable.
     */
    private static class MenuIconDrawable {
		public final int id;
		public final int menuIconShift;
		public final Drawable drawable;
		public MenuIconDrawable (int id, int menuIconShift, Drawable drawable) {
		    this.id = id;
		    this.menuIconShift = menuIconShift;
		    this.drawable = drawable;
		}
	}
}
