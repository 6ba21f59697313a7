/*
 * Exports a notebook as one PDF file while a progress dialog is shown. onCreate chooses the output
 * file from values in the shared preference file; the file name can carry a time stamp and a
 * compact page-range stamp. onResume opens the notebook, copies every export setting into fields,
 * allocates two page-sized bitmaps and two byte buffers, and starts the background ExportPDF task.
 * The task draws each selected page (paper fill, ruled, checkered, image or script-drawn pattern,
 * drawing layers, text and text boxes) into bitmap[0], then encodes the pixels as a raw, JPEG or
 * Deflate image stream. It writes the PDF objects by hand, counting bytes so the cross-reference
 * table can hold each object's offset, and the flags exportPDFRunning, cancelWhileExportPDF and
 * errorWhileExportPDF, shared with the UI thread, decide how the dialog closes and which result
 * code is returned.
 */
package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.DeflaterOutputStream;

/**
 * Provides a dialog for exporting a notebook into a single PDF file.
 */

public class NotebookExportPDFActivity extends Activity {

    // Log tag
    private static final String TAG = "LectureNotes";

    private static final boolean log = false;

    private static final boolean logError = true;

    /**
     * Chooses how each page image stream is encoded: None writes raw pixel bytes, DCT writes JPEG
     * data declared with /DCTDecode, and Deflate writes zlib data declared with /FlateDecode. Only
     * None and Deflate can be paired with a separate alpha mask image.
     */
    public enum CompressionPDF { None, DCT, Deflate }

    /**
     * Maps the enum to the integer kept under COMPRESSION in the preference file.
     * intToCompressionPDF is its inverse, so the two switches must list the same pairs. The return
     * after the switch is reached only if a constant has no case.
     */
    public static final int compressionPDFToInt( CompressionPDF compression ) {
        switch( compression ) {
            case None: return 0;
            case DCT: return 1;
            case Deflate: return 2;
        }
        return 0;
    }

    /**
     * Turns a stored integer back into the enum. Any value other than 0, 1 or 2, for example 7,
     * falls back to None instead of throwing, so a corrupt preference still lets the export run.
     */
    public static final CompressionPDF intToCompressionPDF( int compression ) {
        switch( compression ) {
            case 0: return CompressionPDF.None;
            case 1: return CompressionPDF.DCT;
            case 2: return CompressionPDF.Deflate;
        }
        return CompressionPDF.None;
    }

    /**
     * Keys in the preference file. COMPRESSION, COMPRESSION_LEVEL, PATH, NAME, TARGET_PDF_FILE and
     * PAGE_SET are read by this activity. PDF_FILE is written by it in onCreate, holding the
     * absolute path of the file that will be produced.
     */
    public static final String COMPRESSION =
        "NotebookExportPDF:compression";
    public static final String COMPRESSION_LEVEL =
        "NotebookExportPDF:compressionLevel";
    public static final String PATH =
        "NotebookExportPDF:path";
    public static final String NAME =
        "NotebookExportPDF:name";
    public static final String PDF_FILE =
        "NotebookExportPDF:PDFfile";
    public static final String TARGET_PDF_FILE =
        "NotebookExportPDF:targetPDFfile";
    public static final String PAGE_SET =
        "NotebookExportPDF:pageSet";

    // App name
    private static final String appName = "LectureNotes"; // Do not translate
    /**
     * Prefix removed from the activity title when the hide-app-name preference is set. appName on
     * its own is also written into the PDF /Producer entry.
     */
    private static final String appNameToHide = "LectureNotes \u2014 "; // Do
                                                                       // not
                                                                       // translate

    // Key to invoke a JavaScript canvas for custom paper patterns
    private static final long javaScriptCanvasKey =
        2158568775196072367L;

    // Standard file extension for PDF files.
    public static final String EXTENSION = ".pdf";

    /**
     * Title captured in onCreate before the quoted notebook name is appended. onResume rebuilds
     * the title from this saved copy, so the name is not appended a second time on each resume.
     */
    private String initialTitle = null;

    /**
     * Read at the very start of onCreate because the theme has to be set before setContentView
     * inflates the layout.
     */
    private boolean useDarkTheme = false;

    // Contains the current path and the base name of the notebook to be
    // exported into PDF

    private String path = "";

    /**
     * Folder path and base name of the notebook. Both are overwritten from the preference file in
     * onCreate and keep these defaults only when the keys are missing.
     */
    private String name = "Notebook";

    // Target PDF file
    private File PDFFile = null;

    /**
     * Defaults used only until onResume reads the stored choice. compressionLevel is the JPEG
     * quality handed to Bitmap.compress and is used only by the DCT branch.
     */
    private CompressionPDF compressionPDF = CompressionPDF.Deflate;

    private int compressionLevel = 100;

    // Outline format when page numbers are used as labels
    private String pageOutlineFormat = null;

    // Outline label when keywords are used as labels
    private String keywordsOutline = null;

    // Advancement showing

    private Advancement advancement = null;

    /**
     * The running background task. The cancel paths set it to null after cancelling it, so a later
     * pause or cancel does not try to cancel it again.
     */
    private ExportPDF exportPDF = null;

    /**
     * Set true at the start of doInBackground and false at its end. After cancelling, the UI
     * thread polls it for up to two seconds, and onPause frees the bitmaps and buffers only once
     * it is false, so they are not recycled while the task still draws into them.
     */
    private boolean exportPDFRunning = false;

    /**
     * Set by the dialog's cancel listener. The dismiss listener reads it together with
     * errorWhileExportPDF to choose between RESULT_OK and RESULT_CANCELED.
     */
    private boolean cancelWhileExportPDF = false;

    // By default it works
    private boolean errorWhileExportPDF = false;

    // By default JavaScript works
    private boolean javaScriptErrorWhileExportPDF = false;

    // Line number when an error occurs
    private int errorWhileExportPDFLineNumber = 117;

    // This class has to work with a notebook

    private Notebook notebook = null;

    // Variables related to the page set to be exported

    // Variable made for efficiency reasons

    // This number should be equal to the number of pages of the notebook

    private int numberOfPages = 0;

    // This number should be equal to the number of layers of the notebook

    private int numberOfLayers = 0;

    // Number of the layer containing the text of the notebook

    private int textLayer = 0;

    // Pages to be exported
    private Set<String> pageSet = null;

    /**
     * Number of pages to export. It sets the progress maximum, the number of /Kids entries, the
     * /Count values of the page tree and outline, and the size of the cross-reference offset
     * array.
     */
    private int pageSetSize = 0;

    /**
     * Keyword options read in onResume. includeKeywords adds keyword bookmarks, pagedKeywords
     * nests them under each page's bookmark instead of one shared folder, sortedKeywords orders
     * them case-insensitively, and encodeBookmarksAsUTF16 writes titles as hex strings instead of
     * escaped literal strings.
     */
    private boolean includeKeywords = false;

    private boolean pagedKeywords = true;

    private boolean sortedKeywords = true;

    private boolean encodeBookmarksAsUTF16 = false;

    // Variables related to the layout of the PDF file
    // Variable made for efficiency reasons

    // This numbers should be equal to the paper dimensions of the notebook

    private int paperWidth = 0;

    /**
     * The paper size of the notebook in pixels. It is also the pixel size of every image written
     * into the PDF, as the /Width and /Height entries show.
     */
    private int paperHeight = 0;

    /**
     * Rectangle covering the whole page bitmap. It is the destination when layer bitmaps and the
     * image pattern are drawn at full paper size.
     */
    private final Rect paperRect = new Rect(); // (0, 0,
    // paperWidth, paperHeight)

    private boolean includePaperBackground = false;

    /**
     * When set, and the paper background is not included, each page starts fully transparent. With
     * None or Deflate compression the alpha then goes into a separate /SMask image; with DCT no
     * mask is written.
     */
    private boolean translucentBackground = false;

    /**
     * Set up in onResume with PorterDuff CLEAR, so drawPaint with it erases the reused page bitmap
     * to transparent instead of painting over the previous page.
     */
    private final Paint clearColor = new Paint();

    // Paint used as a paper color

    private final Paint paperColor = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Whether the paper pattern is drawn under the page content. When it is false, paperPattern,
     * paperScale and the pattern paint keep their defaults.
     */
    private boolean includePaperPattern = false;

    // This data should contain the vector pattern of the notebook
    private Notebook.PaperPattern paperPattern = Notebook.PaperPattern.Plain;

    /**
     * Scale of the spacing between ruled or checkered lines. It stays 1.0 when the pattern is not
     * included.
     */
    private float paperScale = 1.0f;

    // Paint used as a pattern color

    private final Paint patternColor = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Format string for the page number drawn into a ruled or checkered pattern. It receives the
     * notebook page number as its single argument.
     */
    private String pageFormat = null;

    /**
     * Whether ruled and checkered patterns leave a gap for the page number at the top and bottom
     * left corners.
     */
    private boolean showPageInPattern = true;

    // Array containing the set of layer to be included in the export

    private final boolean[] includeLayer = { true, true, true, true };

    // Variables related to the allocation of the content on paper of the PDF
    // file

    private LectureNotesPrefs.PDFPaperFormat paperFormat =
        LectureNotesPrefs.PDFPaperFormat.Automatic;

    // Margins

    private float leftMargin = 0.0f;

    /**
     * Page margins in PDF points. They are subtracted from the chosen paper size before the page
     * image is fitted into the page and centred.
     */
    private float rightMargin = 0.0f;

    private float topMargin = 0.0f;

    private float bottomMargin = 0.0f;

    /**
     * Copies of the notebook's folder, name, creation date and UUID. They are handed to the
     * custom-paper script for every page.
     */
    private String notebookPath = null;

    private String notebookName = null;

    private long notebookCreationDate = 0;

    private UUID notebookUUID = null;

    /**
     * Page-sized copy of the notebook's image pattern, built once in onResume and drawn onto every
     * page. It is null when there is no image, or when the bitmap could not be allocated or read.
     */
    private Bitmap imageBitmap = null;

    /**
     * Off-screen view that lays out the main text layer and draws it straight onto the page
     * canvas. textView2 does the same for the text boxes, whose padding changes from box to box.
     */
    private TextView textView = null;

    private TextView textView2 = null;

    /**
     * Default text padding in pixels, computed from fractional margins times the paper size. Text
     * boxes that have no stored paddings reuse these values.
     */
    private int textViewPaddingLeft = 0;

    private int textViewPaddingTop = 0;

    private int textViewPaddingRight = 0;

    private int textViewPaddingBottom = 0;

    /**
     * Set when the chosen font style is italic but the typeface is sans serif or monospace. The
     * italic is then applied through the character styles on the text instead of through the
     * typeface.
     */
    private boolean textViewInitialItalic = false;

    /**
     * Script-driven renderer for Custom paper patterns. Every call passes javaScriptCanvasKey. It
     * is destroyed on cancel, on dismiss, and when the activity pauses while finishing.
     */
    private JavaScriptCanvas customPaper = null;

    /**
     * Chooses whether the page image streams carry three bytes per pixel (DeviceRGB) or one byte
     * per pixel (DeviceGray).
     */
    private LectureNotesPrefs.PDFColorSpace colorSpace =
        LectureNotesPrefs.PDFColorSpace.RGB;

    /**
     * Whether the page colors are inverted during conversion. It is decided in onResume from a
     * fixed preference or from how dark the notebook's paper color is.
     */
    private boolean invertColors = false;

    /**
     * bitmap[0] holds the page being composed and encoded. bitmap[1] receives each layer read from
     * file before that layer is drawn onto bitmap[0]. Both have the paper size and use ARGB_8888.
     */
    private final Bitmap[] bitmap = { null, null };

    /**
     * Paint with filtering and dithering, used whenever a bitmap is drawn at a different size:
     * icon downscaling and an image pattern that does not match the paper size.
     */
    private final Paint bitmapFilterDither =
        new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    /**
     * Holds one encoded image stream at a time, so its size is known before the stream's length
     * object is written. It is reset before each use.
     */
    private ByteArrayOutputStream byteArrayOutputStream = null;

    /**
     * Receives the raw ARGB_8888 pixels, four bytes per pixel. The conversions rewrite it in
     * place, and then only the first paperWidth*paperHeight*3 or *1 bytes are written out.
     */
    private byte[] byteArray = null;

    //
    // Layout
    //

    // Indices of the available paper formats (portrait or landscape)
    public static final int paperPDFA4Portrait = 0;

    /**
     * Index constants into paperWidthPDF, paperHeightPDF and paperNamePDF. Each portrait index is
     * even and its landscape partner follows it.
     */
    public static final int paperPDFA4Landscape = 1;

    public static final int paperPDFUSLetterPortrait = 2;

    public static final int paperPDFUSLetterLandscape = 3;

    public static final int paperPDFA3Portrait = 4;

    public static final int paperPDFA3Landscape = 5;

    public static final int paperPDFUSLedgerPortrait = 6;

    public static final int paperPDFUSLedgerLandscape = 7;

    // Paper width and height of each format in points (1/72 inches)
    public static final float[] paperWidthPDF =
    { 595, 842, 612, 792, 842, 1190, 792, 1224 };

    /**
     * Both arrays are indexed by the format constants above. For example A4 portrait is 595 by 842
     * points, and its landscape entry swaps the two values.
     */
    public static final float[] paperHeightPDF =
    { 842, 595, 792, 612, 1190, 842, 1224, 792 };

    /**
     * Candidate formats tried when the page is fitted. Automatic compares A4 and US Letter in both
     * orientations; each fixed size compares only its own two orientations.
     */
    public static final int[] paperFormatsPDFAutomatic =
    { paperPDFA4Portrait, paperPDFA4Landscape, paperPDFUSLetterPortrait,
        paperPDFUSLetterLandscape };

    public static final int[] paperFormatsPDFA4 =
    { paperPDFA4Portrait, paperPDFA4Landscape };

    public static final int[] paperFormatsPDFUSLetter =
    { paperPDFUSLetterPortrait, paperPDFUSLetterLandscape };

    public static final int[] paperFormatsPDFA3 =
    { paperPDFA3Portrait, paperPDFA3Landscape };

    public static final int[] paperFormatsPDFUSLedger =
    { paperPDFUSLedgerPortrait, paperPDFUSLedgerLandscape };

    // The array of the names of the formats

    public static final int[] paperNamePDF =
    { R.string.notebookexportpdf_a4_portrait,
        R.string.notebookexportpdf_a4_landscape,
        R.string.notebookexportpdf_usletter_portrait,
        R.string.notebookexportpdf_usletter_landscape,
        R.string.notebookexportpdf_a3_portrait,
        R.string.notebookexportpdf_a3_landscape,
        R.string.notebookexportpdf_usledger_portrait,
        R.string.notebookexportpdf_usledger_landscape };

    //
    // Activity methods
    //

    private void setAppIcon() {
        // Only on API 14 and later. The method uses the notebook's stored icon bitmap if there is
        // one. Otherwise it renders the cover into a 200-pixel-wide bitmap, halves it twice (200
        // to 100 to 50 wide) with filtering, places it into the launcher icon's size, and writes
        // the result back so later calls read it from file. Any exception or error falls back to
        // the launcher icon.
        if (Build.VERSION.SDK_INT >= 14) {
            Drawable defaultIcon =
                LectureNotes.getDrawable(this, R.mipmap.ic_launcher0);
            try {
                Bitmap iconBitmap = notebook.readIconBitmapFromFile();
                if (iconBitmap == null) {

                    // Render the notebook cover and scale it down in steps
                    boolean useElaborateIcons =
                        LectureNotesPrefs.getUseElaborateIcons(this);
                    View coverView;
                    int coverHeight;
                    // Elaborate covers are rendered at 200 by 200 pixels, plain covers at 200 by
                    // 280, so every later size below is derived from coverHeight.
                    if (useElaborateIcons) {
                        BitmapCoverWithNameView cover =
                            new BitmapCoverWithNameView(this, 1.0f, 0.0f);
                        coverView = cover;
                        cover.setNotebook(notebook);
                        cover.doNotDrawBackground();
                        coverHeight = 200;
                    }
                    else {
                        NotebookCoverView cover = new NotebookCoverView(this);
                        coverView = cover;
                        cover.setNotebook(notebook);
                        cover.doNotDrawBackground();
                        cover.doNotDrawNumberOfPages();
                        cover.setTextSize(1.0f);
                        coverHeight = 280;
                    }
                    // The cover view is never attached to a window, so it gets layout params and
                    // is laid out by hand before draw can render it into the bitmap.
                    coverView.setLayoutParams(new ViewGroup.LayoutParams(200,
                        coverHeight));
                    coverView.layout(0, 0, 200, coverHeight);
                    Bitmap fullBitmap = Bitmap.createBitmap(200, coverHeight,
                        Bitmap.Config.ARGB_8888);
                    coverView.draw(new Canvas(fullBitmap));
                    // The temporary cover view is destroyed as soon as its pixels are in
                    // fullBitmap. The cast matches the class that was built above.
                    if (useElaborateIcons)
                        ((BitmapCoverWithNameView) coverView).destroy();
                    else ((NotebookCoverView) coverView).destroy();

                    // First halving step. Each intermediate bitmap is recycled right after it has
                    // been drawn into the next, smaller one, so only two of them are alive at a
                    // time.
                    Bitmap halfBitmap = Bitmap.createBitmap(100,
                        coverHeight / 2, Bitmap.Config.ARGB_8888);
                    Canvas halfCanvas = new Canvas(halfBitmap);
                    Rect source = new Rect(0, 0, 200, coverHeight);
                    Rect destination = new Rect(0, 0, 100, coverHeight / 2);
                    halfCanvas.drawBitmap(fullBitmap, source, destination,
                        bitmapFilterDither);
                    fullBitmap.recycle();

                    Bitmap quarterBitmap = Bitmap.createBitmap(50,
                        coverHeight / 4, Bitmap.Config.ARGB_8888);
                    Canvas quarterCanvas = new Canvas(quarterBitmap);
                    source.set(0, 0, 100, coverHeight / 2);
                    destination.set(0, 0, 50, coverHeight / 4);
                    quarterCanvas.drawBitmap(halfBitmap, source, destination,
                        bitmapFilterDither);
                    halfBitmap.recycle();

                    // Fits the 50-pixel-wide cover into the launcher icon: the height fills the
                    // icon and the width keeps the cover's aspect ratio. With a 96 by 96 icon and
                    // a 280-high cover, the cover width is 96/280*200 = 68, so excessWidth is 28
                    // and the cover spans x 14 to 82.
                    int iconWidth = defaultIcon.getIntrinsicWidth();
                    int iconHeight = defaultIcon.getIntrinsicHeight();
                    source.set(0, 0, 50, coverHeight / 4);
                    int excessWidth = iconWidth -
                        (int) ((float) iconHeight / coverHeight * 200);
                    destination.set(excessWidth / 2, 0,
                        iconWidth - excessWidth / 2, iconHeight);
                    iconBitmap = Bitmap.createBitmap(iconWidth, iconHeight,
                        Bitmap.Config.ARGB_8888);
                    new Canvas(iconBitmap).drawBitmap(quarterBitmap, source,
                        destination, bitmapFilterDither);
                    quarterBitmap.recycle();
                    // The generated icon is stored with the notebook, so the rendering above runs
                    // only until a stored icon exists.
                    notebook.writeIconBitmapToFile(iconBitmap);
                }
                getActionBar().setIcon(new BitmapDrawable(getResources(),
                    iconBitmap));
            }
            catch (Exception | Error e) {
                getActionBar().setIcon(defaultIcon);
            }
        }
    }

    /**
     * Picks the layout from the dialog-size preference, fixes the orientation and decides the
     * output file. The notebook itself is opened only in onResume. The activity finishes with
     * RESULT_CANCELED when the layout cannot be inflated or no output file can be obtained.
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        useDarkTheme = LectureNotesPrefs.getUseDarkTheme(this);
        if (useDarkTheme) setTheme(R.style.Theme_Holo_Dark_Black);

        // Any inflation failure ends the activity. The snack is guarded separately because showing
        // it can fail in the same way.
        try {
            switch (LectureNotesPrefs.getDialogSize(this)) {
                case 1:
                    setContentView(R.layout.notebookexportpdf_small1layout);
                    break;
                case 2:
                    setContentView(R.layout.notebookexportpdf_small2layout);
                    break;
                default:
                    setContentView(R.layout.notebookexportpdf_layout);
                    break;
            }
        }
        catch (Exception | Error e) {
            try {
                Snack.makeText(this, R.string.general_cannot_inflate_view_toast,
                    Snack.Type.Error).show();
            }
            catch (Exception | Error e1) {
            }
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Maps the orientation preference to a requested screen orientation. The same switch runs
        // again in onResume, so a changed preference applies when the activity comes back.
        switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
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
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }

        // The notebook's folder path and name come through the preference file, not through the
        // intent. The current field values act as defaults.
        path = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString(PATH, path);
        name = getSharedPreferences("LectureNotes", MODE_PRIVATE).getString(NAME, name);
        String targetPDFFile =
            getSharedPreferences("LectureNotes", MODE_PRIVATE).getString(TARGET_PDF_FILE, "");

        // A stored target path is used unchanged. Otherwise a file name is built from the notebook
        // name, an optional time stamp and an optional page-set stamp, and the storage helper
        // places it.
        if (targetPDFFile.isEmpty()) {
            String timeStamp =
                LectureNotesPrefs.getTimeStampPDFExport(this) ?
                    StringTools.getPDFFileTimeStamp() : "";

            StringBuilder pageSetStamp = new StringBuilder(1000);
            // The page-set stamp is built only when its preference is set and a non-empty page set
            // is stored. The assignment to pageSet inside the condition is replaced again in
            // onResume.
            if (LectureNotesPrefs.getPageSetStampPDFExport(this) &&
                (pageSet = getSharedPreferences("LectureNotes", MODE_PRIVATE)
                    .getStringSet(PAGE_SET, new HashSet<String>())).size() > 0) {

                // Finds the largest selected page so the range scan below knows where to stop.
                // Every entry must be a decimal integer, otherwise parseInt throws.
                int lastPage = -1;
                for (String page : pageSet) {
                    int number = Integer.parseInt(page);
                    if (number > lastPage) lastPage = number;
                }

                // Describe the page set as comma-separated page ranges
                boolean inRange = false;
                int rangeStart = -1;
                // Walks pages 1 to lastPage. A new comma-separated entry starts at each selected
                // page that follows a gap, and a run of two or more pages is closed with "-end".
                // For {1,2,3,5,7,8} this gives 1-3,5,7-8.
                for (int page = 1; page <= lastPage; page++) {
                    if (pageSet.contains(Integer.toString(page))) {
                        if (!inRange) {
                            if (pageSetStamp.length() > 0)
                                pageSetStamp.append(",");
                            pageSetStamp.append(Integer.toString(page));
                            rangeStart = page;
                            inRange = true;
                        }
                    }
                    else {
                        if (inRange && rangeStart < page - 1) {
                            pageSetStamp.append("-");
                            pageSetStamp.append(Integer.toString(page - 1));
                        }
                        inRange = false;
                        rangeStart = -1;
                    }
                }
                // A run still open at lastPage is closed here, because the loop never reaches an
                // unselected page after it; in the example this appends -8.
                if (inRange && rangeStart < lastPage) {
                    pageSetStamp.append("-");
                    pageSetStamp.append(Integer.toString(lastPage));
                }
            }

            // The preference decides whether the file is placed directly under the path or under
            // an extra folder named after the notebook. A null result is treated as an unwritable
            // location.
            if (LectureNotesPrefs.getPDFDirectoryRemoveNotebookName(this))
                PDFFile = ExternalStorage.getFile(this,
                    ExternalStorage.FileType.PDFFile, path,
                    name + timeStamp + pageSetStamp + EXTENSION);
            else PDFFile = ExternalStorage.getFile(this,
                ExternalStorage.FileType.PDFFile, path, name,
                name + timeStamp + pageSetStamp + EXTENSION);

            if (PDFFile == null) {
                Snack.makeText(this, R.string.general_cannot_write_toast,
                    Snack.Type.Error).show();
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }
        else PDFFile = new File(targetPDFFile);

        // Publishes the chosen file path under PDF_FILE. commit writes synchronously, so the value
        // is stored before the export starts.
        getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
            .putString(PDF_FILE, PDFFile.getAbsolutePath()).commit();

        // The app name in the title is either removed together with its dash suffix, or replaced
        // by a longer label. The notebook's path and name are then appended in quotes, and the
        // folder part is left out when it is hidden or empty.
        initialTitle = getTitle().toString();
        String title =
            LectureNotesPrefs.getHideAppName(this) ?
                initialTitle.replace(appNameToHide, "") :
                initialTitle.replace(appName, "LectureNotes (Trial Version)");
        setTitle(title + getString(R.string.general_leftquote) +
            (!LectureNotesPrefs.getHideFolderPath(this) && !path.isEmpty() ?
                path + File.separator + name : name) +
            getString(R.string.general_rightquote));

        // The screen is kept on during the export. On API 27 and later setShowWhenLocked takes the
        // place of the older window flags for showing over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
            if (Build.VERSION.SDK_INT >= 27) setShowWhenLocked(true);
            else getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    /**
     * Acts only when the activity is finishing. It closes the dialog, cancels the task and waits
     * up to 200 times 10 ms (two seconds) for the task to report that it stopped. Only then does
     * it release the bitmaps, the script canvas and the buffers. If the task is still running
     * after the wait, these resources are left in place so it does not draw into recycled bitmaps.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (isFinishing()) {
            if (advancement != null) {
                advancement.cancel();
                advancement = null;
            }

            if (exportPDF != null && exportPDFRunning) {
                exportPDF.cancel(true);
                exportPDF = null;

                // Give the export a moment to stop
                int attempts = 200;
                // Pre-decrement with >= 0 allows exactly 200 sleeps. An interrupt only ends one
                // sleep early and the loop goes on.
                while (exportPDFRunning && --attempts >= 0) {
                    try {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e) {
                    }
                }
            }

            // Each resource is released in its own try, so a failure with one does not stop the
            // others from being freed.
            if (!exportPDFRunning) {
                try {
                    if (imageBitmap != null) {
                        if (!imageBitmap.isRecycled()) imageBitmap.recycle();
                        imageBitmap = null;
                    }
                }
                catch (Exception | Error e) {
                }

                try {
                    if (bitmap[0] != null && !bitmap[0].isRecycled())
                        bitmap[0].recycle();
                    if (bitmap[1] != null && !bitmap[1].isRecycled())
                        bitmap[1].recycle();
                    bitmap[0] = null;
                    bitmap[1] = null;
                }
                catch (Exception | Error e) {
                }

                try {
                    if (customPaper != null) {
                        customPaper.destroy(javaScriptCanvasKey);
                        customPaper = null;
                    }
                }
                catch (Exception | Error e) {
                }

                // Dropping these references lets the large buffers and the notebook be
                // garbage-collected once the activity is gone.
                byteArrayOutputStream = null;
                byteArray = null;
                notebook = null;
            }
        }
    }

    /**
     * Only delegates to the superclass. Nothing is rebuilt here, so the running task and the
     * dialog are left as they are.
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Opens the notebook and refreshes the title and icon on every resume. On the first call only,
     * it builds the progress dialog, reads all export settings, allocates the buffers and starts
     * the task; returning early when advancement already exists keeps a later resume from starting
     * a second export.
     */
    @Override
    public void onResume() {
        super.onResume();

        switch (LectureNotesPrefs.getAppDisplayOrientation(this)) {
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
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }

        // A notebook that reports zero paper width or height is treated as unreadable, and the
        // activity ends before any buffer is allocated.
        notebook = new Notebook(this, path, name);
        if (notebook.getPaperWidth() == 0 || notebook.getPaperHeight() == 0) {
            Snack.makeText(this, R.string.general_cannot_open_notebook_toast,
                Snack.Type.Error).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        String title =
            LectureNotesPrefs.getHideAppName(this) ?
                initialTitle.replace(appNameToHide, "") :
                initialTitle.replace(appName, "LectureNotes (Trial Version)");
        setTitle(title + getString(R.string.general_leftquote) +
            (!LectureNotesPrefs.getHideFolderPath(this) && !path.isEmpty() ?
                path + File.separator + name : name) +
            getString(R.string.general_rightquote));

        setAppIcon();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (LectureNotesPrefs.getKeepScreenUnlocked(this)) {
            if (Build.VERSION.SDK_INT >= 27) setShowWhenLocked(true);
            else getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        // The dialog exists only while an export is set up or running, so its presence marks the
        // setup below as already done.
        if (advancement != null) return;

        advancement = new Advancement(this);
        advancement.setProgressStyle(1);
        advancement.setCancelable(true);
        advancement.setCanceledOnTouchOutside(false);
        // Cancelling the dialog cancels the task, waits up to two seconds for it to stop, destroys
        // the script canvas and finishes with RESULT_CANCELED. Setting cancelWhileExportPDF keeps
        // the dismiss listener from reporting success.
        advancement.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel( DialogInterface dialog ) {
                if (exportPDF != null && exportPDFRunning) {
                    exportPDF.cancel(true);
                    exportPDF = null;

                    // Give the export a moment to stop
                    int attempts = 200;
                    while (exportPDFRunning && --attempts >= 0) {
                        try {
                            Thread.sleep(10);
                        }
                        catch (InterruptedException e) {
                        }
                    }
                }

                try {
                    if (customPaper != null) {
                        customPaper.destroy(javaScriptCanvasKey);
                        customPaper = null;
                    }
                }
                catch (Exception | Error e) {
                }

                cancelWhileExportPDF = true;
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Destroys the script canvas. Only a dismiss with no cancel and no error records the
        // notebook's path and name under NotebooksBoard:justClosed and returns RESULT_OK; every
        // other case returns RESULT_CANCELED.
        advancement.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss( DialogInterface dialog ) {
                try {
                    if (customPaper != null) {
                        customPaper.destroy(javaScriptCanvasKey);
                        customPaper = null;
                    }
                }
                catch (Exception | Error e) {
                }

                if (!cancelWhileExportPDF && !errorWhileExportPDF) {
                    getSharedPreferences("LectureNotes", MODE_PRIVATE).edit()
                        .putString("NotebooksBoard:justClosed",
                            path.isEmpty() ? name : path + File.separator + name)
                        .commit();
                    setResult(RESULT_OK);
                }
                else setResult(RESULT_CANCELED);
                finish();
            }
        });
        advancement.setTitle(R.string.general_export_to_pdf);

        // The stored compression also sets the quality and the progress message. None uses 0,
        // Deflate 100, and DCT the stored JPEG quality, which defaults to 100.
        compressionPDF =
            intToCompressionPDF(getSharedPreferences("LectureNotes", MODE_PRIVATE)
                .getInt(COMPRESSION, compressionPDFToInt(compressionPDF)));
        switch (compressionPDF) {
            case None:
                compressionLevel = 0;
                advancement.setMessage(R.string.notebookexportpdf_none_progress_message);
                break;
            case DCT:
                compressionLevel =
                    getSharedPreferences("LectureNotes", MODE_PRIVATE)
                        .getInt(COMPRESSION_LEVEL, 100);
                advancement.setMessage(R.string.notebookexportpdf_dct_progress_message);
                break;
            case Deflate:
                compressionLevel = 100;
                advancement.setMessage(R.string.notebookexportpdf_deflate_progress_message);
                break;
            default:
                break;
        }

        // Localised titles for page bookmarks and for the keyword folder, read here on the UI
        // thread so that the task only formats them.
        pageOutlineFormat = getString(R.string.general_capital_page_number);
        keywordsOutline = getString(R.string.general_keywords);

        // The clearing paint is fully set up before the task starts, because setUpPage uses it for
        // every translucent page.
        clearColor.setColor(0);
        clearColor.setStyle(Paint.Style.FILL);
        clearColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // By default every page is exported
        numberOfPages = notebook.getNumberOfPages();
        // Builds {"1",...,"n"} as the default page set. It is used both when no set is stored and
        // when the stored set is empty, so at least every page is exported.
        HashSet<String> allPages = new HashSet<String>();
        for (int page = 1; page <= numberOfPages; page++)
            allPages.add(Integer.toString(page));
        pageSet = getSharedPreferences("LectureNotes", MODE_PRIVATE)
            .getStringSet(PAGE_SET, allPages);
        pageSetSize = pageSet.size();
        if (pageSetSize == 0) {
            pageSet = allPages;
            pageSetSize = allPages.size();
        }
        // The progress bar counts exported pages, matching the values that doInBackground
        // publishes.
        advancement.setMax(pageSetSize);
        advancement.setProgress(0);

        // Keyword and bookmark options are copied into fields here, so the task does not read
        // preferences from its own thread.
        includeKeywords = LectureNotesPrefs.getIncludeKeywordsIntoPDFExport(this);
        pagedKeywords = LectureNotesPrefs.getPagedKeywordsInPDFExport(this);
        sortedKeywords = LectureNotesPrefs.getSortedKeywordsInPDFExport(this);
        encodeBookmarksAsUTF16 =
            LectureNotesPrefs.getEncodeBookmarksAsUTF16InPDFExport(this);

        // textLayer gives where the text sits among the drawing layers. A value l from 1 to
        // numberOfLayers draws the text just before layer l, and numberOfLayers + 1 draws it above
        // all of them.
        numberOfLayers = notebook.getNumberOfLayers();
        textLayer = notebook.getTextLayer();

        paperWidth = notebook.getPaperWidth();
        paperHeight = notebook.getPaperHeight();
        paperRect.set(0, 0, paperWidth, paperHeight);

        // When the paper background is excluded, a fixed resource color is used for the page fill,
        // unless translucency clears the page instead.
        includePaperBackground =
            LectureNotesPrefs.getIncludePaperBackgroundIntoPDFExport(this);
        paperColor.setColor(includePaperBackground ? notebook.getPaperColor() :
            LectureNotes.getColor(this, R.color.notebook_paper_paper));
        paperColor.setStyle(Paint.Style.FILL);
        translucentBackground =
            LectureNotesPrefs.getTranslucentBackgroundInPDFExport(this);

        // Pattern paint settings. The stroke width set here is replaced in doInBackground once the
        // PDF scale is known.
        includePaperPattern =
            LectureNotesPrefs.getIncludePaperPatternIntoPDFExport(this);
        if (includePaperPattern) {
            paperPattern = notebook.getPaperPattern();
            paperScale = notebook.getPaperScale();
            patternColor.setColor(notebook.getPatternColor());
            patternColor.setStyle(Paint.Style.STROKE);
            patternColor.setStrokeWidth(1.0f);
            patternColor.setStrokeCap(Paint.Cap.ROUND);
            patternColor.setStrokeJoin(Paint.Join.ROUND);
            patternColor.setTextAlign(Paint.Align.LEFT);
            pageFormat = getString(R.string.general_page_number);
            showPageInPattern = LectureNotesPrefs.getShowPageInPattern(this);
        }

        // displayedLayers is a bit mask: bit 1 for layer 1, bit 2 for layer 2, bit 4 for layer 3,
        // and layers beyond numberOfLayers are excluded. Mask 5 with three layers includes layers
        // 1 and 3. includeLayer[0] stands for the text layer.
        if (LectureNotesPrefs.getIncludeVisibleLayersIntoPDFExport(this)) {
            int displayedLayers = notebook.getDisplayedLayers();
            includeLayer[1] = (displayedLayers & 1) != 0;
            includeLayer[2] = numberOfLayers >= 2 && (displayedLayers & 2) != 0;
            includeLayer[3] = numberOfLayers == 3 && (displayedLayers & 4) != 0;
            includeLayer[0] = notebook.getDisplayTextLayer();
        }
        else {
            includeLayer[1] = LectureNotesPrefs.getIncludeLayer1IntoPDFExport(this);
            includeLayer[2] = LectureNotesPrefs.getIncludeLayer2IntoPDFExport(this);
            includeLayer[3] = LectureNotesPrefs.getIncludeLayer3IntoPDFExport(this);
            includeLayer[0] = LectureNotesPrefs.getIncludeTextLayerIntoPDFExport(this);
        }

        // The preferred paper format and the margins, in points, used when the page image is
        // fitted into the PDF page.
        paperFormat = LectureNotesPrefs.getExportPDFPaperFormat(this);
        leftMargin = LectureNotesPrefs.getExportPDFLeftMargin(this);
        rightMargin = LectureNotesPrefs.getExportPDFRightMargin(this);
        topMargin = LectureNotesPrefs.getExportPDFTopMargin(this);
        bottomMargin = LectureNotesPrefs.getExportPDFBottomMargin(this);

        // Notebook identity copied once, for the custom-paper script calls made for every page.
        notebookPath = notebook.getPath();
        notebookName = notebook.getBaseName();
        notebookCreationDate = notebook.getCreationDate();
        notebookUUID = notebook.getUUID();

        colorSpace = LectureNotesPrefs.getExportPDFColorSpace(this);
        // Inversion is either forced by preference or, with the automatic preference, chosen when
        // the notebook's paper color is dark. && binds before ||.
        invertColors = LectureNotesPrefs.getInvertColorsInPDFExport(this) ||
            LectureNotesPrefs.getAutomaticallyInvertColorsInPDFExport(this) &&
                ColorTools.isColorDark(notebook.getPaperColor());

        // Buffers used for rendering and encoding the pages

        try {
            // Each allocation failure only shows a snack and leaves its field null. doInBackground
            // then writes nothing if any of the four buffers is null, returns false, and the
            // dialog is cancelled.
            bitmap[0] = Bitmap.createBitmap(paperWidth, paperHeight,
                Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError e) {
            try {
                Snack.makeText(this, R.string.general_out_of_memory_toast,
                    Snack.Type.Error).show();
            }
            catch (Exception | Error e1) {
            }
        }
        try {
            bitmap[1] = Bitmap.createBitmap(paperWidth, paperHeight,
                Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError e) {
            try {
                Snack.makeText(this, R.string.general_out_of_memory_toast,
                    Snack.Type.Error).show();
            }
            catch (Exception | Error e1) {
            }
        }
        try {
            // The initial capacity is 3.5 bytes per pixel. For 1000 by 1400 pixels that is
            // 4,200,000 + 700,000 = 4,900,000 bytes, above the three bytes per pixel of a raw RGB
            // stream.
            byteArrayOutputStream =
                new ByteArrayOutputStream(paperWidth * paperHeight * 3 +
                    paperWidth * paperHeight / 2);
        }
        catch (OutOfMemoryError e) {
            try {
                Snack.makeText(this, R.string.general_out_of_memory_toast,
                    Snack.Type.Error).show();
            }
            catch (Exception | Error e1) {
            }
        }
        try {
            // Four bytes per pixel, the size of ARGB_8888 data that copyPixelsToBuffer writes.
            byteArray = new byte[paperWidth * paperHeight * 4];
        }
        catch (OutOfMemoryError e) {
            try {
                Snack.makeText(this, R.string.general_out_of_memory_toast,
                    Snack.Type.Error).show();
            }
            catch (Exception | Error e1) {
            }
        }

        // The image pattern is scaled to the paper once. If the stored image already has the paper
        // size it is drawn without filtering. A missing image leaves imageBitmap null, so pages
        // get no image.
        if (includePaperPattern) {
            if (notebook.getPaperPattern() == Notebook.PaperPattern.Image) {
                try {
                    imageBitmap = Bitmap.createBitmap(paperWidth, paperHeight,
                        Bitmap.Config.ARGB_8888);
                }
                catch (OutOfMemoryError e) {
                    try {
                        Snack.makeText(this, R.string.general_out_of_memory_toast,
                            Snack.Type.Error).show();
                    }
                    catch (Exception | Error e1) {
                    }
                }
                if (imageBitmap != null) {
                    Canvas canvas = new Canvas(imageBitmap);
                    Bitmap image = notebook.readImageBitmapFromFile();
                    if (image != null) {
                        if (imageBitmap.getWidth() == image.getWidth() &&
                            imageBitmap.getHeight() == image.getHeight())
                            canvas.drawBitmap(image, null, paperRect, null);
                        else canvas.drawBitmap(image, null, paperRect,
                            bitmapFilterDither);
                        image.recycle();
                    }
                    else {
                        imageBitmap.recycle();
                        imageBitmap = null;
                    }
                }
            }
            else if (notebook.getPaperPattern() == Notebook.PaperPattern.Custom) {
                // The script canvas is created only when a custom-paper script can be read.
                // setUpPage later waits for it to start before asking it to draw.
                String script = notebook.readCustomPaperJavaScriptFromFile();
                if (script != null)
                    customPaper =
                        new JavaScriptCanvas(this, javaScriptCanvasKey, script);
            }
        }

        // Text views used for rendering the text layer and the text boxes

        textView = new TextView(this);
        // Both text views are sized and laid out at paper size by hand, because they are never
        // attached to a window.
        textView2 = new TextView(this);
        textView.setLayoutParams(new ViewGroup.LayoutParams(paperWidth,
            paperHeight));
        textView.layout(0, 0, paperWidth, paperHeight);
        textView2.setLayoutParams(new ViewGroup.LayoutParams(paperWidth,
            paperHeight));
        textView2.layout(0, 0, paperWidth, paperHeight);
        textView.setHorizontallyScrolling(false);
        textView2.setHorizontallyScrolling(false);

        boolean textLayerSettings = notebook.getTextLayerSettings();
        // Font size scales with the paper height relative to 3528 pixels. The notebook's own text
        // settings take precedence over app preferences when getTextLayerSettings is true. For
        // example, a size of 40 on 1764-pixel-high paper gives 20 px.
        float fontSize = paperHeight / 3528.0f *
            (textLayerSettings ? notebook.getTextLayerFontSize() :
                LectureNotesPrefs.getTextLayerFontSize(this));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        // Margins are stored as fractions of the paper. For example, 0.05 of a 1000-pixel width
        // gives a 50 px left padding. Only textView gets these paddings now; textView2 is padded
        // per box.
        textViewPaddingLeft = (int) (paperWidth *
            (textLayerSettings ? notebook.getTextLayerLeftMargin() :
                LectureNotesPrefs.getTextLayerLeftMargin(this)));
        textViewPaddingTop = (int) (paperHeight *
            (textLayerSettings ? notebook.getTextLayerTopMargin() :
                LectureNotesPrefs.getTextLayerTopMargin(this)));
        textViewPaddingRight = (int) (paperWidth *
            (textLayerSettings ? notebook.getTextLayerRightMargin() :
                LectureNotesPrefs.getTextLayerRightMargin(this)));
        textViewPaddingBottom = (int) (paperHeight *
            (textLayerSettings ? notebook.getTextLayerBottomMargin() :
                LectureNotesPrefs.getTextLayerBottomMargin(this)));
        textView.setPadding(textViewPaddingLeft, textViewPaddingTop,
            textViewPaddingRight, textViewPaddingBottom);

        // Both views share one color, so text boxes match the main text layer.
        int fontColor = textLayerSettings ? notebook.getTextLayerFontColor() :
            LectureNotesPrefs.getTextLayerFontColor(this);
        textView.setTextColor(fontColor);
        textView2.setTextColor(fontColor);

        Typeface typeface;
        // Maps the font family setting to a built-in typeface. Any value other than Serif or
        // Monospace falls back to sans serif.
        switch (textLayerSettings ? notebook.getTextLayerFontFamily() :
            LectureNotesPrefs.getTextLayerFontFamily(this)) {
            case Serif:
                typeface = Typeface.SERIF;
                break;
            case Monospace:
                typeface = Typeface.MONOSPACE;
                break;
            default:
                typeface = Typeface.SANS_SERIF;
                break;
        }

        // Sans serif and monospace fonts get their italic style from the
        // character styles instead of the typeface
        textViewInitialItalic = false;
        // Sans serif and monospace get their italic from the character styles, so their typeface
        // keeps only the bold part of the chosen style.
        boolean italicByStyle = typeface.equals(Typeface.SANS_SERIF) ||
            typeface.equals(Typeface.MONOSPACE);
        int style;
        switch (textLayerSettings ? notebook.getTextLayerFontStyle() :
            LectureNotesPrefs.getTextLayerFontStyle(this)) {
            case Bold:
                style = Typeface.BOLD;
                break;
            case Italic:
                if (italicByStyle) {
                    textViewInitialItalic = true;
                    style = Typeface.NORMAL;
                }
                else style = Typeface.ITALIC;
                break;
            case BoldItalic:
                if (italicByStyle) {
                    textViewInitialItalic = true;
                    style = Typeface.BOLD;
                }
                else style = Typeface.BOLD_ITALIC;
                break;
            default:
                style = Typeface.NORMAL;
                break;
        }
        // Both views use the same typeface and style, and these stay fixed for the whole export.
        textView.setTypeface(Typeface.create(typeface, style));
        textView2.setTypeface(Typeface.create(typeface, style));

        // The dialog is shown before the task starts, so the first progress update already has a
        // visible target.
        advancement.show();
        exportPDF = new ExportPDF();
        exportPDF.execute();
    }

    //
    // ExportPDF class
    //

    private class ExportPDF extends AsyncTask<Integer, Integer, Boolean> {

        // Map for converting a value from 0 to 15 into a hexadecimal digit
        static final String hexLetters = "0123456789ABCDEF";

        //
        // ExportPDF class methods
        //

        // Converts string into a valid PDF text string avoiding control
        // and escape characters

        private String makeStringPDFProof( String string ) {

            // Removes control characters U+0000 to U+001F and DEL, then escapes the backslash
            // first and the parentheses after it, so the text can sit inside a PDF literal string
            // (...). If the order were reversed, the backslashes added before the parentheses
            // would be doubled as well.
            String s = string.replaceAll("[\0-\u001f\u007f]", "");
            return s.replace("\\", "\\\\").replace("(", "\\(").replace(")",
                    "\\)");
        }

        /**
         * Encodes the text with Java's "UTF-16" charset, which writes a big-endian byte order mark
         * followed by big-endian code units. Each byte becomes two uppercase hex digits for a PDF
         * hex string <...>; "A" becomes FEFF0041. On failure the export is marked as failed and an
         * empty string is returned.
         */
        private String convertStringToUTF16BEHex( String string ) {

            try {
                byte[] b = string.getBytes("UTF-16");
                final StringBuilder h = new StringBuilder(b.length * 2);
                for (int i = 0; i < b.length; i++) {
                    // Masking with 0xF0 before shifting keeps a negative byte's sign extension out
                    // of the index, so it stays in 0..15.
                    h.append(hexLetters.charAt((b[i] & 0xF0) >> 4));
                    h.append(hexLetters.charAt(b[i] & 0x0F));
                }
                return h.toString();
            }
            catch (Exception e) {
                // A failed conversion marks the whole export as failed. The recorded number is
                // only logged by onPostExecute.
                errorWhileExportPDF = true;
                errorWhileExportPDFLineNumber = 255;
                return "";
            }
            catch (Error e) {
                errorWhileExportPDF = true;
                errorWhileExportPDFLineNumber = 260;
                return "";
            }
        }

        // Writes string into the output stream
        // Returns the written number of bytes
        //
        private int writeStringToOutputStream( OutputStream outputStream,
            String string ) {

            // ISO-8859-1 maps each char to exactly one byte, and chars outside it become '?', so
            // the returned count equals the string length. This keeps fileSize equal to the real
            // file offsets used by the cross-reference table. A failed write sets
            // errorWhileExportPDF and returns 0, and the page loops stop at their next check.
            int bytes = 0;

            try {
                byte[] b = string.getBytes("ISO-8859-1");
                outputStream.write(b, 0, b.length);
                bytes = b.length;
            }
            catch (IOException e) {
                errorWhileExportPDF = true;
                errorWhileExportPDFLineNumber = 279;
            }
            catch (Exception e) {
                errorWhileExportPDF = true;
                errorWhileExportPDFLineNumber = 284;
            }
            catch (Error e) {
                errorWhileExportPDF = true;
                errorWhileExportPDFLineNumber = 289;
            }

            return bytes;
        }

        /**
         * Prepares the canvas for one page: it fills it with the paper color or clears it, then
         * draws the ruled or checkered pattern, the image pattern, or lets the custom script draw.
         * paperWidthHeightQuotient chooses whether the label margin is measured from the width
         * (portrait) or the height.
         */
        private void setUpPage( Canvas canvas,
            int page,
            float paperWidthHeightQuotient ) {

            // The bitmap is reused for every page, so this fill is what removes the previous
            // page's content.
            if (includePaperBackground || !translucentBackground)
                canvas.drawPaint(paperColor);
            else canvas.drawPaint(clearColor);

            if (includePaperPattern) {

                // Ruled and checkered paper share the horizontal lines and the page-number gaps;
                // only checkered adds vertical lines.
                if (paperPattern == Notebook.PaperPattern.Ruled ||
                    paperPattern == Notebook.PaperPattern.Checkered) {

                    // Line spacing grows with paperScale. On 1500-pixel-wide paper at scale 1 it
                    // is 10 + 60 = 70 px, and the first line sits half a spacing down, at 35 px.
                    float separation =
                        paperWidth / 150.f + paperWidth / 25.f * paperScale;

                    // Information about page numbers

                    String p = String.
                        format(Locale.ENGLISH, pageFormat, page);

                    // The label text is 1/50 of the paper width, and pTextSeparation is 2% of the
                    // shorter side. ph1 is the right edge of the label gap, pTextSeparation..pv1
                    // is the band of the top label, and pv2..pv3 is the band of the bottom label.
                    patternColor.setTextSize(paperWidth / 50.f);
                    Paint.FontMetrics fontMetrics = patternColor.getFontMetrics();
                    float pWidth = patternColor.measureText(p);
                    float pTextSeparation =
                        (paperWidthHeightQuotient < 1.f ?
                         paperWidth : paperHeight) * 0.02f;
                    float ph1 = pWidth * 1.1f + pTextSeparation;
                    float pv1 = -fontMetrics.ascent + fontMetrics.descent +
                        pTextSeparation;
                    float pv2 = paperHeight - pTextSeparation +
                        fontMetrics.ascent;
                    float pv3 = paperHeight - pTextSeparation +
                        fontMetrics.descent;

                    // Starting half a spacing in centres the grid on the paper edges instead of
                    // placing a line on the border.
                    float offset = separation / 2.f;

                    // Horizontal lines are drawn first

                    for (float y = offset; y < paperHeight; y += separation)
                        if (showPageInPattern &&
                            ((y >= pTextSeparation && y <= pv1) ||
                             (y >= pv2 && y <= pv3))) {
                            // A horizontal line inside either label band is split, leaving the gap
                            // from pTextSeparation to ph1 where the page number is drawn.
                            canvas.drawLine(1, y, pTextSeparation, y,
                                patternColor);
                            canvas.drawLine(ph1, y, paperWidth - 1, y,
                                patternColor);
                        }
                        else
                            canvas.drawLine(1, y, paperWidth - 1, y,
                                patternColor);

                    // A vertical line passing through the label column is interrupted at both
                    // label bands and drawn whole everywhere else.
                    if (paperPattern == Notebook.PaperPattern.Checkered)
                        for (float x = offset; x < paperWidth; x += separation)
                            if (!showPageInPattern ||
                                x < pTextSeparation || x > ph1)
                                canvas.drawLine(x, 1, x, paperHeight - 1,
                                    patternColor);
                            else {
                                canvas.drawLine(x, 1, x, pTextSeparation,
                                    patternColor);
                                canvas.drawLine(x, pv1, x, pv2, patternColor);
                                canvas.drawLine(x, pv3, x, paperHeight - 1,
                                    patternColor);
                            }

                    // The label is drawn at top and bottom with FILL. The paint then goes back to
                    // STROKE, because the same paint draws the next page's lines.
                    if (showPageInPattern) {
                        patternColor.setStyle(Paint.Style.FILL);
                        canvas.drawText(p,
                            pTextSeparation + pWidth * 0.05f,
                            pTextSeparation - fontMetrics.ascent -
                                (fontMetrics.descent - fontMetrics.ascent) *
                                    0.1f,
                            patternColor);
                        canvas.drawText(p, pTextSeparation + pWidth * 0.05f,
                            paperHeight - pTextSeparation -
                                (fontMetrics.descent - fontMetrics.ascent) *
                                    0.1f,
                            patternColor);
                        patternColor.setStyle(Paint.Style.STROKE);
                    }
                }
                else if (paperPattern == Notebook.PaperPattern.Image) {
                    // The image pattern was already scaled to paper size in onResume, so it is
                    // drawn without a filtering paint.
                    if (imageBitmap != null)
                        canvas.drawBitmap(imageBitmap, null, paperRect, null);
                }
                else if (paperPattern == Notebook.PaperPattern.Custom) {

                    // Custom paper is drawn only when the script exists, has not been aborted, and
                    // is not already handling a draw event.
                    if (customPaper != null &&
                        !customPaper.isAborted(javaScriptCanvasKey) &&
                        !customPaper.isDrawEvent(javaScriptCanvasKey)) {

                        // Make sure that the script has started
                        int maximumWaitInterruptions = 0;
                        // Waits in 20 ms steps for the script to start. After 100 waits, about two
                        // seconds, drawing is aborted, and isAborted then ends the loop.
                        while (!customPaper.hasScriptStarted(javaScriptCanvasKey) &&
                            !customPaper.isAborted(javaScriptCanvasKey)) {

                            try {
                                Thread.sleep(20);
                            }
                            catch (InterruptedException e) {
                            }

                            if (++maximumWaitInterruptions > 100)
                                customPaper.abortDrawing(javaScriptCanvasKey);
                        }

                        // Drawing is requested only after the wait confirmed a started, live and
                        // idle script; a timeout above skips the page's custom paper.
                        if (customPaper.hasScriptStarted(javaScriptCanvasKey) &&
                            !customPaper.isAborted(javaScriptCanvasKey) &&
                            !customPaper.isDrawEvent(javaScriptCanvasKey)) {
                            // Start drawing

                            customPaper.
                                drawEvent(javaScriptCanvasKey);

                            // It should clip at setting-up of paper patterns
                            // within scripts

                            canvas.clipRect(1, 1,
                                paperWidth - 1, paperHeight - 1);

                            // Hands the canvas and the page data to the script: page count, page
                            // number, page and notebook creation dates and UUIDs, keywords, paper
                            // size and scale. The loop below polls isDrawEvent until it turns
                            // false or drawing is aborted.
                            customPaper.
                                setUpAsPaperPattern(javaScriptCanvasKey,
                                    canvas,
                                    numberOfPages,
                                    page,
                                    notebook.getCreationDate(page),
                                    notebook.getUUID(page),
                                    0, 0, paperWidth, paperHeight, paperScale,
                                    notebookPath, notebookName,
                                    notebookCreationDate, notebookUUID,
                                    notebook.readKeywordsFromFileNoSnack(page),
                                    2, patternColor);

                            // Wait a bit
                            try {
                                // A short pause before polling begins, in the same 20 ms steps as
                                // the waits around it.
                                Thread.sleep(20);
                            }
                            catch (InterruptedException e) {
                            }

                            // A second wait of up to about two seconds. If the draw event is still
                            // running after it, drawing is aborted and the export is flagged, so
                            // onPostExecute reports the custom paper as taking too long.
                            maximumWaitInterruptions = 0;
                            while (!customPaper.isAborted(javaScriptCanvasKey) &&
                                customPaper.isDrawEvent(javaScriptCanvasKey)) {
                                try {
                                    Thread.sleep(20);
                                }
                                catch (InterruptedException e) {
                                }

                                if (++maximumWaitInterruptions > 100) {
                                    customPaper.abortDrawing(javaScriptCanvasKey);
                                    javaScriptErrorWhileExportPDF = true;
                                    errorWhileExportPDFLineNumber = 412;
                                }
                            }
                        }
                    }
                }
            }
        }

        //
        // ExportPDF class methods
        //

        @Override
        public Boolean doInBackground( Integer... notUsed ) {

            // Marks the task busy for the UI thread's polling. The flag is cleared only at the
            // very end, after all catch blocks, so every caught path resets it.
            exportPDFRunning = true;

            boolean mainReturnValue = false;

            // It works
            errorWhileExportPDF = false;
            // Error state is reset at the start, so the flags describe only this run.
            errorWhileExportPDFLineNumber = 427;

            // Nothing is written unless all four buffers were allocated in onResume. Otherwise the
            // task returns false and onPostExecute cancels the dialog.
            if (bitmap[0] != null && bitmap[1] != null &&
                byteArrayOutputStream != null && byteArray != null) {

                // Find out the optimal paper format
                float quotient = (float) paperWidth / paperHeight;

                int[] availablePaperFormats;
                // The preferred paper format limits the candidates to one size in both
                // orientations; Automatic lets A4 and US Letter compete.
                switch (paperFormat) {
                    case A4:
                        availablePaperFormats = paperFormatsPDFA4;
                        break;
                    case USLetter:
                        availablePaperFormats = paperFormatsPDFUSLetter;
                        break;
                    case A3:
                        availablePaperFormats = paperFormatsPDFA3;
                        break;
                    case USLedger:
                        availablePaperFormats = paperFormatsPDFUSLedger;
                        break;
                    default:
                        availablePaperFormats = paperFormatsPDFAutomatic;
                }

                // For each candidate the squared difference between the page's aspect ratio and
                // the printable aspect ratio (paper minus margins) is compared, and the first
                // smallest one wins. For 1000 by 1414 paper (0.707) with zero margins, A4 portrait
                // at 595/842 = 0.7067 differs by about 0.0006 and US Letter portrait at 0.773 by
                // about 0.066, so A4 portrait is chosen.
                int optimumFormat = availablePaperFormats[0];
                float optimumQuotient =
                    quotient - (paperWidthPDF[optimumFormat] -
                        (leftMargin + rightMargin)) /
                        (paperHeightPDF[optimumFormat] -
                            (topMargin + bottomMargin));
                optimumQuotient *= optimumQuotient;

                for (int f = 1; f < availablePaperFormats.length; f++) {
                    float q = quotient -
                        (paperWidthPDF[availablePaperFormats[f]] -
                            (leftMargin + rightMargin)) /
                            (paperHeightPDF[availablePaperFormats[f]] -
                                (topMargin + bottomMargin));
                    float qq = q * q;
                    if (qq < optimumQuotient) {
                        optimumQuotient = qq;
                        optimumFormat = availablePaperFormats[f];
                    }
                }

                // Compute dimensions to the optimum format of the PDF file
                float w =
                    Math.min(paperWidthPDF[optimumFormat] -
                            (leftMargin + rightMargin),
                        (paperHeightPDF[optimumFormat] -
                            (topMargin + bottomMargin)) * quotient);
                // w is the widest image that fits both the printable width and, through the aspect
                // ratio, the printable height. a and b centre the image inside the margins, with b
                // measured from the bottom as PDF y grows upward. In the A4 example, w = min(595,
                // 842*0.7072 = 595.5) = 595, h = 841.3, a = 0 and b is about 0.33.
                float h = w / quotient;
                float a =
                    (paperWidthPDF[optimumFormat] - (leftMargin +
                            rightMargin) - w) / 2 + leftMargin;
                float b =
                    (paperHeightPDF[optimumFormat] -
                            (topMargin + bottomMargin) - h) / 2 +
                        bottomMargin;

                // Stroke width of the pattern lines
                patternColor.setStrokeWidth(Math.max(FloatMath
                    .floor(paperWidth / w * 72 / 150 + 0.5f), 1.0f));

                // Time stamp
                String timeStamp = StringTools.getPDFTimeStamp();

                // File identifier
                Random random = new Random();
                // A 32-digit random decimal string used for both halves of the trailer /ID.
                // Decimal digits are valid hex digits, so the string reads as 16 bytes.
                StringBuilder fingerPrint = new StringBuilder(100);
                for (int f = 0; f < 32; f++)
                    fingerPrint.append(Integer.toString(random.nextInt(10)));

                try {

                    // First pass: one keyword list per exported page, in page order, so index j
                    // matches the j-th exported page in the later loops. totalKeywords sizes the
                    // offset array, and lastKeywords ends up as the keyword count of the last
                    // exported page.
                    ArrayList<ArrayList<String>> pageKeywords =
                        new ArrayList<ArrayList<String>>();

                    int totalKeywords = 0;

                    // Outline holds either page numbers or keywords

                    class StringInteger {
                        /**
                         * Pairs a keyword with the 1-based position of its page among the exported
                         * pages, not its notebook page number. The keyword bookmarks turn that
                         * position into a page object number.
                         */
                        public final String string;

                        public final int integer;

                        StringInteger( String string, int integer ) {
                            this.string = string;
                            this.integer = integer;
                        }
                    }

                    int lastKeywords = 0;

                    // Skipped pages get no list, which keeps pageKeywords aligned with export
                    // order. The loop also stops early on cancel or error.
                    for (int i = 1; !isCancelled() && !errorWhileExportPDF &&
                        i <= numberOfPages; i++)

                        // Examine page by page

                        if (pageSet.contains(Integer.toString(i))) {

                            ArrayList<String> currentKeywords =
                                new ArrayList<String>();

                            if (includeKeywords) {

                                String k =
                                    notebook.readKeywordsFromFileNoSnack(i);

                                if (k != null) {

                                    // Splits the keyword text on newlines and skips empty lines;
                                    // the text after the last newline is taken below. "a\n\nb"
                                    // gives a and b.
                                    int a1 = k.indexOf("\n");
                                    int a2 = 0;
                                    while (a1 != -1) {
                                        String keyword = k.substring(a2, a1);
                                        if (!keyword.isEmpty()) {
                                            currentKeywords.add(keyword);
                                            totalKeywords++;
                                        }
                                        a2 = a1 + 1;
                                        a1 = k.indexOf("\n", a2);
                                    }

                                    String keyword = k.substring(a2);
                                    if (!keyword.isEmpty()) {
                                        currentKeywords.add(keyword);
                                        totalKeywords++;
                                    }
                                }

                                // Sorting inside each page affects the paged outline. The
                                // single-folder outline sorts all keywords again later.
                                if (sortedKeywords)
                                    Collections.sort(currentKeywords,
                                        new Comparator<String>() {

                                            @Override
                                            public int compare( String lhs,
                                                String rhs ) {

                                                return lhs
                                                    .compareToIgnoreCase(rhs);
                                            }
                                        });
                            }

                            // Overwritten for every exported page, so after the loop it holds the
                            // last page's count, which the outline root's /Last needs.
                            lastKeywords = currentKeywords.size();
                            pageKeywords.add(currentKeywords);
                        }

                    // Number of objects per page
                    int objectsPerPage;
                    // With an opaque background, or with DCT which gets no mask, each page uses 5
                    // objects; otherwise the two soft-mask objects make it 7. Page k among
                    // exported pages therefore has its page object at objectsPerPage*(k-1) + 5,
                    // which the Kids list and all bookmark destinations rely on.
                    if (includePaperBackground ||
                        !translucentBackground ||
                        compressionPDF == CompressionPDF.DCT)

                        // No alpha
                        objectsPerPage = 5; // Page information, contents
                                            // information, contents length,
                                            // image information, image
                                            // length
                    else objectsPerPage = 7; // Page information, contents
                                             // information, contents length,
                                             // image information, image
                                             // length, image transparency
                                             // information, image
                                             // transparency length

                    long[] xrefOffsets =
                        new long[4 + (objectsPerPage + 1) * pageSetSize + // Objects
                                                                          // for
                                                                          // pages
                                                                          // and
                                                                          // page
                                                                          // bookmarks
                            1 * totalKeywords]; // Keyword bookmarks

                    // Running count of bytes written. Each object's start offset is stored in
                    // xrefOffsets[objectNumber - 1] before the object is written.
                    long fileSize;

                    // Number of the last object written. Each object increments it first and then
                    // uses it as its own number.
                    int currentObject;

                    // Write in the output file

                    BufferedOutputStream outputStream =
                        new BufferedOutputStream(new FileOutputStream(PDFFile));

                    // The PDF header will advertise using version 1.4
                    // if lossless alpha and 1.2 if Deflate compression

                    fileSize =
                        writeStringToOutputStream(outputStream,
                            "%PDF-" + (!includePaperBackground &&
                                translucentBackground &&
                                compressionPDF != CompressionPDF.DCT ?
                                "1.4" : (compressionPDF ==
                                        CompressionPDF.Deflate ?
                                        "1.2" : "1.1")) + "\n");

                    // PDF header (part 2)
                    fileSize += writeStringToOutputStream(outputStream,
                        "%");
                    // The header line written before this carries version 1.4 when a soft mask is
                    // written, 1.2 for Deflate, and 1.1 otherwise. These four bytes go straight to
                    // the stream instead of through writeStringToOutputStream, so their count is
                    // added to fileSize by hand.
                    byte[] binaryBytes = { (byte) 0xE2, (byte) 0xE3, (byte) 0xCF,
                            (byte) 0xD3 };
                    outputStream.write(binaryBytes, 0, binaryBytes.length);
                    fileSize += 4; // Binary bytes

                    fileSize += writeStringToOutputStream(outputStream,
                        "\n");

                    // Catalog
                    xrefOffsets[0] = fileSize;
                    // Object 1, the catalog, points at the page tree (3) and the outline root (4).
                    // Objects 1 to 4 have fixed numbers, and page objects start at 5.
                    fileSize += writeStringToOutputStream(outputStream,
                        1 + " 0 obj\n" + "<<\n");
                    fileSize += writeStringToOutputStream(outputStream,
                        "/Type /Catalog\n");
                    fileSize += writeStringToOutputStream(outputStream,
                        "/Pages 3 0 R\n");
                    fileSize += writeStringToOutputStream(outputStream,
                        "/Outlines 4 0 R\n");
                    fileSize += writeStringToOutputStream(outputStream,
                        ">>\n" + "endobj\n");

                    // Info
                    xrefOffsets[1] = fileSize;
                    fileSize += writeStringToOutputStream(outputStream,
                        2 + " 0 obj\n" + "<<\n");
                    // CreationDate and ModDate share one time stamp. Every name put into a literal
                    // string goes through makeStringPDFProof.
                    fileSize += writeStringToOutputStream(outputStream,
                        "/CreationDate (D:" + timeStamp + ")\n");
                    fileSize += writeStringToOutputStream(outputStream,
                        "/ModDate (D:" + timeStamp + ")\n");
                    fileSize +=
                        writeStringToOutputStream(outputStream,
                            "/Producer (" + makeStringPDFProof(appName) +
                                ")\n");
                    fileSize +=
                        writeStringToOutputStream(outputStream,
                            "/Title (" + makeStringPDFProof(name) + ")\n");
                    fileSize += writeStringToOutputStream(outputStream,
                        "/Subject (Notebook)\n");
                    fileSize += writeStringToOutputStream(outputStream,
                        ">>\n" + "endobj\n");

                    // Pages
                    xrefOffsets[2] = fileSize;
                    // The page tree is written before any page, so it refers to page objects by
                    // number ahead of time; those numbers must agree with the order the page loop
                    // writes objects in.
                    fileSize += writeStringToOutputStream(outputStream,
                        3 + " 0 obj\n" + "<<\n");
                    fileSize += writeStringToOutputStream(outputStream,
                        "/Type /Pages\n");
                    fileSize += writeStringToOutputStream(outputStream,
                        "/Kids [ ");

                    // References to every page
                    currentObject = 4;
                    // The Kids array lists page k at 4 + objectsPerPage*(k-1) + 1. With 5 objects
                    // per page and three pages that gives 5, 10 and 15.
                    for (int i = 1; i <= pageSetSize; i++)

                    // Page object

                    {
                        fileSize +=
                            writeStringToOutputStream(outputStream,
                                currentObject + objectsPerPage * (i - 1) + 1 +
                                        " 0 R ");

                    }

                    fileSize += writeStringToOutputStream(outputStream,
                        "]\n");
                    fileSize += writeStringToOutputStream(outputStream,
                        "/Count " + pageSetSize + "\n");
                    fileSize += writeStringToOutputStream(outputStream,
                        ">>\n" + "endobj\n");

                    // Outline
                    xrefOffsets[3] = fileSize;
                    fileSize += writeStringToOutputStream(outputStream,
                        4 + " 0 obj\n" + "<<\n");
                    fileSize += writeStringToOutputStream(outputStream,
                        "/Type /Outlines\n");

                    // Bookmarks follow the page objects
                    fileSize += writeStringToOutputStream(outputStream,
                        "/First ");
                    // Bookmarks follow all page objects, so the first one is object
                    // objectsPerPage*pageSetSize + 5. With a single keyword folder, that object is
                    // both /First and /Last, and /Count is 1.
                    fileSize += writeStringToOutputStream(outputStream,
                        objectsPerPage * pageSetSize + 4 + 1 + " 0 R\n");
                    if (includeKeywords && !pagedKeywords) {

                        fileSize += writeStringToOutputStream(outputStream,
                            "/Last ");
                        fileSize += writeStringToOutputStream(outputStream,
                            objectsPerPage * pageSetSize + 4 + 1 + " 0 R\n");

                        fileSize += writeStringToOutputStream(outputStream,
                            "/Count " + 1 + "\n");
                    }
                    else {
                        fileSize += writeStringToOutputStream(outputStream,
                            "/Last ");
                        // After the page objects come the page bookmarks, each followed by its
                        // keywords, so the last page bookmark is (objectsPerPage+1)*pageSetSize +
                        // 4 + totalKeywords - lastKeywords. With 5 objects per page, 3 pages and
                        // keywords 2, 0, 1: pages use 5 to 19, then bookmarks 20, 21-22, 23, 24
                        // and 25, and the formula gives 18 + 4 + 2 = 24.
                        fileSize += writeStringToOutputStream(outputStream,
                            (objectsPerPage + 1) * pageSetSize + 4 +
                                    1 * (totalKeywords - lastKeywords) +
                                    " 0 R\n");

                        fileSize += writeStringToOutputStream(outputStream,
                            "/Count " + pageSetSize + "\n");
                    }
                    fileSize += writeStringToOutputStream(outputStream,
                        ">>\n" + "endobj\n");

                    // Object numbers will start at 5
                    currentObject = 4;

                    // The order in which pages are exported
                    int pageNumberToExport = 1;

                    // Second pass writes each selected page's objects in a fixed order: page,
                    // content stream, its length, image, image length, and with a soft mask the
                    // mask image and its length. pageNumberToExport counts exported pages and
                    // names the images /Im1, /Im2, and so on.
                    for (int i = 1; !isCancelled() &&
                        !errorWhileExportPDF && i <= numberOfPages; i++)

                    // Page information
                    // Contents information
                    // Contents length
                    // Image information
                    // Image length
                    // Image transparency information
                    // Image transparency length

                    // Examine page by page

                    if (pageSet.contains(Integer.toString(i))) {

                        // It contains every page object number
                        currentObject++;

                        // The page object refers ahead to its contents (+1) and its image (+3).
                        // Those numbers hold only because the next objects are written in exactly
                        // that order.
                        xrefOffsets[currentObject - 1] = fileSize;
                        fileSize +=
                            writeStringToOutputStream(outputStream,
                                currentObject + " 0 obj\n" + "<<\n");
                        fileSize += writeStringToOutputStream(
                            outputStream, "/Type /Page\n");
                        fileSize += writeStringToOutputStream(
                            outputStream, "/Parent 3 0 R\n");
                        // MediaBox is the full chosen paper size in points. The margins only
                        // affect where the image is placed inside it.
                        fileSize += writeStringToOutputStream(
                            outputStream, "/MediaBox [0.0000 " +
                                    "0.0000 " +
                                    String.format(Locale.ENGLISH,
                                        "%.4f", paperWidthPDF[optimumFormat]) +
                                    " " +
                                    String.format(Locale.ENGLISH,
                                        "%.4f", paperHeightPDF[optimumFormat]) +
                                    "]\n");

                        fileSize += writeStringToOutputStream(
                            outputStream, "/Contents " +
                                    (currentObject + 1) + " 0 R\n");

                        // Resources
                        fileSize += writeStringToOutputStream(
                            outputStream, "/Resources <<\n" +
                                    "/XObject <<\n" +
                                    "/Im" + pageNumberToExport + " " +
                                    (currentObject + 3) +
                                    " 0 R >>\n" +
                                    "/ProcSet [ /ImageC ]\n" +
                                    ">>\n" + ">>\n" + "endobj\n");

                        currentObject++;
                        xrefOffsets[currentObject - 1] = fileSize;

                        // Contents information
                        fileSize += writeStringToOutputStream(
                            outputStream, "" + currentObject +
                                    " 0 obj\n" + "<<\n");

                        // Stream lengths are indirect objects written after each stream, because
                        // the length is known only once the stream has been written.
                        fileSize +=
                            writeStringToOutputStream(outputStream,
                                "/Length " + (currentObject + 1) +
                                        " 0 R\n");

                        fileSize += writeStringToOutputStream(
                            outputStream, ">>\n" + "stream\n");

                        // The content stream scales the unit image square to w by h points and
                        // moves it to (a, b), as in "q w 0 0 h a b cm /Imk Do Q". Its byte count
                        // is kept in length for the following length object.
                        int length =
                            writeStringToOutputStream(outputStream,
                                "q " +
                                        String.format(Locale.ENGLISH,
                                            "%.4f",
                                            w) +
                                        " " +
                                        "0.0000" +
                                        " " +
                                        "0.0000" +
                                        " " +
                                        String.format(Locale.ENGLISH,
                                            "%.4f",
                                            h) +
                                        " " +
                                        String.format(Locale.ENGLISH,
                                            "%.4f",
                                            a) +
                                        " " +
                                        String.format(Locale.ENGLISH,
                                            "%.4f",
                                            b) +
                                        " cm " + "/Im" + pageNumberToExport +
                                        " Do Q\n");

                        fileSize += length;
                        fileSize += writeStringToOutputStream(
                            outputStream, "\n" + "endstream\n" +
                                    "endobj\n");

                        // Length
                        currentObject++;
                        xrefOffsets[currentObject - 1] = fileSize;
                        // Length object of the content stream, the number that /Length referred to
                        // ahead of time.
                        fileSize += writeStringToOutputStream(
                            outputStream, currentObject + " 0 obj\n" +
                                    length + "\n" + "endobj\n");

                        currentObject++;
                        // The image dictionary follows directly, numbered page object + 3 as the
                        // page's resources expect.
                        xrefOffsets[currentObject - 1] = fileSize;

                        // Image information
                        fileSize += writeStringToOutputStream(
                            outputStream, "" + currentObject +
                                    " 0 obj\n" + "<<\n");

                        // The image also takes its /Length from the object right after its stream,
                        // written once the encoded size is known.
                        fileSize +=
                            writeStringToOutputStream(outputStream,
                                "/Length " + (currentObject + 1) +
                                        " 0 R\n");
                        fileSize +=
                            writeStringToOutputStream(outputStream,
                                "/Type /XObject\n");

                        fileSize +=
                            writeStringToOutputStream(outputStream,
                                "/Subtype " + "/Image\n");

                        fileSize +=
                            writeStringToOutputStream(outputStream,
                                "/Name /Im" + pageNumberToExport + "\n");
                        // The image has exactly the paper's pixel size, so the PDF scale comes
                        // only from the cm operator in the content stream.
                        fileSize +=
                            writeStringToOutputStream(outputStream,
                                "/Width " + paperWidth + "\n");
                        fileSize +=
                            writeStringToOutputStream(outputStream,
                                "/Height " + paperHeight + "\n");
                        fileSize +=
                            writeStringToOutputStream(outputStream,
                                "/BitsPerComponent 8\n");

                        // Color space
                        switch (colorSpace) {
                            // The declared color space must match the bytes per pixel that the
                            // encoding branches write: 3 for RGB, 1 for Gray.
                            case RGB:
                                fileSize += writeStringToOutputStream(
                                    outputStream,
                                    "/ColorSpace /DeviceRGB\n");
                                break;
                            case Gray:
                                fileSize += writeStringToOutputStream(
                                    outputStream,
                                    "/ColorSpace /DeviceGray\n");
                                break;
                        }

                        // Compression
                        switch (compressionPDF) {
                            case None:
                                break;
                            case DCT:
                                fileSize += writeStringToOutputStream(
                                    outputStream,
                                    "/Filter /DCTDecode " +
                                            "/DecodeParms << " +
                                            "/ColorTransform 0 " +
                                            ">>\n");
                                break;
                            case Deflate:
                                fileSize += writeStringToOutputStream(
                                    outputStream,
                                    "/Filter /FlateDecode\n");
                                break;
                        }

                        // The soft mask sits two objects further on, after the image's own length
                        // object.
                        if (!includePaperBackground &&
                            translucentBackground &&
                            compressionPDF != CompressionPDF.DCT)
                            fileSize +=
                                writeStringToOutputStream(outputStream,
                                    "/SMask " + (currentObject + 2) +
                                            " 0 R\n");

                        fileSize += writeStringToOutputStream(
                            outputStream, ">>\n" + "stream\n");

                        // Create a canvas from the bitmap
                        Canvas canvas = new Canvas(bitmap[0]);

                        // Draw on the image bitmap

                        setUpPage(canvas, i, quotient);

                        // Composites the layers bottom-up from 1 to numberOfLayers. The text is
                        // drawn just before layer l when textLayer equals l, so that layer and the
                        // ones above it cover the text.
                        for (int l = 1; l <= numberOfLayers; l++) {

                            // Draw the text lower than its layer

                            if (includeLayer[0] && textLayer == l) {

                                // Render the text exactly the same
                                // way
                                // that we render in Notebook class

                                String text =
                                    notebook
                                        .readTextFromFileNoSnack(i);

                                // Empty or missing main text skips only the main text; the text
                                // boxes are still scanned below.
                                if (text != null && !text.isEmpty()) {

                                    // Read the style of the text
                                    List<CompactCharacterStyle> styles =
                                        notebook
                                            .readStyleFromFileNoSnack(i);

                                    // Apply style

                                    Editable content =
                                        CompactCharacterStyle
                                            .applyCompactCharacterStyles(new SpannableStringBuilder(
                                                    text),
                                                textViewInitialItalic,
                                                styles, true);

                                    // Links are added to the spannable before drawing, using the
                                    // same patterns and filters as TextEditor.
                                    if (content.length() > 0)
                                        Linkify.addLinks(
                                            content,
                                            TextEditor.linkifyLinkPattern,
                                            "",
                                            TextEditor.linkifyMatchFilter,
                                            TextEditor.linkifyTransformFilter);

                                    // Drawing errors are swallowed so that one page's text cannot
                                    // stop the export. save and restore keep the canvas state
                                    // unchanged around the view's draw.
                                    canvas.save();

                                    try {
                                        textView.
                                            setText(content,
                                                TextView.BufferType.SPANNABLE);
                                        textView.draw(canvas);
                                    }
                                    catch (Exception e) {
                                    }
                                    catch (Error e) {
                                    }

                                    canvas.restore();
                                }

                                // Text boxes are numbered from 1 and read until
                                // readTextFromFileNoSnack returns null. An empty box is skipped
                                // but does not end the scan.
                                int box = 1;
                                boolean skipBoxes = false;

                                while (!skipBoxes) {

                                    String boxText =
                                        notebook
                                            .readTextFromFileNoSnack(i,
                                                box);

                                    if (boxText != null) {

                                        if (!boxText.isEmpty()) {
                                            // Read the style of the text
                                            List<CompactCharacterStyle> boxStyles =
                                                notebook
                                                    .readStyleFromFileNoSnack(i,
                                                        box);

                                            // Apply style

                                            Editable boxContent =
                                                CompactCharacterStyle
                                                    .applyCompactCharacterStyles(new SpannableStringBuilder(
                                                            boxText),
                                                        textViewInitialItalic,
                                                        boxStyles, true);

                                            if (boxContent.length() > 0)
                                                Linkify.addLinks(
                                                    boxContent,
                                                    TextEditor.linkifyLinkPattern,
                                                    "",
                                                    TextEditor.linkifyMatchFilter,
                                                    TextEditor.linkifyTransformFilter);

                                            float[] boxPaddings =
                                                notebook.readBoxFromFileNoSnack(i,
                                                    box);

                                            // Box paddings are fractions of the paper in left,
                                            // top, right, bottom order; without them the text
                                            // layer's padding is used. For example 0.1 and 0.2 on
                                            // 1000 by 1400 paper give 100 px left and 280 px top.
                                            if (boxPaddings != null)
                                                textView2.
                                                    setPadding((int) (paperWidth * boxPaddings[0]),
                                                        (int) (paperHeight * boxPaddings[1]),
                                                        (int) (paperWidth * boxPaddings[2]),
                                                        (int) (paperHeight * boxPaddings[3]));
                                            else
                                                textView2.
                                                    setPadding(textViewPaddingLeft,
                                                        textViewPaddingTop,
                                                        textViewPaddingRight,
                                                        textViewPaddingBottom);

                                            canvas.save();

                                            try {
                                                textView2.
                                                    setText(boxContent,
                                                        TextView.BufferType.SPANNABLE);
                                                textView2.draw(canvas);
                                            }
                                            catch (Exception e) {
                                            }
                                            catch (Error e) {
                                            }

                                            canvas.restore();
                                        }

                                        box++;
                                    }
                                    else skipBoxes = true;
                                }
                            }

                            // Each included layer is read into the reused bitmap[1] and drawn at
                            // full paper size over what the page already holds.
                            if (includeLayer[l]) {

                                notebook.
                                    readBitmapFromFile(bitmap[1],
                                        i, l, true);

                                canvas.drawBitmap(bitmap[1], null,
                                    paperRect, null);
                            }
                        }

                        // Draw the text higher than its layer

                        if (includeLayer[0] &&
                            textLayer == numberOfLayers + 1) {

                            // Render the text exactly the same way that
                            // we render in Notebook class

                            String text =
                                notebook
                                    .readTextFromFileNoSnack(i);

                            // Same text and box rendering as inside the layer loop, for the case
                            // where the text sits above every drawing layer.
                            if (text != null && !text.isEmpty()) {

                                // Read the style of the text
                                List<CompactCharacterStyle> styles =
                                    notebook
                                        .readStyleFromFileNoSnack(i);

                                // Apply style

                                Editable content =
                                    CompactCharacterStyle
                                        .applyCompactCharacterStyles(new SpannableStringBuilder(
                                                text),
                                            textViewInitialItalic,
                                            styles, true);

                                if (content.length() > 0)
                                    Linkify.addLinks(
                                        content,
                                        TextEditor.linkifyLinkPattern,
                                        "",
                                        TextEditor.linkifyMatchFilter,
                                        TextEditor.linkifyTransformFilter);

                                canvas.save();

                                try {
                                    textView.
                                        setText(content,
                                            TextView.BufferType.SPANNABLE);
                                    textView.draw(canvas);
                                }
                                catch (Exception e) {
                                }
                                catch (Error e) {
                                }

                                canvas.restore();
                            }

                            // Box scan as above: boxes are read from 1 until none is returned, and
                            // empty boxes are skipped.
                            int box = 1;
                            boolean skipBoxes = false;

                            while (!skipBoxes) {

                                String boxText =
                                    notebook
                                        .readTextFromFileNoSnack(i,
                                            box);

                                if (boxText != null) {

                                    if (!boxText.isEmpty()) {
                                        // Read the style of the text
                                        List<CompactCharacterStyle> boxStyles =
                                            notebook
                                                .readStyleFromFileNoSnack(i,
                                                    box);

                                        // Apply style

                                        Editable boxContent =
                                            CompactCharacterStyle
                                                .applyCompactCharacterStyles(new SpannableStringBuilder(
                                                        boxText),
                                                    textViewInitialItalic,
                                                    boxStyles, true);

                                        if (boxContent.length() > 0)
                                            Linkify.addLinks(
                                                boxContent,
                                                TextEditor.linkifyLinkPattern,
                                                "",
                                                TextEditor.linkifyMatchFilter,
                                                TextEditor.linkifyTransformFilter);

                                        float[] boxPaddings =
                                            notebook.readBoxFromFileNoSnack(i,
                                                box);

                                        // Per-box padding, or the text layer's padding when none
                                        // is stored, reset for every box because textView2 is
                                        // shared.
                                        if (boxPaddings != null)
                                            textView2.
                                                setPadding((int) (paperWidth * boxPaddings[0]),
                                                    (int) (paperHeight * boxPaddings[1]),
                                                    (int) (paperWidth * boxPaddings[2]),
                                                    (int) (paperHeight * boxPaddings[3]));
                                        else
                                            textView2.
                                                setPadding(textViewPaddingLeft,
                                                    textViewPaddingTop,
                                                    textViewPaddingRight,
                                                    textViewPaddingBottom);

                                        canvas.save();

                                        try {
                                            textView2.
                                                setText(boxContent,
                                                    TextView.BufferType.SPANNABLE);
                                            textView2.draw(canvas);
                                        }
                                        catch (Exception e) {
                                        }
                                        catch (Error e) {
                                        }

                                        canvas.restore();
                                    }

                                    box++;
                                }
                                else skipBoxes = true;
                            }
                        }

                        // Starts as the content length but is overwritten by whichever compression
                        // branch runs, with the size of the image stream.
                        int streamLength = length;

                        // Image
                        switch (compressionPDF) {
                            case None:
                                // Direct pixels to byte stream

                                {
                                    int outputLength = 0;

                                    // Get the pixels of the bitmap
                                    ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
                                    // copyPixelsToBuffer writes the bitmap's bytes into byteArray
                                    // through the wrapping buffer; the conversion then compacts
                                    // them in place.
                                    bitmap[0].copyPixelsToBuffer(byteBuffer);

                                    // Convert to the selected
                                    // color-space

                                    byteArrayOutputStream.reset();

                                    // RGB keeps three bytes per pixel and Gray one. The
                                    // premultiplied flag is queried only on API 17 and later;
                                    // older versions pass true.
                                    switch (colorSpace) {
                                        case RGB:
                                            //
                                            // RGBA --> RGB
                                            //

                                            if (Build.VERSION.SDK_INT >= 17)
                                                BitmapTools.RGBA2RGB(byteArray, paperWidth * paperHeight,
                                                        invertColors, bitmap[0].isPremultiplied());
                                            else BitmapTools.RGBA2RGB(byteArray, paperWidth * paperHeight, invertColors, true);

                                            // Write in the stream
                                            byteArrayOutputStream.write(byteArray, 0, paperWidth * paperHeight * 3);
                                            break;

                                        case Gray:

                                            //
                                            // RGBA --> Gray
                                            //

                                            if (Build.VERSION.SDK_INT >= 17)
                                                BitmapTools.RGBA2Gray(byteArray, paperWidth * paperHeight,
                                                        invertColors, bitmap[0].isPremultiplied());
                                            else BitmapTools.RGBA2Gray(byteArray, paperWidth * paperHeight, invertColors, true);

                                            byteArrayOutputStream.write(byteArray, 0, paperWidth * paperHeight);
                                            break;
                                    }

                                    // The raw stream size is taken before writeTo copies the bytes
                                    // into the file.
                                    outputLength = byteArrayOutputStream.size();

                                    // Write to PDF output stream

                                    byteArrayOutputStream.
                                        writeTo(outputStream);

                                    streamLength = outputLength;
                                }
                                break;

                            case DCT:
                                // Compressed by DCT

                                {

                                    // JPEG output comes from Bitmap.compress, so the pixels are
                                    // converted in the byte array (alpha flattened, optionally
                                    // gray and inverted) and then copied back into the bitmap.
                                    int outputLength;

                                    // Get the pixels of the bitmap
                                    ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
                                    bitmap[0].copyPixelsToBuffer(byteBuffer);

                                    // Convert to the selected
                                    // color-space
                                    switch (colorSpace) {

                                        case RGB:

                                            //
                                            // RGBA --> RGBA (flat
                                            // alpha)
                                            //

                                            if (Build.VERSION.SDK_INT >= 17)
                                                BitmapTools.RGBA2RGBA(byteArray, paperWidth * paperHeight,
                                                        false, invertColors, bitmap[0].isPremultiplied());
                                            else BitmapTools.RGBA2RGBA(byteArray, paperWidth * paperHeight, false, invertColors, true);

                                            break;

                                        case Gray:

                                            //
                                            // RGBA --> RGBA (flat
                                            // alpha, gray)
                                            //

                                            if (Build.VERSION.SDK_INT >= 17)
                                                BitmapTools.RGBA2RGBA(byteArray, paperWidth * paperHeight,
                                                        true, invertColors, bitmap[0].isPremultiplied());
                                            else BitmapTools.RGBA2RGBA(byteArray, paperWidth * paperHeight, true, invertColors, true);

                                            break;
                                    }

                                    // Put back the pixels to the bitmap
                                    // after
                                    // color space conversion

                                    ((Buffer) byteBuffer).rewind();
                                    // rewind resets the position that copyPixelsToBuffer moved to
                                    // the end; without it copyPixelsFromBuffer would have nothing
                                    // left to read.
                                    bitmap[0].copyPixelsFromBuffer(byteBuffer);

                                    // Compress with JPEG
                                    byteArrayOutputStream.reset();
                                    // compressionLevel is the JPEG quality from preferences, 0 to
                                    // 100.
                                    bitmap[0].compress(Bitmap.CompressFormat.JPEG,
                                        compressionLevel,
                                        byteArrayOutputStream);

                                    outputLength = byteArrayOutputStream.size();

                                    // Write to PDF output stream

                                    byteArrayOutputStream.
                                        writeTo(outputStream);

                                    streamLength = outputLength;
                                }
                                break;

                            case Deflate:
                                // Compressed by Deflate

                                {
                                    int outputLength;

                                    // Get the pixels of the bitmap
                                    ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
                                    bitmap[0].copyPixelsToBuffer(byteBuffer);

                                    // Convert to the selected
                                    // color-space

                                    byteArrayOutputStream.reset();
                                    // DeflaterOutputStream writes zlib-format data, which is the
                                    // form /FlateDecode reads. It writes into the reset in-memory
                                    // stream so the compressed size can be measured.
                                    DeflaterOutputStream outputStream2 = new DeflaterOutputStream(byteArrayOutputStream);

                                    switch (colorSpace) {

                                        case RGB:
                                            //
                                            // RGBA --> RGB
                                            //

                                            if (Build.VERSION.SDK_INT >= 17)
                                                BitmapTools.RGBA2RGB(byteArray, paperWidth * paperHeight,
                                                        invertColors, bitmap[0].isPremultiplied());
                                            else BitmapTools.RGBA2RGB(byteArray, paperWidth * paperHeight, invertColors, true);

                                            // Write in the stream
                                            outputStream2.write(byteArray, 0, paperWidth * paperHeight * 3);
                                            break;

                                        case Gray:

                                            //
                                            // RGBA --> Gray
                                            //

                                            if (Build.VERSION.SDK_INT >= 17)
                                                BitmapTools.RGBA2Gray(byteArray, paperWidth * paperHeight,
                                                        invertColors, bitmap[0].isPremultiplied());
                                            else BitmapTools.RGBA2Gray(byteArray, paperWidth * paperHeight, invertColors, true);

                                            outputStream2.write(byteArray, 0, paperWidth * paperHeight);
                                    }

                                    // finish flushes the last compressed block. The size below is
                                    // read only after it, so the length object matches the bytes
                                    // written.
                                    outputStream2.finish();
                                    outputStream2.close();

                                    outputLength = byteArrayOutputStream.size();

                                    // Write to PDF output stream

                                    byteArrayOutputStream.writeTo(outputStream);

                                    streamLength = outputLength;
                                }

                                break;
                        }

                        // streamLength is the encoded size, not the raw pixel count. It goes into
                        // the length object that the image dictionary referred to.
                        fileSize += streamLength;
                        fileSize += writeStringToOutputStream(
                            outputStream, "\n" + "endstream\n" +
                                    "endobj\n");

                        // Length
                        currentObject++;
                        xrefOffsets[currentObject - 1] = fileSize;
                        fileSize +=
                            writeStringToOutputStream(outputStream, "" +
                                    currentObject +
                                    " 0 obj\n" +
                                    streamLength + "\n" + "endobj" +
                                    "\n");

                        // Written only for a translucent background without DCT, the same
                        // condition that produced the /SMask reference and 7 objects per page.
                        if (!includePaperBackground &&
                            translucentBackground &&
                            compressionPDF != CompressionPDF.DCT) {

                            currentObject++;
                            xrefOffsets[currentObject - 1] = fileSize;

                            // Image transparency information
                            fileSize += writeStringToOutputStream(
                                outputStream, "" + currentObject +
                                        " 0 obj\n" + "<<\n");

                            fileSize +=
                                writeStringToOutputStream(outputStream,
                                    "/Length " +
                                            (currentObject + 1) +
                                            " 0 R\n");
                            fileSize +=
                                writeStringToOutputStream(outputStream,
                                    "/Type /XObject\n");

                            fileSize +=
                                writeStringToOutputStream(outputStream,
                                    "/Subtype /Image\n");

                            fileSize +=
                                writeStringToOutputStream(outputStream,
                                    "/Width " + paperWidth + "\n");
                            fileSize +=
                                writeStringToOutputStream(outputStream,
                                    "/Height " + paperHeight + "\n");
                            fileSize +=
                                writeStringToOutputStream(outputStream,
                                    "/BitsPerComponent 8\n");

                            // The mask is a one-byte-per-pixel gray image whose values are the
                            // page's alpha.
                            fileSize +=
                                writeStringToOutputStream(outputStream,
                                    "/ColorSpace " +
                                            "/DeviceGray\n");

                            // Compression
                            switch (compressionPDF) {
                                case Deflate:
                                    fileSize +=
                                        writeStringToOutputStream(outputStream,
                                            "/Filter " +
                                                    "/FlateDecode\n");
                                    break;
                            }

                            fileSize +=
                                writeStringToOutputStream(outputStream,
                                    ">>\n" + "stream\n");

                            // Image transparency

                            // Beware of the byte order of RGBA pixels

                            switch (compressionPDF) {
                                case None:
                                    // Uncompressed alpha
                                {
                                    int outputLength = 0;

                                    // Get the pixels of the bitmap
                                    ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
                                    // Pixels are copied again because the color conversion above
                                    // overwrote byteArray. RGBA2A then leaves one alpha byte per
                                    // pixel at its start.
                                    bitmap[0].copyPixelsToBuffer(byteBuffer);

                                    // Extract the alpha channel
                                    byteArrayOutputStream.reset();

                                    BitmapTools.RGBA2A(byteArray, paperWidth * paperHeight);

                                    // Write in the stream
                                    byteArrayOutputStream.write(byteArray, 0, paperWidth * paperHeight);

                                    outputLength = byteArrayOutputStream.size();

                                    // Write to PDF output stream

                                    byteArrayOutputStream.
                                        writeTo(outputStream);

                                    streamLength = outputLength;
                                }
                                break;

                                case Deflate:

                                    // Compress alpha by Deflate

                                {
                                    int outputLength;

                                    // Get the pixels of the bitmap
                                    ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
                                    bitmap[0].copyPixelsToBuffer(byteBuffer);

                                    byteArrayOutputStream.reset();
                                    // The mask gets the same zlib compression as its image,
                                    // matching the /FlateDecode filter written for it.
                                    DeflaterOutputStream outputStream2 = new DeflaterOutputStream(byteArrayOutputStream);

                                    BitmapTools.RGBA2A(byteArray, paperWidth * paperHeight);

                                    outputStream2.write(byteArray, 0, paperWidth * paperHeight);

                                    outputStream2.finish();
                                    outputStream2.close();

                                    outputLength = byteArrayOutputStream.size();

                                    // Write to PDF output stream
                                    byteArrayOutputStream.writeTo(outputStream);

                                    streamLength = outputLength;
                                }

                                break;
                            }

                            // The mask's length object follows the same rule as the image's: its
                            // value is the encoded size just measured.
                            fileSize += streamLength;
                            fileSize += writeStringToOutputStream(
                                outputStream, "\n" + "endstream\n" +
                                        "endobj\n");

                            // Length
                            currentObject++;
                            xrefOffsets[currentObject - 1] = fileSize;
                            fileSize +=
                                writeStringToOutputStream(outputStream,
                                    "" + currentObject +
                                            " 0 obj\n" +
                                            streamLength + "\n" +
                                            "endobj" + "\n");
                        }// Alpha

                        // Update progress
                        publishProgress(pageNumberToExport);

                        // pageNumberToExport advances only for exported pages, so the progress
                        // published above counts pages finished.
                        pageNumberToExport++;
                    }
                    // Page by page

                    if (includeKeywords && !pagedKeywords) {

                        // Collect the keywords of every page together
                        // with the page position
                        ArrayList<StringInteger> order =
                            new ArrayList<StringInteger>();

                        // Collects every keyword with the 1-based position of its page among
                        // exported pages. It walks notebook pages the way the first pass did, so
                        // the pageKeywords indices line up.
                        int pageIndex = 1;
                        int i = 1;
                        while (!isCancelled() && !errorWhileExportPDF &&
                            i <= numberOfPages) {

                            if (pageSet.contains(Integer.toString(i))) {

                                for (String keyword : pageKeywords.get(pageIndex - 1))
                                    order.add(new StringInteger(keyword, pageIndex));
                                pageIndex++;
                            }

                            i++;
                        }

                        // Orders keywords case-insensitively and, on ties, by page position, so a
                        // keyword found on pages 2 and 5 gives two bookmarks in that order.
                        // Unsorted, keywords keep page order.
                        if (sortedKeywords)
                            Collections.sort(order, new Comparator<StringInteger>() {

                                @Override
                                public int compare( StringInteger lhs,
                                    StringInteger rhs ) {

                                    int compare =
                                        lhs.string
                                            .compareToIgnoreCase(rhs.string);

                                    if (compare == 0)
                                        if (lhs.integer < rhs.integer) compare = -1;
                                        else if (lhs.integer > rhs.integer) compare = 1;
                                        else compare = 0;

                                    return compare;
                                }
                            });

                        // Collected keywords
                        int currentKeywords = order.size();

                        // The keyword folder is the only child of the outline root. Its children
                        // are the next currentKeywords objects, and /First, /Last and /Count are
                        // left out when there are none.
                        currentObject++;
                        xrefOffsets[currentObject - 1] = fileSize;
                        fileSize +=
                            writeStringToOutputStream(outputStream,
                                currentObject + " 0 obj\n" + "<<\n");
                        fileSize +=
                            writeStringToOutputStream(outputStream,
                                "/Title ");
                        if (encodeBookmarksAsUTF16)
                            fileSize +=
                                writeStringToOutputStream(outputStream,
                                    "<" +
                                            convertStringToUTF16BEHex(keywordsOutline) +
                                            ">\n");
                        else
                            fileSize +=
                                writeStringToOutputStream(outputStream,
                                    "(" +
                                            makeStringPDFProof(keywordsOutline) +
                                            ")\n");

                        fileSize +=
                            writeStringToOutputStream(outputStream,
                                "/Parent 4 0 R\n");
                        if (currentKeywords != 0) {
                            fileSize += writeStringToOutputStream(
                                outputStream, "/First " +
                                        (currentObject + 1) +
                                        " 0 R\n");
                            fileSize += writeStringToOutputStream(
                                outputStream, "/Last " +
                                        (currentObject +
                                                currentKeywords) +
                                        " 0 R\n");
                            fileSize += writeStringToOutputStream(
                                outputStream, "/Count " +
                                        currentKeywords + "\n");
                        }

                        fileSize += writeStringToOutputStream(
                            outputStream, ">>\n" + "endobj\n");

                        // Keywords
                        if (currentKeywords != 0) {

                            // Keyword bookmarks are written one after another, so each links to
                            // its neighbours by object number: the first has no /Prev and the last
                            // no /Next.
                            int parentObject = currentObject;
                            int entry = 1;
                            while (!isCancelled() &&
                                !errorWhileExportPDF &&
                                entry <= currentKeywords) {
                                currentObject++;
                                xrefOffsets[currentObject - 1] =
                                    fileSize;

                                fileSize += writeStringToOutputStream(
                                    outputStream,
                                    currentObject + " 0 obj\n" + "<<" +
                                            "\n");

                                fileSize +=
                                    writeStringToOutputStream(outputStream,
                                        "/Title ");

                                if (encodeBookmarksAsUTF16)
                                    fileSize +=
                                        writeStringToOutputStream(outputStream,
                                            "<" +
                                                    convertStringToUTF16BEHex(order.get(entry - 1).string) +
                                                    ">\n");
                                else
                                    fileSize +=
                                        writeStringToOutputStream(outputStream,
                                            "(" +
                                                    makeStringPDFProof(order.get(entry - 1).string) +
                                                    ")\n");

                                fileSize +=
                                    writeStringToOutputStream(outputStream,
                                        "/Parent " + parentObject + " 0 R\n");

                                if (entry != 1)
                                    fileSize +=
                                        writeStringToOutputStream(outputStream,
                                            "/Prev " +
                                                    (currentObject - 1) +
                                                    " 0 R\n");
                                if (entry != currentKeywords)
                                    fileSize +=
                                        writeStringToOutputStream(outputStream,
                                            "/Next " +
                                                    (currentObject + 1) +
                                                    " 0 R\n");

                                // Destination is the page object of the
                                // keyword's page
                                fileSize +=
                                    writeStringToOutputStream(outputStream,
                                        "/Dest [" +
                                                ((order.get(entry - 1).integer - 1) *
                                                        objectsPerPage + 4 + 1));

                                // The destination page object is (position-1)*objectsPerPage + 5.
                                // /XYZ 0 H null opens that page at its top-left and keeps the
                                // zoom, where H is the paper height in points.
                                fileSize += writeStringToOutputStream(
                                    outputStream, " 0 R " +
                                            "/XYZ" + " 0" +
                                            " " +
                                            paperHeightPDF[optimumFormat] +
                                            " null]\n");

                                fileSize += writeStringToOutputStream(
                                    outputStream, ">>\n" + "endobj\n");

                                entry++;
                            }

                        }
                    }
                    else {

                        // Paged outline: one bookmark per exported page, titled with its notebook
                        // page number and followed directly by that page's keywords as its
                        // children.
                        pageNumberToExport = 1;
                        int previousPageObject = 0;
                        for (int i = 1; !isCancelled() &&
                            !errorWhileExportPDF &&
                            i <= numberOfPages; i++)

                            // Examine page by page

                            if (pageSet.contains(Integer.toString(i))) {

                                // Index of this page among exported pages, used both for its
                                // keyword list and for its page object number.
                                int j = pageNumberToExport - 1;

                                // Number of keywords of this page

                                int pp = pageKeywords.get(j).size();

                                currentObject++;
                                // Kept as the /Parent of this page's keyword bookmarks and,
                                // through previousPageObject, as /Prev of the next page bookmark.
                                int pageItem = currentObject;
                                xrefOffsets[currentObject - 1] =
                                    fileSize;

                                fileSize += writeStringToOutputStream(
                                    outputStream,
                                    currentObject + " 0 obj\n" + "<<" +
                                            "\n");

                                fileSize +=
                                    writeStringToOutputStream(outputStream,
                                        "/Title ");

                                if (encodeBookmarksAsUTF16)
                                    fileSize +=
                                        writeStringToOutputStream(outputStream,
                                            "<" +
                                                    convertStringToUTF16BEHex(String.format(Locale.ENGLISH,
                                                        pageOutlineFormat,
                                                        i)) +
                                                    ">\n");
                                else
                                    fileSize +=
                                        writeStringToOutputStream(outputStream,
                                            "(" +
                                                    makeStringPDFProof(String.format(Locale.ENGLISH,
                                                        pageOutlineFormat,
                                                        i)) +
                                                    ")\n");

                                fileSize +=
                                    writeStringToOutputStream(outputStream,
                                        "/Parent 4 0 R\n");

                                // The previous page bookmark can be further back than
                                // currentObject - 1 because of its keyword children, so its number
                                // is remembered instead of computed.
                                if (pageNumberToExport != 1)
                                    fileSize +=
                                        writeStringToOutputStream(outputStream,
                                            "/Prev " +
                                                    previousPageObject +
                                                    " 0 R\n");

                                // The next page bookmark follows this one's pp keyword children,
                                // so /Next is currentObject + pp + 1. Bookmark 20 with two
                                // keywords links to 23.
                                if (pageNumberToExport != pageSetSize)
                                    fileSize +=
                                        writeStringToOutputStream(outputStream,
                                            "/Next " +
                                                    (currentObject + pp +
                                                    1) +
                                                    " 0 R\n");

                                if (pp != 0) {
                                    fileSize +=
                                        writeStringToOutputStream(outputStream,
                                            "/First " +
                                                    (currentObject + 1) +
                                                    " 0 R\n");
                                    fileSize +=
                                        writeStringToOutputStream(outputStream,
                                            "/Last " +
                                                    (currentObject +
                                                    pp) +
                                                    " 0 R\n");
                                    fileSize +=
                                        writeStringToOutputStream(outputStream,
                                            "/Count " + pp + "\n");
                                }

                                // Page object of this page
                                int destination = objectsPerPage * j + 4 + 1;

                                // The page bookmark and its keywords share one destination:
                                // objectsPerPage*j + 5 for the j-th exported page, counting from
                                // 0.
                                fileSize +=
                                    writeStringToOutputStream(outputStream,
                                        "/Dest [" + destination +
                                                " 0 R" + " /XYZ" +
                                                " " + 0 + " " +
                                                paperHeightPDF[optimumFormat] +
                                                " " + "null" + "]" +
                                                "\n");

                                fileSize += writeStringToOutputStream(
                                    outputStream, ">>\n" + "endobj\n");

                                // Keyword children of this page, chained by /Prev and /Next like
                                // the folder entries.
                                for (int k = 1; k <= pp; k++) {
                                    currentObject++;
                                    xrefOffsets[currentObject - 1] =
                                        fileSize;

                                    fileSize +=
                                        writeStringToOutputStream(outputStream,
                                            currentObject + " 0 obj\n" +
                                                    "<<" + "\n");

                                    fileSize +=
                                        writeStringToOutputStream(outputStream,
                                            "/Title ");

                                    if (encodeBookmarksAsUTF16)
                                        fileSize +=
                                            writeStringToOutputStream(outputStream,
                                                "<" +
                                                        convertStringToUTF16BEHex(pageKeywords.get(j)
                                                                .get(k - 1)) +
                                                        ">\n");

                                    else
                                        fileSize +=
                                            writeStringToOutputStream(outputStream,
                                                "(" +
                                                        makeStringPDFProof(pageKeywords.get(j)
                                                                .get(k - 1)) +
                                                        ")\n");

                                    fileSize +=
                                        writeStringToOutputStream(outputStream,
                                            "/Parent " +
                                                    pageItem +
                                                    " 0 R\n");

                                    if (k != 1)
                                        fileSize +=
                                            writeStringToOutputStream(outputStream,
                                                "/Prev " +
                                                        (currentObject - 1) +
                                                        " 0 R\n");
                                    if (k != pp)
                                        fileSize +=
                                            writeStringToOutputStream(outputStream,
                                                "/Next " +
                                                        (currentObject + 1) +
                                                        " 0 R\n");

                                    fileSize +=
                                        writeStringToOutputStream(outputStream,
                                            "/Dest [" +
                                                    destination +
                                                    " 0 R" +
                                                    " /XYZ" +
                                                    " " +
                                                    0 +
                                                    " " +
                                                    paperHeightPDF[optimumFormat] +
                                                    " " + "null" +
                                                    "]" + "\n");

                                    fileSize +=
                                        writeStringToOutputStream(outputStream,
                                            ">>\n" + "endobj\n");
                                }

                                pageNumberToExport++;
                                previousPageObject = pageItem;
                            }
                    }

                    // Cross-reference table

                    long xrefOffset = fileSize;

                    // Objects run from 1 to currentObject, so /Size is currentObject + 1, counting
                    // the free entry 0.
                    int maximumObject = currentObject + 1;
                    String xref =
                        "xref\n" + "0 " + maximumObject + "\n" +
                                "0000000000 65535 f \n";

                    // Each entry is the offset left-padded to ten digits, then generation 00000
                    // and n, giving 20 bytes per line including the trailing space. Offset 1234
                    // becomes 0000001234.
                    for (int i = 0; i < maximumObject - 1; i++) {
                        String off = "0000000000" + xrefOffsets[i];
                        xref +=
                            off.substring(off.length() - 10) + " 00000" +
                                    " n \n";
                    }

                    fileSize +=
                        writeStringToOutputStream(outputStream, xref);

                    // Trailer
                    fileSize +=
                        writeStringToOutputStream(outputStream,
                            "trailer\n" + "<<\n");
                    // The trailer names the catalog and info objects by their fixed numbers 1 and
                    // 2.
                    fileSize +=
                        writeStringToOutputStream(outputStream, "/Size " +
                                maximumObject + "\n");
                    fileSize +=
                        writeStringToOutputStream(outputStream,
                            "/Root " + "1" + " 0 R\n");
                    fileSize +=
                        writeStringToOutputStream(outputStream,
                            "/Info " + 2 + " 0 R\n");
                    // The same random string serves as both the permanent and the changing part of
                    // the identifier.
                    fileSize +=
                        writeStringToOutputStream(outputStream, "/ID[<" +
                                fingerPrint + ">" + "<" + fingerPrint +
                                ">]\n");
                    // startxref gives the byte offset of the table, which is why every write had
                    // to be counted.
                    fileSize +=
                        writeStringToOutputStream(outputStream,
                            ">>\n" + "startxref\n" + xrefOffset +
                                "\n" + "%%EOF\n");

                    // The file is closed before the cancel check, so a cancelled file can be
                    // deleted.
                    outputStream.flush();
                    outputStream.close();
                    byteArrayOutputStream.close();

                    // A cancelled export can stop mid-file. The partial file is deleted and false
                    // is returned, so the dialog is cancelled.
                    if (isCancelled()) {
                        // Remove the incomplete file
                        if (PDFFile.exists()) PDFFile.delete();

                        mainReturnValue = false;
                    }
                    else mainReturnValue = true;
                }
                catch (IOException e) {
                    // Any failure sets the error flag. The number records which catch ran and is
                    // logged by onPostExecute.
                    errorWhileExportPDF = true;
                    errorWhileExportPDFLineNumber = 1251;
                }
                catch (Exception e) {
                    errorWhileExportPDF = true;
                    errorWhileExportPDFLineNumber = 1256;
                }
                catch (Error e) {
                    errorWhileExportPDF = true;
                    errorWhileExportPDFLineNumber = 1261;
                }
            }

            // Update flag
            exportPDFRunning = false;

            // The result can be true while errorWhileExportPDF is set, when a failed write only
            // stopped the loops; the dismiss listener then still returns RESULT_CANCELED.
            return mainReturnValue;
        }

        //
        // ExportPDF class methods
        //

        @Override
        public void onProgressUpdate( Integer... values ) {
            // Runs on the UI thread. values[0] is the number of pages finished, and the dialog may
            // already be gone.
            if (advancement != null) advancement.setProgress(values[0]);
        }

        @Override
        public void onPostExecute( final Boolean result ) {
            // A write error message takes precedence over the custom-paper timeout message. Either
            // way the recorded number is logged.
            if (errorWhileExportPDF || javaScriptErrorWhileExportPDF) {
                if (errorWhileExportPDF)
                    Snack.makeText(
                        NotebookExportPDFActivity.this,
                        getString(R.string.general_cannot_write_file_toast,
                                PDFFile.getName()),
                        Snack.Type.Error).
                        show();
                else if (javaScriptErrorWhileExportPDF)
                    Snack.makeText(NotebookExportPDFActivity.this,
                        R.string.general_custom_paper_too_long_toast,
                        Snack.Type.Error).
                        show();

                Log.e(TAG, "[error] id:3590, extra:" +
                        errorWhileExportPDFLineNumber);
            }

            if (advancement != null) {
                // A true result dismisses the dialog, whose listener returns RESULT_OK unless an
                // error was flagged. False cancels it and takes the cancel path with
                // RESULT_CANCELED. advancement is cleared so onPause does not cancel it again.
                if (result) advancement.dismiss();
                else advancement.cancel();
                advancement = null;
            }
        }
    }

}
