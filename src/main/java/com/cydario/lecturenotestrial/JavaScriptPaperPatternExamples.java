package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Functions to load a list of <code>JavaScriptPaperPattern</code> objects from example XML file stored in the app assets and to delete temporary files stored in the app directory. */
public class JavaScriptPaperPatternExamples
{
	private static final boolean log = false;
	private static final String TAG = "LectureNotes";
	
	/** Filter class that accepts the filenames of temporary custom paper pictures. */
	private static class CustomPaperPictureFilter implements FilenameFilter
	{
	    @Override public boolean accept(File dir, String filename)
	    {
	        // Length above 15 means at least one character between "custompaper" (11) and ".pic"
	        // (4).
	        return filename.length() > 15 && filename.startsWith(customPaperPictureFilenameBeginning) && filename.endsWith(customPaperPictureFilenameEnd);
	    }
	}
	private static final String customPaperPictureFilenameBeginning = "custompaper";
	private static final String customPaperPictureFilenameEnd = ".pic";
	
	/** Regular expressions of blocked filenames. */
	public static final String[] blockedFilenames = {
		"^"+customPaperPictureFilenameBeginning+".*\\"+customPaperPictureFilenameEnd+"$",
	};
	
	/** Creates a list of <code>JavaScriptPaperPattern</code> objects from examples list.
	 *  @param context Context to load the examples and delete temporary picture files.
	 *  @param showAll Set to <code>true</code> to load all examples, or to <code>false</code> to load only the examples in the current language, plus those whose id does not extend an earlier example's id. */
	public static List<JavaScriptPaperPattern> getJavaScriptPaperPatternExamples(Context context, boolean showAll)
	{
		// Prepare data:
		List<JavaScriptPaperPattern> data = new ArrayList<>();
		
		try
		{
			// Load example list:
			HashSet<String> categories = new HashSet<>();
			AssetManager am = context.getAssets();
			String filename = context.getString(R.string.lecturenotes_javascript_paper_pattern_xml);
			String categoryServ = context.getString(R.string.lecturenotes_javascript_paper_pattern_language);
			BufferedReader reader = new BufferedReader(new InputStreamReader(am.open(filename), "UTF-8"));
			// The file is read line by line with a fixed layout: one tag per line, in the order
			// name, description, aspectratio, id, code. Any other order breaks parsing and only
			// the examples read so far are returned.
			if (reader.readLine() != null) // <examples>
			{
				String line = reader.readLine(); // <example>
				while (line != null && !line.equals("</examples>"))
				{
					String name = StringTools.removeTag(reader.readLine(), "name");
					reader.readLine(); // <description>
					StringBuilder description = new StringBuilder(1000);
					// The first description line is appended without a separator; later lines join
					// with a space.
					description.append(reader.readLine());
					String descriptionLine = reader.readLine();
					while (descriptionLine != null && !descriptionLine.equals("</description>"))
					{
						description.append(" ");
						description.append(descriptionLine);
						descriptionLine = reader.readLine();
					}
					float aspectRatio = Float.parseFloat(StringTools.removeTag(reader.readLine(), "aspectratio"));
					String category = StringTools.removeTag(reader.readLine(), "id");
					reader.readLine(); // <code>
					StringBuilder code = new StringBuilder(1000);
					// Code lines keep their line breaks, unlike the description.
					code.append(reader.readLine());
					String codeLine = reader.readLine();
					while (codeLine != null && !codeLine.equals("</code>"))
					{
						code.append("\n");
						code.append(codeLine);
						codeLine = reader.readLine();
					}
					reader.readLine(); // </example>
					int categoryLength = category.length();
					boolean notRepeated = true;
					// The last two characters of an id are a language suffix. An id whose prefix
					// (at least 3 characters) was already seen is a translation of an earlier
					// example; e.g. "grid_en" then "grid_de" makes "grid_de" repeated.
					if ((categoryLength - 2 >= 3 && categories.contains(category.substring(0, categoryLength - 2)))
							|| (categoryLength - 3 >= 3 && categories.contains(category.substring(0, categoryLength - 3))))
						notRepeated = false;
					// Only first occurrences are stored, with their ids and base ids, so the prefix
					// lookup matches earlier examples only.
					if (notRepeated) categories.add(category);
					if (notRepeated && categoryLength - 3 >= 3) categories.add(category.substring(0, categoryLength - 3));
					// Repeats are kept only with showAll or when their suffix equals the current
					// language.
					if (showAll || notRepeated || category.substring(categoryLength - 2).equals(categoryServ))
					{
						data.add(new JavaScriptPaperPattern(name, description.toString(), aspectRatio, true, category, code.toString()));
					}
					line = reader.readLine();
					// One blank line between examples is skipped.
					if (line != null && line.isEmpty()) line = reader.readLine();
				}
			}
			reader.close();
		}
		catch (Exception ex){} catch (Error err){}
		
		// Temporary pictures are deleted on every load, even when parsing failed.
		try
		{
			// Delete temporary files:
			File files = ExternalStorage.getAppDirectory(context);
			if (files != null)
			{
				String[] list = files.list(new CustomPaperPictureFilter());
				if (list != null && list.length > 0)
				{
					for (int i = 0; i < list.length; i++)
					{
						File file = ExternalStorage.getFile(context, list[i]);
						if (file != null && file.exists())
						{
							file.delete();
						}
					}
				}
			}
		}
		catch (Exception ex){} catch (Error err){}
		
		return data;
	}
	
}
