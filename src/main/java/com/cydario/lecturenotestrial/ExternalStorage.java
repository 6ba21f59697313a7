/*
 * Resolves where the app's files and directories live, driven by preference values in the private
 * SharedPreferences file named by appName. getAppDirectory picks the base directory. The ZIP and
 * PDF lookups use their own full-path preference when it is set and fall back to that base
 * otherwise. The getDirectory, getFile and getFilename overloads build subpaths on top of these
 * lookups, and the getFile and getFilename overloads call mkdirs on the target directory first.
 * Each method catches any Exception or Error and returns null instead of throwing.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ExternalStorage
{
	private static final boolean log = false;
	private static final String TAG = "LectureNotes";
	
	/**
	 * Keys into the preference file named by appName; every lookup below reads them through
	 * context.getSharedPreferences with MODE_PRIVATE.
	 */
	public static final String FALLBACK_METHOD = "ExternalStorage:fallbackMethod";
	public static final String CUSTOM_METHOD = "ExternalStorage:customMethod";
	public static final String APP_DIRNAME = "ExternalStorage:appDirname";
	public static final String APP_FULL_DIRNAME = "ExternalStorage:appFullDirname";
	public static final String ZIP_FULL_DIRNAME = "ExternalStorage:ZIPFullDirname";
	public static final String ZIP_USE_PATH = "ExternalStorage:ZIPUsePath";
	public static final String ZIP_FLAT_PATH = "ExternalStorage:ZIPFlatPath";	
	public static final String PDF_FULL_DIRNAME = "ExternalStorage:PDFFullDirname";
	public static final String PDF_USE_PATH = "ExternalStorage:PDFUsePath";	
	public static final String PDF_FLAT_PATH = "ExternalStorage:PDFFlatPath";
	
	private static final String appName = "LectureNotes";
	/**
	 * Replaces path separators when a flat path is chosen, so directory "Math/Week1" and file
	 * "p.png" become the single name "Math_Week1_p.png".
	 */
	public static final String flatSeparator = "_";
	
	/**
	 * Chooses which directory lookup the typed getFile overloads use for the file.
	 */
	public enum FileType
	{
		Standard,
		ZIPFile,
		PDFFile
	}

	/**
	 * FALLBACK_METHOD defaults to true, so the app-specific external files directory is used
	 * unless that preference is turned off. Otherwise a CUSTOM_METHOD of 0 gives a subdirectory
	 * named by APP_DIRNAME under external storage, and any other value gives the absolute path in
	 * APP_FULL_DIRNAME. The result is null for an empty name, missing external storage, or any
	 * thrown error. The directory is not created here.
	 */
	public static File getAppDirectory(Context context)
	{
		File directory = null;

		try
		{
			// getExternalFilesDir can itself return null when shared storage is unavailable, and
			// that null is passed straight to callers.
			if (context.getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean(FALLBACK_METHOD, true)) directory = context.getExternalFilesDir(null);
			else if (context.getSharedPreferences(appName, Context.MODE_PRIVATE).getInt(CUSTOM_METHOD, 0) == 0)
			{
				File externalDirectory = Environment.getExternalStorageDirectory();
					
				if (externalDirectory != null)
				{
					String appDirectoryName = context.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(APP_DIRNAME, "LectureNotes");
	
					// An empty name yields null rather than the external storage root itself.
					if (appDirectoryName.isEmpty() == false) directory = new File(externalDirectory, appDirectoryName);
				}
			}
			else
			{
				String appFullDirname = context.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(APP_FULL_DIRNAME, "");

				if (appFullDirname.isEmpty() == false) directory = new File(appFullDirname);
			}
		}
		catch (Exception | Error e)
		{
			directory = null;
		}
		
		return directory;
	}
	
	/**
	 * A non-empty ZIP_FULL_DIRNAME is used as given; an empty one falls back to getAppDirectory.
	 * Nothing is created.
	 */
	public static File getZIPDirectory(Context context)
	{
		File directory = null;

		try
		{
			String zipDirPath = context.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(ZIP_FULL_DIRNAME, "");
			
			if (zipDirPath.isEmpty()) directory = getAppDirectory(context);
			else directory = new File(zipDirPath);
		}
		catch (Exception | Error e)
		{
			directory = null;
		}
		
		return directory;
	}
	
	/**
	 * Same rule as getZIPDirectory, but reading PDF_FULL_DIRNAME.
	 */
	public static File getPDFDirectory(Context context)
	{
		File directory = null;

		try
		{
			String pdfDirPath = context.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(PDF_FULL_DIRNAME, "");
			
			if (pdfDirPath.isEmpty()) directory = getAppDirectory(context);
			else directory = new File(pdfDirPath);
		}
		catch (Exception | Error e)
		{
			directory = null;
		}

		return directory;
	}
	
	/**
	 * An empty directoryName returns the app directory itself. A null app directory gives null,
	 * and a null directoryName throws inside the try and also gives null.
	 */
	public static File getDirectory(Context context, String directoryName)
	{
		File directory = null;

		try
		{
			File appDirectory = getAppDirectory(context);
			if (appDirectory != null)
			{
				if (directoryName.isEmpty()) directory = appDirectory;
				else directory = new File(appDirectory, directoryName);
			}
		}
		catch (Exception | Error e)
		{
			directory = null;
		}

		return directory;
	}
	
	/**
	 * Joins the two names with the platform separator, skipping whichever is empty. For example,
	 * "Notes" and "" give "Notes", while "Notes" and "Week1" give "Notes/Week1". If both are
	 * empty, the app directory itself is returned.
	 */
	public static File getDirectory(Context context, String rootDirname, String childDirname)
	{
		File directory = null;

		try
		{
			File rootDirectory = getAppDirectory(context);
			
			String dirname = "";
			if (rootDirname.isEmpty()) dirname = childDirname;
			else
			{
				if (childDirname.isEmpty()) dirname = rootDirname;
				else dirname = rootDirname + File.separator + childDirname;
			}
			
			if (rootDirectory != null)
			{
				if (dirname.isEmpty()) directory = rootDirectory;
				else directory = new File(rootDirectory, dirname);
			}
		}
		catch (Exception | Error e)
		{
			directory = null;
		}

		return directory;
	}

	/**
	 * Only the directory is created; the File for filename is just a path object and may not
	 * exist.
	 */
	public static File getFile(Context context, FileType fileType, String filename)
	{
		File file = null;
		
		try
		{
			File directory = null;
			switch (fileType)
			{
			case Standard:
				directory = getAppDirectory(context);
				break;
			case ZIPFile:
				directory = getZIPDirectory(context);
				break;
			case PDFFile:
				directory = getPDFDirectory(context);
				break;
			}
			
			if (directory != null)
			{
				// The mkdirs result is ignored, so the returned File can point into a directory
				// that could not be created.
				directory.mkdirs();
				file = new File(directory, filename);
			}
		}
		catch (Exception | Error e)
		{ file = null; }

		return file;
	}	
	
	/**
	 * Equivalent to the Standard case of the typed overload.
	 */
	public static File getFile(Context context, String filename)
	{
		File file = null;
		
		try
		{
			File appDirectory = getAppDirectory(context);
			if (appDirectory != null)
			{
				appDirectory.mkdirs();
				file = new File(appDirectory, filename);
			}
		}
		catch (Exception | Error e)
		{
			file = null;
		}

		return file;
	}

	/**
	 * Returns an absolute path string, made by joining the app directory and filename with
	 * File.separator.
	 */
	public static String getFilename(Context context, String filename)
	{
		String filepath = null;
		
		try
		{
			File appDirectory = getAppDirectory(context);
			if (appDirectory != null) appDirectory.mkdirs();
			if (appDirectory != null) filepath = appDirectory.getAbsolutePath() + File.separator + filename;
		}
		catch (Exception | Error e)
		{ filepath = null; }

		return filepath;
	}
	
	/**
	 * For ZIP and PDF, an empty full-path preference falls back to the standard subdirectory and
	 * ignores the use-path and flat-path flags. With a custom directory, directoryName is dropped
	 * when USE_PATH is false or the name is empty. Otherwise the name becomes a nested
	 * subdirectory, or a filename prefix when FLAT_PATH is true.
	 */
	public static File getFile(Context context, FileType fileType, String directoryName, String filename)
	{
		File file = null;
		
		try
		{
			File directory = null;
			switch (fileType)
			{
			case Standard:
				directory = getDirectory(context, directoryName);
				break;
			case ZIPFile:
				String zipDirPath = context.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(ZIP_FULL_DIRNAME, "");
				if (zipDirPath.isEmpty()) directory = getDirectory(context, directoryName);
				else
				{
					File zipDirectory = new File(zipDirPath);
					if ( (context.getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean(ZIP_USE_PATH, false) == false) || (directoryName.isEmpty() == true)) directory = zipDirectory;
					else
					{
						if (context.getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean(ZIP_FLAT_PATH, false) == false) directory = new File(zipDirectory, directoryName);
						else
						{
							// flat path: the directory path becomes a prefix of the filename
							directory = zipDirectory;
							// filename is reassigned before the shared mkdirs and File
							// construction below. For example, "Math/Week1" and "page.png" become
							// "Math_Week1_page.png" directly inside zipDirectory.
							filename = directoryName.replace(File.separator, flatSeparator) + flatSeparator + filename;
						}
					}
				}
				break;
			// Mirrors the ZIPFile branch, using the PDF_ preference keys.
			case PDFFile:
				String pdfDirPath = context.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(PDF_FULL_DIRNAME, "");
				if (pdfDirPath.isEmpty()) directory = getDirectory(context, directoryName);
				else
				{
					File pdfDirectory = new File(pdfDirPath);
					if ( (context.getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean(PDF_USE_PATH, false) == false) || (directoryName.isEmpty() == true)) directory = pdfDirectory;
					else
					{
						if (context.getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean(PDF_FLAT_PATH, false) == false) directory = new File(pdfDirectory, directoryName);
						else
						{
							directory = pdfDirectory;
							filename = directoryName.replace(File.separator, flatSeparator) + flatSeparator + filename;
						}
					}
				}
				break;
			}
			
			if (directory != null)
			{
				directory.mkdirs();
				file = new File(directory, filename);
			}
		}
		catch (Exception | Error e)
		{ file = null; }

		return file;
	}
	
	/**
	 * Uses getDirectory only, so the ZIP and PDF preferences have no effect here.
	 */
	public static File getFile(Context context, String directoryName, String filename)
	{
		File file = null;
		
		try
		{
			File directory = getDirectory(context, directoryName);
			if (directory != null)
			{
				directory.mkdirs();
				file = new File(directory, filename);
			}
		}
		catch (Exception | Error e)
		{
			file = null;
		}

		return file;
	}

	/**
	 * String form of the two-argument getFile: the directory is created, and the absolute path is
	 * joined with filename.
	 */
	public static String getFilename(Context context, String directoryName, String filename)
	{
		String filepath = null;
		
		try
		{
			File directory = getDirectory(context, directoryName);
			if (directory != null) directory.mkdirs();
			if (directory != null) filepath = directory.getAbsolutePath() + File.separator + filename;
		}
		catch (Exception | Error e)
		{ filepath = null; }

		return filepath;
	}
	
	/**
	 * First joins rootDirname and childDirname the same way as the three-argument getDirectory. It
	 * then applies the same ZIP and PDF rules as the four-argument typed getFile to the combined
	 * name.
	 */
	public static File getFile(Context context, FileType fileType, String rootDirname, String childDirname, String filename)
	{
		File file = null;
		
		try
		{
			String dirname = "";
			if (rootDirname.isEmpty()) dirname = childDirname;
			else
			{
				if (childDirname.isEmpty()) dirname = rootDirname;
				else dirname = rootDirname + File.separator + childDirname;
			}

			File directory = null;
			switch (fileType)
			{
			case Standard:
				directory = getDirectory(context, dirname);
				break;
			case ZIPFile:
				String zipDirPath = context.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(ZIP_FULL_DIRNAME, "");
				if (zipDirPath.isEmpty()) directory = getDirectory(context, dirname);
				else
				{
					File zipDirectory = new File(zipDirPath);
					if ( (context.getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean(ZIP_USE_PATH, false) == false) || (dirname.isEmpty() == true)) directory = zipDirectory;
					else
					{
						if (context.getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean(ZIP_FLAT_PATH, false) == false) directory = new File(zipDirectory, dirname);
						else
						{
							directory = zipDirectory;
							// The whole joined path is flattened. Root "Math", child "Week1" and
							// file "p.png" give "Math_Week1_p.png" in the ZIP directory.
							filename = dirname.replace(File.separator, flatSeparator) + flatSeparator + filename;
						}
					}
				}
				break;
			case PDFFile:
				String pdfDirPath = context.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(PDF_FULL_DIRNAME, "");
				if (pdfDirPath.isEmpty()) directory = getDirectory(context, dirname);
				else
				{
					File pdfDirectory = new File(pdfDirPath);
					if ( (context.getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean(PDF_USE_PATH, false) == false) || (dirname.isEmpty() == true)) directory = pdfDirectory;
					else
					{
						if (context.getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean(PDF_FLAT_PATH, false) == false) directory = new File(pdfDirectory, dirname);
						else
						{
							directory = pdfDirectory;
							filename = dirname.replace(File.separator, flatSeparator) + flatSeparator + filename;
						}
					}
				}
				break;
			}
			if (directory != null)
			{
				directory.mkdirs();
				file = new File(directory, filename);
			}
		}
		catch (Exception | Error e)
		{ file = null; }
		
		return file;	
	}
	
	/**
	 * Same join of the root and child names, then resolved under the app directory only.
	 */
	public static File getFile(Context context, String rootDirname, String childDirname, String filename)
	{
		File file = null;
		
		try
		{
			String dirname = "";
			if (rootDirname.isEmpty()) dirname = childDirname;
			else
			{
				if (childDirname.isEmpty()) dirname = rootDirname;
				else dirname = rootDirname + File.separator + childDirname;
			}

			File directory = getDirectory(context, dirname);
			
			if (directory != null)
			{
				directory.mkdirs();
				file = new File(directory, filename);
			}
		}
		catch (Exception | Error e)
		{
			file = null;
		}
	
		return file;	
	}

	/**
	 * Path-string variant of the two-level getFile: the directory is created, then its absolute
	 * path is joined with filename.
	 */
	public static String getFilename(Context context, String rootDirname, String childDirname, String filename)
	{
		String filepath = null;
	
		try
		{
			String dirname = "";
			if (rootDirname.isEmpty()) dirname = childDirname;
			else
			{
				if (childDirname.isEmpty()) dirname = rootDirname;
				else dirname = rootDirname + File.separator + childDirname;
			}

			File directory = getDirectory(context, dirname);
			if (directory != null) directory.mkdirs();
			if (directory != null) filepath = directory.getAbsolutePath() + File.separator + filename;
		}
		catch (Exception | Error e)
		{ filepath = null; }
	
		return filepath;	
	}
}
