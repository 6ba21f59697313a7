package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.UUID;

public class Notebook {
    private final Context context;
    private String name;
    private File appDirectory = null;
    private File directory = null;
    private int paperWidth = 0;
    private int paperHeight = 0;
    private int pageInFocus = 1;
    private int numberOfLayers = 1;
    private int layerInFocus = 1;
    private int displayedLayers = 0;
    private int textLayer = 1;
    private int textLayerFontColor = 0;
    private UUID notebookUUID = null;
    private int numberOfPages = 0;
    private boolean hasAtLeastOnePage = false;
    private int numberOfRecordings = 0;
    private int numberOfVideos = 0;
    private long creationDate = 0;
    private int paperColor = 0;
    private int patternColor = 0;
    private int coverColor = 0;
    private boolean launcherIconsAndWidgets = true;
    private final Paint clearColor = new Paint();

    private static class NotebookPageFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            // The length check means something must come between "page" and ".png". For example,
            // "page.png" has exactly 8 characters and is rejected. Layer files such as page3_2.png
            // also pass this filter.
            return filename.length() > 8 && filename.startsWith("page") && filename.endsWith(".png");
        }
    }

    private static class NotebookCustomPaperPictureFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            // "custompaper" plus ".pic" is exactly 15 characters, so a name with nothing in
            // between still passes.
            return filename.length() >= 15 && filename.startsWith("custompaper") && filename.endsWith(".pic");
        }
    }

    // Add/delete recordings and videos

    private static class NotebookRecordingFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            // Both the audio data and its sync info file are listed, so the counting loop can
            // require both for each number.
            return (filename.length() > 9 && filename.startsWith("audio") && filename.endsWith(".3gp")) ||
                   (filename.length() > 8 && filename.startsWith("audio") && filename.endsWith(".rc"));
        }
    }

    /**
     * Creates empty files for the next recording number. The count rises only after both files are
     * written. If the .rc file fails, the empty .3gp is left behind and the count stays the same.
     */
    public boolean addRecording() {
        File recording = new File(directory, "audio"+Integer.toString(numberOfRecordings+1)+".3gp");
        File recordingInfo = new File(directory, "audio"+Integer.toString(numberOfRecordings+1)+".rc");
        try {
            new FileWriter(recording).close();  // Create empty audio file
            try {
                FileWriter recordingInfoFile = new FileWriter(recordingInfo);  // Create sync info file
                // The time is truncated to whole seconds but still stored in milliseconds. For
                // example, 1234567 becomes 1234000.
                recordingInfoFile.write(Long.toString(System.currentTimeMillis()/1000*1000)+"\n");
                recordingInfoFile.close();
                numberOfRecordings++;
            } catch (IOException ioe) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, recordingInfo.getName()), Snack.Type.Error).show();
                return false;
            } catch (Exception e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, recordingInfo.getName()), Snack.Type.Error).show();
                return false;
            } catch (Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, recordingInfo.getName()), Snack.Type.Error).show();
                return false;
            }
        } catch (IOException ioe) {
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, recording.getName()), Snack.Type.Error).show();
            return false;
        } catch (Exception e) {
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, recording.getName()), Snack.Type.Error).show();
            return false;
        } catch (Error e) {
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, recording.getName()), Snack.Type.Error).show();
            return false;
        }
        return true;
    }

    /**
     * Removes the highest-numbered recording and its .txt file. No bounds check is made here, so
     * calling it with no recordings makes the count negative.
     */
    public boolean deleteRecording() {
        File recording = new File(directory, "audio"+Integer.toString(numberOfRecordings)+".3gp");
        if (recording.exists()) recording.delete();
        File recordingInfo = new File(directory, "audio"+Integer.toString(numberOfRecordings)+".rc");
        if (recordingInfo.exists()) recordingInfo.delete();
        File recordingText = new File(directory, "audio"+Integer.toString(numberOfRecordings)+".txt");
        if (recordingText.exists()) recordingText.delete();
        numberOfRecordings--;
        return true;
    }

    /**
     * Deletes one recording and shifts every higher number down by one, so the numbering stays
     * gapless and the counting scan still finds everything. Each file type is handled separately,
     * and missing files are skipped.
     */
    public boolean deleteRecording(int numberToDelete) {
        if (numberToDelete < 1 || numberToDelete > numberOfRecordings) return false;
        File recording = new File(directory, "audio"+Integer.toString(numberToDelete)+".3gp");
        if (recording.exists()) recording.delete();
        // Renames run in ascending order. Each target name was freed by the previous step, so no
        // rename overwrites a file that still exists.
        for (int audioToChange=numberToDelete+1; audioToChange<=numberOfRecordings; audioToChange++) {
            // Rename 3GP recordings
            File theRecordingToChange = new File(directory, "audio"+Integer.toString(audioToChange)+".3gp");
            File theChangedRecording  = new File(directory, "audio"+Integer.toString(audioToChange-1)+".3gp");
            if (theRecordingToChange.exists()) theRecordingToChange.renameTo(theChangedRecording);
        }
        File recordingInfo = new File(directory, "audio"+Integer.toString(numberToDelete)+".rc");
        if (recordingInfo.exists()) recordingInfo.delete();
        for (int audioToChange=numberToDelete+1; audioToChange<=numberOfRecordings; audioToChange++) {
            // Rename recording info files
            File theRecordingToChange = new File(directory, "audio"+Integer.toString(audioToChange)+".rc");
            File theChangedRecording  = new File(directory, "audio"+Integer.toString(audioToChange-1)+".rc");
            if (theRecordingToChange.exists()) theRecordingToChange.renameTo(theChangedRecording);
        }
        File recordingText = new File(directory, "audio"+Integer.toString(numberToDelete)+".txt");
        if (recordingText.exists()) recordingText.delete();
        for (int audioToChange=numberToDelete+1; audioToChange<=numberOfRecordings; audioToChange++) {
            // Rename recording text files
            File theRecordingToChange = new File(directory, "audio"+Integer.toString(audioToChange)+".txt");
            File theChangedRecording  = new File(directory, "audio"+Integer.toString(audioToChange-1)+".txt");
            if (theRecordingToChange.exists()) theRecordingToChange.renameTo(theChangedRecording);
        }
        numberOfRecordings--;
        return true;
    }

    private static class NotebookVideoFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            return (filename.length() > 10 && filename.startsWith("video") && filename.endsWith(".h264")) ||
                    (filename.length() > 8 && filename.startsWith("video") && filename.endsWith(".fs")) ||
                    (filename.length() > 9 && filename.startsWith("video") && filename.endsWith(".3gp"));
        }
    }

    /**
     * Creates the three empty files that make a video number count at load. The count rises only
     * after all three succeed, and earlier files stay behind if a later one fails.
     */
    public boolean addVideo() {
        File video_h264 = new File(directory, "video"+Integer.toString(numberOfVideos+1)+".h264");
        File video_fs   = new File(directory, "video"+Integer.toString(numberOfVideos+1)+".fs");
        File video_3gp  = new File(directory, "video"+Integer.toString(numberOfVideos+1)+".3gp");
        try {
            new FileWriter(video_h264).close();  // Create empty h264 video file
            try {
                new FileWriter(video_fs).close();  // Create empty fs video file
                try {
                    new FileWriter(video_3gp).close();  // Create empty 3gp video file
                    numberOfVideos++;
                } catch (IOException ioe) {
                    Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, video_3gp.getName()), Snack.Type.Error).show();
                    return false;
                } catch (Exception e) {
                    Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, video_3gp.getName()), Snack.Type.Error).show();
                    return false;
                } catch (Error e) {
                    Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, video_3gp.getName()), Snack.Type.Error).show();
                    return false;
                }
            } catch (IOException ioe) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, video_fs.getName()), Snack.Type.Error).show();
                return false;
            } catch (Exception e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, video_fs.getName()), Snack.Type.Error).show();
                return false;
            } catch (Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, video_fs.getName()), Snack.Type.Error).show();
                return false;
            }
        } catch (IOException ioe) {
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, video_h264.getName()), Snack.Type.Error).show();
            return false;
        } catch (Exception e) {
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, video_h264.getName()), Snack.Type.Error).show();
            return false;
        } catch (Error e) {
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, video_h264.getName()), Snack.Type.Error).show();
            return false;
        }
        return true;
    }

    /**
     * Shifts five file types down the same way as for recordings. The .mp4 and .txt files are
     * optional, and existence checks skip them when absent.
     */
    public boolean deleteVideo(int numberToDelete) {
        if (numberToDelete < 1 || numberToDelete > numberOfVideos) return false;
        File video = new File(directory, "video"+Integer.toString(numberToDelete)+".h264");
        if (video.exists()) video.delete();
        for (int videoToChange=numberToDelete+1; videoToChange<=numberOfVideos; videoToChange++) {
            // Rename H.264 videos
            File theVideoToChange = new File(directory, "video"+Integer.toString(videoToChange)+".h264");
            File theChangedVideo  = new File(directory, "video"+Integer.toString(videoToChange-1)+".h264");
            if (theVideoToChange.exists()) theVideoToChange.renameTo(theChangedVideo);
        }
        File video_fs = new File(directory, "video"+Integer.toString(numberToDelete)+".fs");
        if (video_fs.exists()) video_fs.delete();
        for (int videoToChange=numberToDelete+1; videoToChange<=numberOfVideos; videoToChange++) {
            // Rename FS videos
            File theVideoToChange = new File(directory, "video"+Integer.toString(videoToChange)+".fs");
            File theChangedVideo  = new File(directory, "video"+Integer.toString(videoToChange-1)+".fs");
            if (theVideoToChange.exists()) theVideoToChange.renameTo(theChangedVideo);
        }
        File video_3gp = new File(directory, "video"+Integer.toString(numberToDelete)+".3gp");
        if (video_3gp.exists()) video_3gp.delete();
        for (int videoToChange=numberToDelete+1; videoToChange<=numberOfVideos; videoToChange++) {
            // Rename 3GP videos
            File theVideoToChange = new File(directory, "video"+Integer.toString(videoToChange)+".3gp");
            File theChangedVideo  = new File(directory, "video"+Integer.toString(videoToChange-1)+".3gp");
            if (theVideoToChange.exists()) theVideoToChange.renameTo(theChangedVideo);
        }
        File videoText = new File(directory, "video"+Integer.toString(numberToDelete)+".txt");
        if (videoText.exists()) videoText.delete();
        for (int videoToChange=numberToDelete+1; videoToChange<=numberOfVideos; videoToChange++) {
            // Rename video text files
            File theVideoToChange = new File(directory, "video"+Integer.toString(videoToChange)+".txt");
            File theChangedVideo  = new File(directory, "video"+Integer.toString(videoToChange-1)+".txt");
            if (theVideoToChange.exists()) theVideoToChange.renameTo(theChangedVideo);
        }
        File videoContainerFile = new File(directory, "video"+Integer.toString(numberToDelete)+".mp4");
        if (videoContainerFile.exists()) videoContainerFile.delete();
        for (int videoToChange=numberToDelete+1; videoToChange<=numberOfVideos; videoToChange++) {
            // Rename video container files
            File theVideoToChange = new File(directory, "video"+Integer.toString(videoToChange)+".mp4");
            File theChangedVideo  = new File(directory, "video"+Integer.toString(videoToChange-1)+".mp4");
            if (theVideoToChange.exists()) theVideoToChange.renameTo(theChangedVideo);
        }
        numberOfVideos--;
        return true;
    }

    /**
     * The container is optional and checked on its own. It is not part of what makes a video
     * number count.
     */
    public boolean videoContainerFileExists(int videoNumber) {
        File videoContainerFile = new File (directory, "video"+Integer.toString(videoNumber)+".mp4");
        return videoContainerFile.exists();
    }

    private void NotebookSetup() {
        // Set up the notebook
        textLayer = LectureNotesPrefs.getTextLayerInitialTextLayer(context);
        paperColor = LectureNotes.getColor(context, R.color.notebook_paper_paper);
        patternColor = LectureNotes.getColor(context, R.color.notebook_paper_pattern_blue);
        coverColor = LectureNotes.getColor(context, R.color.notebook_cover_cover_red);
        textLayerFontColor = LectureNotes.getColor(context, R.color.black);
        appDirectory = ExternalStorage.getAppDirectory(context);
        if (appDirectory != null) {
            // Create directory for the notebook
            directory = new File(appDirectory, name);
            // Creates the notebook directory, including any missing parents. The result is not
            // checked; later writes report their own failures.
            directory.mkdirs();
            // Set up the XML file with notebook properties
            File notebookXMLFile = new File(directory, "notebook.xml");
            if (notebookXMLFile.exists()) {
                XMLFromFileNoSnack(notebookXMLFile);
                // Older XML may lack a UUID or creation date. Missing ones are filled in once and
                // saved, so later loads keep the same values.
                if (notebookUUID == null || creationDate == 0) {
                    if (notebookUUID == null) {
                        notebookUUID = UUID.randomUUID();
                    }
                    if (creationDate == 0) {
                        // For an existing notebook without a date, the creation date is taken from
                        // the oldest file found in its directory, starting from 0.
                        creationDate = oldestFileRecursively(directory, 0);
                    }
                    // Write XML
                    writeXMLFileNoSnack();
                }
                // Determine the number of existing pages
                String[] notebookPageFilelist = directory.list(new NotebookPageFilter());
                if ((notebookPageFilelist != null) && (notebookPageFilelist.length > 0)) {
                    boolean foundPageNumber;
                    // Counts pages as an unbroken run from page1.png upward and stops at the first
                    // missing number. For example, with page1, page2 and page4 present, the count
                    // is 2.
                    do {
                        foundPageNumber = false;
                        for (int i = 0; !foundPageNumber && i < notebookPageFilelist.length; i++) {
                            foundPageNumber = notebookPageFilelist[i].equals("page" + Integer.toString(numberOfPages + 1) + ".png");
                        }
                        if (foundPageNumber) numberOfPages++;
                    } while (foundPageNumber);
                    // The page count is capped at 8 here, so pages beyond page8.png are never
                    // counted, even when they exist on disk.
                    numberOfPages = Math.min(8, numberOfPages);
                    hasAtLeastOnePage = (numberOfPages > 0);
                    if (hasAtLeastOnePage) {
                        boolean writeFile = false;
                        // The paper size is recovered only when the XML gave no size. It uses the
                        // first page whose bounds decode to positive values. inJustDecodeBounds
                        // reads only the size, without allocating pixels.
                        if (paperWidth == 0 || paperHeight == 0) {
                            int i = 1;
                            while ((paperWidth == 0 || paperHeight == 0) && i <= numberOfPages) {
                                File pageFile = new File(directory, "page" + Integer.toString(i) + ".png");
                                try {
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    opts.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(pageFile.getAbsolutePath(), opts);
                                    if (opts.outWidth > 0 && opts.outHeight > 0) {
                                        paperWidth = opts.outWidth;
                                        paperHeight = opts.outHeight;
                                        writeFile = true;
                                    }
                                } catch (Exception e) {

                                } catch (Error e) {

                                }
                                i++;
                            }
                            // If no page image gives a usable size, empty.png is tried as a last
                            // source. If that also fails, the size stays 0.
                            if (paperWidth == 0 || paperHeight == 0) {
                                File emptyPaperFile = new File(directory, "empty.png");
                                try {
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    opts.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(emptyPaperFile.getAbsolutePath(), opts);
                                    if (opts.outWidth > 0 && opts.outHeight > 0) {
                                        paperWidth = opts.outWidth;
                                        paperHeight = opts.outHeight;
                                        writeFile = true;
                                    }
                                } catch (Exception e) {

                                } catch (Error e) {

                                }
                            }
                        }
                        // Check for more layers
                        if (numberOfLayers == 1) {
                            int pageCount = 0;
                            do  {
                                foundPageNumber = false;
                                for (int i = 0; !foundPageNumber && i < notebookPageFilelist.length; i++) {
                                    foundPageNumber = notebookPageFilelist[i].equals("page" + Integer.toString(pageCount + 1) + "_2.png");
                                }
                                if (foundPageNumber) pageCount++;
                            } while (foundPageNumber && pageCount < numberOfPages);
                            if (pageCount == numberOfPages) {
                                numberOfLayers = 2;
                                writeFile = true;
                            }
                        }
                        // This runs after the two-layer check, so a notebook that was just raised
                        // to 2 layers is also tested for a third layer within the same setup.
                        if (numberOfLayers == 2) {
                            int pageCount = 0;
                            do  {
                                foundPageNumber = false;
                                for (int i = 0; !foundPageNumber && i < notebookPageFilelist.length; i++) {
                                    foundPageNumber = notebookPageFilelist[i].equals("page" + Integer.toString(pageCount + 1) + "_3.png");
                                }
                                if (foundPageNumber) pageCount++;
                            } while (foundPageNumber && pageCount < numberOfPages);
                            if (pageCount == numberOfPages) {
                                numberOfLayers = 3;
                                writeFile = true;
                            }
                        }
                        // The XML is rewritten only when a size or layer count was recovered, so
                        // an unchanged notebook does not touch its file.
                        if (writeFile) {
                            XMLToFileNoSnack(notebookXMLFile);
                        }
                    }
                    // Determine the number of existing recordings
                    String[] notebookRecordingFilelist = directory.list(new NotebookRecordingFilter());
                    if ((notebookRecordingFilelist != null) && (notebookRecordingFilelist.length > 0)) {
                        boolean foundRecordingNumber;
                        boolean recording3gpFound, recordingRcFound;
                        do {
                            foundRecordingNumber = false;
                            recording3gpFound = false;
                            recordingRcFound = false;
                            // A recording number counts only when both its .3gp and .rc files are
                            // present. The scan stops at the first number missing either file, so
                            // later recordings are not counted.
                            for (int i = 0; !foundRecordingNumber && i < notebookRecordingFilelist.length; i++) {
                                recording3gpFound |= (notebookRecordingFilelist[i].equals("audio" + Integer.toString(numberOfRecordings + 1) + ".3gp"));
                                recordingRcFound  |= (notebookRecordingFilelist[i].equals("audio" + Integer.toString(numberOfRecordings + 1) + ".rc"));
                                foundRecordingNumber = (recording3gpFound && recordingRcFound);
                            }
                            if (foundRecordingNumber) numberOfRecordings++;
                        } while (foundRecordingNumber);
                    }
                    // Determine the number of existing videos
                    String[] notebookVideoFilelist = directory.list(new NotebookVideoFilter());
                    if ((notebookVideoFilelist != null) && (notebookVideoFilelist.length > 0)) {
                        boolean foundVideoNumber;
                        boolean videoH264Found, videoFsFound, video3gpFound;
                        do {
                            foundVideoNumber = false;
                            videoH264Found = false;
                            videoFsFound   = false;
                            video3gpFound  = false;
                            // A video number counts only when all three of its .h264, .fs and .3gp
                            // files exist. The .txt and .mp4 files are not needed for a video to
                            // count.
                            for (int i = 0; !foundVideoNumber && i < notebookVideoFilelist.length; i++) {
                                videoH264Found |= (notebookVideoFilelist[i].equals("video" + Integer.toString(numberOfVideos + 1) + ".h264"));
                                videoFsFound   |= (notebookVideoFilelist[i].equals("video" + Integer.toString(numberOfVideos + 1) + ".fs"));
                                video3gpFound  |= (notebookVideoFilelist[i].equals("video" + Integer.toString(numberOfVideos + 1) + ".3gp"));
                                foundVideoNumber = (videoH264Found && videoFsFound && video3gpFound);
                            }
                            if (foundVideoNumber) numberOfVideos++;
                        } while (foundVideoNumber);
                    }
                    // Remove existing custom paper picture parts
                    try {
                        String[] notebookCustomPaperFilelist = directory.list(new NotebookCustomPaperPictureFilter());
                        if ((notebookCustomPaperFilelist != null) && (notebookCustomPaperFilelist.length > 0)) {
                            for (int i=0; i<notebookCustomPaperFilelist.length; i++) {
                                File customPaperFile = new File(directory, notebookCustomPaperFilelist[i]);
                                if (customPaperFile.exists()) customPaperFile.delete();
                            }
                        }
                    } catch (Exception e) {

                    } catch (Error e) {

                    }
                }
            } else {
                // A brand-new notebook gets a fresh UUID and the current time as its creation date
                // before its first XML file is written.
                notebookUUID = UUID.randomUUID();
                creationDate = System.currentTimeMillis();
                XMLToFileNoSnack(notebookXMLFile);
            }
            // Ensure .nomedia exists
            File nomediaFile = new File(directory, ".nomedia");
            if (!nomediaFile.exists()) {
                createEmptyFileNoSnack(nomediaFile);
            }
        } else {
            // Without an app directory, both directories point to an empty path, so later code
            // gets non-null File objects.
            appDirectory = new File("");
            directory = new File("");
        }
        // pageInFocus is kept within 1..numberOfPages. With no pages it ends up as 0, because the
        // second check runs after the first.
        if (pageInFocus == 0) pageInFocus = 1;
        if (pageInFocus > numberOfPages) pageInFocus = numberOfPages;
        // Initialise displayed layers, if required
        if (displayedLayers == 0) {
            for (int i=1; i<=numberOfLayers; i++) {
                displayedLayers |= 1 << (i-1);
            }
        } else {
            // Bit i-1 stands for layer i. For example, layerInFocus 2 sets the bit with value 2.
            displayedLayers |= 1 << (layerInFocus-1);
        }
        // Initialise clear color
        clearColor.setColor(0);
        clearColor.setStyle(Paint.Style.FILL);
        clearColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Read launcher icons and widgets setting
        launcherIconsAndWidgets = !context.getSharedPreferences("LectureNotes", 0).getBoolean("LectureNotes:noLauncherShortcutsOrWidgets", false);
    }

}
