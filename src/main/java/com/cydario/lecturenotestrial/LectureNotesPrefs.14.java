package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import java.io.File;
import java.util.HashSet;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LectureNotesPrefs extends PreferenceActivity {
	public static boolean getShrinkNonMatches() {
		return false;
	}

	public static String getSettingsFilename() {
		return "settings.xml";
	}

	public static int getMenuSize(Context context) {
		return 0;
	}

	public static boolean getExcludeTextLayerInPresentation(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("exclude_text_layer_presentation", false);
	}

	public static void setPresentationLayers(Context context, int excludeLayers, boolean excludeTextLayer) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString("exclude_layers_presentation", Integer.toString(excludeLayers))
				.putBoolean("exclude_text_layer_presentation", excludeTextLayer)
				.commit()
		;
	}

	public static boolean getDisplayPresentationDuration(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_presentation_duration", false);
	}

	public static String getSearchString(Context context, String _default) {
		return context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getString("LectureNotesPrefs:searchString", _default);
	}

	private String initialTitle = null;

	@Override
	public void setTitle(int titleId) {
		// On API 26 and above, when the single-pane view sets the stored initial title, the title
		// is replaced with the rewritten branded form instead. Any failure, including a null
		// initialTitle or action bar, falls through to the plain setTitle.
		if(Build.VERSION.SDK_INT >= 26) {
			try {
				if(!isMultiPane()) {
					if(getString(titleId).equals(initialTitle)) {
						getActionBar().setDisplayShowCustomEnabled(false);
						super.setTitle(
								getHideAppName(this)
										? initialTitle.replace("LectureNotes \u2014 ", "")
										: initialTitle.replace("LectureNotes", "LectureNotes (Trial Version)")
						);
						return;
					}
				}
			}
			catch(Exception | Error e) {
			}
		}

		super.setTitle(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		if(Build.VERSION.SDK_INT >= 26) {
			try {
				if(!isMultiPane()) {
					if(title.toString().equals(initialTitle)) {
						getActionBar().setDisplayShowCustomEnabled(false);
						super.setTitle(
								getHideAppName(this)
										? initialTitle.replace("LectureNotes \u2014 ", "")
										: initialTitle.replace("LectureNotes", "LectureNotes (Trial Version)")
						);
						return;
					}
				}
			}
			catch(Exception | Error e) {
			}
		}

		super.setTitle(title);
	}

	@Override
	public boolean isValidFragment(String fragmentName) {
		if(fragmentName == null) {
			return false;
		}

		// Only fragments whose class name starts with this activity's package prefix are accepted,
		// for example "com.cydario.lecturenotestrial.".
		final String className = LectureNotesPrefs.class.getName();
		final String packagePrefix = className.substring(0, className.lastIndexOf('.') + 1);

		return fragmentName.startsWith(packagePrefix);
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		// If the headers cannot be inflated, a message is shown (failures while showing it are
		// ignored) and the activity finishes. All three catch branches behave the same way.
		try {
			loadHeadersFromResource(R.xml.settings_headers, target);
		}
		catch(Resources.NotFoundException e) {
			try {
				Snack
						.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
						.show()
				;
			}
			catch(Exception | Error f) {
			}

			finish();
		}
		catch(Exception e) {
			try {
				Snack
						.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
						.show()
				;
			}
			catch(Exception | Error f) {
			}

			finish();
		}
		catch(Error e) {
			try {
				Snack
						.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error)
						.show()
				;
			}
			catch(Exception | Error f) {
			}

			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fixups below force dependent settings off (or on) before the preference screens read
		// them, so the UI never shows an option whose prerequisite is missing. The order matters:
		// each later block depends on values written by the blocks above it.
		super.onCreate(savedInstanceState);

		if(!getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("LectureNotes:stylusOnlyHardwareSupported", false)) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("use_stylus", false)
					.commit()
			;
		}

		// The input modes cascade from the highest to the lowest priority: stylus, then software
		// emulation, then palm rejection, then input zone, then save zone. Enabling one turns off
		// every mode below it.
		if(getUseStylus(this)) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("use_stylus_software_emulation", false)
					.putBoolean("heuristic_palm_rejection", false)
					.putBoolean("provide_input_zone", false)
					.putBoolean("provide_save_zone", false)
					.commit()
			;
		}

		if(getUseStylusSoftwareEmulation(this)) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("heuristic_palm_rejection", false)
					.putBoolean("provide_input_zone", false)
					.putBoolean("provide_save_zone", false)
					.commit()
			;
		}

		if(getHeuristicPalmRejection(this)) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("provide_input_zone", false)
					.putBoolean("provide_save_zone", false)
					.commit()
			;
		}

		if(getProvideInputZone(this)) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("provide_save_zone", false)
					.commit()
			;
		}

		if(!getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("LectureNotes:stylusButtonSupported", false)) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("use_stylus_button", false)
					.commit()
			;
		}

		// On API 24 and above, "ignore_input_window_frame" is always forced off.
		if(Build.VERSION.SDK_INT >= 24) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("ignore_input_window_frame", false)
					.commit()
			;
		}

		{
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Without a camera app that can handle image capture, every camera-related option is
			// reset and the import image source is set to "0".
			if(getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
				PreferenceManager.getDefaultSharedPreferences(this)
						.edit()
						.putBoolean("hide_photo_camera_icon", true)
						.putString("import_image_source", "0")
						.putBoolean("add_time_stamp_to_camera_files", false)
						.putBoolean("save_camera_files_to_dcim", false)
						.commit()
				;
			}
		}

		// "import_pdf_ashmem" is forced on from API 24 and forced off below API 13. Between those,
		// the user's choice is kept.
		if(Build.VERSION.SDK_INT >= 24) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("import_pdf_ashmem", true)
					.commit()
			;
		}
		else if(Build.VERSION.SDK_INT < 13) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("import_pdf_ashmem", false)
					.commit()
			;
		}

		// From API 24, the extension must also be able to handle content URIs; otherwise it is
		// treated as unavailable.
		if(Build.VERSION.SDK_INT >= 24) {
			if(
					!Extensions.LectureRecordings.isAvailable(this)
							|| !Extensions.LectureRecordings.canHandleContentUri(this)
					) {
				PreferenceManager.getDefaultSharedPreferences(this)
						.edit()
						.putBoolean("hide_microphone_icon", true)
						.putBoolean("hide_speaker_icon", true)
						.putBoolean("include_recording_names_into_search", true)
						.putBoolean("include_recording_names_into_global_search", true)
						.commit()
				;
			}
		}
		else {
			if(!Extensions.LectureRecordings.isAvailable(this)) {
				PreferenceManager.getDefaultSharedPreferences(this)
						.edit()
						.putBoolean("hide_microphone_icon", true)
						.putBoolean("hide_speaker_icon", true)
						.putBoolean("include_recording_names_into_search", true)
						.putBoolean("include_recording_names_into_global_search", true)
						.commit()
				;
			}
		}

		if(Build.VERSION.SDK_INT >= 24) {
			if(
					!Extensions.LectureVideos.isAvailable(this)
							|| !Extensions.LectureVideos.canHandleContentUri(this)
					) {
				PreferenceManager.getDefaultSharedPreferences(this)
						.edit()
						.putBoolean("hide_camera_icon", true)
						.putBoolean("include_video_names_into_search", true)
						.putBoolean("include_video_names_into_global_search", true)
						.commit()
				;
			}
		}
		else {
			if(!Extensions.LectureVideos.isAvailable(this)) {
				PreferenceManager.getDefaultSharedPreferences(this)
						.edit()
						.putBoolean("hide_camera_icon", true)
						.putBoolean("include_video_names_into_search", true)
						.putBoolean("include_video_names_into_global_search", true)
						.commit()
				;
			}
		}

		if(!VideoEncoder.problematicEncoder(VideoEncoder.getSkipEncoders(this))) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("swap_uv", false)
					.commit()
			;
		}

		if(!Extensions.LecturePresentations.isAvailable(this)) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("hide_presentation_icon", true)
					.commit()
			;
		}

		if(getSharedPreferences("LectureNotes", MODE_PRIVATE).getBoolean("LectureNotes:noLauncherShortcutsOrWidgets", false)) {
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putBoolean("hide_create_shortcut_page_entry", true)
					.commit()
			;
		}

		// This throws NumberFormatException if the stored string is not an integer. Unknown
		// numbers fall back to unspecified.
		switch(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("app_display_orientation", "0"))) {
			case 0:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
			case 1:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 2:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case 3:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
			case 4:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			default:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
		}

		// The title is captured once, before any rewriting, so the setTitle overrides can
		// recognize it later and restore the branded version.
		initialTitle = getTitle().toString();

		setTitle(
				getHideAppName(this)
						? initialTitle.replace("LectureNotes \u2014 ", "")
						: initialTitle.replace("LectureNotes", "LectureNotes (Trial Version)")
		);

		if(Build.VERSION.SDK_INT >= 14) {
			getActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		switch(getAppDisplayOrientation(this)) {
			case Portrait:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case Landscape:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case ReversePortrait:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
			case ReverseLandscape:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			case Unspecified:
			default:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
		}

		setTitle(
				getHideAppName(this)
						? initialTitle.replace("LectureNotes \u2014 ", "")
						: initialTitle.replace("LectureNotes", "LectureNotes (Trial Version)")
		);

		if(Build.VERSION.SDK_INT >= 14) {
			getActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home: {
				if(getUseAppPopupMenu(this)) {
					View view = findViewById(android.R.id.home);
					// Without a home view, a placeholder anchor is laid out from the stored screen
					// offsets. With no stored offset (-1), it falls back to a width of 1 and the
					// height of the action bar.
					if(view == null) {
						int notebookContentTopPadding = getActionBar().getHeight();

						int screenOffsetX = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NotebookContent:screenOffsetX", -1);
						int screenOffsetY = getSharedPreferences("LectureNotes", MODE_PRIVATE).getInt("NotebookContent:screenOffsetY", -1);

						view = new View(this);

						view.layout(0, 0, screenOffsetX == -1 ? 1 : screenOffsetX + 1, screenOffsetY == -1 ? notebookContentTopPadding : screenOffsetY);
					}
					try {
						PopupMenu popupMenu = new PopupMenu(this, view);

						final Menu menu = popupMenu.getMenu();
						popupMenu.getMenuInflater().inflate(R.menu.general_apppopupmenu, menu);

						popupMenu.setOnMenuItemClickListener(
								new PopupMenu.OnMenuItemClickListener() {
									@Override
									public boolean onMenuItemClick(MenuItem item) {
										switch(item.getItemId()) {
											case R.id.general_apppopup_back: {
												finish();
												break;
											}
											case R.id.general_apppopup_folder: {
												Intent intent = new Intent(LectureNotesPrefs.this, NotebooksBoardActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

												try {
													startActivity(intent);
												}
												catch(Exception | Error e) {
													Snack
															.makeText(LectureNotesPrefs.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error)
															.show()
													;
												}
												break;
											}
											case R.id.general_apppopup_folder1: {
												String folder = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NotebooksBoard:folder", "");
												{
													// "Up one level" drops the last path segment. A path
													// with no separator goes to the root (""), for
													// example "a/b/c" becomes "a/b" and "a" becomes "".
													int slashIndex = folder.lastIndexOf(File.separator);
													if(slashIndex == -1) {
														folder = "";
													}
													else {
														folder = folder.substring(0, slashIndex);
													}
												}

												getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:folder", folder).commit();

												Intent intent = new Intent(LectureNotesPrefs.this, NotebooksBoardActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

												try {
													startActivity(intent);
												}
												catch(Exception | Error e) {
													Snack
															.makeText(LectureNotesPrefs.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error)
															.show()
													;
												}
												break;
											}
											case R.id.general_apppopup_folder2: {
												String folder = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NotebooksBoard:folder", "");
												{
													int slashIndex = folder.lastIndexOf(File.separator);
													if(slashIndex == -1) {
														folder = "";
													}
													else {
														folder = folder.substring(0, slashIndex);

														slashIndex = folder.lastIndexOf(File.separator);
														if(slashIndex == -1) {
															folder = "";
														}
														else {
															folder = folder.substring(0, slashIndex);
														}
													}
												}

												getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:folder", folder).commit();

												Intent intent = new Intent(LectureNotesPrefs.this, NotebooksBoardActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

												try {
													startActivity(intent);
												}
												catch(Exception | Error e) {
													Snack
															.makeText(LectureNotesPrefs.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error)
															.show()
													;
												}
												break;
											}
											case R.id.general_apppopup_notebooksboard: {
												getSharedPreferences("LectureNotes", MODE_PRIVATE).edit().putString("NotebooksBoard:folder", "").commit();

												Intent intent = new Intent(LectureNotesPrefs.this, NotebooksBoardActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

												try {
													startActivity(intent);
												}
												catch(Exception | Error e) {
													Snack
															.makeText(LectureNotesPrefs.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error)
															.show()
													;
												}
												break;
											}
										}
										return true;
									}
								}
						);

						// The three folder entries show the current folder and up to two of its
						// ancestors. Entries deeper than the path are hidden; at the root all
						// three are hidden.
						String folder = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString("NotebooksBoard:folder", "");
						if(!folder.isEmpty()) {
							String name = folder;

							int slashIndex = name.lastIndexOf(File.separator);
							if(slashIndex != -1) {
								name = name.substring(slashIndex + 1);
							}

							// Names longer than 34 characters are cut to 32 characters plus an
							// ellipsis, giving 33 characters.
							if(name.length() > 34) {
								name = name.substring(0, 32) + "\u2026";
							}

							menu
									.findItem(R.id.general_apppopup_folder)
									.setTitle(getString(R.string.general_apppopup_folder_label, name))
							;

							if(slashIndex != -1) {
								// When slashIndex is -1 the ancestor entries are hidden below, so
								// the substring call is reached only with a valid index.
								folder = folder.substring(0, slashIndex);

								{
									name = folder;

									slashIndex = name.lastIndexOf(File.separator);
									if(slashIndex != -1) {
										name = name.substring(slashIndex + 1);
									}

									if(name.length() > 34) {
										name = name.substring(0, 32) + "\u2026";
									}
								}

								menu
										.findItem(R.id.general_apppopup_folder1)
										.setTitle(getString(R.string.general_apppopup_folder_label, name))
								;

								if(slashIndex != -1) {
									folder = folder.substring(0, slashIndex);

									{
										name = folder;

										slashIndex = name.lastIndexOf(File.separator);
										if(slashIndex != -1) {
											name = name.substring(slashIndex + 1);
										}

										if(name.length() > 34) {
											name = name.substring(0, 32) + "\u2026";
										}
									}

									menu
											.findItem(R.id.general_apppopup_folder2)
											.setTitle(getString(R.string.general_apppopup_folder_label, name))
									;
								}
								else {
									menu
											.findItem(R.id.general_apppopup_folder2)
											.setVisible(false)
											.setEnabled(false)
									;
								}
							}
							else {
								menu
										.findItem(R.id.general_apppopup_folder1)
										.setVisible(false)
										.setEnabled(false)
								;

								menu
										.findItem(R.id.general_apppopup_folder2)
										.setVisible(false)
										.setEnabled(false)
								;
							}
						}
						else {
							menu
									.findItem(R.id.general_apppopup_folder)
									.setVisible(false)
									.setEnabled(false)
							;

							menu
									.findItem(R.id.general_apppopup_folder1)
									.setVisible(false)
									.setEnabled(false)
							;

							menu
									.findItem(R.id.general_apppopup_folder2)
									.setVisible(false)
									.setEnabled(false)
							;
						}

						popupMenu.show();
					}
					catch(Exception | Error e) {
					}
				}
				else {
					Snack
							.makeText(this, R.string.general_no_function_assigned_toast)
							.show()
					;
				}
				return true;
			}
			default: {
				return false;
			}
		}
	}

	public enum AppDisplayOrientation {
		Unspecified,
		Portrait,
		Landscape,
		ReversePortrait,
		ReverseLandscape,
	}

	public enum ToolboxDisplayOrientation {
		PortraitAndLandscape,
		Portrait,
		Landscape,
	}

	public enum NotebookContentOrientation {
		Normal,
		TurnRight,
		Flip,
		TurnLeft,
	}

	public enum NotebooksBoardAppearance {
		Normal,
		Compact,
		UltraCompact,
	}

	public enum ImportHorizontalGravity {
		Center,
		Left,
		Right,
	}

	public enum ImportVerticalGravity {
		Center,
		Top,
		Bottom,
	}

	public enum ImportImageCameraSource {
		Ask,
		App,
	}

	public enum ImportImageSourceAppType {
		None,
		Gallery,
		Camera,
	}

	public enum ImportImageSource {
		Gallery,
		Ask,
		Camera,
		App,
	}

	public enum PDFColorSpace {
		RGB,
		Gray,
	}

	public enum SafeZoneArrest {
		Full,
		SizeAndVertically,
		SizeAndHorizontally,
		Size,
	}

	public enum HoverScrollingMode {
		Manual,
		Automatic,
	}

	public enum InputZoneAutoMoveMode {
		Delay,
		Position,
	}

	public enum InputZoneWritingDirection {
		LeftToRight,
		RightToLeft,
	}

	public enum InputZoneButtons {
		Zoom,
		UndoRedo,
		UndoDirection,
	}

	public enum HeuristicPalmRejectionHandedness {
		Right,
		Left,
	}

	/**
	 * This is a SAX handler that copies key, type and value elements from an XML export into two
	 * SharedPreferences editors. setSharedPreferenceEditors must be called before parsing, because
	 * both editors are otherwise null. The handler never commits; the caller does that.
	 */
	private static class PreferencesHandler extends DefaultHandler {
		public void endDocument() throws SAXException {
		}

		public void startDocument() throws SAXException {
		}

		/**
		 * Elements are matched by localName, which depends on the parser being namespace-aware.
		 * Unknown tags are ignored, and nested tags of the same name are not counted, so the first
		 * closing tag clears the flag.
		 */
		public void startElement(String uri, String localName, String qName, Attributes a) throws SAXException {
			if(localName.equals("preferences")) {
				_inPreferences = true;
			}
			else if(localName.equals("settings")) {
				_inSettings = true;
			}
			else if(localName.equals("element")) {
				_inElement = true;
			}
			else if(localName.equals("key")) {
				_inKey = true;
			}
			else if(localName.equals("type")) {
				_inType = true;
			}
			else if(localName.equals("value")) {
				_inValue = true;
			}
			else if(localName.equals("values")) {
				_inValues = true;
			}
			else if(localName.equals("subvalue")) {
				_inSubvalue = true;
			}
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			if(localName.equals("preferences")) {
				_inPreferences = false;
			}
			else if(localName.equals("settings")) {
				_inSettings = false;
			}
			else if(localName.equals("element")) {
				_inElement = false;
			}
			else if(localName.equals("key")) {
				_inKey = false;
			}
			else if(localName.equals("type")) {
				_inType = false;
			}
			else if(localName.equals("value")) {
				_inValue = false;
			}
			else if(localName.equals("values")) {
				_inValues = false;
			}
			else if(localName.equals("subvalue")) {
				_inSubvalue = false;
			}
		}

		public void characters(char[] ch, int start, int length) throws NumberFormatException {
			// SAX may deliver one text node in several chunks, so the text is appended rather than
			// assigned. Because each chunk is trimmed, whitespace inside a value is dropped
			// wherever a chunk boundary falls, for example "a b" delivered as "a " and "b" becomes
			// "ab".
			String s = new String(ch, start, length).trim();

			// The "preferences" block is written through the editor for the private store, and the
			// "settings" block through the editor for the default store. If both flags were set at
			// once, "preferences" would take precedence.
			if(_inPreferences) {
				if(_inElement) {
					if(_inKey) {
						key = key + s;
					}
					else if(_inType) {
						type = type + s;
					}
					else if(_inValue) {
						value = value + s;
					}
					else if(_inValues) {
						if(_inSubvalue) {
							subvalue = subvalue + s;
						}
						else {
							// Each subvalue is added only when the next text outside a subvalue
							// arrives, such as whitespace before the following subvalue or the
							// closing values tag. If no such text comes, the final subvalue is
							// still pending when the element is stored.
							if(!subvalue.isEmpty()) {
								values.add(subvalue);
								subvalue = "";
							}
						}
					}
				}
				else {
					// Values are stored only when characters arrive outside an element but still
					// inside the block, which in practice is the whitespace between one element's
					// closing tag and the next. An element that is followed by no such text, for
					// example one written as the last child with no trailing whitespace, is never
					// stored.
					if(!key.isEmpty() && !type.isEmpty()) {
						if(type.equals("boolean")) {
							sharedPreferencesEditor.putBoolean(key, Boolean.parseBoolean(value));
						}
						else if(type.equals("integer")) {
							// Integer.parseInt throws on an empty or non-numeric value, and that
							// ends the parse.
							sharedPreferencesEditor.putInt(key, Integer.parseInt(value));
						}
						else if(type.equals("float")) {
							float d = Float.parseFloat(value);

							// NaN and infinite floats are replaced by 1.0 before storing. A
							// malformed number does not reach this check: parseFloat throws
							// NumberFormatException, which this method declares, and the rest of
							// the parse is abandoned.
							if(Float.isNaN(d) || Float.isInfinite(d)) {
								d = 1.0f;
							}

							sharedPreferencesEditor.putFloat(key, d);
						}
						else if(type.equals("string")) {
							sharedPreferencesEditor.putString(key, value);
						}
						else if(type.equals("stringset")) {
							// The live set is passed to the editor and is cleared a few lines
							// below, before commit. Whether the stored set survives the clear
							// depends on whether the editor keeps its own copy.
							sharedPreferencesEditor.putStringSet(key, values);
						}

						key = "";
						type = "";
						value = "";

						// Every accumulated field is reset here so the next element starts empty.
						// The text fields are appended to across several characters() calls, so
						// skipping the reset would join two elements' keys together.
						values.clear();
					}
				}
			}
			else if(_inSettings) {
				if(_inElement) {
					if(_inKey) {
						key = key + s;
					}
					else if(_inType) {
						type = type + s;
					}
					else if(_inValue) {
						value = value + s;
					}
					else if(_inValues) {
						if(_inSubvalue) {
							subvalue = subvalue + s;
						}
						else {
							if(!subvalue.isEmpty()) {
								values.add(subvalue);
								subvalue = "";
							}
						}
					}
				}
				else {
					if(!key.isEmpty() && !type.isEmpty()) {
						if(type.equals("boolean")) {
							defaultSharedPreferencesEditor.putBoolean(key, Boolean.parseBoolean(value));
						}
						else if(type.equals("integer")) {
							defaultSharedPreferencesEditor.putInt(key, Integer.parseInt(value));
						}
						else if(type.equals("float")) {
							float d = Float.parseFloat(value);

							if(Float.isNaN(d) || Float.isInfinite(d)) {
								d = 1.0f;
							}

							defaultSharedPreferencesEditor.putFloat(key, d);
						}
						else if(type.equals("string")) {
							defaultSharedPreferencesEditor.putString(key, value);
						}
						else if(type.equals("stringset")) {
							defaultSharedPreferencesEditor.putStringSet(key, values);
						}

						key = "";
						type = "";
						value = "";

						values.clear();
					}
				}
			}
		}

		private boolean _inPreferences = false;
		private boolean _inSettings = false;

		private boolean _inElement = false;
		private boolean _inKey = false;
		private boolean _inType = false;
		private boolean _inValue = false;
		private boolean _inValues = false;
		private boolean _inSubvalue = false;

		public void setSharedPreferenceEditors(SharedPreferences.Editor editor, SharedPreferences.Editor defaultEditor) {
			sharedPreferencesEditor = editor;
			defaultSharedPreferencesEditor = defaultEditor;
		}

		private SharedPreferences.Editor sharedPreferencesEditor;
		private SharedPreferences.Editor defaultSharedPreferencesEditor;

		private String key = "";
		private String type = "";
		private String value = "";
		private String subvalue = "";
		private final HashSet<String> values = new HashSet<>();
	}
}
