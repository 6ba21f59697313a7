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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InflateException;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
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

/**
 * Activity that displays a dialog box for changing a folder.
 */
public class ChangeFolderActivity extends Activity {

	private static final String TAG = "LectureNotes";

	private String initialTitle = null;
	private boolean useDarkTheme = false;
	private int dialogSize = 0;
	private boolean useElaborateIcons = false;
	private boolean chromebookDevice = false;

	private boolean selectColorsRGB = false;

	private boolean currentFolder = false;
	private String oldPath = "";
	private String path = "";
	private String oldName = "Folder";
	private String name = "Folder";
	private long changeTimeStamp = 0;
	private int oldCoverColor = 0;
	private boolean changes = false;
	private boolean changesPrime = false;

	private Advancement advancement = null;

	private float screenDensityScale = 1.0f;
	private final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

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

	private ColorPickerView coverColorPicker = null;
	private TextView coverColorPickerText = null;

	private TextView cancelItem = null;
	private TextView changeItem = null;
	private boolean customMenuItemsSet = false;

	private Communication communicationShown = null;

	private PopupMenu popupMenuShown = null;

	private static final int selectCoverImageActivity = 0;

	private static final boolean log = false;

	public static final String OLD_PATH = "ChangeFolder:oldPath";
	public static final String PATH = "ChangeFolder:path";
	public static final String CURRENT_FOLDER = "ChangeFolder:currentFolder";
	public static final String OLD_NAME = "ChangeFolder:oldName";
    public static final String NAME = "ChangeFolder:name";
	public static final String COVER_COLOR = "ChangeFolder:coverColor";
	public static final String COVER_STYLE = "ChangeFolder:coverStyle";
	public static final String COVER_IMAGE = "ChangeFolder:coverImage";
	public static final String CHANGES = "ChangeFolder:changes";

	private static final String appName = "LectureNotes";
	private static final String appNameToHide = "LectureNotes \u2014 ";
	private static final String FOOTNOTE_SYMBOL = "\u00b9";

	//Activity methods*******************************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (LectureNotesPrefs.getUseDarkTheme(this)) {
			useDarkTheme = true;
			setTheme(R.style.Theme_Holo_Dark_Black);
		}

		dialogSize = LectureNotesPrefs.getDialogSize(this);

		try {
			if (dialogSize == 1) {
				setContentView(R.layout.changefolder_small1layout);
			} else if (dialogSize == 2) {
				setContentView(R.layout.changefolder_small2layout);
			} else {
				setContentView(R.layout.changefolder_layout);
			}
		} catch (InflateException exc) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception | Error exc1) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		} catch (Exception exc) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception | Error exc1) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		} catch (Error err) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception | Error exc1) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
			case Portrait: {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} break;
			case Landscape: {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} break;
			case ReversePortrait: {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} break;
			case ReverseLandscape: {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} break;
			default: {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} break;
		}

		initialTitle = getTitle().toString();
		if (LectureNotesPrefs.getHideAppName(this)) {
			setTitle(initialTitle.replace("LectureNotes \u2014 ", ""));
		} else {
			setTitle(initialTitle.replace("LectureNotes", "LectureNotes (Trial Version)"));
		}

		if (LectureNotesPrefs.getKeepScreenOn(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
			if (Build.VERSION.SDK_INT >= 27) {
				setShowWhenLocked(true);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}
		}

		if (Build.VERSION.SDK_INT >= 14) {
			getActionBar().setHomeButtonEnabled(true);
		}

		//Read the folder to change
		oldPath = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString(OLD_PATH, oldPath);
		currentFolder = getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean(CURRENT_FOLDER, false);
		if (currentFolder) {
			int lastIndexOfFileSeparator = oldPath.lastIndexOf(File.separator);
			oldPath = lastIndexOfFileSeparator != -1 ? oldPath.substring(0, lastIndexOfFileSeparator) : "";
		}

		oldName = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString(OLD_NAME, oldName);

		path = "";
		name = "Folder";
		coverColor = LectureNotes.getColor(this, R.color.folder_cover_cover_red);

		useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);

		screenDensityScale = getResources().getDisplayMetrics().density;

		setUpDialog();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		if (requestCode == selectCoverImageActivity) {
			if (resultCode == RESULT_OK) {
				Uri uri = null;
				if (resultIntent != null) {
					uri = resultIntent.getData();
					uri = ContentTools.replaceProblematicUri(uri);
				}
				if (uri != null) {
					coverImageBitmap = null;

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inMutable = true;
					options.inSampleSize = 1;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					try {
						InputStream is = getContentResolver().openInputStream(uri);
						coverImageBitmap = BitmapFactory.decodeStream(is, null, options);
						is.close();
					} catch (FileNotFoundException exc) {
						Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
						coverImageBitmap = null;
						NotebooksBoardActivity.checkReadExternalStoragePermission(this);
					} catch (SecurityException exc) {
						Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
						coverImageBitmap = null;
					} catch (OutOfMemoryError err) {
						try {
							Snack.makeText(this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
						} catch (Exception | Error exc) {
						}
						coverImageBitmap = null;
					} catch (Exception | Error exc) {
						Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
						coverImageBitmap = null;
					}
					if (coverImageBitmap != null) {
						coverView.setDefaultCoverImageBitmap(coverImageBitmap);
						coverView.displayImageAndDoNotDisplayLabel(coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel
								|| coverStyle == Folder.CoverStyle.ImageWithoutLabel);
						coverView.displayImageAndDisplaySkeuomorphic(coverStyle == Folder.CoverStyle.ImageWithSkeuomorphic
								|| coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
						coverImageBitmapUriString = uri.toString();
					} else {
						coverStyle = Folder.CoverStyle.Default;
						coverView.setDefaultCoverImageBitmap(null);
						coverImageBitmapUriString = "";
						getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
								.putInt(COVER_STYLE, 0).commit();
					}
				} else {
					coverStyle = Folder.CoverStyle.Default;
					coverView.setDefaultCoverImageBitmap(null);
					coverImageBitmapUriString = "";
					getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
							.putInt(COVER_STYLE, 0).commit();
				}
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putString(COVER_IMAGE, coverImageBitmapUriString).commit();
				changesPrime = true;
			} else if (resultCode == RESULT_CANCELED) {
				Snack.makeText(this, R.string.general_import_image_cancel_toast).show();
				coverStyle = Folder.CoverStyle.Default;
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
					.putInt(COVER_STYLE, 0).commit();
				changesPrime = true;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		try {
			getMenuInflater().inflate(R.menu.general_menu, menu);
		} catch (InflateException exc) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
			} catch (Exception | Error exc1) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return false;
		} catch (Exception exc) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
			} catch (Exception | Error exc1) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return false;
		} catch (Error err) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();
			} catch (Exception | Error exc1) {
			}
			setResult(RESULT_CANCELED);
			finish();
			return false;
		}
		try {
			final ActionBar actionBar = getActionBar();
			if (Build.VERSION.SDK_INT >= 19) {
				actionBar.setCustomView(R.layout.changefoldermenu_layout);
			} else if (Build.VERSION.SDK_INT >= 14) {
				actionBar.setCustomView(R.layout.changefoldermenu_icsjblayout);
			} else {
				actionBar.setCustomView(R.layout.changefoldermenu_hclayout);
			}
			actionBar.setDisplayShowCustomEnabled(true);
		} catch (InflateException exc) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception | Error exc1) {
			}
			finish();
			return false;
		} catch (Exception exc) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception | Error exc1) {
			}
			finish();
			return false;
		} catch (Error err) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			} catch (Exception | Error exc1) {
			}
			finish();
			return false;
		}
		setUpMenu();
		return true;
	}

	private void setUpMenu() {
		//Create custom context menus for menu items
		View.OnLongClickListener callContentDescriptionSnack = null;
		if (Build.VERSION.SDK_INT < 26) {
			callContentDescriptionSnack = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int toastLongClickX = 0;
					int toastLongClickY = 0;
					int[] loc = { 0, 0 };
					v.getLocationOnScreen(loc);
					int gravity;
					if (Build.VERSION.SDK_INT >= 24) {
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getRealMetrics(dm);
						if (chromebookDevice) {
							int dx = v.getWidth() - dm.widthPixels;
							dx /= 2;
							toastLongClickX = loc[0] + dx;
							gravity = Gravity.CENTER_HORIZONTAL;
							toastLongClickY = loc[1] + v.getHeight()
								- LectureNotes.getSnackVerticalOffset(ChangeFolderActivity.this);
						} else {
							int dw = dm.widthPixels - v.getWidth() / 2 - loc[0];
							toastLongClickX = dw;
							gravity = Gravity.RIGHT;
							toastLongClickY = loc[1] + v.getHeight()
								- LectureNotes.getSnackVerticalOffset(ChangeFolderActivity.this);
						}
					} else {
						int dw = getResources().getDisplayMetrics().widthPixels - v.getWidth() / 2 - loc[0];
						toastLongClickX = dw;
						gravity = Gravity.RIGHT;
						toastLongClickY = loc[1] + v.getHeight()
							- LectureNotes.getSnackVerticalOffset(ChangeFolderActivity.this);
					}
					Snack snack = Snack.makeText(ChangeFolderActivity.this, v.getContentDescription(), Snack.Type.Custom);
					snack.setGravity(gravity | Gravity.TOP, toastLongClickX, toastLongClickY);
					snack.show();
					LectureNotes.updateSnackVerticalOffset(ChangeFolderActivity.this, snack, toastLongClickY);
					return true;
				}
			};
		}
		View.OnHoverListener callContentDescriptionSnackOnHover = null;
		if (Build.VERSION.SDK_INT < 26 && chromebookDevice) {
			callContentDescriptionSnackOnHover = new View.OnHoverListener() {
				private long snackCounter = 0;
				@Override
				public boolean onHover(final View v, final MotionEvent event) {
					if ((event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER
							|| event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT)
							&& event.getSource() == InputDevice.SOURCE_MOUSE) {
						snackCounter++;
						Snack.cancel(Snack.Type.Custom);
					}
					if (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER
							&& event.getSource() == InputDevice.SOURCE_MOUSE) {
						int toastLongClickX = 0;
						int toastLongClickY = 0;
						int[] loc = { 0, 0 };
						v.getLocationOnScreen(loc);
						int gravity;
						if (Build.VERSION.SDK_INT >= 24) {
							DisplayMetrics dm = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getRealMetrics(dm);
							if (chromebookDevice) {
								int dx = v.getWidth() - dm.widthPixels;
								dx /= 2;
								toastLongClickX = loc[0] + dx;
								gravity = Gravity.CENTER_HORIZONTAL;
								toastLongClickY = loc[1] + v.getHeight()
									- LectureNotes.getSnackVerticalOffset(ChangeFolderActivity.this);
							} else {
								int dw = dm.widthPixels - v.getWidth() / 2 - loc[0];
								toastLongClickX = dw;
								gravity = Gravity.RIGHT;
								toastLongClickY = loc[1] + v.getHeight()
									- LectureNotes.getSnackVerticalOffset(ChangeFolderActivity.this);
							}
						} else {
							int dw = getResources().getDisplayMetrics().widthPixels - v.getWidth() / 2 - loc[0];
							toastLongClickX = dw;
							gravity = Gravity.RIGHT;
							toastLongClickY = loc[1] + v.getHeight()
								- LectureNotes.getSnackVerticalOffset(ChangeFolderActivity.this);
						}
						snackCounter++;
						final Snack snack = Snack.makeText(ChangeFolderActivity.this, v.getContentDescription(), Snack.Type.Custom);
						snack.setGravity(gravity | Gravity.TOP, toastLongClickX, toastLongClickY);
						final long snackCounterFinal = snackCounter;
						final int verticalOffsetFinal = toastLongClickY;
						v.postDelayed(new Runnable() {
							private final Snack actionSnack = snack;
							private final long actionSnackCounter = snackCounterFinal;
							@Override
							public void run() {
								if (actionSnackCounter == snackCounter && actionSnack != null) {
									actionSnack.show();
									LectureNotes.updateSnackVerticalOffset(ChangeFolderActivity.this, actionSnack, verticalOffsetFinal);
								}
							}
						}, 500);
					}
					return true;
				}
			};
		}
		//Set up custom menu items
		ActionBar actionBar = getActionBar();
		View custom = actionBar.getCustomView();
		cancelItem = (TextView)custom.findViewById(R.id.changefolder_cancel);
		cancelItem.setOnClickListener(onClickListener);
		if (Build.VERSION.SDK_INT >= 26) {
			cancelItem.setTooltipText(cancelItem.getContentDescription());
		} else {
			if (Build.VERSION.SDK_INT >= 14) {
				cancelItem.setOnLongClickListener(callContentDescriptionSnack);
			}
			if (chromebookDevice) {
				cancelItem.setOnHoverListener(callContentDescriptionSnackOnHover);
			}
		}
		changeItem = (TextView)custom.findViewById(R.id.changefolder_change);
		changeItem.setOnClickListener(onClickListener);
		if (Build.VERSION.SDK_INT >= 26) {
			changeItem.setTooltipText(changeItem.getContentDescription());
		} else {
			if (Build.VERSION.SDK_INT >= 14) {
				changeItem.setOnLongClickListener(callContentDescriptionSnack);
			}
			if (chromebookDevice) {
				changeItem.setOnHoverListener(callContentDescriptionSnackOnHover);
			}
		}
		boolean cannotCreate = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator)
			|| (!path.equals(oldPath) || !name.equals(oldName)) && !Folder.isNameAvailableForFolder(this, path, name);
		changeItem.setEnabled(!cannotCreate);
		if (Build.VERSION.SDK_INT >= 14) {
			changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, cannotCreate
				? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_tagger_disabled)
				: (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_tagger)), null, null, null);
		} else {
			changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, cannotCreate
				? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
				: (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);
		}
		if (useDarkTheme) {
			if (Build.VERSION.SDK_INT >= 14) {
				cancelItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, R.drawable.ic_menu_cancel_dark), null, null, null);
			} else {
				cancelItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(this, R.drawable.ic_menu_search_cancel_dark), null, null, null);
			}
		}
		customMenuItemsSet = true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (nameView == null) {
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (nameView == null) {
			return false;
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				if (changes) {
					discardChangesDialog();
				} else {
					getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
							.putString("NotebooksBoard:justClosed", oldPath.isEmpty() ? oldName : oldPath + File.separator + oldName).commit();
					setResult(RESULT_CANCELED);
					finish();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (nameView == null) {
			return false;
		}
		switch (item.getItemId()) {
			case android.R.id.home: {
				if (LectureNotesPrefs.getUseAppPopupMenu(ChangeFolderActivity.this)) {
					View anchor = ChangeFolderActivity.this.findViewById(android.R.id.home);
					if (anchor == null) {
						int actionBarHeight = ChangeFolderActivity.this.getActionBar().getHeight();
						int ox = getSharedPreferences("LectureNotes", MODE_PRIVATE)
								.getInt("NotebookContent:screenOffsetX", -1);
						int oy = getSharedPreferences("LectureNotes", MODE_PRIVATE)
								.getInt("NotebookContent:screenOffsetY", -1);
						anchor = new View(ChangeFolderActivity.this);
						anchor.layout(0, 0, ox != -1 ? ox + 1 : 1, oy != -1 ? oy : actionBarHeight);
					}
					try {
						PopupMenu popupMenu = new PopupMenu(ChangeFolderActivity.this, anchor);
						Menu menu = popupMenu.getMenu();
						popupMenu.getMenuInflater().inflate(R.menu.general_apppopupmenu, menu);
						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem menuItem) {
								popupMenuShown = null;
								if (nameView == null) {
									return false;
								}
								switch (menuItem.getItemId()) {
									case R.id.general_apppopup_back: {
										if (changes) {
											discardChangesDialog();
										} else {
											getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
													.putString("NotebooksBoard:justClosed", oldPath.isEmpty() ? oldName : oldPath + File.separator + oldName).commit();
											setResult(RESULT_CANCELED);
											finish();
										}
									} break;
									case R.id.general_apppopup_notebooksboard: {
										getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
												.putString("NotebooksBoard:folder", "").commit();
										Intent intent = new Intent(ChangeFolderActivity.this, NotebooksBoardActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										try {
											startActivity(intent);
										} catch (Exception | Error exc) {
											Snack.makeText(ChangeFolderActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
										}
									} break;
									case R.id.general_apppopup_folder: {
										Intent intent = new Intent(ChangeFolderActivity.this, NotebooksBoardActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										try {
											startActivity(intent);
										} catch (Exception | Error exc) {
											Snack.makeText(ChangeFolderActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
										}
									} break;
									case R.id.general_apppopup_folder1:
									case R.id.general_apppopup_folder2: {
										String folder = getSharedPreferences("LectureNotes", MODE_PRIVATE)
												.getString("NotebooksBoard:folder", "");
										int lastIndexOfFileSeparator = folder.lastIndexOf(File.separator);
										String parentFolder = lastIndexOfFileSeparator == -1 ? "" : folder.substring(0, lastIndexOfFileSeparator);
										if (menuItem.getItemId() == R.id.general_apppopup_folder1) {
											getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
													.putString("NotebooksBoard:folder", parentFolder).commit();
										} else {
											lastIndexOfFileSeparator = parentFolder.lastIndexOf(File.separator);
											String parentParentFolder = lastIndexOfFileSeparator == -1 ? ""
												: parentFolder.substring(0, lastIndexOfFileSeparator);
											getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
													.putString("NotebooksBoard:folder", parentParentFolder).commit();
										}
										Intent intent = new Intent(ChangeFolderActivity.this, NotebooksBoardActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										try {
											startActivity(intent);
										} catch (Exception | Error exc) {
											Snack.makeText(ChangeFolderActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
										}
									} break;
								}
								return true;
							}
						});
						String folder = getSharedPreferences("LectureNotes", MODE_PRIVATE)
								.getString("NotebooksBoard:folder", "");
						if (!folder.isEmpty()) {
							int lastIndexOfFileSeparator = folder.lastIndexOf(File.separator);
							String shortName = lastIndexOfFileSeparator == -1 ? folder : folder.substring(lastIndexOfFileSeparator + 1);
							shortName = shortName.length() > 34
									? shortName.substring(0, 32) + "\u2026"
									: shortName;
							menu.findItem(R.id.general_apppopup_folder)
								.setTitle(getString(R.string.general_apppopup_folder_label, shortName));
							if (lastIndexOfFileSeparator != -1) {
								String parentFolder = folder.substring(0, lastIndexOfFileSeparator);
								lastIndexOfFileSeparator = parentFolder.lastIndexOf(File.separator);
								shortName = lastIndexOfFileSeparator == -1 ? parentFolder : parentFolder.substring(lastIndexOfFileSeparator + 1);
								shortName = shortName.length() > 34
										? shortName.substring(0, 32) + "\u2026"
										: shortName;
								menu.findItem(R.id.general_apppopup_folder1)
									.setTitle(getString(R.string.general_apppopup_folder_label, shortName));
								if (lastIndexOfFileSeparator != -1) {
									shortName = parentFolder.substring(0, lastIndexOfFileSeparator);
									lastIndexOfFileSeparator = shortName.lastIndexOf(File.separator);
									shortName = lastIndexOfFileSeparator == -1 ? shortName : shortName.substring(lastIndexOfFileSeparator + 1);
									shortName = shortName.length() > 34
											? shortName.substring(0, 32) + "\u2026"
											: shortName;
									menu.findItem(R.id.general_apppopup_folder2)
										.setTitle(getString(R.string.general_apppopup_folder_label, shortName));
								} else {
									menu.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
								}
							} else {
								menu.findItem(R.id.general_apppopup_folder1).setVisible(false).setEnabled(false);
								menu.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
							}
						} else {
							menu.findItem(R.id.general_apppopup_folder).setVisible(false).setEnabled(false);
							menu.findItem(R.id.general_apppopup_folder1).setVisible(false).setEnabled(false);
							menu.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
						}
						if (Build.VERSION.SDK_INT >= 14) {
							if (popupMenuShown != null) {
								try {
									popupMenuShown.dismiss();
								} catch (Exception | Error exc) {
									//continue
								}
								popupMenuShown = null;
							}
							popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
								@Override
								public void onDismiss(PopupMenu hidingPopupMenu) {
									popupMenuShown = null;
								}
							});
							popupMenuShown = popupMenu;
						}
						popupMenu.show();
					} catch (Exception | Error exc) {
					}
				} else {
					Snack.makeText(ChangeFolderActivity.this, R.string.general_no_function_assigned_toast).show();
				}
				return true;
			}
			case R.id.general_help: {
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putString("HelpActivity:location", "notebooks_board").commit();
				try {
					startActivity(new Intent(this, HelpActivity.class));
				} catch (Exception | Error exc) {
					Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				}
				return true;
			}
			case R.id.general_general_settings: {
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putString("LectureNotesPrefs:searchString", "")
						.putInt("LectureNotesPrefs:searchSelectionStart", 0)
						.putInt("LectureNotesPrefs:searchSelectionEd", 0).commit();
				try {
					startActivity(new Intent(this, useDarkTheme ? LectureNotesPrefsDark.class : LectureNotesPrefs.class));
				} catch (Exception | Error exc) {
					Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				}
				return true;
			}
			case R.id.general_about: {
				try {
					startActivity(new Intent(this, AboutActivity.class));
				} catch (Exception | Error exc) {
					Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				}
				return true;
			}
		}
		return false;
	}

	public void onResume() {
		super.onResume();

		int oldDialogSize = dialogSize;
		dialogSize = LectureNotesPrefs.getDialogSize(this);

		switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
			case Portrait: {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} break;
			case Landscape: {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} break;
			case ReversePortrait: {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} break;
			case ReverseLandscape: {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} break;
			default: {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} break;
		}

		if (LectureNotesPrefs.getHideAppName(this)) {
			setTitle(initialTitle.replace("LectureNotes \u2014 ", ""));
		} else {
			setTitle(initialTitle.replace("LectureNotes", "LectureNotes (Trial Version)"));
		}

		if (LectureNotesPrefs.getKeepScreenOn(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
			if (Build.VERSION.SDK_INT >= 27) {
				setShowWhenLocked(true);
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}
		}

		if (Build.VERSION.SDK_INT >= 14) {
			getActionBar().setHomeButtonEnabled(true);
		}

		chromebookDevice = getSharedPreferences("LectureNotes", MODE_PRIVATE)
			.getBoolean("LectureNotes:chromebookDevice", false);

		path = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString(PATH, path);
		if (currentFolder) {
			int lastIndexOfFileSeparator = path.lastIndexOf(File.separator);
			path = lastIndexOfFileSeparator != -1 ? path.substring(0, lastIndexOfFileSeparator) : "";
		}
		name = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString(NAME, name);
        coverColor = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt(COVER_COLOR, coverColor);

		switch (getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt(COVER_STYLE, 0)) {
			case 96: {
				coverStyle = Folder.CoverStyle.ImageWithSkeuomorphic;
			} break;
			case 97: {
				coverStyle = Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel;
			} break;
			case 98: {
				coverStyle = Folder.CoverStyle.Image;
			} break;
			case 99: {
				coverStyle = Folder.CoverStyle.ImageWithoutLabel;
			} break;
			default: {
				coverStyle = Folder.CoverStyle.Default;
			} break;
		}
		coverImageBitmap = null;
		coverImageBitmapUriString = "";
		if (coverStyle == Folder.CoverStyle.ImageWithSkeuomorphic
				|| coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel
				|| coverStyle == Folder.CoverStyle.Image || coverStyle == Folder.CoverStyle.ImageWithoutLabel) {
			coverImageBitmapUriString = getSharedPreferences("LectureNotes", MODE_PRIVATE)
				.getString(COVER_IMAGE, coverImageBitmapUriString);
			if (!coverImageBitmapUriString.isEmpty()) {
				Uri uri = Uri.parse(coverImageBitmapUriString);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inMutable = true;
				options.inSampleSize = 1;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				try {
					InputStream is = getContentResolver().openInputStream(uri);
					coverImageBitmap = BitmapFactory.decodeStream(is, null, options);
					is.close();
				} catch (FileNotFoundException exc) {
					Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
					coverImageBitmap = null;
					NotebooksBoardActivity.checkReadExternalStoragePermission(this);
				} catch (SecurityException exc) {
					Snack.makeText(this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
					coverImageBitmap = null;
				} catch (OutOfMemoryError err) {
					try {
						Snack.makeText(this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
					} catch (Exception | Error exc1) {
					}
					coverImageBitmap = null;
				} catch (Exception | Error exc) {
					Snack.makeText(this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
					coverImageBitmap = null;
				}
			}
			if (coverImageBitmap == null) {
				coverStyle = Folder.CoverStyle.Default;
				coverImageBitmapUriString = "";
				changesPrime = true;
			}
		}
		oldCoverColor = coverColor;
		changes = getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean(CHANGES, false) || changesPrime;

		useElaborateIcons = LectureNotesPrefs.getUseElaborateIcons(this);

		fillDialog();

		if (customMenuItemsSet) {
			setUpMenu();
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		if (dialogSize != oldDialogSize) {
			//Restart to apply the new dialog size
			Intent intent = new Intent(ChangeFolderActivity.this, ChangeFolderActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(intent);
				overridePendingTransition(0, 0);
			} catch (Exception | Error exc) {
				Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
			}
		}
	}

	public void onPause() {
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
			if (isFinishing()) {
				bitmapView.destroy();
			}
		} else {
			coverView.doNotDraw(true);
			coverView.setDefaultCoverImageBitmap(null);
			if (isFinishing()) {
				coverView.destroy();
			}
		}

		getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
				.putString(PATH, currentFolder ? path.isEmpty() ? name : path + File.separator + name : path)
				.putString(NAME, name)
				.putInt(COVER_COLOR, coverColor)
				.putBoolean(CHANGES, changes).commit();

		switch (coverStyle) {
			case Default: {
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt(COVER_STYLE, 0).commit();
			} break;
			case ImageWithSkeuomorphic: {
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt(COVER_STYLE, 96).commit();
			} break;
			case ImageWithSkeuomorphicWithoutLabel: {
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt(COVER_STYLE, 97).commit();
			} break;
			case Image: {
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt(COVER_STYLE, 98).commit();
			} break;
			case ImageWithoutLabel: {
				getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
						.putInt(COVER_STYLE, 99).commit();
			} break;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (nameView == null) {
			return;
		}
		if (customMenuItemsSet) {
			setUpMenu();
		}
		if (popupMenuShown != null) {
			PopupMenu popupMenu = popupMenuShown;
			try {
				popupMenu.dismiss();
				popupMenuShown = popupMenu;
				popupMenu.show();
			} catch (Exception | Error exc) {
				popupMenuShown = null;
			}
		}
	}

	//Private methods********************************************************************************
	private void setUpDialog() {
		coverView = (FolderCoverView)findViewById(R.id.changefolder_folder_cover_view);
		coverView.doNotHighlightWhenPressed();
		if (!useElaborateIcons) {
			coverView.setDefaultName(name);
		}
		coverView.setOnClickListener(onClickListener);
		coverView.setOnLongClickListener(onLongClickListener);
		bitmapView = (BitmapCoverWithNameView)findViewById(R.id.changefolder_bitmap_cover_view);
		bitmapView.setType(BitmapCoverWithNameView.Type.Folder);
		bitmapView.doNotHighlightWhenPressed();
		bitmapView.setOnClickListener(onClickListener);
		bitmapView.setOnLongClickListener(onLongClickListener);
		pathView = (TextView)findViewById(R.id.changefolder_path);
		if (path.isEmpty()) {
			String s = getString(R.string.general_notebooksboard) + (EditableTools.isDefaultTypefaceFakeItalic() ? "\u2006" : "");
			Spannable spannable = (Spannable)new SpannableStringBuilder(s);
			spannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			pathView.setText(spannable);
		} else {
			pathView.setText(path);
		}
		pathChangeView = (TextView)findViewById(R.id.changefolder_path_change);
		pathChangeView.setOnClickListener(onClickListener);
		nameView = (EditText)findViewById(R.id.changefolder_name);
		nameView.setText(name);
		nameView.setSelection(name.length());
		nameView.setError(null);
		nameView.addTextChangedListener(nameViewTextWatcher);
		nameHelpView = (TextView)findViewById(R.id.changefolder_name_help);
		nameHelpView.setOnClickListener(onClickListener);
		nameTimeStampView = (TextView)findViewById(R.id.changefolder_name_time_stamp);
		nameTimeStampView.setOnClickListener(onClickListener);
		nameTimeStampView.setOnLongClickListener(onLongClickListener);
		if (useDarkTheme) {
			try {
				if (dialogSize == 1) {
					LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
					LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
					LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small1_view_dark, R.drawable.rounded_small1_hcicsjbview_dark);
				} else if (dialogSize == 2) {
					LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
					LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
					LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small2_view_dark, R.drawable.rounded_small2_hcicsjbview_dark);
				} else {
					LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
					LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
					LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_view_dark, R.drawable.rounded_hcicsjbview_dark);
				}
			} catch (Exception exc) {
				try {
					Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error exc1) {
				}
				setResult(RESULT_CANCELED);
				finish();
				return;
			} catch (Error err) {
				try {
					Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error exc1) {
				}
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			pathChangeView.setTextColor(LectureNotes.getColor(this, R.color.black));
			nameHelpView.setTextColor(LectureNotes.getColor(this, R.color.black));
			nameTimeStampView.setTextColor(LectureNotes.getColor(this, R.color.black));
		} else {
			try {
				if (dialogSize == 1) {
					LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
					LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
					LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small1_view, R.drawable.rounded_small1_hcicsjbview);
				} else if (dialogSize == 2) {
					LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
					LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
					LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_small2_view, R.drawable.rounded_small2_hcicsjbview);
				} else {
					LectureNotes.setBackgroundResource_HCICSJB(pathChangeView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
					LectureNotes.setBackgroundResource_HCICSJB(nameHelpView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
					LectureNotes.setBackgroundResource_HCICSJB(nameTimeStampView, R.drawable.rounded_view, R.drawable.rounded_hcicsjbview);
				}
			} catch (Exception exc) {
				try {
					Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error exc1) {
				}
				setResult(RESULT_CANCELED);
				finish();
				return;
			} catch (Error err) {
				try {
					Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error exc1) {
				}
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		}
		coverColorPicker = (ColorPickerView)findViewById(R.id.changefolder_cover_color_picker);
		coverColorPicker.setComponentPickers((ColorComponentPickerView)findViewById(R.id.changefolder_cover_color_picker_red), (ColorComponentPickerView)findViewById(R.id.changefolder_cover_color_picker_green), (ColorComponentPickerView)findViewById(R.id.changefolder_cover_color_picker_blue));
		coverColorPicker.setColor(coverColor);
		coverColorPicker.setOnInstantlyColorChangedListener(coverColorChangedListener);
		coverColorPickerText = (TextView)findViewById(R.id.changefolder_cover_color_picker_text);
		boolean cannotCreate = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator)
			|| (!path.equals(oldPath) || !name.equals(oldName)) && !Folder.isNameAvailableForFolder(this, path, name);
		changeTimeStamp = cannotCreate ? SystemClock.uptimeMillis() + 1000 : 0;
		nameView.postDelayed(new Runnable() {
			public void run() {
				if (communicationShown == null && changeTimeStamp > 0
						&& SystemClock.uptimeMillis() - changeTimeStamp > 0) {
					if (name.isEmpty()) {
						nameView.setError(getString(R.string.general_folder_enter_name_error));
					} else if (name.equals(".")) {
						nameView.setError(getString(R.string.general_folder_name_invalid_dot_error));
					} else if (name.equals("..")) {
						nameView.setError(getString(R.string.general_folder_name_invalid_double_dot_error));
					} else if (name.contains(File.separator)) {
						nameView.setError(getString(R.string.general_folder_name_invalid_slash_error));
					} else if (!path.equals(oldPath) || !name.equals(oldName)) {
						if (!Folder.isNameAvailableForFolder(ChangeFolderActivity.this, path, name)) {
							nameView.setError(getString(R.string.general_name_exists_error));
						}
					}
					changeTimeStamp = SystemClock.uptimeMillis() + 5000;
				}
				if (!isFinishing()) {
					nameView.postDelayed(this, 1000);
				}
			}
		}, 1000);
	}

	private void fillDialog() {
		if (useElaborateIcons) {
			coverView.setVisibility(View.GONE);
			bitmapView.setVisibility(View.VISIBLE);
			bitmapView.setDefaultCoverColor(coverColor);
			bitmapView.doNotDraw(false);
		} else {
			coverView.setVisibility(View.VISIBLE);
			bitmapView.setVisibility(View.GONE);
			coverView.setDefaultName(name);
			coverView.setDefaultCoverColor(coverColor);
			coverView.setDefaultCoverImageBitmap(coverImageBitmap);
			coverView.displayImageAndDoNotDisplayLabel(coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel
					|| coverStyle == Folder.CoverStyle.ImageWithoutLabel);
			coverView.displayImageAndDisplaySkeuomorphic(coverStyle == Folder.CoverStyle.ImageWithSkeuomorphic
					|| coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
			coverView.doNotDraw(false);
		}
		if (path.isEmpty()) {
			String s = getString(R.string.general_notebooksboard) + (EditableTools.isDefaultTypefaceFakeItalic() ? "\u2006" : "");
			Spannable spannable = (Spannable)new SpannableStringBuilder(s);
			spannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			pathView.setText(spannable);
		} else {
			pathView.setText(path);
		}
		pathView.postDelayed(new Runnable() {
			public void run() {
				//Define limits of pathView
				final LinearLayout pathLineView = (LinearLayout)findViewById(R.id.changefolder_path_line);
				final TextView pathTextView = (TextView)findViewById(R.id.changefolder_path_text);
				if (pathLineView.getWidth() <= 0 || pathTextView.getWidth() <= 0 || pathChangeView.getWidth() <= 0) {
					if (!isFinishing()) {
						pathView.postDelayed(this, 100);
					}
				} else {
					if (dialogSize == 1) {
						pathView.setMaxWidth(pathLineView.getWidth() - pathTextView.getWidth() - (int)(screenDensityScale * 7.5f)
								- pathChangeView.getWidth());
					} else if (dialogSize == 2) {
						pathView.setMaxWidth(pathLineView.getWidth() - pathTextView.getWidth() - (int)(screenDensityScale * 5.0f)
								- pathChangeView.getWidth());
					} else {
						pathView.setMaxWidth(pathLineView.getWidth() - pathTextView.getWidth() - (int)(screenDensityScale * 10.0f)
								- pathChangeView.getWidth());
					}
				}
			}
		}, 100);
		nameView.setText(name);
		nameView.setSelection(name.length());
		nameView.setError(null);
		LinearLayout coverColorPickerRGB = (LinearLayout)findViewById(R.id.changefolder_cover_color_picker_rgb);
		selectColorsRGB = LectureNotesPrefs.getSelectColorsRGB(this);
		if (selectColorsRGB) {
			coverColorPicker.setVisibility(View.GONE);
			coverColorPickerRGB.setVisibility(View.VISIBLE);
			coverColorPickerText.setEllipsize(TextUtils.TruncateAt.START);
		} else {
			coverColorPicker.setVisibility(View.VISIBLE);
			coverColorPickerRGB.setVisibility(View.GONE);
			coverColorPickerText.setText(R.string.general_cover_color);
			coverColorPickerText.setEllipsize(TextUtils.TruncateAt.END);
		}
		coverColorPicker.setColor(coverColor);
		boolean cannotCreate = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator)
			|| (!path.equals(oldPath) || !name.equals(oldName)) && !Folder.isNameAvailableForFolder(this, path, name);
		changeTimeStamp = cannotCreate ? SystemClock.uptimeMillis() + 1000 : 0;
	}

	private void discardChangesDialog() {
		Communication.Builder builder = new Communication.Builder(this);
		builder.setMessage(R.string.general_modified_dialog_content)
			.setCancelable(true)
			.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					communicationShown = null;
					getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
							.putString("NotebooksBoard:justClosed", oldPath.isEmpty() ? oldName : oldPath + File.separator + oldName).commit();
					setResult(RESULT_CANCELED);
					finish();
				}
			})
			.setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					communicationShown = null;
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					communicationShown = null;
				}
			});
		Communication communication = builder.create();
		communication.setTitle(R.string.general_discard_changes);
		communication.setIcon(useDarkTheme ? R.drawable.ic_dialog_question_dark : R.drawable.ic_dialog_question);
		communicationShown = communication;
		communication.show();
	}

	//OnClickListeners
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			switch (view.getId()) {
				case R.id.changefolder_folder_cover_view:
				case R.id.changefolder_bitmap_cover_view: {
					int[] colors = new int[] {
						LectureNotes.getColor(ChangeFolderActivity.this, R.color.folder_cover_cover_red),
						LectureNotes.getColor(ChangeFolderActivity.this, R.color.folder_cover_cover_green),
						LectureNotes.getColor(ChangeFolderActivity.this, R.color.folder_cover_cover_blue),
						LectureNotes.getColor(ChangeFolderActivity.this, R.color.folder_cover_cover_orange),
						LectureNotes.getColor(ChangeFolderActivity.this, R.color.folder_cover_cover_violet),
						LectureNotes.getColor(ChangeFolderActivity.this, R.color.folder_cover_cover_cyan)
					};
					int index = -1;
					for (int i = 0; index == -1 && i < colors.length; i++) {
						if (coverColor == colors[i]) {
							index = i;
						}
					}
					coverColor = colors[index != -1 ? (index + 1) % colors.length : 0];
					if (useElaborateIcons) {
						bitmapView.setDefaultCoverColor(coverColor);
					} else {
						coverView.setDefaultCoverColor(coverColor);
					}
					coverColorPicker.setColor(coverColor);
				} break;
				case R.id.changefolder_path_change: {
					List<String> folders = Folder.getAllFolders(ChangeFolderActivity.this);
					if (folders.size() >= 0) {
						String[] files = null;
						//Remove the folder being changed and its subfolders
						ArrayList<String> allFiles = new ArrayList<String>();
						for (String folder : folders) {
							if (!folder.equals(oldPath.isEmpty() ? oldName : oldPath + File.separator + oldName)
									&& !folder.startsWith((oldPath.isEmpty() ? oldName : oldPath + File.separator + oldName)
									+ File.separator)) {
								allFiles.add(folder);
							}
						}
						String[] folderName = new String[allFiles.size() + 1];
						folderName[0] = getString(R.string.general_notebooksboard);
						for (int i = 0, j = 1; i < allFiles.size(); i++, j++) {
							folderName[j] = allFiles.get(i);
						}
						files = folderName;
						if (LectureNotesPrefs.getNotebooksBoardSortByDate(ChangeFolderActivity.this)) {
							//Folders sorted by date are listed alphabetically
							SortTools.quickSortAlphabetical(files, 1, files.length - 1);
						} else if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(ChangeFolderActivity.this)) {
							//Order alphabetical-numerical
							if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeFolderActivity.this)) {
								//Inverse order
								SortTools.quickSortInverseAlphabeticalNumerical(files, 1, files.length - 1);
							} else {
								//Normal order
								SortTools.quickSortAlphabeticalNumerical(files, 1, files.length - 1);
							}
						} else {
							//Order alphabetical
							if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeFolderActivity.this)) {
								//Inverse order
								SortTools.quickSortInverseAlphabetical(files, 1, files.length - 1);
							} else {
								//Normal order
								SortTools.quickSortAlphabetical(files, 1, files.length - 1);
							}
						}
						//Prepare elements for the ListView
						int dialogPadding = (int)(screenDensityScale * 2.0f * LectureNotes.dialogSizeFraction[dialogSize]);
						TextView[] views = new TextView[files.length];
						int drawableSize = (int)(screenDensityScale * LectureNotes.textSize[dialogSize]);
						int drawablePadding = (int)(screenDensityScale * 5.0f / 18.0f * LectureNotes.textSize[dialogSize]);
						Rect drawableSrc = new Rect(0, 0, drawableSize, drawableSize);
						int notebookDrawn = 0;
						for (int i = 0; i < files.length; i++) {
							views[i] = new TextView(ChangeFolderActivity.this);
							if (i == 0) {
								if (oldPath.isEmpty()) {
									String s = getString(R.string.general_notebooksboard) + (EditableTools.isDefaultTypefaceFakeItalic() ? "\u2006" : "");
									Editable spannable = new SpannableStringBuilder(s);
									spannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									spannable.append(FOOTNOTE_SYMBOL);
									views[0].setText(spannable);
								} else {
									String s = getString(R.string.general_notebooksboard);
									Spannable spannable = (Spannable)new SpannableStringBuilder(s);
									spannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									views[0].setText(spannable);
								}
							} else {
								views[i].setText(oldPath.equals(files[i]) ? files[i] + FOOTNOTE_SYMBOL : files[i]);
							}
							views[i].setTextSize(LectureNotes.textSize[dialogSize]);
							views[i].setCompoundDrawablePadding(drawablePadding);
							if (i == 0) {
								ShapeDrawable drawable = new ShapeDrawable();
								drawable.setIntrinsicWidth(drawableSize);
								drawable.setIntrinsicHeight(drawableSize);
								drawable.setAlpha(0x00);
								views[i].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
							} else {
								//Load bitmap representing this folder
								Bitmap folderBitmap = null;
								folderBitmap = Folder.readIconBitmapFromFile(ChangeFolderActivity.this, files[i]);
								if (folderBitmap == null) {
									if (notebookDrawn < 10) {
										notebookDrawn++;
										folderBitmap = NotebookFolderIcon.getFolderIcon(ChangeFolderActivity.this,
											new Folder(ChangeFolderActivity.this, files[i]), useElaborateIcons);
									}
								}
								if (folderBitmap != null) {
									Bitmap scaledBitmap = BitmapTools.rescaleBitmap(folderBitmap, drawableSize);
									//Draw the rescaled bitmap
									Bitmap bitmap = null;
									try {
										bitmap = Bitmap.createBitmap(drawableSize, drawableSize, Bitmap.Config.ARGB_8888);
									} catch (OutOfMemoryError err) {
										bitmap = null;
									}
									if (bitmap != null) {
										Canvas drawableCanvas = new Canvas(bitmap);
										drawableCanvas.drawBitmap(scaledBitmap, null, drawableSrc, bitmapFilterDither);
										BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
										views[i].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
									} else {
										ShapeDrawable drawable = new ShapeDrawable();
										drawable.setIntrinsicWidth(drawableSize);
										drawable.setIntrinsicHeight(drawableSize);
										drawable.setAlpha(0x00);
										views[i].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
									}
									//Recycle bitmap
									try {
										scaledBitmap.recycle();
									} catch (Exception | Error exc) {
										//continue
									}
								} else {
									ShapeDrawable drawable = new ShapeDrawable();
									drawable.setIntrinsicWidth(drawableSize);
									drawable.setIntrinsicHeight(drawableSize);
									drawable.setAlpha(0x00);
									views[i].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
								}
							}
							views[i].setPadding(2 * dialogPadding, dialogPadding, 2 * dialogPadding, dialogPadding);
						}
						TextView title = new TextView(ChangeFolderActivity.this);
						title.setText(R.string.notebooksboard_move_folder_title);
						title.setTextSize(LectureNotes.textSize[dialogSize]);
						title.setTag("TAG_TEXTVIEW_LONG_TEXT");
						//Create a TextView along with the ListView
						TextView currentFolderTextView = new TextView(ChangeFolderActivity.this);
						currentFolderTextView.setText(FOOTNOTE_SYMBOL + getString(R.string.general_current_folder));
						currentFolderTextView.setTextSize(LectureNotes.textSize[dialogSize]);
						currentFolderTextView.setTag("TAG_TEXTVIEW_LONG_TEXT");
						ListView list = new ListView(ChangeFolderActivity.this);
						list.setLayoutParams(new LinearLayout.LayoutParams
						    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f));
						list.setPadding(0, dialogPadding, 0, dialogPadding);
						list.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
						list.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
						list.setAdapter(new ViewAdapter(ChangeFolderActivity.this, views));
						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
						    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						LinearLayout layout = new LinearLayout(ChangeFolderActivity.this);
						layout.setLayoutParams(layoutParams);
						layout.setOrientation(LinearLayout.VERTICAL);
						layout.addView(title);
						layout.addView(list);
						layout.addView(currentFolderTextView);
						Communication.Builder builder = new Communication.Builder(ChangeFolderActivity.this);
						builder.setCancelable(true)
							.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									communicationShown = null;
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									communicationShown = null;
								}
							});
						final Communication communicationCode = builder.create();
						communicationCode.setTitle(R.string.general_move_folder);
						communicationCode.setView(layout);
						final String[] finalFiles = files;
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								communicationCode.dismiss();
								communicationShown = null;
								path = position > 0 && position < finalFiles.length ? finalFiles[position] : "";
								if (path.isEmpty()) {
									String s = getString(R.string.general_notebooksboard);
									Spannable spannable = (Spannable)new SpannableStringBuilder(s);
									spannable.setSpan(new StyleSpanSet(Typeface.ITALIC), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									pathView.setText(spannable);
								} else {
									pathView.setText(path);
								}
								nameView.setError(null);
								boolean cannotCreate = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator)
									|| (!path.equals(oldPath) || !name.equals(oldName)) && !Folder.isNameAvailableForFolder(ChangeFolderActivity.this, path, name);
								if (customMenuItemsSet) {
									changeItem.setEnabled(!cannotCreate);
									if (Build.VERSION.SDK_INT >= 14) {
										changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeFolderActivity.this, cannotCreate
											? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_tagger_disabled)
											: (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_tagger)), null, null, null);
									} else {
										changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeFolderActivity.this, cannotCreate
											? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
											: (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);
									}
								}
								changeTimeStamp = cannotCreate ? SystemClock.uptimeMillis() + 1000 : 0;
								changes = changes | !path.equals(oldPath);
							}
						});
						communicationShown = communicationCode;
						communicationCode.show();
					}
				} break;
				case R.id.changefolder_name_help: {
					Communication.Builder builder = new Communication.Builder(ChangeFolderActivity.this);
					builder.setMessage(EditableTools.formatParagraphs(getString(R.string.foldernamehelp_message)))
						.setCancelable(true)
						.setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								communicationShown = null;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								communicationShown = null;
							}
						});
					Communication communication = builder.create();
					communication.setTitle(R.string.foldernamehelp_title);
					communicationShown = communication;
					communication.show();
				} break;
				case R.id.changefolder_name_time_stamp: {
					int timeVariant = getSharedPreferences("LectureNotes", MODE_PRIVATE)
						.getInt("NotebooksBoard:timeStampVariant", -1);
					boolean timeStampOverride = getSharedPreferences("LectureNotes", MODE_PRIVATE)
						.getBoolean("NotebooksBoard:timeStampOverride", true);
					String timeStamp = StringTools.getFileTimeStamps()[timeVariant == -1 ? 0 : timeVariant];
					int selectionStart = 0;
					int selectionEnd = 0;
					if (timeStampOverride) {
						name = timeStamp;
						selectionEnd = timeStamp.length();
						selectionStart = selectionEnd;
					} else {
						String text = nameView.getText().toString();
						selectionStart = Math.min(Math.max(Math.min(nameView.getSelectionStart(), nameView.getSelectionEnd()), 0), text.length());
						selectionEnd = Math.min(Math.max(Math.max(nameView.getSelectionStart(), nameView.getSelectionEnd()), 0), text.length());
						name = text.substring(0, selectionStart) + timeStamp + text.substring(selectionEnd);
						selectionEnd = selectionStart + timeStamp.length();
					}
					if (!useElaborateIcons) {
						coverView.setDefaultName(name);
					}
					nameView.setText(name);
					nameView.setSelection(selectionEnd);
					nameView.setError(null);
					boolean cannotCreate = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator)
						|| (!path.equals(oldPath) || !name.equals(oldName)) && !Folder.isNameAvailableForFolder(ChangeFolderActivity.this, path, name);
					if (customMenuItemsSet) {
						changeItem.setEnabled(!cannotCreate);
						if (Build.VERSION.SDK_INT >= 14) {
							changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeFolderActivity.this, cannotCreate
								? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_tagger_disabled)
								: (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_tagger)), null, null, null);
						} else {
							changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeFolderActivity.this, cannotCreate
								? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
								: (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);
						}
					}
					changeTimeStamp = cannotCreate ? SystemClock.uptimeMillis() + 1000 : 0;
				} break;
				case R.id.changefolder_cancel: {
					getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
							.putString("NotebooksBoard:justClosed", oldPath.isEmpty() ? oldName : oldPath + File.separator + oldName).commit();
					setResult(RESULT_CANCELED);
					finish();
				} break;
				case R.id.changefolder_change: {
					if (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator)) {
						//Do nothing for an invalid name
						return;
					} else if (!path.equals(oldPath) || !name.equals(oldName)) {
						//Check again if the name is available
						if (!Folder.isNameAvailableForFolder(ChangeFolderActivity.this, path, name)) {
							return;
						}
					}
					//Update the name of this folder
					Folder folder = new Folder(ChangeFolderActivity.this, oldPath, oldName);
					File coverImageBitmapFile = ExternalStorage.getFile(ChangeFolderActivity.this,
						oldPath, oldName, Folder.getCoverImageBitmapFilename());
					String coverImageBitmapFileUriString = null;
					if (coverImageBitmapFile != null) {
						coverImageBitmapFileUriString = Uri.fromFile(coverImageBitmapFile).toString();
					}
					if (!oldPath.equals(path) || !oldName.equals(name)) {
						//Remove the previous zip file, if it exists
						File zipFile = ExternalStorage.getFile(ChangeFolderActivity.this, oldPath, oldName, oldName + ".zip");
						if (zipFile != null) {
							if (zipFile.exists()) {
								zipFile.delete();
							}
						}
						folder.setName(path.isEmpty() ? name : path + File.separator + name);
					}
					folder.setCoverColor(coverColor);
					folder.setCoverStyle(coverStyle);
					folder.writeXMLFile();
					if (coverStyle != Folder.CoverStyle.ImageWithSkeuomorphic
							&& coverStyle != Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel
							&& coverStyle != Folder.CoverStyle.Image && coverStyle != Folder.CoverStyle.ImageWithoutLabel
							|| coverImageBitmap == null || coverImageBitmap.isRecycled()) {
						folder.writeCoverImageBitmapToFile(null);
					}
					folder.writeIconBitmapToFile(null);
					folder.writeElaborateIconBitmapToFile(null);
					boolean finishNow = true;
					if (coverStyle == Folder.CoverStyle.ImageWithSkeuomorphic
							|| coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel
							|| coverStyle == Folder.CoverStyle.Image || coverStyle == Folder.CoverStyle.ImageWithoutLabel) {
						if (coverImageBitmap != null && !coverImageBitmap.isRecycled()) {
							if (coverImageBitmapFileUriString == null || !coverImageBitmapFileUriString.equals(coverImageBitmapUriString)) {
								finishNow = false;
								try {
									advancement = new Advancement(ChangeFolderActivity.this);
									advancement.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									advancement.setCancelable(false);
									advancement.setTitle(R.string.general_save_cover_image);
									advancement.setMessage(R.string.general_writing_image_progress_message);
									advancement.show();
									//Write bitmap image to file
class WriteCoverImageBitmap extends AsyncTask<Integer, Void, Boolean> {
private final Folder currentFolder;
WriteCoverImageBitmap(Folder folder) {
this.currentFolder = folder;
}
public Boolean doInBackground(Integer... m) {
currentFolder.writeCoverImageBitmapToFileNoSnack(coverImageBitmap);
if (advancement != null) {
advancement.sleep();
}
return true;
}
public void onPostExecute(Boolean result) {
if (advancement != null) {
advancement.dismiss();
}
advancement = null;
setResult(RESULT_OK);
finish();
}
}
new WriteCoverImageBitmap(folder).execute();
								} catch (Exception | Error exc) {
								}
							}
						}
					}
					getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
							.putString("NotebooksBoard:justClosed", folder.getName()).commit();
					if (finishNow) {
						setResult(RESULT_OK);
						finish();
					}
				} break;
			}
		}
	};

	private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			switch (view.getId()) {
				case R.id.changefolder_folder_cover_view: {
					coverView.flashHighlight();
					new FolderCoverDialog();
				} break;
				case R.id.changefolder_name_time_stamp: {
					//Load a ListView
					final String[] timeStamps = StringTools.getFileTimeStamps(getString(R.string.general_time_stamp_format));
					int dialogPadding = (int)(screenDensityScale * 2.0f * LectureNotes.dialogSizeFraction[dialogSize]);
					TextView[] views = new TextView[timeStamps.length];
					for (int i = 0; i < timeStamps.length; i++) {
						views[i] = new TextView(ChangeFolderActivity.this);
						views[i].setText(timeStamps[i]);
						views[i].setTextSize(LectureNotes.textSize[dialogSize]);
						views[i].setPadding(2 * dialogPadding, dialogPadding, 2 * dialogPadding, dialogPadding);
					}
					TextView title = new TextView(ChangeFolderActivity.this);
					title.setText(R.string.general_choose_time_stamp);
					title.setTextSize(LectureNotes.textSize[dialogSize]);
					title.setTag("TAG_TEXTVIEW_LONG_TEXT");
					//Create a ListView along with a CheckBox
					ListView list = new ListView(ChangeFolderActivity.this);
					list.setLayoutParams(new LinearLayout.LayoutParams
					    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f));
					list.setPadding(0, dialogPadding, 0, dialogPadding);
					list.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
					list.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
					list.setAdapter(new ViewAdapter(ChangeFolderActivity.this, views));
					final CheckBox checkBox = new CheckBox(ChangeFolderActivity.this);
					checkBox.setText(R.string.general_override_existing_name);
					checkBox.setTextSize(LectureNotes.textSize[dialogSize]);
					checkBox.setChecked(getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("NotebooksBoard:timeStampOverride", true));
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
					    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					LinearLayout layout = new LinearLayout(ChangeFolderActivity.this);
					layout.setLayoutParams(layoutParams);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.addView(title);
					layout.addView(list);
					layout.addView(checkBox);
					Communication.Builder builder = new Communication.Builder(ChangeFolderActivity.this);
					builder.setCancelable(true)
						.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								communicationShown = null;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								communicationShown = null;
							}
						});
					final Communication communicationCode = builder.create();
					communicationCode.setTitle(R.string.general_time_stamp);
					communicationCode.setView(layout);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							communicationCode.dismiss();
							communicationShown = null;
							String[] fileTimeStamps = StringTools.getFileTimeStamps();
							int timeVariant = Math.min(Math.max(position, 0), fileTimeStamps.length - 1);
							String timeStamp = fileTimeStamps[timeVariant];
							getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
									.putInt("NotebooksBoard:timeStampVariant", timeVariant)
									.putBoolean("NotebooksBoard:timeStampOverride", checkBox.isChecked()).commit();
							int selectionStart = 0;
							int selectionEnd = 0;
							if (checkBox.isChecked()) {
								name = timeStamp;
								selectionEnd = timeStamp.length();
								selectionStart = selectionEnd;
							} else {
								String text = nameView.getText().toString();
								selectionStart = Math.min(Math.max(Math.min(nameView.getSelectionStart(), nameView.getSelectionEnd()), 0), text.length());
								selectionEnd = Math.min(Math.max(Math.max(nameView.getSelectionStart(), nameView.getSelectionEnd()), 0), text.length());
								name = text.substring(0, selectionStart) + timeStamp + text.substring(selectionEnd);
								selectionEnd = selectionStart + timeStamp.length();
							}
							if (!useElaborateIcons) {
								coverView.setDefaultName(name);
							}
							nameView.setText(name);
							nameView.setSelection(selectionEnd);
							nameView.setError(null);
							boolean cannotCreate = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator)
								|| (!path.equals(oldPath) || !name.equals(oldName)) && !Folder.isNameAvailableForFolder(ChangeFolderActivity.this, path, name);
							if (customMenuItemsSet) {
								changeItem.setEnabled(!cannotCreate);
								if (Build.VERSION.SDK_INT >= 14) {
									changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeFolderActivity.this, cannotCreate
										? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_tagger_disabled)
										: (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_tagger)), null, null, null);
								} else {
									changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeFolderActivity.this, cannotCreate
										? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
										: (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);
								}
							}
							changeTimeStamp = cannotCreate ? SystemClock.uptimeMillis() + 1000 : 0;
						}
					});
					communicationShown = communicationCode;
					communicationCode.show();
				} break;
			}
			return true;
		}
	};

	//Color change listener
	private final ColorPickerView.OnInstantlyColorChangedListener coverColorChangedListener = new ColorPickerView.OnInstantlyColorChangedListener() {
		@Override
		public void colorChanged(int color) {
			coverColor = color;
			if (useElaborateIcons) {
				bitmapView.setDefaultCoverColor(coverColor);
			} else {
				coverView.setDefaultCoverColor(coverColor);
			}
			if (selectColorsRGB) {
				coverColorPickerText.setText(getString(R.string.general_cover_color_value, ColorTools.getRGBString(coverColor)));
			}
			changes = changes | color != oldCoverColor;
		}
	};

	//Name text watcher
	private final TextWatcher nameViewTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			//Nothing
		}

		@Override
		public void afterTextChanged(Editable s) {
			EditableTools.removeSpans(s);
			name = s.toString().replaceAll("[\u0000-\u001f\u007f]", "").
				replaceAll("^[ \u00a0\u2000-\u200a\u202f\u205f]*", "").replaceAll("[ \u00a0\u2000-\u200a\u202f\u205f]*$", "");
			if (!useElaborateIcons) {
				coverView.setDefaultName(name);
			}
			boolean cannotCreate = name.isEmpty() || name.equals(".") || name.equals("..") || name.contains(File.separator)
				|| (!path.equals(oldPath) || !name.equals(oldName)) && !Folder.isNameAvailableForFolder(ChangeFolderActivity.this, path, name);
			if (customMenuItemsSet) {
				changeItem.setEnabled(!cannotCreate);
				if (Build.VERSION.SDK_INT >= 14) {
					changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeFolderActivity.this, cannotCreate
						? (useDarkTheme ? R.drawable.ic_menu_tagger_disabled_dark : R.drawable.ic_menu_tagger_disabled)
						: (useDarkTheme ? R.drawable.ic_menu_tagger_dark : R.drawable.ic_menu_tagger)), null, null, null);
				} else {
					changeItem.setCompoundDrawablesWithIntrinsicBounds(LectureNotes.getDrawable(ChangeFolderActivity.this, cannotCreate
						? (useDarkTheme ? R.drawable.ic_menu_search_tagger_disabled_dark : R.drawable.ic_menu_search_tagger_disabled)
						: (useDarkTheme ? R.drawable.ic_menu_search_tagger_dark : R.drawable.ic_menu_search_tagger)), null, null, null);
				}
			}
			changeTimeStamp = cannotCreate ? SystemClock.uptimeMillis() + 1000 : 0;
			changes = changes | !name.equals(oldName);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//Nothing
		}
	};

	//Private class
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
			Communication.Builder builder = new Communication.Builder(ChangeFolderActivity.this);
			builder.setCancelable(true)
				.setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						communicationShown = null;
						if (unicolor.isChecked()) {
							//Folder cover style is default
							changes = changes
								| coverStyle != Folder.CoverStyle.Default;
							coverStyle = Folder.CoverStyle.Default;
							coverImageBitmapUriString = "";
							coverView.setDefaultCoverImageBitmap(null);
							coverView.displayImageAndDoNotDisplayLabel(false);
							coverView.displayImageAndDisplaySkeuomorphic(false);
							//Save coverImage
							getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
									.putString(COVER_IMAGE, coverImageBitmapUriString).commit();
						} else if (image.isChecked()) {
							if (imageHideLabel.isChecked()) {
								if (imageShowSkeuomorphic.isChecked()) {
									//Folder cover style is image with skeuomorphic shape, without label
									changes = changes
										| coverStyle != Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel;
									coverStyle = Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel;
								} else {
									//Folder cover style is image without label
									changes = changes
										| coverStyle != Folder.CoverStyle.ImageWithoutLabel;
									coverStyle = Folder.CoverStyle.ImageWithoutLabel;
								}
							} else {
								if (imageShowSkeuomorphic.isChecked()) {
									//Folder cover style is image with skeuomorphic shape
									changes = changes
										| coverStyle != Folder.CoverStyle.ImageWithSkeuomorphic;
									coverStyle = Folder.CoverStyle.ImageWithSkeuomorphic;
								} else {
									//Folder cover style is image
									changes = changes
										| coverStyle != Folder.CoverStyle.Image;
									coverStyle = Folder.CoverStyle.Image;
								}
							}
							//Assign a new image only if there is none yet or it is to be replaced
							if (coverImageBitmapUriString.isEmpty() || replaceImage.isChecked()) {
								if (useTemplateImage.isChecked()) {
									List<String> folders = Folder.getAllFolders(ChangeFolderActivity.this);
									ArrayList<String> folders1 = new ArrayList<String>();
									if (folders.size() > 0) {
										for (String folder : folders) {
											//Do not show the old name
											if (!folder.equals(oldName)) {
												//Return the file and check if it exists, to see if the folder has a cover image
												File coverImageBitmapFile = ExternalStorage.getFile(ChangeFolderActivity.this,
													folder, Folder.getCoverImageBitmapFilename());
												if (coverImageBitmapFile != null) {
													if (coverImageBitmapFile.exists()) {
														folders1.add(folder);
													}
												}
											}
										}
									}
									if (folders1.size() > 0) {
										final String[] files = new String[folders1.size()];
										for (int i = 0; i < files.length; i++) {
											files[i] = folders1.get(i);
										}
										if (LectureNotesPrefs.getNotebooksBoardSortByDate(ChangeFolderActivity.this)) {
											//Folders sorted by date are listed alphabetically
											SortTools.quickSortAlphabetical(files, files.length);
										} else if (LectureNotesPrefs.getNotebooksBoardSortByNameAlphabeticallyAndNumerically(ChangeFolderActivity.this)) {
											//Order alphabetical-numerical
											if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeFolderActivity.this)) {
												//Inverse order
												SortTools.quickSortInverseAlphabeticalNumerical(files, files.length);
											} else {
												//Normal order
												SortTools.quickSortAlphabeticalNumerical(files, files.length);
											}
										} else {
											//Order alphabetical
											if (LectureNotesPrefs.getNotebooksBoardInverseSorting(ChangeFolderActivity.this)) {
												//Inverse order
												SortTools.quickSortInverseAlphabetical(files, files.length);
											} else {
												//Normal order
												SortTools.quickSortAlphabetical(files, files.length);
											}
										}
										//Prepare elements for the ListView
										int dialogPadding = (int)(screenDensityScale * 2.0f * LectureNotes.dialogSizeFraction[dialogSize]);
										TextView[] views = new TextView[files.length];
										int drawableSize = (int)(screenDensityScale * LectureNotes.textSize[dialogSize]);
										int drawablePadding = (int)(screenDensityScale * 5.0f / 18.0f * LectureNotes.textSize[dialogSize]);
										Rect drawableSrc = new Rect(0, 0, drawableSize, drawableSize);
										int notebookDrawn = 0;
										for (int i = 0; i < files.length; i++) {
											views[i] = new TextView(ChangeFolderActivity.this);
											views[i].setText(files[i]);
											views[i].setTextSize(LectureNotes.textSize[dialogSize]);
											views[i].setCompoundDrawablePadding(drawablePadding);
											//Load bitmap representing this folder
											Bitmap folderBitmap = null;
											folderBitmap = Folder.readIconBitmapFromFile(ChangeFolderActivity.this, files[i]);
											if (folderBitmap == null) {
												if (notebookDrawn < 10) {
													notebookDrawn++;
													folderBitmap = NotebookFolderIcon.getFolderIcon(ChangeFolderActivity.this,
														new Folder(ChangeFolderActivity.this, files[i]), useElaborateIcons);
												}
											}
											if (folderBitmap != null) {
												Bitmap scaledBitmap = BitmapTools.rescaleBitmap(folderBitmap, drawableSize);
												//Draw the rescaled bitmap
												Bitmap bitmap = null;
												try {
													bitmap = Bitmap.createBitmap(drawableSize, drawableSize, Bitmap.Config.ARGB_8888);
												} catch (OutOfMemoryError err) {
													bitmap = null;
												}
												if (bitmap != null) {
													Canvas drawableCanvas = new Canvas(bitmap);
													drawableCanvas.drawBitmap(scaledBitmap, null, drawableSrc, bitmapFilterDither);
													BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
													views[i].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
												} else {
													ShapeDrawable drawable = new ShapeDrawable();
													drawable.setIntrinsicWidth(drawableSize);
													drawable.setIntrinsicHeight(drawableSize);
													drawable.setAlpha(0x00);
													views[i].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
												}
												//Recycle bitmap
												try {
													scaledBitmap.recycle();
												} catch (Exception | Error exc) {
													//continue
												}
											} else {
												ShapeDrawable drawable = new ShapeDrawable();
												drawable.setIntrinsicWidth(drawableSize);
												drawable.setIntrinsicHeight(drawableSize);
												drawable.setAlpha(0x00);
												views[i].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
											}
											views[i].setPadding(2 * dialogPadding, dialogPadding, 2 * dialogPadding, dialogPadding);
										}
										TextView title = new TextView(ChangeFolderActivity.this);
										title.setText(R.string.newfolder_image_template_title);
										title.setTextSize(LectureNotes.textSize[dialogSize]);
										title.setTag("TAG_TEXTVIEW_LONG_TEXT");
										//Create a ListView
										ListView list = new ListView(ChangeFolderActivity.this);
										list.setLayoutParams(new LinearLayout.LayoutParams
										    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f));
										list.setPadding(0, dialogPadding, 0, 0);
										list.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
										list.setTag("TAG_LISTVIEW_PARTIALLY_EXPAND");
										list.setAdapter(new ViewAdapter(ChangeFolderActivity.this, views));
										ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
										    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
										LinearLayout layout = new LinearLayout(ChangeFolderActivity.this);
										layout.setLayoutParams(layoutParams);
										layout.setOrientation(LinearLayout.VERTICAL);
										layout.addView(title);
										layout.addView(list);
										Communication.Builder builder = new Communication.Builder(ChangeFolderActivity.this);
										builder.setCancelable(true)
											.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													communicationShown = null;
													coverStyle = Folder.CoverStyle.Default;
													coverView.setDefaultCoverImageBitmap(null);
													coverView.displayImageAndDoNotDisplayLabel(false);
													coverView.displayImageAndDisplaySkeuomorphic(false);
													coverImageBitmap = null;
													coverImageBitmapUriString = "";
													changes = true;
													//Save coverImage
													getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
															.putString(COVER_IMAGE, coverImageBitmapUriString).commit();
												}
											})
											.setOnCancelListener(new DialogInterface.OnCancelListener() {
												public void onCancel(DialogInterface dialog) {
													communicationShown = null;
													coverStyle = Folder.CoverStyle.Default;
													coverView.setDefaultCoverImageBitmap(null);
													coverView.displayImageAndDoNotDisplayLabel(false);
													coverView.displayImageAndDisplaySkeuomorphic(false);
													coverImageBitmap = null;
													coverImageBitmapUriString = "";
													changes = true;
													//Save coverImage
													getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
															.putString(COVER_IMAGE, coverImageBitmapUriString).commit();
												}
											});
										final Communication communicationCode = builder.create();
										communicationCode.setTitle(R.string.general_use_template_image);
										communicationCode.setView(layout);
										list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
												communicationCode.dismiss();
												communicationShown = null;
												String templateFolder = files[Math.min(Math.max(position, 0), files.length - 1)];
												coverImageBitmap = null;
												coverImageBitmapUriString = "";
												File coverImageBitmapFile = ExternalStorage.getFile(ChangeFolderActivity.this,
													templateFolder, Folder.getCoverImageBitmapFilename());
												coverImageBitmapUriString = coverImageBitmapFile != null
														&& coverImageBitmapFile.exists() ? Uri.fromFile(coverImageBitmapFile).toString() : "";
												if (!coverImageBitmapUriString.isEmpty()) {
													//Recover bitmap
													Uri uri = Uri.parse(coverImageBitmapUriString);
													BitmapFactory.Options options = new BitmapFactory.Options();
													options.inMutable = true;
													options.inSampleSize = 1;
													options.inPreferredConfig = Bitmap.Config.ARGB_8888;
													try {
														InputStream is = getContentResolver().openInputStream(uri);
														coverImageBitmap = BitmapFactory.decodeStream(is, null, options);
														is.close();
													} catch (FileNotFoundException exc) {
														Snack.makeText(ChangeFolderActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
														coverImageBitmap = null;
														NotebooksBoardActivity.checkReadExternalStoragePermission(ChangeFolderActivity.this);
													} catch (SecurityException exc) {
														Snack.makeText(ChangeFolderActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
														coverImageBitmap = null;
													} catch (OutOfMemoryError err) {
														try {
															Snack.makeText(ChangeFolderActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
														} catch (Exception | Error exc1) {
														}
														coverImageBitmap = null;
													} catch (Exception exc) {
														Snack.makeText(ChangeFolderActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
														coverImageBitmap = null;
													} catch (Error err) {
														Snack.makeText(ChangeFolderActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
														coverImageBitmap = null;
													}
												}
												if (coverImageBitmap != null) {
													//Set folder cover image
													coverView.setDefaultCoverImageBitmap(coverImageBitmap);
													coverView.displayImageAndDoNotDisplayLabel(coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel
														|| coverStyle == Folder.CoverStyle.ImageWithoutLabel);
													coverView.displayImageAndDisplaySkeuomorphic(coverStyle == Folder.CoverStyle.ImageWithSkeuomorphic
														|| coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
												} else {
													coverStyle = Folder.CoverStyle.Default;
													coverView.setDefaultCoverImageBitmap(null);
													coverView.displayImageAndDoNotDisplayLabel(false);
													coverView.displayImageAndDisplaySkeuomorphic(false);
													coverImageBitmapUriString = "";
												}
												//Save coverImage
												changes = true;
												getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
														.putString(COVER_IMAGE, coverImageBitmapUriString).commit();
											}
										});
										communicationShown = communicationCode;
										communicationCode.show();
									} else {
										Snack.makeText(ChangeFolderActivity.this, R.string.newfolder_no_image_template_toast).show();
									}
								} else if (pasteImage.isChecked()) {
									//Clear the bitmap object
									coverImageBitmap = null;
									//Paste a clip
									ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
									ClipData clip = clipboard.getPrimaryClip();
									if (clip != null) {
										ClipData.Item item = clip.getItemAt(0);
										if (item != null) {
											Uri uri = item.getUri();
											if (uri != null) {
												String type = getContentResolver().getType(uri);
												if (type != null && ContentTools.isMimeTypeImage(type)) {
													//Recover bitmap
													BitmapFactory.Options options = new BitmapFactory.Options();
													options.inMutable = true;
													options.inSampleSize = 1;
													options.inPreferredConfig = Bitmap.Config.ARGB_8888;
													try {
														InputStream is = getContentResolver().openInputStream(uri);
														coverImageBitmap = BitmapFactory.decodeStream(is, null, options);
														is.close();
														if (coverImageBitmap != null) {
															coverImageBitmapUriString = uri.toString();
														}
													} catch (FileNotFoundException exc) {
														Snack.makeText(ChangeFolderActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
														coverImageBitmap = null;
														NotebooksBoardActivity.checkReadExternalStoragePermission(ChangeFolderActivity.this);
													} catch (SecurityException exc) {
														Snack.makeText(ChangeFolderActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
														coverImageBitmap = null;
													} catch (OutOfMemoryError err) {
														try {
															Snack.makeText(ChangeFolderActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
														} catch (Exception | Error exc1) {
														}
														coverImageBitmap = null;
													} catch (Exception exc) {
														Snack.makeText(ChangeFolderActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
														coverImageBitmap = null;
													} catch (Error err) {
														Snack.makeText(ChangeFolderActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
														coverImageBitmap = null;
													}
												}
											}
										}
									}
									//If no image could be pasted, try the stored selection
									if (coverImageBitmap == null) {
										File file = ExternalStorage.getFile(ChangeFolderActivity.this, "selection.png");
										if (file != null) {
											if (file.exists()) {
												BitmapFactory.Options options = new BitmapFactory.Options();
												options.inMutable = true;
												options.inSampleSize = 1;
												options.inPreferredConfig = Bitmap.Config.ARGB_8888;
												try {
													coverImageBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
													if (coverImageBitmap != null) {
														coverImageBitmapUriString = Uri.fromFile(file).toString();
													}
												} catch (SecurityException exc) {
													Snack.makeText(ChangeFolderActivity.this, R.string.general_import_security_problem_toast, Snack.Type.Error).show();
												} catch (OutOfMemoryError err) {
													try {
														Snack.makeText(ChangeFolderActivity.this, R.string.general_import_image_too_large_problem_toast, Snack.Type.Error).show();
													} catch (Exception | Error exc) {
													}
												} catch (Exception | Error exc) {
													Snack.makeText(ChangeFolderActivity.this, R.string.general_import_general_error_toast, Snack.Type.Error).show();
												}
											} else {
												Snack.makeText(ChangeFolderActivity.this, R.string.general_nothing_to_paste_toast).show();
											}
										} else {
											Snack.makeText(ChangeFolderActivity.this,
												getString(R.string.general_cannot_read_file_toast, "selection.png"),
												Snack.Type.Error).show();
										}
									}
									if (coverImageBitmap != null) {
										//Set folder cover image
										coverView.setDefaultCoverImageBitmap(coverImageBitmap);
										coverView.displayImageAndDoNotDisplayLabel(coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel
											|| coverStyle == Folder.CoverStyle.ImageWithoutLabel);
										coverView.displayImageAndDisplaySkeuomorphic(coverStyle == Folder.CoverStyle.ImageWithSkeuomorphic
											|| coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
									} else {
										coverStyle = Folder.CoverStyle.Default;
										coverView.setDefaultCoverImageBitmap(null);
										coverView.displayImageAndDoNotDisplayLabel(false);
										coverView.displayImageAndDisplaySkeuomorphic(false);
										coverImageBitmapUriString = "";
									}
									//Save coverImage
									changes = true;
									getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
											.putString(COVER_IMAGE, coverImageBitmapUriString).commit();
								} else if (importImage.isChecked()) {
									Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
									intent.addCategory(Intent.CATEGORY_OPENABLE);
									intent.setType("image/*");
									if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
										try {
											startActivityForResult(Intent.createChooser
												(intent, getString(R.string.general_import_image_select)),
												selectCoverImageActivity);
										} catch (ActivityNotFoundException exc) {
											Snack.makeText(ChangeFolderActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
										} catch (Exception | Error exc) {
											Snack.makeText(ChangeFolderActivity.this, R.string.general_import_image_abort_toast, Snack.Type.Error).show();
										}
									} else {
										//The intent cannot be resolved: no activity supports the required data type
										Communication.Builder builder = new Communication.Builder(ChangeFolderActivity.this);
										builder.setMessage(R.string.general_image_selection_noapp_message)
											.setCancelable(false)
											.setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													communicationShown = null;
												}
											});
										Communication communication = builder.create();
										communication.setTitle(R.string.general_image_selection_noapp_title);
										communication.setIcon(R.drawable.ic_dialog_error_active);
										communicationShown = communication;
										communication.show();
									}
								}
							} else {
								//Keep the current image, update how it is displayed
								coverView.displayImageAndDoNotDisplayLabel(coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel
									|| coverStyle == Folder.CoverStyle.ImageWithoutLabel);
								coverView.displayImageAndDisplaySkeuomorphic(coverStyle == Folder.CoverStyle.ImageWithSkeuomorphic
									|| coverStyle == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel);
							}
						}
					}
				})
				.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						communicationShown = null;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						communicationShown = null;
					}
				});
			Communication communication = builder.create();
			communication.setTitle(R.string.general_folder_cover);
			try {
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = null;
				if (dialogSize == 1) {
					view = inflater.inflate(R.layout.foldercover_small1layout, null);
				} else if (dialogSize == 2) {
					view = inflater.inflate(R.layout.foldercover_small2layout, null);
				} else {
					view = inflater.inflate(R.layout.foldercover_layout, null);
				}
				communication.setView(view);
				unicolor = (RadioButton)view.findViewById(R.id.foldercover_unicolor);
				image = (RadioButton)view.findViewById(R.id.foldercover_image);
				imageHideLabel = (CheckBox)view.findViewById(R.id.foldercover_image_hide_label);
				imageShowSkeuomorphic = (CheckBox)view.findViewById(R.id.foldercover_image_show_skeuomorphic);
				replaceImage = (CheckBox)view.findViewById(R.id.foldercover_replace_image);
				selectImage = (TextView)view.findViewById(R.id.foldercover_select_image);
				useTemplateImage = (RadioButton)view.findViewById(R.id.foldercover_use_template_image);
				pasteImage = (RadioButton)view.findViewById(R.id.foldercover_paste_image);
				importImage = (RadioButton)view.findViewById(R.id.foldercover_import_image);
				switch (coverStyle) {
					case Default: {
						unicolor.setChecked(true);
						imageHideLabel.setEnabled(false);
						imageShowSkeuomorphic.setEnabled(false);
						replaceImage.setVisibility(View.GONE);
					} break;
					case ImageWithSkeuomorphic: {
						image.setChecked(true);
						imageShowSkeuomorphic.setChecked(true);
						selectImage.setVisibility(View.GONE);
					} break;
					case ImageWithSkeuomorphicWithoutLabel: {
						image.setChecked(true);
						imageHideLabel.setChecked(true);
						imageShowSkeuomorphic.setChecked(true);
						selectImage.setVisibility(View.GONE);
					} break;
					case Image: {
						image.setChecked(true);
						selectImage.setVisibility(View.GONE);
					} break;
					case ImageWithoutLabel: {
						image.setChecked(true);
						imageHideLabel.setChecked(true);
						selectImage.setVisibility(View.GONE);
					} break;
				}
				useTemplateImage.setEnabled(false);
				pasteImage.setEnabled(false);
				importImage.setEnabled(false);
				CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (!buttonView.isEnabled()) {
							return;
						}
						switch (buttonView.getId()) {
							case R.id.foldercover_image: {
								if (buttonView.isChecked()) {
									imageHideLabel.setEnabled(true);
									imageShowSkeuomorphic.setEnabled(true);
									replaceImage.setEnabled(true);
									useTemplateImage.setEnabled(true);
									pasteImage.setEnabled(true);
									importImage.setEnabled(true);
								} else {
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
							} break;
							case R.id.foldercover_replace_image: {
								if (buttonView.isChecked()) {
									useTemplateImage.setEnabled(true);
									pasteImage.setEnabled(true);
									importImage.setEnabled(true);
								} else {
									useTemplateImage.setEnabled(false);
									pasteImage.setEnabled(false);
									importImage.setEnabled(false);
								}
							} break;
						}
					}
				};
				image.setOnCheckedChangeListener(onCheckedChangeListener);
				replaceImage.setOnCheckedChangeListener(onCheckedChangeListener);
				communicationShown = communication;
				communication.show();
			} catch (InflateException exc) {
				try {
					Snack.makeText(ChangeFolderActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error exc1) {
				}
			} catch (Exception | Error exc) {
				try {
					Snack.makeText(ChangeFolderActivity.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error exc1) {
				}
			}
		}

	}

}
