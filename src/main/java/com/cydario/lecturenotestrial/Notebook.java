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
import android.os.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Notebook {

    public enum FontStyle {Normal, Italic, Bold, BoldItalic}

    public enum FontFamily {SansSerif, Serif, Monospace}

    public enum CoverStyle {Default, Unicolor, DisplayFirstPage, DisplayFirstPageWithoutLabel,
        ImageWithSkeuomorphic, ImageWithSkeuomorphicWithoutLabel, Image, ImageWithoutLabel}

    public enum PaperFit {Width, Height, WidthZoom, HeightZoom}

    public enum PaperPattern {Plain, Ruled, Checkered, Custom, Image}

    public final static int DISPLAY_NO_LAYERS = 0;

    /**
     * The layer constants are single bits, 1, 2 and 4, so they can be combined. For example,
     * layers 1 and 3 are 1 | 4 = 5. DISPLAY_NO_LAYERS, 0, means no bit is set.
     */
    public final static int DISPLAY_LAYER_1 = 1;
    public final static int DISPLAY_LAYER_2 = 2;
    public final static int DISPLAY_LAYER_3 = 4;

    public final static int widthMin = 100;
    /**
     * The upper page size limit depends on the platform level: 4000 from API 29, 3650 from API 14,
     * and 2800 below that. It is computed once, when the class loads.
     */
    public final static int widthMax = android.os.Build.VERSION.SDK_INT >= 29 ? 4000 :
            (android.os.Build.VERSION.SDK_INT >= 14 ? 3650 : 2800);
    public final static int heightMin = 100;
    public final static int heightMax = android.os.Build.VERSION.SDK_INT >= 29 ? 4000 :
            (android.os.Build.VERSION.SDK_INT >= 14 ? 3650 : 2800);

    /**
     * Each default size keeps the same ratio of about 1.415, height to width. For example, 1811 /
     * 1280 and 3623 / 2560 both come to about 1.415.
     */
    public final static int highResDefaultWidth = 2560;
    public final static int highResDefaultHeight = 3623;
    public final static int mediumResDefaultWidth = 1920;
    public final static int mediumResDefaultHeight = 2717;
    public final static int defaultWidth = 1280;
    public final static int defaultHeight = 1811;

    public final static String defaultPath = "";
    public final static String defaultName = "Notebook";

    public final static float defaultZoom = 1.f;
    public final static float defaultScale = .5f;

    public final static PaperPattern defaultPattern = PaperPattern.Plain;

    private static final boolean log = false;

    private static final String appName = "LectureNotes";
    private static final String TAG = "LectureNotes";
    private static final String XMLFilename = "notebook.xml";
    /**
     * These three parts, "empty", "_" and ".png", are joined around further parts by callers to
     * build per-size empty bitmap names. emptyBitmapFilename is the plain form with no middle
     * part.
     */
    public static final String emptyBitmapFilenameBeginning = "empty";
    public static final String emptyBitmapFilenameMid = "_";
    public static final String emptyBitmapFilenameEnd = ".png";
    private static final String emptyBitmapFilename = "empty.png";
    private static final String pageFilenameBeginning = "page";
    private static final String pageFilenameEnd = ".png";
    private static final String pageFilenameLayer = "_";
    private static final String textBoxFilenameEnd = ".box";
    private static final String textFilenameSupplementary = "_";
    private static final String textFilenameBeginning = "text";
    private static final String textFilenameEndBeginning = ".";
    private static final String textUUIDFilenameEnd = ".uuid";
    private static final String textStyleFilenameEnd = ".style";
    private static final String textTextFilenameEnd = ".txt";
    private static final String recordingFilenameBeginning = "audio";
    private static final String recordingAudioFilenameEnd = ".3gp";
    private static final String recordingCommentFilenameEnd = ".txt";
    private static final String recordingRemoteControlFilenameEnd = ".rc";
    private static final String videoFilenameBeginning = "video";
    private static final String videoVideoFilenameEnd = ".h264";
    private static final String videoAudioFilenameEnd = ".3gp";
    private static final String videoFrameSizeFilenameEnd = ".fs";
    private static final String videoCommentFilenameEnd = ".txt";
    private static final String videoContainerFilenameEnd = ".mp4";
    private static final String thumbnailFilenameBeginning = "thumbnail";
    private static final String thumbnailFilenameEnd = ".png";
    private static final String imageBitmapFilename = "image.png";
    private static final String coverImageBitmapFilename = "cover.png";
    private static final String iconBitmapFilename = "icon.png";
    private static final String elaborateIconBitmapFilename = "icon2.png";
    private static final String keywordsFilenameBeginning = "key";
    private static final String keywordsFilenameEnd = ".txt";
    private static final String uuidFilenameBeginning = "uuid";
    private static final String uuidFilenameEnd = ".txt";
    private static final String customPaperBitmapFilenameBeginning = "custompaper";
    private static final String customPaperBitmapFilenameEnd = ".png";
    private static final String customPaperJavaScriptFilename = "custompaper.js";
    private static final String customPaperPictureFilenameBeginning = "custompaper";
    private static final String customPaperPictureFilenameEnd = ".pic";
    private static final String noMediaFilename = ".nomedia";

    private final Context context;
    private File appDirectory = null;
    private File directory = null;
    private String name;

    private int paperWidth = 0;
    private int paperHeight = 0;
    private PaperPattern paperPattern = PaperPattern.Plain;
    /**
     * A scale of 0 and a size of 0 mean the values have not been set yet. Reading the XML file
     * fills them in.
     */
    private float paperScale = 0.f;
    private PaperFit paperFit = PaperFit.Width;
    private float paperZoom = defaultZoom;
    private int pageInFocus = 1;
    private float offsetX = 0.f;
    private float offsetY = 0.f;
    private int numberOfLayers = 1;
    private int layerInFocus = 1;
    private int displayedLayers = 0;
    private int textLayer = 1;
    private boolean displayTextLayer = true;
    private boolean textLayerSupplementary = false;
    private boolean textLayerSettings = false;
    private FontFamily textLayerFontFamily = FontFamily.SansSerif;
    private FontStyle textLayerFontStyle = FontStyle.Normal;
    private float textLayerFontSize = 100.f;
    private int textLayerFontColor = 0;
    private float textLayerLeftMargin = .005f;
    private float textLayerTopMargin = .005f;
    private float textLayerRightMargin = .005f;
    private float textLayerBottomMargin = .005f;

    private UUID notebookUUID = null;
    private int numberOfPages = 0;
    private boolean hasAtLeastOnePage = false;
    private int numberOfRecordings = 0;
    private int numberOfVideos = 0;

    private float inputZoneOffsetX = 0.f;
    private float inputZoneOffsetY = 0.f;
    private float inputZoneHeight = 0.f;
    private long creationDate = 0;

    /**
     * modified forces the next writeXMLFileIfNecessary call to write, even when no compared field
     * has changed.
     */
    private boolean modified = false;

    private int oldPaperWidth = 0;
    private int oldPaperHeight = 0;
    private PaperPattern oldPaperPattern = PaperPattern.Plain;
    private float oldPaperScale = 0.f;
    private PaperFit oldPaperFit = PaperFit.Width;
    private float oldPaperZoom = defaultZoom;
    private int oldPageInFocus = 1;
    private float oldOffsetX = 0.f;
    private float oldOffsetY = 0.f;
    private int oldNumberOfLayers = 1;
    private int oldLayerInFocus = 1;
    private int oldDisplayedLayers = 0;
    private int oldTextLayer = 1;
    private boolean oldDisplayTextLayer = true;
    private boolean oldTextLayerSupplementary = false;
    private boolean oldTextLayerSettings = false;
    private FontFamily oldTextLayerFontFamily = FontFamily.SansSerif;
    private FontStyle oldTextLayerFontStyle = FontStyle.Normal;
    private float oldTextLayerFontSize = 100.f;
    private int oldTextLayerFontColor = 0;
    private float oldTextLayerLeftMargin = .005f;
    private float oldTextLayerTopMargin = .005f;
    private float oldTextLayerRightMargin = .005f;
    private float oldTextLayerBottomMargin = .005f;

    private UUID oldNotebookUUID = null;

    private float oldInputZoneOffsetX = 0.f;
    private float oldInputZoneOffsetY = 0.f;
    private float oldInputZoneHeight = 0.f;
    private long oldCreationDate = 0;

    private CoverStyle coverStyle = CoverStyle.Default;
    private CoverStyle oldCoverStyle = CoverStyle.Default;
    private int paperColor = 0;
    private int oldPaperColorColor = 0;
    private int patternColor = 0;
    private int oldPatternColorColor = 0;
    private int coverColor = 0;
    private int oldCoverColorColor = 0;

    private boolean launcherIconsAndWidgets = true;
    private boolean partlySetUp = false;

    private final Paint clearColor = new Paint();

    public Notebook(Context context, String name)
    {
        this.context = context;
        this.name = name;
        NotebookSetup();
    }

    /**
     * A nonempty path is joined to the name with the platform separator, so name may hold a
     * relative subpath. For example, path "A" and name "B" give "A/B" on Android.
     */
    public Notebook(Context context, String path, String name)
    {
        this.context = context;
        if (!path.isEmpty())
        {
            this.name = path + File.separator + name;
        }
        else
        {
            this.name = name;
        }
        NotebookSetup();
    }

    /**
     * When priority is true, only the first part of the setup is run. The rest is left for later,
     * and partlySetUp presumably records this.
     */
    public Notebook(Context context, boolean priority, String name)
    {
        this.context = context;
        this.name = name;
        if (priority) NotebookSetupFirstPart(); else NotebookSetup();
    }

    public Notebook(Context context, boolean priority, String path, String name)
    {
        this.context = context;
        if (!path.isEmpty())
        {
            this.name = path + File.separator + name;
        }
        else
        {
            this.name = name;
        }
        if (priority) NotebookSetupFirstPart(); else NotebookSetup();
    }

    /**
     * Creating a FileWriter truncates an existing file to zero length, so this also empties a file
     * that already exists. Every kind of failure, including Errors, ends in the same error message
     * and is not passed on.
     */
    private void createEmptyFile(File file)
    {
        try
        {
            new FileWriter(file).close();
        }
        catch (IOException e)
        {
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast,
                    file.getName()), Snack.Type.Error).show();
        }
        catch (Exception e)
        {
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast,
                    file.getName()), Snack.Type.Error).show();
        }
        catch (Error e)
        {
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast,
                    file.getName()), Snack.Type.Error).show();
        }
    }

    /**
     * Same as createEmptyFile, but every failure is silently ignored.
     */
    private void createEmptyFileNoSnack(File file)
    {
        try
        {
            new FileWriter(file).close();
        }
        catch (Exception e)
        {
        }
        catch (Error e)
        {
        }
    }

    /**
     * This may throw IOException partway through, which leaves a truncated file on disk. Callers
     * decide whether the user is told.
     */
    private void XMLToFileInternal(File file) throws IOException
    {
        FileWriter fw;
        fw = new FileWriter(file);
        fw.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        fw.write("<!-- do not alter this file! -->\n");
        fw.write("<lecturenotes>\n");
        fw.write("<paperwidth>" + paperWidth + "</paperwidth>\n");
        fw.write("<paperheight>" + paperHeight + "</paperheight>\n");
        // Enums are stored as fixed numbers rather than ordinals. Plain, Ruled and Checkered map
        // to 0 to 2, Image to 98 and Custom to 99, so reordering or extending the enum does not
        // change existing files. The reading handler must use the same numbers.
        switch (paperPattern)
        {
            case Plain:
                fw.write("<paperpattern>0</paperpattern>\n");
                break;
            case Ruled:
                fw.write("<paperpattern>1</paperpattern>\n");
                break;
            case Checkered:
                fw.write("<paperpattern>2</paperpattern>\n");
                break;
            case Image:
                fw.write("<paperpattern>98</paperpattern>\n");
                break;
            case Custom:
                fw.write("<paperpattern>99</paperpattern>\n");
                break;
            default:
                break;
        }
        fw.write("<paperscale>" + paperScale + "</paperscale>\n");
        // Paper fit is written as 0 to 3 in declaration order. Any value not listed writes no
        // element at all.
        switch (paperFit)
        {
            case Width:
                fw.write("<paperfit>0</paperfit>\n");
                break;
            case Height:
                fw.write("<paperfit>1</paperfit>\n");
                break;
            case WidthZoom:
                fw.write("<paperfit>2</paperfit>\n");
                break;
            case HeightZoom:
                fw.write("<paperfit>3</paperfit>\n");
                break;
            default:
                break;
        }
        fw.write("<paperzoom>" + paperZoom + "</paperzoom>\n");
        // Colors are written through ColorTools.getRGB rather than as the raw int. The text layer
        // font color below, by contrast, is written as the raw int.
        fw.write("<papercolor>" + ColorTools.getRGB(paperColor) + "</papercolor>\n");
        fw.write("<patterncolor>" + ColorTools.getRGB(patternColor) + "</patterncolor>\n");
        fw.write("<covercolor>" + ColorTools.getRGB(coverColor) + "</covercolor>\n");
        // Cover styles follow the same scheme: 0 to 3 for the first four values, then 96 to 99 for
        // the image variants. New values need a number that no existing style uses.
        switch (coverStyle)
        {
            case Default:
                fw.write("<coverstyle>0</coverstyle>\n");
                break;
            case Unicolor:
                fw.write("<coverstyle>1</coverstyle>\n");
                break;
            case DisplayFirstPage:
                fw.write("<coverstyle>2</coverstyle>\n");
                break;
            case DisplayFirstPageWithoutLabel:
                fw.write("<coverstyle>3</coverstyle>\n");
                break;
            case ImageWithSkeuomorphic:
                fw.write("<coverstyle>96</coverstyle>\n");
                break;
            case ImageWithSkeuomorphicWithoutLabel:
                fw.write("<coverstyle>97</coverstyle>\n");
                break;
            case Image:
                fw.write("<coverstyle>98</coverstyle>\n");
                break;
            case ImageWithoutLabel:
                fw.write("<coverstyle>99</coverstyle>\n");
                break;
            default:
                break;
        }
        fw.write("<pageinfocus>" + pageInFocus + "</pageinfocus>\n");
        // Offsets are written only when at least one is nonzero, so a file without them stands for
        // an offset of 0,0.
        if ((offsetX != 0.f) || (offsetY != 0.f))
        {
            fw.write("<offsetx>" + offsetX + "</offsetx>\n");
            fw.write("<offsety>" + offsetY + "</offsety>\n");
        }
        fw.write("<layers>" + numberOfLayers + "</layers>\n");
        fw.write("<layerinfocus>" + layerInFocus + "</layerinfocus>\n");
        fw.write("<displayedlayers>" + displayedLayers + "</displayedlayers>\n");
        fw.write("<textlayer>" + textLayer + "</textlayer>\n");
        // Booleans are stored as 1 or 0, not as true or false.
        fw.write("<displaytextlayer>" + (displayTextLayer ? 1 : 0) + "</displaytextlayer>\n");
        fw.write("<textlayersupplementary>" + (textLayerSupplementary ? 1 : 0) + "</textlayersupplementary>\n");
        // The font and margin elements are written only when text layer settings are enabled.
        // Otherwise only the flag 0 is stored, and the font fields keep whatever values they had
        // in memory.
        if (textLayerSettings)
        {
            fw.write("<textlayersettings>1</textlayersettings>\n");
            switch (textLayerFontFamily)
            {
                case SansSerif:
                    fw.write("<textlayerfontfamily>0</textlayerfontfamily>\n");
                    break;
                case Serif:
                    fw.write("<textlayerfontfamily>1</textlayerfontfamily>\n");
                    break;
                case Monospace:
                    fw.write("<textlayerfontfamily>2</textlayerfontfamily>\n");
                    break;
                default:
                    break;
            }
            switch (textLayerFontStyle)
            {
                case Normal:
                    fw.write("<textlayerfontstyle>0</textlayerfontstyle>\n");
                    break;
                case Italic:
                    fw.write("<textlayerfontstyle>1</textlayerfontstyle>\n");
                    break;
                case Bold:
                    fw.write("<textlayerfontstyle>2</textlayerfontstyle>\n");
                    break;
                case BoldItalic:
                    fw.write("<textlayerfontstyle>3</textlayerfontstyle>\n");
                    break;
                default:
                    break;
            }
            fw.write("<textlayerfontsize>" + textLayerFontSize + "</textlayerfontsize>\n");
            fw.write("<textlayerfontcolor>" + textLayerFontColor + "</textlayerfontcolor>\n");
            fw.write("<textlayerleftmargin>" + textLayerLeftMargin + "</textlayerleftmargin>\n");
            fw.write("<textlayertopmargin>" + textLayerTopMargin + "</textlayertopmargin>\n");
            fw.write("<textlayerrightmargin>" + textLayerRightMargin + "</textlayerrightmargin>\n");
            fw.write("<textlayerbottommargin>" + textLayerBottomMargin + "</textlayerbottommargin>\n");
        } else fw.write("<textlayersettings>0</textlayersettings>\n");
        // notebookUUID must be set before writing, because toString is called on it directly.
        fw.write("<uuid>" + notebookUUID.toString() + "</uuid>\n");
        // The input zone height is written only together with a nonzero offset. A zone with offset
        // 0,0 but a nonzero height is therefore not stored.
        if ((inputZoneOffsetX != 0.f) || (inputZoneOffsetY != 0.f))
        {
            fw.write("<inputzoneoffsetx>" + inputZoneOffsetX + "</inputzoneoffsetx>\n");
            fw.write("<inputzoneoffsety>" + inputZoneOffsetY + "</inputzoneoffsety>\n");
            fw.write("<inputzoneheight>" + inputZoneHeight + "</inputzoneheight>\n");
        }
        fw.write("<creationdate>" + creationDate + "</creationdate>\n");
        fw.write("</lecturenotes>\n");
        fw.close();
    }

    /**
     * This copies every persisted field into its old counterpart. It must list the same fields
     * that writeXMLFileIfNecessary compares.
     */
    private void keepOldValues()
    {
        oldPaperWidth = paperWidth;
        oldPaperHeight = paperHeight;
        oldPaperPattern = paperPattern;
        oldPaperScale = paperScale;
        oldPaperFit = paperFit;
        oldPaperZoom = paperZoom;
        oldPaperColorColor = paperColor;
        oldPatternColorColor = patternColor;
        oldCoverColorColor = coverColor;
        oldCoverStyle = coverStyle;
        oldPageInFocus = pageInFocus;
        oldOffsetX = offsetX;
        oldOffsetY = offsetY;
        oldNumberOfLayers = numberOfLayers;
        oldLayerInFocus = layerInFocus;
        oldDisplayedLayers = displayedLayers;
        oldTextLayer = textLayer;
        oldDisplayTextLayer = displayTextLayer;
        oldTextLayerSupplementary = textLayerSupplementary;
        oldTextLayerSettings = textLayerSettings;
        oldTextLayerFontFamily = textLayerFontFamily;
        oldTextLayerFontStyle = textLayerFontStyle;
        oldTextLayerFontSize = textLayerFontSize;
        oldTextLayerFontColor = textLayerFontColor;
        oldTextLayerLeftMargin = textLayerLeftMargin;
        oldTextLayerTopMargin = textLayerTopMargin;
        oldTextLayerRightMargin = textLayerRightMargin;
        oldTextLayerBottomMargin = textLayerBottomMargin;
        oldNotebookUUID = notebookUUID;
        oldInputZoneOffsetX = inputZoneOffsetX;
        oldInputZoneOffsetY = inputZoneOffsetY;
        oldInputZoneHeight = inputZoneHeight;
        oldCreationDate = creationDate;
    }

    /**
     * Every failure, including Errors, is turned into one user message. The state is then marked
     * as saved regardless.
     */
    private void XMLToFile(File file)
    {
        try
        {
            XMLToFileInternal(file);
        }
        catch (IOException e)
        {
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast,
                    file.getName()), Snack.Type.Error).show();
        }
        catch (Exception e)
        {
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast,
                    file.getName()), Snack.Type.Error).show();
        }
        catch (Error e)
        {
            Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast,
                    file.getName()), Snack.Type.Error).show();
        }
        // The flag is cleared and the snapshot retaken even when writing failed, so a later
        // writeXMLFileIfNecessary sees no difference and will not retry until something changes
        // again.
        modified = false;
        keepOldValues();
    }

    /**
     * Same as XMLToFile, but without any message to the user.
     */
    private void XMLToFileNoSnack(File file)
    {
        try
        {
            XMLToFileInternal(file);
        }
        catch (Exception e)
        {
        }
        catch (Error e)
        {
        }
        // As in XMLToFile, the snapshot is retaken whether or not the write succeeded.
        modified = false;
        keepOldValues();
    }

    /**
     * The empty media marker file is created next to the XML whenever it is missing. It is checked
     * on every call, so deleting it by hand only lasts until the next write.
     */
    public void writeXMLFile()
    {
        XMLToFile(new File(directory, XMLFilename));
        File file = new File(directory, noMediaFilename);
        if (!file.exists()) createEmptyFile(file);
    }

    /**
     * Same as writeXMLFile, but failures give no message to the user.
     */
    public void writeXMLFileNoSnack()
    {
        XMLToFileNoSnack(new File(directory, XMLFilename));
        File file = new File(directory, noMediaFilename);
        if (!file.exists()) createEmptyFileNoSnack(file);
    }

    /**
     * This method only skips the XML write. The marker file is still checked and created when
     * absent.
     */
    public void writeXMLFileIfNecessary()
    {
        File file = new File(directory, XMLFilename);
        // The file is rewritten when it is missing, when the modified flag is set, or when any
        // persisted field differs from the snapshot taken at the last read or write. Each field
        // added to the XML needs a matching old copy, a line in keepOldValues and a term here, or
        // changes to it will not be saved by this method.
        if (!file.exists() ||
            modified ||
            (paperWidth != oldPaperWidth) ||
            (paperHeight != oldPaperHeight) ||
            (paperPattern != oldPaperPattern) ||
            (paperScale != oldPaperScale) ||
            (paperFit != oldPaperFit) ||
            (paperZoom != oldPaperZoom) ||
            (paperColor != oldPaperColorColor) ||
            (patternColor != oldPatternColorColor) ||
            (coverColor != oldCoverColorColor) ||
            (coverStyle != oldCoverStyle) ||
            (pageInFocus != oldPageInFocus) ||
            (offsetX != oldOffsetX) ||
            (offsetY != oldOffsetY) ||
            (numberOfLayers != oldNumberOfLayers) ||
            (layerInFocus != oldLayerInFocus) ||
            (displayedLayers != oldDisplayedLayers) ||
            (textLayer != oldTextLayer) ||
            (displayTextLayer != oldDisplayTextLayer) ||
            (textLayerSupplementary != oldTextLayerSupplementary) ||
            (textLayerSettings != oldTextLayerSettings) ||
            (textLayerFontFamily != oldTextLayerFontFamily) ||
            (textLayerFontStyle != oldTextLayerFontStyle) ||
            (textLayerFontSize != oldTextLayerFontSize) ||
            (textLayerFontColor != oldTextLayerFontColor) ||
            (textLayerLeftMargin != oldTextLayerLeftMargin) ||
            (textLayerTopMargin != oldTextLayerTopMargin) ||
            (textLayerRightMargin != oldTextLayerRightMargin) ||
            (textLayerBottomMargin != oldTextLayerBottomMargin) ||
            (notebookUUID != oldNotebookUUID) ||
            (inputZoneOffsetX != oldInputZoneOffsetX) ||
            (inputZoneOffsetY != oldInputZoneOffsetY) ||
            (inputZoneHeight != oldInputZoneHeight) ||
            (creationDate != oldCreationDate))
            XMLToFile(file);
        File file2 = new File(directory, noMediaFilename);
        if (!file2.exists()) createEmptyFile(file2);
    }

    /**
     * Parse errors in the XML structure are ignored silently. Number format, I/O and other
     * failures show a read error message. Values are applied to the fields by
     * NotebookPropertiesHandler as parsing proceeds.
     */
    private void XMLFromFile(File file)
    {
        try
        {
            FileReader fr = new FileReader(file);
            InputSource is = new InputSource();
            is.setCharacterStream(fr);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true); // the handler matches localName, as Android's parser gives it by default
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlreader = saxParser.getXMLReader();
            // do not resolve external entities where the parser allows turning them off
            try
            {
                xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException ignored)
            {
            }
            xmlreader.setContentHandler(new NotebookPropertiesHandler());
            xmlreader.parse(is);
            fr.close();
        }
        catch (ParserConfigurationException ignored)
        {
        }
        catch (SAXException ignored)
        {
        }
        catch (NumberFormatException e)
        {
            Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast,
                    file.getName()), Snack.Type.Error).show();
        }
        catch (IOException e)
        {
            Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast,
                    file.getName()), Snack.Type.Error).show();
        }
        catch (Exception e)
        {
            Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast,
                    file.getName()), Snack.Type.Error).show();
        }
        catch (Error e)
        {
            Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast,
                    file.getName()), Snack.Type.Error).show();
        }
        // The snapshot is retaken after parsing, so values just loaded count as unchanged. If
        // parsing stopped partway, fields read before the error keep their new values and the rest
        // keep their previous ones, and both are treated as saved.
        keepOldValues();
    }

    /**
     * Same as XMLFromFile, but every failure is ignored without a message.
     */
    private void XMLFromFileNoSnack(File file)
    {
        try
        {
            FileReader fr = new FileReader(file);
            InputSource is = new InputSource();
            is.setCharacterStream(fr);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true); // the handler matches localName, as Android's parser gives it by default
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlreader = saxParser.getXMLReader();
            // do not resolve external entities where the parser allows turning them off
            try
            {
                xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException ignored)
            {
            }
            xmlreader.setContentHandler(new NotebookPropertiesHandler());
            xmlreader.parse(is);
            fr.close();
        }
        catch (Exception e)
        {
        }
        catch (Error e)
        {
        }
        // The snapshot is retaken after parsing, whether it succeeded or not, as in XMLFromFile.
        keepOldValues();
    }

    /**
     * Returns the smallest lastModified of dir and everything below it. Recursion stops at depth
     * 100, and a directory at that depth is counted by its own timestamp only. An empty or
     * unreadable directory gives just its own time.
     */
    private long oldestFileRecursively(final File dir, int depth) {
        long minTime=dir.lastModified();
        File newDir;
        String [] dirList=dir.list();
        if (dirList!=null && dirList.length>0) {
            for (int i = 0; i < dirList.length; i++) {
                newDir=new File(dir,dirList[i]);
                if (newDir.isDirectory() && depth<100) {
                    minTime=Math.min(minTime,oldestFileRecursively(newDir,depth+1));
                } else {
                    minTime=Math.min(minTime,newDir.lastModified());
                }
            }
        }
        return minTime;
    }

    public void readXMLFile() {
        XMLFromFile(new File(directory, "notebook.xml"));

        // The XML file is written back only when the UUID or the creation date was missing, so a
        // complete notebook.xml is left untouched.
        if (notebookUUID==null || creationDate==0) {
            if (notebookUUID==null) {
                notebookUUID=UUID.randomUUID();
            }
            if (creationDate==0) {
                // Without a stored creation date, the oldest modification time found under the
                // notebook directory is used instead.
                creationDate=oldestFileRecursively(directory,0);
            }
            writeXMLFile();
        }

        // displayedLayers is a bit mask where layer i uses bit i-1. A value of 0 means nothing was
        // stored, so every layer is shown. For 3 layers that gives 0b111 = 7.
        if (displayedLayers==0) {
            for (int i=1; i<=numberOfLayers; i++) {
                displayedLayers|=1<<(i-1);
            }
        } else {
            // The layer in focus is always added to the visible set, even if the stored mask had
            // hidden it.
            displayedLayers|=1<<(layerInFocus-1);
        }
    }

    /**
     * Stores the notebook image as PNG. A null bitmap deletes image.png and counts as success.
     * Write failures are shown to the user and return false.
     */
    public boolean writeImageBitmapToFile(Bitmap bitmap) {
        File imageFile = new File(directory, "image.png");
        if (bitmap!=null) {
            try {
                FileOutputStream out;
                out = new FileOutputStream(imageFile);
                boolean result=bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return result;
            } catch (IOException e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,imageFile.getName()), Snack.Type.Error).show();
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,imageFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,imageFile.getName()), Snack.Type.Error).show();
            }
            return false;
        } else {
            if (imageFile.exists()) {
                imageFile.delete();
            }
            return true;
        }
    }

    /**
     * Same as writeImageBitmapToFile, but failures return false without any message.
     */
    public boolean writeImageBitmapToFileNoSnack(Bitmap bitmap) {
        File imageFile = new File(directory, "image.png");
        if (bitmap!=null) {
            try {
                FileOutputStream out;
                out = new FileOutputStream(imageFile);
                boolean result=bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return result;
            } catch (Exception|Error e) {
                return false;
            }
        } else {
            if (imageFile.exists()) {
                imageFile.delete();
            }
            return true;
        }
    }

    /**
     * Returns a mutable ARGB_8888 bitmap, or null when image.png is missing or cannot be decoded.
     */
    public Bitmap readImageBitmapFromFile() {
        File imageFile = new File(directory, "image.png");
        Bitmap bitmap=null;
        BitmapFactory.Options options;
        if (imageFile.exists()) {
            try {
                options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                // Showing the out-of-memory message may itself fail while memory is short, so any
                // error it throws is dropped.
                try {
                    Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                } catch (Exception outOfMemoryError) {
                } catch (Error outOfMemoryError) {
                }
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,imageFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,imageFile.getName()), Snack.Type.Error).show();
            }
        }
        return bitmap;
    }

    /**
     * icon.png is deleted before the cover is written, even when the bitmap is null or the write
     * fails.
     */
    public boolean writeCoverImageBitmapToFile(Bitmap bitmap) {
        File imageFile = new File(directory, "cover.png");
        // If icon.png file exists, we remove it
        File iconFile = new File(directory, "icon.png");
        if (iconFile.exists()) {
            iconFile.delete();
        }
        if (bitmap!=null) {
            try {
                FileOutputStream out;
                out = new FileOutputStream(imageFile);
                boolean result=bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return result;
            } catch (IOException e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,imageFile.getName()), Snack.Type.Error).show();
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,imageFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,imageFile.getName()), Snack.Type.Error).show();
            }
            return false;
        } else {
            if (imageFile.exists()) {
                imageFile.delete();
            }
            return true;
        }
    }

    /**
     * Same as writeCoverImageBitmapToFile, including removal of icon.png, but failures return
     * false without any message.
     */
    public boolean writeCoverImageBitmapToFileNoSnack(Bitmap bitmap) {
        File imageFile = new File(directory, "cover.png");
        // If icon.png file exists, we remove it
        File iconFile = new File(directory, "icon.png");
        if (iconFile.exists()) {
            iconFile.delete();
        }
        if (bitmap!=null) {
            try {
                FileOutputStream out;
                out = new FileOutputStream(imageFile);
                boolean result=bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return result;
            } catch (Exception|Error e) {
                return false;
            }
        } else {
            if (imageFile.exists()) {
                imageFile.delete();
            }
            return true;
        }
    }

    public Bitmap readCoverImageBitmapFromFile() {
        File imageFile = new File(directory, "cover.png");
        Bitmap bitmap=null;
        BitmapFactory.Options options;
        if (imageFile.exists()) {
            try {
                options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                try {
                    Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                } catch (Exception outOfMemoryError) {
                } catch (Error outOfMemoryError) {
                }
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,imageFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,imageFile.getName()), Snack.Type.Error).show();
            }
        }
        return bitmap;
    }

    /**
     * Returns null, without any message, when cover.png is missing or unreadable.
     */
    public Bitmap readCoverImageBitmapFromFileNoSnack() {
        File imageFile = new File(directory, "cover.png");
        Bitmap bitmap=null;
        BitmapFactory.Options options;
        if (imageFile.exists()) {
            try {
                options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            } catch (Exception|Error e) {
            }
        }
        return bitmap;
    }

    /**
     * Estimates the decoded size of cover.png at 4 bytes per ARGB_8888 pixel. Only the header is
     * read, so no pixels are loaded. A 1000x800 cover gives 3,200,000. The result is -1 when the
     * file is absent or reading it fails.
     */
    public long getCoverImageMaximalSize() {
        File imageFile = new File(directory, "cover.png");
        BitmapFactory.Options options;
        if (imageFile.exists()) {
            try {
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                // The 4L makes the product long, so large dimensions cannot overflow int
                // arithmetic.
                return options.outWidth*4L*options.outHeight;
            } catch (Exception|Error e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * A null bitmap deletes icon.png and returns true.
     */
    public boolean writeIconBitmapToFile(Bitmap bitmap) {
        File iconFile = new File(directory, "icon.png");
        if (bitmap!=null) {
            try {
                FileOutputStream out;
                out = new FileOutputStream(iconFile);
                boolean result=bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return result;
            } catch (IOException e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,iconFile.getName()), Snack.Type.Error).show();
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,iconFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,iconFile.getName()), Snack.Type.Error).show();
            }
            return false;
        } else {
            if (iconFile.exists()) {
                iconFile.delete();
            }
            return true;
        }
    }

    /**
     * Returns false when ExternalStorage gives no file for the notebook. Otherwise it behaves like
     * the instance method.
     */
    public static boolean writeIconBitmapToFile(Context context, String notebookName, Bitmap bitmap) {
        File file = ExternalStorage.getFile(context, notebookName, "icon.png");
        if (file != null) {
            if (bitmap != null) {
                try {
                    FileOutputStream out;
                    out = new FileOutputStream(file);
                    boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    return result;
                } catch (IOException e) {
                    Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
                } catch (Exception | Error e) {
                    Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
                }
                return false;
            } else {
                if (file.exists()) {
                    file.delete();
                }
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Same as the two-argument form, with the notebook located inside the given folder.
     */
    public static boolean writeIconBitmapToFile(Context context, String folder, String notebookName, Bitmap bitmap) {
        File file = ExternalStorage.getFile(context, folder, notebookName, "icon.png");
        if (file != null) {
            if (bitmap != null) {
                try {
                    FileOutputStream out;
                    out = new FileOutputStream(file);
                    boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    return result;
                } catch (IOException e) {
                    Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
                } catch (Exception | Error e) {
                    Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, file.getName()), Snack.Type.Error).show();
                }
                return false;
            } else {
                if (file.exists()) {
                    file.delete();
                }
                return true;
            }
        } else {
            return false;
        }
    }

    public Bitmap readIconBitmapFromFile() {
        File iconFile = new File(directory, "icon.png");
        Bitmap bitmap = null;
        BitmapFactory.Options options;
        if (iconFile.exists()) {
            try {
                options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                try {
                    Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                } catch (Exception outOfMemoryError) {
                } catch (Error outOfMemoryError) {
                }
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,iconFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,iconFile.getName()), Snack.Type.Error).show();
            }
        }
        return bitmap;
    }

    /**
     * Returns null when there is no file or it cannot be decoded. Failures are shown as messages.
     */
    public static Bitmap readIconBitmapFromFile(Context context, String notebookName) {
        Bitmap bitmap = null;
        BitmapFactory.Options options;
        File file = ExternalStorage.getFile(context, notebookName, "icon.png");
        if (file != null && file.exists()) {
            try {
                options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                try {
                    Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                } catch (Exception | Error outOfMemoryError) {
                }
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
            }
        }
        return bitmap;
    }

    public static Bitmap readIconBitmapFromFile(Context context, String folder, String notebookName) {
        File file = ExternalStorage.getFile(context, folder, notebookName, "icon.png");
        if (file != null && file.exists()) {
            Bitmap bitmap = null;
            BitmapFactory.Options options;
            try {
                options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                try {
                    Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                } catch (Exception | Error outOfMemoryError) {
                }
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, file.getName()), Snack.Type.Error).show();
            }
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Stores the second icon in icon2.png, separate from icon.png. A null bitmap deletes the file.
     */
    public boolean writeElaborateIconBitmapToFile(Bitmap bitmap) {
        File iconFile = new File(directory, "icon2.png");
        if (bitmap!=null) {
            try {
                FileOutputStream out;
                out = new FileOutputStream(iconFile);
                boolean result=bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return result;
            } catch (IOException e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,iconFile.getName()), Snack.Type.Error).show();
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,iconFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,iconFile.getName()), Snack.Type.Error).show();
            }
            return false;
        } else {
            if (iconFile.exists()) {
                iconFile.delete();
            }
            return true;
        }
    }

    public Bitmap readElaborateIconBitmapFromFile() {
        File iconFile = new File(directory, "icon2.png");
        Bitmap bitmap=null;
        BitmapFactory.Options options;
        if (iconFile.exists()) {
            try {
                options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inSampleSize = 1;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                try {
                    Snack.makeText(context, R.string.general_out_of_memory_toast, Snack.Type.Error).show();
                } catch (Exception outOfMemoryError) {
                } catch (Error outOfMemoryError) {
                }
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,iconFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,iconFile.getName()), Snack.Type.Error).show();
            }
        }
        return bitmap;
    }

    /**
     * A null script deletes custompaper.js and returns true. Otherwise the whole text replaces the
     * file's contents.
     */
    public boolean writeCustomPaperJavaScriptToFile(String javaScript) {
        File javaScriptFile = new File(directory, "custompaper.js");
        if (javaScript!=null) {
            try {
                FileWriter javaScriptWriter;
                javaScriptWriter = new FileWriter(javaScriptFile);
                javaScriptWriter.write(javaScript);
                javaScriptWriter.close();
                return true;
            } catch (IOException e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,javaScriptFile.getName()), Snack.Type.Error).show();
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,javaScriptFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_write_file_toast,javaScriptFile.getName()), Snack.Type.Error).show();
            }
            return false;
        } else {
            if (javaScriptFile.exists()) {
                javaScriptFile.delete();
            }
            return true;
        }
    }

    /**
     * Lines are joined with "\n" and no trailing newline is added. An empty file gives "". The
     * result is null when the file is missing or cannot be read.
     */
    public String readCustomPaperJavaScriptFromFile() {
        File javaScriptFile = new File(directory, "custompaper.js");
        if (javaScriptFile.exists()) {
            try {
                StringBuilder javaScript = new StringBuilder(1000);
                BufferedReader javaScriptReader = new BufferedReader(new FileReader(javaScriptFile));
                String nextLine = javaScriptReader.readLine();
                if (nextLine!=null) {
                    javaScript.append(nextLine);
                    nextLine = javaScriptReader.readLine();
                    while (nextLine != null) {
                        javaScript.append("\n");
                        javaScript.append(nextLine);
                        nextLine = javaScriptReader.readLine();
                    }
                }
                javaScriptReader.close();
                return javaScript.toString();
            } catch (IOException e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,javaScriptFile.getName()), Snack.Type.Error).show();
            } catch (Exception e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,javaScriptFile.getName()), Snack.Type.Error).show();
            } catch (Error e) {
                Snack.makeText(context,context.getString(R.string.general_cannot_read_file_toast,javaScriptFile.getName()), Snack.Type.Error).show();
            }
        }
        return null;
    }

    /**
     * Saves one layer of a page. Layer 1 goes to "pageN.png" and any other layer to "pageN_L.png",
     * so page 3 layer 2 becomes "page3_2.png". The notebook is marked modified before the write,
     * so the flag is set even when the write fails. A null bitmap writes nothing and returns
     * false.
     */
    public boolean writeBitmapToFile(Bitmap bitmap, int page, int layer, boolean raw){
        if (bitmap!=null) {
            modified = true;
            File bitmapFile;
            if (layer==1) {
                bitmapFile = new File(directory, "page" + page + ".png");
            } else {
                bitmapFile = new File(directory, "page" + page + "_" + layer + ".png");
            }
            try {
                Canvas blankCanvas=new Canvas(bitmap);
                // Draws clearColor over the 1x1 square at the top-left corner of the caller's
                // bitmap before saving. The bitmap passed in is changed by this call.
                blankCanvas.drawRect(0f,0f,1f,1f,clearColor);
                // If the raw write throws, the code falls through and saves the page as PNG
                // instead. If the raw write returns normally, its result is returned and no PNG is
                // written.
                if (raw) {
                    try {
                        return BitmapTools.writeRawBitmap(bitmap, bitmapFile);
                    } catch (Exception|Error e) { }
                }
                FileOutputStream out;
                out = new FileOutputStream(bitmapFile);
                boolean result=bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                return result;
            } catch (Exception|Error e) {
            }
        }
        return false;
    }

    /**
     * Creates an empty placeholder page file, which readBitmapFromFile treats as an empty layer.
     * createNewFile returns false if the file already exists, so an existing page gives false.
     */
    private boolean writeFakeBitmapToFile(int page, int layer){
        File bitmapFile;
        if (layer==1) {
            bitmapFile = new File(directory, "page" + page + ".png");
        } else {
            bitmapFile = new File(directory, "page" + page + "_" + layer + ".png");
        }
        try {
            return bitmapFile.createNewFile() && bitmapFile.isFile();
        } catch (Exception|Error e) {
        }
        return false;
    }

    /**
     * Fills the caller's bitmap with a page layer. The bitmap must be non-null, or the method
     * returns false. It also returns false when layer 1 has no file, because only missing layers
     * above 1 count as empty. Every failure is swallowed and reported only as false.
     */
    public boolean readBitmapFromFile(Bitmap bitmap, int page, int layer, boolean always) {
        File bitmapFile;
        FileOutputStream out;
        BitmapFactory.Options options;
        boolean result=false;
        boolean rawBitmap=false;
        if (bitmap!=null) {
            if (layer==1) {
                bitmapFile = new File(directory, "page" + page + ".png");
            } else {
                bitmapFile = new File(directory, "page" + page + "_" + layer + ".png");
            }
            // A layer counts as empty when it is a missing layer above 1 or a zero-length file,
            // such as the one writeFakeBitmapToFile creates. In both cases the bitmap is filled
            // with clearColor rather than decoded.
            if ((!bitmapFile.exists() && layer>1) ||
                    (bitmapFile.exists() && bitmapFile.length()==0)) {
                // The layer is empty, so clear the bitmap
                try {
                    Canvas blankCanvas=new Canvas(bitmap);
                    blankCanvas.drawPaint(clearColor);
                    // With always set, even an existing zero-length file is replaced by a real PNG
                    // of the cleared bitmap. A missing file is always created, so later reads find
                    // an actual image.
                    if (!bitmapFile.exists() || always) {
                        out = new FileOutputStream(bitmapFile);
                        result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    } else {
                        result=true;
                    }
                } catch (IOException e) {
                } catch (Exception|Error e) {
                }
            } else {
                if (bitmapFile.exists()) {
                    try {
                        // Checks whether the file is in the raw format for this bitmap's width and
                        // height. If that check throws, the file is decoded as a PNG.
                        rawBitmap = BitmapTools.isRawBitmap(bitmapFile, bitmap.getWidth(), bitmap.getHeight());
                    } catch (Exception | Error e) {
                    }
                    try {
                        if (rawBitmap) {
                            boolean resultReadRaw=BitmapTools.readRawBitmap(bitmapFile, bitmap);
                            result=resultReadRaw;
                            // With always set, a raw page that was read successfully is saved back
                            // as PNG. The PNG result then replaces the read result.
                            if (result && always) {
                                out = new FileOutputStream(bitmapFile);
                                result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                                out.close();
                            }
                        } else {
                            options = new BitmapFactory.Options();
                            // inBitmap makes the decoder write into the caller's bitmap instead of
                            // allocating a new one. Success means only that decodeFile returned
                            // non-null.
                            options.inBitmap = bitmap;
                            options.inMutable = true;
                            options.inSampleSize = 1;
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            result = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath(), options) != null;
                        }
                    } catch (IOException e) {
                    } catch (OutOfMemoryError e) {
                    } catch (Exception|Error e) {
                    }
                }
            }
        }
        return result;
    }

    public boolean copyBitmapFile(int pageNumber, int layer, int newPageNumber, int newLayer){
        File file1, file2;
        if(layer==1){
            file1 = new File(directory,"page" + pageNumber + ".png");
        }else{
            file1 = new File(directory,"page" + pageNumber + "_" + layer + ".png");
        }
        if(newLayer==1){
            file2 = new File(directory,"page" + newPageNumber + ".png");
        }else{
            file2 = new File(directory,"page" + newPageNumber + "_" + newLayer + ".png");
        }
        try{
            if(Build.VERSION.SDK_INT>=29){
                InputStream inputStream = new FileInputStream(file1);
                OutputStream outputStream = new FileOutputStream(file2);
                FileUtils.copy(inputStream,outputStream);
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }else{
                byte[] buffer = new byte[1*1024*1024];
                BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file1));
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file2));
                int count = inputStream.read(buffer,0,1024*1024);
                while(count>0){
                    outputStream.write(buffer,0,count);
                    count = inputStream.read(buffer,0,1024*1024);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
        }catch(Exception | Error ignored){
            return false;
        }
        return true;
    }

    public boolean copyEmptyBitmapFile(int newPageNumber, int newLayer){
        File file1, file2;
        file1 = new File(directory,"empty.png");
        if(newLayer==1){
            file2 = new File(directory,"page" + newPageNumber + ".png");
        }else{
            file2 = new File(directory,"page" + newPageNumber + "_" + newLayer + ".png");
        }
        if(!file1.exists()){
            return false;
        }
        try{
            if(Build.VERSION.SDK_INT>=29){
                InputStream inputStream = new FileInputStream(file1);
                OutputStream outputStream = new FileOutputStream(file2);
                FileUtils.copy(inputStream,outputStream);
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }else{
                byte[] buffer = new byte[1*1024*1024];
                BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file1));
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file2));
                int count = inputStream.read(buffer,0,1024*1024);
                while(count>0){
                    outputStream.write(buffer,0,count);
                    count = inputStream.read(buffer,0,1024*1024);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
        }catch(Exception | Error ignored){
            return false;
        }
        return true;
    }

    public boolean writeThumbnailBitmapToFile(Bitmap bitmap, int pagenumber){
        File thumbnailFile = new File(directory,"thumbnail" + pagenumber + ".png");
        if(bitmap!=null){
            try{
                Canvas canvas = new Canvas(bitmap);
                canvas.drawRect(0,0,1,1,clearColor);
                FileOutputStream outputStream = new FileOutputStream(thumbnailFile);
                boolean result;
                result = bitmap.compress(Bitmap.CompressFormat.PNG,100,outputStream);
                outputStream.flush();
                outputStream.close();
                return result;
            }catch(Exception | Error ignored){
                return false;
            }
        }else{
            if(thumbnailFile.exists()) thumbnailFile.delete();
            return false;
        }
    }

    public boolean writeThumbnailBitmapToFileIfNecessary(Bitmap bitmap, int pagenumber){
        File thumbnailFile = new File(directory,"thumbnail" + pagenumber + ".png");
        if(bitmap!=null){
            boolean isOK = true;
            isOK = isOK & thumbnailFile.exists();
            for(int layer=1; isOK&(layer<=numberOfLayers); layer++){
                File file;
                if(layer==1){
                    file = new File(directory,"page" + pagenumber + ".png");
                }else{
                    file = new File(directory,"page" + pagenumber + "_" + layer + ".png");
                }
                isOK = isOK & (!file.exists() | (file.lastModified()<thumbnailFile.lastModified()) );
            }
            File textFile = new File(directory,"text" + pagenumber + ".txt");
            isOK = isOK & (!textFile.exists() | (textFile.lastModified()<thumbnailFile.lastModified()) );
            File styleFile = new File(directory,"text" + pagenumber + ".style");
            isOK = isOK & (!styleFile.exists() | (styleFile.lastModified()<thumbnailFile.lastModified()) );
            for(int textBox=1; isOK & (textBox>0); ){
                textFile = new File(directory,"text" + pagenumber + "_" + textBox + ".txt" );
                if(textFile.exists()){
                    isOK = isOK & (!textFile.exists() | (textFile.lastModified()<thumbnailFile.lastModified()) );
                    styleFile = new File(directory,"text" + pagenumber + "_" + textBox + ".style");
                    isOK = isOK & (!styleFile.exists() | (styleFile.lastModified()<thumbnailFile.lastModified()) );
                    textFile = new File(directory,"text" + pagenumber + "_" + textBox + ".box");
                    isOK = isOK & (!textFile.exists() | (textFile.lastModified()<thumbnailFile.lastModified()) );
                    textBox++;
                }else{
                    textBox = -1;
                }
            }
            if(isOK) {
                //if size is wrong, save
                isOK = false;
                try {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath(), o);
                    if (o.outWidth == bitmap.getWidth() && o.outHeight == bitmap.getHeight()) isOK = true;
                } catch (Exception | Error ignored) {
                }
            }
            if(!isOK){
                //refresh or create file now
                try{
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawRect(0,0,1,1,clearColor);
                    FileOutputStream outputStream = new FileOutputStream(thumbnailFile);
                    boolean result;
                    result = bitmap.compress(Bitmap.CompressFormat.PNG,100,outputStream);
                    outputStream.flush();
                    outputStream.close();
                    return result;
                }catch(Exception | Error ignored){
                    return false;
                }
            }else{
                //preview is still valid, no need to write to file
                return false;
            }
        }else{
            if(thumbnailFile.exists()) thumbnailFile.delete();
            return false;
        }
    }

    public boolean writeThumbnailBitmapToFile(Bitmap bitmap){
        File thumbnailFile = new File(directory,"thumbnail.png");
        if(bitmap!=null){
            try{
                Canvas canvas = new Canvas(bitmap);
                canvas.drawRect(0,0,1,1,clearColor);
                FileOutputStream outputStream = new FileOutputStream(thumbnailFile);
                boolean result;
                result = bitmap.compress(Bitmap.CompressFormat.PNG,100,outputStream);
                outputStream.flush();
                outputStream.close();
                return result;
            }catch(Exception | Error ignored){
                return false;
            }
        }else{
            if(thumbnailFile.exists()) thumbnailFile.delete();
            return false;
        }
    }

    public boolean readThumbnailBitmapFromFile(Bitmap bitmapDestination, int pagenumber){
        if(bitmapDestination==null) return false;
        File thumbnailFile = new File(directory,"thumbnail" + pagenumber + ".png");
        if(!thumbnailFile.exists()) return false;
        boolean isOK = true;
        for(int layer=1; isOK&(layer<=numberOfLayers); layer++){
            File file;
            if(layer==1){
                file = new File(directory,"page" + pagenumber + ".png");
            }else{
                file = new File(directory,"page" + pagenumber + "_" + layer + ".png");
            }
            isOK = isOK & (!file.exists() | (file.lastModified()<thumbnailFile.lastModified()) );
        }
        File textFile = new File(directory,"text" + pagenumber + ".txt");
        isOK = isOK & (!textFile.exists() | (textFile.lastModified()<thumbnailFile.lastModified()) );
        File styleFile = new File(directory,"text" + pagenumber + ".style");
        isOK = isOK & (!styleFile.exists() | (styleFile.lastModified()<thumbnailFile.lastModified()) );
        for(int textBox=1; isOK & (textBox>0); ){
            textFile = new File(directory,"text" + pagenumber + "_" + textBox + ".txt" );
            if(textFile.exists()){
                isOK = isOK & (!textFile.exists() | (textFile.lastModified()<thumbnailFile.lastModified()) );
                styleFile = new File(directory,"text" + pagenumber + "_" + textBox + ".style");
                isOK = isOK & (!styleFile.exists() | (styleFile.lastModified()<thumbnailFile.lastModified()) );
                textFile = new File(directory,"text" + pagenumber + "_" + textBox + ".box");
                isOK = isOK & (!textFile.exists() | (textFile.lastModified()<thumbnailFile.lastModified()) );
                textBox++;
            }else{
                textBox=-1;
            }
        }
        if(!isOK) return false;
        //if size is wrong, do not read
        isOK = false;
        try{
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath(),o);
            if(o.outWidth==bitmapDestination.getWidth() && o.outHeight==bitmapDestination.getHeight()) isOK = true;
        }catch(Exception | Error ignored){}
        if(!isOK) return false;
        try{
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inBitmap = bitmapDestination;
            o.inMutable = true;
            o.inSampleSize = 1;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap image = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath(),o);
            return (image!=null);
        }catch(Exception | Error ignored){
            return false;
        }
    }

    public boolean readThumbnailBitmapFromFile(Bitmap bitmapDestination){
        if(bitmapDestination==null) return false;
        File thumbnailFile = new File(directory,"thumbnail.png");
        if(!thumbnailFile.exists()) return false;
        boolean isOK = true;
        for(int layer=1; isOK&(layer<=numberOfLayers); layer++){
            File file;
            if(layer==1){
                file = new File(directory,"page1.png");
            }else{
                file = new File(directory,"page1_" + layer + ".png");
            }
            isOK = isOK & (!file.exists() | (file.lastModified()<thumbnailFile.lastModified()) );
        }
        File textFile = new File(directory,"text1.txt");
        isOK = isOK & (!textFile.exists() | (textFile.lastModified()<thumbnailFile.lastModified()) );
        File styleFile = new File(directory,"text1.style");
        isOK = isOK & (!styleFile.exists() | (styleFile.lastModified()<thumbnailFile.lastModified()) );
        for(int textBox=1; isOK & (textBox>0); ){
            textFile = new File(directory,"text1_" + textBox + ".txt" );
            if(textFile.exists()){
                isOK = isOK & (!textFile.exists() | (textFile.lastModified()<thumbnailFile.lastModified()) );
                styleFile = new File(directory,"text1_" + textBox + ".style");
                isOK = isOK & (!styleFile.exists() | (styleFile.lastModified()<thumbnailFile.lastModified()) );
                textFile = new File(directory,"text1_" + textBox + ".box");
                isOK = isOK & (!textFile.exists() | (textFile.lastModified()<thumbnailFile.lastModified()) );
                textBox++;
            }else{
                textBox=-1;
            }
        }
        if(!isOK) return false;
        //if size is wrong, do not read
        isOK = false;
        try{
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath(),o);
            if(o.outWidth==bitmapDestination.getWidth() && o.outHeight==bitmapDestination.getHeight()) isOK = true;
        }catch(Exception | Error ignored){}
        if(!isOK) return false;
        try{
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inBitmap = bitmapDestination;
            o.inMutable = true;
            o.inSampleSize = 1;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap image = BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath(),o);
            return (image!=null);
        }catch(Exception | Error ignored){
            return false;
        }
    }

    public boolean writeTextToFile(String text, int pagenumber){
        File outFile = new File(directory,"text" + pagenumber + ".txt");
        modified = true;
        if(text!=null){
            try {
                FileWriter fr = new FileWriter(outFile);
                if(text.isEmpty() || text.endsWith("\n")) text += "\u0003";
                fr.write(text);
                fr.close();
                return true;
            } catch (IOException ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outFile.getName()), Snack.Type.Error).show();
            } catch (Exception ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outFile.getName()), Snack.Type.Error).show();
            } catch (Error ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outFile.getName()), Snack.Type.Error).show();
            }
            return false;
        }else{
            if(outFile.exists()){
                outFile.delete();
                outFile = new File(directory,"thumbnail" + pagenumber + ".png");
                if(outFile.exists()) outFile.delete();
                if(pagenumber==1){
                    outFile = new File(directory,"thumbnail.png");
                    if(outFile.exists()) outFile.delete();
                }
            }
            return true;
        }
    }

    public boolean writeTextToFileNoSnack(String text, int pagenumber){
        File outFile = new File(directory,"text" + pagenumber + ".txt");
        modified = true;
        if(text!=null){
            try {
                FileWriter fr = new FileWriter(outFile);
                if(text.isEmpty() || text.endsWith("\n")) text += "\u0003";
                fr.write(text);
                fr.close();
                return true;
            } catch (Exception e) {
                return false;
            } catch (Error e) {
                return false;
            }
        }else{
            if(outFile.exists()){
                outFile.delete();
                outFile = new File(directory,"thumbnail" + pagenumber + ".png");
                if(outFile.exists()) outFile.delete();
                if(pagenumber==1){
                    outFile = new File(directory,"thumbnail.png");
                    if(outFile.exists()) outFile.delete();
                }
            }
            return true;
        }
    }

    public boolean writeTextToFile(String text, int pagenumber, int textboxnumber){
        File outFile = new File(directory,"text" + pagenumber + "_" + textboxnumber + ".txt");
        modified = true;
        if(text!=null){
            try {
                FileWriter fr = new FileWriter(outFile);
                if(text.isEmpty() || text.endsWith("\n")) text += "\u0003";
                fr.write(text);
                fr.close();
                return true;
            } catch (IOException ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outFile.getName()), Snack.Type.Error).show();
            } catch (Exception ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outFile.getName()), Snack.Type.Error).show();
            } catch (Error ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outFile.getName()), Snack.Type.Error).show();
            }
            return false;
        }else{
            if(outFile.exists()){
                outFile.delete();
                outFile = new File(directory,"thumbnail" + pagenumber + ".png");
                if(outFile.exists()) outFile.delete();
                if(pagenumber==1){
                    outFile = new File(directory,"thumbnail.png");
                    if(outFile.exists()) outFile.delete();
                }
            }
            return true;
        }
    }

    public boolean writeTextToFileNoSnack(String text, int pagenumber, int textboxnumber){
        File outFile = new File(directory,"text" + pagenumber + "_" + textboxnumber + ".txt");
        modified = true;
        if(text!=null){
            try {
                FileWriter fr = new FileWriter(outFile);
                if(text.isEmpty() || text.endsWith("\n")) text += "\u0003";
                fr.write(text);
                fr.close();
                return true;
            } catch (Exception e) {
                return false;
            } catch (Error e) {
                return false;
            }
        }else{
            if(outFile.exists()){
                outFile.delete();
                outFile = new File(directory,"thumbnail" + pagenumber + ".png");
                if(outFile.exists()) outFile.delete();
                if(pagenumber==1){
                    outFile = new File(directory,"thumbnail.png");
                    if(outFile.exists()) outFile.delete();
                }
            }
            return true;
        }
    }

    public boolean writeTextToFile(String text){
        File outFile = new File(directory,"text.txt");
        if(text!=null){
            try {
                FileWriter fr = new FileWriter(outFile);
                if(text.isEmpty() || text.endsWith("\n")) text += "\u0003";
                fr.write(text);
                fr.close();
                return true;
            } catch (IOException ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outFile.getName()), Snack.Type.Error).show();
            } catch (Exception ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outFile.getName()), Snack.Type.Error).show();
            } catch (Error ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outFile.getName()), Snack.Type.Error).show();
            }
            return false;
        }else{
            if(outFile.exists()) outFile.delete();
            return true;
        }
    }

    public boolean writeTextToFileNoSnack(String text){
        File outFile = new File(directory,"text.txt");
        if(text!=null){
            try {
                FileWriter fr = new FileWriter(outFile);
                if(text.isEmpty() || text.endsWith("\n")) text += "\u0003";
                fr.write(text);
                fr.close();
                return true;
            } catch (Exception e) {
                return false;
            } catch (Error e) {
                return false;
            }
        }else{
            if(outFile.exists()) outFile.delete();
            return true;
        }
    }

    public String readTextFromFile(int pagenumber){
        File inFile = new File(directory,"text" + pagenumber + ".txt");
        if(inFile.exists()){
            try{
                StringBuilder stringBuilder = new StringBuilder( 1000 );
                BufferedReader br = new BufferedReader( new FileReader( inFile ) );
                String s = br.readLine();
                if(s!=null) {
                    stringBuilder.append(s);
                    s = br.readLine();
                    while (s != null) {
                        stringBuilder.append("\n");
                        stringBuilder.append(s);
                        s = br.readLine();
                    }
                }
                br.close();
                if(stringBuilder.length()>0 && stringBuilder.substring(stringBuilder.length()-1).equals("\u0003")) return stringBuilder.substring(0,stringBuilder.length()-1);
                return stringBuilder.toString();
            }catch (IOException ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inFile.getName()), Snack.Type.Error).show();
            } catch (Exception ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inFile.getName()), Snack.Type.Error).show();
            } catch (Error ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inFile.getName()), Snack.Type.Error).show();
            }
        }
        return null;
    }

    public String readTextFromFileNoSnack(int pagenumber){
        File inFile = new File(directory,"text" + pagenumber + ".txt");
        if(inFile.exists()){
            try{
                StringBuilder stringBuilder = new StringBuilder( 1000 );
                BufferedReader br = new BufferedReader( new FileReader( inFile ) );
                String s = br.readLine();
                if(s!=null) {
                    stringBuilder.append(s);
                    s = br.readLine();
                    while (s != null) {
                        stringBuilder.append("\n");
                        stringBuilder.append(s);
                        s = br.readLine();
                    }
                }
                br.close();
                if(stringBuilder.length()>0 && stringBuilder.substring(stringBuilder.length()-1).equals("\u0003")) return stringBuilder.substring(0,stringBuilder.length()-1);
                return stringBuilder.toString();
            }catch (Exception e) {
                return null;
            } catch (Error e) {
                return null;
            }
        }
        return null;
    }

    public String readTextFromFile(int pagenumber, int textboxnumber){
        File inFile = new File(directory,"text" + pagenumber + "_" + textboxnumber + ".txt");
        if(inFile.exists()){
            try{
                StringBuilder stringBuilder = new StringBuilder( 1000 );
                BufferedReader br = new BufferedReader( new FileReader( inFile ) );
                String s = br.readLine();
                if(s!=null) {
                    stringBuilder.append(s);
                    s = br.readLine();
                    while (s != null) {
                        stringBuilder.append("\n");
                        stringBuilder.append(s);
                        s = br.readLine();
                    }
                }
                br.close();
                if(stringBuilder.length()>0 && stringBuilder.substring(stringBuilder.length()-1).equals("\u0003")) return stringBuilder.substring(0,stringBuilder.length()-1);
                return stringBuilder.toString();
            }catch (IOException ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inFile.getName()), Snack.Type.Error).show();
            } catch (Exception ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inFile.getName()), Snack.Type.Error).show();
            } catch (Error ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inFile.getName()), Snack.Type.Error).show();
            }
        }
        return null;
    }

    public String readTextFromFileNoSnack(int pagenumber, int textboxnumber){
        File inFile = new File(directory,"text" + pagenumber + "_" + textboxnumber + ".txt");
        if(inFile.exists()){
            try{
                StringBuilder stringBuilder = new StringBuilder( 1000 );
                BufferedReader br = new BufferedReader( new FileReader( inFile ) );
                String s = br.readLine();
                if(s!=null) {
                    stringBuilder.append(s);
                    s = br.readLine();
                    while (s != null) {
                        stringBuilder.append("\n");
                        stringBuilder.append(s);
                        s = br.readLine();
                    }
                }
                br.close();
                if(stringBuilder.length()>0 && stringBuilder.substring(stringBuilder.length()-1).equals("\u0003")) return stringBuilder.substring(0,stringBuilder.length()-1);
                return stringBuilder.toString();
            }catch (Exception e) {
                return null;
            } catch (Error e) {
                return null;
            }
        }
        return null;
    }

    public String readTextFromFile() {
        File inputFile = new File(directory, "text.txt");
        if (inputFile.exists()) {
            BufferedReader br = null;
            StringBuilder text = null;
            try {
                text = new StringBuilder(1000);
                br = new BufferedReader(new FileReader(inputFile));
                String line = br.readLine();
                if (line != null) {
                    text.append(line);
                    while ((line = br.readLine()) != null) {
                        text.append("\n");
                        text.append(line);
                    }
                }
                br.close();
                if (text.length() > 0 && text.substring(text.length() - 1).equals("\u0003")) return text.substring(0, text.length() - 1); else return text.toString();
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Exception e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch(Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            }
        } else return null;
    }

    public boolean writeStyleToFile(List<CompactCharacterStyle> style, int pageNoInNotebook) {
        File outputFile = new File(directory, "text" + pageNoInNotebook + ".style");
        modified = true;
        if (style != null && style.size() > 0) {
            try {
                CompactCharacterStyle.writeCompactCharacterStylesToFile(outputFile, style);
                return true;
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
                File thumbnailFile = new File(directory, "thumbnail" + pageNoInNotebook + ".png");
                if (thumbnailFile.exists()) {
                    thumbnailFile.delete();
                }
                if (pageNoInNotebook == 1) {
                    thumbnailFile = new File(directory, "thumbnail.png");
                    if (thumbnailFile.exists()) thumbnailFile.delete();
                }
            }
            return true;
        }
    }

    public boolean writeStyleToFileNoSnack(List<CompactCharacterStyle> style, int pageNoInNotebook) {
        File outputFile = new File(directory, "text" + pageNoInNotebook + ".style");
        modified = true;
        if (style != null && style.size() > 0) {
            try {
                CompactCharacterStyle.writeCompactCharacterStylesToFile(outputFile, style);
                return true;
            } catch (Exception | Error e) {
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
                File thumbnailFile = new File(directory, "thumbnail" + pageNoInNotebook + ".png");
                if (thumbnailFile.exists()) {
                    thumbnailFile.delete();
                }
                if (pageNoInNotebook == 1) {
                    thumbnailFile = new File(directory, "thumbnail.png");
                    if (thumbnailFile.exists()) thumbnailFile.delete();
                }
            }
            return true;
        }
    }

    public boolean writeStyleToFile(List<CompactCharacterStyle> style, int pageNoInNotebook, int textLayerNo) {
        File outputFile = new File(directory, "text" + pageNoInNotebook + "_" + textLayerNo + ".style");
        modified = true;
        if (style != null && style.size() > 0) {
            try {
                CompactCharacterStyle.writeCompactCharacterStylesToFile(outputFile, style);
                return true;
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
                File thumbnailFile = new File(directory, "thumbnail" + pageNoInNotebook + ".png");
                if (thumbnailFile.exists()) {
                    thumbnailFile.delete();
                }
                if (pageNoInNotebook == 1) {
                    thumbnailFile = new File(directory, "thumbnail.png");
                    if (thumbnailFile.exists()) thumbnailFile.delete();
                }
            }
            return true;
        }
    }

    public boolean writeStyleToFileNoSnack(List<CompactCharacterStyle> style, int pageNoInNotebook, int textLayerNo) {
        File outputFile = new File(directory, "text" + pageNoInNotebook + "_" + textLayerNo + ".style");
        modified = true;
        if (style != null && style.size() > 0) {
            try {
                CompactCharacterStyle.writeCompactCharacterStylesToFile(outputFile, style);
                return true;
            } catch (Exception | Error e) {
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
                File thumbnailFile = new File(directory, "thumbnail" + pageNoInNotebook + ".png");
                if (thumbnailFile.exists()) {
                    thumbnailFile.delete();
                }
                if (pageNoInNotebook == 1) {
                    thumbnailFile = new File(directory, "thumbnail.png");
                    if (thumbnailFile.exists()) thumbnailFile.delete();
                }
            }
            return true;
        }
    }

    public boolean writeStyleToFile(List<CompactCharacterStyle> style) {
        File outputFile = new File(directory, "text.style");
        if (style != null && style.size() > 0) {
            try {
                CompactCharacterStyle.writeCompactCharacterStylesToFile(outputFile, style);
                return true;
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
            }
            return true;
        }
    }

    public boolean writeStyleToFileNoSnack(List<CompactCharacterStyle> style) {
        File outputFile = new File(directory, "text.style");
        if (style != null && style.size() > 0) {
            try {
                CompactCharacterStyle.writeCompactCharacterStylesToFile(outputFile, style);
                return true;
            } catch (Exception | Error e) {
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
            }
            return true;
        }
    }

    public List<CompactCharacterStyle> readStyleFromFile(int pageNoInNotebook) {
        File inputFile = new File(directory, "text" + pageNoInNotebook + ".style");
        if (inputFile.exists()) {
            try {
                return CompactCharacterStyle.readCompactCharacterStylesFromFile(inputFile);
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            }
        } else return null;
    }

    public List<CompactCharacterStyle> readStyleFromFileNoSnack(int pageNoInNotebook) {
        File inputFile = new File(directory, "text" + pageNoInNotebook + ".style");
        if (inputFile.exists()) {
            try {
                return CompactCharacterStyle.readCompactCharacterStylesFromFile(inputFile);
            } catch (Exception | Error e) {
                return null;
            }
        } else return null;
    }

    public List<CompactCharacterStyle> readStyleFromFile(int pageNoInNotebook, int textLayerNo) {
        File inputFile = new File(directory, "text" + pageNoInNotebook + "_" + textLayerNo + ".style");
        if (inputFile.exists()) {
            try {
                return CompactCharacterStyle.readCompactCharacterStylesFromFile(inputFile);
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            }
        } else return null;
    }

    public List<CompactCharacterStyle> readStyleFromFileNoSnack(int pageNoInNotebook, int textLayerNo) {
        File inputFile = new File(directory, "text" + pageNoInNotebook + "_" + textLayerNo + ".style");
        if (inputFile.exists()) {
            try {
                return CompactCharacterStyle.readCompactCharacterStylesFromFile(inputFile);
            } catch (Exception | Error e) {
                return null;
            }
        } else return null;
    }

    public List<CompactCharacterStyle> readStyleFromFile() {
        File inputFile = new File(directory, "text.style");
        if (inputFile.exists()) {
            try {
                return CompactCharacterStyle.readCompactCharacterStylesFromFile(inputFile);
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            }
        } else return null;
    }

    public boolean writeBoxToFile(float[] box, int pageNoInNotebook, int textLayerNo) {
        File outputFile = new File(directory, "text" + pageNoInNotebook + "_" + textLayerNo + ".box");
        modified = true;
        if (box != null && box.length == 4) {
            try {
                FileWriter fileWriter = new FileWriter(outputFile);
                for (int i = 0; i < 4; ++i) {
                    fileWriter.write(String.format(Locale.ENGLISH, "%.6f\n", box[i]));
                }
                fileWriter.close();
                return true;
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Exception e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
                File thumbnailFile = new File(directory, "thumbnail" + pageNoInNotebook + ".png");
                if (thumbnailFile.exists()) {
                    thumbnailFile.delete();
                }
                if (pageNoInNotebook == 1) {
                    thumbnailFile = new File(directory, "thumbnail.png");
                    if (thumbnailFile.exists()) thumbnailFile.delete();
                }
            }
            return true;
        }
    }

    public boolean writeBoxToFileNoSnack(float[] box, int pageNoInNotebook, int textLayerNo) {
        File outputFile = new File(directory, "text" + pageNoInNotebook + "_" + textLayerNo + ".box");
        modified = true;
        if (box != null && box.length == 4) {
            try {
                FileWriter fileWriter = new FileWriter(outputFile);
                for (int i = 0; i < 4; ++i) {
                    fileWriter.write(String.format(Locale.ENGLISH, "%.6f\n", box[i]));
                }
                fileWriter.close();
                return true;
            } catch (Exception | Error e) {
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
                File thumbnailFile = new File(directory, "thumbnail" + pageNoInNotebook + ".png");
                if (thumbnailFile.exists()) {
                    thumbnailFile.delete();
                }
                if (pageNoInNotebook == 1) {
                    thumbnailFile = new File(directory, "thumbnail.png");
                    if (thumbnailFile.exists()) thumbnailFile.delete();
                }
            }
            return true;
        }
    }

    public float[] readBoxFromFile(int pageNoInNotebook, int textLayerNo) {
        File inputFile = new File(directory, "text" + pageNoInNotebook + "_" + textLayerNo + ".box");
        if (inputFile.exists()) {
            BufferedReader br = null;
            float[] box = null;
            try {
                box = new float[4];
                String line;
                br = new BufferedReader(new FileReader(inputFile));
                line = br.readLine();
                box[0] = (line != null) ? Float.parseFloat(line) : -1;
                line = br.readLine();
                box[1] = (line != null) ? Float.parseFloat(line) : -1;
                line = br.readLine();
                box[2] = (line != null) ? Float.parseFloat(line) : -1;
                line = br.readLine();
                box[3] = (line != null) ? Float.parseFloat(line) : -1;
                br.close();
                if (box[0] == -1 || box[1] == -1 || box[2] == -1 || box[3] == -1) box = null;
                return box;
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Exception  e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            }
        } else return null;
    }

    public float[] readBoxFromFileNoSnack(int pageNoInNotebook, int textLayerNo) {
        File inputFile = new File(directory, "text" + pageNoInNotebook + "_" + textLayerNo + ".box");
        float[] box = null;
        if (inputFile.exists()) {
            BufferedReader br;
            try {
                box = new float[4];
                String line;
                br = new BufferedReader(new FileReader(inputFile));
                line = br.readLine();
                box[0] = (line != null) ? Float.parseFloat(line) : -1;
                line = br.readLine();
                box[1] = (line != null) ? Float.parseFloat(line) : -1;
                line = br.readLine();
                box[2] = (line != null) ? Float.parseFloat(line) : -1;
                line = br.readLine();
                box[3] = (line != null) ? Float.parseFloat(line) : -1;
                br.close();
                if (box[0] == -1 || box[1] == -1 || box[2] == -1 || box[3] == -1) box = null;
            } catch (Exception e) {
                box = null;
            } catch (Error e) {
                box = null;
            }
        }
        return box;
    }

    public boolean writeClipboardUUIDToFile(UUID clipboardUuid) {
        File outputFile = new File(appDirectory, "text.uuid");
        if (clipboardUuid != null) {
            try {
                FileWriter fileWriter = new FileWriter(outputFile);
                fileWriter.write(clipboardUuid.toString() + "\n");
                fileWriter.close();
                return true;
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Exception e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
            }
            return true;
        }
    }

    public UUID readClipboardUUIDFromFile() {
        File inputFile = new File(appDirectory, "text.uuid");
        if (inputFile.exists()) {
            UUID clipboardUuid = null;
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(inputFile));
                String line = br.readLine();
                clipboardUuid = (line != null) ? UUID.fromString(line) : null;
                br.close();
                return clipboardUuid;
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Exception  e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            }
        } else return null;
    }

    public boolean writeClipboardTextToFile(String clipboardText) {
        File outputFile = new File(appDirectory, "text.txt");
        if (clipboardText != null) {
            try {
                FileWriter fileWriter = new FileWriter(outputFile);
                if (clipboardText.isEmpty() || clipboardText.endsWith("\n")) clipboardText += "\u0003";
                fileWriter.write(clipboardText);
                fileWriter.close();
                return true;
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Exception e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
            }
            return true;
        }
    }

    public String readClipboardTextFromFile() {
        File inputFile = new File(appDirectory, "text.txt");
        if (inputFile.exists()) {
            BufferedReader br = null;
            StringBuilder text = null;
            try {
                text = new StringBuilder(1000);
                br = new BufferedReader(new FileReader(inputFile));
                String line = br.readLine();
                if (line != null) {
                    text.append(line);
                    while ((line = br.readLine()) != null) {
                        text.append("\n");
                        text.append(line);
                    }
                }
                br.close();
                if (text.length() > 0 && text.substring(text.length() - 1).equals("\u0003")) return text.substring(0, text.length() - 1); else return text.toString();
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Exception e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch(Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            }
        } else return null;
    }

    public boolean writeClipboardStyleToFile(List<CompactCharacterStyle> clipboardStyle) {
        File outputFile = new File(appDirectory, "text.style");
        if (clipboardStyle != null && clipboardStyle.size() > 0) {
            try {
                CompactCharacterStyle.writeCompactCharacterStylesToFile(outputFile, clipboardStyle);
                return true;
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, outputFile.getName()), Snack.Type.Error).show();
                return false;
            }
        } else {
            if (outputFile.exists()) {
                outputFile.delete();
            }
            return true;
        }
    }

    public List<CompactCharacterStyle> readClipboardStyleFromFile() {
        File inputFile = new File(appDirectory, "text.style");
        if (inputFile.exists()) {
            try {
                return CompactCharacterStyle.readCompactCharacterStylesFromFile(inputFile);
            } catch (IOException e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            } catch (Exception | Error e) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, inputFile.getName()), Snack.Type.Error).show();
                return null;
            }
        } else return null;
    }

    public void textLayerPropertiesChanged() {
        String candidateFilenames[] = directory.list(new NotebookTextStyleAndBoxFilter());
        if (candidateFilenames != null && candidateFilenames.length > 0) {
            boolean strictValidation;
            HashSet<Integer> pagesToInvalidate = new HashSet<>();
            // Determine which pages should be invalidated
            for (int i = 1; i <= numberOfPages; ++i) {
                strictValidation = false;
                int j = 0;
                while (!strictValidation && j < candidateFilenames.length) {
                    if (candidateFilenames[j].equals("text" + i + ".txt") ||
                        candidateFilenames[j].equals("text" + i + ".style") ||
                        candidateFilenames[j].equals("text" + i + "_1.txt") ||
                        candidateFilenames[j].equals("text" + i + "_1.style") ||
                        candidateFilenames[j].equals("text" + i + "_1.box")) {
                        strictValidation = true;
                    } else {
                        ++j;
                        strictValidation = false;
                    }
                }
                if (strictValidation) pagesToInvalidate.add(i);
            }
            // Delete thumbnails of invalidated pages
            if (pagesToInvalidate.size() > 0) {
                for (int invalidatedPageNo : pagesToInvalidate) {
                    File thumbnailFile = new File(directory, "thumbnail" + invalidatedPageNo + ".png");
                    if (thumbnailFile.exists()) thumbnailFile.delete();
                    if (invalidatedPageNo == 1) {
                        thumbnailFile = new File(directory, "thumbnail.png");
                        if (thumbnailFile.exists()) thumbnailFile.delete();
                    }
                }
                // Update XML
                writeXMLFile();
            }
        }
    }

    /**
     * With zero pages the loop never runs and the result is false. An empty notebook never reports
     * that its thumbnails need an update.
     */
    public boolean thumbnailsNeedUpdate()
    {
        // Returns true if any page has been modified since its thumbnail was written,
        // or if a page has no thumbnail at all.

        // Assume that all pages are up to date
        // unless some file is at least as recent as the thumbnail of its page.
        boolean thumbnailsNeedUpdate_bool = false;

        // Check if any page has a thumbnail that needs to be updated.
        for ( int pageNumber = 1 ; thumbnailsNeedUpdate_bool == false && pageNumber <= numberOfPages ; pageNumber++ )
        {
            // Check the thumbnail
            File thumbnailFile = new File( directory , "thumbnail" + pageNumber + ".png");
            // A page without a thumbnail counts as out of date right away. Once the flag is true,
            // every loop condition stops, so no further files are touched.
            if ( thumbnailFile.exists() )
            {
                // Check the layers
                for ( int layerNumber = 1 ; thumbnailsNeedUpdate_bool == false && layerNumber <= numberOfLayers ; ++layerNumber )
                {
                    // Layer 1 is stored as "page<p>.png" and layers 2 and up as "page<p>_<l>.png".
                    // Every method that builds layer file names has to keep this same naming rule.
                    File layerFile;
                    if ( layerNumber == 1 )
                        layerFile = new File( directory , "page" + pageNumber + ".png" );
                    else
                        layerFile = new File( directory , "page" + pageNumber + "_" + layerNumber + ".png" );
                    // The comparison uses >= rather than >, so a layer written in the same
                    // timestamp tick as its thumbnail still counts as newer. A tie therefore
                    // forces a regeneration instead of leaving a stale thumbnail.
                    thumbnailsNeedUpdate_bool |=  layerFile.exists() && ( layerFile.lastModified() >= thumbnailFile.lastModified() );
                }

                // Check the main text file
                File pageTextFile = new File( directory , "text" + pageNumber + ".txt" );
                thumbnailsNeedUpdate_bool |= pageTextFile.exists() && ( pageTextFile.lastModified() >= thumbnailFile.lastModified() );

                // Check the main styles file
                File pageStyleFile = new File( directory , "text" + pageNumber + ".style" );
                thumbnailsNeedUpdate_bool |= pageStyleFile.exists() && ( pageStyleFile.lastModified() >= thumbnailFile.lastModified() );

                // Check the text boxes
                for ( int boxNumber = 1 ; thumbnailsNeedUpdate_bool == false && boxNumber > 0 ; ++boxNumber )
                {
                    File pageTextBoxFile = new File( directory , "text" + pageNumber + "_" + boxNumber + ".txt" );
                    // Only the .txt file decides whether box n exists. Its .style and .box files
                    // are checked only when that text file is present.
                    if ( pageTextBoxFile.exists() )
                    {
                        // Check the text box
                        thumbnailsNeedUpdate_bool |= pageTextBoxFile.exists() && ( pageTextBoxFile.lastModified() >= thumbnailFile.lastModified() );

                        // Check the styles of the box
                        File pageTextBoxStyleFile = new File( directory , "text" + pageNumber + "_" + boxNumber + ".style" );
                        thumbnailsNeedUpdate_bool |= pageTextBoxStyleFile.exists() && ( pageTextBoxStyleFile.lastModified() >= thumbnailFile.lastModified() );

                        // Check the position and size file of the box
                        File pageTextBoxBoxFile = new File (directory , "text" + pageNumber + "_" + boxNumber + ".box" );
                        thumbnailsNeedUpdate_bool |= pageTextBoxBoxFile.exists() && ( pageTextBoxBoxFile.lastModified() >= thumbnailFile.lastModified() );
                    }
                    else
                        boxNumber = -1; // No more text boxes
                }
            }
            else
            {
                // A thumbnail does not exist, it needs an update
                thumbnailsNeedUpdate_bool = true;
            }
        }

        return thumbnailsNeedUpdate_bool;
    }


    /**
     * A null text deletes "key<page>.txt", while an empty string writes a zero-length file. Both
     * cases return true.
     */
    public boolean writeKeywordsToFile( String text , int pageNumber )
    {
        /*
         * Write the not formatted text (String) to a specified file.
         *
         * pageNumber = the page to which write the text.
         * text = text contained in the file
         */

        // Compose the file to be written
        File textFile = new File( directory , "key" + pageNumber + ".txt" );

        if ( text != null )
        { // Write text to file

            try {
                // If write throws, close is never reached, and the catch only reports the error.
                FileWriter fw = new FileWriter(textFile);
                fw.write(text);
                fw.close();

                // text file has changed, customized paper is obsolete and is deleted
                // (it will be generated again next time it is used).
                if (
                                                                    launcherIconsAndWidgets == true
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                )
                {
                    File backgroundFile = new File ( directory , "custompaper" + pageNumber + ".png" );
                    if ( backgroundFile.exists() )
                        backgroundFile.delete() ;
                }
            }
            catch (IOException e)
            {
                Snack.makeText(
                        context,
                        context.getString( R.string.general_cannot_write_file_toast , textFile.getName() ) ,
                        Snack.Type.Error )
                        .show();
                return false;
            }
            catch (Exception e) {
                Snack.makeText(
                        context,
                        context.getString( R.string.general_cannot_write_file_toast , textFile.getName() ) ,
                        Snack.Type.Error )
                        .show();
                return false;
            }catch (Error e) {
                Snack.makeText(
                        context,
                        context.getString( R.string.general_cannot_write_file_toast , textFile.getName() ) ,
                        Snack.Type.Error )
                        .show();
                return false;
            }
        }
        else
        { // Delete the file (no text)

            if ( textFile.exists() )
                textFile.delete();
        }
        return true;
    }


    /**
     * Same rules as writeKeywordsToFile, but failures are only signalled by the false return.
     */
    public boolean writeKeywordsToFileNoSnack( String text , int pageNumber )
    {
        /*
         * Same as writeKeywordsToFile, but no snack is shown on failure.
         *
         * Write the not formatted text (String) to a specified file.
         *
         * pageNumber = the page to which write the text.
         * text = text contained in the file
         */

        // Compose the file to be written
        File textFile = new File( directory , "key" + pageNumber + ".txt" );

        if ( text != null )
        { // Write text to file

            try {
                FileWriter fw = new FileWriter(textFile);
                fw.write(text);
                fw.close();

                // text file has changed, customized paper is obsolete and is deleted
                // (it will be generated again next time it is used).
                if (
                                                                    launcherIconsAndWidgets == true
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                )
                {
                    File backgroundFile = new File ( directory , "custompaper" + pageNumber + ".png" );
                    if ( backgroundFile.exists() ) backgroundFile.delete() ;
                }
            }
            catch (Exception e)
            {
                // failed to write
                return false;
            }catch (Error e) {
                // failed to write
                return false;
            }
        }
        else
        { // Delete the file (no text)

            if ( textFile.exists() )
                textFile.delete();
        }
        return true;
    }

    /**
     * Lines are joined with "\n" and no trailing newline, so a file written by writeKeywordsToFile
     * reads back the same except for "\r" line ends. Returns null when the file is missing or
     * unreadable, and "" when the file is empty.
     */
    public String readKeywordsFromFile( int pageNumber )
    {
        /*
         * Read the keywords contained in a page.
         *
         * pageNumber = the page from which read the keywords.
         */

        File textFile = new File( directory , "key" + pageNumber + ".txt" );
        String text = null;
        if ( textFile.exists() )
        {
            try
            {
                StringBuilder stringBuilder = new StringBuilder( 1000 );
                BufferedReader bufferedReader = new BufferedReader( new FileReader(textFile) );
                String line = bufferedReader.readLine();
                if ( line != null )
                {
                    stringBuilder.append( line );
                    line = bufferedReader.readLine();
                    while ( line != null )
                    {
                        stringBuilder.append( "\n" );
                        stringBuilder.append( line );
                        line = bufferedReader.readLine();
                    }
                }
                bufferedReader.close();
                text = stringBuilder.toString() ;
            }
            catch (IOException e)
            {
                Snack.makeText(
                        context,
                        context.getString(R.string.general_cannot_read_file_toast, textFile.getName()),
                        Snack.Type.Error)
                        .show();
            }
            catch (Exception e)
            {
                Snack.makeText(
                        context,
                        context.getString(R.string.general_cannot_read_file_toast, textFile.getName()),
                        Snack.Type.Error)
                        .show();
            }catch (Error e) {
                Snack.makeText(
                        context,
                        context.getString(R.string.general_cannot_read_file_toast, textFile.getName()),
                        Snack.Type.Error)
                        .show();
            }
        }
        return text;
    }


    /**
     * Same result as readKeywordsFromFile, with failures giving null silently.
     */
    public String readKeywordsFromFileNoSnack( int pageNumber )
    {
        /*
         * Same as readKeywordsFromFile, but no snack is shown on failure.
         *
         * Read the keywords contained in a page.
         *
         * pageNumber = the page from which read the keywords.
         */

        File textFile = new File( directory , "key" + pageNumber + ".txt" );
        String text = null;
        if ( textFile.exists() )
        {
            try
            {
                StringBuilder stringBuilder = new StringBuilder( 1000 );
                BufferedReader bufferedReader = new BufferedReader( new FileReader(textFile) );
                String line = bufferedReader.readLine();
                if ( line != null )
                {
                    stringBuilder.append( line );
                    line = bufferedReader.readLine();
                    while ( line != null )
                    {
                        stringBuilder.append( "\n" );
                        stringBuilder.append( line );
                        line = bufferedReader.readLine();
                    }
                }
                bufferedReader.close();
                text = stringBuilder.toString() ;
            }
            catch (Exception e)
            {
                // failed to read file
            }catch (Error e) {
                // failed to read file
            }
        }
        return text;
    }

    /**
     * The file "uuid<page>.txt" holds the UUID on line 1 and the creation time in milliseconds on
     * line 2. A missing file is created with a fresh UUID and the current time. An unparsable
     * first line gives null and the file is left as it is.
     */
    public UUID getUUID( int pageNumber )
    {
        /*
         * Read the UUID of a page.
         * If there is no UUID file yet, a new UUID is generated and written together with the creation date.
         *
         * pageNumber = the page from which read the UUID.
         */

        UUID uuid = null;
        File metaFile = new File( directory , "uuid" + pageNumber + ".txt" );
        if ( metaFile.exists() )
        {
            try
            {
                BufferedReader bufferedReader = new BufferedReader( new FileReader( metaFile ) );
                String line = bufferedReader.readLine();
                if ( line != null )
                {
                    uuid = UUID.fromString( line );
                }
                bufferedReader.close();
            }
            catch (Exception e)
            {
            }catch (Error e) {
            }
        }
        else
        {
            uuid = UUID.randomUUID();
            long creationDate = System.currentTimeMillis() ;
            try {
                FileWriter fw = new FileWriter( metaFile );
                String uuidString = uuid.toString() ;
                fw.write( uuidString + "\n" );
                fw.write( creationDate + "\n" );
                fw.close();
            }
            catch (Exception e) {
            }catch (Error e) {
            }
        }
        return uuid;
    }

    /**
     * The fallback value is the notebook-wide creationDate. A missing or non-numeric second line
     * resets it to 0 before the check below, while a parse failure on line 1 leaves the field
     * default.
     */
    public long getCreationDate( int pageNumber )
    {
        /*
         * Read the creation date of a document.
         *
         * pageNumber = the page from which read the creation date.
         */

        long creationDate = this.creationDate ;
        File metaFile = new File( directory , "uuid" + pageNumber + ".txt" );
        if ( metaFile.exists() )
        {
            UUID uuid = null;
            try
            {
                BufferedReader bufferedReader = new BufferedReader( new FileReader( metaFile ) );
                String line = bufferedReader.readLine();
                if ( line != null )
                {
                    uuid = UUID.fromString( line );
                }
                line = bufferedReader.readLine();
                if ( line != null )
                {
                    creationDate = Long.parseLong( line );
                }
                else
                    creationDate = 0 ;
                bufferedReader.close();
            }
            catch (Exception e)
            {
            }catch (Error e) {
            }

            // If no creation date has been found,
            // the modification date of the file is used and written back together with the UUID.
            if ( creationDate == 0 )
            {
                if ( uuid == null ) // If not already
                {
                    uuid = UUID.randomUUID();
                }
                creationDate = metaFile.lastModified() ;
                try {
                    FileWriter fw = new FileWriter( metaFile );
                    String uuidString = uuid.toString() ;
                    fw.write( uuidString + "\n" );
                    fw.write( creationDate + "\n" );
                    fw.close();
                }
                catch (Exception e) {
                }catch (Error e) {
                }
            }
        }
        else
        {
            UUID uuid = UUID.randomUUID();
            creationDate = System.currentTimeMillis() ;
            try {
                FileWriter fw = new FileWriter( metaFile );
                String uuidString = uuid.toString() ;
                fw.write( uuidString + "\n" );
                fw.write( creationDate + "\n" );
                fw.close();
            }
            catch (Exception e) {
            }catch (Error e) {
            }
        }
        return creationDate;
    }

    /**
     * Combines getUUID and getCreationDate into a single read of "uuid<page>.txt", with the same
     * repair rules. Use it when both values are needed, to avoid a second write of the file.
     */
    public UUIDAndCreationDate getUUIDAndCreationDate(int pageNumber )
    {
        /*
         * Read the UUID and the creation date of a document.
         *
         * pageNumber = the page from which read the UUID and the creation date.
         */

        UUIDAndCreationDate uuidAndCreationDate = new UUIDAndCreationDate();
        uuidAndCreationDate.UUID = null ;
        uuidAndCreationDate.creationDate = creationDate ;
        File metaFile = new File( directory , "uuid" + pageNumber + ".txt" );
        if ( metaFile.exists() )
        {
            try
            {
                BufferedReader bufferedReader = new BufferedReader( new FileReader( metaFile ) );
                String line = bufferedReader.readLine();
                if ( line != null )
                {
                    uuidAndCreationDate.UUID = UUID.fromString( line );
                }
                line = bufferedReader.readLine();
                if ( line != null )
                {
                    uuidAndCreationDate.creationDate = Long.parseLong( line );
                }
                else
                    uuidAndCreationDate.creationDate = 0 ;
                bufferedReader.close();
            }
            catch (Exception e)
            {
            }catch (Error e) {
            }

            // If no creation date has been found,
            // the modification date of the file is used and written back together with the UUID.
            if ( uuidAndCreationDate.creationDate == 0 )
            {
                if ( uuidAndCreationDate.UUID == null ) // If not already
                {
                    uuidAndCreationDate.UUID = UUID.randomUUID();
                }
                uuidAndCreationDate.creationDate = metaFile.lastModified() ;
                try {
                    FileWriter fw = new FileWriter( metaFile );
                    String uuidString = uuidAndCreationDate.UUID.toString() ;
                    fw.write( uuidString + "\n" );
                    fw.write( uuidAndCreationDate.creationDate + "\n" );
                    fw.close();
                }
                catch (Exception e) {
                }catch (Error e) {
                }
            }
        }
        else
        {
            uuidAndCreationDate.UUID = UUID.randomUUID();
            uuidAndCreationDate.creationDate = System.currentTimeMillis() ;
            try {
                FileWriter fw = new FileWriter( metaFile );
                String uuidString = uuidAndCreationDate.UUID.toString() ;
                fw.write( uuidString + "\n" );
                fw.write( uuidAndCreationDate.creationDate + "\n" );
                fw.close();
            }
            catch (Exception e) {
            }catch (Error e) {
            }
        }
        return uuidAndCreationDate;
    }


    /**
     * Returns false when the source file is missing or any Throwable occurs during the copy. A
     * partial destination file may stay behind in that case.
     */
    private boolean copyGlobalEmptyBitmapFileToEmptyBitmapFile()
    {
        // Returns true if everything is OK

        File globalEmptyFile = new File ( appDirectory , "empty" + paperWidth + "_" + paperHeight + ".png" );
        File localEmptyFile = new File ( directory , "empty.png" );
        if ( !globalEmptyFile.exists() )
            return false ;
        // The file exists
        try
        {
            // From Android Q, android.os.FileUtils.copy is available. Older versions copy in 1 MB
            // chunks instead.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
            {
                InputStream fIS = new FileInputStream(globalEmptyFile);
                OutputStream fOS = new FileOutputStream(localEmptyFile);
                FileUtils.copy(fIS, fOS);
                fOS.flush();
                fOS.close();
                fIS.close();
            }
            else
            {
                byte b[] = new byte[ 1024 * 1024 ];
                BufferedInputStream bIS = new BufferedInputStream(new FileInputStream(globalEmptyFile));
                BufferedOutputStream bOS = new BufferedOutputStream(new FileOutputStream(localEmptyFile));
                // read returns -1 at end of stream. The loop also stops on 0, which a blocking
                // file stream does not return before the end.
                int l = bIS.read(b, 0, 1024 * 1024);
                while (l > 0) {
                    bOS.write(b, 0, l);
                    l = bIS.read(b, 0, 1024 * 1024);
                }
                bOS.flush();
                bOS.close();
                bIS.close();
            }
            return true ;
        }
        catch ( Exception e )
        {
            return false ;
        }
        catch ( Error e )
        {
            return false ;
        }
    }

    private boolean copyEmptyBitmapFileToGlobalEmptyBitmapFile()
    {
        // Returns true if everything is OK

        File localEmptyFile = new File ( directory , "empty.png" );
        File globalEmptyFile = new File ( appDirectory , "empty" + paperWidth + "_" + paperHeight + ".png" );
        if ( !localEmptyFile.exists() )
            return false ;
        // The file exists
        try
        {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
            {
                InputStream fIS = new FileInputStream(localEmptyFile);
                OutputStream fOS = new FileOutputStream(globalEmptyFile);
                FileUtils.copy(fIS, fOS);
                fOS.flush();
                fOS.close();
                fIS.close();
            }
            else
            {
                byte b[] = new byte[ 1024 * 1024 ];
                BufferedInputStream bIS = new BufferedInputStream(new FileInputStream(localEmptyFile));
                BufferedOutputStream bOS = new BufferedOutputStream(new FileOutputStream(globalEmptyFile));
                int l = bIS.read(b, 0, 1024 * 1024);
                while (l > 0) {
                    bOS.write(b, 0, l);
                    l = bIS.read(b, 0, 1024 * 1024);
                }
                bOS.flush();
                bOS.close();
                bIS.close();
            }
            return true ;
        }
        catch ( Exception e )
        {
            return false ;
        }
        catch ( Error e )
        {
            return false ;
        }
    }


    /**
     * Returns true right away when "empty.png" already has exactly paperWidth x paperHeight.
     * Otherwise it tries a cheaper copy from the app-wide "empty<W>_<H>.png" before drawing a new
     * transparent bitmap. On success, the new bitmap is also copied to the app-wide file.
     */
    public boolean createEmptyBitmapFile()
    {
        /*
         * Create or update (if the file has a wrong size) a transparent bitmap in the document directory.
         *
         * return false if the file cannot be written.
         */

        if ( paperWidth <= 0 || paperHeight <= 0 )
        {
            // Unknown sheet size
            return false ;
        }

        boolean regenerateEmptyBitmapFile = false ;

        // Check if the empty file already exists and has the right size,
        // otherwise it is re-created or copied from a global empty file.

        File emptyFile = new File ( directory , "empty.png" );
        if ( emptyFile.exists() )
        {
            // The file exists
            try
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds reads only the PNG header into outWidth and outHeight without
                // allocating pixels. This keeps the size check cheap even for large pages. An
                // unreadable file leaves outWidth at -1, so it fails the comparison.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile( emptyFile.getAbsolutePath() , options );
                if ( options.outWidth == paperWidth && options.outHeight == paperHeight )
                    regenerateEmptyBitmapFile = false;
                else
                    regenerateEmptyBitmapFile = true ;
            } catch (Exception e) {
                regenerateEmptyBitmapFile = true ;
            }
            catch (Error e)
            {
                regenerateEmptyBitmapFile = true ;
            }
        }
        else
        {
            // The file does not exist
            regenerateEmptyBitmapFile = true ;
        }

        if ( regenerateEmptyBitmapFile )
        {
            // The transparent bitmap may also exist in the global app directory
            // with the same size (in this case a simple copy of the file is enough and saves time).
            File globalEmptyFile = new File ( appDirectory , "empty" + paperWidth + "_" + paperHeight + ".png" );
            boolean globalEmptyFileExistsAndHasRightSize = false ;
            if ( globalEmptyFile.exists() )
            {
                // The file exists
                try
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(globalEmptyFile.getAbsolutePath(), options);
                    if ( options.outWidth == paperWidth && options.outHeight == paperHeight )
                        globalEmptyFileExistsAndHasRightSize = true;
                    else
                        globalEmptyFileExistsAndHasRightSize = false ;
                } catch (Exception e) {
                    globalEmptyFileExistsAndHasRightSize = false ;
                }
                catch (Error e)
                {
                    globalEmptyFileExistsAndHasRightSize = false ;
                }
            }
            else
            {
                // The file does not exist
                globalEmptyFileExistsAndHasRightSize = false ;
            }

            // When the app-wide file matches the size, the method returns whatever the copy
            // returns and never falls back to drawing. A failed copy therefore yields false, even
            // though the bitmap could have been drawn.
            if ( globalEmptyFileExistsAndHasRightSize )
            {
                // Simpler and faster copy

                regenerateEmptyBitmapFile = copyGlobalEmptyBitmapFileToEmptyBitmapFile() ;
                return regenerateEmptyBitmapFile;
            }
        }
        else
            return true ;

        Bitmap emptyBitmap ;
        try
        {
            // ARGB_8888 uses 4 bytes per pixel; for example, a 2000 x 3000 page needs about 24 MB.
            // An OutOfMemoryError here is turned into a false result rather than a crash.
            emptyBitmap = Bitmap.createBitmap(
                    paperWidth,
                    paperHeight,
                    Bitmap.Config.ARGB_8888
            );
        }
        catch ( OutOfMemoryError e )
        {
            return false ;
        }

        boolean ok = false ;
        if ( emptyBitmap != null )
        {
            try
            {
                Canvas canvas = new Canvas( emptyBitmap );
                // clearColor is a default Paint, and drawPaint fills the whole bitmap with it.
                // createBitmap already returns a bitmap of transparent pixels.
                canvas.drawPaint( clearColor );
                FileOutputStream emptyFileOS = new FileOutputStream( emptyFile );
                ok = emptyBitmap.compress( Bitmap.CompressFormat.PNG, 100, emptyFileOS );
                emptyFileOS.flush();
                emptyFileOS.close() ;
                // Also check if the copy to the global empty bitmap file is successful.
                ok &= copyEmptyBitmapFileToGlobalEmptyBitmapFile() ;
            } catch (Exception e) {
            }catch (Error e) {
            }
            // The bitmap is recycled in every path that reaches this point, including after a
            // caught exception, because it is never kept beyond this method.
            if ( emptyBitmap.isRecycled() == false )
                emptyBitmap.recycle();
        }

        return ok;
    }

    /**
     * The new layer is numberOfLayers + 1 on every page. The count is raised only after every page
     * has received its file. On failure, all files with that number are removed, so the count and
     * the files stay in step.
     */
    public boolean addLayer()
    {
        /*
         * Add the new layer to all pages.
         */

        if ( createEmptyBitmapFile() == false ) return false;

        boolean ok = true ;

        // Copy the transparent file to each page
        for ( int pageNumber = 1 ; ok && pageNumber <= numberOfPages ; pageNumber++ )
            ok &= copyEmptyBitmapFile( pageNumber , numberOfLayers + 1 ) ;

        if ( ok ) numberOfLayers++ ;
        else
        {
            // Remove the new layer files that were created
            for ( int pageNumber = 1 ; pageNumber <= numberOfPages ; pageNumber++ )
            {
                File layerFile = new File ( directory , "page" + pageNumber + "_" + ( numberOfLayers + 1 ) + ".png" );
                if ( layerFile.exists() == true )
                    layerFile.delete();
            }
        }

        return ok;
    }

    /**
     * Both layer numbers must lie in 1..numberOfLayers, or nothing is changed. Swapping a layer
     * with itself renames the file to the temp name and back again.
     */
    public boolean exchangeLayers( int layerATBE , int newLayer )
    {
        /*
         * Exchanges two layers on all pages.
         */

        if ( layerATBE < 1 || layerATBE > numberOfLayers || newLayer < 1 || newLayer > numberOfLayers )
            return false ;
        for ( int pageNumber = 1 ; pageNumber <= numberOfPages ; pageNumber++ )
        {
            File layerATBEFile ;
            if ( layerATBE == 1 )
                layerATBEFile = new File( directory , "page" + pageNumber + ".png" );
            else
                layerATBEFile = new File( directory , "page" + pageNumber + "_" + layerATBE + ".png" );

            File newLayerFile ;
            if ( newLayer == 1 )
                newLayerFile = new File( directory , "page" + pageNumber + ".png" );
            else
                newLayerFile = new File( directory , "page" + pageNumber + "_" + newLayer + ".png" );

            // "_0" is used as the swap slot because layer numbers start at 1, so it never clashes
            // with a real layer file. The three renames go A to temp, B to A, then temp to B. If a
            // layer file is missing, its partner just takes its name and the swap turns into a
            // move.
            File tempFile = new File( directory , "page" + pageNumber + "_0.png" );

            // The results of renameTo are ignored. If a rename fails partway, the page may be left
            // with a "_0" file and the method still returns true.
            if ( layerATBEFile.exists() ) layerATBEFile.renameTo( tempFile );
            if ( newLayerFile.exists() ) newLayerFile.renameTo( layerATBEFile );
            if ( tempFile.exists() ) tempFile.renameTo( newLayerFile );

            // delete the thumbnail
            File pageThumbnailFile = new File ( directory , "thumbnail" + pageNumber + ".png" );
            if ( pageThumbnailFile.exists() ) pageThumbnailFile.delete();
        }
        // delete the document thumbnail
        File thumbnailFile = new File ( directory , "thumbnail.png" );
        if ( thumbnailFile.exists() ) thumbnailFile.delete();
        // The method always returns true after the range check, whatever the renames did. The page
        // thumbnails and the document thumbnail are deleted so that they get rebuilt in the new
        // layer order.
        return true;
    }


    public boolean exchangeLayers( int pageNumber , int layerATBE , int newLayer )
    {
        /*
         * Exchanges two layers on one page.
         */

        if ( pageNumber < 1 || pageNumber > numberOfPages )
            return false ;
        if ( layerATBE < 1 || layerATBE > numberOfLayers || newLayer < 1 || newLayer > numberOfLayers )
            return false ;

        File layerATBEFile ;
        if ( layerATBE == 1 )
            layerATBEFile = new File( directory , "page" + pageNumber + ".png" );
        else
            layerATBEFile = new File( directory , "page" + pageNumber + "_" + layerATBE + ".png" );

        File newLayerFile ;
        if ( newLayer == 1 )
            newLayerFile = new File( directory , "page" + pageNumber + ".png" );
        else
            newLayerFile = new File( directory , "page" + pageNumber + "_" + newLayer + ".png" );

        File tempFile = new File( directory , "page" + pageNumber + "_0.png" );

        if ( layerATBEFile.exists() ) layerATBEFile.renameTo( tempFile );
        if ( newLayerFile.exists() ) newLayerFile.renameTo( layerATBEFile );
        if ( tempFile.exists() ) tempFile.renameTo( newLayerFile );

        // delete the thumbnail
        File pageThumbnailFile = new File ( directory , "thumbnail" + pageNumber + ".png" );
        if ( pageThumbnailFile.exists() ) pageThumbnailFile.delete();
        // Only page 1 affects the document thumbnail, so that file is deleted only when page 1
        // changes.
        if ( pageNumber == 1 )
        {
            // delete the document thumbnail
            File thumbnailFile = new File ( directory , "thumbnail.png" );
            if ( thumbnailFile.exists() ) thumbnailFile.delete();
        }
        return true;
    }


    /**
     * The same bitmapA and bitmapB are reused for every page, which caps memory at two page-sized
     * ARGB_8888 bitmaps whatever the page count. mergedLayer and emptyLayer are passed straight
     * through and can name any layers.
     */
    public boolean mergeLayers( int layerA , int layerB , int mergedLayer , int emptyLayer )
    {
        /*
         * Merges two layers in the first, and empties the second.
         */

        if ( paperWidth <= 0 || paperHeight <= 0 ) return false ;

        if ( createEmptyBitmapFile() == false ) return false;

        Bitmap bitmapA = null ;
        Bitmap bitmapB = null;
        try
        {
            bitmapA = Bitmap.createBitmap(
                    paperWidth,
                    paperHeight,
                    Bitmap.Config.ARGB_8888
            );
            if (null == bitmapA) return false;

            bitmapB = Bitmap.createBitmap(
                    paperWidth,
                    paperHeight,
                    Bitmap.Config.ARGB_8888
            );
            if (null == bitmapB)
            {
                if ( bitmapA.isRecycled() == false ) bitmapA.recycle();
                return false;
            }
        }
        catch ( OutOfMemoryError e )
        {
            return false ;
        }

        boolean ok = true ;
        try
        {
            for ( int pageNumber = 1 ; ok && pageNumber <= numberOfPages ; pageNumber++ )
            {
                // Read the layers to be merged
                ok &= readBitmapFromFile( bitmapA , pageNumber , layerA , true )
                        && readBitmapFromFile( bitmapB , pageNumber , layerB , true );

                if ( ok )
                {
                    // Merge the second to the first
                    Canvas canvas = new Canvas( bitmapA );
                    // A null source rect means the whole of bitmapB. Drawing with a null Paint
                    // composites B over A with normal alpha blending, so A shows through wherever
                    // B is transparent.
                    canvas.drawBitmap( bitmapB, null, new Rect(0, 0, paperWidth, paperHeight), null);

                    // Write the merged layer
                    boolean okMerge = writeBitmapToFile( bitmapA , pageNumber , mergedLayer , false );

                    // Empty the second layer
                    okMerge &= copyEmptyBitmapFile( pageNumber , emptyLayer ) ;

                    ok &= okMerge ;
                }
            }
        }
        catch ( OutOfMemoryError e )
        {
            return false ;
        }

        if ( bitmapA.isRecycled() == false ) bitmapA.recycle();
        if ( bitmapB.isRecycled() == false ) bitmapB.recycle();

        return ok;
    }

    /**
     * Works like the all-pages version but on one page; pageNumber is not range-checked here.
     */
    public boolean mergeLayers( int pageNumber , int layerA , int layerB , int mergedLayer , int emptyLayer )
    {
        /*
         * Merges two layers of one page in the first, and empties the second.
         */

        if ( paperWidth <= 0 || paperHeight <= 0 ) return false ;

        if ( createEmptyBitmapFile() == false ) return false;

        Bitmap bitmapA = null ;
        Bitmap bitmapB = null;
        try
        {
            bitmapA = Bitmap.createBitmap(
                    paperWidth,
                    paperHeight,
                    Bitmap.Config.ARGB_8888
            );
            if (null == bitmapA) return false;

            bitmapB = Bitmap.createBitmap(
                    paperWidth,
                    paperHeight,
                    Bitmap.Config.ARGB_8888
            );
            if (null == bitmapB)
            {
                if ( bitmapA.isRecycled() == false ) bitmapA.recycle();
                return false;
            }
        }
        catch ( OutOfMemoryError e )
        {
            return false ;
        }

        boolean ok = true ;
        try
        {
            // Read the layers to be merged
            ok &= readBitmapFromFile( bitmapA , pageNumber , layerA , true )
                    && readBitmapFromFile( bitmapB , pageNumber , layerB , true );

            if ( ok )
            {
                // Merge the second to the first
                Canvas canvas = new Canvas( bitmapA );
                canvas.drawBitmap( bitmapB, null, new Rect(0, 0, paperWidth, paperHeight), null);

                // Write the merged layer
                boolean okMerge = writeBitmapToFile( bitmapA , pageNumber , mergedLayer , false );

                // Empty the second layer
                okMerge &= copyEmptyBitmapFile( pageNumber , emptyLayer ) ;

                ok &= okMerge ;
            }
        }
        catch ( OutOfMemoryError e )
        {
            return false ;
        }

        if ( bitmapA.isRecycled() == false ) bitmapA.recycle();
        if ( bitmapB.isRecycled() == false ) bitmapB.recycle();

        return ok;
    }

    /**
     * Only the highest-numbered layer is removed, and never layer 1, since its file is
     * "page<p>.png" and the guard keeps at least one layer.
     */
    public boolean removeLayer()
    {
        /*
         * Remove the last layer.
         * At least one layer is always kept.
         */

        if ( numberOfLayers > 1 )
        {
            modified = true ;

            // Remove the layer from all pages
            for ( int pageNumber = 1 ; pageNumber <= numberOfPages ; pageNumber++ )
            {
                // This uses the "_<l>" name, which is valid because numberOfLayers is at least 2
                // inside this branch.
                File layerFile = new File( directory , "page" + pageNumber + "_" + numberOfLayers + ".png" );
                if ( layerFile.exists() ) layerFile.delete();
                // delete the thumbnail
                File thumbnailFile = new File ( directory , "thumbnail" + pageNumber + ".png" );
                if ( thumbnailFile.exists() ) thumbnailFile.delete();
            }
            // delete the document thumbnail
            File thumbnailFile = new File ( directory , "thumbnail.png" );
            if ( thumbnailFile.exists() ) thumbnailFile.delete();

            numberOfLayers--;

            // Focus is clamped to the last remaining layer.
            if ( layerInFocus > numberOfLayers ) layerInFocus = numberOfLayers ;
            // textLayer may be one above the layer count, a slot that lies above all bitmap
            // layers. It is clamped to that slot, not to the last layer.
            if ( textLayer > ( numberOfLayers + 1 ) ) textLayer = ( numberOfLayers + 1 ) ;

            return true;
        }
        else
            return false ;
    }

    /**
     * At most 8 pages are allowed. The new page is numberOfPages + 1 and receives one empty bitmap
     * per layer. The page count is raised only when every layer file was written.
     */
    public boolean addPage()
    {
        /*
         * Add the new page.
         */

        // At most 8 pages
        if ( numberOfPages >= 8 )
            return false ;

        if (createEmptyBitmapFile() == false) return false;

        modified = true ;

        boolean ok = true;

        // Copy the transparent file to each layer of the new page
        for (int pageNumber = numberOfPages + 1, layerNumber = 1; ok && layerNumber <= numberOfLayers; layerNumber++)
            ok &= copyEmptyBitmapFile(pageNumber, layerNumber);

        if (ok)
        {
            // This affects only the existing pages; the new page's number is not counted yet.
            if (
                                                                launcherIconsAndWidgets == true
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            )
                // Delete any customized paper that is present
                for ( int pageNumber = 1 ; pageNumber <= numberOfPages ; pageNumber++ )
                {
                    File backgroundFile = new File ( directory , "custompaper" + pageNumber + ".png" );
                    if ( backgroundFile.exists() ) backgroundFile.delete() ;
                }
            numberOfPages++;
            hasAtLeastOnePage = true;
            // The first page added to an empty notebook takes focus. Later pages leave pageInFocus
            // as it is.
            if ( numberOfPages == 1 )
                pageInFocus = 1 ;
        }
        else
        {
            // Remove the layer files of the new page that were created
            for (int layerNumber = 1; layerNumber <= numberOfLayers; layerNumber++)
            {
                File layerFile;
                if (layerNumber == 1)
                    layerFile = new File(directory, "page" + (numberOfPages + 1) + ".png");
                else
                    layerFile = new File(directory, "page" + (numberOfPages + 1) + "_" + layerNumber + ".png");
                if (layerFile.exists() == true)
                    layerFile.delete();
            }
            // delete the thumbnail
            File thumbnailFile = new File ( directory , "thumbnail" + ( numberOfPages + 1 ) + ".png" );
            if ( thumbnailFile.exists() ) thumbnailFile.delete();
        }

        return ok;
    }

	//add a fake page at the end of the notebook
	//returns true if successful
	public boolean addFakePage(){
		//do not add pages beyond the maximum number of pages
		if(numberOfPages >= 8)
			return false;
		//do nothing if the paper size is not known
		if((paperWidth <= 0) || (paperHeight <= 0))
			return false;
		//the success of the method is kept in a flag
		boolean writeSuccess = true;
		// The loop condition stops at the first failed layer, so later layers of the new page are
		// never attempted once one write fails.
		for(int i = 1; (writeSuccess && (i <=  numberOfLayers)); i++){
			writeSuccess &= writeFakeBitmapToFile(numberOfPages + 1, i);
		}
		//if it failed, then delete the files already written
		if(!writeSuccess){
			// Cleanup walks every layer, not only those written, because the write loop may have
			// stopped partway; missing files are skipped by the exists check.
			for(int i = 1; i <= numberOfLayers; i++){
				File doomedFile;
				if(i == 1)
					doomedFile = new File(directory, "page" + (numberOfPages + 1) + ".png");
				else
					doomedFile = new File(directory, "page" + (numberOfPages + 1) + "_" + i + ".png");
				if(doomedFile.exists())
					doomedFile.delete();
			}
		}
		else{
			//On Android 4.4+ with launcher icons and widgets: delete the custompaper#.png files of all pages
			if(launcherIconsAndWidgets && (Build.VERSION.SDK_INT >= 19)){
				// This runs only after every layer was written, and it covers the pages that
				// existed before the new one, which at this point are still 1..numberOfPages.
				for (int i = 1; i <= numberOfPages; i++){
					File customPaperFile = new File(directory, "custompaper" + i + ".png");
					if (customPaperFile.exists())
						customPaperFile.delete();
				}
			}
			// The count is raised only after all layer files exist, so a failed add leaves
			// numberOfPages and the focus unchanged.
			numberOfPages++;
			hasAtLeastOnePage = true;
			//if it the first page, move focus to page 1
			if(numberOfPages == 1)
				pageInFocus = 1;
		}
		return writeSuccess;
	}
	
	//add a number of new empty pages at the end of the notebook
	//returns true if successful
	public boolean addPages(int numPages){
		//do not add pages beyond the maximum number of pages
		if((numberOfPages + numPages) > 8)
			return false;
		//create an empty file
		if(!createEmptyBitmapFile())
			return false;
		//then copy it for the number of additional pages
		//the success of the method is kept in a flag
		boolean writeSuccess = true;
		// The first new page is written on its own, before the counter moves. The new page number
		// is numberOfPages + 1, with layer 1 as "pageN.png" and layer j > 1 as "pageN_j.png".
		for(int j = 1; (writeSuccess && (j <=  numberOfLayers)); j++){
			writeSuccess &= copyEmptyBitmapFile(numberOfPages + 1, j);
		}
		//if it failed, then delete the the newly created files
		if(!writeSuccess){
			// Rollback covers all layers, and also the thumbnail of that page number, in case one
			// was left there.
			for(int j = 1; j <= numberOfLayers; j++){
				File doomedFile;
				if(j == 1)
					doomedFile = new File(directory, "page" + (numberOfPages + 1) + ".png");
				else
					doomedFile = new File(directory, "page" + (numberOfPages + 1) + "_" + j + ".png");
				if(doomedFile.exists())
					doomedFile.delete();
			}
			//and the thumbnail of the page
			File doomedThumbnail = new File(directory, "thumbnail" + (numberOfPages + 1) + ".png");
			if(doomedThumbnail.exists())
				doomedThumbnail.delete();
		}
		else{
			//On Android 4.4+ with launcher icons and widgets: delete the custompaper#.png files of all pages
			if(launcherIconsAndWidgets && (Build.VERSION.SDK_INT >= 19)){
				// The custom paper files are cleared for the pages that existed before, because
				// the counter has not been raised yet.
				for (int i = 1; i <= numberOfPages; i++){
					File customPaperFile = new File(directory, "custompaper" + i + ".png");
					if (customPaperFile.exists())
						customPaperFile.delete();
				}
			}
			// The counter is raised for the first new page before the rest are copied. That is why
			// the loop below uses numberOfPages + i. For example, with 3 pages and numPages = 3,
			// page 4 is written first, the counter becomes 4, and the loop writes pages 5 and 6 (i
			// = 1, 2).
			numberOfPages++;
			hasAtLeastOnePage = true;
			//if it the first page, move focus to page 1
			if(numberOfPages == 1)
				pageInFocus = 1;
			//and copy of the same empty bitmap file for the rest of the pages
			if(numPages > 1){
				// The outer and inner conditions both check writeSuccess, so copying stops at the
				// first failed layer of any page.
				for(int i = 1; (writeSuccess && (i <  numPages)); i++){
					for(int j = 1; (writeSuccess && (j <=  numberOfLayers)); j++){
						writeSuccess &= copyEmptyBitmapFile(numberOfPages + i, j);
					}
				}
				//if it failed, then delete the the newly created files
				if(!writeSuccess){
					// Only the extra pages are rolled back here. The first new page stays and
					// stays counted, so on a partial failure the method returns false even though
					// one page was added.
					for(int i = 1; i < numPages; i++){
						for(int j = 1; j <= numberOfLayers; j++){
							File doomedFile;
							if(j == 1)
								doomedFile = new File(directory, "page" + (numberOfPages + i) + ".png");
							else
								doomedFile = new File(directory, "page" + (numberOfPages + i) + "_" + j + ".png");
							if(doomedFile.exists())
								doomedFile.delete();
						}
						//and the thumbnail of the page
						File doomedThumbnail = new File(directory, "thumbnail" + (numberOfPages + i) + ".png");
						if(doomedThumbnail.exists())
							doomedThumbnail.delete();
					}
				}
				else
					numberOfPages += (numPages - 1);
			}
		}
		return writeSuccess;
	}

	//deletes one page
	//returns true if successful
	public boolean deletePage(int pageToBeRemoved){
		//the page has to exist
		if((pageToBeRemoved < 1) || (pageToBeRemoved > numberOfPages))
			return false;
		// The modified flag is set before any file is touched, so it stays set even if a rename
		// later fails.
		modified = true;
		for(int i = 1; i <=  numberOfLayers; i++){
			File existingFile, newFile;
			if(i == 1)
				existingFile = new File(directory, "page" + pageToBeRemoved + ".png");
			else
				existingFile = new File(directory, "page" + pageToBeRemoved + "_" + i + ".png");
			// The deleted page's file is removed first, which frees its name for the shift that
			// follows.
			if(existingFile.exists())
				existingFile.delete();

			// Pages are renamed in ascending order, so each target name p-1 has already been
			// vacated by the previous step. Going descending would rename onto files that still
			// exist.
			for(int p = pageToBeRemoved + 1; p <= numberOfPages; p++){
				if(i == 1)
					existingFile = new File(directory, "page" + p + ".png");
				else
					existingFile = new File(directory, "page" + p + "_" + i + ".png");
				if(i == 1)
					newFile = new File(directory, "page" + (p-1) + ".png");
				else
					newFile = new File(directory, "page" + (p-1) + "_" + i + ".png");
				if(existingFile.exists())
					existingFile.renameTo(newFile);
			}
		}
		//tries to delete the thumbnail
		File existingFile = new File(directory, "thumbnail" + pageToBeRemoved + ".png");
		if(existingFile.exists())
			existingFile.delete();
		//rewrite the thumbnails for the remaining pages: when the page number is lower than the requested
		//page to be removed, that file remains the same. But when the number is higher, the file is supposed
		//to have one less value
		File newFile;
		// The same ascending shift is used for thumbnails. Page numbers below the removed page
		// keep their names.
		for(int p = pageToBeRemoved + 1; p <= numberOfPages; p++){
			existingFile = new File(directory, "thumbnail" + p + ".png");
			newFile = new File(directory, "thumbnail" + (p-1) + ".png");
			if(existingFile.exists())
				existingFile.renameTo(newFile);
		}
		//if the first page is deleted, also delete the notebook thumbnail
		if(pageToBeRemoved == 1){
			// The notebook thumbnail appears to come from page 1, so it is dropped whenever page 1
			// changes.
			existingFile = new File(directory, "thumbnail.png");
			if(existingFile.exists())
				existingFile.delete();
		}

		//deletes the text file of the page and its numbered files, stopping at the first missing number
		File textFile = new File(directory, "text" + pageToBeRemoved + ".txt");
		if(textFile.exists())
			textFile.delete();
		// Numbered text files are handled only from _1 upward until the first missing number. A
		// file after a gap, such as _3 when _2 is absent, is neither deleted nor renamed.
		int layer = 1;
		while(layer > 0){
			textFile = new File(directory, "text" + pageToBeRemoved + "_" + layer + ".txt");
			if(textFile.exists()){
				textFile.delete();
				layer++;
			}
			else{
				layer = -1;
			}
		}
		//renames them
		for(int p = pageToBeRemoved + 1; p <= numberOfPages; p++){
			existingFile = new File(directory, "text" + p + ".txt");
			newFile = new File(directory, "text" + (p-1) + ".txt");
			if(existingFile.exists())
				existingFile.renameTo(newFile);
			// Each page's numbered files are shifted independently. Any numbered file left behind
			// at the old number would then be picked up as belonging to the page that takes that
			// number.
			layer = 1;
			while(layer > 0){
				existingFile = new File(directory, "text" + p + "_" + layer + ".txt");
				newFile = new File(directory, "text" + (p-1) + "_" + layer + ".txt");
				if(existingFile.exists()){
					existingFile.renameTo(newFile);
					layer++;
				}
				else{
					layer = -1;
				}
			}
		}
		//deletes the style files of the text
		File styleFile = new File(directory, "text" + pageToBeRemoved + ".style");
		if(styleFile.exists())
			styleFile.delete();
		layer = 1;
		while(layer > 0){
			styleFile = new File(directory, "text" + pageToBeRemoved + "_" + layer + ".style");
			if(styleFile.exists()){
				styleFile.delete();
				layer++;
			}
			else{
				layer = -1;
			}
		}
		//renames them
		for(int p = pageToBeRemoved + 1; p <= numberOfPages; p++){
			existingFile = new File(directory, "text" + p + ".style");
			newFile = new File(directory, "text" + (p-1) + ".style");
			if(existingFile.exists())
				existingFile.renameTo(newFile);
			layer = 1;
			while(layer > 0){
				existingFile = new File(directory, "text" + p + "_" + layer + ".style");
				newFile = new File(directory, "text" + (p-1) + "_" + layer + ".style");
				if(existingFile.exists()){
					existingFile.renameTo(newFile);
					layer++;
				}
				else{
					layer = -1;
				}
			}
		}
		//deletes the text box files
		layer = 1;
		// Box files exist only in numbered form, starting at _1, so there is no unnumbered file to
		// delete.
		while(layer > 0){
			File textBoxParameterFile = new File(directory, "text" + pageToBeRemoved + "_" + layer + ".box");
			if(textBoxParameterFile.exists()){
				textBoxParameterFile.delete();
				layer++;
			}
			else{
				layer = -1;
			}
		}
		//renames them
		for(int p = pageToBeRemoved + 1; p <= numberOfPages; p++){
			layer = 1;
			while(layer > 0){
				File textBoxParameterFile = new File(directory, "text" + p + "_" + layer + ".box");
				File textBoxParameterFileNew = new File(directory, "text" + (p-1) + "_" + layer + ".box");
				if(textBoxParameterFile.exists()){
					textBoxParameterFile.renameTo(textBoxParameterFileNew);
					layer++;
				}
				else{
					layer = -1;
				}
			}
		}
		//delete the key file of the page
		File keyFile = new File(directory, "key" + pageToBeRemoved + ".txt");
		if(keyFile.exists())
			keyFile.delete();
		//renames them
		for(int p = pageToBeRemoved + 1; p <= numberOfPages; p++){
			existingFile = new File(directory, "key" + p + ".txt");
			newFile = new File(directory, "key" + (p-1) + ".txt");
			if(existingFile.exists())
				existingFile.renameTo(newFile);
		}
		//delete the UUID file of the page
		File uuidFile = new File(directory, "uuid" + pageToBeRemoved + ".txt");
		if(uuidFile.exists())
			uuidFile.delete();
		//renames them
		for(int p = pageToBeRemoved + 1; p <= numberOfPages; p++){
			existingFile = new File(directory, "uuid" + p + ".txt");
			newFile = new File(directory, "uuid" + (p-1) + ".txt");
			if(existingFile.exists())
				existingFile.renameTo(newFile);
		}
		//On Android 4.4+ with launcher icons and widgets: delete the custompaper#.png files of all pages
		if(launcherIconsAndWidgets && (Build.VERSION.SDK_INT >= 19)){
			// Custom paper files are cleared for every page, because every page after the removed
			// one changes its number.
			for (int i = 1; i <= numberOfPages; i++){
				File customPaperFile = new File(directory, "custompaper" + i + ".png");
				if (customPaperFile.exists())
					customPaperFile.delete();
			}
		}

		// When the last page is removed, the count becomes 0 and the focus below is clamped to 0.
		numberOfPages--;
		if(numberOfPages > 0){
			hasAtLeastOnePage = true;
		}
		else{
			hasAtLeastOnePage = false;
		}
		// The focus is clamped only when it falls past the new end. A focus page after the removed
		// page keeps its number and so now refers to the following page.
		if(pageInFocus > numberOfPages)
			pageInFocus = numberOfPages;
		return true;
	}

	//moves one page to another position in the notebook
	//returns true if successful
	public boolean movePage(int pageToBeMoved, int moveToPosition){
		//both positions have to be existing pages
		if((pageToBeMoved < 1) || (pageToBeMoved > numberOfPages) || (moveToPosition < 1) || (moveToPosition > numberOfPages))
			return false;
		//moves them: first the 'paper'
		//three steps: rename the files of 'pageToBeMoved' to the temporary page 0, shift the intermediate files,
		//then rename the temporary files to 'moveToPosition'
		modified = true;
		// Page number 0 is the temporary slot, which is valid because real pages start at 1. A
		// leftover "page0" file from an earlier interrupted move would be overwritten or block the
		// rename here.
		for(int i = 1; i <=  numberOfLayers; i++){
			File existingFile, newFile, temporaryFile;
			if(i == 1)
				existingFile = new File(directory, "page" + pageToBeMoved + ".png");
			else
				existingFile = new File(directory, "page" + pageToBeMoved + "_" + i + ".png");
			// The temporary name follows the same layer rule as real pages: no suffix for layer 1,
			// and "_i" for other layers.
			if(i == 1)
				temporaryFile = new File(directory, "page0.png");
			else
				temporaryFile = new File(directory, "page0_" + i + ".png");
			if(existingFile.exists())
				existingFile.renameTo(temporaryFile);
			//if it moved forward
			if(pageToBeMoved < moveToPosition){
				// When moving forward, ascending order shifts each page down one into the name
				// just vacated. For example, moving 2 to 5 renames 3→2, 4→3, 5→4, then 0→5.
				for(int p = pageToBeMoved + 1; p <= moveToPosition; p++){
					if(i == 1)
						existingFile = new File(directory, "page" + p + ".png");
					else
						existingFile = new File(directory, "page" + p + "_" + i + ".png");
					if(i == 1)
						newFile = new File(directory, "page" + (p-1) + ".png");
					else
						newFile = new File(directory, "page" + (p-1) + "_" + i + ".png");
					if(existingFile.exists())
						existingFile.renameTo(newFile);

				}
			}	//else, if it moved backwards
			else if(pageToBeMoved > moveToPosition){
				// When moving backward, descending order is needed for the same reason. For
				// example, moving 5 to 2 renames 4→5, 3→4, 2→3, then 0→2.
				for(int p = pageToBeMoved - 1; p >= moveToPosition; p--){
					if(i == 1)
						existingFile = new File(directory, "page" + p + ".png");
					else
						existingFile = new File(directory, "page" + p + "_" + i + ".png");
					if(i == 1)
						newFile = new File(directory, "page" + (p+1) + ".png");
					else
						newFile = new File(directory, "page" + (p+1) + "_" + i + ".png");
					if(existingFile.exists())
						existingFile.renameTo(newFile);
				}
			}
			//now move the file from the temporary location to the 'moveToPosition' location
			if(i == 1)
				existingFile = new File(directory, "page" + moveToPosition + ".png");
			else
				existingFile = new File(directory, "page" + moveToPosition + "_" + i + ".png");
			// The temporary file is placed last, after the shift has freed the moveToPosition
			// name.
			if(temporaryFile.exists())
				temporaryFile.renameTo(existingFile);
		}
		//then the thumbnails, in the same three steps
		File existingFile, newFile, temporaryFile;
		// Thumbnails go through the same three steps with "thumbnail0.png" as the temporary slot.
		existingFile = new File(directory, "thumbnail" + pageToBeMoved + ".png");
		temporaryFile = new File(directory, "thumbnail0.png");
		if(existingFile.exists())
			existingFile.renameTo(temporaryFile);
		//if it moved forward
		if(pageToBeMoved < moveToPosition){
			for(int p = pageToBeMoved + 1; p <= moveToPosition; p++){
				existingFile = new File(directory, "thumbnail" + p + ".png");
				newFile = new File(directory, "thumbnail" + (p-1) + ".png");
				if(existingFile.exists())
					existingFile.renameTo(newFile);
			}
		}	//else, if it moved backwards
		else if(pageToBeMoved > moveToPosition){
			for(int p = pageToBeMoved - 1; p >= moveToPosition; p--){
				existingFile = new File(directory, "thumbnail" + p + ".png");
				newFile = new File(directory, "thumbnail" + (p+1) + ".png");
				if(existingFile.exists())
					existingFile.renameTo(newFile);
			}
		}
		//now move the file from the temporary location to the 'moveToPosition' location
		existingFile = new File(directory, "thumbnail" + moveToPosition + ".png");
		if(temporaryFile.exists())
			temporaryFile.renameTo(existingFile);
		//if the first page changes, delete the notebook thumbnail
		if((pageToBeMoved == 1) || (moveToPosition == 1)){
			existingFile = new File(directory, "thumbnail.png");
			if(existingFile.exists())
				existingFile.delete();
		}
		//then the text
		File existingTextFile, newTextFile;
		// For text, the unnumbered file and every numbered file up to the first gap are parked
		// under page 0. The "text0" names must be free for this to work.
		File temporaryTextFile = new File(directory, "text" + 0 + ".txt");
		existingTextFile = new File(directory, "text" + pageToBeMoved  + ".txt");
		if(existingTextFile.exists())
			existingTextFile.renameTo(temporaryTextFile);
		//and its numbered files, stopping at the first missing number
		int layer = 1;
		while(layer > 0){
			existingTextFile = new File(directory, "text" + pageToBeMoved + "_" + layer + ".txt");
			newTextFile = new File(directory, "text" + 0 + "_" + layer + ".txt");
			if(existingTextFile.exists()){
				existingTextFile.renameTo(newTextFile);
				layer++;
			}
			else{
				layer = -1;
			}
		}
		// When pageToBeMoved equals moveToPosition, neither shift branch runs, and the parked
		// files go straight back to their original names.
		if(pageToBeMoved < moveToPosition){
			for(int p = pageToBeMoved + 1; p <= moveToPosition; p++){
				existingTextFile = new File(directory, "text" + p + ".txt");
				newTextFile = new File(directory, "text" + (p-1) + ".txt");
				if(existingTextFile.exists())
					existingTextFile.renameTo(newTextFile);
				layer = 1;
				while(layer > 0){
					existingTextFile = new File(directory, "text" + p + "_" + layer + ".txt");
					newTextFile = new File(directory, "text" + (p-1) + "_" + layer + ".txt");
					if(existingTextFile.exists()){
						existingTextFile.renameTo(newTextFile);
						layer++;
					}
					else{
						layer = -1;
					}
				}
			}
		}	//else, if it moved backwards
		else if (pageToBeMoved > moveToPosition){
			for(int p = pageToBeMoved - 1; p >= moveToPosition; p--){
				existingTextFile = new File(directory, "text" + p + ".txt");
				newTextFile = new File(directory, "text" + (p+1) + ".txt");
				if(existingTextFile.exists())
					existingTextFile.renameTo(newTextFile);
				layer = 1;
				while(layer > 0){
					existingTextFile = new File(directory, "text" + p + "_" + layer + ".txt");
					newTextFile = new File(directory, "text" + (p+1) + "_" + layer + ".txt");
					if(existingTextFile.exists()){
						existingTextFile.renameTo(newTextFile);
						layer++;
					}
					else{
						layer = -1;
					}
				}
			}
		}
		//now move the file from the temporary location to the 'moveToPosition' location
		existingTextFile = new File(directory, "text" + moveToPosition + ".txt");
		if(temporaryTextFile.exists())
			temporaryTextFile.renameTo(existingTextFile);
		//and its numbered files
		layer = 1;
		// The parked numbered files are restored until the first missing number, which matches the
		// count that was parked above.
		while(layer > 0){
			existingTextFile = new File(directory, "text" + 0 + "_" + layer + ".txt");
			newTextFile = new File(directory, "text" + moveToPosition + "_" + layer + ".txt");
			if(existingTextFile.exists()){
				existingTextFile.renameTo(newTextFile);
				layer++;
			}
			else{
				layer = -1;
			}
		}
		//and the style of the text
		File temporaryStyleFile = new File(directory, "text" + 0 + ".style");
		existingTextFile = new File(directory, "text" + pageToBeMoved + ".style");
		if(existingTextFile.exists())
			existingTextFile.renameTo(temporaryStyleFile);
		layer = 1;
		while(layer > 0){
			existingTextFile = new File(directory, "text" + pageToBeMoved + "_" + layer + ".style");
			newTextFile = new File(directory, "text" + 0 + "_" + layer + ".style");
			if(existingTextFile.exists()){
				existingTextFile.renameTo(newTextFile);
				layer++;
			}
			else{
				layer = -1;
			}
		}
		if(pageToBeMoved < moveToPosition){
			for(int p = pageToBeMoved + 1; p <= moveToPosition; p++){
				existingTextFile = new File(directory, "text" + p + ".style");
				newTextFile = new File(directory, "text" + (p-1) + ".style");
				if(existingTextFile.exists())
					existingTextFile.renameTo(newTextFile);
				layer = 1;
				while(layer > 0){
					existingTextFile = new File(directory, "text" + p + "_" + layer + ".style");
					newTextFile = new File(directory, "text" + (p-1) + "_" + layer + ".style");
					if(existingTextFile.exists()){
						existingTextFile.renameTo(newTextFile);
						layer++;
					}
					else{
						layer = -1;
					}
				}
			}
		}	//else, if it moved backwards
		else if (pageToBeMoved > moveToPosition){
			for(int p = pageToBeMoved - 1; p >= moveToPosition; p--){
				existingTextFile = new File(directory, "text" + p + ".style");
				newTextFile = new File(directory, "text" + (p+1) + ".style");
				if(existingTextFile.exists())
					existingTextFile.renameTo(newTextFile);
				layer = 1;
				while(layer > 0){
					existingTextFile = new File(directory, "text" + p + "_" + layer + ".style");
					newTextFile = new File(directory, "text" + (p+1) + "_" + layer + ".style");
					if(existingTextFile.exists()){
						existingTextFile.renameTo(newTextFile);
						layer++;
					}
					else{
						layer = -1;
					}
				}
			}
		}
		//now move the file from the temporary location to the 'moveToPosition' location
		existingTextFile = new File(directory, "text" + moveToPosition + ".style");
		if(temporaryStyleFile.exists())
			temporaryStyleFile.renameTo(existingTextFile);
		//and its numbered files
		layer = 1;
		while(layer > 0){
			existingTextFile = new File(directory, "text" + 0 + "_" + layer + ".style");
			newTextFile = new File(directory, "text" + moveToPosition + "_" + layer + ".style");
			if(existingTextFile.exists()){
				existingTextFile.renameTo(newTextFile);
				layer++;
			}
			else{
				layer = -1;
			}
		}
		//then the text boxes
		layer = 1;
		// Box files have no unnumbered form, so only the numbered series is parked.
		while(layer > 0){
			File pageToBeRemovedTextBoxFile = new File(directory, "text" + pageToBeMoved + "_" + layer + ".box");
			File temporaryTextBoxFile = new File(directory, "text" + 0 + "_" + layer + ".box");
			if(pageToBeRemovedTextBoxFile.exists()){
				pageToBeRemovedTextBoxFile.renameTo(temporaryTextBoxFile);
				layer++;
			}
			else{
				layer = -1;
			}
		}
		if(pageToBeMoved < moveToPosition){
			for(int p = pageToBeMoved + 1; p <= moveToPosition; p++){
				layer = 1;
				while(layer > 0){
					File textBoxFile = new File(directory, "text" + p + "_" + layer + ".box");
					File newTextBoxFile = new File(directory, "text" + (p-1) + "_" + layer + ".box");
					if(textBoxFile.exists()){
						textBoxFile.renameTo(newTextBoxFile);
						layer++;
					}
					else{
						layer = -1;
					}
				}
			}
		}	//else, if it moved backwards
		else if (pageToBeMoved > moveToPosition){
			for(int p = pageToBeMoved - 1; p >= moveToPosition; p--){
				layer = 1;
				while(layer > 0){
					File textBoxFile = new File(directory, "text" + p + "_" + layer + ".box");
					File newTextBoxFile = new File(directory, "text" + (p+1) + "_" + layer + ".box");
					if(textBoxFile.exists()){
						textBoxFile.renameTo(newTextBoxFile);
						layer++;
					}
					else{
						layer = -1;
					}
				}
			}
		}
		//now move the files from the temporary location to the 'moveToPosition' location
		layer = 1;
		while(layer > 0){
			File temporaryTextBoxFile = new File(directory, "text" + 0 + "_" + layer + ".box");
			File textBoxFile = new File(directory, "text" + moveToPosition + "_" + layer + ".box");
			if(temporaryTextBoxFile.exists()){
				temporaryTextBoxFile.renameTo(textBoxFile);
				layer++;
			}
			else{
				layer = -1;
			}
		}
		//then the key files
		File pageToBeRemovedKeyFile = new File(directory, "key" + pageToBeMoved + ".txt");
		// Key and UUID files have one file per page, so each is parked, shifted and restored
		// without a layer loop.
		File temporaryKeyFile = new File(directory, "key" + 0 + ".txt");
		if(pageToBeRemovedKeyFile.exists())
			pageToBeRemovedKeyFile.renameTo(temporaryKeyFile);
		if(pageToBeMoved < moveToPosition){
			for(int p = pageToBeMoved + 1; p <= moveToPosition; p++){
				File keyFile = new File(directory, "key" + p + ".txt");
				File newKeyFile = new File(directory, "key" + (p-1) + ".txt");
				if(keyFile.exists())
					keyFile.renameTo(newKeyFile);
			}
		}	//else, if it moved backwards
		else if (pageToBeMoved > moveToPosition){
			for(int p = pageToBeMoved - 1; p >= moveToPosition; p--){
				File keyFile = new File(directory, "key" + p + ".txt");
				File newKeyFile = new File(directory, "key" + (p+1) + ".txt");
				if(keyFile.exists())
					keyFile.renameTo(newKeyFile);
			}
		}
		//now move the file from the temporary location to the 'moveToPosition' location
		pageToBeRemovedKeyFile = new File(directory, "key" + moveToPosition + ".txt");
		if(temporaryKeyFile.exists())
			temporaryKeyFile.renameTo(pageToBeRemovedKeyFile);
		//finally, the UUID files
		File pageToBeRemovedUUIDFile = new File(directory, "uuid" + pageToBeMoved + ".txt");
		File temporaryUUIDFile = new File(directory, "uuid" + 0 + ".txt");
		if(pageToBeRemovedUUIDFile.exists())
			pageToBeRemovedUUIDFile.renameTo(temporaryUUIDFile);
		if(pageToBeMoved < moveToPosition){
			for(int p = pageToBeMoved + 1; p <= moveToPosition; p++){
				File uuidFile = new File(directory, "uuid" + p + ".txt");
				File newUUIDFile = new File(directory, "uuid" + (p-1) + ".txt");
				if(uuidFile.exists())
					uuidFile.renameTo(newUUIDFile);
			}
		}	//else, if it moved backwards
		else if (pageToBeMoved > moveToPosition){
			for(int p = pageToBeMoved - 1; p >= moveToPosition; p--){
				File uuidFile = new File(directory, "uuid" + p + ".txt");
				File newUUIDFile = new File(directory, "uuid" + (p+1) + ".txt");
				if(uuidFile.exists())
					uuidFile.renameTo(newUUIDFile);
			}
		}
		//now move the file from the temporary location to the 'moveToPosition' location
		pageToBeRemovedUUIDFile = new File(directory, "uuid" + moveToPosition + ".txt");
		if(temporaryUUIDFile.exists())
			temporaryUUIDFile.renameTo(pageToBeRemovedUUIDFile);
		//On Android 4.4+ with launcher icons and widgets: delete the custompaper#.png files of the pages in the moved range
		if(launcherIconsAndWidgets && (Build.VERSION.SDK_INT >= 19)){
			// Only pages inside the moved range change content, so custom paper is cleared over
			// that range inclusive of both ends. For example, moving 2 to 5 clears pages 2 to 5.
			if(pageToBeMoved < moveToPosition){
				for (int i = pageToBeMoved; i <= moveToPosition; i++){
					File customPaperFile = new File(directory, "custompaper" + i + ".png");
					if (customPaperFile.exists())
						customPaperFile.delete();
				}
			}
			else if (pageToBeMoved > moveToPosition){
				for (int i = moveToPosition; i <= pageToBeMoved; i++){
					File customPaperFile = new File(directory, "custompaper" + i + ".png");
					if (customPaperFile.exists())
						customPaperFile.delete();
				}
			}
		}
		// The return value is always true once the bounds check passes. Individual rename results
		// are not checked.
		return true;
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
        launcherIconsAndWidgets = !context.getSharedPreferences("LectureNotes", Context.MODE_PRIVATE).getBoolean("LectureNotes:noLauncherShortcutsOrWidgets", false);
    }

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
	
	private class NotebookPropertiesHandler extends DefaultHandler
	{
	    private boolean _inLectureNotes = false;
		private boolean _inPaperWidth = false;
		private boolean _inPaperHeight = false;
		private boolean _inPaperPattern = false;
		private boolean _inPaperScale = false;
		private boolean _inPaperFit = false;
		private boolean _inPaperZoom = false;
		private boolean _inPaperColor = false;
		private boolean _inPatternColor = false;
		private boolean _inCoverColor = false;
		private boolean _inCoverStyle = false;
		private boolean _inPageInFocus = false;
		private boolean _inOffsetX = false;
		private boolean _inOffsetY = false;
		private boolean _inLayers = false;
		private boolean _inLayerInFocus = false;
		private boolean _inDisplayedLayers = false;
		private boolean _inTextLayer = false;
		private boolean _inDisplayTextLayer = false;
		private boolean _inTextLayerSupplementary = false;
		private boolean _inTextLayerSettings = false;
		private boolean _inTextLayerFontFamily = false;
		private boolean _inTextLayerFontStyle = false;
		private boolean _inTextLayerFontSize = false;
		private boolean _inTextLayerFontColor = false;
		private boolean _inTextLayerLeftMargin = false;
		private boolean _inTextLayerTopMargin = false;
		private boolean _inTextLayerRightMargin = false;
		private boolean _inTextLayerBottomMargin = false;
		private boolean _inUUID = false;		
		private boolean _inInputZoneOffsetX = false;
		private boolean _inInputZoneOffsetY = false;
		private boolean _inInputZoneHeight = false;
		private boolean _inCreationDate = false;

		@Override
		public void startDocument() throws SAXException
		{
		}

		@Override
		public void endDocument() throws SAXException
		{
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			// Tags are matched on localName, which SAX only fills in when the parser is namespace
			// aware; with a parser that is not, no flag is ever set and every value keeps its
			// default. Unknown tags are ignored, so extra elements in the file do no harm.
			if (localName.equals("lecturenotes")) _inLectureNotes = true;
			else if (localName.equals("paperwidth")) _inPaperWidth = true;
			else if (localName.equals("paperheight")) _inPaperHeight = true;
			else if (localName.equals("paperpattern")) _inPaperPattern = true;
			else if (localName.equals("paperscale")) _inPaperScale = true;
			else if (localName.equals("paperfit")) _inPaperFit = true;
			else if (localName.equals("paperzoom")) _inPaperZoom = true;
			else if (localName.equals("papercolor")) _inPaperColor = true;
			else if (localName.equals("patterncolor")) _inPatternColor = true;
			else if (localName.equals("covercolor")) _inCoverColor = true;
			else if (localName.equals("coverstyle")) _inCoverStyle = true;
			else if (localName.equals("pageinfocus")) _inPageInFocus = true;
			else if (localName.equals("offsetx")) _inOffsetX = true;
			else if (localName.equals("offsety")) _inOffsetY = true;
			else if (localName.equals("layers")) _inLayers = true;
			else if (localName.equals("layerinfocus")) _inLayerInFocus = true;
			else if (localName.equals("displayedlayers")) _inDisplayedLayers = true;
			else if (localName.equals("textlayer")) _inTextLayer = true;
			else if (localName.equals("displaytextlayer")) _inDisplayTextLayer = true;
			else if (localName.equals("textlayersupplementary")) _inTextLayerSupplementary = true;
			else if (localName.equals("textlayersettings")) _inTextLayerSettings = true;
			else if (localName.equals("textlayerfontfamily")) _inTextLayerFontFamily = true;
			else if (localName.equals("textlayerfontstyle")) _inTextLayerFontStyle = true;
			else if (localName.equals("textlayerfontsize")) _inTextLayerFontSize = true;
			else if (localName.equals("textlayerfontcolor")) _inTextLayerFontColor = true;
			else if (localName.equals("textlayerleftmargin")) _inTextLayerLeftMargin = true;
			else if (localName.equals("textlayertopmargin")) _inTextLayerTopMargin = true;
			else if (localName.equals("textlayerrightmargin")) _inTextLayerRightMargin = true;
			else if (localName.equals("textlayerbottommargin")) _inTextLayerBottomMargin = true;
			else if (localName.equals("uuid")) _inUUID = true;
			else if (localName.equals("inputzoneoffsetx")) _inInputZoneOffsetX = true;
			else if (localName.equals("inputzoneoffsety")) _inInputZoneOffsetY = true;
			else if (localName.equals("inputzoneheight")) _inInputZoneHeight = true;
			else if (localName.equals("creationdate")) _inCreationDate = true;
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			// Each flag is cleared only by its own closing tag, so the text between two sibling
			// elements is seen while every flag is false and is dropped.
			if (localName.equals("lecturenotes")) _inLectureNotes = false;
			else if (localName.equals("paperwidth")) _inPaperWidth = false;
			else if (localName.equals("paperheight")) _inPaperHeight = false;
			else if (localName.equals("paperpattern")) _inPaperPattern = false;
			else if (localName.equals("paperscale")) _inPaperScale = false;
			else if (localName.equals("paperfit")) _inPaperFit = false;
			else if (localName.equals("paperzoom")) _inPaperZoom = false;
			else if (localName.equals("papercolor")) _inPaperColor = false;
			else if (localName.equals("patterncolor")) _inPatternColor = false;
			else if (localName.equals("covercolor")) _inCoverColor = false;
			else if (localName.equals("coverstyle")) _inCoverStyle = false;
			else if (localName.equals("pageinfocus")) _inPageInFocus = false;
			else if (localName.equals("offsetx")) _inOffsetX = false;
			else if (localName.equals("offsety")) _inOffsetY = false;
			else if (localName.equals("layers")) _inLayers = false;
			else if (localName.equals("layerinfocus")) _inLayerInFocus = false;
			else if (localName.equals("displayedlayers")) _inDisplayedLayers = false;
			else if (localName.equals("textlayer")) _inTextLayer = false;
			else if (localName.equals("displaytextlayer")) _inDisplayTextLayer = false;
			else if (localName.equals("textlayersupplementary")) _inTextLayerSupplementary = false;
			else if (localName.equals("textlayersettings")) _inTextLayerSettings = false;
			else if (localName.equals("textlayerfontfamily")) _inTextLayerFontFamily = false;
			else if (localName.equals("textlayerfontstyle")) _inTextLayerFontStyle = false;
			else if (localName.equals("textlayerfontsize")) _inTextLayerFontSize = false;
			else if (localName.equals("textlayerfontcolor")) _inTextLayerFontColor = false;
			else if (localName.equals("textlayerleftmargin")) _inTextLayerLeftMargin = false;
			else if (localName.equals("textlayertopmargin")) _inTextLayerTopMargin = false;
			else if (localName.equals("textlayerrightmargin")) _inTextLayerRightMargin = false;
			else if (localName.equals("textlayerbottommargin")) _inTextLayerBottomMargin = false;
			else if (localName.equals("uuid")) _inUUID = false;
			else if (localName.equals("inputzoneoffsetx")) _inInputZoneOffsetX = false;
			else if (localName.equals("inputzoneoffsety")) _inInputZoneOffsetY = false;
			else if (localName.equals("inputzoneheight")) _inInputZoneHeight = false;
			else if (localName.equals("creationdate")) _inCreationDate = false;
		}

		/**
		 * Text is trimmed and assigned only while inside a lecturenotes element, so values outside
		 * that root are skipped. The field is picked by the first true flag in this else-if chain.
		 * Nothing here catches a parse error: empty or non-numeric text in a numeric tag throws
		 * NumberFormatException, and a malformed uuid throws IllegalArgumentException from
		 * UUID.fromString, which aborts the parse.
		 */
		@Override
		public void characters(char ch[], int start, int length) throws NumberFormatException
		{
			String value = (new String(ch, start, length)).trim();

			if (_inLectureNotes)
			{
				if (_inPaperWidth) paperWidth = Integer.parseInt(value);
				else if (_inPaperHeight) paperHeight = Integer.parseInt(value);
				else if (_inPaperPattern)
				{
					int flavor = Integer.parseInt(value);
					
					// The stored code maps to a pattern: 1 is Ruled, 2 is Checkered, 98 is Image
					// and 99 is Custom. Any other number, including 0, falls back to Plain.
					switch (flavor)
					{
					case 1:
						paperPattern = PaperPattern.Ruled;
						break;
					case 2:
						paperPattern = PaperPattern.Checkered;
						break;
					case 98:
						paperPattern = PaperPattern.Image;
						break;
					case 99:
						paperPattern = PaperPattern.Custom;
						break;
					default:
						paperPattern = PaperPattern.Plain;
						break;
					}
				}
				else if (_inPaperScale)
				{
					// Float.parseFloat accepts "NaN" and "Infinity", so those are caught after
					// parsing and reset to the field's default. Every float field below follows
					// the same rule.
					paperScale = Float.parseFloat(value);
					if (Float.isNaN(paperScale) || Float.isInfinite(paperScale)) paperScale = 0.0f;
				}
				else if (_inPaperFit)
				{
					// 1 is Height, 2 is WidthZoom and 3 is HeightZoom. Any other number gives
					// Width.
					int fitType = Integer.parseInt(value);
					switch (fitType)
					{
					case 1:
						paperFit = PaperFit.Height;
						break;
					case 2:
						paperFit = PaperFit.WidthZoom;
						break;
					case 3:
						paperFit = PaperFit.HeightZoom;
						break;
					default:
						paperFit = PaperFit.Width;
						break;
					}
				}
				else if (_inPaperZoom)
				{
					paperZoom = Float.parseFloat(value);
					if (Float.isNaN(paperZoom) || Float.isInfinite(paperZoom)) paperZoom = 1.0f;
				}
				else if (_inPaperColor)
				{
					// Paper, pattern and cover colors are passed through ColorTools.setFullAlpha
					// before they are stored. The text layer font color further down is stored
					// exactly as parsed.
					int paperInt = Integer.parseInt(value);
					paperColor = ColorTools.setFullAlpha(paperInt);
				}
				else if (_inPatternColor)
				{
					int paperInt = Integer.parseInt(value);
					patternColor = ColorTools.setFullAlpha(paperInt);
				}
				else if (_inCoverColor)
				{
					int paperInt = Integer.parseInt(value);
					coverColor = ColorTools.setFullAlpha(paperInt);
				}
				else if (_inCoverStyle)
				{
					int coverStyleInt = Integer.parseInt(value);
					// 1 to 3 map to the built-in styles, and 96 to 99 map to the image-based
					// styles. Every other number, including 0 and the unused 4 to 95, gives
					// Default.
					switch (coverStyleInt)
					{
					case 1:
						coverStyle = CoverStyle.Unicolor;
						break;
					case 2:
						coverStyle = CoverStyle.DisplayFirstPage;
						break;
					case 3:
						coverStyle = CoverStyle.DisplayFirstPageWithoutLabel;
						break;
					case 96:
						coverStyle = CoverStyle.ImageWithSkeuomorphic;
						break;
					case 97:
						coverStyle = CoverStyle.ImageWithSkeuomorphicWithoutLabel;
						break;
					case 98:
						coverStyle = CoverStyle.Image;
						break;
					case 99:
						coverStyle = CoverStyle.ImageWithoutLabel;
						break;
					default:
						coverStyle = CoverStyle.Default;
						break;
					}
				}
				else if (_inPageInFocus) pageInFocus = Integer.parseInt(value);
				else if (_inOffsetX)
				{
					offsetX = Float.parseFloat(value);
					if (Float.isNaN(offsetX) || Float.isInfinite(offsetX)) offsetX = 0.0f;
				}
				else if (_inOffsetY)
				{
					offsetY = Float.parseFloat(value);
					if (Float.isNaN(offsetY) || Float.isInfinite(offsetY)) offsetY = 0.0f;
				}
				else if (_inLayers) numberOfLayers = Integer.parseInt(value);
				else if (_inLayerInFocus) layerInFocus = Integer.parseInt(value);
				else if (_inDisplayedLayers) displayedLayers = Integer.parseInt(value);
				else if (_inTextLayer) textLayer = Integer.parseInt(value);
				else if (_inDisplayTextLayer) displayTextLayer = Integer.parseInt(value) != 0;
				else if (_inTextLayerSupplementary) textLayerSupplementary = Integer.parseInt(value) != 0;
				else if (_inTextLayerSettings) textLayerSettings = Integer.parseInt(value) != 0;
				else if (_inTextLayerFontFamily)
				{
					int intVal = Integer.parseInt(value);
					// 1 is Serif and 2 is Monospace. Any other number gives SansSerif.
					switch (intVal)
					{
					case 1:
						textLayerFontFamily = FontFamily.Serif;
						break;
					case 2:
						textLayerFontFamily = FontFamily.Monospace;
						break;
					default:
						textLayerFontFamily = FontFamily.SansSerif;
						break;
					}
				}
				else if (_inTextLayerFontStyle)
				{
					int intVal = Integer.parseInt(value);
					// 1 is Italic, 2 is Bold and 3 is BoldItalic. Any other number gives Normal.
					switch (intVal)
					{
					case 1:
						textLayerFontStyle = FontStyle.Italic;
						break;
					case 2:
						textLayerFontStyle = FontStyle.Bold;
						break;
					case 3:
						textLayerFontStyle = FontStyle.BoldItalic;
						break;
					default:
						textLayerFontStyle = FontStyle.Normal;
						break;
					}
				}
				else if (_inTextLayerFontColor) textLayerFontColor = Integer.parseInt(value);
				else if (_inTextLayerFontSize)
				{
					textLayerFontSize = Float.parseFloat(value);
					if (Float.isNaN(textLayerFontSize) || Float.isInfinite(textLayerFontSize)) textLayerFontSize = 100f;
				}
				else if (_inTextLayerLeftMargin)
				{
					textLayerLeftMargin = Float.parseFloat(value);
					if (Float.isNaN(textLayerLeftMargin) || Float.isInfinite(textLayerLeftMargin)) textLayerLeftMargin = 0.005f;
				}
				else if (_inTextLayerTopMargin)
				{
					textLayerTopMargin = Float.parseFloat(value);
					if (Float.isNaN(textLayerTopMargin) || Float.isInfinite(textLayerTopMargin)) textLayerTopMargin = 0.005f;
				}
				else if (_inTextLayerRightMargin)
				{
					textLayerRightMargin = Float.parseFloat(value);
					if (Float.isNaN(textLayerRightMargin) || Float.isInfinite(textLayerRightMargin)) textLayerRightMargin = 0.005f;
				}
				else if (_inTextLayerBottomMargin)
				{
					textLayerBottomMargin = Float.parseFloat(value);
					if (Float.isNaN(textLayerBottomMargin) || Float.isInfinite(textLayerBottomMargin)) textLayerBottomMargin = 0.005f;
				}
				else if (_inUUID)
				{
					notebookUUID = UUID.fromString(value);
				}
				else if (_inInputZoneOffsetX)
				{
					inputZoneOffsetX = Float.parseFloat(value);
					if (Float.isNaN(inputZoneOffsetX) || Float.isInfinite(inputZoneOffsetX)) inputZoneOffsetX = 0.f;
				}
				else if (_inInputZoneOffsetY)
				{
					inputZoneOffsetY = Float.parseFloat(value);
					if (Float.isNaN(inputZoneOffsetY) || Float.isInfinite(inputZoneOffsetY)) inputZoneOffsetY = 0.f;
				}
				else if (_inInputZoneHeight)
				{
					inputZoneHeight = Float.parseFloat(value);
					if (Float.isNaN(inputZoneHeight) || Float.isInfinite(inputZoneHeight)) inputZoneHeight = 0.f;
				}
				else if (_inCreationDate) creationDate = Long.parseLong(value);
			}
		}
	}
	
	
	
	/**
	 * Accepts names of the form page*.png. The prefix and suffix are 4 characters each, so the
	 * check for more than 8 characters requires at least one character between them. For example,
	 * "page1.png" (9 characters) passes and "page.png" (8 characters) does not.
	 */
	private static class NotebookPageFilter implements FilenameFilter
	{
		public boolean accept(File dir, String filename)
		{
			boolean fileFound = false;
			
			if (filename.length() > 8)
			{
				if (filename.startsWith("page"))
				{
					if (filename.endsWith(".png"))
					{
						fileFound = true;
					}
				}
			}
			
			return fileFound;
		}
	}
	
	/**
	 * Accepts video*.h264, video*.fs and video*.3gp. Each length limit equals the prefix plus
	 * suffix length (5+5, 5+3, 5+4), so at least one character must sit between them. The three
	 * checks are independent, and a name passes if any one of them matches.
	 */
	private static class NotebookVideoFilter implements FilenameFilter
	{
		public boolean accept(File dir, String filename)
		{
			boolean fileFound = false;
			
			if (filename.length() > 10)
			{
				if (filename.startsWith("video"))
				{
					if (filename.endsWith(".h264")) fileFound = true;
				}
			}
			
			if (filename.length() > 8)
			{
				if (filename.startsWith("video"))
				{
					if (filename.endsWith(".fs")) fileFound = true;
				}
			}
			
			if (filename.length() > 9)
			{
				if (filename.startsWith("video"))
				{
					if (filename.endsWith(".3gp")) fileFound = true;
				}
			}
			
			return fileFound;
		}
	}
	
	
	
	/**
	 * Accepts audio*.3gp and audio*.rc. The limits of 9 and 8 are the prefix plus suffix lengths
	 * (5+4 and 5+3), so at least one middle character is required.
	 */
	private static class NotebookRecordingFilter implements FilenameFilter
	{
		public boolean accept(File dir, String filename)
		{
			boolean fileFound = false;
			
			if (filename.length() > 9)
			{
				if (filename.startsWith("audio"))
				{
					if (filename.endsWith(".3gp")) fileFound = true;
				}
			}
			
			if (filename.length() > 8)
			{
				if (filename.startsWith("audio"))
				{
					if (filename.endsWith(".rc")) fileFound = true;
				}
			}
			
			return fileFound;
		}
	}
	
	
	/**
	 * Accepts text*.txt, text*.style and text*.box. The limits of 8, 10 and 8 equal 4 plus the
	 * suffix length, so each name needs at least one character between "text" and the suffix.
	 */
	private static class NotebookTextStyleAndBoxFilter implements FilenameFilter
	{
		public boolean accept(File dir, String filename)
		{
			boolean fileFound = false;
			
			if (filename.length() > 8)
			{
				if (filename.startsWith("text"))
				{
					if (filename.endsWith(".txt")) fileFound = true;
				}
			}
			
			if (filename.length() > 10)
			{
				if (filename.startsWith("text"))
				{
					if (filename.endsWith(".style")) fileFound = true;
				}
			}
			
			if (filename.length() > 8)
			{
				if (filename.startsWith("text"))
				{
					if (filename.endsWith(".box")) fileFound = true;
				}
			}
			
			return fileFound;
		}
	}
	
	/**
	 * Accepts custompaper*.pic. The 11-character prefix plus the 4-character suffix is exactly 15,
	 * and the check uses >= rather than >. So "custompaper.pic" passes with nothing in between,
	 * unlike the other filters.
	 */
	private static class NotebookCustomPaperPictureFilter implements FilenameFilter
	{
		public boolean accept(File dir, String filename)
		{
			boolean fileFound = false;
			
			if (filename.length() >= 15)
			{
				if (filename.startsWith("custompaper"))
				{
					if (filename.endsWith(".pic")) fileFound = true;
				}
			}
			
			return fileFound;
		}
	}
	
	/**
	 * A plain holder for a UUID and a creation date. The UUID stays null and the date stays 0
	 * unless they are assigned.
	 */
	public static class UUIDAndCreationDate
	{
		public UUID UUID = null;
		public long creationDate = 0;
	}
}
