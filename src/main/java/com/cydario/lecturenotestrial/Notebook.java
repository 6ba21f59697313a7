package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Paint;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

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

}
