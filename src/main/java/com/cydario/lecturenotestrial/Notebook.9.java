package com.cydario.lecturenotestrial;
import android.os.Build;
import java.io.File;
import java.util.UUID;

// ************************************
// NOTEBOOK DATA FILES
// ************************************
// notebook.xml - notebook properties
// cover.png - cover image of the notebook
// custompaper.js - JavaScript program for drawing custom paper
// empty.png - an empty bitmap
// image.png - image paper pattern of a notebook
// thumbnailN.png - thumbnail of page N
// pageN.png - first layer of page N
// pageN_L.png - further layers of page N; L starts from 2
// textN.txt - text of page N
// textN_M.txt - supplementary text of page N; M starts from 1
// textN.style - text style of page N
// textN_M.style - style of supplementary text of page N
// textN_M.box - box of supplementary text of page N
// keyN.txt - keywords of page N
// uuidN.txt - unique identifier of page N
// audioN.3gp - audio recordings within the notebook
// audioN.txt - comments for audio recordings
// audioN.rc - remote control data of audio recordings
// videoN.h264 - video stream of video recordings
// videoN.3gp - audio stream of video recordings
// videoN.mp4 - container of video recordings
// videoN.txt - comments for video recordings
// videoN.fs - frame sizes of video recordings
// ************************************

public class Notebook
{
    // ********* Private Elements *********
    private File directory = null;
    private int paperWidth = 0;
    private int paperHeight = 0;
    private PaperPattern paperPattern = PaperPattern.Plain;
    private float paperScale = 0.0f;
    private PaperFit paperFit = PaperFit.Width;
    private float paperZoom = 1.0f;
    private int pageInFocus = 1;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private int numberOfLayers = 1;
    private int layerInFocus = 1;
    private int displayedLayers = 0;
    private int textLayer = 1;
    private boolean displayTextLayer = true;
    private boolean textLayerSupplementary = false;
    private boolean textLayerSettings = false;
    private FontFamily textLayerFontFamily = FontFamily.SansSerif;
    private FontStyle textLayerFontStyle = FontStyle.Normal;
    private float textLayerFontSize = 100.0f; // percentage
    private int textLayerFontColor = 0;
    private float textLayerLeftMargin = 0.005f; // 0.5% width of the area
    private float textLayerTopMargin = 0.005f; // 0.5% height of the area
    private float textLayerRightMargin = 0.005f; // 0.5% width of the area
    private float textLayerBottomMargin = 0.005f; // 0.5% height of the area
    private UUID notebookUUID = null;
    private int numberOfPages = 0;
    private boolean hasAtLeastOnePage = false;
    private int numberOfRecordings = 0;
    private int numberOfVideos = 0;
    private float inputZoneOffsetX = 0.0f;
    /**
     * Unlike offsetY, this value includes the page, stored as page times paperHeight plus the
     * in-page offset.
     */
    private float inputZoneOffsetY = 0.0f; // page offset included
    private float inputZoneHeight = 0.0f;
    private long creationDate = 0;
    private CoverStyle coverStyle = CoverStyle.Default;
    private int paperColor = 0;
    private int patternColor = 0;
    private int coverColor = 0;
    private boolean launcherIconsAndWidgets = true;
    // ********* Private Elements *********

    // ********* Public Procedures *********
    // Procedure recursively removes a directory, and returns true if successful
    private boolean removeDirectoryRecursively(File directory)
    {
        boolean success = true;
        // list() returns null if the path is not a directory or an I/O error occurs. In that case
        // the loop is skipped and only the delete of the path itself is tried.
        String[] files = directory.list(); // directory.list() selects all files in the directory (both hidden and visible), it does not select current dir "." and parent dir ".."
        if (files!=null && files.length > 0)
        {
            // Recursively delete files and directories
            for (int i = 0; i < files.length; i++) // remove every file and/or every subdirectory using recursive additional call
            {
                File file = new File(directory, files[i]);
                // Subdirectories are emptied first, because File.delete fails on a non-empty
                // directory.
                if (file.isDirectory())
                    success &= removeDirectoryRecursively(file);
                else
                    success &= file.delete();
            }
        }
        // If all files successfully deleted, then delete empty parent directory
        if (success) success &= directory.delete();
        return success;
    }
    // Procedure deletes a notebook from file system, and returns true if successful
    public boolean delete()
    {
        // This removes the whole notebook directory with all page, text, audio and video files. It
        // returns false if anything could not be deleted, and then some files may already be gone.
        return removeDirectoryRecursively(directory);
    }

    // Procedures to get non-residing information about a notebook
    public int getPaperWidth() {return paperWidth;}
    public int getPaperHeight() {return paperHeight;}
    public PaperPattern getPaperPattern() {return paperPattern;}
    public void setPaperPattern(PaperPattern value) {paperPattern = value;}
    public float getPaperZoom() {return paperZoom;}
    public void setPaperZoom(float value)
    {
        paperZoom = value;
        // A non-finite zoom resets to 1, the neutral zoom. Other values, including 0 and negative
        // ones, are kept as given.
        if (Float.isNaN(paperZoom) || Float.isInfinite(paperZoom)) paperZoom = 1.0f;
    }
    public float getPaperScale() {return paperScale;}
    public void setPaperScale(float value)
    {
        // Cached custom paper bitmaps are deleted only on API 19 or later with launcher icons and
        // widgets enabled, and only when the scale really changes. This check must come before the
        // assignment below, because it compares against the old value.
        if (launcherIconsAndWidgets && Build.VERSION.SDK_INT >= 19 && paperScale!=value)
            for (int i=1; i<=numberOfPages; i++)
            {
                File file = new File(directory, "custompaper"+i+".png");
                if (file.exists()) file.delete();
            }
        paperScale = value;
        // A non-finite scale resets to 0, the field's initial value.
        if (Float.isNaN(paperScale) || Float.isInfinite(paperScale)) paperScale = 0.0f;
    }
    public PaperFit getPaperFit() {return paperFit;}
    public void setPaperFit(PaperFit value) {paperFit = value;}
    public int getNumberOfLayers() {return numberOfLayers;}
    public int getNumberOfPages() {return numberOfPages;}
    public boolean hasAtLeastOnePage() {return hasAtLeastOnePage;}
    public int getPageInFocus() {return pageInFocus;}
    public void setPageInFocus(int value) {pageInFocus = value;}
    public float getOffsetX() {return offsetX;}
    public float getOffsetY() {return offsetY;}
    public void setOffset(float x, float y)
    {
        offsetX = x;
        if (Float.isNaN(offsetX) || Float.isInfinite(offsetX)) offsetX = 0.0f;
        offsetY = y;
        if (Float.isNaN(offsetY) || Float.isInfinite(offsetY)) offsetY = 0.0f;
    }
    /**
     * The page index is the integer part of the absolute offset divided by paperHeight. A
     * paperHeight of 0 makes the division non-finite before the int cast.
     */
    public int getInputZonePage() {return (int)(inputZoneOffsetY/paperHeight);}
    public float getInputZoneOffsetX() {return inputZoneOffsetX;}
    /**
     * Subtracts the whole pages from the stored absolute offset, leaving the offset within the
     * input-zone page. For example, with paperHeight 1000 and a stored 2350, the page is 2 and the
     * result is 350. If paperHeight is 0, the division gives NaN or infinity, and the result is
     * not a usable offset.
     */
    public float getInputZoneOffsetY() {return (inputZoneOffsetY-((float)(int)(inputZoneOffsetY/paperHeight))*paperHeight);}
    public float getInputZoneHeight() {return inputZoneHeight;}
    public void setInputZoneOffset(int page, float offsetXvalue, float offsetYvalue)
    {
        inputZoneOffsetX = offsetXvalue;
        if (Float.isNaN(inputZoneOffsetX) || Float.isInfinite(inputZoneOffsetX)) inputZoneOffsetX = 0.0f;
        // The offset is stored as an absolute position, page times paperHeight plus the in-page
        // offset, so that the getters can recover both parts from one float.
        inputZoneOffsetY = paperHeight*(float)page+offsetYvalue;
        // A non-finite sum falls back to the top of the given page, not to 0.
        if (Float.isNaN(inputZoneOffsetY) || Float.isInfinite(inputZoneOffsetY)) inputZoneOffsetY = (float)page*paperHeight;
    }
    public void setInputZoneOffsetAndHeight(int page, float offsetXvalue, float offsetYvalue, float heightValue)
    {
        inputZoneOffsetX = offsetXvalue;
        if (Float.isNaN(inputZoneOffsetX) || Float.isInfinite(inputZoneOffsetX)) inputZoneOffsetX = 0.0f;
        inputZoneOffsetY = paperHeight*(float)page+offsetYvalue;
        if (Float.isNaN(inputZoneOffsetY) || Float.isInfinite(inputZoneOffsetY)) inputZoneOffsetY = (float)page*paperHeight;
        inputZoneHeight = heightValue;
        if (Float.isNaN(inputZoneHeight) || Float.isInfinite(inputZoneHeight)) inputZoneHeight = 0.0f;
    }

    public long getCreationDate() {return creationDate;}
    public int getNumberOfRecordings() {return numberOfRecordings;}
    public int getNumberOfVideos() {return numberOfVideos;}

    public int getLayerInFocus() {return layerInFocus;}
    public void setLayerInFocus(int value) {layerInFocus = value;}
    public int getDisplayedLayers() {return displayedLayers;}
    public void setDisplayedLayers(int value) {displayedLayers = value;}
    public int getTextLayer() {return textLayer;}
    public void setTextLayer(int value) {textLayer = value;}
    public boolean getDisplayTextLayer() {return displayTextLayer;}
    public void setDisplayTextLayer(boolean value) {displayTextLayer = value;}
    public boolean getTextLayerSupplementary() {return textLayerSupplementary;}
    public void setTextLayerSupplementary(boolean value) {textLayerSupplementary = value;}
    public boolean getTextLayerSettings() {return textLayerSettings;}
    public void setTextLayerSettings(boolean value) {textLayerSettings = value;}
    public FontFamily getTextLayerFontFamily() {return textLayerFontFamily;}
    public FontStyle getTextLayerFontStyle() {return textLayerFontStyle;}
    public float getTextLayerFontSize() {return textLayerFontSize;}
    public int getTextLayerFontColor() {return textLayerFontColor;}
    public float getTextLayerLeftMargin() {return textLayerLeftMargin;}
    public float getTextLayerTopMargin() {return textLayerTopMargin;}
    public float getTextLayerRightMargin() {return textLayerRightMargin;}
    public float getTextLayerBottomMargin() {return textLayerBottomMargin;}
    /**
     * Unlike the other setters here, this one stores all values unchecked, including non-finite
     * margins or sizes. The margins are fractions of the area, as in the 0.005 defaults.
     */
    public void setTextLayerSettings(boolean textSelected, FontFamily newFontFamily, FontStyle newFontStyle, float newFontSize, int newFontColor, float textLayerLeftEdge, float textLayerTopEdge, float textLayerRightEdge, float textLayerBottomEdge)
    {
        textLayerSettings = textSelected;
        textLayerFontFamily = newFontFamily;
        textLayerFontStyle = newFontStyle;
        textLayerFontSize = newFontSize;
        textLayerFontColor = newFontColor;
        textLayerLeftMargin = textLayerLeftEdge;
        textLayerTopMargin = textLayerTopEdge;
        textLayerRightMargin = textLayerRightEdge;
        textLayerBottomMargin = textLayerBottomEdge;
    }

    public UUID getUUID() {return notebookUUID;}

    /**
     * Layer 1 has no suffix, so page 5 gives "page5.png" and layer 3 gives "page5_3.png". This
     * matches getPageInFocusFile.
     */
    public static String getPageLayerFilename(int pageNumber, int layerNumber) {return layerNumber==1?"page"+pageNumber+".png":"page"+pageNumber+"_"+layerNumber+".png";}
    public static String getThumbnailFilename(int page) {return "thumbnail"+page+".png";}

    public static String getTextFilename(int pageNumber) {return "text"+pageNumber+".txt";}
    public static String getTextFilename(int pageNumber, int supplementaryNumber) {return "text"+pageNumber+"_"+supplementaryNumber+".txt";}
    public static String getStyleFilename(int pageNumber) {return "text"+pageNumber+".style";}
    public static String getStyleFilename(int pageNumber, int supplementaryNumber) {return "text"+pageNumber+"_"+supplementaryNumber+".style";}
    public static String getBoxFilename(int pageNumber, int supplementaryNumber) {return "text"+pageNumber+"_"+supplementaryNumber+".box";}
    // Procedure calculates the supplementaryNumber from the file name, that could be a text, or style, or box filename stored in a supplementary layer
    public static int getSupplementaryFromTextStyleAndBoxFilename(String fileName)
    {
        try
        {
            // The number is read between the first underscore and the next dot. For example,
            // "text12_3.style" gives 3. A name without an underscore, such as "text12.txt", gives
            // -1.
            int startIndex = fileName.indexOf("_");
            if (startIndex>=0)
            {
                startIndex++;
                int endIndex = fileName.indexOf(".", startIndex);
                // A non-numeric part, such as "text1_a.box", throws in parseInt. The exception is
                // caught below and -1 is returned.
                if (endIndex >=0) return Integer.parseInt(fileName.substring(startIndex, endIndex));
            }
        } catch (Exception | Error e){}
        return -1;
    }
    public static String getKeywordsFilename(int pageNumber) {return "key"+pageNumber+".txt";}
    public static String getUUIDFilename(int pageNumber) {return "uuid"+pageNumber+".txt";}

    public static String getRecordingAudioFilename(int recordingNumber) {return "audio"+recordingNumber+".3gp";}
    public static String getRecordingRemoteControlFilename(int recordingNumber) {return "audio"+recordingNumber+".rc";}
    public static String getRecordingCommentFilename(int recordingNumber) {return "audio"+recordingNumber+".txt";}
    /**
     * This is the base name without an extension. The extensions .h264, .fs, .3gp and .mp4 are
     * appended to it for one video.
     */
    public static String getVideoFilesFilename(int videoNumber) { return "video"+videoNumber; }
    public static String getVideoVideoFilename(int videoNumber) {return "video"+videoNumber+".h264";}
    public static String getVideoFrameSizeFilename(int videoNumber) {return "video"+videoNumber+".fs";}
    public static String getVideoAudioFilename(int videoNumber) {return "video"+videoNumber+".3gp";}
    public static String getVideoCommentFilename(int videoNumber) {return "video"+videoNumber+".txt";}
    public static String getVideoContainerFilename(int videoNumber) {return "video"+videoNumber+".mp4";}

    /**
     * Uses the same naming rule as getPageLayerFilename, but applies it to the page in focus and
     * resolves it inside the notebook directory.
     */
    public File getPageInFocusFile(int layerNumber) {return (layerNumber==1)?new File(directory, "page"+pageInFocus+".png"):new File(directory, "page"+pageInFocus+"_"+layerNumber+".png");}
    public File getRecordingAudioFile(int recordingNumber) {return new File(directory, "audio"+recordingNumber+".3gp");}
    public String getVideoFilesAbsolutePath(int videoNumber) {return new File(directory, "video"+videoNumber).getAbsolutePath();}
    public File getVideoVideoFile(int videoNumber) {return new File(directory, "video"+videoNumber+".h264");}
    public File getVideoFrameSizeFile(int videoNumber) {return new File(directory, "video"+videoNumber+".fs");}
    public File getVideoAudioFile(int videoNumber) {return new File(directory, "video"+videoNumber+".3gp");}
    public File getVideoContainerFile(int videoNumber) {return new File(directory, "video"+videoNumber+".mp4");}

    // Function counts the existing supplementary text files of a notebook page
    public int getNumberOfSupplementaries(int pageNumber)
    {
        // Supplementary texts are counted from _1 upward and stop at the first missing number.
        // Files after a gap are not counted. For example, _1 and _3 without _2 gives 1.
        File codeFile = new File(directory, "text"+ pageNumber+"_1.txt");
        int fileNumber = 1;
        while (codeFile.exists()) codeFile = new File(directory, "text"+ pageNumber + "_" + (++fileNumber) + ".txt");
        return fileNumber - 1;
    }

    public void setPaperProperties(int newPaperWidth, int newPaperHeight, PaperPattern pattern, float scale, int paperBackgroundColor, int paperPatternColor)
    {
        // The cache is cleared when either the scale or the pattern color changes, and the
        // comparison uses the old values, so it must run before the fields are overwritten. A NaN
        // scale always differs from the old one, which also clears the cache.
        if (launcherIconsAndWidgets && Build.VERSION.SDK_INT >= 19 && (paperScale!=scale || patternColor!=paperPatternColor))
            for (int i=1; i<=numberOfPages; i++)
            {
                File file = new File(directory, "custompaper"+i+".png");
                if (file.exists()) file.delete();
            }
        paperWidth = newPaperWidth;
        // Clears the low bit so that the stored width is even. For example, 1081 becomes 1080, and
        // a negative odd value moves one further from zero, so -3 becomes -4.
        if ((paperWidth & 1)!=0) paperWidth--; // width always even
        paperHeight = newPaperHeight;
        paperPattern = pattern;
        paperScale = scale;
        if (Float.isNaN(paperScale) || Float.isInfinite(paperScale)) paperScale = 0.0f;
        paperColor = paperBackgroundColor;
        patternColor = paperPatternColor;
        // The first call on a notebook without pages creates page 1. Later calls leave the page
        // count unchanged.
        if (!hasAtLeastOnePage) addPage();
    }
    public void setPaperProperties(PaperPattern pattern, float scale, int paperBackgroundColor, int paperPatternColor)
    {
        if (launcherIconsAndWidgets && Build.VERSION.SDK_INT >= 19 && (paperScale!=scale || patternColor!=paperPatternColor))
            for (int i=1; i<=numberOfPages; i++)
            {
                File file = new File(directory, "custompaper"+i+".png");
                if (file.exists()) file.delete();
            }
        paperPattern = pattern;
        paperScale = scale;
        if (Float.isNaN(paperScale) || Float.isInfinite(paperScale)) paperScale = 0.0f;
        paperColor = paperBackgroundColor;
        patternColor = paperPatternColor;
        // As with the full overload, a page is added only while the notebook has none.
        if (!hasAtLeastOnePage) addPage();
    }
    public int getPaperColor() {return paperColor;}
    public void setPaperColor(int value) {paperColor = value; writeXMLFile();}
    public int getPatternColor() {return patternColor;}
    public void setPatternColor(int value)
    {
        // Cached custom paper is dropped only when the color actually changes, before the new
        // value is stored and written to notebook.xml.
        if (launcherIconsAndWidgets && Build.VERSION.SDK_INT >= 19 && patternColor!=value)
            for (int i=1; i<=numberOfPages; i++)
            {
                File file = new File(directory, "custompaper"+i+".png");
                if (file.exists()) file.delete();
            }
        patternColor = value; writeXMLFile();
    }
    public int getCoverColor() {return coverColor;}
    public void setCoverColor(int value) {coverColor = value; writeXMLFile();}

    public CoverStyle getCoverStyle() {return coverStyle;}
    public void setCoverStyle(CoverStyle value) {coverStyle = value; writeXMLFile();}

    // Constant public procedures for file names and file name patterns
    public static String getBoxFilenameRegularExpression() {return "text[0-9_]+.box";}
    public static String getCoverImageBitmapFilename() {return "cover.png";} // does not depend on notebook, filename is not generated
    public static String getCustomPaperJavaScriptFilename() {return "custompaper.js";} // does not depend on notebook, filename is not generated
    public static String getEmptyBitmapFilename() {return "empty.png";} // does not depend on notebook, filename is not generated
    public static String getImageBitmapFilename() {return "image.png";} // does not depend on notebook, filename is not generated
    public static String getKeywordsFilenameRegularExpression() {return "key[0-9]+.txt";}
    public static String getRecordingAudioFilenameRegularExpression() {return "audio[0-9]+.3gp";}
    public static String getRecordingCommentFilenameRegularExpression() {return "audio[0-9]+.txt";}
    public static String getRecordingRemoteControlFilenameRegularExpression() {return "audio[0-9]+.rc";}
    public static String getStyleFilenameRegularExpression() {return "text[0-9_]+.style";}
    public static String getTextFilenameRegularExpression() {return "text[0-9_]+.txt";}
    public static String getThumbnailFilenameRegularExpression() {return "thumbnail[0-9]+.png";}
    public static String getUUIDFilenameRegularExpression() {return "uuid[0-9]+.txt";}
    public static String getVideoAudioFilenameRegularExpression() {return "video[0-9]+.3gp";}
    public static String getVideoCommentFilenameRegularExpression() {return "video[0-9]+.txt";}
    public static String getVideoContainerFilenameRegularExpression() {return "video[0-9]+.mp4";}
    public static String getVideoFrameSizeFilenameRegularExpression() {return "video[0-9]+.fs";}
    public static String getVideoVideoFilenameRegularExpression() {return "video[0-9]+.h264";}
    public static String getXMLFilename() {return "notebook.xml";}

    // Type of one notebook page pattern
    public enum PaperPattern
    {
        Plain,
        Ruled,
        Checkered,
        Custom,
        Image
    }
    // Type of fitting of a pattern to the viewport
    public enum PaperFit
    {
        Width,
        Height,
        WidthZoom,
        HeightZoom
    }
    public enum FontFamily
    {
        SansSerif,
        Serif,
        Monospace
    }
    public enum FontStyle
    {
        Normal,
        Italic,
        Bold,
        BoldItalic
    }
    public enum CoverStyle
    {
        Default,
        Unicolor,
        DisplayFirstPage,
        DisplayFirstPageWithoutLabel,
        ImageWithSkeuomorphic,
        ImageWithSkeuomorphicWithoutLabel,
        Image,
        ImageWithoutLabel
    }

}
