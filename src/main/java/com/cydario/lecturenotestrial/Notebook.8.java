package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Notebook {

    public enum PaperPattern {
        Plain,
        Ruled,
        Checkered,
        Custom,
        Image,
    }

    private static class NotebookRecordingFilter implements FilenameFilter {
        public boolean accept(File directory, String filename) {
            // The length checks require at least one character between the prefix and the suffix,
            // as in "audio1.rc".
            return (filename.length() > 9 && filename.startsWith("audio") && filename.endsWith(".3gp")) || (filename.length() > 8 && filename.startsWith("audio") && filename.endsWith(".rc"));
        }
    }

    private static class NotebookVideoFilter implements FilenameFilter {
        public boolean accept(File directory, String filename) {
            return (filename.length() > 10 && filename.startsWith("video") && filename.endsWith(".h264")) || (filename.length() > 8 && filename.startsWith("video") && filename.endsWith(".fs")) || (filename.length() > 9 && filename.startsWith("video") && filename.endsWith(".3gp"));
        }
    }

    private static class NotebookPageFilter implements FilenameFilter {
        public boolean accept(File directory, String filename) {
            return filename.length() > 8 && filename.startsWith("page") && filename.endsWith(".png");
        }
    }

    private final Context context;

    private File appDirectory = null;
    private File directory = null;

    private String name;
    private int paperWidth = 0;
    private int paperHeight = 0;
    /**
     * Pages and layers are counted from 1, while bit 0 of displayedLayers is layer 1.
     */
    private int pageInFocus = 1; // count starts with 1!
    private int numberOfLayers = 1;
    private int layerInFocus = 1; // count starts with 1!
    private int displayedLayers = 0; // bitfield, counting beginning with 0!
    private int textLayer = 1;
    private int textLayerFontColor = 0;
    private UUID notebookUUID = null;

    private int numberOfPages = 0;
    private boolean hasAtLeastOnePage = false; // does at least page1.png exist?
    private int numberOfRecordings = 0;
    private int numberOfVideos = 0;
    private long creationDate = 0;

    private int paperColor = 0;
    private int patternColor = 0;
    private int coverColor = 0;

    private boolean launcherIconsAndWidgets = true;

    private boolean partlySetUp = false;

    private final Paint clearColor = new Paint();

    /**
     * This first setup stage sets the defaults, loads notebook.xml if it exists, and sets up the
     * file paths. Counting pages, recordings and videos is left for completeSetup.
     */
    private void NotebookSetupFirstPart() {
        textLayer = LectureNotesPrefs.getTextLayerInitialTextLayer(context);
        paperColor = LectureNotes.getColor(context, R.color.notebook_paper_paper);
        patternColor = LectureNotes.getColor(context, R.color.notebook_paper_pattern_blue);
        coverColor = LectureNotes.getColor(context, R.color.notebook_cover_cover_red);
        textLayerFontColor = LectureNotes.getColor(context, R.color.black);
        appDirectory = ExternalStorage.getAppDirectory(context);
        if (appDirectory != null) {
            directory = new File(appDirectory, name);
            directory.mkdirs();
            final File xmlFile = new File(directory, "notebook.xml");
            if (xmlFile.exists()) {
                XMLFromFileNoSnack(xmlFile);
                // An existing notebook.xml may lack a UUID or a creation date. A fresh UUID is
                // assigned, and the date is taken from the oldest file in the directory.
                if (notebookUUID == null || creationDate == 0) {
                    if (notebookUUID == null)
                        notebookUUID = UUID.randomUUID();
                    if (creationDate == 0)
                        creationDate = oldestFileRecursively(directory, 0);
                }
                // This is a quick check that avoids a full directory scan. The second setup part
                // later recomputes it from the counted pages.
                hasAtLeastOnePage = (new File(directory, "page1.png")).exists();
            } else {
                notebookUUID = UUID.randomUUID();
                creationDate = System.currentTimeMillis();
            }
        } else {
            // Without an app directory both paths are empty, so later existence checks fail and no
            // files are touched.
            appDirectory = new File("");
            directory = new File("");
        }
        clearColor.setColor(Color.TRANSPARENT);
        clearColor.setStyle(Paint.Style.FILL);
        // The CLEAR transfer mode makes drawing with this paint erase pixels to transparent rather
        // than paint over them.
        clearColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        final SharedPreferences prefs = context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE);
        // The preference stores the negated flag, so the default false means launcher icons and
        // widgets are enabled.
        launcherIconsAndWidgets = !prefs.getBoolean("LectureNotes:noLauncherShortcutsOrWidgets", false);
        partlySetUp = true;
    }

    private void NotebookSetupSecondPart() {
        // calculate numberOfPages, numberOfRecordings, numberOfVideos
        if ((new File(directory, "notebook.xml")).exists()) {
            String[] pages = directory.list(new NotebookPageFilter());
            if (pages != null && pages.length > 0) {
                boolean allPagesExist;
                // Pages are counted only while page1.png, page2.png, ... form an unbroken run. A
                // gap stops the count, so later page files are ignored.
                do {
                    allPagesExist = false;
                    for (int i = 0; !allPagesExist && i < pages.length; i++) {
                        allPagesExist = pages[i].equals("page" + (numberOfPages + 1) + ".png");
                    }
                    if (allPagesExist)
                        numberOfPages++;
                } while (allPagesExist);
                // The page count is capped at 8, and hasAtLeastOnePage follows the capped count.
                numberOfPages = Math.min(8, numberOfPages);
                hasAtLeastOnePage = numberOfPages > 0;
            }
            String[] recordings = directory.list(new NotebookRecordingFilter());
            if (recordings != null && recordings.length > 0) {
                boolean allFilesOfARecordingExist;
                // A recording counts only when both its .3gp and .rc files exist. Counting stops
                // at the first index that is missing either one.
                do {
                    boolean raw_exists = false;
                    boolean rc_exists = false;

                    allFilesOfARecordingExist = false;
                    for (int i = 0; !allFilesOfARecordingExist && i < recordings.length; i++) {
                        raw_exists |= recordings[i].equals("audio" + (numberOfRecordings + 1) + ".3gp");
                        rc_exists |= recordings[i].equals("audio" + (numberOfRecordings + 1) + ".rc");
                        allFilesOfARecordingExist = raw_exists && rc_exists;
                    }
                    if (allFilesOfARecordingExist)
                        numberOfRecordings++;
                } while (allFilesOfARecordingExist);
            }
            String[] videos = directory.list(new NotebookVideoFilter());
            if (videos != null && videos.length > 0) {
                boolean allFilesOfAVideoExist;
                // A video needs all three files, .h264, .fs and .3gp, under the same index. The
                // first incomplete index ends the count.
                do {
                    boolean video_exists = false;
                    boolean mux_exists = false;
                    boolean mp4_exists = false;

                    allFilesOfAVideoExist = false;
                    for (int i = 0; !allFilesOfAVideoExist && i < videos.length; i++) {
                        video_exists |= videos[i].equals("video" + (numberOfVideos + 1) + ".h264");
                        mux_exists |= videos[i].equals("video" + (numberOfVideos + 1) + ".fs");
                        mp4_exists |= videos[i].equals("video" + (numberOfVideos + 1) + ".3gp");
                        allFilesOfAVideoExist = video_exists && mux_exists && mp4_exists;
                    }
                    if (allFilesOfAVideoExist)
                        numberOfVideos++;
                } while (allFilesOfAVideoExist);
            }
        }
        // A pageInFocus of 0 is first raised to 1, then clamped to numberOfPages. For a notebook
        // with no pages it therefore ends at 0.
        if (pageInFocus == 0)
            pageInFocus = 1;
        if (pageInFocus > numberOfPages)
            pageInFocus = numberOfPages;
        // An empty layer bitfield means every layer is shown. With 3 layers it becomes 0b111.
        // Otherwise the focused layer's bit is forced on, so the focused layer is always
        // displayed.
        if (displayedLayers == 0) {
            for(int i = 1; i <= numberOfLayers; i++) {
                displayedLayers |= 1 << (i - 1);
            }
        }
        else {
            displayedLayers |= 1 << (layerInFocus - 1);
        }
    }

    public boolean isPartlySetUp() {
        return partlySetUp;
    }

    /**
     * The second stage runs at most once, because the flag is cleared before it starts.
     */
    public void completeSetup() {
        if (partlySetUp) {
            partlySetUp = false;
            NotebookSetupSecondPart();
        }
    }

    public static boolean isNameAvailableForNotebook(Context context, String name) {
        // Blocked-name patterns are checked only for names without a separator. Nested paths go
        // straight to the existence check.
        if (!name.contains(File.separator)) {
            for (int index = 0; index < LectureNotes.allBlockedFilenames.length; index++) {
                for (int i = 0; i < LectureNotes.allBlockedFilenames[index].length; i++) {
                    if (name.matches(LectureNotes.allBlockedFilenames[index][i])) {
                        return false;
                    }
                }
            }
        }
        File directory = ExternalStorage.getDirectory(context, name);
        // A name is available only if its directory can be resolved and does not exist yet.
        return directory != null && !directory.exists();
    }

    public static boolean isNameAvailableForNotebook(Context context, String path, String newNameNotebook) {
        String newNameFolder = !path.isEmpty() ? path + File.separator + newNameNotebook : newNameNotebook;
        return isNameAvailableForNotebook(context, newNameFolder);
    }

    public static boolean isNameAvailableForNotebook(Context context, String path, String newNameFolder, String newNameNotebook) {
        // The separator is added only when both parts are non-empty. Path "a", folder "" and
        // notebook "n" give "a/n".
        String basePath = path + (!path.isEmpty() && !newNameFolder.isEmpty() ? File.separator : "") + newNameFolder;
        String newNameFolders = !basePath.isEmpty() ? basePath + File.separator + newNameNotebook : newNameNotebook;
        return isNameAvailableForNotebook(context, newNameFolders);
    }

    public static boolean isNotebook(Context context, String name) {
        File directory = ExternalStorage.getDirectory(context, name);
        return directory != null && directory.exists() && directory.isDirectory() && (new File(directory, "notebook.xml")).exists();
    }

    public static boolean isNotebook(Context context, String path, String name) {
        String name0 = !path.isEmpty() ? path + File.separator + name : name;
        return isNotebook(context, name0);
    }

    /**
     * A directory holding notebook.xml is a notebook and is not searched further. A directory
     * holding the folder XML is searched recursively. Any other directory is skipped.
     */
    private static List<String> getAllNotebooksRecursively(String path, File parentDirectory) {
        List<String> outputList = new ArrayList<String>();
        String[] children = parentDirectory.list();
        if (children != null && children.length > 0) {
            for (int i = 0; i < children.length; i++) {
                File childDirectory = new File(parentDirectory, children[i]);
                if (childDirectory.isDirectory()) {
                    if ((new File(childDirectory, "notebook.xml")).exists()) {
                        // Returned names are relative to the starting directory, joined with the
                        // platform separator.
                        outputList.add(path.isEmpty() ? children[i] : path + File.separator + children[i]);
                    }
                    else if ((new File(childDirectory, Folder.getXMLFilename())).exists()) {
                        String name = path.isEmpty() ? children[i] : path + File.separator + children[i];
                        outputList.addAll(getAllNotebooksRecursively(name, childDirectory));
                    }
                }
            }
        }
        return outputList;
    }

    public static List<String> getAllNotebooks(Context context) {
        File directory = ExternalStorage.getAppDirectory(context);
        return directory != null ? getAllNotebooksRecursively("", directory) : new ArrayList<String>();
    }

    public static List<String> getAllNotebooks(Context context, String name) {
        File directory = name.isEmpty() ? ExternalStorage.getAppDirectory(context) : ExternalStorage.getDirectory(context, name);
        return directory != null ? getAllNotebooksRecursively("", directory) : new ArrayList<String>();
    }

    public static List<JavaScriptPaperPattern> getAllCustomPaperPatterns(Context context, List<JavaScriptPaperPattern> standardCustomPaperPatterns) {
        List<JavaScriptPaperPattern> outputList = new ArrayList<JavaScriptPaperPattern>();
        File directory = ExternalStorage.getAppDirectory(context);
        if (directory != null) {
            List<String> names = getAllNotebooksRecursively("", directory);
            if (names.size() > 0) {
                Collections.sort(names, new Comparator<String>() {
                    @Override
                    public int compare(String left, String right) {
                        int pos = left.lastIndexOf(File.separator);
                        String leftAtLeastOnlyName = pos == -1 ? left : left.substring(pos + 1);
                        pos = right.lastIndexOf(File.separator);
                        String rightAtLeastOnlyName = pos == -1 ? right : right.substring(pos + 1);
                        return leftAtLeastOnlyName.equals(rightAtLeastOnlyName) ? left.compareToIgnoreCase(right) : leftAtLeastOnlyName.compareToIgnoreCase(rightAtLeastOnlyName);
                    }
                });
                final String customPaperDescription = context.getString(R.string.javascriptpaperpattern_notebook_description);
                final String customPaperDescriptionBasedOn = context.getString(R.string.javascriptpaperpattern_notebook_description_example);
                for (String name : names) {
                    final Notebook notebook = new Notebook(context, name);
                    // A zero paper size is excluded, because the aspect ratio below divides width
                    // by height.
                    if (notebook.getPaperPattern() == PaperPattern.Custom && notebook.getPaperWidth() != 0 && notebook.getPaperHeight() != 0) {
                        String code = notebook.readCustomPaperJavaScriptFromFile();
                        if (code != null) {
                            String name0 = null;
                            // If the notebook's script matches a built-in pattern exactly, the
                            // description names that pattern.
                            for (JavaScriptPaperPattern pattern : standardCustomPaperPatterns) {
                                if (code.equals(pattern.getCode())) {
                                    name0 = pattern.getName();
                                    break;
                                }
                            }
                            if (name0 != null) {
                                outputList.add(new JavaScriptPaperPattern(notebook.getBaseName(), String.format(Locale.ENGLISH, customPaperDescriptionBasedOn, notebook.getName(), name0), (float) notebook.getPaperWidth() / (float) notebook.getPaperHeight(), false, notebook.getName(), code));
                            } else {
                                outputList.add(new JavaScriptPaperPattern(notebook.getBaseName(), String.format(Locale.ENGLISH, customPaperDescription, notebook.getName()), (float) notebook.getPaperWidth() / (float) notebook.getPaperHeight(), false, notebook.getName(), code));
                            }
                        }
                    }
                }
            }
        }
        return outputList;
    }

    public boolean writeCustomPaperPictureToBitmapFile(Picture picture, int page) {
        File file = new File(directory, "custompaper" + page + ".png");
        boolean result = true;
        if (picture != null) {
            boolean written = false;
            try {
                // Both sizes are a quarter of the paper size, rounded down to an even number by
                // clearing the lowest bit, because the bitmap needs even dimensions. A paper width
                // of 1242 gives 310, and 1250 gives 312.
                final int destinationWidth = (paperWidth / 4) & ~0x1;
                final int destinationHeight = (paperHeight / 4) & ~0x1;
                Bitmap bitmap = Bitmap.createBitmap(destinationWidth, destinationHeight, Bitmap.Config.ARGB_8888); // destinationWidth and destinationHeight have to be even numbers
                if (bitmap != null) {
                    try {
                        Canvas bitmapcanvas = new Canvas(bitmap);
                        try {
                            bitmapcanvas.drawPicture(picture, new Rect(0, 0, destinationWidth, destinationHeight));
                        } catch (Exception | Error ignored) {}
                        // This clears the top-left pixel to fully transparent after the picture is
                        // drawn, so the stored PNG always has at least one transparent pixel.
                        bitmapcanvas.drawRect(0, 0, 1, 1, clearColor);
                        FileOutputStream stream = new FileOutputStream(file);
                        final boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        try {
                            stream.flush();
                            stream.close();
                        } catch (Exception | Error ignored) {
                            // If only flushing or closing the stream fails, the outcome is
                            // whatever compress reported.
                            result = compressed;
                        }
                    } catch (Exception | Error ignored) {
                        result = false;
                    }
                    if (!bitmap.isRecycled())
                        bitmap.recycle();
                    written = result;
                }
            }
            catch (OutOfMemoryError ignored) {}
            result = written;
        }
        else {
            // A null picture means there is no custom paper for this page, so any cached bitmap
            // for the page is removed and the call counts as a success.
            if (file.exists())
                file.delete();
        }
        return result;
    }

    public boolean customPaperBitmapNeedsToBeWritten(int page) {
        boolean result = true;
        File file = new File(directory, "custompaper" + page + ".png");
        if (file.exists()) {
            File javascriptFile = new File(directory, "custompaper.js");
            // The cached bitmap is valid only when custompaper.js exists and is strictly older
            // than it. A missing script or an equal timestamp forces a rewrite.
            result = !(javascriptFile.exists() && javascriptFile.lastModified() < file.lastModified());
        }
        return result;
    }

    public Bitmap readCustomPaperBitmapFromFile(int page) {
        File file0 = new File(directory, "custompaper" + page + ".png");
        if (file0.exists()) {
            File file1 = new File(directory, "custompaper.js");
            // This is the same freshness rule as customPaperBitmapNeedsToBeWritten. A stale or
            // missing cache returns null, with no message shown.
            if (file1.exists() && file1.lastModified() < file0.lastModified()) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The bitmap is decoded mutable in ARGB_8888 at full resolution, so callers
                    // can draw onto it.
                    options.inMutable = true;
                    options.inSampleSize = 1;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    return BitmapFactory.decodeFile(file0.getAbsolutePath(), options);
                }
                catch (OutOfMemoryError error) {
                    // Showing the message may itself fail while memory is low, so that failure is
                    // swallowed and null is still returned.
                    try {
                        Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                    }
                    catch(Exception | Error ignored) {
                    }
                    return null;
                }
                catch (Exception error) {
                    Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file0.getName()), Snack.Type.Error).show();
                    return null;
                }
                catch (Error error) {
                    Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file0.getName()), Snack.Type.Error).show();
                    return null;
                }
            }
        }
        return null;
    }

    private static int getNumberOfNotebooksRecursively(String path, File parentDirectory) {
        int result = 0;
        String[] children = parentDirectory.list();
        if (children != null && children.length > 0) {
            for (int i = 0; i < children.length; i++) {
                File childDirectory = new File(parentDirectory, children[i]);
                if (childDirectory.isDirectory()) {
                    if ((new File(childDirectory, "notebook.xml")).exists()) {
                        result++;
                    }
                    else if ((new File(childDirectory, Folder.getXMLFilename())).exists()) {
                        String name = path.isEmpty() ? children[i] : path + File.separator + children[i];
                        result += getNumberOfNotebooksRecursively(name, childDirectory);
                    }
                }
            }
        }
        return result;
    }

    public static int getNumberOfNotebooks(Context context) {
        File file = ExternalStorage.getAppDirectory(context);
        return file != null ? getNumberOfNotebooksRecursively("", file) : 0;
    }

    public static int getNumberOfNotebooks(Context context, String name) {
        File file = name.isEmpty() ? ExternalStorage.getAppDirectory(context) : ExternalStorage.getDirectory(context, name);
        return file != null ? getNumberOfNotebooksRecursively("", file) : 0;
    }

    private static boolean hasAtLeastOneNonEmptyNotebookRecursively(String name, File parentDirectory) {
        boolean result = false;
        String[] children = parentDirectory.list();
        if (children != null && children.length > 0) {
            // The scan stops at the first notebook whose page1.png exists. Notebooks with no pages
            // do not count.
            for (int i = 0; !result && i < children.length; i++) {
                File childDirectory = new File(parentDirectory, children[i]);
                if (childDirectory.isDirectory()) {
                    if ((new File(childDirectory, "notebook.xml")).exists()) {
                        result = (new File(childDirectory, "page1.png")).exists();
                    }
                    else if ((new File(childDirectory, Folder.getXMLFilename())).exists()) {
                        final String name0 = name.isEmpty() ? children[i] : name + File.separator + children[i];
                        result = hasAtLeastOneNonEmptyNotebookRecursively(name0, childDirectory);
                    }
                }
            }
        }
        return result;
    }

    public static boolean hasAtLeastOneNonEmptyNotebook(Context context) {
        File file = ExternalStorage.getAppDirectory(context);
        return file != null && hasAtLeastOneNonEmptyNotebookRecursively("", file);
    }

    public static boolean hasAtLeastOneNonEmptyNotebook(Context context, String name) {
        File file = name.isEmpty() ? ExternalStorage.getAppDirectory(context) : ExternalStorage.getDirectory(context, name);
        return file != null && hasAtLeastOneNonEmptyNotebookRecursively("", file);
    }

    private static boolean hasAtLeastOneNotebookRecursively(String name, File parentDirectory) {
        boolean result = false;
        String[] children = parentDirectory.list();
        if (children != null && children.length > 0) {
            for (int i = 0; !result && i < children.length; i++) {
                File childDirectory = new File(parentDirectory, children[i]);
                if (childDirectory.isDirectory()) {
                    if ((new File(childDirectory, "notebook.xml")).exists()) {
                        result = true;
                    }
                    else if ((new File(childDirectory, Folder.getXMLFilename())).exists()) {
                        final String name0 = name.isEmpty() ? children[i] : name + File.separator + children[i];
                        result = hasAtLeastOneNotebookRecursively(name0, childDirectory);
                    }
                }
            }
        }
        return result;
    }

    public static boolean hasAtLeastOneNotebook(Context context) {
        File file = ExternalStorage.getAppDirectory(context);
        return file != null && hasAtLeastOneNotebookRecursively("", file);
    }

    public static boolean hasAtLeastOneNotebook(Context context, String name) {
        File file = name.isEmpty() ? ExternalStorage.getAppDirectory(context) : ExternalStorage.getDirectory(context, name);
        return file != null && hasAtLeastOneNotebookRecursively("", file);
    }

    private static boolean hasAtLeastOneNotebookOrFolder(String name, File parentDirectory) {
        boolean result = false;
        String[] children = parentDirectory.list();
        if (children != null && children.length > 0) {
            for (int i = 0; !result && i < children.length; i++) {
                File childDirectory = new File(parentDirectory, children[i]);
                if (childDirectory.isDirectory()) {
                    // Only direct children are checked. Nothing below them is searched.
                    if ((new File(childDirectory, "notebook.xml")).exists() || (new File(childDirectory, Folder.getXMLFilename())).exists()) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    public static boolean hasAtLeastOneNotebookOrFolder(Context context) {
        File file = ExternalStorage.getAppDirectory(context);
        return file != null && hasAtLeastOneNotebookOrFolder("", file);
    }

    public static boolean hasAtLeastOneNotebookOrFolder(Context context, String name) {
        File file = name.isEmpty() ? ExternalStorage.getAppDirectory(context) : ExternalStorage.getDirectory(context, name);
        return file != null && hasAtLeastOneNotebookOrFolder("", file);
    }

    public String getName() {
        return name;
    }

    public boolean setName(String name) {
        boolean result = false;
        File newDirectory = ExternalStorage.getDirectory(context, name);
        // Renaming requires the current directory to exist and the target to be free. On failure
        // the name and directory stay as they were.
        if (directory.exists() && newDirectory != null && !newDirectory.exists()) {
            result = directory.renameTo(newDirectory);
            if (result) {
                this.name = name;
                directory = newDirectory;
                // delete the cached custom paper bitmaps of all pages
                if (launcherIconsAndWidgets && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    for (int page = 1; page <= numberOfPages; page++) {
                        final File file = new File(directory, "custompaper" + page + ".png");
                        if (file.exists())
                            file.delete();
                    }
                }
            }
        }
        return result;
    }

    public String getBaseName() {
        // For a name with no separator, the whole name is the base name.
        int pos = name.lastIndexOf(File.separator);
        return pos == -1 ? name : name.substring(pos + 1);
    }

    public boolean setBaseName(String name) {
        int pos = this.name.lastIndexOf(File.separator);
        // The parent path is kept, and only the last segment is replaced before renaming.
        final String name0 = pos != -1 ? this.name.substring(0, pos) + File.separator + name : name;
        return setName(name0);
    }

    public String getPath() {
        int pos = name.lastIndexOf(File.separator);
        // A top-level notebook has an empty path.
        return pos == -1 ? "" : name.substring(0, pos);
    }

}
