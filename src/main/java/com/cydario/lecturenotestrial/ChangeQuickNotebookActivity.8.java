package com.cydario.lecturenotestrial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ChangeQuickNotebookActivity extends Activity {
    private class NotebookCoverDialog {
    	private RadioButton unicolorOrDisplayFirstPage = null;
    	private RadioButton unicolor = null;
    	private RadioButton displayFirstPage = null;
    	private CheckBox displayFirstPageHideLabel = null;
    	private RadioButton image = null;
    	private CheckBox imageHideLabel = null;
    	private CheckBox imageShowSkeuomorphic = null;
    	private CheckBox replaceImage = null;
    	private TextView selectImage = null;
    	private RadioButton useTemplateImage = null;
    	private RadioButton pasteImage = null;
    	private RadioButton importImage = null;
    }
    
    private boolean useDarkTheme = false;
	
    private int height = 1811;
    private Notebook.PaperPattern pattern = Notebook.defaultPattern;
    private String imageBitmapUriString = "";
    private Bitmap imageBitmap = null;
    private boolean changes = false;
    
  	private boolean changesPrime = false;
    private Notebook.CoverStyle coverStyle = Notebook.CoverStyle.Default;
    private String coverImageBitmapUriString = "";
    private Bitmap coverImageBitmap = null;
    
    private NotebookCoverView coverView = null;
    private PaperView paperView = null;
    
    private TextView nameView = null;
    
	private PopupMenu popupMenuShown = null;
    
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1: // Get notebook cover image.
			if (resultCode == RESULT_OK) {
				Uri imageBitmapUri = null;
				if (data != null)
					imageBitmapUri = ContentTools.replaceProblematicUri(data.getData()); // Get URI of the requested image.
				
				if (imageBitmapUri != null) {
					String coverImageBitmapUriStringNew = imageBitmapUri.toString(); // Original URI is used if the file is not copied.
					// Copying into the app's own file means a later load does not depend on the
					// picker still granting access to the original URI; if the copy fails, the
					// original URI is kept.
					File dstFile = copyBitmapUriToBitmapFile(imageBitmapUri, "cover.png"); // Copy the image if possible and use the URI of the copy instead.
					if (dstFile != null)
						coverImageBitmapUriStringNew = Uri.fromFile(dstFile).toString();
					// The field is cleared first so a failed decode below leaves null rather than
					// the previous image.
					coverImageBitmap = null; // Clear old image if any.
					Uri coverImageBitmapUriNew = Uri.parse(coverImageBitmapUriStringNew);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A mutable ARGB_8888 bitmap at full size uses four bytes per pixel, so a
					// 2000x3000 image needs about 24 MB; this is why OutOfMemoryError is caught
					// separately.
					options.inMutable = true;
					options.inSampleSize = 1; // Full size image.
					options.inPreferredConfig = Bitmap.Config.ARGB_8888; // Load image as 32-bit with alpha channel.
					try {
					    InputStream imageStream = getContentResolver().openInputStream(coverImageBitmapUriNew);
					    coverImageBitmap = BitmapFactory.decodeStream(imageStream, null, options);
					    imageStream.close();
					} catch (FileNotFoundException e) {
						Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
						coverImageBitmap = null;
						NotebooksBoardActivity.checkReadExternalStoragePermission(ChangeQuickNotebookActivity.this); // Ask for the read permission again.
					} catch (SecurityException e) {
						Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
						coverImageBitmap = null;
					} catch (OutOfMemoryError e) {
						// The too-large message is itself wrapped because showing it can fail
						// while memory is still short.
						try {
							Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
						} catch (Exception | Error e1) {}
						coverImageBitmap = null;
					} catch (Exception | Error e) {
						Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
						coverImageBitmap = null;
					}
					// Only a decoded bitmap is accepted; null from decodeStream counts as failure
					// and falls through to the reset branch.
					if (coverImageBitmap != null) {
						// Set new notebook cover image.
						coverView.setDefaultCoverImageBitmap(coverImageBitmap);
						// Label hiding and skeuomorphic drawing follow the cover style already
						// chosen; each flag is true for two of the image styles.
						coverView.displayImageAndDoNotDisplayLabel(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel || coverStyle == Notebook.CoverStyle.ImageWithoutLabel);
						coverView.displayImageAndDisplaySkeuomorphic(coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphic || coverStyle == Notebook.CoverStyle.ImageWithSkeuomorphicWithoutLabel);

						// Change cover image.
						coverImageBitmapUriString = coverImageBitmapUriStringNew;
					} else {
						// Reset notebook cover image.
						coverStyle = Notebook.CoverStyle.Default;
						coverView.setDefaultCoverImageBitmap(null);
						
						// Change cover image.
						coverImageBitmapUriString = "";
						
						// Reset stored cover style (erase import failure).
						getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("ChangeQuickNotebook:coverStyle", 0).commit();
					}
				} else {
					// Reset notebook cover image.
					coverStyle = Notebook.CoverStyle.Default;
					coverView.setDefaultCoverImageBitmap(null);
					
					// Change cover image.
					coverImageBitmapUriString = "";
					
					// Reset stored cover style (erase import failure).
					getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("ChangeQuickNotebook:coverStyle", 0).commit();
				}
				
				// Save new cover image.
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeQuickNotebook:coverImage", coverImageBitmapUriString).commit();
				// changesPrime is set for every outcome, including failure, because the style or
				// image has changed in each case.
				changesPrime = true;
			} else if (resultCode == RESULT_CANCELED) {
				// Provide feedback to the user.
				Snack.makeText(this, R.string.general_import_image_cancel_toast).show();

				// Reset cover style.
				coverStyle = Notebook.CoverStyle.Default;
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("ChangeQuickNotebook:coverStyle", 0).commit();
				changesPrime = true;
			}
			return;
		// The paper image follows the same steps as the cover image, but on failure it falls back
		// to the plain pattern instead of the default cover.
		case 0: // Get paper image.
			if (resultCode == RESULT_OK) {
				Uri imageBitmapUri = null;
				if (data != null)
					imageBitmapUri = ContentTools.replaceProblematicUri(data.getData()); // Get URI of the requested image.
				
				if (imageBitmapUri != null) {
					String imageBitmapUriStringNew = imageBitmapUri.toString(); // Original URI is used if the file is not copied.
					// The paper image is copied to a separate file name so it does not overwrite
					// the cover copy.
					File dstFile = copyBitmapUriToBitmapFile(imageBitmapUri, "image.png"); // Copy the image if possible and use the URI of the copy instead.
					if (dstFile != null)
						imageBitmapUriStringNew = Uri.fromFile(dstFile).toString();
					imageBitmap = null; // Clear old image if any.
					Uri imageBitmapUriNew = Uri.parse(imageBitmapUriStringNew);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inMutable = true;
					options.inSampleSize = 1; // Full size image.
					options.inPreferredConfig = Bitmap.Config.ARGB_8888; // Load image as 32-bit with alpha channel.
					try {
						InputStream imageStream = getContentResolver().openInputStream(imageBitmapUriNew);
						imageBitmap = BitmapFactory.decodeStream(imageStream, null, options);
						imageStream.close();
					} catch (java.io.FileNotFoundException e) {
						Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
						imageBitmap = null;
						NotebooksBoardActivity.checkReadExternalStoragePermission(ChangeQuickNotebookActivity.this); // Ask for the read permission again.
					} catch (SecurityException e) {
						Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
						imageBitmap = null;
					} catch (OutOfMemoryError e) {
						try {
							Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
						} catch (Exception | Error e1) {}
						imageBitmap = null;
					} catch (Exception | Error e) {
						Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
						imageBitmap = null;
					}
					if (imageBitmap != null) {
						// Set new page pattern image.
						paperView.setImageBitmap(imageBitmap);

						// Change image.
						imageBitmapUriString = imageBitmapUriStringNew;
					} else {
						// Reset page pattern image.
						pattern = Notebook.PaperPattern.Plain;
						
						// Erase image.
						imageBitmapUriString = "";
						
						// Change page pattern to plain (erase import failure).
						getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("ChangeQuickNotebook:paperPattern", 0).commit();
					}
				} else {
					// Reset page pattern image.
					pattern = Notebook.PaperPattern.Plain;
					
					// Erase image.
					imageBitmapUriString = "";
					
					// Change page pattern to plain (erase import failure).
					getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("ChangeQuickNotebook:paperPattern", 0).commit();
				}
				
				// Save new image.
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("ChangeQuickNotebook:paperPatternImage", imageBitmapUriString).commit();
				changesPrime = true;
			} else if (resultCode == RESULT_CANCELED) {
				// Provide feedback to the user.
				Snack.makeText(this, R.string.general_import_image_cancel_toast).show();

				// Reset page pattern to plain.
				pattern = Notebook.PaperPattern.Plain;
				// Cancelling resets to plain for the same reason as failure: an image pattern
				// needs an image.
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putInt("ChangeQuickNotebook:paperPattern", 0).commit();
				changesPrime = true;
			}
			return;
		}
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// A null name view means setup did not finish, so menu actions are ignored.
    	if (nameView == null)
    		return false;
    	
    	switch (item.getItemId()) {
    	case android.R.id.home:
			if (LectureNotesPrefs.getUseAppPopupMenu(this)) {
				final View anchor = findViewById(android.R.id.home);
				try {
					View anchor1 = anchor;
					if (anchor1 == null) {
						// Find top-left corner of the page.
						int menuHeight = this.getActionBar().getHeight();
						int paperOffsetX = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NotebookContent:screenOffsetX", -1);
						int paperOffsetY = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NotebookContent:screenOffsetY", -1);
						
						anchor1 = new View(this);
						// The width is at least 1 so the anchor never has zero size.
						anchor1.layout(0, 0, (paperOffsetX == -1) ? 1 : paperOffsetX + 1, (paperOffsetY == -1) ? menuHeight : paperOffsetY);
					}
					PopupMenu popup = new PopupMenu(this, anchor1);
					Menu popupMenu = popup.getMenu();
					MenuInflater popupMenuInflater = popup.getMenuInflater();
					popupMenuInflater.inflate(R.menu.general_apppopupmenu, popupMenu);
					popup.setOnMenuItemClickListener(
						new PopupMenu.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								popupMenuShown = null;
								if (nameView == null)
									return false;
								
								switch (item.getItemId()) {
								case R.id.general_apppopup_back:
									// Unsaved changes go through the discard dialog; otherwise the
									// activity closes with RESULT_CANCELED.
									if (ChangeQuickNotebookActivity.this.changes)
										discardChangesDialog();
									else {
										ChangeQuickNotebookActivity.this.setResult(RESULT_CANCELED);
										ChangeQuickNotebookActivity.this.finish();
									}
									break;
								case R.id.general_apppopup_folder:
									Intent intent = new Intent(ChangeQuickNotebookActivity.this, NotebooksBoardActivity.class);
									// CLEAR_TOP brings back an existing notebooks board instead of
									// stacking a new one above this screen.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									try {
										ChangeQuickNotebookActivity.this.startActivity(intent);
									} catch (Exception | Error e) {
										Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}
									break;
								case R.id.general_apppopup_folder1:
								case R.id.general_apppopup_folder2:
									String currentFolder = ChangeQuickNotebookActivity.this.getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NotebooksBoard:folder", "");
									// The parent path is everything before the last separator; a
									// top-level folder maps to the root, stored as the empty
									// string.
									int i = currentFolder.lastIndexOf(File.separator);
									String path1 = "";
									if (i == -1)
										path1 = ""; // Already at root level.
									else
										path1 = currentFolder.substring(0, i);
									
									if (item.getItemId() == R.id.general_apppopup_folder1)
										ChangeQuickNotebookActivity.this.getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:folder", path1).commit();
									else {
										// For the grandparent the search is repeated on the parent
										// path found above.
										i = path1.lastIndexOf(File.separator);
										path1 = "";
										if (i == -1)
											path1 = ""; // Already at root level.
										else
											path1 = currentFolder.substring(0, i);

										ChangeQuickNotebookActivity.this.getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:folder", path1).commit();
									}
									intent = new Intent(ChangeQuickNotebookActivity.this, NotebooksBoardActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									try {
										ChangeQuickNotebookActivity.this.startActivity(intent);
									} catch (Exception | Error e) {
										Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}
									break;
								case R.id.general_apppopup_notebooksboard:
									// The empty folder string selects the root of the notebooks
									// board.
									ChangeQuickNotebookActivity.this.getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:folder", "").commit();
									intent = new Intent(ChangeQuickNotebookActivity.this, NotebooksBoardActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									try {
										ChangeQuickNotebookActivity.this.startActivity(intent);
									} catch (Exception | Error e) {
										Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
									}
									break;
								}
								return true;
							}
						});

					// Update folder information.
					String currentFolder = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NotebooksBoard:folder", "");
					if (!currentFolder.isEmpty()) {
						int i = currentFolder.lastIndexOf(File.separator);
						if (i == -1)
							i = 0;
						else
							i = i + 1;
						// The last path segment becomes the current folder label; with no
						// separator (i set to 0) the whole folder string is used.
						String path1 = currentFolder.substring(i);
						// Names longer than 34 characters are cut to 32 plus an ellipsis, so a
						// shortened label is 33 characters long.
						if (path1.length() > 34)
							path1 = path1.substring(0, 32) + "\u2026";
						MenuItem item1 = popupMenu.findItem(R.id.general_apppopup_folder);
						item1.setTitle(getString(R.string.general_apppopup_folder_label, path1));
						// The parent entry is shown only when the folder has a separator, meaning
						// i is greater than zero; a top-level folder hides both parent entries.
						if (i > 0) {
							// Here i is one past the last separator, so i - 1 drops the separator
							// itself; for "a/b/c" this gives path0 "a/b" and the parent label "b".
							String path0 = currentFolder.substring(0, i - 1);
							int j = path0.lastIndexOf(File.separator);
							if (j == -1)
								j = 0;
							else
								j = j + 1;
							path1 = path0.substring(j);
							if (path1.length() > 34)
								path1 = path1.substring(0, 32) + "\u2026";
							item1 = popupMenu.findItem(R.id.general_apppopup_folder1);
							item1.setTitle(getString(R.string.general_apppopup_folder_label, path1));
							// The grandparent entry needs a second separator; otherwise only the
							// parent entry stays visible.
							if (j > 0) {
								// Same step one level higher: j - 1 cuts the separator before the
								// parent name, so "a/b" becomes "a" and the grandparent label is
								// "a".
								path0 = path0.substring(0, j - 1);
								j = path0.lastIndexOf(File.separator);
								if (j == -1)
									j = 0;
								else
									j = j + 1;
								path1 = path0.substring(j);
								if (path1.length() > 34)
									path1 = path1.substring(0, 32) + "\u2026";
								item1 = popupMenu.findItem(R.id.general_apppopup_folder2);
								item1.setTitle(getString(R.string.general_apppopup_folder_label, path1));
							} else {
								item1 = popupMenu.findItem(R.id.general_apppopup_folder2);
								item1.setVisible(false);
								item1.setEnabled(false);
							}
						} else {
							item1 = popupMenu.findItem(R.id.general_apppopup_folder1);
							item1.setVisible(false);
							item1.setEnabled(false);
							item1 = popupMenu.findItem(R.id.general_apppopup_folder2);
							item1.setVisible(false);
							item1.setEnabled(false);
						}
					} else {
						MenuItem item1 = popupMenu.findItem(R.id.general_apppopup_folder);
						item1.setVisible(false);
						item1.setEnabled(false);
						item1 = popupMenu.findItem(R.id.general_apppopup_folder1);
						item1.setVisible(false);
						item1.setEnabled(false);
						item1 = popupMenu.findItem(R.id.general_apppopup_folder2);
						item1.setVisible(false);
						item1.setEnabled(false);
					}

					// Dismiss tracking only exists from API level 14, where PopupMenu supports a
					// dismiss listener; below that the popup is shown untracked.
					if (Build.VERSION.SDK_INT >= 14) {
						// Dismiss previously shown popup menu, if any.
						if (popupMenuShown != null) {
							try {
								popupMenuShown.dismiss();
							} catch (Exception | Error e3) {} // Ignore errors from dismissing popup menu.
							popupMenuShown = null;
						}

						popup.setOnDismissListener(
								new PopupMenu.OnDismissListener() {
									@Override
									public void onDismiss(PopupMenu menu) {
										// Clearing the reference on dismiss stops a later call
										// from dismissing a popup that is already closed.
										popupMenuShown = null;
									}
								});
						// At most one app popup is kept open at a time, because any earlier one is
						// dismissed before this is recorded.
						popupMenuShown = popup; // Remember the shown popup menu so it can be dismissed when called again.
					}
					popup.show();
				} catch (Exception | Error e2) {} // Just do no action if popup could not be shown.
			} else
	    		Snack.makeText(this, R.string.general_no_function_assigned_toast).show();
    		return true;
		case R.id.general_general_settings:
    		// Make sure search state is clear.
    		getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("LectureNotesPrefs:searchString", "").putInt("LectureNotesPrefs:searchSelectionStart", 0).putInt("LectureNotesPrefs:searchSelectionEd", 0).commit();

			Intent i = new Intent(this, useDarkTheme ? LectureNotesPrefsDark.class: LectureNotesPrefs.class);
			try {
				this.startActivity(i);
			} catch (Exception | Error e) {
				Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
			}
    		return true;
    	case R.id.general_help:
			// Display help.
			getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("HelpActivity:location", "notebooks_board").commit();
			i = new Intent(this, HelpActivity.class);
			try {
				this.startActivity(i);
			} catch (Exception | Error e) {
				Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
			}
			return true;
		case R.id.general_about:
			i = new Intent(this, AboutActivity.class);
			try {
				this.startActivity(i);
			} catch (Exception | Error e) {
				Snack.makeText(ChangeQuickNotebookActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
			}
			return true;
    	}
    	return false;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
		// Create menu from resources.
		try {
	    	MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.general_menu, menu);
		} catch (android.view.InflateException e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
			} catch (Exception | Error e1) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return false;
		} catch (Exception e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
			} catch (Exception | Error e1) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return false;
		} catch (Error e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
			} catch (Exception | Error e1) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return false;
		}

		// Actionbar view.
		try {
			ActionBar bar = this.getActionBar();
			// Each API range gets its own action bar layout: 19 and up, 14 to 18, and older.
			if (Build.VERSION.SDK_INT >= 19)
		 		bar.setCustomView(R.layout.changequicknotebookmenu_layout);
			else if (Build.VERSION.SDK_INT >= 14)
				bar.setCustomView(R.layout.changequicknotebookmenu_icsjblayout);
			else
				bar.setCustomView(R.layout.changequicknotebookmenu_hclayout);
			bar.setDisplayShowCustomEnabled(true);
		} catch (android.view.InflateException e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception | Error e1) {
			}
			this.finish();
			return false;
		} catch (Exception e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception | Error e1) {
			}
			this.finish();
			return false;
		} catch (Error e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception | Error e1) {
			}
			this.finish();
			return false;
		}
		// The custom action bar view must be in place before setUpMenu runs.
		this.setUpMenu();
		return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
    	if (nameView == null)
    		return false;
    	
    	// Back is consumed on key down and acted on only on key up, so one press triggers the
    	// action exactly once.
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    		return true; // Consume event by only listening for keyUp.
    	return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent evt) {
    	if (nameView == null)
    		return false;
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Confirm changes discarding if there are some.
			if (this.changes)
				this.discardChangesDialog();
			else {
				setResult(RESULT_CANCELED);
				finish();
			}
			return true;
	    }
		return false;
    }
}
