package com.cydario.lecturenotestrial;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InflateException;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import java.util.List;

public class NewFolderActivity extends Activity {

	
	// General constants
	// =================
	
	private static final String TAG = "LectureNotes";
	private final static String appName = "LectureNotes";
	private final static String appNameToHide = "LectureNotes \u2014 ";
	
	private final static boolean log = false;
	
	
	// Strings used as Extras and for shared preferences
	
	public static final String PATH = "NewFolder:path";
    public static final String NAME = "NewFolder:name";
    public static final String COVER_COLOR = "NewFolder:coverColor";
    public static final String COVER_STYLE = "NewFolder:coverStyle";
    public static final String COVER_IMAGE = "NewFolder:coverImage";
    public static final String TEMPLATE_VARIANT = "NewFolder:templateVariant";
    
    
    // Activity request codes
    
    private final static int selectCoverImageActivity = 0;
    
    
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
    
    
    // Initial title of the activity, before the app name is adjusted
    
    private String initialTitle = null;
    
    
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
    
    
    // User settings (OPTIONS)
    // =======================
    
    // Whether light or dark theme shall be used (determined via shared preference).
 	    
 	private boolean useDarkTheme = false;
 	    	
    
    // Dialog size (determined via shared preference).
    // Possible values are 0 (default dialog), 1 and 2 (small dialogs)
    
    private int dialogSize = 0;
    
    
    // Whether elaborate folder icons shall be used (default = false, determined via shared preference)
    
    private boolean useElaborateIcons = false;
    
    
    // Whether the device is a Chromebook (default = false, determined via shared preference)
    
    private boolean chromebookDevice = false;
    
    
    // Whether color picker with RGB values shall be used (determined via shared preference).
    
    private boolean selectColorsRGB = false;
    
    
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\		
	    
    
    // Views and other important objects & properties
    
    private String path = "";	// This is the path relative to NotebooksBoard
    private String name = "Folder";
    
    private float screenDensityScale = 1.0f;
	private final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    
    private Advancement advancement = null;
    private long changeTimeStamp = 0;
    
    private int coverColor = 0;
    private Folder.CoverStyle coverStyle = Folder.CoverStyle.Default;
    private String coverImageBitmapUriString = "";
	private Bitmap coverImageBitmap = null;
    
    private FolderCoverView coverView = null;
    private BitmapCoverWithNameView bitmapView = null;
    private TextView pathChangeView = null;
    private TextView pathView = null;
    private EditText nameView = null;
    private TextView nameHelpView = null;
    private TextView nameTimeStampView = null;
    private TextView templateView = null;
    private ColorPickerView coverColorPicker = null;
    private TextView coverColorPickerText = null;
    
    private TextView cancelItem = null;
    private TextView createItem = null;
    private TextView createAndOpenItem = null;
    
    
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\

    
    // Whether the custom menu items have been set up
    
    private boolean customMenuItemsSet = false;
    
    
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
    
    
    // Dialogues shown
    	
    private Communication communicationShown = null;	// Currently shown Communication, reset to null when it is closed
	private PopupMenu popupMenuShown = null;
	
	
	//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
	
	
	// TextWatcher that updates the name, the cover view and the menu items whenever the text is changed.
	
	private final TextWatcher nameViewTextWatcher = new TextWatcher() {
		
		@Override
		public void afterTextChanged(Editable s) {
			
			EditableTools.removeSpans(s);
			name = s.toString()
					.replaceAll("[\u0000-\u001F\u007F]", "")
					.replaceAll("^[ \u00A0\u2000-\u200A\u202F\u205F]*", "").replaceAll("[ \u00A0\u2000-\u200A\u202F\u205F]*$", "");	// Remove non-printable characters and whitespace at beginning and end
			if (!useElaborateIcons) coverView.setDefaultName(name);
			
			boolean invalidName = (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) || !Folder.isNameAvailableForFolder(NewFolderActivity.this, path, name)) ? true : false;
			if (customMenuItemsSet) {
				createItem.setEnabled(!invalidName);
				createAndOpenItem.setEnabled(!invalidName);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
					createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
				}
				else
				{
					createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
					createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
				}
			}
			
			changeTimeStamp = (invalidName ? SystemClock.uptimeMillis() + 1000 : 0);	// 1 second delay before displaying error
			return;
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			return;
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			return;
			
		}
		
	};
	
	
	//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
	
	
	// OnInstantlyColorChangedListener that updates default color of the cover
	
	private final ColorPickerView.OnInstantlyColorChangedListener coverColorChangedListener = new ColorPickerView.OnInstantlyColorChangedListener() {
		
		@Override
		public void colorChanged(int color) {
			
			coverColor = color;
			if (useElaborateIcons) bitmapView.setDefaultCoverColor(coverColor);
			else coverView.setDefaultCoverColor(coverColor);
			
			// Update the RGB values if necessary:
			if (selectColorsRGB) coverColorPickerText.setText(getString(R.string.general_cover_color_value, ColorTools.getRGBString(coverColor)));
			
			return;
			
		}
		
	};
	
	
	//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
	
	
	// OnClickListener
	
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			
			default:
				break;
				
			case R.id.newfolder_folder_cover_view:		
			case R.id.newfolder_bitmap_cover_view:		
				
				// Cycle through the predefined cover colors
				int[] colorIds = new int[]{R.color.folder_cover_cover_red, R.color.folder_cover_cover_green, R.color.folder_cover_cover_blue, R.color.folder_cover_cover_orange, R.color.folder_cover_cover_violet, R.color.folder_cover_cover_cyan};
				int[] colors = new int[6];
				for (int ii = 0; ii < 6; ii++) colors[ii] = LectureNotes.getColor(NewFolderActivity.this, colorIds[ii]);
				
				int selectedIndex = -1;
				for (int ii = 0; (selectedIndex == -1) && (ii < 6); ii++) if (coverColor == colors[ii]) selectedIndex = ii;
				coverColor = colors[selectedIndex != -1 ? (selectedIndex + 1) % 6 : 0];
				if (useElaborateIcons) bitmapView.setDefaultCoverColor(coverColor);
				else coverView.setDefaultCoverColor(coverColor);
				coverColorPicker.setColor(coverColor);
				
				break;
				
			case R.id.newfolder_path_change:
				
				
				//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
				
				
				List<String> allFolders = Folder.getAllFolders(NewFolderActivity.this);
				
				if (allFolders.size() >= 0) {
					
					String[] folders = new String[allFolders.size() + 1];
					folders[0] = getString(R.string.general_notebooksboard);
					int folderCounter = 1;
					for (int ii = 0; ii < allFolders.size(); ii++) {
						folders[folderCounter] = allFolders.get(ii);
						folderCounter++;
					}

					if (LectureNotesPrefs.getNotebooksBoardSortByDate(NewFolderActivity.this)) SortTools.quickSortAlphabetical(folders, 1, folders.length - 1);
					else if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(NewFolderActivity.this)) {
						if (LectureNotesPrefs.getNotebooksBoardInverseSorting(NewFolderActivity.this)) SortTools.quickSortInverseAlphabeticalNumerical(folders, 1, folders.length - 1);
						else SortTools.quickSortAlphabeticalNumerical(folders, 1, folders.length - 1);
					}
					else {
						if (LectureNotesPrefs.getNotebooksBoardInverseSorting(NewFolderActivity.this)) SortTools.quickSortInverseAlphabetical(folders, 1, folders.length - 1);
						else SortTools.quickSortAlphabetical(folders, 1, folders.length - 1);
					}
					
					
					//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//
					
					
					// Then let the user select among those existing folders:
					
					int padding = (int) (screenDensityScale * 2F * LectureNotes.dialogSizeFraction[dialogSize]);
					
					TextView[] textViews = new TextView[folders.length];
					
					for (int ii = 0; ii < textViews.length; ii++) {
						textViews[ii] = new TextView(NewFolderActivity.this);
						if (ii == 0) {
							Spannable name = new SpannableStringBuilder(folders[0]);
							name.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, folders[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							textViews[0].setText(name);
						}
						else {
							textViews[ii].setText(folders[ii]);
						}
						textViews[ii].setTextSize(LectureNotes.textSize[dialogSize]);
					}
					
					int size = (int) (screenDensityScale * LectureNotes.textSize[dialogSize]);
					int padding2 = (int) (screenDensityScale * 5F / 18F * LectureNotes.textSize[dialogSize]);	// Padding between text and icon
					Rect thumbnailRect = new Rect(0, 0, size, size);
					int notebookCounter = 0;
					for (int ii = 0; ii < folders.length; ii++) {
						textViews[ii].setCompoundDrawablePadding(padding2);
						if (ii == 0) {
							ShapeDrawable drawable = new ShapeDrawable();
							drawable.setIntrinsicWidth(size);
							drawable.setIntrinsicHeight(size);
							drawable.setAlpha(0);
							textViews[ii].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
						}
						else {
							Bitmap coverBitmap = null;
							coverBitmap = Folder.readIconBitmapFromFile(NewFolderActivity.this, folders[ii]);
							if ((coverBitmap == null) && (notebookCounter++ < 10)) {
								coverBitmap = NotebookFolderIcon.getFolderIcon(NewFolderActivity.this, new Folder(NewFolderActivity.this, folders[ii]), useElaborateIcons);
							}
							if (coverBitmap != null) {
								Bitmap coverBitmap2 = BitmapTools.rescaleBitmap(coverBitmap, size);
								Bitmap coverBitmap3 = null;
								try {
									coverBitmap3 = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
								}
								catch (OutOfMemoryError error) {
									coverBitmap3 = null;
								}
								if (coverBitmap3 != null) {
									Canvas canvas = new Canvas(coverBitmap3);
									canvas.drawBitmap(coverBitmap2, null, thumbnailRect, bitmapFilterDither);
									BitmapDrawable drawable = new BitmapDrawable(getResources(), coverBitmap3);
									textViews[ii].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
								}
								else {
									ShapeDrawable drawable = new ShapeDrawable();
									drawable.setIntrinsicWidth(size);
									drawable.setIntrinsicHeight(size);
									drawable.setAlpha(0);
									textViews[ii].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
								}
								try {
									coverBitmap2.recycle();
								}
								catch (Exception e) {
								}
								catch (Error e) {
								}
							}
							else {
								ShapeDrawable drawable = new ShapeDrawable();
								drawable.setIntrinsicWidth(size);
								drawable.setIntrinsicHeight(size);
								drawable.setAlpha(0);
								textViews[ii].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
							}
						}
						textViews[ii].setPadding(2 * padding, padding, 2 * padding, padding);
					}
					
					TextView textView = new TextView(NewFolderActivity.this);
					textView.setText(R.string.notebooksboard_new_folder_title);
					textView.setTextSize(LectureNotes.textSize[dialogSize]);
					textView.setTag("TAG_TEXTVIEW_LONG_TEXT");
					
					ListView listView = new ListView(NewFolderActivity.this);
					LinearLayout.LayoutParams listViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1F);
					listView.setLayoutParams(listViewLayoutParams);
					listView.setPadding(0, padding, 0, 0);
					listView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
					listView.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
					listView.setAdapter(new ViewAdapter(NewFolderActivity.this, textViews));
					
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					final LinearLayout verticalLayout = new LinearLayout(NewFolderActivity.this);
					verticalLayout.setLayoutParams(layoutParams);
					verticalLayout.setOrientation(LinearLayout.VERTICAL);
					verticalLayout.addView(textView);
					verticalLayout.addView(listView);
					
					Communication.Builder communicationBuilder = new Communication.Builder(NewFolderActivity.this);
					communicationBuilder.setCancelable(true).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							communicationShown = null;
							return;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog)
						{
							communicationShown = null;
							return;
						}
					});
					final Communication communication = communicationBuilder.create();
					communication.setTitle(R.string.general_choose_folder);
					communication.setView(verticalLayout);
					
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
						{
							communication.dismiss();
							
							communicationShown = null;
							path = ((position > 0) && (position < folders.length)) ? folders[position] : "";
							
							// Update the shown path folder:
							if (path.isEmpty()) {
								String pathStringLabel = getString(R.string.general_notebooksboard);
								Spannable pathLabel = new SpannableStringBuilder(pathStringLabel);
								pathLabel.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, pathStringLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								pathView.setText(pathLabel);
							}
							else pathView.setText(path);
							
							nameView.setError(null);
							
							boolean invalidName = (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) || !Folder.isNameAvailableForFolder(NewFolderActivity.this, path, name)) ? true : false;
							if (customMenuItemsSet) {
								createItem.setEnabled(!invalidName);
								createAndOpenItem.setEnabled(!invalidName);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
								{
									createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
									createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
								}
								else
								{
									createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
									createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
								}
							}
							
							changeTimeStamp = (invalidName ? SystemClock.uptimeMillis() + 1000 : 0);	// 1 second delay before displaying error
							
						}
					});
					
					communicationShown = communication;
					communication.show();
					
				}
					
				break;
				
			case R.id.newfolder_name_help:
				
				Communication.Builder communicationBuilder2 = new Communication.Builder(NewFolderActivity.this);
				communicationBuilder2.setMessage(EditableTools.formatParagraphs(getString(R.string.foldernamehelp_message))).setCancelable(true).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						communicationShown = null;
						return;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog)
					{
						communicationShown = null;
						return;
					}
				});
				final Communication communication2 = communicationBuilder2.create();
				communication2.setTitle(R.string.foldernamehelp_title);
				
				communicationShown = communication2;
				communication2.show();
				
				break;
				
			case R.id.newfolder_name_time_stamp:
				
				int timeStampVariant = NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).getInt("NotebooksBoard:timeStampVariant", -1);
				boolean timeStampOverride = NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean("NotebooksBoard:timeStampOverride", true);
				String timeStamp = StringTools.getFileTimeStamps()[timeStampVariant == -1 ? 0 : timeStampVariant];
				int newCursor = timeStamp.length();			// Cursor position after the time stamp
				if (timeStampOverride) name = timeStamp;
				else {
					String oldName = nameView.getText().toString();
					int selectionStartTemp = Math.min(nameView.getSelectionStart(), nameView.getSelectionEnd());
					int selectionEndTemp = Math.max(nameView.getSelectionStart(), nameView.getSelectionEnd());
					if (selectionStartTemp < 0) selectionStartTemp = 0;
					if (selectionEndTemp < 0) selectionEndTemp = 0;
					if (selectionStartTemp > oldName.length()) selectionStartTemp = oldName.length();
					if (selectionEndTemp > oldName.length()) selectionEndTemp = oldName.length();
					name = oldName.substring(0, selectionStartTemp) + timeStamp + oldName.substring(selectionEndTemp);
					newCursor += selectionStartTemp;
				}
				if (!useElaborateIcons) coverView.setDefaultName(name);
				nameView.setText(name);
				nameView.setSelection(newCursor);
				nameView.setError(null);
				
				boolean invalidName2 = (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) || !Folder.isNameAvailableForFolder(NewFolderActivity.this, path, name)) ? true : false;
				if (customMenuItemsSet) {
					createItem.setEnabled(!invalidName2);
					createAndOpenItem.setEnabled(!invalidName2);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
						createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName2 ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
						createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName2 ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
					}
					else
					{
						createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName2 ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
						createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName2 ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
					}
				}
				
				changeTimeStamp = (invalidName2 ? SystemClock.uptimeMillis() + 1000 : 0);	// 1 second delay before displaying error
				
				break;
				
			case R.id.newfolder_template:
				
				
				//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
				
				
				List<String> allFolders2 = Folder.getAllFolders(NewFolderActivity.this);
				
				if (allFolders2.size() > 0) {
					
					final String[] folders = new String[allFolders2.size()];
					for (int ii = 0; ii < folders.length; ii++) folders[ii] = allFolders2.get(ii);
					
					if (LectureNotesPrefs.getNotebooksBoardSortByDate(NewFolderActivity.this)) SortTools.quickSortAlphabetical(folders, folders.length);
					else if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(NewFolderActivity.this)) {
						if (LectureNotesPrefs.getNotebooksBoardInverseSorting(NewFolderActivity.this)) SortTools.quickSortInverseAlphabeticalNumerical(folders, folders.length);
						else SortTools.quickSortAlphabeticalNumerical(folders, folders.length);
					}
					else {
						if (LectureNotesPrefs.getNotebooksBoardInverseSorting(NewFolderActivity.this)) SortTools.quickSortInverseAlphabetical(folders, folders.length);
						else SortTools.quickSortAlphabetical(folders, folders.length);
					}
					
					
					//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//
					
					
					// Then let the user select among those existing folders:
					
					int padding = (int) (screenDensityScale * 2F * LectureNotes.dialogSizeFraction[dialogSize]);
					
					TextView[] textViews = new TextView[folders.length];
					
					for (int ii = 0; ii < textViews.length; ii++) {
						textViews[ii] = new TextView(NewFolderActivity.this);
						textViews[ii].setText(folders[ii]);
						textViews[ii].setTextSize(LectureNotes.textSize[dialogSize]);
					}
					
					int size = (int) (screenDensityScale * LectureNotes.textSize[dialogSize]);
					int padding2 = (int) (screenDensityScale * 5F / 18F * LectureNotes.textSize[dialogSize]);	// Padding between text and icon
					Rect thumbnailRect = new Rect(0, 0, size, size);
					int notebookCounter = 0;
					for (int ii = 0; ii < folders.length; ii++) {
						textViews[ii].setCompoundDrawablePadding(padding2);
						Bitmap coverBitmap = null;
						coverBitmap = Folder.readIconBitmapFromFile(NewFolderActivity.this, folders[ii]);
						if ((coverBitmap == null) && (notebookCounter++ < 10)) {
							coverBitmap = NotebookFolderIcon.getFolderIcon(NewFolderActivity.this, new Folder(NewFolderActivity.this, folders[ii]), useElaborateIcons);
						}
						if (coverBitmap != null) {
							Bitmap coverBitmap2 = BitmapTools.rescaleBitmap(coverBitmap, size);
							Bitmap coverBitmap3 = null;
							try {
								coverBitmap3 = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
							}
							catch (OutOfMemoryError error) {
								coverBitmap3 = null;
							}
							if (coverBitmap3 != null) {
								Canvas canvas = new Canvas(coverBitmap3);
								canvas.drawBitmap(coverBitmap2, null, thumbnailRect, bitmapFilterDither);
								BitmapDrawable drawable = new BitmapDrawable(getResources(), coverBitmap3);
								textViews[ii].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
							}
							else {
								ShapeDrawable drawable = new ShapeDrawable();
								drawable.setIntrinsicWidth(size);
								drawable.setIntrinsicHeight(size);
								drawable.setAlpha(0);
								textViews[ii].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
							}
							try {
								coverBitmap2.recycle();
							}
							catch (Exception e) {
							}
							catch (Error e) {
							}
						}
						else {
							ShapeDrawable drawable = new ShapeDrawable();
							drawable.setIntrinsicWidth(size);
							drawable.setIntrinsicHeight(size);
							drawable.setAlpha(0);
							textViews[ii].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
						}
						textViews[ii].setPadding(2 * padding, padding, 2 * padding, padding);
					}
					
					TextView textView = new TextView(NewFolderActivity.this);
					textView.setText(R.string.newfolder_template_title);
					textView.setTextSize(LectureNotes.textSize[dialogSize]);
					textView.setTag("TAG_TEXTVIEW_LONG_TEXT");
					
					ListView listView = new ListView(NewFolderActivity.this);
					LinearLayout.LayoutParams listViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1F);
					listView.setLayoutParams(listViewLayoutParams);
					listView.setPadding(0, padding, 0, 0);
					listView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
					listView.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
					listView.setAdapter(new ViewAdapter(NewFolderActivity.this, textViews));
					
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					final LinearLayout verticalLayout = new LinearLayout(NewFolderActivity.this);
					verticalLayout.setLayoutParams(layoutParams);
					verticalLayout.setOrientation(LinearLayout.VERTICAL);
					verticalLayout.addView(textView);
					verticalLayout.addView(listView);
					
					Communication.Builder communicationBuilder = new Communication.Builder(NewFolderActivity.this);
					communicationBuilder.setCancelable(true).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							communicationShown = null;
							return;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog)
						{
							communicationShown = null;
							return;
						}
					});
					final Communication communication = communicationBuilder.create();
					communication.setTitle(R.string.general_use_template);
					communication.setView(verticalLayout);
					
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
						{
							communication.dismiss();
							
							communicationShown = null;
							String name = folders[Math.min(Math.max(position, 0), folders.length - 1)];
							
							Folder parent = new Folder(NewFolderActivity.this, name);
							if (NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).getInt(TEMPLATE_VARIANT, 0) == 0) NewFolderActivity.this.name = parent.getBaseName();
							NewFolderActivity.this.coverStyle = parent.getCoverStyle();
							NewFolderActivity.this.coverImageBitmap = null;
							NewFolderActivity.this.coverImageBitmapUriString = "";
							if ((coverStyle == Folder.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel) || (coverStyle == Folder.CoverStyle.Image) || (coverStyle == Folder.CoverStyle.ImageWithoutLabel)) {
								File coverImageBitmapFile = ExternalStorage.getFile(NewFolderActivity.this, name, Folder.getCoverImageBitmapFilename());
								coverImageBitmapUriString = ((coverImageBitmapFile != null) && coverImageBitmapFile.exists()) ? Uri.fromFile(coverImageBitmapFile).toString() : "";
								if (!coverImageBitmapUriString.isEmpty()) {
									
									/*	If the bitmap cannot be read, it stays null,
									 *  such that the cover style is set to Folder.CoverStyle.Default below. */
									
									Uri coverImageBitmapUri = Uri.parse(coverImageBitmapUriString);
									BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
									bitmapOptions.inMutable = true;
									bitmapOptions.inSampleSize = 1;
									bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
									try {
										InputStream coverImageBitmapInputStream = getContentResolver().openInputStream(coverImageBitmapUri);
										coverImageBitmap = BitmapFactory.decodeStream(coverImageBitmapInputStream, null, bitmapOptions);
										coverImageBitmapInputStream.close();
									}
									catch (FileNotFoundException e) {
										Snack.makeText(NewFolderActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
										coverImageBitmap = null;
										NotebooksBoardActivity.checkReadExternalStoragePermission(NewFolderActivity.this);
									}
									catch (SecurityException e) {
										Snack.makeText(NewFolderActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
										coverImageBitmap = null;
									}
									catch (OutOfMemoryError e) {
										try {
											Snack.makeText(NewFolderActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
										}
										catch (Exception ee) {
										}
										catch (Error ee) {
										}
										coverImageBitmap = null;
									}
									catch (Exception e) {
										Snack.makeText(NewFolderActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
										coverImageBitmap = null;
									}
									catch (Error e) {
										Snack.makeText(NewFolderActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
										coverImageBitmap = null;
									}
								}
								if (coverImageBitmap == null) {
									NewFolderActivity.this.coverStyle = Folder.CoverStyle.Default;
									NewFolderActivity.this.coverImageBitmapUriString = "";
								}
							}
							NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putString(COVER_IMAGE, coverImageBitmapUriString).commit();
							NewFolderActivity.this.coverColor = parent.getCoverColor();
							
							if (useElaborateIcons) bitmapView.setDefaultCoverColor(coverColor);
							else {
								coverView.setDefaultName(NewFolderActivity.this.name);
								coverView.setDefaultCoverColor(coverColor);
								coverView.setDefaultCoverImageBitmap(coverImageBitmap);
								coverView.displayImageAndDoNotDisplayLabel((coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel) || (coverStyle == Folder.CoverStyle.ImageWithoutLabel));
								coverView.displayImageAndDisplaySkeuomorphic((coverStyle == Folder.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
							}
							
							nameView.setText(NewFolderActivity.this.name);
							nameView.setSelection(NewFolderActivity.this.name.length());
							nameView.setError(null);
							coverColorPicker.setColor(coverColor);
							
							boolean invalidName2 = (NewFolderActivity.this.name.isEmpty() || NewFolderActivity.this.name.equals(".") || NewFolderActivity.this.name.equals("..") || NewFolderActivity.this.name.contains(File.separator) || !Folder.isNameAvailableForFolder(NewFolderActivity.this, path, NewFolderActivity.this.name)) ? true : false;
							if (customMenuItemsSet) {
								createItem.setEnabled(!invalidName2);
								createAndOpenItem.setEnabled(!invalidName2);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
								{
									createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName2 ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
									createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName2 ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
								}
								else
								{
									createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName2 ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
									createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName2 ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
								}
							}
							
							changeTimeStamp = (invalidName2 ? SystemClock.uptimeMillis() + 1000 : 0);	// 1 second delay before displaying error
							
						}
					});
					
					communicationShown = communication;
					communication.show();
					
				}	// if there are any folders
					
				else
				{
					Snack.makeText(NewFolderActivity.this, R.string.newfolder_no_template_toast).show();
				}
				
				break;
				
			case R.id.newfolder_cancel:
				
				NewFolderActivity.this.setResult(Activity.RESULT_CANCELED);
				NewFolderActivity.this.finish();
				
				break;
				
			case R.id.newfolder_create:
			case R.id.newfolder_create_and_open:
				
				if ((name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) || !Folder.isNameAvailableForFolder(NewFolderActivity.this, path, name))) break;	// No button is active in this case
				
				
				//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
				
				
				Folder folder = new Folder(NewFolderActivity.this, path, name);
				folder.setCoverColor(coverColor);
				folder.setCoverStyle(coverStyle);
				folder.writeXMLFile();
				boolean finishNow = true;
				if (((coverStyle == Folder.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel) || (coverStyle == Folder.CoverStyle.Image) || (coverStyle == Folder.CoverStyle.ImageWithoutLabel)) && (coverImageBitmap != null) && !coverImageBitmap.isRecycled()) {
					try {
						advancement = new Advancement(NewFolderActivity.this);
						advancement.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						advancement.setCancelable(false);
						advancement.setTitle(R.string.general_save_cover_image);
						advancement.setMessage(R.string.general_writing_image_progress_message);
						advancement.show();
						new WriteCoverImageBitmap(folder).execute();
					}
					catch (Exception e) {
					}
					catch (Error e) {
					}
					finishNow = false;	// The activity is finished after the cover image bitmap has been written
				}
				else folder.writeCoverImageBitmapToFile(null);
				if (view.getId() == R.id.newfolder_create_and_open) NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putString("NotebooksBoard:folder", folder.getName()).commit();
				else NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putString("NotebooksBoard:justClosed", folder.getName()).commit();
				if (finishNow) {
					NewFolderActivity.this.setResult(Activity.RESULT_OK);
					NewFolderActivity.this.finish();
				}
				
				break;
				
			}
			return;
		}
	};
	
	
	//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
	
	
	// OnLongClickListener
	
	private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
			
		@Override
		public boolean onLongClick(View view) {
			
			switch (view.getId()) {
			
			case (R.id.newfolder_folder_cover_view):
				
				coverView.flashHighlight();
				new FolderCoverDialog();
				
				break;
				
			case (R.id.newfolder_name_time_stamp):
				
				String[] timeStamps = StringTools.getFileTimeStamps(getString(R.string.general_time_stamp_format));
				
				int padding = (int) (screenDensityScale * 2F * LectureNotes.dialogSizeFraction[dialogSize]);
				
				TextView[] textViews = new TextView[timeStamps.length];
				
				for (int ii = 0; ii < textViews.length; ii++) {
					textViews[ii] = new TextView(NewFolderActivity.this);
					textViews[ii].setText(timeStamps[ii]);
					textViews[ii].setTextSize(LectureNotes.textSize[dialogSize]);
					textViews[ii].setPadding(2 * padding, padding, 2 * padding, padding);
				}
				
				TextView textView = new TextView(NewFolderActivity.this);
				textView.setText(R.string.general_choose_time_stamp);
				textView.setTextSize(LectureNotes.textSize[dialogSize]);
				textView.setTag("TAG_TEXTVIEW_LONG_TEXT");
				
				ListView listView = new ListView(NewFolderActivity.this);
				LinearLayout.LayoutParams listViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1F);
				listView.setLayoutParams(listViewLayoutParams);
				listView.setPadding(0, padding, 0, padding);
				listView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
				listView.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
				listView.setAdapter(new ViewAdapter(NewFolderActivity.this, textViews));
				
				final CheckBox overrideNameView = new CheckBox(NewFolderActivity.this);
				overrideNameView.setText(R.string.general_override_existing_name);
				overrideNameView.setTextSize(LectureNotes.textSize[dialogSize]);
				overrideNameView.setChecked(NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean("NotebooksBoard:timeStampOverride", true));
				
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				final LinearLayout verticalLayout = new LinearLayout(NewFolderActivity.this);
				verticalLayout.setLayoutParams(layoutParams);
				verticalLayout.setOrientation(LinearLayout.VERTICAL);
				verticalLayout.addView(textView);
				verticalLayout.addView(listView);
				verticalLayout.addView(overrideNameView);
				
				Communication.Builder communicationBuilder = new Communication.Builder(NewFolderActivity.this);
				communicationBuilder.setCancelable(true).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						communicationShown = null;
						return;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog)
					{
						communicationShown = null;
						return;
					}
				});
				final Communication communication = communicationBuilder.create();
				communication.setTitle(R.string.general_time_stamp);
				communication.setView(verticalLayout);
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
					{
						communication.dismiss();
						
						communicationShown = null;
						String[] fileTimeStamps = StringTools.getFileTimeStamps();
						int timeStampVariant = Math.min(Math.max(position, 0), fileTimeStamps.length - 1);
						String newText = fileTimeStamps[timeStampVariant];
						NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putInt("NotebooksBoard:timeStampVariant", timeStampVariant).putBoolean("NotebooksBoard:timeStampOverride", overrideNameView.isChecked()).commit();
						int newCursor = newText.length();			// Cursor position after the time stamp
						if (overrideNameView.isChecked()) name = newText;
						else {
							String oldName = nameView.getText().toString();
							int selectionStartTemp = Math.min(nameView.getSelectionStart(), nameView.getSelectionEnd());
							int selectionEndTemp = Math.max(nameView.getSelectionStart(), nameView.getSelectionEnd());
							if (selectionStartTemp < 0) selectionStartTemp = 0;
							if (selectionEndTemp < 0) selectionEndTemp = 0;
							if (selectionStartTemp > oldName.length()) selectionStartTemp = oldName.length();
							if (selectionEndTemp > oldName.length()) selectionEndTemp = oldName.length();
							name = oldName.substring(0, selectionStartTemp) + newText + oldName.substring(selectionEndTemp);
							newCursor += selectionStartTemp;
						}
						if (!useElaborateIcons) coverView.setDefaultName(name);
						nameView.setText(name);
						nameView.setSelection(newCursor);
						nameView.setError(null);
						
						boolean invalidName2 = (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) || !Folder.isNameAvailableForFolder(NewFolderActivity.this, path, name)) ? true : false;
						if (customMenuItemsSet) {
							createItem.setEnabled(!invalidName2);
							createAndOpenItem.setEnabled(!invalidName2);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
							{
								createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName2 ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
								createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName2 ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
							}
							else
							{
								createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName2 ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
								createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName2 ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
							}
						}
						
						changeTimeStamp = (invalidName2 ? SystemClock.uptimeMillis() + 1000 : 0);	// 1 second delay before displaying error
						
					}
				});
				
				communicationShown = communication;
				communication.show();
				
				break;
				
			case (R.id.newfolder_template):
				
				final int[] labelResources = new int[]{R.string.newfolder_template_type_with_name, R.string.newfolder_template_type_without_name};

				int padding2 = (int) (screenDensityScale * 2F * LectureNotes.dialogSizeFraction[dialogSize]);
				
				TextView[] textViews2 = new TextView[labelResources.length];
				
				for (int ii = 0; ii < textViews2.length; ii++) {
					textViews2[ii] = new TextView(NewFolderActivity.this);
					textViews2[ii].setText(labelResources[ii]);
					textViews2[ii].setTextSize(LectureNotes.textSize[dialogSize]);
					textViews2[ii].setPadding(2 * padding2, padding2, 2 * padding2, padding2);
				}
				
				TextView textView2 = new TextView(NewFolderActivity.this);
				textView2.setText(R.string.newfolder_template_type_title);
				textView2.setTextSize(LectureNotes.textSize[dialogSize]);
				textView2.setTag("TAG_TEXTVIEW_LONG_TEXT");
				
				ListView listView2 = new ListView(NewFolderActivity.this);
				LinearLayout.LayoutParams listViewLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1F);
				listView2.setLayoutParams(listViewLayoutParams2);
				listView2.setPadding(0, padding2, 0, 0);
				listView2.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
				listView2.setTag("TAG_LISTVIEW_FULLY_EXPAND");
				listView2.setAdapter(new ViewAdapter(NewFolderActivity.this, textViews2));
				
				ViewGroup.LayoutParams layoutParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				final LinearLayout verticalLayout2 = new LinearLayout(NewFolderActivity.this);
				verticalLayout2.setLayoutParams(layoutParams2);
				verticalLayout2.setOrientation(LinearLayout.VERTICAL);
				verticalLayout2.addView(textView2);
				verticalLayout2.addView(listView2);
				
				Communication.Builder communicationBuilder2 = new Communication.Builder(NewFolderActivity.this);
				communicationBuilder2.setCancelable(true).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						communicationShown = null;
						return;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog)
					{
						communicationShown = null;
						return;
					}
				});
				final Communication communication2 = communicationBuilder2.create();
				communication2.setTitle(R.string.general_use_template);
				communication2.setView(verticalLayout2);
				
				listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
					{
						communication2.dismiss();
						
						communicationShown = null;
						int templateVariant = Math.min(Math.max(position, 0), labelResources.length - 1);
						NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putInt(TEMPLATE_VARIANT, templateVariant).commit();
						
					}
				});
				
				communicationShown = communication2;
				communication2.show();
				
				break;
				
			}	// switch
			
			return true;
		}
	};
	
	
	//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
	
	
	private class FolderCoverDialog {
		
		private RadioButton unicolor = null;
    	private RadioButton image = null;
    	private CheckBox imageHideLabel = null;
    	private CheckBox imageShowSkeuomorphic = null;
    	private CheckBox replaceImage = null;
    	private TextView selectImage = null;
    	private RadioButton useTemplateImage = null;
    	private RadioButton pasteImage = null;
    	private RadioButton importImage = null;

		public FolderCoverDialog() {
			
			Communication.Builder communicationBuilder = new Communication.Builder(NewFolderActivity.this);
	    	communicationBuilder.setCancelable(true).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{
					communicationShown = null;
					
					if (unicolor.isChecked()) {
						coverStyle = Folder.CoverStyle.Default;
						coverImageBitmapUriString = "";
						coverView.setDefaultCoverImageBitmap(null);
						coverView.displayImageAndDoNotDisplayLabel(false);
						coverView.displayImageAndDisplaySkeuomorphic(false);
						NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putString(COVER_IMAGE, coverImageBitmapUriString).commit();
					}
					else if (image.isChecked()) {
						if (imageHideLabel.isChecked()) {
							if (imageShowSkeuomorphic.isChecked()) coverStyle = Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel;
							else coverStyle = Folder.CoverStyle.ImageWithoutLabel;
						}
						else {
							if (imageShowSkeuomorphic.isChecked()) coverStyle = Folder.CoverStyle.ImageWithSkeuomorphic;
							else coverStyle = Folder.CoverStyle.Image;
						}
						if (coverImageBitmapUriString.isEmpty() || replaceImage.isChecked()) {
							coverView.setDefaultCoverImageBitmap(null);
							if (useTemplateImage.isChecked()) {
								
								// Collect all folders that have a cover image
								List<String> allFolders = Folder.getAllFolders(NewFolderActivity.this);
								ArrayList<String> folders = new ArrayList<String>();
								if (allFolders.size() > 0) {
									
									for (String folder : allFolders) {
										File coverImageBitmapFile = ExternalStorage.getFile(NewFolderActivity.this, folder, Folder.getCoverImageBitmapFilename());
										if (coverImageBitmapFile != null && coverImageBitmapFile.exists()) folders.add(folder);
									}
									
								}
								if (folders.size() > 0) {
									
									final String[] arrayFolders = new String[folders.size()];
									for (int ii = 0; ii < arrayFolders.length; ii++) arrayFolders[ii] = folders.get(ii);
									
									if (LectureNotesPrefs.getNotebooksBoardSortByDate(NewFolderActivity.this)) SortTools.quickSortAlphabetical(arrayFolders, arrayFolders.length);
									else if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(NewFolderActivity.this)) {
										if (LectureNotesPrefs.getNotebooksBoardInverseSorting(NewFolderActivity.this)) SortTools.quickSortInverseAlphabeticalNumerical(arrayFolders, arrayFolders.length);
										else SortTools.quickSortAlphabeticalNumerical(arrayFolders, arrayFolders.length);
									}
									else {
										if (LectureNotesPrefs.getNotebooksBoardInverseSorting(NewFolderActivity.this)) SortTools.quickSortInverseAlphabetical(arrayFolders, arrayFolders.length);
										else SortTools.quickSortAlphabetical(arrayFolders, arrayFolders.length);
									}
									
									
									//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//
									
									
									// Then let the user select among those folders:
									
									int padding = (int) (screenDensityScale * 2F * LectureNotes.dialogSizeFraction[dialogSize]);
									
									TextView[] textViews = new TextView[arrayFolders.length];
									
									for (int ii = 0; ii < textViews.length; ii++) {
										textViews[ii] = new TextView(NewFolderActivity.this);
										textViews[ii].setText(arrayFolders[ii]);
										textViews[ii].setTextSize(LectureNotes.textSize[dialogSize]);
									}
									
									int size = (int) (screenDensityScale * LectureNotes.textSize[dialogSize]);
									int padding2 = (int) (screenDensityScale * 5F / 18F * LectureNotes.textSize[dialogSize]);	// Padding between text and icon
									Rect thumbnailRect = new Rect(0, 0, size, size);
									int notebookCounter = 0;
									for (int ii = 0; ii < arrayFolders.length; ii++) {
										textViews[ii].setCompoundDrawablePadding(padding2);
										Bitmap coverBitmap = null;
										coverBitmap = Folder.readIconBitmapFromFile(NewFolderActivity.this, arrayFolders[ii]);
										if ((coverBitmap == null) && (notebookCounter++ < 10)) {
											coverBitmap = NotebookFolderIcon.getFolderIcon(NewFolderActivity.this, new Folder(NewFolderActivity.this, arrayFolders[ii]), useElaborateIcons);
										}
										if (coverBitmap != null) {
											Bitmap coverBitmap2 = BitmapTools.rescaleBitmap(coverBitmap, size);
											Bitmap coverBitmap3 = null;
											try {
												coverBitmap3 = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
											}
											catch (OutOfMemoryError error) {
												coverBitmap3 = null;
											}
											if (coverBitmap3 != null) {
												Canvas canvas = new Canvas(coverBitmap3);
												canvas.drawBitmap(coverBitmap2, null, thumbnailRect, bitmapFilterDither);
												BitmapDrawable drawable = new BitmapDrawable(getResources(), coverBitmap3);
												textViews[ii].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
											}
											else {
												ShapeDrawable drawable = new ShapeDrawable();
												drawable.setIntrinsicWidth(size);
												drawable.setIntrinsicHeight(size);
												drawable.setAlpha(0);
												textViews[ii].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
											}
											try {
												coverBitmap2.recycle();
											}
											catch (Exception e) {
											}
											catch (Error e) {
											}
										}
										else {
											ShapeDrawable drawable = new ShapeDrawable();
											drawable.setIntrinsicWidth(size);
											drawable.setIntrinsicHeight(size);
											drawable.setAlpha(0);
											textViews[ii].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
										}
										textViews[ii].setPadding(2 * padding, padding, 2 * padding, padding);
									}
									
									final TextView textView = new TextView(NewFolderActivity.this);
									textView.setText(R.string.newfolder_image_template_title);
									textView.setTextSize(LectureNotes.textSize[dialogSize]);
									textView.setTag("TAG_TEXTVIEW_LONG_TEXT");
									
									ListView listView = new ListView(NewFolderActivity.this);
									LinearLayout.LayoutParams listViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1F);
									listView.setLayoutParams(listViewLayoutParams);
									listView.setPadding(0, padding, 0, 0);
									listView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
									listView.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
									listView.setAdapter(new ViewAdapter(NewFolderActivity.this, textViews));
									
									ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
									final LinearLayout verticalLayout = new LinearLayout(NewFolderActivity.this);
									verticalLayout.setLayoutParams(layoutParams);
									verticalLayout.setOrientation(LinearLayout.VERTICAL);
									verticalLayout.addView(textView);
									verticalLayout.addView(listView);
									
									Communication.Builder communicationBuilder2 = new Communication.Builder(NewFolderActivity.this);
									communicationBuilder2.setCancelable(true).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id)
										{
											communicationShown = null;
											coverStyle = Folder.CoverStyle.Default;
											coverView.setDefaultCoverImageBitmap(null);
											coverView.displayImageAndDoNotDisplayLabel(false);
							    			coverView.displayImageAndDisplaySkeuomorphic(false);
							    			coverImageBitmap = null;
								    		coverImageBitmapUriString = "";
								       		NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putString(COVER_IMAGE, coverImageBitmapUriString).commit();
										}
									}).setOnCancelListener(new DialogInterface.OnCancelListener() {
										public void onCancel(DialogInterface dialog)
										{
											communicationShown = null;
											coverStyle = Folder.CoverStyle.Default;
											coverView.setDefaultCoverImageBitmap(null);
											coverView.displayImageAndDoNotDisplayLabel(false);
							    			coverView.displayImageAndDisplaySkeuomorphic(false);
							    			coverImageBitmap = null;
								    		coverImageBitmapUriString = "";
								       		NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putString(COVER_IMAGE, coverImageBitmapUriString).commit();
										}
									});
									final Communication communication2 = communicationBuilder2.create();
									communication2.setTitle(R.string.general_use_template_image);
									communication2.setView(verticalLayout);
									
									listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
										{
											communication2.dismiss();
								    		
											communicationShown = null;
											String name = arrayFolders[Math.min(Math.max(position, 0), arrayFolders.length - 1)];
											
								       		coverImageBitmap = null;
								    		coverImageBitmapUriString = "";
											File coverImageBitmapFile = ExternalStorage.getFile(NewFolderActivity.this, name, Folder.getCoverImageBitmapFilename());
											coverImageBitmapUriString = ((coverImageBitmapFile != null) && (coverImageBitmapFile.exists())) ? Uri.fromFile(coverImageBitmapFile).toString() : "";
											if (!coverImageBitmapUriString.isEmpty()) {
												
												/*	If the bitmap cannot be read, it stays null,
							        		 	 *  such that the cover style is set to Folder.CoverStyle.Default below. */
									    		
								        		Uri coverImageBitmapUri = Uri.parse(coverImageBitmapUriString);
									    		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
									    		bitmapOptions.inMutable = true;
									    		bitmapOptions.inSampleSize = 1;
									    		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
									    		try {
									    			InputStream coverImageBitmapInputStream = getContentResolver().openInputStream(coverImageBitmapUri);
									    			coverImageBitmap = BitmapFactory.decodeStream(coverImageBitmapInputStream, null, bitmapOptions);
									    			coverImageBitmapInputStream.close();
									    		}
									    		catch (FileNotFoundException e) {
													Snack.makeText(NewFolderActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
													coverImageBitmap = null;
													NotebooksBoardActivity.checkReadExternalStoragePermission(NewFolderActivity.this);
									    		}
												catch (SecurityException e) {
													Snack.makeText(NewFolderActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
													coverImageBitmap = null;
												}
									    		catch (OutOfMemoryError e) {
									    			try {
									    				Snack.makeText(NewFolderActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
									    			}
									    			catch (Exception ee) {
									    			}
									    			catch (Error ee) {
									    			}
									    			coverImageBitmap = null;
									    		}
									    		catch (Exception e) {
									    			Snack.makeText(NewFolderActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
									    			coverImageBitmap = null;
												}
									    		catch (Error e) {
									    			Snack.makeText(NewFolderActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
									    			coverImageBitmap = null;
									    		}
											}
								    		if (coverImageBitmap != null) {
									    		coverView.setDefaultCoverImageBitmap(coverImageBitmap);
												coverView.displayImageAndDoNotDisplayLabel((coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel) || (coverStyle == Folder.CoverStyle.ImageWithoutLabel));
												coverView.displayImageAndDisplaySkeuomorphic((coverStyle == Folder.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
								    		}
								    		else {
								    			coverStyle = Folder.CoverStyle.Default;
								    			coverView.setDefaultCoverImageBitmap(null);
								    			coverView.displayImageAndDoNotDisplayLabel(false);
								    			coverView.displayImageAndDisplaySkeuomorphic(false);
									    		coverImageBitmapUriString = "";
								    		}
								    		NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putString(COVER_IMAGE, coverImageBitmapUriString).commit();
											
										}
									});
									
									communicationShown = communication2;
									communication2.show();
									
								}
								else Snack.makeText(NewFolderActivity.this, R.string.newfolder_no_image_template_toast).show();
								
							}
							else if (pasteImage.isChecked()) {
								coverImageBitmap = null;
								ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData clipData = clipboardManager.getPrimaryClip();
								if (clipData != null) {
									ClipData.Item item = clipData.getItemAt(0);
									if (item != null) {
										Uri uri = item.getUri();
										if (uri != null) {
											String type = getContentResolver().getType(uri);
											if ((type != null) && ContentTools.isMimeTypeImage(type)) {
												BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
												bitmapOptions.inMutable = true;
												bitmapOptions.inSampleSize = 1;
												bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
												try {
													InputStream coverImageBitmapInputStream = getContentResolver().openInputStream(uri);
													coverImageBitmap = BitmapFactory.decodeStream(coverImageBitmapInputStream, null, bitmapOptions);
													coverImageBitmapInputStream.close();
													if (coverImageBitmap != null) coverImageBitmapUriString = uri.toString();
												}
												catch (FileNotFoundException e) {
													Snack.makeText(NewFolderActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
													coverImageBitmap = null;
													NotebooksBoardActivity.checkReadExternalStoragePermission(NewFolderActivity.this);
												}
												catch (SecurityException e) {
													Snack.makeText(NewFolderActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
													coverImageBitmap = null;
												}
												catch (OutOfMemoryError e) {
													try {
														Snack.makeText(NewFolderActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
													}
													catch (Exception ee) {
													}
													catch (Error ee) {
													}
													coverImageBitmap = null;
												}
												catch (Exception e) {
													Snack.makeText(NewFolderActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
													coverImageBitmap = null;
												}
												catch (Error e) {
													Snack.makeText(NewFolderActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
													coverImageBitmap = null;
												}
											}
										}
									}
								}
								if (coverImageBitmap == null) {
									File image = ExternalStorage.getFile(NewFolderActivity.this, "selection.png");
									if (image != null) {
										if (image.exists()) {
											BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
											bitmapOptions.inMutable = true;
											bitmapOptions.inSampleSize = 1;
											bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
											try {
												coverImageBitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), bitmapOptions);
												if (coverImageBitmap != null) coverImageBitmapUriString = Uri.fromFile(image).toString();
											}
											catch (SecurityException e) {
												Snack.makeText(NewFolderActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
											}
											catch (OutOfMemoryError e) {
												try {
													Snack.makeText(NewFolderActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
												}
												catch (Exception ee) {
												}
												catch (Error ee) {
												}
											}
											catch (Exception e) {
												Snack.makeText(NewFolderActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
											}
											catch (Error e) {
												Snack.makeText(NewFolderActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
											}
										}
										else Snack.makeText(NewFolderActivity.this, R.string.general_nothing_to_paste_toast).show();
									}
									else Snack.makeText(NewFolderActivity.this, getString(R.string.general_cannot_read_file_toast, "selection.png"), Snack.Type.Error).show();
								}

								if (coverImageBitmap != null) {
									coverView.setDefaultCoverImageBitmap(coverImageBitmap);
									coverView.displayImageAndDoNotDisplayLabel((coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel) || (coverStyle == Folder.CoverStyle.ImageWithoutLabel));
									coverView.displayImageAndDisplaySkeuomorphic((coverStyle == Folder.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
								}
								else {
									coverStyle = Folder.CoverStyle.Default;
									coverView.setDefaultCoverImageBitmap(null);
									coverView.displayImageAndDoNotDisplayLabel(false);
									coverView.displayImageAndDisplaySkeuomorphic(false);
									coverImageBitmapUriString = "";
								}
								NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putString(COVER_IMAGE, coverImageBitmapUriString).commit();
							}
							else if (importImage.isChecked()) {

								Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		                        intent.addCategory(Intent.CATEGORY_OPENABLE);
		                        intent.setType("image/*");
		                        if ((NewFolderActivity.this.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)) != null) {
		                            try {
		                                startActivityForResult(Intent.createChooser(intent, getString(R.string.general_import_image_select)), selectCoverImageActivity);
		                            } 
		                            catch (ActivityNotFoundException e1) {
		                                Snack.makeText(NewFolderActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
		                            }
		                            catch (Exception e1) {
		                                Snack.makeText(NewFolderActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
		                            }
		                            catch (Error e1) {
		                                Snack.makeText(NewFolderActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
		                            }
		                        }
		                        else {
		                        	Communication.Builder communicationBuilder2 = new Communication.Builder(NewFolderActivity.this);
		                        	communicationBuilder2.setMessage(R.string.general_image_selection_noapp_message).setCancelable(false).setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
		                    			public void onClick(DialogInterface dialog, int id)
		                    			{
		                    				communicationShown = null;
		                    				return;
		                    			}
		                    		});
		                        	Communication communication2 = communicationBuilder2.create();
		                            communication2.setTitle(R.string.general_image_selection_noapp_title);
		                            communication2.setIcon(R.drawable.ic_dialog_error_active);
		                            
		                            communicationShown = communication2;
		                    		communication2.show();
		                        }
								
							}
						}
						else {
							coverView.displayImageAndDoNotDisplayLabel((coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel) || (coverStyle == Folder.CoverStyle.ImageWithoutLabel));
							coverView.displayImageAndDisplaySkeuomorphic((coverStyle == Folder.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
						}
					}
	    			
	    		}
	    	}).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id)
	    			{
	    				communicationShown = null;
	    				return;
	    			}
	    		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
	    			public void onCancel(DialogInterface dialog)
	    			{
	    				communicationShown = null;
	    				return;
	    			}
	    		});
	    		final Communication communication = communicationBuilder.create();
				communication.setTitle(R.string.general_folder_cover);
	    			
	    		try 
				{
	    			final LayoutInflater inflater = (LayoutInflater) NewFolderActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    			
	    			final View dialogView = dialogSize == 1 ? inflater.inflate(R.layout.foldercover_small1layout, null) : (dialogSize == 2 ? inflater.inflate(R.layout.foldercover_small2layout, null) : inflater.inflate(R.layout.foldercover_layout, null));
	    			communication.setView(dialogView);
	    			
	    			unicolor = (RadioButton) dialogView.findViewById(R.id.foldercover_unicolor);
	    			image = (RadioButton) dialogView.findViewById(R.id.foldercover_image);
	    			imageHideLabel = (CheckBox) dialogView.findViewById(R.id.foldercover_image_hide_label);
	    			imageShowSkeuomorphic = (CheckBox) dialogView.findViewById(R.id.foldercover_image_show_skeuomorphic);
	    			replaceImage = (CheckBox) dialogView.findViewById(R.id.foldercover_replace_image);
	    			selectImage = (TextView) dialogView.findViewById(R.id.foldercover_select_image);
	    			useTemplateImage = (RadioButton) dialogView.findViewById(R.id.foldercover_use_template_image);
	    			pasteImage = (RadioButton) dialogView.findViewById(R.id.foldercover_paste_image);
	    			importImage = (RadioButton) dialogView.findViewById(R.id.foldercover_import_image);
	    			
	    			switch (coverStyle) {
	    			case Default:
	    				unicolor.setChecked(true);
	    				imageHideLabel.setEnabled(false);
		    			imageShowSkeuomorphic.setEnabled(false);
		    			replaceImage.setVisibility(View.GONE);
	    				break;
	    			case ImageWithSkeuomorphic:
	    				image.setChecked(true);
	    				imageShowSkeuomorphic.setChecked(true);
	    				selectImage.setVisibility(View.GONE);
	    				break;
	    			case ImageWithSkeuomorphicWithoutLabel:
	    				image.setChecked(true);
	    				imageHideLabel.setChecked(true);
	    				imageShowSkeuomorphic.setChecked(true);
	    				selectImage.setVisibility(View.GONE);
	    				break;
	    			case Image:
	    				image.setChecked(true);
	    				selectImage.setVisibility(View.GONE);
	    				break;
	    			case ImageWithoutLabel:
	    				image.setChecked(true);
	    				imageHideLabel.setChecked(true);
	    				selectImage.setVisibility(View.GONE);
	    				break;
	    			default:
	    				break;
				}
    			useTemplateImage.setEnabled(false);
    			pasteImage.setEnabled(false);
    			importImage.setEnabled(false);

    			CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			        {
			            if (!buttonView.isEnabled()) return;
			            switch (buttonView.getId())
			            {
			                case R.id.foldercover_image:
			                	if (buttonView.isChecked()) {
			                		imageHideLabel.setEnabled(true);
			                		imageShowSkeuomorphic.setEnabled(true);
			                		replaceImage.setEnabled(true);
			                		useTemplateImage.setEnabled(true);
					    			pasteImage.setEnabled(true);
					    			importImage.setEnabled(true);
			                	}
			                	else {
			                		imageHideLabel.setEnabled(false);
			                		imageShowSkeuomorphic.setEnabled(false);
			                		replaceImage.setEnabled(false);
			                		useTemplateImage.setEnabled(false);
					    			pasteImage.setEnabled(false);
					    			importImage.setEnabled(false);
					    			imageHideLabel.setChecked(false);
			                		imageShowSkeuomorphic.setChecked(false);
			                		replaceImage.setChecked(false);
			                		useTemplateImage.setChecked(true);
			                	}
			                    break;
			                    
			                case R.id.foldercover_replace_image:
			                	if (buttonView.isChecked()) {
			                		useTemplateImage.setEnabled(true);
			    	    			pasteImage.setEnabled(true);
			    	    			importImage.setEnabled(true);
			                	}
			                	else {
			                		useTemplateImage.setEnabled(false);
			    	    			pasteImage.setEnabled(false);
			    	    			importImage.setEnabled(false);
			                	}
			                	break;
			            }
			        }
			    };
			    image.setOnCheckedChangeListener(checkedListener);
			    replaceImage.setOnCheckedChangeListener(checkedListener);
	    			
	    		communicationShown = communication;
	    		communication.show();
				
		    }
			catch (InflateException e)
			{
				try 
				{
					Snack.makeText(NewFolderActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				}
				catch (Exception ee) 
				{
				}
				catch (Error ee)
				{
				}
			}
			catch (Exception e)
			{
				try
				{
					Snack.makeText(NewFolderActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				}
				catch (Exception ee)
				{
				}
				catch (Error ee)
				{
				}
			}
			catch (Error e)
			{
				try
				{
					Snack.makeText(NewFolderActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				}
				catch (Exception ee)
				{
				}
				catch (Error ee)
				{
				}
			}
			
		}
		
	}
	
	
	//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
		
	
	// Set up dialog for the first time
	
	private void setUpDialog() {
		
		coverView = (FolderCoverView) findViewById(R.id.newfolder_folder_cover_view);
		coverView.doNotHighlightWhenPressed();
		if (!useElaborateIcons) coverView.setDefaultName(name);
		coverView.setOnClickListener(onClickListener);
		coverView.setOnLongClickListener(onLongClickListener);
		
		bitmapView = (BitmapCoverWithNameView) findViewById(R.id.newfolder_bitmap_cover_view);
		bitmapView.setType(BitmapCoverWithNameView.Type.Folder);
		bitmapView.doNotHighlightWhenPressed();
		bitmapView.setOnClickListener(onClickListener);
		bitmapView.setOnLongClickListener(onLongClickListener);
		
		pathView = (TextView) findViewById(R.id.newfolder_path);
		if (path.isEmpty()) {
			String pathStringLabel = getString(R.string.general_notebooksboard) + (EditableTools.isDefaultTypefaceFakeItalic() ? "\u2006" : "");
			Spannable pathLabel = new SpannableStringBuilder(pathStringLabel);
			pathLabel.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, pathStringLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			pathView.setText(pathLabel);
		}
		else pathView.setText(path);
		pathChangeView = (TextView) findViewById(R.id.newfolder_path_change);
		pathChangeView.setOnClickListener(onClickListener);
		
		nameView = (EditText) findViewById(R.id.newfolder_name);
		nameView.setText(name);
		nameView.setSelection(name.length());
		nameView.setError(null);
		nameView.addTextChangedListener(nameViewTextWatcher);
		nameHelpView = (TextView) findViewById(R.id.newfolder_name_help);
		nameHelpView.setOnClickListener(onClickListener);
		nameTimeStampView = (TextView) findViewById(R.id.newfolder_name_time_stamp);
		nameTimeStampView.setOnClickListener(onClickListener);
		nameTimeStampView.setOnLongClickListener(onLongClickListener);
		templateView = (TextView) findViewById(R.id.newfolder_template);
		templateView.setOnClickListener(onClickListener);
		templateView.setOnLongClickListener(onLongClickListener);
		if (useDarkTheme) {
			
			try {
				if (dialogSize == 1) {
					LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
					LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
					LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
					LectureNotes.setBackgroundResource_HCICSJB(templateView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
				}
				else if (dialogSize == 2) {
					LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
					LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
					LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
					LectureNotes.setBackgroundResource_HCICSJB(templateView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
				}
				else {
					LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
					LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
					LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
					LectureNotes.setBackgroundResource_HCICSJB(templateView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
				}
			}
			catch (Exception e) {
				try {
					Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				}
	    		catch (Exception ee) {				
				}
	    		catch (Error ee) {
				}
				
				this.setResult(RESULT_CANCELED);
				finish();
				
				return;
				
			}
			catch (Error e) {
				try {
					Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				}
	    		catch (Exception ee) {				
				}
	    		catch (Error ee) {
				}
				
				this.setResult(RESULT_CANCELED);
				finish();
				
				return;
				
			}
			pathChangeView.setTextColor(LectureNotes.getColor(this, R.color.black));
			nameHelpView.setTextColor(LectureNotes.getColor(this, R.color.black));
			nameTimeStampView.setTextColor(LectureNotes.getColor(this, R.color.black));
			templateView.setTextColor(LectureNotes.getColor(this, R.color.black));
		}
		else {
			try {
				if (dialogSize == 1) {
					LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
					LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
					LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
					LectureNotes.setBackgroundResource_HCICSJB(templateView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
				}
				else if (dialogSize == 2) {
					LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
					LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
					LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
					LectureNotes.setBackgroundResource_HCICSJB(templateView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
				}
				else {
					LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
					LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
					LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
					LectureNotes.setBackgroundResource_HCICSJB(templateView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
				}
			}
			catch (Exception e) {
				try {
					Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				}
	    		catch (Exception ee) {				
				}
	    		catch (Error ee) {
				}
				
				this.setResult(RESULT_CANCELED);
				finish();
				
				return;
				
			}
			catch (Error e) {
				try {
					Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				}
	    		catch (Exception ee) {				
				}
	    		catch (Error ee) {
				}
				
				this.setResult(RESULT_CANCELED);
				finish();
				
				return;
				
			}
		}
		
		coverColorPicker = (ColorPickerView) findViewById(R.id.newfolder_cover_color_picker);
		coverColorPicker.setComponentPickers((ColorComponentPickerView) findViewById(R.id.newfolder_cover_color_picker_red), (ColorComponentPickerView) findViewById(R.id.newfolder_cover_color_picker_green), (ColorComponentPickerView) findViewById(R.id.newfolder_cover_color_picker_blue));
		coverColorPicker.setColor(coverColor);
		coverColorPicker.setOnInstantlyColorChangedListener(coverColorChangedListener);
		coverColorPickerText = (TextView) findViewById(R.id.newfolder_cover_color_picker_text);
		
		changeTimeStamp = (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) || !Folder.isNameAvailableForFolder(this, path, name)) ? SystemClock.uptimeMillis() + 1000 : 0;
		
		// Periodically check the name and display an error if it is invalid
		nameView.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				if ((communicationShown == null) && (changeTimeStamp > 0) && ((SystemClock.uptimeMillis() - changeTimeStamp) > 0)) {	// 1 second delay before displaying error
					
					if (name.isEmpty()) nameView.setError(getString(R.string.general_folder_enter_name_error));
					else if (name.equals(".")) nameView.setError(getString(R.string.general_folder_name_invalid_dot_error));
					else if (name.equals("..")) nameView.setError(getString(R.string.general_folder_name_invalid_double_dot_error));
					else if (name.contains(File.separator)) nameView.setError(getString(R.string.general_folder_name_invalid_slash_error));
					else if (!Folder.isNameAvailableForFolder(NewFolderActivity.this, path, name)) nameView.setError(getString(R.string.general_name_exists_error));
					
					changeTimeStamp = SystemClock.uptimeMillis() + 5000;	// 5 seconds until this is triggered again
					
				}
				
				if (!NewFolderActivity.this.isFinishing()) nameView.postDelayed(this, 1000);
			}
		}, 1000);
		
		return;
		
	}
	
	
	//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
		
    
    // Fill dialog with the current values

	private void fillDialog() {
		
		
		//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//
		
		
		// 1. Cover:
		
		if (useElaborateIcons) {
			coverView.setVisibility(View.GONE);
			bitmapView.setVisibility(View.VISIBLE);
			bitmapView.setDefaultCoverColor(coverColor);
			bitmapView.doNotDraw(false);
		}
		else {
			coverView.setVisibility(View.VISIBLE);
			bitmapView.setVisibility(View.GONE);
			coverView.setDefaultName(name);
			coverView.setDefaultCoverColor(coverColor);
			coverView.setDefaultCoverImageBitmap(coverImageBitmap);
			coverView.displayImageAndDoNotDisplayLabel((coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel) || (coverStyle == Folder.CoverStyle.ImageWithoutLabel));
			coverView.displayImageAndDisplaySkeuomorphic((coverStyle == Folder.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
			coverView.doNotDraw(false);
		}
		
		if (path.isEmpty()) {
			String pathStringLabel = getString(R.string.general_notebooksboard) + (EditableTools.isDefaultTypefaceFakeItalic() ? "\u2006" : "");
			Spannable pathLabel = new SpannableStringBuilder(pathStringLabel);
			pathLabel.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, pathStringLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			pathView.setText(pathLabel);
		}
		else pathView.setText(path);
		pathView.postDelayed(new Runnable() {	// This has to be delayed, since it uses the layout's widths
			@Override
			public void run() {
				LinearLayout pathLayout = (LinearLayout) NewFolderActivity.this.findViewById(R.id.newfolder_path_line);
				TextView pathPrepositionView = (TextView) NewFolderActivity.this.findViewById(R.id.newfolder_path_text);
				if ((pathLayout.getWidth() <= 0) || (pathPrepositionView.getWidth() <= 0) || (pathChangeView.getWidth() <= 0)) {	// Layout is not yet drawn
					
					if (!NewFolderActivity.this.isFinishing()) pathView.postDelayed(this, 100);
					return;
					
				}
				
				switch (dialogSize) {
				default:
					pathView.setMaxWidth(pathLayout.getWidth() - pathPrepositionView.getWidth() - (int) (10 * screenDensityScale) - pathChangeView.getWidth());
					break;
				case 2:
					pathView.setMaxWidth(pathLayout.getWidth() - pathPrepositionView.getWidth() - (int) (5 * screenDensityScale) - pathChangeView.getWidth());
					break;
				case 1:
					pathView.setMaxWidth(pathLayout.getWidth() - pathPrepositionView.getWidth() - (int) (7.5F * screenDensityScale) - pathChangeView.getWidth());
					break;
				}
			}
		}, 100);
		
		nameView.setText(name);
		nameView.setSelection(name.length());
		nameView.setError(null);
		
		selectColorsRGB = LectureNotesPrefs.getSelectColorsRGB(NewFolderActivity.this);
		LinearLayout colorPickerRGB = (LinearLayout) findViewById(R.id.newfolder_cover_color_picker_rgb);
		if (selectColorsRGB) {
			coverColorPicker.setVisibility(View.GONE);
			colorPickerRGB.setVisibility(View.VISIBLE);
			coverColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
		}
		else {
			coverColorPicker.setVisibility(View.VISIBLE);
			colorPickerRGB.setVisibility(View.GONE);
			coverColorPickerText.setText(R.string.general_cover_color);
			coverColorPickerText.setEllipsize(TextUtils.TruncateAt.END);
		}
		coverColorPicker.setColor(coverColor);
		
		changeTimeStamp = (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) || !Folder.isNameAvailableForFolder(this, path, name)) ? SystemClock.uptimeMillis() + 1000 : 0;
		
		return;
		
	}
	
	
	//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
	
    
	// Set up menu views whenever they have to be rebuilt

	private void setUpMenu() {
		
		final View.OnLongClickListener onLongClickListener = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {

				int[] location = new int[] { 0, 0};
				view.getLocationOnScreen(location);
				int gravity;
				int snackOffsetX;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					DisplayMetrics displayMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
					if (chromebookDevice) {
						gravity = Gravity.CENTER_HORIZONTAL;
						snackOffsetX = location[0] + (view.getWidth() - displayMetrics.widthPixels) / 2;
					}
					else {
						gravity = Gravity.RIGHT;
						snackOffsetX = displayMetrics.widthPixels - view.getWidth() / 2 - location[0];
					}
				}
				else {
					gravity = Gravity.RIGHT;
					snackOffsetX = getResources().getDisplayMetrics().widthPixels - view.getWidth() / 2 - location[0];
				}
				int snackOffsetY = location[1] + view.getHeight() - LectureNotes.getSnackVerticalOffset(NewFolderActivity.this);
				Snack snack = Snack.makeText(NewFolderActivity.this, view.getContentDescription(), Snack.Type.Custom);
				snack.setGravity(Gravity.TOP | gravity, snackOffsetX, snackOffsetY);
				snack.show();
				LectureNotes.updateSnackVerticalOffset(NewFolderActivity.this, snack, snackOffsetY);

				return true;		

			}

		} : null;
		
		final View.OnHoverListener onHoverListener = Build.VERSION.SDK_INT < Build.VERSION_CODES.O && chromebookDevice ? new View.OnHoverListener() {
						
			private long snackCounter = 0;
			
			@Override
			public boolean onHover(View view, MotionEvent motionEvent) {
						
				if ((motionEvent.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER || motionEvent.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) && motionEvent.getSource() == InputDevice.SOURCE_MOUSE) {
					snackCounter++;	// Any hover movement
					Snack.cancel(Snack.Type.Custom);
				}
				
				if (motionEvent.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER && motionEvent.getSource() == InputDevice.SOURCE_MOUSE) {
						
					int[] location = new int[] { 0, 0};
					view.getLocationOnScreen(location);
					int gravity;
					int snackOffsetX;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						DisplayMetrics displayMetrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
						if (chromebookDevice) {
							gravity = Gravity.CENTER_HORIZONTAL;
							snackOffsetX = location[0] + (view.getWidth() - displayMetrics.widthPixels) / 2;
						}
						else {
							gravity = Gravity.RIGHT;
							snackOffsetX = displayMetrics.widthPixels - view.getWidth() / 2 - location[0];
						}
					}
					else {
						gravity = Gravity.RIGHT;
						snackOffsetX = getResources().getDisplayMetrics().widthPixels - view.getWidth() / 2 - location[0];
					}
					final int snackOffsetY = location[1] + view.getHeight() - LectureNotes.getSnackVerticalOffset(NewFolderActivity.this);

					snackCounter++;		// Entering into view
					final Snack snack = Snack.makeText(NewFolderActivity.this, view.getContentDescription(), Snack.Type.Custom);
					snack.setGravity(Gravity.TOP | gravity, snackOffsetX, snackOffsetY);
					final long actionSnackCounter = snackCounter;
					view.postDelayed(new Runnable() {
						private final Snack actionSnack = snack;
						private final long actionSnackCounter2 = actionSnackCounter;	// Snack is shown only if there was no hover movement in between
						@Override
						public void run() {
							if ((actionSnackCounter2 == snackCounter) && (actionSnack != null)) {
								actionSnack.show();
								LectureNotes.updateSnackVerticalOffset(NewFolderActivity.this, actionSnack, snackOffsetY);
							}
						}
					}, 500);	// Show snack only if hovering for at least 500 ms

				}

				return true;

			}

		} : null;
		
		
		//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
		
		
		View customView = getActionBar().getCustomView();
		
		cancelItem = (TextView) customView.findViewById(R.id.newfolder_cancel);
		cancelItem.setOnClickListener(onClickListener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) cancelItem.setTooltipText(cancelItem.getContentDescription());
		else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) cancelItem.setOnLongClickListener(onLongClickListener);
			if (chromebookDevice) cancelItem.setOnHoverListener(onHoverListener);
		}
		createItem = (TextView) customView.findViewById(R.id.newfolder_create);
		createItem.setOnClickListener(onClickListener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createItem.setTooltipText(createItem.getContentDescription());
		else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) createItem.setOnLongClickListener(onLongClickListener);
			if (chromebookDevice) createItem.setOnHoverListener(onHoverListener);
		}
		createAndOpenItem = (TextView) customView.findViewById(R.id.newfolder_create_and_open);
		createAndOpenItem.setOnClickListener(onClickListener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createAndOpenItem.setTooltipText(createAndOpenItem.getContentDescription());
		else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) createAndOpenItem.setOnLongClickListener(onLongClickListener);
			if (chromebookDevice) createAndOpenItem.setOnHoverListener(onHoverListener);
		}
		boolean invalidName = (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator) || !Folder.isNameAvailableForFolder(NewFolderActivity.this, path, name)) ? true : false;
		createItem.setEnabled(!invalidName);
		createAndOpenItem.setEnabled(!invalidName);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
			createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName ? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
		}
		else
		{
			createItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
			createAndOpenItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, (invalidName ? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled) : (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger))), null, null, null);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) createAndOpenItem.setVisibility(getResources().getConfiguration().screenWidthDp >= 500 ? View.VISIBLE : View.GONE);
		if (useDarkTheme)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) cancelItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, R.drawable.ic_menu_cancel_dark), null, null, null);
			else cancelItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(NewFolderActivity.this, R.drawable.ic_menu_search_cancel_dark), null, null, null);
		}
		
		customMenuItemsSet = true;
		
		return;
		
	}
    
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
    
	
	// Activity creation
	
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
        if (useDarkTheme) setTheme(R.style.Theme_Holo_Dark_Black);
        
    	dialogSize = LectureNotesPrefs.getDialogSize(this);
		try 
		{
			if (dialogSize == 1) setContentView(R.layout.newfolder_small1layout);
			else if (dialogSize == 2) setContentView(R.layout.newfolder_small2layout);
			else setContentView(R.layout.newfolder_layout);
		}
		catch (InflateException e)
		{
			try 
			{
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}
			catch (Exception ee) 
			{
			}
			catch (Error ee)
			{
			}
			
			NewFolderActivity.this.setResult(RESULT_CANCELED);
			finish();
			
        	return;
		}
		catch (Exception e)
		{
			try
			{
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}
			catch (Exception ee)
			{
			}
			catch (Error ee)
			{
			}
			
			NewFolderActivity.this.setResult(RESULT_CANCELED);
			finish();
			
        	return;
			
		}
		catch (Error e)
		{
			try
			{
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}
			catch (Exception ee)
			{
			}
			catch (Error ee)
			{
			}
			
			NewFolderActivity.this.setResult(RESULT_CANCELED);
			finish();
			
        	return;
			
		}
        
        switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {		// This defines portrait or landscape
		case Portrait:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Landscape:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case ReversePortrait:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		case ReverseLandscape:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		default:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;
		}
        String title = this.getTitle().toString();
        initialTitle = title;
		this.setTitle(LectureNotesPrefs.getHideAppName(this) ? title.replace(appNameToHide, "") : title.replace(appName, appName + " (Trial Version)"));
    	if (LectureNotesPrefs.getKeepScreenOn(this)) this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) setShowWhenLocked(true);
    		else this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    	}
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) getActionBar().setHomeButtonEnabled(true);
    	
    	path = "";
    	name = "Folder";
		coverColor = LectureNotes.getColor(this, R.color.folder_cover_cover_red);
		useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);
        
    	screenDensityScale = getResources().getDisplayMetrics().density;
 
        setUpDialog();
        
		return;
		
    }
    
    
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
    
    
    // Activity pause
    
    @Override
    public void onPause()
    {    
        super.onPause();
        
        if (communicationShown != null) {
			communicationShown.dismiss();
			communicationShown = null;
		}
        
		if (advancement != null) {
			advancement.dismiss();
			advancement = null;
		}
		
		if (useElaborateIcons) {
			bitmapView.doNotDraw(true);
			if (isFinishing()) bitmapView.destroy();
		}
		else {
			coverView.doNotDraw(true);
			coverView.setDefaultCoverImageBitmap(null);
			if (isFinishing()) coverView.destroy();
		}
        
        NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putString(PATH, path).putString(NAME, name).putInt(COVER_COLOR, coverColor).commit();
        switch (coverStyle) {
		case Default:
			NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putInt(COVER_STYLE, 0).commit();
			break;
		case ImageWithSkeuomorphic:
			NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putInt(COVER_STYLE, 96).commit();
			break;
		case ImageWithSkeuomorphicWithoutLabel:
			NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putInt(COVER_STYLE, 97).commit();
			break;
		case Image:
			NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putInt(COVER_STYLE, 98).commit();
			break;
		case ImageWithoutLabel:
			NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putInt(COVER_STYLE, 99).commit();
			break;
		default:
			break;
		}
        
        changeTimeStamp = 0;
        
        return;
        
    }
    
    
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
    
    
    // Configuration change
    
    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        
    	if (nameView == null) return;
    	
    	if (customMenuItemsSet) setUpMenu();
		
    	if (popupMenuShown != null) {
    		PopupMenu temp = popupMenuShown;
			try {
				temp.dismiss();
				popupMenuShown = temp;
				temp.show();
			}
			catch (Exception e) {				
				popupMenuShown = null;
			}
			catch (Error e) {
				popupMenuShown = null;
			}
		}
    	
        return;
        
    }
    
    
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
    
	
	// Activity resuming
    
    @SuppressWarnings("resource")
	@Override
    public void onResume()
    {
        super.onResume();
        
        int dialogSize2 = dialogSize;
        
        dialogSize = LectureNotesPrefs.getDialogSize(this);
		switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {		// This defines portrait or landscape
		case Portrait:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Landscape:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case ReversePortrait:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		case ReverseLandscape:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		default:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;
		}
		this.setTitle(LectureNotesPrefs.getHideAppName(this) ? initialTitle.replace(appNameToHide, "") : initialTitle.replace(appName, appName + " (Trial Version)"));
        if (LectureNotesPrefs.getKeepScreenOn(this)) this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) setShowWhenLocked(true);
    		else this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    	}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) getActionBar().setHomeButtonEnabled(true);
        
        chromebookDevice = getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean("LectureNotes:chromebookDevice", false);
        
        path = this.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(PATH, path);
	    name = this.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(NAME, name);
	    coverColor = this.getSharedPreferences(appName, Context.MODE_PRIVATE).getInt(COVER_COLOR, coverColor);
        switch (this.getSharedPreferences(appName, Context.MODE_PRIVATE).getInt(COVER_STYLE, 0)) {
		default:
		case 0:
			coverStyle = Folder.CoverStyle.Default;
			break;
		case 96:
			coverStyle = Folder.CoverStyle.ImageWithSkeuomorphic;
			break;
		case 97:
			coverStyle = Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel;
			break;
		case 98:
			coverStyle = Folder.CoverStyle.Image;
			break;
		case 99:
			coverStyle = Folder.CoverStyle.ImageWithoutLabel;
			break;
		}
        coverImageBitmap = null;
        coverImageBitmapUriString = "";
        if ((coverStyle == Folder.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel) || (coverStyle == Folder.CoverStyle.Image) || (coverStyle == Folder.CoverStyle.ImageWithoutLabel)) {
    		coverImageBitmapUriString = this.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(COVER_IMAGE, coverImageBitmapUriString);
        	if (!coverImageBitmapUriString.isEmpty()) {
        		
        		/*	If the bitmap cannot be read, it stays null,
        		 *  such that the cover style is set to Folder.CoverStyle.Default below. */
	    		
        		Uri coverImageBitmapUri = Uri.parse(coverImageBitmapUriString);
	    		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	    		bitmapOptions.inMutable = true;
	    		bitmapOptions.inSampleSize = 1;
	    		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    		try {
	    			InputStream coverImageBitmapInputStream = getContentResolver().openInputStream(coverImageBitmapUri);
	    			coverImageBitmap = BitmapFactory.decodeStream(coverImageBitmapInputStream, null, bitmapOptions);
	    			coverImageBitmapInputStream.close();
	    		}
	    		catch (FileNotFoundException e) {
					Snack.makeText(NewFolderActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
					coverImageBitmap = null;
					NotebooksBoardActivity.checkReadExternalStoragePermission(NewFolderActivity.this);
	    		}
				catch (SecurityException e) {
					Snack.makeText(NewFolderActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
					coverImageBitmap = null;
				}
	    		catch (OutOfMemoryError e) {
	    			try {
	    				Snack.makeText(NewFolderActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
	    			}
	    			catch (Exception ee) {
	    			}
	    			catch (Error ee) {
	    			}
	    			coverImageBitmap = null;
	    		}
	    		catch (Exception e) {
	    			Snack.makeText(NewFolderActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
	    			coverImageBitmap = null;
				}
	    		catch (Error e) {
	    			Snack.makeText(NewFolderActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
	    			coverImageBitmap = null;
	    		}
        	}
	    	if (coverImageBitmap == null) {
	    		coverStyle = Folder.CoverStyle.Default;
	    		coverImageBitmapUriString = "";
	    	}
    	}
        useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);
        
        fillDialog();
        
        if (customMenuItemsSet) setUpMenu();
        
        if (dialogSize != dialogSize2) {
			Intent intent = new Intent(this, NewFolderActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	try {
     			startActivity(intent);
     			overridePendingTransition(0, 0);
     		}
     		catch (Exception e)
     		{
        		Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
     		}
        	catch (Error e)
        	{
        		Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
        	}
		}
        
		return;
		
	}
    
    
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
    
	
	// Activity results for other activities
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case selectCoverImageActivity:
            if (resultCode == Activity.RESULT_OK) {
            	Uri coverImageBitmapUri = null;
                if (data != null) {
                	coverImageBitmapUri = ContentTools.replaceProblematicUri(data.getData());
                }
                if (coverImageBitmapUri != null) {
                	coverImageBitmap = null;
                	BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                	bitmapOptions.inMutable = true;
                	bitmapOptions.inSampleSize = 1;
                	bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                	try {
                		InputStream coverImageBitmapInputStream = getContentResolver().openInputStream(coverImageBitmapUri);
                		coverImageBitmap = BitmapFactory.decodeStream(coverImageBitmapInputStream, null, bitmapOptions);
                		coverImageBitmapInputStream.close();
                	}
                	catch (FileNotFoundException e) {
    					Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
    					coverImageBitmap = null;
    					NotebooksBoardActivity.checkReadExternalStoragePermission(NewFolderActivity.this);
                	}
                	catch (SecurityException e) {
						Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
						coverImageBitmap = null;
                	}
                	catch (OutOfMemoryError e) {
                		try {
                			Snack.makeText(this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
                		}
                		catch (Exception ee) {
                		}
                		catch (Error ee) {
                		}
                		coverImageBitmap = null;
                	}
                	catch (Exception e) {
                		Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                		coverImageBitmap = null;
    				}
                	catch (Error e) {
                		Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
                		coverImageBitmap = null;
                	}
                	if (coverImageBitmap != null) {
                		coverView.setDefaultCoverImageBitmap(coverImageBitmap);
                		coverView.displayImageAndDoNotDisplayLabel((coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel) || (coverStyle == Folder.CoverStyle.ImageWithoutLabel));
    					coverView.displayImageAndDisplaySkeuomorphic((coverStyle == Folder.CoverStyle.ImageWithSkeuomorphic) || (coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel));
    					coverImageBitmapUriString = coverImageBitmapUri.toString();
                	}
                	else {
                		coverStyle = Folder.CoverStyle.Default;
                		coverView.setDefaultCoverImageBitmap(null);
                		coverImageBitmapUriString = "";
                    	this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putInt(COVER_STYLE, 0).commit();
                	}
                }
                else {
                	coverStyle = Folder.CoverStyle.Default;
                	coverView.setDefaultCoverImageBitmap(null);
                	coverImageBitmapUriString = "";
                	this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putInt(COVER_STYLE, 0).commit();
                }
                this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putString(COVER_IMAGE, coverImageBitmapUriString).commit();
            }
        	else if (resultCode == Activity.RESULT_CANCELED) {
				Snack.makeText(this, R.string.general_import_image_cancel_toast).show();
                coverStyle = Folder.CoverStyle.Default;
		    	this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putInt(COVER_STYLE, 0).commit();
            }
            break;
        default:
            break;
		}
		return;
	}
    
    
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
    
    
    // Options menu selection
    
    @SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
    	if (nameView == null) return false;
    	
    	switch (item.getItemId())
    	{
    	case android.R.id.home:
    		if (LectureNotesPrefs.getUseAppPopupMenu(this)) {
    			
    			View contentView = findViewById(android.R.id.home);
    			if (contentView == null) {
    				int actionBarHeight = this.getActionBar().getHeight();
    				int screenX = getSharedPreferences(appName, Context.MODE_PRIVATE).getInt("NotebookContent:screenOffsetX", -1);
    				int screenY = getSharedPreferences(appName, Context.MODE_PRIVATE).getInt("NotebookContent:screenOffsetY", -1);
    				contentView = new View(this);
    				contentView.layout(0, 0, (screenX != -1) ? (screenX + 1) : 1, (screenY != -1) ? screenY : actionBarHeight);
    			}
    			try {
    				PopupMenu popupMenu = new PopupMenu(this, contentView);
    				Menu menu = popupMenu.getMenu();
    				popupMenu.getMenuInflater().inflate(R.menu.general_apppopupmenu, menu);
    				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
    					@Override
						public boolean onMenuItemClick(MenuItem menuItem) {
    						popupMenuShown = null;
    						if (nameView == null) return false;
    						switch (menuItem.getItemId()) {
    						case R.id.general_apppopup_back:
    					    	NewFolderActivity.this.setResult(RESULT_CANCELED);
    					    	NewFolderActivity.this.finish();
    					    	break;
    						case R.id.general_apppopup_notebooksboard:
    							NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putString("NotebooksBoard:folder", "").commit();
    							Intent intent = new Intent(NewFolderActivity.this, NotebooksBoardActivity.class);
    							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    							try {
    								startActivity(intent);
    							}
    							catch (Exception e)
    							{
    								Snack.makeText(NewFolderActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
    							}
    							catch (Error e)
    							{
    								Snack.makeText(NewFolderActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
    							}
    							break;
    						case R.id.general_apppopup_folder:
    							Intent intent2 = new Intent(NewFolderActivity.this, NotebooksBoardActivity.class);
    							intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    							try {
    								startActivity(intent2);
    							}
    							catch (Exception e)
    							{
    								Snack.makeText(NewFolderActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
    							}
    							catch (Error e)
    							{
    								Snack.makeText(NewFolderActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
    							}
    							break;
    						case R.id.general_apppopup_folder1:
    						case R.id.general_apppopup_folder2:
    							String newFolder = NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).getString("NotebooksBoard:folder", "");
    							int indexLastSlash1 = newFolder.lastIndexOf(File.separator);
    							String path1 = (indexLastSlash1 == -1) ? "" : newFolder.substring(0, indexLastSlash1);
			    				if (menuItem.getItemId() == R.id.general_apppopup_folder1) NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putString("NotebooksBoard:folder", path1).commit();
    							else {
    								int indexLastSlash2 = path1.lastIndexOf(File.separator);
    								String path2 = (indexLastSlash2 != -1) ? path1.substring(0, indexLastSlash2) : "";
			    					NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putString("NotebooksBoard:folder", path2).commit();
			    				}
    							Intent intent3 = new Intent(NewFolderActivity.this, NotebooksBoardActivity.class);
    							intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    							try {
    								startActivity(intent3);
    							}
    							catch (Exception e)
    							{
    								Snack.makeText(NewFolderActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
    							}
    							catch (Error e)
    							{
    								Snack.makeText(NewFolderActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
    							}
    							break;
    						}
    						return true;
						}
					});
    				String selectedFolder = NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).getString("NotebooksBoard:folder", "");
    				if (!selectedFolder.isEmpty()) {
    					int indexLastSlash = selectedFolder.lastIndexOf(File.separator);
    					String folder1Unchopped = (indexLastSlash == -1) ? selectedFolder : selectedFolder.substring(indexLastSlash + 1);
    					String folder1 = (folder1Unchopped.length() > 34) ? (folder1Unchopped.substring(0, 32) + "\u2026") : folder1Unchopped;
    					menu.findItem(R.id.general_apppopup_folder).setTitle(getString(R.string.general_apppopup_folder_label, folder1));
    					if (indexLastSlash != -1) {
    						String path1Unchopped = selectedFolder.substring(0, indexLastSlash);
    						int indexLastSlash2 = path1Unchopped.lastIndexOf(File.separator);
    						String folder2Unchopped = (indexLastSlash2 == -1) ? path1Unchopped : path1Unchopped.substring(indexLastSlash2 + 1);
    						String folder2 = (folder2Unchopped.length() > 34) ? (folder2Unchopped.substring(0, 32) + "\u2026") : folder2Unchopped;
    						menu.findItem(R.id.general_apppopup_folder1).setTitle(getString(R.string.general_apppopup_folder_label, folder2));
    						if (indexLastSlash2 != -1) {
    							String path2Unchopped = path1Unchopped.substring(0, indexLastSlash2);
    							int indexLastSlash3 = path2Unchopped.lastIndexOf(File.separator);
    							String folder3Unchopped = (indexLastSlash3 == -1) ? path2Unchopped : path2Unchopped.substring(indexLastSlash3 + 1);
    							String folder3 = (folder3Unchopped.length() > 34) ? (folder3Unchopped.substring(0, 32) + "\u2026") : folder3Unchopped;
    							menu.findItem(R.id.general_apppopup_folder2).setTitle(getString(R.string.general_apppopup_folder_label, folder3));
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
    					menu.findItem(R.id.general_apppopup_folder).setVisible(false).setEnabled(false);
    					menu.findItem(R.id.general_apppopup_folder1).setVisible(false).setEnabled(false);
    					menu.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
    				}
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    					if (popupMenuShown != null) {
    						try {
    							popupMenuShown.dismiss();
    						}
    						catch (Exception e) {				
    						}
    						catch (Error e) {
    						}
    						popupMenuShown = null;
    					}
    					popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
    						@Override
							public void onDismiss(PopupMenu arg0) {
    							popupMenuShown = null;
    						}
    					});
    					popupMenuShown = popupMenu;
    				}
    				popupMenu.show();
    			}
    			catch (Exception e) {
    			}
    			catch (Error e) {
    			}
    		}
    		else {
				Snack.makeText(this, R.string.general_no_function_assigned_toast).show();
			}
			return true;
			
		case R.id.general_general_settings:
			
	    	NewFolderActivity.this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString", "").putInt("LectureNotesPrefs:searchSelectionStart", 0).putInt("LectureNotesPrefs:searchSelectionEd", 0).commit();
	    	try 
			{
			    this.startActivity(new Intent(this, (useDarkTheme ? LectureNotesPrefsDark.class : LectureNotesPrefs.class)));
			}
			catch (Exception e)
			{
				Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
		  	}
	    	catch (Error e)
	    	{
	    		Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
	    	}
			return true;
			
		case R.id.general_about:
			
			try
	        {
				this.startActivity(new Intent(this, AboutActivity.class));
	        }
	        catch (Exception e)
	        {
	        	Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
	        }
			catch (Error e)
			{
				Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
			}
			return true;
			
		case R.id.general_help:
			
			this.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putString("HelpActivity:location", "notebooks_board").commit();
			try
	        {
				this.startActivity(new Intent(this, HelpActivity.class));
	        }
	        catch (Exception e)
	        {
	        	Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
	        }
			catch (Error e)
			{
				Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
			}
			return true;
			
		default:
			return false;
		}
    }
    
    
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
    
    
    // Option menu creation

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        
        try 
        {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.general_menu, menu);
        }
        catch (InflateException e)
        {
        	try 
        	{
        		Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
        	}
        	catch (Exception ee) 
            {
            }
            catch (Error ee)
            {
            }
        	
        	this.setResult(RESULT_CANCELED);
			finish();			
			
			return false;
        }
        catch (Exception e)
        {
        	try
        	{
        		Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
        	}
        	catch (Exception ee)
            {
            }
            catch (Error ee)
            {
            }
        	
        	this.setResult(RESULT_CANCELED);
			finish();
			
			return false;
        }
    	catch (Error e)
        {
        	try
        	{
        		Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
        	}
        	catch (Exception ee)
            {
            }
            catch (Error ee)
            {
            }
        	
        	this.setResult(RESULT_CANCELED);
			finish();
			
			return false;
        }
        
    	try
        {
	    	ActionBar actionBar = this.getActionBar();
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) actionBar.setCustomView(R.layout.newfoldermenu_layout);
	    	else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) actionBar.setCustomView(R.layout.newfoldermenu_icsjblayout);
	    	else actionBar.setCustomView(R.layout.newfoldermenu_hclayout);
	    	actionBar.setDisplayShowCustomEnabled(true);
		}
		catch (InflateException e)
    	{
			try 
			{
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}
			catch (Exception ee) 
			{
			}
			catch (Error ee)
			{
			}				
			
			this.finish();
			
			return false;
    	}
    	catch (Exception e)
    	{
			try 
			{
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}
			catch (Exception ee) 
			{
			}
			catch (Error ee)
			{
			}				
			
			this.finish();
			
			return false;
    	}
    	catch (Error e)
    	{
			try 
			{
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}
			catch (Exception ee) 
			{
			}
			catch (Error ee)
			{
			}				
			
			this.finish();
			
			return false;
    	}
	    
    	setUpMenu();
    	
    	return true;
    }
    
    
    //\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\//\\
    
    
    // AsyncTask that saves the selected bitmap for the new folder in background and finishes the activity afterwards.
    
    private class WriteCoverImageBitmap extends AsyncTask<Integer,Void,Boolean> {
    
    private final Folder folder;
    
    WriteCoverImageBitmap(Folder folder) {
    	this.folder = folder;
    }
    
    @Override    
	public Boolean doInBackground(Integer... dummy) {
    	
		folder.writeCoverImageBitmapToFileNoSnack(coverImageBitmap);
		if (advancement != null) advancement.sleep();
		
		return true;
		
    }
       
    @Override 
	public void onPostExecute(Boolean dummy) {
    	
    	if (advancement != null) advancement.dismiss();
    	advancement = null;
    	
    	// Whether the cover image bitmap has been written successfully is not checked
    	
    	NewFolderActivity.this.setResult(RESULT_OK);
		NewFolderActivity.this.finish();
    	
    	return;
    	
    }
      
    }
    
    
}
