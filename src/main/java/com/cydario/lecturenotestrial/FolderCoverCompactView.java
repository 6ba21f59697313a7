/*
 * Draws a wide folder tile: a themed backdrop, a layered shadow, a cover rectangle in the folder's
 * colour, and a label holding the folder name, which is fitted by shrinking and line wrapping. It
 * also draws a small nested cover image at the top right and a press highlight. Setup creates one
 * nested cover view, picked by the elaborate-icons preference, and the setters pass their values
 * on to it. onSizeChanged sizes and lays out that nested view by hand so onDraw can paint it onto
 * this canvas. Drawing is scaled from a 200-unit-wide design by width/200, while onMeasure reports
 * the size fixed at construction.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FolderCoverCompactView extends View {
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    /**
     * Name shown when no folder is set; it is also handed to the nested cover view.
     */
    private String defaultName = "Folder";
    /**
     * The cover colour is used only while no folder is set, but the label and text paints are used
     * for every label and name drawn.
     */
    private final Paint defaultCoverColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint defaultLabelColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint defaultTextColor = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Folder folder = null;

    private FolderCoverView folderCoverView = null;
    private BitmapCoverWithNameView bitmapCoverView = null;

    /**
     * Recoloured at each draw from the folder's cover colour or the default.
     */
    private final Paint coverColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * background fills the whole view in the theme colour; background2 always uses the light theme
     * background and fills the box behind the nested cover.
     */
    private final Paint background = new Paint();
    private final Paint background2 = new Paint();
    private final Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * highlight fills the cover while pressed; highlight2 strokes the fading outlines, with its
     * alpha changed for the duration of one draw.
     */
    private final Paint highlight = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlight2 = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Font size multiplier from preferences; onDraw multiplies it by the shrink factor and by a
     * fifth of the label height.
     */
    private float textSize = 1f;

    private boolean highlightWhenPressed = true;

    /**
     * Scratch buffer of line breaks reused by onDraw: entry 0 is -1, and each later entry is a
     * space index or the text length ending a line. Line t spans separation[t]+1 to
     * separation[t+1]. The size caps recorded breaks at 998.
     */
    private final int[] separation = new int[1000];

    /**
     * Pixel size reported by onMeasure unless scaling or a layout attribute gives another.
     */
    public static final int defaultViewWidth = 200;
    public static final int defaultViewHeight = 100;
    private int viewWidth = defaultViewWidth;
    private int viewHeight = defaultViewHeight;

    private final RectF rectF = new RectF();

    public FolderCoverCompactView(Context context) {
        super(context);
        FolderCoverCompactViewSetup(context);
    }

    public FolderCoverCompactView(Context context, float scaling) {
        super(context);
        // Both defaults are scaled and truncated; scaling 1.5 gives 300 by 150 pixels.
        viewWidth = (int) ((float) defaultViewWidth * scaling);
        viewHeight = (int) ((float) defaultViewHeight * scaling);
        FolderCoverCompactViewSetup(context);
    }

    public FolderCoverCompactView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.FolderCoverCompactView);

        // index 1: view width, index 0: view height
        viewWidth = a.getDimensionPixelSize(1, -1);
        // An attribute left unset comes back as -1 and falls back to the default size.
        if(viewWidth == -1) {
            viewWidth = defaultViewWidth;
        }
        viewHeight = a.getDimensionPixelSize(0, -1);
        if(viewHeight == -1) {
            viewHeight = defaultViewHeight;
        }
        FolderCoverCompactViewSetup(context);
        a.recycle();
    }

    public FolderCoverCompactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Same fallback as the two-argument constructor, but values are resolved through the given
        // default style.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.FolderCoverCompactView, defStyle, 0);

        // index 1: view width, index 0: view height
        viewWidth = a.getDimensionPixelSize(1, -1);
        if(viewWidth == -1) {
            viewWidth = defaultViewWidth;
        }
        viewHeight = a.getDimensionPixelSize(0, -1);
        if(viewHeight == -1) {
            viewHeight = defaultViewHeight;
        }
        FolderCoverCompactViewSetup(context);
        a.recycle();
    }

    /**
     * Reads the theme, text size and icon-style preferences. It creates one nested cover: a bitmap
     * cover when elaborate icons are on, otherwise a plain folder cover. All paints get their
     * colours here; highlight and highlight2 share one colour, one filled and one stroked.
     */
    private void FolderCoverCompactViewSetup(Context context) {

        boolean darkTheme = LectureNotesPrefs.getUseDarkTheme(context);
        textSize = LectureNotesPrefs.getNotebooksBoardCompactTextSize(context);

        folder = null;
        if(LectureNotesPrefs.getUseElaborateIcons(context)) {
            bitmapCoverView = new BitmapCoverWithNameView(context, 1f, 0f);
            bitmapCoverView.setType(BitmapCoverWithNameView.Type.Folder);
        }
        else {
            folderCoverView = new FolderCoverView(context);
            // The nested plain cover's text size is fixed at 1, independent of the board text size
            // preference.
            folderCoverView.setTextSize(1f);
        }

        defaultCoverColor.setColor(LectureNotes.getColor(context, R.color.folder_cover_cover_red));
        defaultCoverColor.setStyle(Paint.Style.FILL);

        defaultLabelColor.setColor(LectureNotes.getColor(context, R.color.folder_cover_label));
        defaultLabelColor.setStyle(Paint.Style.FILL);

        defaultTextColor.setColor(LectureNotes.getColor(context, R.color.folder_cover_text));
        defaultTextColor.setStyle(Paint.Style.FILL);
        defaultTextColor.setTextAlign(Paint.Align.CENTER);

        coverColor.setColor(LectureNotes.getColor(context, R.color.folder_cover_cover_red));
        coverColor.setStyle(Paint.Style.FILL);

        background.setColor(LectureNotes.getColor(context, darkTheme ? R.color.theme_black_background : R.color.theme_white_background));
        background.setStyle(Paint.Style.FILL);

        background2.setColor(LectureNotes.getColor(context, R.color.theme_white_background));
        background2.setStyle(Paint.Style.FILL);

        shadow.setColor(LectureNotes.getColor(context,
                darkTheme ? R.color.folder_cover_shadow_dark : R.color.folder_cover_shadow));
        shadow.setStyle(Paint.Style.FILL);

        highlight.setColor(LectureNotes.getColor_ICSJB_HC(context,
                R.color.cover_highlight, R.color.cover_highlight_icsjb, R.color.cover_highlight_hc));
        highlight.setStyle(Paint.Style.FILL);
        highlight2.setColor(LectureNotes.getColor_ICSJB_HC(context,
                R.color.cover_highlight, R.color.cover_highlight_icsjb, R.color.cover_highlight_hc));
        highlight2.setStyle(Paint.Style.STROKE);
        highlight2.setStrokeWidth(1f);
    }

    /**
     * Stores the folder for onDraw and hands it to the nested view; a set folder takes precedence
     * over the defaults for cover colour and name.
     */
    public void setFolder(Folder folder) {
        this.folder = folder;
        if(folderCoverView != null) {
            folderCoverView.setFolder(folder);
        }
        else if(bitmapCoverView != null) {
            bitmapCoverView.setFolder(folder);
        }
    }

    public void setDefaultName(String text) {
        defaultName = text;
        if(folderCoverView != null) {
            folderCoverView.setDefaultName(text);
        }
        else if(bitmapCoverView != null) {
            bitmapCoverView.setDefaultName(text);
        }
        invalidate();
    }

    /**
     * Changes the fallback cover colour, used only while no folder is set, then forwards it and
     * requests a redraw.
     */
    public void setDefaultCoverColor(int newColor) {
        defaultCoverColor.setColor(newColor);
        defaultCoverColor.setStyle(Paint.Style.FILL);
        if(folderCoverView != null) {
            folderCoverView.setDefaultCoverColor(newColor);
        }
        else if(bitmapCoverView != null) {
            bitmapCoverView.setDefaultCoverColor(newColor);
        }
        invalidate();
    }

    /**
     * Label and text colours are forwarded only to the plain folder cover; the bitmap cover is not
     * given them here.
     */
    public void setDefaultLabelColor(int newColor) {
        defaultLabelColor.setColor(newColor);
        defaultLabelColor.setStyle(Paint.Style.FILL);
        if(folderCoverView != null) {
            folderCoverView.setDefaultLabelColor(newColor);
        }
        invalidate();
    }

    public void setDefaultTextColor(int newColor) {
        defaultTextColor.setColor(newColor);
        defaultTextColor.setStyle(Paint.Style.FILL);
        defaultTextColor.setTextAlign(Paint.Align.CENTER);
        if(folderCoverView != null) {
            folderCoverView.setDefaultTextColor(newColor);
        }
        invalidate();
    }

    /**
     * Turns off the pressed highlight here and in the nested view; this class has no method that
     * turns it back on.
     */
    public void doNotHighlightWhenPressed() {
        highlightWhenPressed = false;
        if(folderCoverView != null) {
            folderCoverView.doNotHighlightWhenPressed();
        }
        else if(bitmapCoverView != null) {
            bitmapCoverView.doNotHighlightWhenPressed();
        }
    }

    /**
     * Releases the nested bitmap cover if one was created; the plain folder cover is left as is.
     */
    public void destroy() {
        if (bitmapCoverView != null) {
            bitmapCoverView.destroy();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(folderCoverView != null) {
            float scaledWidth = (float) w * 0.15f;
            int newWidth = (int) scaledWidth;
            int newHeight = (int) (scaledWidth / 200f * 280f);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(newWidth, newHeight);
            folderCoverView.setLayoutParams(params);
            folderCoverView.layout(0, 0, newWidth, newHeight);
        }
        else if(bitmapCoverView != null) {
            float scaledWidth = (float) w * 0.15f;
            int newWidth = (int) scaledWidth;
            int newHeight = (int) (scaledWidth / 200f * 200f);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(newWidth, newHeight);
            bitmapCoverView.setLayoutParams(params);
            bitmapCoverView.layout(0, 0, newWidth, newHeight);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Masking off the top four bits keeps the sizes non-negative.
        int width = getWidth() & 0x0FFFFFFF;
        int height = getHeight() & 0x0FFFFFFF;

        // One design unit; every inset below is a multiple of it, so 5 units is 5 px on a 200 px
        // view and 7.5 px on a 300 px view.
        float coverScale = (float) width/200f;

        canvas.drawPaint(background);

        // Since coverScale is width/200, this reduces to the height being at least a tenth of the
        // width.
        if((float) width >= 20f * coverScale && (float) height >= 20f * coverScale) {

            // Offsets of 1, 1.4 and 1.8 units give three rounded rectangles, each reaching further
            // past the cover edge, which overlap into a shadow band.
            for(float offset = coverScale; offset <= 2*coverScale; offset+=coverScale * 0.4f) {
                rectF.set(5 * coverScale - offset,
                        coverScale * 5f - offset,
                        width  - 5 * coverScale + offset,
                        height - 5 * coverScale + offset);
                canvas.drawRoundRect(rectF, 1.2f*coverScale, 1.2f*coverScale, shadow);
            }
        }

        // The folder's colour wins over the default and is read again at each draw.
        coverColor.setColor(folder != null ? folder.getCoverColor() : defaultCoverColor.getColor());

        canvas.drawRect(coverScale * 5f,
                coverScale * 5f,
                width  - 5 * coverScale,
                height - 5 * coverScale,
                coverColor);

        // The label spans 7.3% to 92.7% of the width and 15% to 85% of the height.
        float coverLabelLeft   = width * 0.073f;
        float coverLabelTop    = height * 0.15f;
        float coverLabelRight  = width * 0.927f;
        float coverLabelBottom = height * 0.85f;

        canvas.drawRect(coverLabelLeft,
                coverLabelTop,
                coverLabelRight,
                coverLabelBottom,
                defaultLabelColor);

        // Clipping to the label keeps long or oversized text off the cover; the save is undone
        // after the text loop.
        canvas.save();

        canvas.clipRect(coverLabelLeft,
                coverLabelTop,
                coverLabelRight,
                coverLabelBottom);

        // The text area runs from the label's left edge to 0.073 + 0.727 = 0.8 of the width, where
        // the nested cover begins. The name is therefore centred left of that cover, not in the
        // whole label. Text must fit within 95% of this area.
        float labelWidth = width * 0.727f;
        float labelHeight = height * 0.7f;
        float textWidth = labelWidth * 0.95f;
        float textHeight = labelHeight * 0.95f;

        String text = folder != null ? folder.getBaseName() : defaultName;

        float textX = coverLabelLeft + labelWidth / 2f;

        // shrink the text until it fits into the label
        for(float scale = 1f; ; ) {

            // The font starts at a fifth of the label height times the preference, so it is 14 px
            // for a 100 px tall view with textSize 1. Each failed pass multiplies scale by 0.95.
            // Once scale is below 0.1, after 45 reductions, the current layout is drawn even if it
            // overflows, which stops the shrinking.
            float fontSize = textSize * scale * labelHeight * 0.2f;
            defaultTextColor.setTextSize(fontSize);

            final Paint.FontMetrics fontMetrics = defaultTextColor.getFontMetrics();

            float textWidthMeasured = defaultTextColor.measureText(text);

            // Only a name wider than the text area is wrapped; a fitting name goes to the
            // single-line branch.
            if (textWidthMeasured > textWidth) {

                // break the name into lines at spaces
                separation[0] = -1;
                // start counts recorded breaks. Spaces at index 3 or less are skipped, so a short
                // leading word stays joined to the next word. The bound keeps room for the closing
                // entry.
                int start = 0;
                int end = text.indexOf(" ");

                for (; end != -1 && start < separation.length - 2; end = text.indexOf(" ", ++end)) {
                    if (end > 3) {
                        separation[++start] = end;
                    }
                }
                // A break within the last three characters is dropped so a short final word stays
                // on the previous line. For "Linear Algebra Notes", the spaces at 6 and 14 give
                // separation -1, 6, 14, 20 and the lines "Linear", "Algebra", "Notes".
                if (start > 0 && separation[start] >= text.length() - 3) {
                    start--;
                }
                separation[start + 1] = text.length();
                // Only non-empty segments count as lines, because consecutive spaces yield empty
                // ones. With no break recorded, the name falls through to equal-length splitting.
                if (start > 0) {
                    int n = 0;
                    for (int t = 0; t <= start; t++) {
                        if (separation[t + 1] - (separation[t] + 1) >= 1) {
                            n++;
                        }
                    }
                    // Regrouping is greedy: a new line begins at the previous space whenever the
                    // text from the current line start to the next space is wider than labelWidth.
                    // The remaining tail gets the same test before the text length closes the
                    // list.
                    if (n * (fontMetrics.descent - fontMetrics.ascent) > labelHeight) {
                        // too many lines, so put several words on a line as long as they fit
                        separation[0] = -1;
                        end = text.indexOf(" ");
                        separation[1] = end;
                        for (start = 0; end != -1 && start < separation.length - 2; end = text.indexOf(" ", ++end)) {
                            if (defaultTextColor.measureText(text.substring(separation[start] + 1, end)) > labelWidth) {
                                start++;
                            }
                            separation[start + 1] = end;
                        }
                        if (defaultTextColor.measureText(text.substring(separation[start] + 1)) > labelWidth) {
                            start++;
                        }
                        separation[start + 1] = text.length();
                        n = 0;
                        for (int t = 0; t <= start; t++) {
                            if (separation[t + 1] - (separation[t] + 1) >= 1) {
                                n++;
                            }
                        }
                    }
                    // lineOffset centres the block: line k's baseline sits (k - lineOffset + 0.2)
                    // line heights below height*0.2 + labelHeight/2, so three lines sit at -0.8,
                    // 0.2 and 1.2. ok requires the first ascent and last descent to stay within
                    // textHeight/2 of that point, and each non-empty line to fit textWidth.
                    float lineOffset = (n - 1) / 2f;
                    boolean ok = (0.2f - lineOffset) * (fontMetrics.descent - fontMetrics.ascent) + fontMetrics.ascent >= -textHeight / 2f &&
                            (lineOffset + 0.2f) * (fontMetrics.descent - fontMetrics.ascent) + fontMetrics.descent <= textHeight / 2f;
                    for (int lineNumber = 0; ok && lineNumber <= start; lineNumber++) {
                        if (separation[lineNumber + 1] - (separation[lineNumber] + 1) >= 1) {
                            float w = defaultTextColor.measureText(text.substring(separation[lineNumber] + 1,
                                    separation[lineNumber + 1]));
                            ok &= (w <= textWidth);
                        }
                    }
                    // lineNumber advances only for drawn lines, so empty segments leave no
                    // vertical gap.
                    if (ok || scale < 0.1f) {
                        int lineNumber = 0;
                        for (int y = 0; y <= start; y++) {
                            float tu = height * 0.2f + labelHeight / 2f
                                    + ((float) lineNumber - lineOffset + 0.2f) *
                                    (fontMetrics.descent - fontMetrics.ascent);
                            if (separation[y + 1] - (separation[y] + 1) >= 1) {
                                canvas.drawText(text,
                                        separation[y] + 1, separation[y + 1],
                                        textX,
                                        tu,
                                        defaultTextColor);
                                lineNumber++;
                            }
                        }
                        break;
                    }
                } else {
                    // no usable spaces, so split the name into lines of equal length
                    int lineCount = (int) (textWidthMeasured / (0.7f * width)) + 1;
                    // The line count is the measured width divided by 70% of the view width,
                    // truncated, plus one; the line length is rounded up by one character. A 300
                    // px measurement on a 200 px view with a 25-character name gives 3 lines of 9:
                    // 0-9, 9-18 and 18-25.
                    int lineLength = text.length() / lineCount + 1;
                    float lineOffset = (lineCount - 1) / 2f;
                    boolean ok = (0.2f - lineOffset) * (fontMetrics.descent - fontMetrics.ascent) + fontMetrics.ascent >= -textHeight / 2f &&
                            (lineOffset + 0.2f) * (fontMetrics.descent - fontMetrics.ascent) + fontMetrics.descent <= textHeight / 2f;
                    // Same vertical and width test as the space-based layout, applied to each
                    // fixed-length chunk.
                    for (int lineIndex = 0; ok && lineIndex < lineCount; lineIndex++) {
                        int lineEnd = Math.min((lineIndex + 1) * lineLength, text.length());
                        float w = defaultTextColor.measureText(text.substring(lineIndex * lineLength, lineEnd));
                        ok &= (w <= textWidth);
                    }
                    if (ok || scale < 0.1f) {
                        for (int index = 0; index < lineCount; index++) {
                            float tu = height * 0.2f + labelHeight / 2f
                                    + ((float) index - lineOffset + 0.2f) *
                                    (fontMetrics.descent - fontMetrics.ascent);
                            int lineEnd = Math.min((index + 1) * lineLength, text.length());
                            canvas.drawText(text,
                                    index * lineLength,
                                    lineEnd,
                                    textX,
                                    tu,
                                    defaultTextColor);
                        }
                        break;
                    }
                }
                // Neither layout fitted, so the font shrinks by 5% and the lines are rebuilt from
                // scratch.
                scale *= 0.95f;
            } else {
                // A single line gets the first-line baseline of the multi-line layout with
                // lineOffset 0, and has no vertical fit check.
                float tu = height * 0.2f + labelHeight / 2f
                        + (fontMetrics.descent - fontMetrics.ascent) * 0.2f;
                canvas.drawText(text, textX,
                        tu,
                        defaultTextColor);
                break;
            }
        }

        canvas.restore();

        // The nested cover is drawn at 80% across and 10% down. It is clipped to the onSizeChanged
        // size plus half a unit on each side, over a light fill.
        if(folderCoverView != null) {
            canvas.save();
            canvas.translate(0.8f * width, 0.1f * height);
            canvas.clipRect(-0.5f * coverScale,
                    -0.5f * coverScale,
                    0.15f * width + 0.5f * coverScale,
                    0.15f * width / 200f * 280f + 0.5f * coverScale);
            canvas.drawPaint(background2);
            folderCoverView.draw(canvas);
            canvas.restore();
        }
        else if(bitmapCoverView != null){
            canvas.save();
            canvas.translate(0.8f * width, 0.1f * height);
            canvas.clipRect(-0.5f * coverScale,
                    -0.5f * coverScale,
                    0.15f * width + 0.5f * coverScale,
                    0.15f * width + 0.5f * coverScale);
            canvas.drawPaint(background2);
            bitmapCoverView.draw(canvas);
            canvas.restore();
        }

        // While pressed, the cover is filled, then five stroked rectangles are drawn at alpha 70%,
        // 49%, 34%, 24% and 17% of the paint's own, falling by a factor of 0.7 each time.
        if(highlightWhenPressed && isPressed()) {
            canvas.drawRect(coverScale * 5f,
                    coverScale * 5f,
                    width  - 5 * coverScale,
                    height - 5 * coverScale,
                    highlight);
            float opacity = 0.7f;
            int maxAlpha = highlight2.getAlpha();
            for(int n = 1; n <= 5; n++) {
                highlight2.setAlpha((int)(maxAlpha * opacity));
                canvas.drawRect(coverScale * (5.5f - (float)n),
                        coverScale * (5.5f - (float)n),
                        width  - coverScale * (4.5f + (float)n),
                        height - coverScale * (4.5f + (float)n),
                        highlight2);
                opacity *= 0.7f;
            }
            // highlight2 keeps its alpha between draws, so the original value is put back.
            highlight2.setAlpha(maxAlpha);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the parent always gets the size fixed by the
        // constructors.
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
