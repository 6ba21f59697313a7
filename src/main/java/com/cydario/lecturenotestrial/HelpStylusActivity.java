/*
 * A diagnostic screen for checking touch and stylus input. It shows the device manufacturer, model
 * and API level, and offers three target text views: one for a finger, one for the stylus and one
 * for the stylus button. Touching a target writes the input device name, tool type and button
 * state into that view, turns it green and appends a marker to a running time-series view; key
 * presses are appended there too. The view fields stay null until onCreate has inflated the
 * layout, and the key and menu handlers return false until then. The action-bar home button can
 * open a navigation popup, tracked in popupMenuShown, which either moves the stored
 * notebooks-board folder up or simply starts NotebooksBoardActivity.
 */
package com.cydario.lecturenotestrial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;

/**
 * The lint check concerns the touch listener set on the three plain text targets, which reports
 * events without consuming them.
 */
@SuppressLint("ClickableViewAccessibility")
public class HelpStylusActivity extends Activity
	{
	private static final String TAG = "LectureNotes";
	private static final boolean log = false;

	/**
	 * Replaced by the trial label in the title when the app name is not hidden.
	 */
	private static final String appName = "LectureNotes";
	/**
	 * Removed from the title when hiding the app name, separator included, so that only the
	 * screen's own part of the title is left.
	 */
	private static final String appNameToHide = "LectureNotes \u2014 ";

	/**
	 * The activity title as read in onCreate, before it is rewritten.
	 */
	private String initialTitle = null;

	/**
	 * All four views are null until onCreate finds them; helpFingerView and
	 * helpStylusTimeSeriesView also serve as readiness checks in the handlers.
	 */
	private TextView helpFingerView = null;
	private TextView helpStylusView = null;
	private TextView helpStylusButtonView = null;
	private TextView helpStylusTimeSeriesView = null;

	// used by the pop-up menu:
	private PopupMenu popupMenuShown = null;

	/**
	 * Re-shows an open popup after a configuration change. dismiss() can fire the dismiss
	 * listener, which clears popupMenuShown, so the reference is kept in a local and restored
	 * before show(). If anything throws, the reference is dropped.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfiguration)
	{
	super.onConfigurationChanged(newConfiguration);
	if (helpFingerView != null && popupMenuShown != null)
		try {
		final PopupMenu popupMenu = popupMenuShown;
		popupMenuShown.dismiss();
		popupMenuShown = popupMenu;
		popupMenu.show();
		}
		catch (Exception e)
		{
		popupMenuShown = null;
		}
		catch (Error e)
		{
		popupMenuShown = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	super.onCreate(savedInstanceState);
	// The theme is set before setContentView so that the inflated views use it.
	if (LectureNotesPrefs.getUseDarkTheme(this)) {
		setTheme(R.style.Theme_Holo_Dark_Black);
		}
	try {
		// Dialog size 1 and 2 select the smaller layouts; any other value uses the full layout.
		switch (LectureNotesPrefs.getDialogSize(this)) {
			case 1:
				setContentView(R.layout.helpstylus_small1layout);
				break;
			case 2:
				setContentView(R.layout.helpstylus_small2layout);
				break;
			default:
				setContentView(R.layout.helpstylus_layout);
				break;
			}
		}
	catch (InflateException e) {
		try {
			Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}
		catch (Exception ee) {/**/}
		catch (Error ee)	{/**/}
		finish();
		return;
		}
	catch (Exception e) {
		try {
			Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}
		catch (Exception ee) {/**/}
		catch (Error ee)	{/**/}
		finish();
		return;
		}
	catch (Error e) {
		try {
			Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			}
		catch (Exception ee) {/**/}
		catch (Error ee)	{/**/}
		finish();
		return;
		}
	   // Maps the stored orientation preference to a requested orientation; any value other than
	   // the four listed leaves it unspecified.
	   switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
	        	 case Portrait:
            	       setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    	 break;
	         	case Landscape:
	              setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                  break;
	         	case ReversePortrait:
	              setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                  break;
	         	case ReverseLandscape:
	              setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                  break;
                 default:
            	       setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		        	 break;
	         	}
	// For example, a title "LectureNotes — X" becomes "X" when hiding, and "LectureNotes (Trial
	// Version) — X" otherwise.
	initialTitle = getTitle().toString();
	String title = initialTitle;
	if (LectureNotesPrefs.getHideAppName(this))
		title = title.replace(appNameToHide, "");
	else
		title = title.replace(appName, "LectureNotes (Trial Version)");
	setTitle(title);
	if (LectureNotesPrefs.getKeepScreenOn(this))
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	// From API 27 on, setShowWhenLocked is used. Older versions add the window flags; their sum
	// equals a bitwise OR because each flag is a distinct bit.
	if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD+WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }
	// The action bar exists from API 14 on; the home button is enabled unless the app icon is
	// disabled.
	if (Build.VERSION.SDK_INT >= 14)
		getActionBar().setHomeButtonEnabled((LectureNotesPrefs.getDisableAppIcon(this) ? false : true));
	// stylus-only input and stylus button both already detected: show the corresponding note
	if (getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean(appName + ":stylusOnlyHardwareSupported", false) && getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean(appName + ":stylusButtonSupported", false)) {
		final TextView helpAlreadyImplementedView = (TextView)findViewById(R.id.helpstylus_already_implemented);
		helpAlreadyImplementedView.setVisibility(View.VISIBLE);
		}
	// The device details are shown in dark green.
	TextView helpManufacturerView = (TextView)findViewById(R.id.helpstylus_manufacturer);
	helpManufacturerView.setText(Build.MANUFACTURER);
	helpManufacturerView.setTextColor(LectureNotes.getColor(this, R.color.dark_green));
	TextView helpModelView = (TextView)findViewById(R.id.helpstylus_model);
	helpModelView.setText(Build.MODEL);
	helpModelView.setTextColor(LectureNotes.getColor(this, R.color.dark_green));
	TextView helpVersionView = (TextView)findViewById(R.id.helpstylus_version);
	helpVersionView.setText(Integer.toString(Build.VERSION.SDK_INT));
	helpVersionView.setTextColor(LectureNotes.getColor(this, R.color.dark_green));
	// The targets start dark red and turn green once touched, marking which kinds of input have
	// reached the screen.
	helpFingerView = (TextView)findViewById(R.id.helpstylus_fingerclick);
	helpFingerView.setTextColor(LectureNotes.getColor(this, R.color.dark_red));
	helpFingerView.setOnTouchListener(onTouchListener);
	helpStylusView = (TextView)findViewById(R.id.helpstylus_stylusclick);
	helpStylusView.setTextColor(LectureNotes.getColor(this, R.color.dark_red));
	helpStylusView.setOnTouchListener(onTouchListener);
	helpStylusButtonView = (TextView)findViewById(R.id.helpstylus_stylusbuttonclick);
	helpStylusButtonView.setTextColor(LectureNotes.getColor(this, R.color.dark_red));
	helpStylusButtonView.setOnTouchListener(onTouchListener);
	helpStylusTimeSeriesView = (TextView)findViewById(R.id.helpstylus_time_series);
	final Button okButton = (Button)findViewById(R.id.helpstylus_OK);
    okButton.setOnClickListener(onClickListener);
	}

	/**
	 * Only the OK button is handled; it closes the screen.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener()
	{
	@Override
	public void onClick(View view)
	{
	switch (view.getId())
		{
		case R.id.helpstylus_OK:
			finish();
			break;
		default:
			break;
		}
	}
	};

	/**
	 * Before the layout is ready this returns false, so the system handles the key. Otherwise
	 * every key other than back is logged as " \code" and consumed, back included. For example,
	 * volume down (25) adds " \25" here and " /25" on release.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	if (helpStylusTimeSeriesView == null) {
		return false;
    }
	switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// back button is handled in onKeyUp
				break;
            default: helpStylusTimeSeriesView.setText(helpStylusTimeSeriesView.getText()+" \\"+keyCode);
    }
	return true;
	}

	/**
	 * Back closes the screen on release rather than on press. Other keys append " /code", pairing
	 * with the press entries.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
	if (helpStylusTimeSeriesView == null) {
		return false;
    }
	switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
            default: helpStylusTimeSeriesView.setText(helpStylusTimeSeriesView.getText()+" /"+keyCode);
    }
	return true;
	}

	/**
	 * Only the initial ACTION_DOWN is examined; moves, ups and secondary pointers are ignored.
	 * Tool type and button state are the raw integers from the event. "NSME" remains if the method
	 * is missing at this API level, and "E" or "Err" marks other failures. For example, a stylus
	 * tip with the primary stylus button held shows "2 32". The listener always returns false, so
	 * the touch still reaches the view.
	 */
	private final View.OnTouchListener onTouchListener = new View.OnTouchListener()
	{
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
	String toolType;
	String buttonState;
	switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		switch(view.getId()) {
			case R.id.helpstylus_fingerclick:
				toolType="NSME";
				try {
                    toolType=Integer.toString(event.getToolType(event.getActionIndex()));
                    }
                catch (NoSuchMethodError e) {
                    // method not available on this API level
                    }
                catch (java.lang.Exception e) {
                    toolType="E";
                    }
                catch (java.lang.Error e) {
                    toolType="Err";
                    }
				buttonState="NSME";
				try {
                    buttonState=Integer.toString(event.getButtonState());
                    }
                catch (NoSuchMethodError e) {
                    // method not available on this API level
                    }
                catch (java.lang.Exception e) {
                    buttonState="E";
                    }
                catch (java.lang.Error e) {
                    buttonState="Err";
                    }
				helpFingerView.setText(event.getDevice().getName()+"\n"+toolType+" "+buttonState);
				helpFingerView.setTextColor(LectureNotes.getColor(HelpStylusActivity.this, R.color.dark_green));
				helpFingerView.invalidate();
				// The markers (1), (2) and (3) name the touched target and interleave with the key
				// codes, so the time series shows the order of touches and key presses.
				helpStylusTimeSeriesView.setText(helpStylusTimeSeriesView.getText()+" (1)");
				break;
			case R.id.helpstylus_stylusclick:
				toolType="NSME";
				try {
                    toolType=Integer.toString(event.getToolType(event.getActionIndex()));
                    }
                catch (NoSuchMethodError e) {
                    // method not available on this API level
                    }
                catch (java.lang.Exception e) {
                    toolType="E";
                    }
                catch (java.lang.Error e) {
                    toolType="Err";
                    }
				buttonState="NSME";
				try {
                        buttonState=Integer.toString(event.getButtonState());
                        }
                        catch (NoSuchMethodError e) {
                            // method not available on this API level
                            }
                        catch (java.lang.Exception e) {
                            buttonState="E";
                            }
                        catch (java.lang.Error e) {
                            buttonState="Err";
                            }
				helpStylusView.setText(event.getDevice().getName()+"\n"+toolType+" "+buttonState);
				helpStylusView.setTextColor(LectureNotes.getColor(HelpStylusActivity.this, R.color.dark_green));
				helpStylusView.invalidate();
				helpStylusTimeSeriesView.setText(helpStylusTimeSeriesView.getText()+" (2)");
				break;
			case R.id.helpstylus_stylusbuttonclick:
				toolType="NSME";
				try {
                        toolType=Integer.toString(event.getToolType(event.getActionIndex()));
                        }
                        catch (NoSuchMethodError e) {
                            // method not available on this API level
                            }
                        catch (java.lang.Exception e) {
                            toolType="E";
                            }
                        catch (java.lang.Error e) {
                            toolType="Err";
                            }
				buttonState="NSME";
				try {
                        buttonState=Integer.toString(event.getButtonState());
                        }
                        catch (NoSuchMethodError e) {
                            // method not available on this API level
                            }
                        catch (java.lang.Exception e) {
                            buttonState="E";
                            }
                        catch (java.lang.Error e) {
                            buttonState="Err";
                            }
				helpStylusButtonView.setText(event.getDevice().getName()+"\n"+toolType+" "+buttonState);
				helpStylusButtonView.setTextColor(LectureNotes.getColor(HelpStylusActivity.this, R.color.dark_green));
				helpStylusButtonView.invalidate();
				helpStylusTimeSeriesView.setText(helpStylusTimeSeriesView.getText()+" (3)");
				break;
			}
		break;
		default:
		break;
		}
	return false; /* event not consumed, so it is passed on */
	}
	};

	/**
	 * Before onCreate has set up the views, and for any item other than home, this returns false.
	 * When the app icon is disabled, home does nothing. When the popup menu is off, it shows a "no
	 * function assigned" snack.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	if (helpFingerView == null) {
		return false;
        }
	switch (item.getItemId()) {
			case android.R.id.home:
				try {
					if (!LectureNotesPrefs.getDisableAppIcon(this)) {
						if (LectureNotesPrefs.getUseAppPopupMenu(this)) {
							// If the home view cannot be found, a detached View laid out from
							// (0,0) to the stored screen offsets serves as the anchor. With no
							// offsets stored and a 96 px action bar, the anchor is 1 px wide and
							// 96 px high.
							View view = findViewById(android.R.id.home);
							if (view == null) {
								int actionBarHeight=getActionBar().getHeight();
								int screenOffsetX=getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("NotebookContent:screenOffsetX", -1);
								int screenOffsetY=getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getInt("NotebookContent:screenOffsetY", -1);
								view = new View(this);
								view.layout(0, 0, (screenOffsetX != -1 ? screenOffsetX+1 : 1), (screenOffsetY != -1 ? screenOffsetY : actionBarHeight));
							}
							final PopupMenu popupMenu = new PopupMenu(HelpStylusActivity.this, view);
							final Menu popupMenuMenu = popupMenu.getMenu();
							popupMenu.getMenuInflater().inflate(R.menu.general_apppopupmenu, popupMenuMenu);
							final PopupMenu.OnMenuItemClickListener onMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem item)
								{
								// Choosing an item closes the popup, so the reference is cleared
								// here.
								popupMenuShown = null;
								switch (item.getItemId()) {
										// Resets the stored folder to "" (top level) before
										// opening the board. CLEAR_TOP brings an existing board
										// instance forward and removes the activities above it. A
										// failure to start shows an error snack.
										case R.id.general_apppopup_notebooksboard:
											getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putString("NotebooksBoard:folder","").commit();
											Intent mainIntentBoard = new Intent(HelpStylusActivity.this, NotebooksBoardActivity.class);
											mainIntentBoard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											try {
												HelpStylusActivity.this.startActivity(mainIntentBoard);
												}
												catch (Exception e2) {
													Snack.makeText(HelpStylusActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
													}
												catch (Error e2) {
													Snack.makeText(HelpStylusActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
													}
											break;
										case R.id.general_apppopup_back:
											finish();
											break;
										// Opens the board with the stored folder left unchanged.
										case R.id.general_apppopup_folder:
											Intent mainIntentFolder = new Intent(HelpStylusActivity.this, NotebooksBoardActivity.class);
											mainIntentFolder.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											try {
												HelpStylusActivity.this.startActivity(mainIntentFolder);
												}
												catch (Exception e2) {
													Snack.makeText(HelpStylusActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
													}
												catch (Error e2) {
													Snack.makeText(HelpStylusActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
													}
											break;
										case R.id.general_apppopup_folder1:
										case R.id.general_apppopup_folder2:
											// Strips the last path component once for folder1 and
											// twice for folder2, then stores the result with
											// commit() before starting the board. For "a/b/c",
											// folder1 stores "a/b" and folder2 stores "a". Running
											// out of separators yields "" (top level).
											String notebooksBoardFolder = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:folder", "");
											final int separator = notebooksBoardFolder.lastIndexOf(File.separator);
											if (separator == -1) // we are already at top folder
												notebooksBoardFolder = "";
											else
												notebooksBoardFolder = notebooksBoardFolder.substring(0, separator);
											if (item.getItemId() == R.id.general_apppopup_folder1)
												// one level up
												getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putString("NotebooksBoard:folder", notebooksBoardFolder).commit();
											else {
												// two levels up
												final int separator1 = notebooksBoardFolder.lastIndexOf(File.separator);
												if (separator1 == -1) // we go to top
													notebooksBoardFolder = "";
												else
													notebooksBoardFolder = notebooksBoardFolder.substring(0, separator1);
                                                getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).edit().putString("NotebooksBoard:folder", notebooksBoardFolder).commit();
												}
											Intent mainIntentFolder1 = new Intent(HelpStylusActivity.this, NotebooksBoardActivity.class);
											mainIntentFolder1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											try {
												HelpStylusActivity.this.startActivity(mainIntentFolder1);
											}
											catch (Exception e2) {
												Snack.makeText(HelpStylusActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
												}
											catch (Error e2) {
												Snack.makeText(HelpStylusActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
												}
											break;
										default:
											break;
										}
									return true;
									}
								};
							popupMenu.setOnMenuItemClickListener(onMenuItemClickListener);
							// label the folder items with the folder names, hide those that don't exist
							String notebooksBoardFolder = getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("NotebooksBoard:folder", "");
							if (!notebooksBoardFolder.equals("")) { // not top level
								final int separator = notebooksBoardFolder.lastIndexOf(File.separator);
								String folder = (separator == -1 ? notebooksBoardFolder : notebooksBoardFolder.substring(separator+1)); // final folder
								// Names over 34 characters are cut to 32 plus an ellipsis; a
								// 40-character name becomes 33 characters.
								if (folder.length() > 34)
									folder = folder.substring(0, 32)+"\u2026";
								popupMenuMenu.findItem(R.id.general_apppopup_folder).setTitle(getString(R.string.general_apppopup_folder_label, folder));
                                if (separator != -1) {
                                    String notebooksBoardFolder1 = notebooksBoardFolder.substring(0, separator);
                                    final int separator1 = notebooksBoardFolder1.lastIndexOf(File.separator);
                                    folder = (separator1 == -1 ? notebooksBoardFolder1 : notebooksBoardFolder1.substring(separator1+1));
                                    if (folder.length() > 34)
                                        folder = folder.substring(0, 32)+"\u2026";
                                    popupMenuMenu.findItem(R.id.general_apppopup_folder1).setTitle(getString(R.string.general_apppopup_folder_label, folder));
                                    if (separator1 != -1) {
                                        notebooksBoardFolder1 = notebooksBoardFolder1.substring(0, separator1);
                                        final int separator2 = notebooksBoardFolder1.lastIndexOf(File.separator);
                                        folder = (separator2 == -1 ? notebooksBoardFolder1 : notebooksBoardFolder1.substring(separator2+1));
                                        if (folder.length() > 34)
                                            folder = folder.substring(0, 32)+"\u2026";
                                        popupMenuMenu.findItem(R.id.general_apppopup_folder2).setTitle(getString(R.string.general_apppopup_folder_label, folder));
                                        }
                                    else { // no second parent folder
                                        popupMenuMenu.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
                                        }
                                    }
                                else { // no parent folder
                                    popupMenuMenu.findItem(R.id.general_apppopup_folder1).setVisible(false).setEnabled(false);
                                    popupMenuMenu.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
                                    }
								}
                            else { // top level
								popupMenuMenu.findItem(R.id.general_apppopup_folder).setVisible(false).setEnabled(false);
								popupMenuMenu.findItem(R.id.general_apppopup_folder1).setVisible(false).setEnabled(false);
								popupMenuMenu.findItem(R.id.general_apppopup_folder2).setVisible(false).setEnabled(false);
								}
							// Dismiss listeners need API 14. Any popup already open is dismissed
							// first so that only one is tracked at a time, and the new popup
							// clears the field when it is dismissed.
							if (Build.VERSION.SDK_INT >= 14) {
								// only one popup at a time
								if (popupMenuShown != null) {
									try {
										popupMenuShown.dismiss();
										}
										catch (Exception e2) {/**/}
										catch (Error e2)	 {/**/}
									popupMenuShown = null;
									}
								popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
									@Override
									public void onDismiss(PopupMenu popupMenu)
									{
									popupMenuShown = null;
									}
								});
								popupMenuShown = popupMenu;
								}
							popupMenu.show();
							}
						else
							Snack.makeText(this, R.string.general_no_function_assigned_toast).show();
						}
					}
				catch (Exception event) {/**/}
				catch (Error event)		{/**/}
				break;
			default:
				return false;
			}
	return true;
	}

	@Override
	public void onPause()
	{
	super.onPause();
	}

	@Override
	public void onResume()
	{
	super.onResume();
	}
    }
