/*
 * Shows a folder as one line of text: its base name, in bold or italic per preference, after a
 * folder icon whose size matches the text size. Setup reads the preferences and screen density
 * that the constructors then use for padding and text size, so it must run first. setFolder and
 * setDefaultName rebuild the styled text and the icon. onDraw paints a press highlight beneath the
 * text.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

public class FolderCoverUltraCompactView extends TextView {
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    /**
     * Pixels per dp, set in setup and used for the horizontal padding.
     */
    private float screenDensityScale = 1f;
    private boolean useDarkTheme = false;
    private boolean displayAsTree = false;
    private boolean folderNameBold = false;

    private String defaultName = "Folder";

    private Folder folder = null;

    private boolean highlightWhenPressed = true;

    private final Paint highlight = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Assigned before setup in every constructor, because setup reads preferences and colours
     * through it.
     */
    private final Context context;

    public FolderCoverUltraCompactView(Context context) {
        super(context);
        this.context = context;
        FolderCoverUltraCompactViewSetup();
        float defaultTextSize = LectureNotes.textSize[LectureNotesPrefs.getDialogSize(context)];
        // Horizontal padding is 8/18 of the text size in dp, so size 18 at density 2 gives 16 px;
        // screenDensityScale must already be set by setup.
        setPadding((int) (screenDensityScale * 8f/18f * defaultTextSize), 0, (int) (screenDensityScale * 8f/18f * defaultTextSize), 0);
        // TextView's setTextSize takes scaled pixels, while getTextSize later returns pixels,
        // which size the icon.
        setTextSize(defaultTextSize);
    }

    public FolderCoverUltraCompactView(Context context, float defaultTextSizeScale) {
        super(context);
        this.context = context;
        FolderCoverUltraCompactViewSetup();
        // The dialog-size text size is scaled by the given factor before both padding and text
        // size use it.
        float defaultTextSize = defaultTextSizeScale * LectureNotes.textSize[LectureNotesPrefs.getDialogSize(context)];
        setPadding((int) (screenDensityScale * 8f/18f * defaultTextSize), 0, (int) (screenDensityScale * 8f/18f * defaultTextSize), 0);
        setTextSize(defaultTextSize);
    }

    public FolderCoverUltraCompactView(Context context, float defaultTextSizeScale, int indentationInPixel) {
        super(context);
        this.context = context;
        FolderCoverUltraCompactViewSetup();
        float defaultTextSize = defaultTextSizeScale * LectureNotes.textSize[LectureNotesPrefs.getDialogSize(context)];
        // The indentation is added in pixels to the left padding only.
        setPadding((int) (screenDensityScale * 8f/18f * defaultTextSize) + indentationInPixel,
                0,
                (int) (screenDensityScale * 8f/18f * defaultTextSize),
                0);
        setTextSize(defaultTextSize);
    }

    public FolderCoverUltraCompactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.FolderCoverUltraCompactView);

        FolderCoverUltraCompactViewSetup();

        float defaultTextSize = LectureNotes.textSize[LectureNotesPrefs.getDialogSize(context)];
        setPadding((int) (screenDensityScale * 8f/18f * defaultTextSize), 0, (int) (screenDensityScale * 8f/18f * defaultTextSize), 0);
        setTextSize(defaultTextSize);

        a.recycle();
    }

    public FolderCoverUltraCompactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.FolderCoverUltraCompactView, defStyle, 0);

        FolderCoverUltraCompactViewSetup();

        float defaultTextSize = LectureNotes.textSize[LectureNotesPrefs.getDialogSize(context)];
        setPadding((int) (screenDensityScale * 8f/18f * defaultTextSize), 0, (int) (screenDensityScale * 8f/18f * defaultTextSize), 0);
        setTextSize(defaultTextSize);

        a.recycle();
    }

    private void FolderCoverUltraCompactViewSetup() {

        // Plain default name until a setter applies styling and an icon.
        setText(defaultName);
        screenDensityScale = getResources().getDisplayMetrics().density;

        useDarkTheme = LectureNotesPrefs.getUseDarkTheme(context);
        displayAsTree = LectureNotesPrefs.getNotebooksBoardDisplayAsTree(context);
        folderNameBold = LectureNotesPrefs.getNotebooksBoardFolderNameBold(context);

        highlight.setColor(LectureNotes.getColor_ICSJB_HC(context,
                R.color.cover_highlight, R.color.cover_highlight_icsjb, R.color.cover_highlight_hc));
        highlight.setStyle(Paint.Style.FILL);
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
        String folderName = folder != null ? folder.getBaseName() : defaultName;
        Spannable WordSpan = new SpannableStringBuilder(folderName);
        // One span covers the whole name: bold when the preference asks, otherwise italic.
        WordSpan.setSpan(new StyleSpanSet(folderNameBold ? Typeface.BOLD : Typeface.ITALIC),
                0, folderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(WordSpan);
        // The open icon needs tree display, a non-null folder and an open folder; every other case
        // shows the closed icon in the theme's variant.
        int icon = displayAsTree && ((folder != null) && folder.isOpen()) ?
                (useDarkTheme ? R.drawable.ic_menu_folder_open_dark : R.drawable.ic_menu_folder_open)
                :
                (useDarkTheme ? R.drawable.ic_menu_folder_closed_dark : R.drawable.ic_menu_folder_closed);
        Drawable drawable = LectureNotes.getDrawable(context, icon);
        // The icon is a square as wide as the text size in pixels, set as the left compound
        // drawable.
        drawable.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
        setCompoundDrawables(drawable, null, null, null);
        invalidate();
    }

    public void setDefaultName(String text) {
        defaultName = text;
        // The text changes only while no folder is set, because a folder's own name takes over
        // otherwise; the icon is then always the closed one.
        if(folder == null) {
            Spannable WordSpan = new SpannableStringBuilder(defaultName);
            WordSpan.setSpan(new StyleSpanSet(folderNameBold ? Typeface.BOLD : Typeface.ITALIC),
                    0, defaultName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(WordSpan);
            int icon = useDarkTheme ? R.drawable.ic_menu_folder_closed_dark : R.drawable.ic_menu_folder_closed;
            Drawable drawable = LectureNotes.getDrawable(context, icon);
            drawable.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
            setCompoundDrawables(drawable, null, null, null);
        }
        invalidate();
    }

    public void doNotHighlightWhenPressed() {
        highlightWhenPressed = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth() & 0x0FFFFFFF;
        int height = getHeight() & 0x0FFFFFFF;
        // The highlight is painted before super.onDraw so the name and icon appear over it.
        if(highlightWhenPressed && isPressed()) {
            canvas.drawRect(0, 0, width, height, highlight);
        }
        super.onDraw(canvas);
    }
}
