/*
 * Keeps a queue of up to thirty pending launcher shortcuts in the app's private preferences, and
 * answers the launcher's create-shortcut request with the entry at the head of that queue.
 * addShortcut pushes a type and path onto the front of the queue. onCreate reads the head slot,
 * checks that the notebook or folder it names still exists, draws a cover icon scaled to the
 * launcher's icon size, and returns the shortcut intent. removeShortcut then drops the head, so
 * the next request gets the next entry, and its count drives a notice about shortcuts still
 * waiting. When the head is empty or its target is gone, a generic quick-notebook shortcut is
 * returned instead.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

public class NotebookFolderShortcutActivity extends Activity {
	private static final boolean log = false;
	private static final String TAG = "LectureNotes";
	/**
	 * Name of the private preferences file that holds the shortcut queue.
	 */
	private static final String appName = "LectureNotes";


	/**
	 * Key prefix for the type of each queue slot. Slot 0 uses the bare key, and slot i appends i,
	 * as built by number.
	 */
	static final public String SHORTCUT_TYPE = "NotebookFolderShortcut:shortcutType";
	static final public int INVALID_SHORTCUT = -1;
	static final public int NOTEBOOK_SHORTCUT = 0;
	static final public int NOTEBOOK_QUICKNOTE_SHORTCUT = 1;
	static final public int NOTEBOOK_PAGE_SHORTCUT = 2;
	static final public int FOLDER_SHORTCUT = 3;

	/**
	 * Key prefix for each slot's path string, numbered the same way as SHORTCUT_TYPE. An empty
	 * string marks an empty slot.
	 */
	static final public String SHORTCUT_EXTRA = "NotebookFolderShortcut:shortcutExtra";
	/**
	 * Turns on bitmap filtering and dithering so the downscaling draws below stay smooth.
	 */
	final private Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

	/**
	 * Maps a slot index to its key suffix. 0 gives the empty string, so the head slot is the plain
	 * key that onCreate reads, and 5 gives "5".
	 */
	private static String number(int index) {
		if (index == 0)
			return "";
		else
			return Integer.toString(index);
	}

	/**
	 * Pushes an entry onto the front of the queue. Stored slots 0 to 28 are read into positions 1
	 * to 29 behind the new entry, so whatever sat in slot 29 is lost. Duplicate paths are then
	 * cleared, keeping the earliest copy, which is the newest. Empty or invalid entries are
	 * squeezed out, and all thirty slots are rewritten with INVALID_SHORTCUT and "" padding the
	 * tail.
	 */
	public static void addShortcut(Context ctx,int type,String extra) {
		SharedPreferences prefs = ctx.getSharedPreferences(appName,Activity.MODE_PRIVATE);
		int n = 30;
		int[] types = new int[n];
		String[] extras = new String[n];
		types[0] = type;
		extras[0] = extra;
		// Position i holds stored slot i-1, hence number(i-1).
		for (int i=1;i<n;i++) {
			types[i] = prefs.getInt(SHORTCUT_TYPE+number(i-1),INVALID_SHORTCUT);
			extras[i] = prefs.getString(SHORTCUT_EXTRA+number(i-1),"");
		}
		// A later equal path is cleared rather than removed, so positions stay fixed until the
		// compaction pass. Two empty paths also count as equal, and both end up dropped as empties
		// anyway.
		for (int i=0;i<n-1;i++) {
			for (int j=i+1;j<n;j++) {
				if (extras[j].equals(extras[i])) {
					types[j] = INVALID_SHORTCUT;
					extras[j] = "";
				}
			}
		}
		SharedPreferences.Editor editor = prefs.edit();
		// j runs ahead of i, skipping cleared entries, so slot i gets the i-th surviving entry.
		// Once j passes the end, every remaining slot is written as empty. Example: surviving
		// entries at positions 0 and 3 land in slots 0 and 1, and slots 2 to 29 are blanked.
		for (int i=0,j=0;i<n;i++,j++) {
			while ((j < n) && ((types[j] == INVALID_SHORTCUT) || (extras[j].isEmpty()))) j++;
			editor.putInt(SHORTCUT_TYPE+number(i),(j<n)? types[j] : INVALID_SHORTCUT);
			editor.putString(SHORTCUT_EXTRA+number(i),(j<n)? extras[j] : "");
		}
		// commit writes synchronously, so a following read of these preferences sees the new head.
		editor.commit();
	}

	/**
	 * Drops the head of the queue. Slots 1 to 29 are read into positions 0 to 28 and position 29
	 * is blanked. The same dedupe and compaction as in addShortcut then rewrite all thirty slots.
	 * Returns 0, 1 or 2: how many of the first two shifted positions still hold a valid entry
	 * after deduplication, checked in order so that an empty position 0 yields 0.
	 */
	public static int removeShortcut(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(appName,Activity.MODE_PRIVATE);
		int n = 30;
		int[] types = new int[n];
		String[] extras = new String[n];
		for (int i=0;i<n-1;i++) {
			types[i] = prefs.getInt(SHORTCUT_TYPE+number(i+1),INVALID_SHORTCUT);
			extras[i] = prefs.getString(SHORTCUT_EXTRA+number(i+1),"");
		}
		types[n-1] = INVALID_SHORTCUT;
		extras[n-1] = "";
		for (int i=0;i<n-1;i++) {
			for (int j=i+1;j<n;j++) {
				if (extras[j].equals(extras[i])) {
					types[j] = INVALID_SHORTCUT;
					extras[j] = "";
				}
			}
		}
		SharedPreferences.Editor editor = prefs.edit();
		for (int i=0,j=0;i<n;i++,j++) {
			while ((j < n) && ((types[j] == INVALID_SHORTCUT) || (extras[j].isEmpty()))) j++;
			editor.putInt(SHORTCUT_TYPE+number(i),(j<n)? types[j] : INVALID_SHORTCUT);
			editor.putString(SHORTCUT_EXTRA+number(i),(j<n)? extras[j] : "");
		}
		editor.commit();
		// ret is read from the arrays, which the compaction loop leaves untouched. It cannot
		// exceed two because only the first two positions are checked.
		int ret = 0;
		if ((types[0] != INVALID_SHORTCUT) && !extras[0].isEmpty()) {
			ret++;
			if ((types[1] != INVALID_SHORTCUT) && !extras[1].isEmpty()) 
				ret++;
		}
		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			// Only the create-shortcut action is answered. Any other action, or a missing intent,
			// returns RESULT_CANCELED.
			if ((action != null) && (action.equals(Intent.ACTION_CREATE_SHORTCUT))) {
		        // Fully qualified name of the main activity. It serves both as the target class
		        // and as the extra key under which the stored path is passed.
		        String openExtra = getPackageName()+".LectureNotes";
				Intent shortcutIntent = null;
				// Reads the head slot of the queue through the bare keys. A missing entry yields
				// INVALID_SHORTCUT and leads to the quick-notebook fallback.
				int shType = getSharedPreferences(appName,Activity.MODE_PRIVATE).getInt(SHORTCUT_TYPE,INVALID_SHORTCUT);
				String shExtra = getSharedPreferences(appName,Activity.MODE_PRIVATE).getString(SHORTCUT_EXTRA,"");
				switch (shType) {
					case NOTEBOOK_SHORTCUT: 
						// If the notebook no longer exists, shortcutIntent stays null and the
						// fallback below is used.
						if (Notebook.isNotebook(this,shExtra)) {
							Notebook notebook = new Notebook(this,shExtra);
							shortcutIntent = new Intent(Intent.ACTION_MAIN);
							shortcutIntent.setClassName(this,openExtra);
							shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							shortcutIntent.putExtra(openExtra,shExtra);
							shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							// Wrapper intent handed back to the launcher. The intent built above
							// becomes its EXTRA_SHORTCUT_INTENT, and shortcutIntent is later
							// replaced by this wrapper.
							Intent intentRet = new Intent();
							intentRet.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
							intentRet.putExtra(Intent.EXTRA_SHORTCUT_NAME, notebook.getBaseName());

							// Build a bitmap
							try {
								boolean useProfilePic = LectureNotesPrefs.getUseElaborateIcons(this);
								// Covers are drawn 200 wide. The plain cover is 280 high and the
								// elaborate one square, so eh carries the aspect ratio into the
								// later scaling.
								final int base_ = 200;

								View fcv;
								int eh;
								if (useProfilePic) {
									BitmapCoverWithNameView fcv2 = new BitmapCoverWithNameView(this,1f,0f);
									fcv = fcv2;
									fcv2.setNotebook(notebook);
									fcv2.doNotDrawBackground();
									eh = base_;
								} else {
									NotebookCoverView fcv2 = new NotebookCoverView(this);
									fcv = fcv2;
									fcv2.setNotebook(notebook);
									fcv2.doNotDrawBackground();
									fcv2.doNotDrawNumberOfPages();
									fcv2.setTextSize(1f);
									eh = 280;
								}
								fcv.setLayoutParams(new ViewGroup.LayoutParams(base_,eh));
								// The view is never attached to a window, so layout must be called
								// by hand to give it a size before draw.
								fcv.layout(0,0,base_,eh);

								Bitmap bmp2 = Bitmap.createBitmap(base_,eh,Bitmap.Config.ARGB_8888);
								fcv.draw(new Canvas(bmp2));

								// Releases the view's resources once its pixels are in bmp2.
								if (useProfilePic)
									((BitmapCoverWithNameView)fcv).destroy();
								else
									((NotebookCoverView)fcv).destroy();

								// Then by halving it, this one in right size.
								Bitmap bmp = Bitmap.createBitmap(base_/2,eh/2,Bitmap.Config.ARGB_8888);
								// The cover is drawn at double size, then filtered down to 100 by
								// eh/2, which smooths edges and text before the final scaling.
								Canvas c = new Canvas(bmp);
								Rect r0 = new Rect(0,0,base_,eh),r1 = new Rect(0,0,base_/2,eh/2);
								c.drawBitmap(bmp2,r0,r1,bitmapFilterDither);
								bmp2.recycle();

								// Scale to 70/72 of the launcher icon size, centered.
								final ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
								int lw = activityManager.getLauncherLargeIconSize();
								int lh = activityManager.getLauncherLargeIconSize();
								// The cover takes 70/72 of the icon height, leaving a thin margin,
								// and its width follows the cover's aspect ratio.
								int low = (int)((float)lh/72f*70);
								r0.set(0,0,base_/2,eh/2);
								// bw and bh are the total horizontal and vertical margins, split
								// evenly between both sides. Example with a 144-pixel icon and the
								// plain cover: low is 140 and the width is 140/280*200 = 100, so
								// bw is 44, bh is 4 and r1 is (22,2,122,142). The square cover
								// gives (2,2,142,142).
								int bw = lw-(int)((float)low/eh*base_);
								int bh = lh-low;
								r1.set(bw/2,bh/2,lw-bw/2,lh-bh/2);

								bmp2 = Bitmap.createBitmap(lw,lh,Bitmap.Config.ARGB_8888);
								new Canvas(bmp2).drawBitmap(bmp,r0,r1,bitmapFilterDither);
								bmp.recycle();
								intentRet.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp2);
							}
							catch (Exception e) {
								// A failure while drawing leaves the name and target already set
								// and falls back to a resource icon. Error is caught as well, so
								// an OutOfMemoryError during bitmap allocation is handled the same
								// way.
								intentRet.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,R.mipmap.ic_launcher1));
							}
							catch (java.lang.Error e) {
								intentRet.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,R.mipmap.ic_launcher1));
							}
							// Replacing shortcutIntent with the wrapper also marks this case as
							// handled for the null check further down.
							shortcutIntent = intentRet;
						}
						break;
					case NOTEBOOK_QUICKNOTE_SHORTCUT:
						// The notebook path is the stored string without its last two characters,
						// and it is used only for the existence check and the cover. The full
						// string is still passed on as the extra.
						if (Notebook.isNotebook(this,shExtra.substring(0,shExtra.length()-2))) {
							Notebook notebook = new Notebook(this,shExtra.substring(0,shExtra.length()-2));
							shortcutIntent = new Intent(Intent.ACTION_MAIN);
							shortcutIntent.setClassName(this,openExtra);
							shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							shortcutIntent.putExtra(openExtra,shExtra);
							shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Intent intentRet = new Intent();
							intentRet.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
							intentRet.putExtra(Intent.EXTRA_SHORTCUT_NAME, notebook.getBaseName());

							// Build a bitmap
							try {
								boolean useProfilePic = LectureNotesPrefs.getUseElaborateIcons(this);
								final int base_ = 200;

								View fcv;
								int eh;

								if (useProfilePic) {
									BitmapCoverWithNameView fcv2 = new BitmapCoverWithNameView(this,1f,0f);
									fcv2.setNotebook(notebook);
									fcv2.doNotDrawBackground();
									fcv = fcv2;
									eh = base_;
								} else {
									NotebookCoverView fcv2 = new NotebookCoverView(this);
									fcv2.setNotebook(notebook);
									fcv2.doNotDrawBackground();
									fcv2.doNotDrawNumberOfPages();
									fcv2.setTextSize(1f);
									fcv = fcv2;
									eh = 280;
								}
								fcv.setLayoutParams(new ViewGroup.LayoutParams(base_,eh));
								fcv.layout(0,0,base_,eh);

								Bitmap bmp2 = Bitmap.createBitmap(base_,eh,Bitmap.Config.ARGB_8888);
								fcv.draw(new Canvas(bmp2));

								if (useProfilePic)
									((BitmapCoverWithNameView)fcv).destroy();
								else
									((NotebookCoverView)fcv).destroy();

								// Then by halving it, this one in right size.
								Bitmap bmp = Bitmap.createBitmap(base_/2,eh/2,Bitmap.Config.ARGB_8888);
								Canvas c = new Canvas(bmp);
								Rect r0 = new Rect(0,0,base_,eh),r1 = new Rect(0,0,base_/2,eh/2);
								c.drawBitmap(bmp2,r0,r1,bitmapFilterDither);
								bmp2.recycle();

								// Scale to 70/72 of the launcher icon size, centered.
								final ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
								int lw = activityManager.getLauncherLargeIconSize();
								int lh = activityManager.getLauncherLargeIconSize();
								float fh = lh;
								int low = (int)(fh/72f*70);
								r0.set(0,0,base_/2,eh/2);
								int bw = lw-(int)((float)low/eh*base_);
								int bh = lh-low;
								r1.set(bw/2,bh/2,lw-bw/2,lh-bh/2);

								bmp2 = Bitmap.createBitmap(lw,lh,Bitmap.Config.ARGB_8888);
								Canvas c2 = new Canvas(bmp2);

								c2.drawBitmap(bmp,r0,r1,bitmapFilterDither);

								// Overlay the badge sign near the bottom.
								Drawable dr = LectureNotes.getDrawable(this,R.drawable.ic_menu_plus_dark);
								float fw = lw;
								float cx = fw/2f;
								float l = 0.2f*fw;
								float cy = fh-0.3f*fw;
								// The badge is a square with sides 0.4 times the icon width,
								// centered horizontally, with its center 0.3 widths above the
								// bottom. For a 144-pixel icon: cx is 72, l is 28.8 and cy is
								// 100.8, giving bounds (43,72,100,129) after truncation.
								dr.setBounds((int)(cx-l),(int)(cy-l),(int)(cx+l),(int)(cy+l));

								if (useProfilePic) {
									// Only the elaborate icon shifts the badge, by 10% of the
									// width to the left and 2% of the height upward. The translate
									// comes after the cover is drawn, so it moves the badge alone.
									c2.translate(fw*-0.1f,fh*-0.02f);
								}

								// On a cover that is not very dark, the badge is drawn through an
								// inverting filter.
								if (!ColorTools.isColorVeryDark(notebook.getCoverColor())) {
									// This matrix maps each RGB channel c to 255 - c and keeps
									// alpha unchanged.
									float nnegative[] = {
										-1,     0,     0,    0, 255,
										0, -1,     0,    0, 255,
										0,     0, -1,    0, 255,
										0,     0,     0,    1, 0
									};
									ColorMatrixColorFilter znegative = new ColorMatrixColorFilter(nnegative);
									dr.setColorFilter(znegative);
									dr.draw(c2);
									// The filter is cleared after drawing, so the drawable is not
									// left carrying it.
									dr.setColorFilter(null);
								}
								else {
									dr.draw(c2);
								}

								// bmp only served as the source of the scaled draw. bmp2 travels
								// in the result.
								bmp.recycle();
								intentRet.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp2);
							}
							catch (Exception e) {
								intentRet.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,R.mipmap.ic_launcher1));
							}
							catch (java.lang.Error e) {
								intentRet.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,R.mipmap.ic_launcher1));
							}
							shortcutIntent = intentRet;
						}
						break;
					case NOTEBOOK_PAGE_SHORTCUT:
						// The notebook directory comes from dropping the last character of the
						// stored page path and then cutting at its last separator. The full page
						// path is still what gets passed as the extra.
						String nbpath = shExtra.substring(0,shExtra.length()-1);
						nbpath = nbpath.substring(0,nbpath.lastIndexOf(File.separator));
						if (Notebook.isNotebook(this,nbpath)) {
							Notebook notebook = new Notebook(this,nbpath);
							shortcutIntent = new Intent(Intent.ACTION_MAIN);
							shortcutIntent.setClassName(this,openExtra);
							shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							shortcutIntent.putExtra(openExtra,shExtra);
							shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Intent intentRet = new Intent();
							intentRet.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
							intentRet.putExtra(Intent.EXTRA_SHORTCUT_NAME, notebook.getBaseName());

							// Build a bitmap
							try {
								boolean useProfilePic = LectureNotesPrefs.getUseElaborateIcons(this);
								final int base_ = 200;

								View fcv;
								int eh;
								if (useProfilePic) {
									BitmapCoverWithNameView fcv2 = new BitmapCoverWithNameView(this,1f,0f);
									fcv2.setNotebook(notebook);
									fcv2.doNotDrawBackground();
									fcv = fcv2;
									eh = base_;
								} else {
									NotebookCoverView fcv2 = new NotebookCoverView(this);
									fcv2.setNotebook(notebook);
									fcv2.doNotDrawBackground();
									fcv2.doNotDrawNumberOfPages();
									fcv2.setTextSize(1f);
									fcv = fcv2;
									eh = 280;
								}
								fcv.setLayoutParams(new ViewGroup.LayoutParams(base_,eh));
								fcv.layout(0,0,base_,eh);

								Bitmap bmp2 = Bitmap.createBitmap(base_,eh,Bitmap.Config.ARGB_8888);
								fcv.draw(new Canvas(bmp2));

								if (useProfilePic)
									((BitmapCoverWithNameView)fcv).destroy();
								else
									((NotebookCoverView)fcv).destroy();

								// Then by halving it, this one in right size.
								Bitmap bmp = Bitmap.createBitmap(base_/2,eh/2,Bitmap.Config.ARGB_8888);
								Canvas c = new Canvas(bmp);
								Rect r0 = new Rect(0,0,base_,eh),r1 = new Rect(0,0,base_/2,eh/2);
								c.drawBitmap(bmp2,r0,r1,bitmapFilterDither);
								bmp2.recycle();

								// Scale to 70/72 of the launcher icon size, centered.
								final ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
								int lw = activityManager.getLauncherLargeIconSize();
								int lh = activityManager.getLauncherLargeIconSize();
								float fh = lh;
								int low = (int)(fh/72f*70);
								r0.set(0,0,base_/2,eh/2);
								int bw = lw-(int)((float)low/eh*base_);
								int bh = lh-low;
								r1.set(bw/2,bh/2,lw-bw/2,lh-bh/2);

								bmp2 = Bitmap.createBitmap(lw,lh,Bitmap.Config.ARGB_8888);
								Canvas c2 = new Canvas(bmp2);

								c2.drawBitmap(bmp,r0,r1,bitmapFilterDither);

								// Overlay the badge sign near the bottom.
								Drawable dr = LectureNotes.getDrawable(this,R.drawable.ic_menu_favoriteexterior_dark);
								float fw = lw;
								float cx = fw/2f;
								float l = 0.2f*fw;
								float cy = fh-0.3f*fw;
								// Same badge placement and inversion rule as the quick-note case,
								// with a different drawable.
								dr.setBounds((int)(cx-l),(int)(cy-l),(int)(cx+l),(int)(cy+l));

								if (useProfilePic) {
									c2.translate(fw*-0.1f,fh*-0.02f);
								}

								if (!ColorTools.isColorVeryDark(notebook.getCoverColor())) {
									float nnegative[] = {
										-1,     0,     0,    0, 255,
										0, -1,     0,    0, 255,
										0,     0, -1,    0, 255,
										0,     0,     0,    1, 0
									};
									ColorMatrixColorFilter znegative = new ColorMatrixColorFilter(nnegative);
									dr.setColorFilter(znegative);
									dr.draw(c2);
									dr.setColorFilter(null);
								}
								else {
									dr.draw(c2);
								}

								bmp.recycle();
								intentRet.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp2);
							}
							catch (Exception e) {
								intentRet.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,R.mipmap.ic_launcher1));
							}
							catch (java.lang.Error e) {
								intentRet.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,R.mipmap.ic_launcher1));
							}
							shortcutIntent = intentRet;
						}
						break;
					case FOLDER_SHORTCUT:
						// Folders use FolderCoverView for the plain icon and setFolder instead of
						// setNotebook. Otherwise the drawing steps match the plain notebook case.
						if (Folder.isFolder(this,shExtra)) {
							Folder folder = new Folder(this,shExtra);
							shortcutIntent = new Intent(Intent.ACTION_MAIN);
							shortcutIntent.setClassName(this,openExtra);
							shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							shortcutIntent.putExtra(openExtra,shExtra);
							shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Intent intentRet = new Intent();
							intentRet.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
							intentRet.putExtra(Intent.EXTRA_SHORTCUT_NAME, folder.getBaseName());

							// Build a bitmap
							try {
								boolean useProfilePic = LectureNotesPrefs.getUseElaborateIcons(this);
								final int base_ = 200;

								View fcv;
								int eh;
								if (useProfilePic) {
									BitmapCoverWithNameView fcv2 = new BitmapCoverWithNameView(this,1f,0f);
									fcv = fcv2;
									fcv2.setFolder(folder);
									fcv2.doNotDrawBackground();
									eh = base_;
								} else {
									FolderCoverView fcv2 = new FolderCoverView(this);
									fcv = fcv2;
									fcv2.setFolder(folder);
									fcv2.doNotDrawBackground();
									fcv2.setTextSize(1f);
									eh = 280;
								}
								fcv.setLayoutParams(new ViewGroup.LayoutParams(base_,eh));
								fcv.layout(0,0,base_,eh);

								Bitmap bmp2 = Bitmap.createBitmap(base_,eh,Bitmap.Config.ARGB_8888);
								fcv.draw(new Canvas(bmp2));

								if (useProfilePic)
									((BitmapCoverWithNameView)fcv).destroy();
								else
									((FolderCoverView)fcv).destroy();

								// Then by halving it, this one in right size.
								Bitmap bmp = Bitmap.createBitmap(base_/2,eh/2,Bitmap.Config.ARGB_8888);
								Canvas c = new Canvas(bmp);
								Rect r0 = new Rect(0,0,base_,eh),r1 = new Rect(0,0,base_/2,eh/2);
								c.drawBitmap(bmp2,r0,r1,bitmapFilterDither);
								bmp2.recycle();

								// Scale to 70/72 of the launcher icon size, centered.
								final ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
								int lw = activityManager.getLauncherLargeIconSize();
								int lh = activityManager.getLauncherLargeIconSize();
								int low = (int)((float)lh/72f*70);
								r0.set(0,0,base_/2,eh/2);
								int bw = lw-(int)((float)low/eh*base_);
								int bh = lh-low;
								r1.set(bw/2,bh/2,lw-bw/2,lh-bh/2);

								bmp2 = Bitmap.createBitmap(lw,lh,Bitmap.Config.ARGB_8888);
								new Canvas(bmp2).drawBitmap(bmp,r0,r1,bitmapFilterDither);
								bmp.recycle();
								intentRet.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp2);
							}
							catch (Exception e) {
								// A folder that fails to draw falls back to a different launcher
								// resource than a notebook does.
								intentRet.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,R.mipmap.ic_launcher2));
							}
							catch (java.lang.Error e) {
								intentRet.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,R.mipmap.ic_launcher2));
							}
							shortcutIntent = intentRet;

						}
						break;
					case INVALID_SHORTCUT:
						break;
					default:
				}

				// The head entry is dropped whether or not it produced a shortcut, so an entry
				// whose target is gone does not stay at the head. ts is the count of waiting
				// entries as computed by removeShortcut.
				int ts = removeShortcut(this);
				// ts is passed both to pick the plural form and as the format argument of the
				// message.
				if (ts >= 1)
					Snack.makeText(this,getResources().getQuantityString(R.plurals.lecturenotes_further_shortcut_toast,ts,ts),Snack.Type.Info).show();

				// Fall back to the quick notebook shortcut.
				if (shortcutIntent == null) {
					// Reached for an empty or invalid head, an unmatched type, or a target that no
					// longer exists. Three separators are passed as the path for the quick
					// notebook.
					shortcutIntent = new Intent(Intent.ACTION_MAIN);
					shortcutIntent.setClassName(this,openExtra);
					shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					shortcutIntent.putExtra(openExtra,File.separator+File.separator+File.separator);
					shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Intent intentRet = new Intent();
					intentRet.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
					intentRet.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.lecturenotes_quick_notebook_shortcut));
					intentRet.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,R.mipmap.ic_launcher));
					shortcutIntent = intentRet;
				}

				// Every path into this line leaves shortcutIntent non-null, because of the
				// fallback above.
				setResult(RESULT_OK,shortcutIntent);
			}
			else {
				setResult(RESULT_CANCELED,null);
			}
		}
		else {
			setResult(RESULT_CANCELED,null);
		}
		// Runs in every branch, so the activity only delivers a result and closes.
		finish();
	}
}
