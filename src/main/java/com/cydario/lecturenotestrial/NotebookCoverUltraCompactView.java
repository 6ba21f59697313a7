/*
 * Shows a notebook as one line of text, with size and padding taken from the dialog-size
 * preference and a filled highlight drawn behind the text while the view is pressed. Callers pass
 * a Notebook to setNotebook. It shows only the base name if the notebook is partly set up,
 * otherwise the base name followed by bracketed page, recording and video counts. onDraw finishes
 * a partly set up notebook when it is first drawn and then replaces the text with the full
 * description. The show flags are read only when the text is built, so set them before that
 * happens.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class NotebookCoverUltraCompactView extends TextView {

    /**
     * Pixels per density-independent pixel. It stays 1.0 until setup reads the display metrics, so
     * each constructor calls setup before it computes padding.
     */
    private float screenDensityScale = 1.0f;
    private static final String TAG="LectureNotes";
    private static final boolean log=false;
    /**
     * Text shown while no notebook is attached; setNotebook(null) falls back to it.
     */
    private String defaultName="Notebook";
    private Notebook notebook=null;
    private boolean showNumberOfRecordings=false;
    private boolean showNumberOfVideos=false;
    private boolean highlightWhenPressed=true;
    /**
     * Fill paint for the pressed highlight; setup picks its colour from three colour resources
     * through LectureNotes.getColor_ICSJB_HC.
     */
    private final Paint highlight=new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The text size comes from the LectureNotes.textSize table, indexed by the dialog-size
     * preference. Each horizontal padding is 8/18 of that size times the density: with density 2
     * and size 18, each side gets (int)(2*8/18*18) = 16 px.
     */
    public NotebookCoverUltraCompactView(Context context) {
        super(context);
        NotebookCoverUltraCompactViewSetup(context);
        int textSizeInt=LectureNotesPrefs.getDialogSize(context);
        float textSizeFloat=LectureNotes.textSize[textSizeInt];
        setPadding((int)(screenDensityScale*8.0f/18.0f*textSizeFloat),0,(int)(screenDensityScale*8.0f/18.0f*textSizeFloat),0);
        setTextSize(textSizeFloat);
    }

    /**
     * Same as the one-argument constructor, except the table size is multiplied by textSize and
     * the padding follows the scaled size.
     */
    public NotebookCoverUltraCompactView(Context context, float textSize) {
        super(context);
        NotebookCoverUltraCompactViewSetup(context);
        int textSizeInt=LectureNotesPrefs.getDialogSize(context);
        float textSizeFloat=textSize*LectureNotes.textSize[textSizeInt];
        setPadding((int)(screenDensityScale*8.0f/18.0f*textSizeFloat),0,(int)(screenDensityScale*8.0f/18.0f*textSizeFloat),0);
        setTextSize(textSizeFloat);
    }

    /**
     * Adds moreLeftPadding pixels to the left side only, on top of the size-derived padding.
     */
    public NotebookCoverUltraCompactView(Context context, float textSize, int moreLeftPadding) {
        super(context);
        NotebookCoverUltraCompactViewSetup(context);
        int textSizeInt=LectureNotesPrefs.getDialogSize(context);
        float textSizeFloat=textSize*LectureNotes.textSize[textSizeInt];
        setPadding((int)(screenDensityScale*8.0f/18.0f*textSizeFloat)+moreLeftPadding,0,(int)(screenDensityScale*8.0f/18.0f*textSizeFloat),0);
        setTextSize(textSizeFloat);
    }

    /**
     * Inflation constructor: the styled attributes are obtained and recycled, and sizing follows
     * the preference table as in the other constructors.
     */
    public NotebookCoverUltraCompactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.NotebookCoverUltraCompactView);
        NotebookCoverUltraCompactViewSetup(context);
        int textSizeInt=LectureNotesPrefs.getDialogSize(context);
        float textSizeFloat=LectureNotes.textSize[textSizeInt];
        setPadding((int)(screenDensityScale*8.0f/18.0f*textSizeFloat),0,(int)(screenDensityScale*8.0f/18.0f*textSizeFloat),0);
        setTextSize(textSizeFloat);
        a.recycle();
    }

    public NotebookCoverUltraCompactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.NotebookCoverUltraCompactView,defStyle, 0);
        NotebookCoverUltraCompactViewSetup(context);
        int textSizeInt=LectureNotesPrefs.getDialogSize(context);
        float textSizeFloat=LectureNotes.textSize[textSizeInt];
        setPadding((int)(screenDensityScale*8.0f/18.0f*textSizeFloat),0,(int)(screenDensityScale*8.0f/18.0f*textSizeFloat),0);
        setTextSize(textSizeFloat);
        a.recycle();
    }

    /**
     * Reads the display density, shows the default name and prepares the highlight paint. This
     * must run before any padding is derived from screenDensityScale.
     */
    private void NotebookCoverUltraCompactViewSetup(Context context) {
        screenDensityScale = getResources().getDisplayMetrics().density;
        setText(defaultName);
        highlight.setColor(LectureNotes.getColor_ICSJB_HC(context, R.color.cover_highlight, R.color.cover_highlight_icsjb,R.color.cover_highlight_hc));
        highlight.setStyle(Paint.Style.FILL);
    }

    /**
     * A partly set up notebook shows only its base name. A full one shows the base name and a
     * bracket holding the page count, plus the recording and video counts joined with commas, each
     * only if its flag is on and its count is above zero. For example, 3 pages, 2 recordings and 0
     * videos with both flags on give the page and recording phrases only. Passing null restores
     * the default name.
     */
    public void setNotebook(Notebook notebook) {
        this.notebook = notebook;
        if(notebook!=null) {
            if(notebook.isPartlySetUp()) setText(notebook.getBaseName());
            else {
                Resources res=getResources();
                int pagesN=notebook.getNumberOfPages();
                String pages=res.getQuantityString(R.plurals.notebooksboard_page, pagesN, pagesN);
                String recordings="";
                int recordingsN=notebook.getNumberOfRecordings();
                if(showNumberOfRecordings && recordingsN>0) {
                    recordings=res.getString(R.string.general_comma_space)+
                            res.getQuantityString(R.plurals.notebooksboard_recording, recordingsN, recordingsN);
                }
                String videos="";
                int videosN=notebook.getNumberOfVideos();
                if(showNumberOfVideos && videosN>0) {
                    videos=res.getString(R.string.general_comma_space)+
                            res.getQuantityString(R.plurals.notebooksboard_video, videosN, videosN);
                }
                String pageration=pages+recordings+videos;
                setText(notebook.getBaseName()+res.getString(R.string.general_space_bracket_open)+pageration+res.getString(R.string.general_bracket_close));
            }
        }
        else setText(defaultName);
        invalidate();
    }

    /**
     * Stores the fallback name; the visible text changes only while no notebook is attached.
     */
    public void setDefaultName(String defaultName) {
        this.defaultName=defaultName;
        if(notebook==null) setText(defaultName);
        invalidate();
    }

    /**
     * Only sets the flag. The text is rebuilt at the next setNotebook call or at the deferred
     * completion in onDraw.
     */
    public void showNumberOfRecordings() {
        this.showNumberOfRecordings=true;
    }

    public void showNumberOfVideos() {
        this.showNumberOfVideos=true;
    }

    /**
     * Turns off the highlight rectangle that onDraw paints while the view is pressed.
     */
    public void doNotHighlightWhenPressed() {
        this.highlightWhenPressed=false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // finish a deferred notebook setup and show the full description
        if(notebook!=null && notebook.isPartlySetUp()) {
            // Setup is finished lazily at draw time. The text is then built the same way as in the
            // full branch of setNotebook, so change both together if the format changes.
            notebook.completeSetup();
            Resources res = getResources();
            int pagesN = notebook.getNumberOfPages();
            String pages = res.getQuantityString(R.plurals.notebooksboard_page, pagesN, pagesN);
            String recordings = "";
            int recordingsN = notebook.getNumberOfRecordings();
            if (showNumberOfRecordings && recordingsN > 0) {
                recordings = res.getString(R.string.general_comma_space) +
                        res.getQuantityString(R.plurals.notebooksboard_recording, recordingsN, recordingsN);
            }
            String videos="";
            int videosN=notebook.getNumberOfVideos();
            if(showNumberOfVideos && videosN>0) {
                videos=res.getString(R.string.general_comma_space)+
                        res.getQuantityString(R.plurals.notebooksboard_video, videosN, videosN);
            }
            String pageration = pages + recordings +videos;
            setText(notebook.getBaseName() + res.getString(R.string.general_space_bracket_open) + pageration + res.getString(R.string.general_bracket_close));
        }
        // The highlight is painted before super.onDraw so that the text is drawn over it.
        if(highlightWhenPressed && isPressed()) {
            canvas.drawRect(0, 0, getWidth() & 0xfffffff, getHeight() & 0xfffffff, highlight);
        }
        super.onDraw(canvas);
    }

}
