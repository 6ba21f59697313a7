package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class NotebookReplayActivity extends Activity implements NotebookContentView.OnPreDrawListener, NotebookContentView.OnPageOrLayerInFocusOrTextLayerChangedListener, RecordingAdapter.OnAcceptEventTalker, RecordingAdapter.OnStatusChangedListener, RecordingAdapter.OnClickListener, RecordingAdapter.OnLongClickListener, Recording.OnCompletionListener {

	private boolean useDarkTheme = false;

	private int dialogSize = 0;

	private String path = "";
	private final ArrayList<Recording> notebookRecordings = new ArrayList<Recording>();
	private String name = "Notebook";
	private Notebook notebook = null;
	private float screenDensityScale = 1.0f;
	private boolean freeFloatingPages = false;
	private float minZoom, maxZoom;
	private float screenContentMidX = 0.0f;
	private float screenContentMidY = 0.0f;
	private boolean keepZoomActive = false;
	private float keepZoomActiveOldZoom = 1.0f;
	private long scrollEffectCounter = 0;
	private long zoomEffectCounter = 0;
	private boolean acceptMotionSelectedAndKeyEvents = false;
	private boolean trashMode = false;
	private boolean shareMode = false;
	private boolean searchMode = false;
	private boolean autoScroll = true;
	private boolean combineRecordings = false;
	private MenuItem trashItem = null;
	private MenuItem shareItem = null;
	private MenuItem searchItem = null;
	private boolean menuItemsSet = false;
	private ListView notebookRecordingsView = null;
	private NotebookContentView notebookContentView = null;
	private boolean drawOnSurfaceView = true;
	private Communication communicationShown = null;
	private PopupMenu popupMenuShown = null;
	private PopupWindow popupWindowShown = null;
	private PopupWindow launcherPopupWindow = null;
	private Flinger flinger = null;
	private BackSpringer backSpringer = null;

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		// Menu input is ignored until the activity has set this flag, so selections that arrive
		// before setup or during teardown do nothing.
		if (!acceptMotionSelectedAndKeyEvents)
			return false;
		if (notebook == null || notebookContentView == null || notebookRecordingsView == null)
			return false;
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			if (LectureNotesPrefs.getUseAppPopupMenu(this)) {
				// prepare popup menu
				View anchor = findViewById(android.R.id.home);
				if (anchor == null) {
					int actionBarHeight = getActionBar().getHeight();
					int soX = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("NotebookContent:screenOffsetX", -1);
					int soY = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("NotebookContent:screenOffsetY", -1);
					anchor = new View(this);
					// When the home view cannot be found, a detached view stands in as the anchor.
					// Its bounds come from the saved content screen offsets. A stored -1 means no
					// offset is known, so the width falls back to 1 and the height to the action
					// bar height.
					anchor.layout(0, 0, soX == -1 ? 1 : soX + 1, soY == -1 ? actionBarHeight : soY);
				}
				// show popup menu
				try {
					PopupMenu popupMenu = new PopupMenu(this, anchor);
					final Menu menu = popupMenu.getMenu();
					popupMenu.getMenuInflater().inflate(R.menu.notebookreplay_apppopupmenu, menu);
					PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem menuItem) {
							// The popup is cleared first so that an early return below still
							// leaves no stale reference.
							popupMenuShown = null;
							if (!acceptMotionSelectedAndKeyEvents)
								return false;
							if (notebook == null || notebookContentView == null || notebookRecordingsView == null)
								return false;
							switch (menuItem.getItemId()) {
							case R.id.notebookreplay_apppopup_back:
								finish();
								break;
							case R.id.notebookreplay_apppopup_notebook1:
							case R.id.notebookreplay_apppopup_notebook2:
							case R.id.notebookreplay_apppopup_notebook3:
							case R.id.notebookreplay_apppopup_notebook4:
							case R.id.notebookreplay_apppopup_notebook5:
							case R.id.notebookreplay_apppopup_notebook6:
								String nbPathName = null;
								switch (menuItem.getItemId()) {
								case R.id.notebookreplay_apppopup_notebook1:
									nbPathName = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently1", "");
									break;
								case R.id.notebookreplay_apppopup_notebook2:
									nbPathName = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently2", "");
									break;
								case R.id.notebookreplay_apppopup_notebook3:
									nbPathName = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently3", "");
									break;
								case R.id.notebookreplay_apppopup_notebook4:
									nbPathName = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently4", "");
									break;
								case R.id.notebookreplay_apppopup_notebook5:
									nbPathName = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently5", "");
									break;
								case R.id.notebookreplay_apppopup_notebook6:
									nbPathName = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently6", "");
									break;
								}
								// A recent slot that is empty, or that no longer holds a notebook,
								// only shows an error. Nothing is changed in that case.
								if (nbPathName == null || nbPathName.isEmpty() || !Notebook.isNotebook(NotebookReplayActivity.this, nbPathName)) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_open_notebook_toast,
											Snack.Type.Error
									).show();
								}
								else {
									// The stored entry is split at its last separator. For
									// example, "a/b/c" gives path "a/b" and name "c". With no
									// separator the path is empty and the whole entry is the name.
									int nbSeparatorPos = nbPathName.lastIndexOf(File.separator);
									String nbPath = nbSeparatorPos == -1 ? "" : nbPathName.substring(0, nbSeparatorPos);
									String nbName = nbSeparatorPos == -1 ? nbPathName : nbPathName.substring(nbSeparatorPos + 1);
									// Recordings are released before leaving, so playback does not
									// continue behind the next screen.
									cleanUpNotebookRecordings();
									// These values are committed synchronously before the board
									// activity starts. The tunnel flag and the -1 number and
									// position are written for the board side to read once it
									// runs.
									getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
											putString("NotebookReplay:path", nbPath).
											putString("NotebookReplay:name", nbName).
											putInt("NotebookReplay:openNumber", -1).
											putInt("NotebookReplay:openPosition", -1).
											putBoolean("NotebookReplay:openIsPaused", false).
											putBoolean("NotebookReplay:tunnel", true).commit();
									Intent intent = new Intent(NotebookReplayActivity.this, NotebooksBoardActivity.class);
									// CLEAR_TOP returns to an existing board instance instead of
									// stacking a new one on top of this screen.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									try {
										startActivity(intent);
									}
									catch (Exception e) {
										Snack.makeText(
												NotebookReplayActivity.this,
												R.string.general_cannot_start_activity_toast,
												Snack.Type.Error
										).show();
									}
									catch (Error ee) {
										Snack.makeText(
												NotebookReplayActivity.this,
												R.string.general_cannot_start_activity_toast,
												Snack.Type.Error
										).show();
									}
								}
								break;
							case R.id.notebookreplay_apppopup_notebooksboard:
								getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
										putString("NotebooksBoard:folder", "").commit();
								Intent intent = new Intent(NotebookReplayActivity.this, NotebooksBoardActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									startActivity(intent);
								}
								catch (Exception e) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								catch (Error ee) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								break;
							case R.id.notebookreplay_apppopup_folder:
								intent = new Intent(NotebookReplayActivity.this, NotebooksBoardActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									startActivity(intent);
								}
								catch (Exception e) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								catch (Error ee) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								break;
							case R.id.notebookreplay_apppopup_folder1:
							case R.id.notebookreplay_apppopup_folder2:
								// folder1 moves one level up from the board folder, and folder2
								// moves two levels up. For example, "x/y/z" becomes "x/y" for
								// folder1 and "x" for folder2. Once no separator is left, the
								// result is the empty string.
								String notebooksBoardFolder = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:folder", "");
								int separatorPos = notebooksBoardFolder.lastIndexOf(File.separator);
								notebooksBoardFolder = (separatorPos == -1 ? "" : notebooksBoardFolder.substring(0, separatorPos));
								if (menuItem.getItemId() == R.id.notebookreplay_apppopup_folder1) {
									getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
											putString("NotebooksBoard:folder", notebooksBoardFolder).commit();
								} else {
									separatorPos = notebooksBoardFolder.lastIndexOf(File.separator);
									notebooksBoardFolder = (separatorPos == -1 ? "" : notebooksBoardFolder.substring(0, separatorPos));
									getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
											putString("NotebooksBoard:folder", notebooksBoardFolder).commit();
								}
								intent = new Intent(NotebookReplayActivity.this, NotebooksBoardActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									startActivity(intent);
								}
								catch (Exception e) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								catch (Error ee) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								break;
							case R.id.notebookreplay_apppopup_path:
								getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
										putString("NotebooksBoard:folder", path).commit();
								intent = new Intent(NotebookReplayActivity.this, NotebooksBoardActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								try {
									startActivity(intent);
								}
								catch (Exception e) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								catch (Error ee) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								break;
							case R.id.notebookreplay_apppopup_notebookcontent:
								getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
										putString("NotebookContent:path", path).
										putString("NotebookContent:name", name).
										putBoolean("NotebookContent:tunnel", true).
										putBoolean("NotebookContent:tunnelPresentation", false).
										putBoolean("NotebookContent:imageImport", false).
										putBoolean("NotebookContent:PDFImport", false).commit();
								intent = new Intent(NotebookReplayActivity.this, NotebooksBoardActivity.class);
								// SINGLE_TOP together with CLEAR_TOP lets a board already on top
								// receive the intent without being recreated. The tunnel values
								// written just above are committed before it runs.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								try {
									startActivity(intent);
								}
								catch (Exception e) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								catch (Error ee) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								break;
							case R.id.notebookreplay_apppopup_notebookindex:
								getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
										putString("NotebookIndexActivity:path", path).
										putString("NotebookIndexActivity:name", name).
										putBoolean("NotebookIndexActivity:tunnel", true).commit();
								intent = new Intent(NotebookReplayActivity.this, NotebooksBoardActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								try {
									startActivity(intent);
								}
								catch (Exception e) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								catch (Error ee) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								break;
							case R.id.notebookreplay_apppopup_notebookvideoreplay:
								getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
										putString("NotebookVideoReplay:path", path).
										putString("NotebookVideoReplay:name", name).
										putInt("NotebookVideoReplay:openNumber", -1).
										putInt("NotebookVideoReplay:openPosition", -1).
										putBoolean("NotebookVideoReplay:openIsPaused", false).
										putBoolean("NotebookVideoReplay:tunnel", true).commit();
								intent = new Intent(NotebookReplayActivity.this, NotebooksBoardActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								try {
									startActivity(intent);
								}
								catch (Exception e) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								catch (Error ee) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								break;
							case R.id.notebookreplay_apppopup_notebookoverview:
								getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
										putString("NotebookOverview:path", path).
										putString("NotebookOverview:name", name).
										putStringSet("NotebookOverview:taggedPageSet", new HashSet<String>()).
										putBoolean("NotebookOverview:tunnel", true).
										putBoolean("NotebookOverview:PDFImport", false).commit();
								intent = new Intent(NotebookReplayActivity.this, NotebooksBoardActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								try {
									startActivity(intent);
								}
								catch (Exception e) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								catch (Error ee) {
									Snack.makeText(
											NotebookReplayActivity.this,
											R.string.general_cannot_start_activity_toast,
											Snack.Type.Error
									).show();
								}
								break;
							}
							return true;
						}
					};
					popupMenu.setOnMenuItemClickListener(menuItemClickListener);
					// change popup menu content
					NotebooksBoardActivity.updateOpenedRecently(this);
					// Full path titles are collected only on Android O and later. On older
					// versions the map is null, which makes the code fall back to the plain popup
					// menu.
					HashMap<Integer, String> titles = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new HashMap<Integer, String>() : null;
					String notebooksBoardFolder = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:folder", "");
					if (!notebooksBoardFolder.isEmpty()) {
						if (titles != null)
							titles.put(R.id.notebookreplay_apppopup_folder, notebooksBoardFolder.replaceAll(File.separator, File.separator + "\u200b"));
						int separatorPos = notebooksBoardFolder.lastIndexOf(File.separator);
						String fullFolderName = (separatorPos == -1 ? notebooksBoardFolder : notebooksBoardFolder.substring(separatorPos + 1));
						// Names longer than 34 characters are cut to 32 characters plus an
						// ellipsis. For example, a 40-character name is shown as 33 characters.
						fullFolderName = fullFolderName.length() > 34 ? fullFolderName.substring(0, 32) + "\u2026" : fullFolderName;
						menu.findItem(R.id.notebookreplay_apppopup_folder).setTitle(getString(R.string.general_apppopup_folder_label, fullFolderName));
						// Parent entries only appear while the folder still contains a separator.
						// At the top level, folder1 and folder2 are hidden.
						if (separatorPos != -1) {
							String parentFolder = notebooksBoardFolder.substring(0, separatorPos);
							if (titles != null)
								titles.put(R.id.notebookreplay_apppopup_folder1, parentFolder.replaceAll(File.separator, File.separator + "\u200b"));
							separatorPos = parentFolder.lastIndexOf(File.separator);
							fullFolderName = (separatorPos == -1 ? parentFolder : parentFolder.substring(separatorPos + 1));
							fullFolderName = fullFolderName.length() > 34 ? fullFolderName.substring(0, 32) + "\u2026" : fullFolderName;
							menu.findItem(R.id.notebookreplay_apppopup_folder1).setTitle(getString(R.string.general_apppopup_folder_label, fullFolderName));
							if (separatorPos != -1) {
								parentFolder = parentFolder.substring(0, separatorPos);
								if (titles != null)
									titles.put(R.id.notebookreplay_apppopup_folder2, parentFolder.replaceAll(File.separator, File.separator + "\u200b"));
								separatorPos = parentFolder.lastIndexOf(File.separator);
								fullFolderName = (separatorPos == -1 ? parentFolder : parentFolder.substring(separatorPos + 1));
								fullFolderName = fullFolderName.length() > 34 ? fullFolderName.substring(0, 32) + "\u2026" : fullFolderName;
								menu.findItem(R.id.notebookreplay_apppopup_folder2).setTitle(getString(R.string.general_apppopup_folder_label, fullFolderName));
							} else
								menu.findItem(R.id.notebookreplay_apppopup_folder2).setVisible(false).setEnabled(false);
						} else {
							menu.findItem(R.id.notebookreplay_apppopup_folder1).setVisible(false).setEnabled(false);
							menu.findItem(R.id.notebookreplay_apppopup_folder2).setVisible(false).setEnabled(false);
						}
					} else {
						menu.findItem(R.id.notebookreplay_apppopup_folder).setVisible(false).setEnabled(false);
						menu.findItem(R.id.notebookreplay_apppopup_folder1).setVisible(false).setEnabled(false);
						menu.findItem(R.id.notebookreplay_apppopup_folder2).setVisible(false).setEnabled(false);
					}
					// The notebook's own path item appears only when it differs from the board
					// folder, so the same folder is never listed twice.
					if (!path.isEmpty() && !path.equals(notebooksBoardFolder)) {
						if (titles != null)
							titles.put(R.id.notebookreplay_apppopup_path, path.replaceAll(File.separator, File.separator + "\u200b"));
						int separatorPos = path.lastIndexOf(File.separator);
						String fullFolderName = (separatorPos == -1 ? path : path.substring(separatorPos + 1));
						fullFolderName = fullFolderName.length() > 34 ? fullFolderName.substring(0, 32) + "\u2026" : fullFolderName;
						menu.findItem(R.id.notebookreplay_apppopup_path).setTitle(getString(R.string.general_apppopup_path_label, fullFolderName));
					} else
						menu.findItem(R.id.notebookreplay_apppopup_path).setVisible(false).setEnabled(false);
					String[] notebooksOpenedRecently = new String[] {
							getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently1", ""),
							getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently2", ""),
							getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently3", ""),
							getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently4", ""),
							getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently5", ""),
							getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:openedRecently6", "")
					};
					int[] notebooksOpenedRecentlyIds = new int[] {
							R.id.notebookreplay_apppopup_notebook1,
							R.id.notebookreplay_apppopup_notebook2,
							R.id.notebookreplay_apppopup_notebook3,
							R.id.notebookreplay_apppopup_notebook4,
							R.id.notebookreplay_apppopup_notebook5,
							R.id.notebookreplay_apppopup_notebook6
					};
					boolean hideFolderPathInNavigation = LectureNotesPrefs.getHideFolderPathInNavigation(this);
					int r = 0;
					// Filling stops at the first empty slot. All remaining slots are hidden, even
					// if a later one is not empty.
					while (r < 6) {
						if (notebooksOpenedRecently[r].isEmpty()) {
							break;
						}
						if (titles != null)
							titles.put(notebooksOpenedRecentlyIds[r], notebooksOpenedRecently[r].replaceAll(File.separator, File.separator + "\u200b"));
						String nbPathName = notebooksOpenedRecently[r];
						// When the option is set, the stored array entry is also reduced to the
						// name part. The full path was already placed in titles above.
						if (hideFolderPathInNavigation) {
							int startSeparatorPos = nbPathName.lastIndexOf(File.separator);
							if (startSeparatorPos != -1) {
								nbPathName = nbPathName.substring(startSeparatorPos + 1);
								notebooksOpenedRecently[r] = nbPathName;
							}
						}
						// Notebook labels use a limit of 36 characters, cut to 34 plus an
						// ellipsis.
						if (nbPathName.length() > 36)
							nbPathName = nbPathName.substring(0, 34) + "\u2026";
						menu.findItem(notebooksOpenedRecentlyIds[r]).setTitle(getString(R.string.general_apppopup_notebook_label, nbPathName));
						r++;
					}
					for ( ; r < 6; r++)
						menu.findItem(notebooksOpenedRecentlyIds[r]).setVisible(false).setEnabled(false);
					// show popup
					PopupWindow newPopupWindow = null;
					// The full-path popup window is used only when at least one title was
					// collected. Otherwise the ordinary popup menu is shown.
					if (titles != null && titles.size() > 0) {
						newPopupWindow = PopupWindowTools.fromPopupMenu(this, popupMenu, menuItemClickListener, titles);
					}
					if (newPopupWindow != null) {
						newPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override public void onDismiss() {
								popupWindowShown = null;
								launcherPopupWindow = null;
							}
						});
						// Any earlier popup window is dismissed first, so at most one stays
						// referenced. Failures during dismissal are ignored.
						if (popupWindowShown != null) {
							try {
								popupWindowShown.dismiss();
							}
							catch (Exception e) {
							}
							catch (Error e) {
							}
							popupWindowShown = null;
						}
						launcherPopupWindow = newPopupWindow;
						popupWindowShown = newPopupWindow;
						// The popup is shifted up by 8 dp, scaled by the screen density.
						launcherPopupWindow.showAsDropDown(anchor, 0, (int)(screenDensityScale * -8));
					}
					else {
						// The dismiss listener used here requires Ice Cream Sandwich, so on older
						// versions the menu is shown without being tracked.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							if (popupMenuShown != null) {
								try {
									popupMenuShown.dismiss();
								} catch (Exception e) {
								} catch (Error e) {
								}
								popupMenuShown = null;
							}
							popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
								@Override
								public void onDismiss(PopupMenu popupMenu) {
									popupMenuShown = null;
								}
							});
							popupMenuShown = popupMenu;
						}
						popupMenu.show();
					}
				}
				catch (Exception e) {
				}
				catch (Error e) {
				}
				return true;
			}
			else {
				Snack.makeText(
						this,
						R.string.general_no_function_assigned_toast
				).show();
				return true;
			}
		case R.id.notebookreplay_search_recordings:
			if (searchMode) {
				searchMode = false;
				if (menuItemsSet)
					searchItem.setTitle(R.string.notebookreplay_search_recordings_on_label);
				Snack.makeText(
						this,
						R.string.notebookreplay_search_recordings_searchoff_toast,
						Snack.Type.Info,
						Snack.Duration.Short
				).show();
			}
			else {
				// The mode is only switched on when there is at least one recording. Turning it on
				// switches off trash and share mode, so the three modes are mutually exclusive.
				if (notebookRecordings.size() > 0) {
					cleanUpNotebookRecordings();
					if (trashMode) {
						trashMode = false;
						if (menuItemsSet) {
							setMenuIcon(trashItem, useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash);
						}
					}
					if (shareMode) {
						shareMode = false;
						if (menuItemsSet) {
							setMenuIcon(shareItem, useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share);
						}
					}
					searchMode = true;
					if (menuItemsSet)
						searchItem.setTitle(R.string.notebookreplay_search_recordings_off_label);
					Snack.makeText(
							this,
							R.string.notebookreplay_search_recordings_searchon_toast,
							Snack.Type.Info
					).show();
				}
			}
			return true;
		case R.id.notebookreplay_search_recordings_for_page:
			// For each recording, this finds the earliest remote control event that belongs to the
			// page in focus.
			int pageInFocus = notebook.getPageInFocus();
			ArrayList<Recording> recordings = new ArrayList<Recording>();
			ArrayList<Integer> positions = new ArrayList<Integer>();
			for (Recording recording : notebookRecordings) {
				// The start value of duration + 1 marks "not found". For example, with a duration
				// of 100 and events at 50 and 30, the result is 30. With no events the value stays
				// 101, and the recording is skipped.
				int lastTime = recording.getDuration() + 1;
				List<RemoteControl> remoteControlsForPage = recording.getRemoteControlsForPage(pageInFocus);
				if (remoteControlsForPage.size() > 0) {
					for (RemoteControl remoteControl : remoteControlsForPage) {
						if (remoteControl.getTime() < lastTime)
							lastTime = remoteControl.getTime();
					}
				}
				if (lastTime <= recording.getDuration()) {
					recordings.add(recording);
					positions.add(lastTime);
				}
			}
			if (recordings.size() > 0) {
				cleanUpNotebookRecordings();
				// A single match is opened directly at its position. Several matches are offered
				// in a list dialog instead.
				if (recordings.size() == 1) {
					createNotebookRecordings(recordings.get(0).getNumber(), positions.get(0), true);
					Snack.makeText(
							this,
							R.string.notebookreplay_search_recordings_for_page_one_recording_toast
					).show();
				}
				else {
					// Padding and text size follow the dialog size preference. The index must be
					// valid for LectureNotes.dialogSizeFraction and LectureNotes.textSize.
					int dialogPadding = (int)(screenDensityScale * 2.0f * LectureNotes.dialogSizeFraction[dialogSize]);
					TextView dialogTitle = new TextView(this);
					dialogTitle.setText(R.string.notebookreplay_search_recordings_multiple_recordings_title);
					dialogTitle.setTextSize(LectureNotes.textSize[dialogSize]);
					final ListView dialogListView = new ListView(this);
					dialogListView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
					dialogListView.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.1f
					));
					dialogListView.setPadding(0, dialogPadding, 0, 0);
					int recordingAdapterLayoutId;
					switch (dialogSize) {
					case 1:
						recordingAdapterLayoutId = R.layout.recordingadapter_small1layout;
						break;
					case 2:
						recordingAdapterLayoutId = R.layout.recordingadapter_small2layout;
						break;
					default:
						recordingAdapterLayoutId = R.layout.recordingadapter_layout;
						break;
					}
					dialogListView.setAdapter(
							new RecordingAdapter(
									this,
									recordingAdapterLayoutId,
									recordings,
									this,
									null,
									null,
									null,
									null,
									null
							)
					);
					LinearLayout dialogContents = new LinearLayout(this);
					dialogContents.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
					));
					dialogContents.setOrientation(LinearLayout.VERTICAL);
					dialogContents.addView(dialogTitle);
					dialogContents.addView(dialogListView);
					Communication.Builder builder = new Communication.Builder(this);
					builder.setCancelable(true).
							setNegativeButton(R.string.general_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											communicationShown = null;
										}
									}).
							setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override public void onCancel(DialogInterface dialog) {
									communicationShown = null;
								}
							});
					final Communication communicationRecording = builder.create();
					communicationRecording.setTitle(getString(R.string.notebookreplay_search_recordings_for_page_label, pageInFocus));
					communicationRecording.setView(dialogContents);
					dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							communicationRecording.dismiss();
							communicationShown = null;
							// The tapped position is clamped to the valid range of both lists
							// before they are indexed.
							position = Math.min(Math.max(position, 0), Math.min(recordings.size(), positions.size()) - 1);
							createNotebookRecordings(recordings.get(position).getNumber(), positions.get(position), true);
						}
					});
					communicationShown = communicationRecording;
					communicationRecording.show();
				}
			}
			else
				Snack.makeText(
						this,
						R.string.notebookreplay_search_recordings_for_page_no_recordings_toast
				).show();
			break;
		case R.id.notebookreplay_pause:
		case R.id.notebookreplay_replay:
			// If several recordings report being open, the last one in the list wins. The open
			// position taken here is that recording's duration.
			int openNumber = -1;
			int openPosition = -1;
			for (Recording recording : notebookRecordings) {
				if (recording.isOpen()) {
					openNumber = recording.getNumber();
					openPosition = recording.getDuration();
				}
			}
			if (openNumber != -1 && openPosition >= 0) {
				boolean doneVisible = false;
				// This looks for the first list row whose status view is visible. If that row is
				// partly off screen it is scrolled fully into view, and then its status view is
				// clicked to toggle playback.
				for (int childPos = 0; childPos < notebookRecordingsView.getChildCount(); childPos++) {
					View recordingView = notebookRecordingsView.getChildAt(childPos);
					if (recordingView instanceof LinearLayout) {
						LinearLayout recordingLayout = (LinearLayout)recordingView;
						TextView statusView = (TextView)recordingLayout.findViewById(R.id.recordingadapter_status);
						int visibility = statusView.getVisibility();
						if (visibility == View.VISIBLE) {
							Rect rect = new Rect();
							if (recordingLayout.getLocalVisibleRect(rect)) {
								if (rect.top > 0)
									notebookRecordingsView.smoothScrollBy(-rect.top, 300);
								else {
									// The height is subtracted so that rect.bottom becomes
									// negative when the row is clipped at the bottom. The negative
									// value is then the distance still to scroll.
									rect.bottom -= Math.min(recordingLayout.getHeight(), notebookRecordingsView.getHeight());
									if (rect.bottom < 0)
										notebookRecordingsView.smoothScrollBy(-rect.bottom, 300);
								}
								statusView.performClick();
								doneVisible = true;
							}
							// Only the first row with a visible status is handled, even when that
							// row is not on screen.
							break;
						}
					}
				}
				if (!doneVisible) {
					// The list is jumped to openNumber - 1, which treats recording numbers as
					// starting at 1 and matching list positions. The retry runs 100 ms later so
					// the new rows have been laid out. It is skipped if events are no longer
					// accepted by then.
					notebookRecordingsView.setSelection(openNumber - 1);
					notebookRecordingsView.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (acceptMotionSelectedAndKeyEvents) {
                                for (int childPos = 0; childPos < notebookRecordingsView.getChildCount(); childPos++) {
                                    View recordingView = notebookRecordingsView.getChildAt(childPos);
                                    if (recordingView instanceof LinearLayout) {
                                        LinearLayout recordingLayout = (LinearLayout) recordingView;
                                        TextView statusView = (TextView) recordingLayout.findViewById(R.id.recordingadapter_status);
                                        int visibility = statusView.getVisibility();
                                        if (visibility == View.VISIBLE) {
                                            Rect rect = new Rect();
                                            if (recordingLayout.getLocalVisibleRect(rect)) {
                                                if (rect.top > 0)
                                                    notebookRecordingsView.smoothScrollBy(-rect.top, 5);
                                                else {
                                                    rect.bottom -= Math.min(recordingLayout.getHeight(), notebookRecordingsView.getHeight());
                                                    if (rect.bottom < 0)
                                                        notebookRecordingsView.smoothScrollBy(-rect.bottom, 5);
                                                }
                                            }
                                            // Unlike the first pass, the click here happens even
                                            // when getLocalVisibleRect reports that the row is not
                                            // visible.
                                            statusView.performClick();
                                            break;
                                        }
                                    }
								}
							}
						}
					}, 100L);
				}
			}
			return true;
		case R.id.notebookreplay_trash:
			if (trashMode) {
				trashMode = false;
				if (menuItemsSet) {
					setMenuIcon(trashItem, useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash);
				}
				Snack.makeText(
						this,
						R.string.notebookreplay_delete_recording_trashoff_toast,
						Snack.Type.Info,
						Snack.Duration.Short
				).show();
			}
			else {
				if (notebookRecordings.size() > 0) {
					// Turning trash mode on releases the recordings and clears share and search
					// mode.
					cleanUpNotebookRecordings();
					if (shareMode) {
						shareMode = false;
						if (menuItemsSet) {
							setMenuIcon(shareItem, useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share);
						}
					}
					if (searchMode) {
						searchMode = false;
						if (menuItemsSet)
							searchItem.setTitle(R.string.notebookreplay_search_recordings_on_label);
					}
					trashMode = true;
					if (menuItemsSet) {
						setMenuIcon(trashItem, R.drawable.ic_menu_trash_active);
					}
					Snack.makeText(
							this,
							R.string.notebookreplay_delete_recording_trashon_toast,
							Snack.Type.Info
					).show();
				}
			}
			return true;
		case R.id.notebookreplay_zoomed:
			// A running fling or spring-back is stopped first, so it does not overwrite the offset
			// set below.
			if (flinger != null && !flinger.isFinished())
				flinger.forceFinished();
			if (backSpringer != null && !backSpringer.isFinished())
				backSpringer.forceFinishedAndReset();
			float zoomFactor = 1.0f;
			float newZoomFactor = 1.0f;
			if (menuItem.isChecked()) {
				switch (notebook.getPaperFit()) {
				case WidthZoom:
					// The zoom is clamped to [minZoom, maxZoom] before it is used as a ratio.
					zoomFactor = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
					notebook.setPaperFit(Notebook.PaperFit.Width);
					// When leaving zoom mode at a zoom of exactly 1, the zoom saved in
					// keepZoomActiveOldZoom is restored.
					if (keepZoomActive && zoomFactor == 1.0f)
						notebook.setPaperZoom(keepZoomActiveOldZoom);
					break;
				case HeightZoom:
					zoomFactor = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
					notebook.setPaperFit(Notebook.PaperFit.Height);
					if (keepZoomActive && zoomFactor == 1.0f)
						notebook.setPaperZoom(keepZoomActiveOldZoom);
					break;
				default:
					break;
				}
				menuItem.setChecked(false);
			}
			else {
				switch (notebook.getPaperFit()) {
				case WidthZoom:
				case HeightZoom:
					zoomFactor = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
					newZoomFactor = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
					break;
				case Height:
					newZoomFactor = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
					notebook.setPaperFit(Notebook.PaperFit.HeightZoom);
					break;
				default:
					newZoomFactor = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
					notebook.setPaperFit(Notebook.PaperFit.WidthZoom);
					break;
				}
				menuItem.setChecked(true);
			}
			// The offset is moved by the relative zoom change times the screen midpoint, which
			// keeps the midpoint steady. For example, going from 1 to 2 gives a change of 1, so
			// each offset grows by one midpoint. Equal factors give 0, and the offset stays
			// unchanged.
			float zoomChange = newZoomFactor / zoomFactor - 1.0f;
			notebookContentView.setScaledOffset(
					notebookContentView.getScaledOffsetX() + zoomChange * screenContentMidX,
					notebookContentView.getScaledOffsetY() + zoomChange * screenContentMidY
			);
			notebookContentView.refresh();
			// The counters advance before each fade is scheduled. This lets a pending fade detect
			// that a newer effect has started since.
			scrollEffectCounter++;
			notebookContentView.showPageInFocus();
			notebookContentView.setScrollBars(1.0f);
			fadeOutPageInFocusAndScrollBarsDelayed();
			zoomEffectCounter++;
			notebookContentView.showZoomLevel();
			fadeOutZoomLevel();
			return true;
		case R.id.notebookreplay_auto_scroll:
			autoScroll = !autoScroll;
			menuItem.setChecked(autoScroll);
			if (autoScroll)
				notebookContentView.enableRemoteControl();
			else
				notebookContentView.disableRemoteControl();
			return true;
		case R.id.notebookreplay_combine_recordings:
			combineRecordings = !combineRecordings;
			menuItem.setChecked(combineRecordings);
			return true;
		case R.id.notebookreplay_fit_width:
			if (flinger != null && !flinger.isFinished())
				flinger.forceFinished();
			if (backSpringer != null && !backSpringer.isFinished())
				backSpringer.forceFinishedAndReset();
			if (!menuItem.isChecked()) {
				menuItem.setChecked(true);
				switch (notebook.getPaperFit()) {
				case HeightZoom:
				case WidthZoom:
					notebook.setPaperFit(Notebook.PaperFit.WidthZoom);
					break;
				default:
					notebook.setPaperFit(Notebook.PaperFit.Width);
					break;
				}
				notebookContentView.refocus(false);
			}
			else {
				if (freeFloatingPages) {
					zoomFactor = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
					// With free floating pages and a zoom below 1, the page is centred
					// horizontally. For example, a width of 1000 at zoom 0.5 gives 0.5 * 1000 * (1
					// - 2) = -500. In plain width fit, or at a zoom of 1 or more, the offset is 0.
					notebookContentView.setOffset(
							notebook.getPaperFit() == Notebook.PaperFit.Width || zoomFactor >= 1.0f ? 0.0f : 0.5f *notebook.getPaperWidth() * (1.0f - 1.0f/zoomFactor),
							notebookContentView.getOffsetY()
					);
				}
			}
			notebookContentView.refresh();
			scrollEffectCounter++;
			notebookContentView.showPageInFocus();
			notebookContentView.setScrollBars(1.0f);
			fadeOutPageInFocusAndScrollBarsDelayed();
			return true;
		case R.id.notebookreplay_fit_height:
			if (flinger != null && !flinger.isFinished())
				flinger.forceFinished();
			if (backSpringer != null && !backSpringer.isFinished())
				backSpringer.forceFinishedAndReset();
			if (!menuItem.isChecked()) {
				menuItem.setChecked(true);
				switch (notebook.getPaperFit()) {
				case HeightZoom:
				case WidthZoom:
					notebook.setPaperFit(Notebook.PaperFit.HeightZoom);
					break;
				default:
					notebook.setPaperFit(Notebook.PaperFit.Height);
					break;
				}
				notebookContentView.refocus(false);
			}
			else {
				if (freeFloatingPages) {
					zoomFactor = Math.min(Math.max(notebook.getPaperZoom(), minZoom), maxZoom);
					// This is the vertical counterpart: at zoom 0.5 and a height of 1400 the
					// offset is -700. In plain height fit, or at a zoom of 1 or more, it is 0.
					notebookContentView.setOffset(
							notebookContentView.getOffsetX(),
							notebook.getPaperFit() == Notebook.PaperFit.Height || zoomFactor >= 1.0f ? 0.0f : 0.5f *notebook.getPaperHeight() * (1.0f - 1.0f/zoomFactor)
					);
				}
			}
			notebookContentView.refresh();
			scrollEffectCounter++;
			notebookContentView.showPageInFocus();
			notebookContentView.setScrollBars(1.0f);
			fadeOutPageInFocusAndScrollBarsDelayed();
			return true;
		case R.id.notebookreplay_share:
			if (shareMode) {
				shareMode = false;
				if (menuItemsSet) {
					setMenuIcon(shareItem, useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share);
				}
				Snack.makeText(
						this,
						R.string.notebookreplay_share_recording_shareoff_toast,
						Snack.Type.Info,
						Snack.Duration.Short
				).show();
			}
			else {
				if (notebookRecordings.size() > 0) {
					// Turning share mode on releases the recordings and clears trash and search
					// mode.
					cleanUpNotebookRecordings();
					if (trashMode) {
						trashMode = false;
						if (menuItemsSet) {
							setMenuIcon(trashItem, useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash);
						}
					}
					if (searchMode) {
						searchMode = false;
						if (menuItemsSet)
							searchItem.setTitle(R.string.notebookreplay_search_recordings_on_label);
					}
					shareMode = true;
					if (menuItemsSet) {
						setMenuIcon(shareItem, R.drawable.ic_menu_share_active);
					}
					Snack.makeText(
							this,
							R.string.notebookreplay_share_recording_shareon_toast,
							Snack.Type.Info
					).show();
				}
			}
			return true;
		case R.id.notebookreplay_help:
			cleanUpNotebookRecordings();
			getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
					putString("HelpActivity:location", "notebook_replay").commit();
			// Surface drawing is switched off before another activity covers this one.
			drawOnSurfaceView = false;
			try {
				startActivity(new Intent(this, HelpActivity.class));
			}
			catch (Exception e) {
				Snack.makeText(
						this,
						R.string.general_cannot_start_activity_toast,
						Snack.Type.Error
				).show();
			}
			catch (Error ee) {
				Snack.makeText(
						this,
						R.string.general_cannot_start_activity_toast,
						Snack.Type.Error
				).show();
			}
			return true;
		case R.id.notebookreplay_about:
			cleanUpNotebookRecordings();
			drawOnSurfaceView = false;
			try {
				startActivity(new Intent(this, AboutActivity.class));
			}
			catch (Exception e) {
				Snack.makeText(
						this,
						R.string.general_cannot_start_activity_toast,
						Snack.Type.Error
				).show();
			}
			catch (Error ee) {
				Snack.makeText(
						this,
						R.string.general_cannot_start_activity_toast,
						Snack.Type.Error
				).show();
			}
			return true;
		case R.id.notebookreplay_general_settings:
			cleanUpNotebookRecordings();
			// The settings search state is reset before the settings screen opens.
			getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().
					putString("LectureNotesPrefs:searchString", "").
					putInt("LectureNotesPrefs:searchSelectionStart", 0).
					putInt("LectureNotesPrefs:searchSelectionEd", 0).commit();
			drawOnSurfaceView = false;
			try {
				startActivity(new Intent(this, useDarkTheme ? LectureNotesPrefsDark.class : LectureNotesPrefs.class));
			}
			catch (Exception e) {
				Snack.makeText(
						this,
						R.string.general_cannot_start_activity_toast,
						Snack.Type.Error
				).show();
			}
			catch (Error ee) {
				Snack.makeText(
						this,
						R.string.general_cannot_start_activity_toast,
						Snack.Type.Error
				).show();
			}
			return true;
		}
		// Unhandled items return false so the platform can process them. The page search case also
		// ends here, after its break.
		return false;
	}
}
