/*
 * Models one drawing tool or one container and moves lists of them between three forms: the
 * objects, the list XML, and the files of the app directory or a ZIP. getAllCustomDrawingTools and
 * readCustomDrawingTools both parse with readList, which builds custom items and picks examples by
 * id from the example list it is given. The first then loads code, comment, author and icon from
 * per-id files, while readList fills them from the ZIP entries map. writeList is the one
 * serializer behind both writeAllCustomDrawingTools and writeCustomDrawingTools. Icon and preview
 * picture go through synchronized accessors because a rendering thread and the UI thread share
 * them.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Picture;
import android.net.Uri;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * One custom drawing tool (JavaScript code with numeric parameters) or one container of tools,
 * plus the static helpers that store them in the app directory: the list and order in
 * customdrawing.xml, and per tool customdrawing&lt;id&gt;.js (code), customdrawing_comment&lt;id&gt;.txt,
 * customdrawing_author&lt;id&gt;.txt and customdrawing&lt;id&gt;.png (icon). Examples come from the
 * assets (JavaScriptDrawingToolExamples); the list keeps only their id and whether they are shown.
 * A shared tool or container is a ZIP holding the same files, its customdrawing.xml listing only
 * the shared items.
 */
public class JavaScriptDrawingTool {

	private static final String TAG = "LectureNotes";
	private static final boolean log = false;

	/**
	 * Per-item file names join a prefix, the id and an ending: id 7 gives customdrawing7.js,
	 * customdrawing_comment7.txt, customdrawing_author7.txt and customdrawing7.png.
	 */
	private static final String listFilename = "customdrawing.xml";
	private static final String filenameBeginning = "customdrawing";
	private static final String commentFilenameBeginning = "customdrawing_comment";
	private static final String authorFilenameBeginning = "customdrawing_author";
	private static final String codeFilenameEnd = ".js";
	private static final String textFilenameEnd = ".txt";
	private static final String iconFilenameEnd = ".png";

	/** Regular expressions of blocked filenames: the list, the tool files and the shared ZIP. */
	public static final String[] blockedFilenames = {"^customdrawing\\.xml$", "^customdrawing.+\\.js$", "^customdrawing_comment.+\\.txt$",
			"^customdrawing_author.+\\.txt$", "^customdrawing.+\\.png$", "^customdrawing\\.zip$"};

	private String name;
	/**
	 * Set once by the constructor. The container constructor sets it true, the tool constructor
	 * false, and the copy constructor keeps the source's kind.
	 */
	private final boolean isContainer;
	private boolean isExample;
	private String id;
	private boolean isShown;
	/**
	 * These start as empty strings, so containers and newly parsed tools hold "" here rather than
	 * null.
	 */
	private String code = "", comment = "", author = "";
	/**
	 * When numberOfParameters is above 0 it is the used length of each parameter array; at 0 all
	 * five arrays are null.
	 */
	private int numberOfParameters = 0;
	private String[] parameterNames = null;
	private float[] parameterMins = null, parameterMaxs = null, parameterValues = null;
	private int[] parameterSteps = null;

	private Bitmap icon = null;
	/**
	 * picture and pictureIsValid are read and written only through the synchronized accessors.
	 */
	private Picture picture = null;
	private boolean pictureIsValid = false;

	// display state, set by the list screen
	private int position = -1, containerPosition = -2;
	private boolean isContainerShown = false, isPrecedingContainerInsertionAcceptable = true;

	/** A container. */
	public JavaScriptDrawingTool(String name, boolean isExample, String id, boolean isShown) {
		this.name = name;
		this.isContainer = true;
		this.isExample = isExample;
		this.id = id;
		this.isShown = isShown;
	}

	/** A copy of a tool or container under another id; the icon is not copied. */
	public JavaScriptDrawingTool(JavaScriptDrawingTool javaScriptDrawingTool, boolean isExample, String id, boolean isShown) {
		// The copy takes the source's kind, name, texts and parameters; the picture and the
		// display state start at their defaults.
		this.name = javaScriptDrawingTool.name;
		this.isContainer = javaScriptDrawingTool.isContainer;
		this.isExample = isExample;
		this.id = id;
		this.isShown = isShown;
		this.code = javaScriptDrawingTool.code;
		this.comment = javaScriptDrawingTool.comment;
		this.author = javaScriptDrawingTool.author;
		// setParameters clones the arrays, so the copy and the source can change their parameters
		// independently.
		setParameters(javaScriptDrawingTool.numberOfParameters, javaScriptDrawingTool.parameterNames, javaScriptDrawingTool.parameterMins, javaScriptDrawingTool.parameterMaxs, javaScriptDrawingTool.parameterSteps, javaScriptDrawingTool.parameterValues);
	}

	/** A drawing tool. */
	public JavaScriptDrawingTool(String name, int numberOfParameters, String[] parameterNames, float[] parameterMins, float[] parameterMaxs, int[] parameterSteps, float[] parameterValues, boolean isExample, String id, boolean isShown, String code, String comment, String author) {
		this.name = name;
		this.isContainer = false;
		this.isExample = isExample;
		this.id = id;
		this.isShown = isShown;
		this.code = code;
		this.comment = comment;
		this.author = author;
		setParameters(numberOfParameters, parameterNames, parameterMins, parameterMaxs, parameterSteps, parameterValues);
	}

	public String getName() {return name;}
	public void setName(String name) {this.name = name;}
	public String getID() {return id;}
	public void setID(String id) {this.id = id;}
	public boolean isContainer() {return isContainer;}
	public boolean isExample() {return isExample;}
	public boolean isShown() {return isShown;}
	public void isShown(boolean isShown) {this.isShown = isShown;}
	public String getCode() {return code;}
	public void setCode(String code) {this.code = code;}
	public String getComment() {return comment;}
	public void setComment(String comment) {this.comment = comment;}
	public String getAuthor() {return author;}
	public void setAuthor(String author) {this.author = author;}
	public synchronized Bitmap getIcon() {return icon;}
	public synchronized void setIcon(Bitmap icon) {this.icon = icon;}
	public int getPosition() {return position;}
	public void setPosition(int position) {this.position = position;}
	public int getContainerPosition() {return containerPosition;}
	public void setContainerPosition(int containerPosition) {this.containerPosition = containerPosition;}
	public boolean isContainerShown() {return isContainerShown;}
	public void isContainerShown(boolean isContainerShown) {this.isContainerShown = isContainerShown;}
	public boolean isPrecedingContainerInsertionAcceptable() {return isPrecedingContainerInsertionAcceptable;}
	public void isPrecedingContainerInsertionAcceptable(boolean acceptable) {this.isPrecedingContainerInsertionAcceptable = acceptable;}

	/**
	 * The rendered preview; set from a rendering thread while the UI thread reads it.
	 */
	public synchronized Picture getPicture() {return picture;}
	public synchronized void setPicture(Picture picture) {this.picture = picture;}
	public synchronized boolean isPictureValid() {return pictureIsValid;}
	public synchronized void setPictureIsValid(boolean pictureIsValid) {this.pictureIsValid = pictureIsValid;}

	/**
	 * Copies the arrays; a count of 0 leaves the tool without parameters (its arrays may then be null).
	 */
	public void setParameters(int numberOfParameters, String[] parameterNames, float[] parameterMins, float[] parameterMaxs, int[] parameterSteps, float[] parameterValues) {
		// A count of 0 or less ignores the arrays entirely, so null arrays are accepted. readList
		// relies on this when it creates each tool with 0 and nulls before its parameters are
		// known.
		if (numberOfParameters <= 0) {
			this.numberOfParameters = 0;
			this.parameterNames = null;
			this.parameterMins = null;
			this.parameterMaxs = null;
			this.parameterSteps = null;
			this.parameterValues = null;
			return;
		}
		this.numberOfParameters = numberOfParameters;
		// With a positive count, every array must be non-null, since clone would throw on null.
		// Each must also hold at least count entries, because writeList and the getters index up
		// to count - 1. Longer arrays are kept whole.
		this.parameterNames = parameterNames.clone();
		this.parameterMins = parameterMins.clone();
		this.parameterMaxs = parameterMaxs.clone();
		this.parameterSteps = parameterSteps.clone();
		this.parameterValues = parameterValues.clone();
	}

	public int getNumberOfParameters() {return numberOfParameters;}
	/**
	 * Index i must be below getNumberOfParameters(); with no parameters the arrays are null and
	 * any index throws.
	 */
	public String getParameterName(int i) {return parameterNames[i];}
	public float getParameterMin(int i) {return parameterMins[i];}
	public float getParameterMax(int i) {return parameterMaxs[i];}
	public int getParameterSteps(int i) {return parameterSteps[i];}
	public float getParameter(int i) {return parameterValues[i];}
	/** The parameter values handed to the script. */
	public float[] getParameters() {return parameterValues;}
	/** The parameter names handed to the script as its string parameters. */
	public String[] getStringParameters() {return parameterNames;}

	//+++ files +++//

	private static File getCodeFile(Context context, String id) {return ExternalStorage.getFile(context, filenameBeginning + id + codeFilenameEnd);}
	/**
	 * ExternalStorage.getFile may return null; every caller here checks for that and then skips
	 * the read, write or delete.
	 */
	private static File getCommentFile(Context context, String id) {return ExternalStorage.getFile(context, commentFilenameBeginning + id + textFilenameEnd);}
	private static File getAuthorFile(Context context, String id) {return ExternalStorage.getFile(context, authorFilenameBeginning + id + textFilenameEnd);}
	private static File getIconFile(Context context, String id) {return ExternalStorage.getFile(context, filenameBeginning + id + iconFilenameEnd);}

	/** Writes the code of a tool; null deletes the file. */
	public static void writeCodeToFile(Context context, String id, String code) {
		writeTextToFile(getCodeFile(context, id), code);
	}

	/** Writes the comment of a tool; null deletes the file. */
	public static void writeCommentToFile(Context context, String id, String comment) {
		writeTextToFile(getCommentFile(context, id), comment);
	}

	/** Writes the author of a tool; null deletes the file. */
	public static void writeAuthorToFile(Context context, String id, String author) {
		writeTextToFile(getAuthorFile(context, id), author);
	}

	/** Writes the icon of a tool or container as PNG; null deletes the file. */
	public static void writeIconToFile(Context context, String id, Bitmap icon) {
		final File file = getIconFile(context, id);
		if (file == null)
			return;
		// A recycled bitmap cannot be compressed, so it is treated like a missing icon and the
		// stored file is deleted.
		if (icon == null || icon.isRecycled()) {
			file.delete();
			return;
		}
		try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			icon.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		} catch (Exception | Error e) {
			Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
		}
	}

	/**
	 * The URI string of the stored icon of a tool or container, or "" if it has none; the editor
	 * hands it back unchanged when the icon stays.
	 */
	public static String getIconBitmapUriString(Context context, String id) {
		final File file = getIconFile(context, id);
		return file != null && file.exists() ? Uri.fromFile(file).toString() : "";
	}

	private static void writeTextToFile(File file, String text) {
		if (file == null)
			return;
		// null deletes the file, while "" writes an empty one; readTextFromFile returns "" in both
		// cases.
		if (text == null) {
			file.delete();
			return;
		}
		// Writes UTF-8 bytes and replaces any older file content; a failing write shows no
		// message.
		try (OutputStream outputStream = new FileOutputStream(file)) {
			outputStream.write(text.getBytes("UTF-8"));
		} catch (Exception | Error e) {
		}
	}

	private static String readTextFromFile(File file) {
		// A missing file or any read error yields "", so callers always receive a string.
		if (file == null || !file.exists())
			return "";
		try (InputStream inputStream = new FileInputStream(file)) {
			return new String(readAll(inputStream), "UTF-8");
		} catch (Exception | Error e) {
			return "";
		}
	}

	/**
	 * Reads until read returns -1 and returns every byte. It is package-visible, and the editor
	 * also reads imported code with it. The stream is not closed here; the caller owns it.
	 */
	static byte[] readAll(InputStream inputStream) throws java.io.IOException {
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		final byte[] buffer = new byte[8192];
		int n;
		while ((n = inputStream.read(buffer)) > 0)
			outputStream.write(buffer, 0, n);
		return outputStream.toByteArray();
	}

	private static Bitmap decodeIcon(byte[] bytes) {
		if (bytes == null)
			return null;
		try {
			// BitmapFactory returns null for bytes it cannot decode, and a thrown error also ends
			// as null, so a bad icon entry only leaves the item without an icon.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception | Error e) {
			return null;
		}
	}

	//+++ the list +++//

	/**
	 * All tools and containers in their stored order: the custom ones with their files, the
	 * examples (from the assets) where the list puts them. Examples that the list does not name
	 * yet (or all of them, without a list) follow at the end.
	 */
	public static List<JavaScriptDrawingTool> getAllCustomDrawingTools(Context context) {
		// readList inserts the very objects of this examples list. equals is not overridden here,
		// so the contains check below compares identity and finds them.
		final List<JavaScriptDrawingTool> examples = JavaScriptDrawingToolExamples.getJavaScriptDrawingToolExamples(context);
		final List<JavaScriptDrawingTool> tools = new ArrayList<>();
		final File file = ExternalStorage.getFile(context, listFilename);
		// Without a list file, or when parsing fails, tools stays empty and the loop below appends
		// every example in the order of the examples list.
		if (file != null && file.exists()) {
			try (InputStream inputStream = new FileInputStream(file)) {
				tools.addAll(readList(inputStream, examples, null));
			} catch (Exception | Error e) {
			}
		}
		// Containers have no code, comment or author files, and examples take theirs from the
		// assets, so only custom tools read the three text files. Icons are read for custom tools
		// and containers alike.
		for (JavaScriptDrawingTool tool : tools) {
			if (!tool.isExample() && !tool.isContainer()) {
				tool.code = readTextFromFile(getCodeFile(context, tool.id));
				tool.comment = readTextFromFile(getCommentFile(context, tool.id));
				tool.author = readTextFromFile(getAuthorFile(context, tool.id));
			}
			if (!tool.isExample()) {
				final File iconFile = getIconFile(context, tool.id);
				if (iconFile != null && iconFile.exists())
					tool.icon = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
			}
		}
		// For example, examples A, B and C with a list naming example B and then custom tool T
		// give the order B, T, A, C.
		for (JavaScriptDrawingTool example : examples) {
			if (!tools.contains(example))
				tools.add(example);
		}
		return tools;
	}

	/** Writes the list (order, names, parameters, shown flags) to customdrawing.xml. */
	public static void writeAllCustomDrawingTools(Context context, ArrayList<JavaScriptDrawingTool> javaScriptDrawingTools) {
		// Replaces the whole list with the given order. The per-item files are not touched here;
		// the write*ToFile methods handle them.
		final File file = ExternalStorage.getFile(context, listFilename);
		if (file == null)
			return;
		try (OutputStream outputStream = new FileOutputStream(file)) {
			outputStream.write(writeList(javaScriptDrawingTools).getBytes("UTF-8"));
		} catch (Exception | Error e) {
			Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, listFilename), Snack.Type.Error).show();
		}
	}

	/**
	 * Writes the given tools and containers into a ZIP: the list and, per item, code, comment,
	 * author and icon taken from the objects.
	 */
	public static boolean writeCustomDrawingTools(Context context, ArrayList<JavaScriptDrawingTool> javaScriptDrawingTools, File file) {
		// The list entry goes first, then each item's entries. Texts that are null or empty get no
		// entry, and readList reads a missing entry as "", so those texts come back as "". Any
		// failure shows a message and returns false, and the partly written file remains.
		try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			zipOutputStream.putNextEntry(new ZipEntry(listFilename));
			zipOutputStream.write(writeList(javaScriptDrawingTools).getBytes("UTF-8"));
			zipOutputStream.closeEntry();
			for (JavaScriptDrawingTool tool : javaScriptDrawingTools) {
				// Every item that is not a container, examples included, gets its non-empty texts
				// written under its id.
				if (!tool.isContainer()) {
					putText(zipOutputStream, filenameBeginning + tool.id + codeFilenameEnd, tool.code);
					putText(zipOutputStream, commentFilenameBeginning + tool.id + textFilenameEnd, tool.comment);
					putText(zipOutputStream, authorFilenameBeginning + tool.id + textFilenameEnd, tool.author);
				}
				// Icons come from the in-memory bitmaps, not from the stored files, and are read
				// through the synchronized getter.
				final Bitmap icon = tool.getIcon();
				if (icon != null && !icon.isRecycled()) {
					zipOutputStream.putNextEntry(new ZipEntry(filenameBeginning + tool.id + iconFilenameEnd));
					icon.compress(Bitmap.CompressFormat.PNG, 100, zipOutputStream);
					zipOutputStream.closeEntry();
				}
			}
			return true;
		} catch (Exception | Error e) {
			Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
			return false;
		}
	}

	private static void putText(ZipOutputStream zipOutputStream, String name, String text) throws java.io.IOException {
		if (text == null || text.isEmpty())
			return;
		zipOutputStream.putNextEntry(new ZipEntry(name));
		zipOutputStream.write(text.getBytes("UTF-8"));
		zipOutputStream.closeEntry();
	}

	/**
	 * Reads the tools and containers of a ZIP written by writeCustomDrawingTools; an unreadable
	 * file gives an empty list.
	 */
	public static List<JavaScriptDrawingTool> readCustomDrawingTools(Context context, Uri uri) {
		final Map<String, byte[]> entries = new HashMap<>();
		// Only top-level, non-directory entries whose names start with customdrawing are kept,
		// each read fully into memory. A name that occurs twice keeps its last data.
		try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(context.getContentResolver().openInputStream(uri)))) {
			ZipEntry zipEntry;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				final String name = zipEntry.getName();
				if (!zipEntry.isDirectory() && name.indexOf('/') < 0 && name.startsWith(filenameBeginning))
					entries.put(name, readAll(zipInputStream));
			}
		} catch (Exception | Error e) {
			return new ArrayList<>();
		}
		final byte[] list = entries.get(listFilename);
		// A ZIP without customdrawing.xml yields no items, even when it holds tool files.
		if (list == null)
			return new ArrayList<>();
		try {
			// Passing the entries map makes readList take code, comment, author and icon from the
			// ZIP instead of leaving them empty.
			return readList(new ByteArrayInputStream(list), JavaScriptDrawingToolExamples.getJavaScriptDrawingToolExamples(context), entries);
		} catch (Exception | Error e) {
			return new ArrayList<>();
		}
	}

	private static String entryText(Map<String, byte[]> entries, String name) throws java.io.IOException {
		final byte[] bytes = entries.get(name);
		// A missing entry reads as "", the same as a missing file in readTextFromFile.
		return bytes == null ? "" : new String(bytes, "UTF-8");
	}

	/**
	 * Parses a list. Examples are taken from the given examples by id (unknown ones are dropped);
	 * with entries (a ZIP) the custom items get their files from there.
	 */
	private static List<JavaScriptDrawingTool> readList(InputStream inputStream, List<JavaScriptDrawingTool> examples, Map<String, byte[]> entries) throws Exception {
		final List<JavaScriptDrawingTool> tools = new ArrayList<>();
		final XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		// tool is the item whose element was opened last. Parameter elements attach to it only
		// while it is a custom tool. names and values collect its parameters in step and are
		// cleared at the start of each tool.
		JavaScriptDrawingTool tool = null;
		final ArrayList<String> names = new ArrayList<>();
		final ArrayList<float[]> values = new ArrayList<>();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				final String id = parser.getAttributeValue(null, "id");
				// Only the exact value "1" means shown; a missing or different value means hidden.
				final boolean shown = "1".equals(parser.getAttributeValue(null, "shown"));
				switch (parser.getName()) {
					case "container":
						tool = new JavaScriptDrawingTool(parser.getAttributeValue(null, "name"), false, id, shown);
						if (entries != null)
							tool.icon = decodeIcon(entries.get(filenameBeginning + id + iconFilenameEnd));
						tools.add(tool);
						break;
					case "example":
						// An example takes no parameters from the list, so tool is reset and any
						// parameter elements inside it are ignored.
						tool = null;
						for (JavaScriptDrawingTool example : examples) {
							// The matching object from the passed examples list is reused and its
							// shown flag is changed in place. An id that matches no example drops
							// the element, and a missing id matches none.
							if (example.id.equals(id)) {
								example.isShown = shown;
								tools.add(example);
								break;
							}
						}
						break;
					case "tool":
						// The tool is created with 0 parameters and empty texts. Its texts come
						// from the entries when a ZIP is read, or later from the files in
						// getAllCustomDrawingTools.
						tool = new JavaScriptDrawingTool(parser.getAttributeValue(null, "name"), 0, null, null, null, null, null, false, id, shown, "", "", "");
						if (entries != null) {
							tool.code = entryText(entries, filenameBeginning + id + codeFilenameEnd);
							tool.comment = entryText(entries, commentFilenameBeginning + id + textFilenameEnd);
							tool.author = entryText(entries, authorFilenameBeginning + id + textFilenameEnd);
							tool.icon = decodeIcon(entries.get(filenameBeginning + id + iconFilenameEnd));
						}
						tools.add(tool);
						names.clear();
						values.clear();
						break;
					case "parameter":
						if (tool != null && !tool.isContainer) {
							try {
								// steps is parsed as an int but stored in the float row beside
								// min, max and value, then cast back at the end tag. For example,
								// min="0.0" max="10.0" steps="20" value="2.5" gives the row {0,
								// 10, 20, 2.5}.
								values.add(new float[] {Float.parseFloat(parser.getAttributeValue(null, "min")), Float.parseFloat(parser.getAttributeValue(null, "max")),
										Integer.parseInt(parser.getAttributeValue(null, "steps")), Float.parseFloat(parser.getAttributeValue(null, "value"))});
								// A missing or unreadable number throws before either list
								// changes, so that parameter is skipped and names and values stay
								// aligned.
								names.add(parser.getAttributeValue(null, "name"));
							} catch (NumberFormatException | NullPointerException e) {
							}
						}
						break;
				}
			}
			else if (event == XmlPullParser.END_TAG && parser.getName().equals("tool") && tool != null && !names.isEmpty()) {
				// At the end of a tool, the collected rows become the parallel arrays handed to
				// setParameters. A tool without any valid parameter keeps its count of 0.
				final int n = names.size();
				final float[] mins = new float[n], maxs = new float[n], parameterValues = new float[n];
				final int[] steps = new int[n];
				for (int k = 0; k < n; k++) {
					mins[k] = values.get(k)[0];
					maxs[k] = values.get(k)[1];
					// The cast is exact for step counts up to 2^24, the range in which a float
					// holds every integer.
					steps[k] = (int) values.get(k)[2];
					parameterValues[k] = values.get(k)[3];
				}
				tool.setParameters(n, names.toArray(new String[n]), mins, maxs, steps, parameterValues);
			}
		}
		return tools;
	}

	private static String writeList(List<JavaScriptDrawingTool> tools) throws java.io.IOException {
		final StringWriter writer = new StringWriter();
		final XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		// The text nodes only add line breaks after the declaration, the root tag and each item.
		serializer.startDocument("UTF-8", true);
		serializer.text("\n");
		serializer.startTag(null, "customdrawing");
		serializer.text("\n");
		for (JavaScriptDrawingTool tool : tools) {
			// The example flag is checked before the container flag, giving exactly the three
			// element kinds that readList handles.
			final String tag = tool.isExample ? "example" : tool.isContainer ? "container" : "tool";
			serializer.startTag(null, tag);
			serializer.attribute(null, "id", tool.id);
			// Examples store only their id and shown flag; their name and parameters come from the
			// examples list when read back.
			if (!tool.isExample)
				serializer.attribute(null, "name", tool.name == null ? "" : tool.name);
			serializer.attribute(null, "shown", tool.isShown ? "1" : "0");
			if (!tool.isExample) {
				for (int k = 0; k < tool.numberOfParameters; k++) {
					serializer.startTag(null, "parameter");
					// A null parameter name is written as "", which readList reads back as "".
					serializer.attribute(null, "name", tool.parameterNames[k] == null ? "" : tool.parameterNames[k]);
					// Float.toString gives a form that Float.parseFloat in readList turns back
					// into the same float value.
					serializer.attribute(null, "min", Float.toString(tool.parameterMins[k]));
					serializer.attribute(null, "max", Float.toString(tool.parameterMaxs[k]));
					serializer.attribute(null, "steps", Integer.toString(tool.parameterSteps[k]));
					serializer.attribute(null, "value", Float.toString(tool.parameterValues[k]));
					serializer.endTag(null, "parameter");
				}
			}
			serializer.endTag(null, tag);
			serializer.text("\n");
		}
		serializer.endTag(null, "customdrawing");
		serializer.endDocument();
		return writer.toString();
	}
}
