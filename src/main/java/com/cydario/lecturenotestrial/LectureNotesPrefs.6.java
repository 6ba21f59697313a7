package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.view.KeyEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class LectureNotesPrefs extends PreferenceActivity 
{
	public enum HeuristicPalmRejectionHandedness { Right, Left }

	public static final int StylusButtonCustomPencil = 0;
	public static final int StylusButtonEraser = -1;
	public static final int StylusButtonCutter = -2;
	public static final int StylusButtonHand = -3;
	public static final int StylusButtonPointer = -4;
	public static final int StylusButtonUndo = -100;
	public static final int StylusButtonRedo = -101;
	public static final int StylusEraserCustomPencil = StylusButtonCustomPencil;
	public static final int StylusEraserEraser = StylusButtonEraser;
	public static final int StylusEraserCutter = StylusButtonCutter;
	public static final int StylusEraserHand = StylusButtonHand;
	public static final int StylusEraserPointer = StylusButtonPointer;

	public static final int TextLayerShortCutCtrl = 0;
	public static final int TextLayerShortCutAlt = 1;
	public static final int TextLayerShortCutMeta = 2;
	public static final int TextToolShortCutCtrl = 0;
	public static final int TextToolShortCutAlt = 1;
	public static final int TextToolShortCutMeta = 2;

	public static final String SEARCH_STRING = "LectureNotesPrefs:searchString";
	public static final String SEARCH_SELECTION_START = "LectureNotesPrefs:searchSelectionStart";
	public static final String SEARCH_SELECTION_END = "LectureNotesPrefs:searchSelectionEd";

	private static final String TAG = "LectureNotes";
	private static final boolean log = false;
	public static final String appDirname = "LectureNotes";
	private static final String appName = "LectureNotes";
	private static final String appNameToHide = "LectureNotes \u2014 ";
	private static final String settingsFilename = "settings.xml";
	public static final String[] blockedFilenames = {"^settings\\.xml$"};

	private static final String OPT_USE_STYLUS_SOFTWARE_EMULATION = "use_stylus_software_emulation";
	private static final boolean OPT_USE_STYLUS_SOFTWARE_EMULATION_DEF = false;
	private static final String OPT_USE_STYLUS_SOFTWARE_EMULATION_SIZE = "use_stylus_software_emulation_size";
	private static final String OPT_USE_STYLUS_SOFTWARE_EMULATION_SIZE_DEF = "0.0";
	private static final String OPT_USE_STYLUS = "use_stylus";
	private static final boolean OPT_USE_STYLUS_DEF = false;
	private static final String OPT_USE_STYLUS_BUTTON = "use_stylus_button";
	private static final boolean OPT_USE_STYLUS_BUTTON_DEF = false;
	private static final String OPT_USE_VOLUME_KEYS = "use_volume_keys";
	private static final boolean OPT_USE_VOLUME_KEYS_DEF = true;
	private static final String OPT_USE_DARK_THEME = "use_dark_theme";
	private static final boolean OPT_USE_DARK_THEME_DEF = false;
	private static final String OPT_USE_ICONS_MENU_ITEMS = "use_icons_menu_items";
	private static final boolean OPT_USE_ICONS_MENU_ITEMS_DEF = true;
	private static final String OPT_USE_ELABORATE_ICONS = "use_elaborate_icons";
	private static final boolean OPT_USE_ELABORATE_ICONS_DEF = false;
	private static final String OPT_USE_PREDICTION = "use_prediction";
	private static final boolean OPT_USE_PREDICTION_DEF = true;
	private static final String OPT_USE_NOTEBOOK_NAME_INDEX_GENERAL_EXPORT = "use_notebook_name_index_general_export";
	private static final boolean OPT_USE_NOTEBOOK_NAME_INDEX_GENERAL_EXPORT_DEF = false;
	private static final String OPT_USE_NOTEBOOK_NAME_PDF_GENERAL_EXPORT = "use_notebook_name_pdf_general_export";
	private static final boolean OPT_USE_NOTEBOOK_NAME_PDF_GENERAL_EXPORT_DEF = false;
	private static final String OPT_TEXT_LAYER_SHORT_CUT_DEFAULT_STYLE_DEF = Integer.toString(KeyEvent.KEYCODE_D);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_NORMAL_DEF = Integer.toString(KeyEvent.KEYCODE_N);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_ITALIC_DEF = Integer.toString(KeyEvent.KEYCODE_I);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_BOLD_DEF = Integer.toString(KeyEvent.KEYCODE_B);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_SMALLER_DEF = Integer.toString(KeyEvent.KEYCODE_MINUS);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_LARGER_DEF = Integer.toString(KeyEvent.KEYCODE_PLUS);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_SUBSCRIPT_DEF = Integer.toString(KeyEvent.KEYCODE_Q);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_SUPERSCRIPT_DEF = Integer.toString(KeyEvent.KEYCODE_P);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_UNDERLINE_DEF = Integer.toString(KeyEvent.KEYCODE_U);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_TIME_STAMP_DEF = Integer.toString(KeyEvent.KEYCODE_T);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_UNDO_DEF = Integer.toString(KeyEvent.KEYCODE_Z);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_REDO_DEF = Integer.toString(KeyEvent.KEYCODE_Y);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_LRM_DEF = Integer.toString(KeyEvent.KEYCODE_L);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_RLM_DEF = Integer.toString(KeyEvent.KEYCODE_R);
	private static final String OPT_TEXT_LAYER_SHORT_CUT_FIND_DEF = Integer.toString(KeyEvent.KEYCODE_F);
	private static final HashSet<String> OPT_AUTO_SCROLL_PAGE_DIRECTIONS_DEF = new HashSet<String>();
	private static final String OPT_TEXT_TOOL_SHORT_CUT_DEFAULT_STYLE_DEF = Integer.toString(KeyEvent.KEYCODE_D);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_NORMAL_DEF = Integer.toString(KeyEvent.KEYCODE_N);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_ITALIC_DEF = Integer.toString(KeyEvent.KEYCODE_I);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_BOLD_DEF = Integer.toString(KeyEvent.KEYCODE_B);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_SMALLER_DEF = Integer.toString(KeyEvent.KEYCODE_MINUS);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_LARGER_DEF = Integer.toString(KeyEvent.KEYCODE_PLUS);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_SUBSCRIPT_DEF = Integer.toString(KeyEvent.KEYCODE_Q);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_SUPERSCRIPT_DEF = Integer.toString(KeyEvent.KEYCODE_P);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_UNDERLINE_DEF = Integer.toString(KeyEvent.KEYCODE_U);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_TIME_STAMP_DEF = Integer.toString(KeyEvent.KEYCODE_T);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_UNDO_DEF = Integer.toString(KeyEvent.KEYCODE_Z);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_REDO_DEF = Integer.toString(KeyEvent.KEYCODE_Y);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_LRM_DEF = Integer.toString(KeyEvent.KEYCODE_L);
	private static final String OPT_TEXT_TOOL_SHORT_CUT_RLM_DEF = Integer.toString(KeyEvent.KEYCODE_R);

	private static final String OPT_USE_LOGARITHMIC_LINE_WIDTH_PICKER_IN_TOOLBOX = "use_logarithmic_line_width_picker_in_toolbox";
	private static final boolean OPT_USE_LOGARITHMIC_LINE_WIDTH_PICKER_IN_TOOLBOX_DEF = false;

	private static final String OPT_VELOCITY_SENSITIVE = "velocity_sensitive";
	private static final boolean OPT_VELOCITY_SENSITIVE_DEF = false;
	private static final String OPT_VELOCITY_SENSITIVE_MINIMUM_ALPHA = "velocity_sensitive_minimum_alpha";
	private static final String OPT_VELOCITY_SENSITIVE_MINIMUM_ALPHA_DEF = "1.0";
	private static final String OPT_VELOCITY_SENSITIVE_MINIMUM_WIDTH = "velocity_sensitive_minimum";
	private static final String OPT_VELOCITY_SENSITIVE_MINIMUM_WIDTH_DEF = "0.1";
	private static final String OPT_VELOCITY_SENSITIVE_SETUP = "velocity_sensitive_setup";

	private static final String OPT_VIDEO_LAYER_SETUP = "video_layer_setup";

	private static final String OPT_WIDGET_SETUP = "widget_setup";
	private static final String OPT_WIDGET_SIZE = "widget_size";
	private static final String OPT_WIDGET_SIZE_DEF = "0";

	private static final String OPT_ZIP_DIRECTORY_FULL_DIRECTORY_NAME = "zip_directory_full_directory_name";
	private static final String OPT_ZIP_DIRECTORY_FULL_DIRECTORY_NAME_DEF = "";
	private static final String OPT_ZIP_DIRECTORY_USE_PATH = "zip_directory_use_path";
	private static final boolean OPT_ZIP_DIRECTORY_USE_PATH_DEF = false;
	private static final String OPT_ZIP_DIRECTORY_FLAT_PATH = "zip_directory_flat_path";
	private static final boolean OPT_ZIP_DIRECTORY_FLAT_PATH_DEF = false;
	private static final String OPT_ZIP_DIRECTORY_REMOVE_NOTEBOOK_OR_FOLDER_NAME = "zip_directory_remove_notebook_or_folder_name";
	private static final boolean OPT_ZIP_DIRECTORY_REMOVE_NOTEBOOK_OR_FOLDER_NAME_DEF = false;

	private static final String OPT_ZIP_DIRECTORY_SETUP = "zip_directory_setup";

	/* keys matching any of these are left out when writing the settings file */
	private static final String[] ignoreKeyStartsWith = {"ExternalStorage:", "LectureNotes:installer",
		"LectureNotes:kindleDevice", "LectureNotes:chromebookDevice", "LectureNotes:noLauncherShortcutsOrWidgets",
		"LectureNotes:toastOffsetY", "LectureNotes:menuIconShift", "LectureNotes:stylusOnlyHardwareSupported",
		"LectureNotes:stylusButtonSupported", "LectureNotes:stylusTwoButtonsSupported", "LectureNotes:widgetSet",
		"ClipboardSelection:", "RecordingStatus:", "VideoStatus:", "PresentationStatus:", "PresentationResolution:"};
	private static final String[] ignoreKeyEndsWith = {":customPaperJavaScript", ":oldCustomPaperJavaScript",
		":customToolJavaScript", ":customToolComment", ":customToolAuthor"};
	private static final String[] ignoreKeyContains = {" "};

	private String initialTitle = null;

	private static String stringToXMLString(String s)
	{
		/* replace newline characters with spaces */
		s = s.replaceAll("\n", " ");
		// Html.toHtml escapes the text and wraps it in a paragraph; the steps below strip that
		// wrapper so only the escaped text stays in the element.
		SpannableString spannable = new SpannableString(s);
		String xml = Html.toHtml(spannable);
		/* the opening <p> tags need to be removed */
		xml = xml.replaceAll("<[pP][^>]*>", "");
		/* the closing </p> tags need to be removed */
		xml = xml.replaceAll("</[pP]>", "");
		/* remove trailing newlines */
		xml = xml.replaceAll("\n+$", "");
		/* replace the HTML-only entity by its numeric form */
		xml = xml.replaceAll("&nbsp;", "&#160;");
		// Newlines were turned into spaces first, so a multi-line string does not survive a write
		// and read; "a\nb" comes back as "a b".
		return xml;
	}

	private static void writePreferencesInternal(FileWriter stream, Map<String, ?> all)
		throws IOException
	{
		/* sort all keys */
		TreeSet<String> allKeys = new TreeSet<String>((Set<String>)all.keySet());
		/* iterate over all keys */
		Iterator<String> iKeys = allKeys.iterator();
		while (iKeys.hasNext())
		{
			String key = iKeys.next();
			boolean accepted = true;
			// A key is written only if it matches none of the ignore lists; the non-short-circuit
			// & in the loop conditions still stops each loop once accepted turns false, since the
			// condition is rechecked before every pass.
			for (int keyNumber = 0; (accepted&(keyNumber<ignoreKeyStartsWith.length)); keyNumber++) accepted &= !key.startsWith(ignoreKeyStartsWith[keyNumber]);
			for (int keyNumber = 0; (accepted&(keyNumber<ignoreKeyEndsWith.length)); keyNumber++) accepted &= !key.endsWith(ignoreKeyEndsWith[keyNumber]);
			// The only entry is a space, so any key containing a space is never exported.
			for (int keyNumber = 0; (accepted&(keyNumber<ignoreKeyContains.length)); keyNumber++) accepted &= !key.contains(ignoreKeyContains[keyNumber]);
			if (accepted)
			{
				Object data = all.get(key);
				if (data != null)
				{
					String type = null;
					// The type is matched on the exact runtime class, not with instanceof, so a
					// set whose class is not exactly HashSet, or any other value type such as
					// Long, gets no type and is silently left out of the file.
					Class<? extends Object> clazz = data.getClass();
					if (clazz.equals(Boolean.class)) type = "boolean";
					else if (clazz.equals(Integer.class)) type ="integer";
					else if (clazz.equals(Float.class)) type = "float";
					else if (clazz.equals(String.class)) type = "string";
					else if (clazz.equals(HashSet.class)) type = "stringset";
					if (type != null)
					{
						stream.write("<element>\n");
						stream.write("<key>\n");
						stream.write(key+"\n");
						stream.write("</key>\n");
						stream.write("<type>\n");
						stream.write(type+"\n");
						stream.write("</type>\n");
						// Each member of a string set becomes its own subvalue, escaped the same
						// way as a plain string value, and the members appear in HashSet iteration
						// order, which is not fixed.
						if (type.equals("stringset"))
						{
							@SuppressWarnings("unchecked")
							HashSet<Object> value = (HashSet<Object>)data;
							stream.write("<values>\n");
							Iterator<Object> it = value.iterator();
							while (it.hasNext())
							{
								stream.write("<subvalue>\n");
								stream.write(stringToXMLString(it.next().toString())+"\n");
								stream.write("</subvalue>\n");
							}
							stream.write("</values>\n");
						}
						else
						{
							stream.write("<value>\n");
							if (type.equals("string")) stream.write(stringToXMLString(data.toString())+"\n");
							else stream.write(data.toString()+"\n");
							stream.write("</value>\n");
						}
						stream.write("</element>\n");
						// Flushing after each element means a failure partway leaves every
						// finished element on disk.
						stream.flush();
					}
				}
			}
		}
	}

	/**
	 * Writes both preference stores into one XML file: the store named appName goes under
	 * preferences, the default store under settings. Returns false and shows an error snack on any
	 * failure, including a partly written file.
	 */
	public static boolean writePreferences(Context context, File file)
	{
		try
		{
			FileWriter stream = new FileWriter(file);
			stream.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			stream.write("<!-- do not alter this file! -->\n");
			stream.write("<lecturenotes>\n");
			stream.write("<preferences>\n");
			// This order must match what the reader expects, since the two sections are restored
			// into different stores.
			writePreferencesInternal(stream, context.getSharedPreferences(appName,Context.MODE_PRIVATE).getAll());
			stream.write("</preferences>\n");
			stream.write("<settings>\n");
			writePreferencesInternal(stream, PreferenceManager.getDefaultSharedPreferences(context).getAll());
			stream.write("</settings>\n");
			stream.write("</lecturenotes>\n");
			stream.flush();
			// On an exception the writer is never closed, so the file may hold a truncated
			// document.
			stream.close();
			return true;
		}
		catch (IOException e) { Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast, file.getName()),Snack.Type.Error).show(); }
		catch (Exception | Error e2) { Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast, file.getName()),Snack.Type.Error).show(); }
		return false;
	}

	/**
	 * Replaces both preference stores with the contents of the file, then forces settings the
	 * current device cannot honour. Nothing is stored unless the whole parse succeeds, because the
	 * commits come last.
	 */
	public static boolean readPreferences(Context context, File file)
	{
		try
		{
			// These flags are read before clear() is queued, as they describe this device and are
			// never exported, so the device's own values must be kept.
			boolean hadStylusOnlyHardwareSupported = context.getSharedPreferences(appName,Context.MODE_PRIVATE).getBoolean("LectureNotes:stylusOnlyHardwareSupported",false);
			boolean hadStylusButtonSupported = context.getSharedPreferences(appName,Context.MODE_PRIVATE).getBoolean("LectureNotes:stylusButtonSupported",false);
			// clear() only marks the editor; the stores stay unchanged until commit, so a parse
			// error leaves the old values in place.
			SharedPreferences.Editor overallPreferences = context.getSharedPreferences(appName,Context.MODE_PRIVATE).edit().clear();
			SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit().clear();

			FileReader stream = new FileReader(file);
			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(stream);
		
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xmlReader = sp.getXMLReader();
			/* do not resolve external entities; keep the parser's defaults where this is not supported */
			try
			{
				// Turning off external entities keeps the parser from loading outside files named
				// in the settings file; a parser that rejects these features keeps its defaults
				// instead of failing the import.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e) { }
			PreferencesHandler handler = new PreferencesHandler();
			handler.setSharedPreferenceEditors(overallPreferences,preferences);
			xmlReader.setContentHandler(handler);
			xmlReader.parse(inputSource);

			stream.close();

			// A stylus setting exported on a device with stylus support must not turn on stylus
			// mode on a device without it.
			if (hadStylusOnlyHardwareSupported == false) preferences.putBoolean(OPT_USE_STYLUS, false);
			if (hadStylusButtonSupported == false) preferences.putBoolean(OPT_USE_STYLUS_BUTTON, false);
		
			PackageManager packageManager = context.getPackageManager();
			Intent testIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// Without an app that can take pictures, every camera-based option is switched off
			// regardless of the file.
			if (packageManager.resolveActivity(testIntent, PackageManager.MATCH_DEFAULT_ONLY) == null)
				preferences.putBoolean("hide_photo_camera_icon", true).putString("import_image_source", "0").putBoolean("add_time_stamp_to_camera_files", false).putBoolean("save_camera_files_to_dcim", false);
			// From Android N on, the extension must also handle content URIs; below N being
			// installed is enough.
			if (((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) && (Extensions.LectureRecordings.isAvailable(context) == false)) ||
				((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && ((Extensions.LectureRecordings.isAvailable(context) == false) || (Extensions.LectureRecordings.canHandleContentUri(context) == false))))
				preferences.putBoolean("hide_microphone_icon", true).
					putBoolean("hide_speaker_icon", true).
					putBoolean("include_recording_names_into_search", true).
					putBoolean("include_recording_names_into_global_search", true);
			if (((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) && (Extensions.LectureVideos.isAvailable(context) == false)) ||
				((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && ((Extensions.LectureVideos.isAvailable(context) == false) || (Extensions.LectureVideos.canHandleContentUri(context) == false))))
				preferences.putBoolean("hide_camera_icon", true).putBoolean("include_video_names_into_search", true).putBoolean("include_video_names_into_global_search", true);
			if (Extensions.LecturePresentations.isAvailable(context) == false) preferences.putBoolean("hide_presentation_icon", true);
			if (context.getSharedPreferences(appName,Context.MODE_PRIVATE).getBoolean("LectureNotes:noLauncherShortcutsOrWidgets",false)) preferences.putBoolean("hide_create_shortcut_page_entry",true);
			// App directory settings are device paths, so they are always reset to the fallback
			// method instead of taken from the file.
			preferences.putBoolean("app_directory_fallback_method", true).putString("app_directory_custom_method","0").putString("app_directory_directory_name","").putString("app_directory_full_directory_name","");

			// Commits happen only here, after parsing and all device adjustments, so the stores
			// get the final values in one step each.
			overallPreferences.commit();
			preferences.commit();

			return true;
		}
		catch (ParserConfigurationException | SAXException | NumberFormatException | IOException e) { Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast, file.getName()),Snack.Type.Error).show(); }
		catch (Exception | Error e2) { Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast, file.getName()),Snack.Type.Error).show(); }
		return false;
	}

	/**
	 * Removes every key from both stores, including the device flags the export skips.
	 */
	public static void clearPreferences(Context context)
	{
		context.getSharedPreferences(appName,Context.MODE_PRIVATE).edit().clear().commit();
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
	}

	/**
	 * Maps the language of the app's resources to a Locale; any value not listed, including an
	 * empty one, gives English.
	 */
	public static Locale getLocale(Context context)
	{
		String value = context.getString(R.string.lecturenotes_language);
		if (value.equals(("ja_JP"))) return Locale.JAPANESE;
		else if (value.equals(("ru_RU"))) return new Locale("ru");
		else if (value.equals(("fr_FR"))) return Locale.FRENCH;
		else if (value.equals(("it_IT"))) return new Locale("it");
		else if (value.equals(("es_ES"))) return new Locale("es");
		else if (value.equals(("pt_PT"))) return new Locale("pt");
		else if (value.equals(("ko_KR"))) return Locale.KOREAN;
		else if (value.equals(("de_DE"))) return Locale.GERMAN;
		else return Locale.ENGLISH;
	}

	public static boolean getUseStylus(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_USE_STYLUS, OPT_USE_STYLUS_DEF);
	}

	public static boolean getTreatMouseAsStylus(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("treat_mouse_as_stylus", false);
	}

	public static boolean getUseStylusSoftwareEmulation(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_USE_STYLUS_SOFTWARE_EMULATION, OPT_USE_STYLUS_SOFTWARE_EMULATION_DEF);
	}

	public static float getUseStylusSoftwareEmulationSize(Context context)
	{
		// Numeric options are stored as strings, so a value that is not a number throws
		// NumberFormatException here rather than falling back to the default.
		String string = PreferenceManager.getDefaultSharedPreferences(context).getString(OPT_USE_STYLUS_SOFTWARE_EMULATION_SIZE, OPT_USE_STYLUS_SOFTWARE_EMULATION_SIZE_DEF);
		float value = Float.parseFloat(string);
		return value;
	}

	public static void setUseStylusSoftwareEmulationSize(Context context, float size)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(OPT_USE_STYLUS_SOFTWARE_EMULATION_SIZE, Float.toString(size)).commit();
	}

	public static boolean getHeuristicPalmRejection(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("heuristic_palm_rejection", false);
	}

	public static HeuristicPalmRejectionHandedness getHeuristicPalmRejectionHandedness(Context context)
	{
		String string = PreferenceManager.getDefaultSharedPreferences(context).getString("heuristic_palm_rejection_handedness", "0");
		// Any stored value other than 1 counts as right-handed, so "0", "2" or "-1" all give
		// Right; only a non-integer string throws.
		return (Integer.parseInt(string)!=1) ? HeuristicPalmRejectionHandedness.Right : HeuristicPalmRejectionHandedness.Left;
	}

	public static long getHeuristicPalmRejectionDelay(Context context)
	{
		// The default delay is 5000 and is parsed as a long, so the same string rule applies as
		// for the float options.
		String string = PreferenceManager.getDefaultSharedPreferences(context).getString("heuristic_palm_rejection_delay", "5000");
		long value = Long.parseLong(string);
		return value;
	}

	public static void setHeuristicPalmRejection(Context context, HeuristicPalmRejectionHandedness handedness, long delay)
	{
		// Handedness is stored as "0" for Right and "1" for Left, the inverse of the mapping read
		// above.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("heuristic_palm_rejection_handedness", (handedness==HeuristicPalmRejectionHandedness.Right) ? "0" : "1").putString("heuristic_palm_rejection_delay", Long.toString(delay)).commit();
	}

	public static boolean getProvideInputZone(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("provide_input_zone", false);
	}

	public static float getInputZoneFractionLandscape(Context context)
	{
		String string = PreferenceManager.getDefaultSharedPreferences(context).getString("input_zone_fraction_landscape", "0.5");
		float value = Float.parseFloat(string);
		return value;
	}

	public static float getInputZoneFractionPortrait(Context context)
	{
		// Portrait defaults to a smaller share than landscape, 0.31 against 0.5.
		String string = PreferenceManager.getDefaultSharedPreferences(context).getString("input_zone_fraction_portrait", "0.31");
		float value = Float.parseFloat(string);
		return value;
	}

	public static boolean getInputZoneShowButtons(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("input_zone_show_buttons", true);
	}

	public static float getInputZoneButtonSize(Context context)
	{
		String string = PreferenceManager.getDefaultSharedPreferences(context).getString("input_zone_button_size", "1.0");
		float value = Float.parseFloat(string);
		return value;
	}
}
