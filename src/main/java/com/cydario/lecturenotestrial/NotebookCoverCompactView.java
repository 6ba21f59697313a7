/*
 * Draws a compact, landscape notebook tile: a layered shadow, a rectangle in the notebook's cover
 * colour, a label holding the notebook name (wrapped and shrunk until it fits), a line counting
 * pages and optionally recordings and videos, and a small cover icon in the top-right corner. A
 * preference read at construction decides whether the icon is a BitmapCoverWithNameView or a
 * NotebookCoverView. The public setters store a value and pass it to that icon. The icon is never
 * added to a view hierarchy: onSizeChanged sizes and lays it out by hand, and onDraw translates
 * the canvas to paint it. The tile's size comes from the constructor, not from the parent's
 * measure specs.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class NotebookCoverCompactView extends View {

	private final static String TAG = "LectureNotes";

	/**
	 * Besides being the fallback size in pixels, the default width is the drawing unit: onDraw
	 * sets u = width / 200, so every offset written in multiples of u scales with the tile.
	 */
	public final static int defaultViewWidth = 200;
	public final static int defaultViewHeight = 100;
	private final static boolean log = false;

	@SuppressWarnings("hiding")
	private final Context context;
	private int viewWidth, viewHeight;
	private String defaultName = "Notebook";
	private final Paint defaultCoverColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint defaultLabelColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint defaultTextColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint defaultPagesColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Notebook notebook = null;
	private NotebookCoverView notebookCoverView = null;
	private BitmapCoverWithNameView bitmapCoverView = null;

	private final Paint coverColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint background = new Paint();
	private final Paint background2 = new Paint();
	private final Paint surfaceDark = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint surfaceLight = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint highlight = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint highlight2 = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * A multiplier from preferences, applied on top of the per-attempt shrink factor when sizing
	 * the name text.
	 */
	private float textSize = 1.0f;
	private boolean showNumberOfRecordings = false;
	private boolean showNumberOfVideos = false;
	private boolean highlightWhenPressed = true;
	/**
	 * Holds the character indices where the name is broken into lines. Entry 0 is -1, so each
	 * segment starts at separation[i] + 1. Filling stops at length - 2, which leaves room for the
	 * closing entry that holds the name's length.
	 */
	private final int[] separation = new int[1000];
	/**
	 * Reused on every draw so that onDraw does not allocate a rectangle each time.
	 */
	private final RectF rectF = new RectF();

	public NotebookCoverCompactView(Context context) {
		super(context);
		this.context = context;
		viewWidth = defaultViewWidth;
		viewHeight = defaultViewHeight;
		NotebookCompactCoverViewSetup();
	}

	/**
	 * Scales both default dimensions; a scaleSize of 1.5 gives a 300 × 150 tile.
	 */
	public NotebookCoverCompactView(Context context, float scaleSize) {
		super(context);
		this.context = context;
		viewWidth = (int) ((float) defaultViewWidth * scaleSize);
		viewHeight = (int) ((float) defaultViewHeight * scaleSize);
		NotebookCompactCoverViewSetup();
	}

	public NotebookCoverCompactView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.NotebookCoverCompactView);
		// Index 1 is read as the width and index 0 as the height. The -1 default marks an absent
		// attribute, which falls back to the default size.
		viewWidth = attrArray.getDimensionPixelSize(1, -1);
		if (viewWidth == -1) viewWidth = defaultViewWidth;
		viewHeight = attrArray.getDimensionPixelSize(0, -1);
		if (viewHeight == -1) viewHeight = defaultViewHeight;
		NotebookCompactCoverViewSetup();
		attrArray.recycle();
	}

	public NotebookCoverCompactView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.NotebookCoverCompactView, defStyle, 0);
		viewWidth = attrArray.getDimensionPixelSize(1, -1);
		if (viewWidth == -1) viewWidth = defaultViewWidth;
		viewHeight = attrArray.getDimensionPixelSize(0, -1);
		if (viewHeight == -1) viewHeight = defaultViewHeight;
		NotebookCompactCoverViewSetup();
		attrArray.recycle();
	}

	/**
	 * Runs only from the constructors, so preferences are read once per view. Exactly one of the
	 * two icon views is created, and the forwarding setters depend on that.
	 */
	private void NotebookCompactCoverViewSetup() {
		final boolean useDarkTheme = LectureNotesPrefs.getUseDarkTheme(context);
		textSize = LectureNotesPrefs.getNotebooksBoardCompactTextSize(context);
		notebook = null;
		if (LectureNotesPrefs.getUseElaborateIcons(context)) {
			bitmapCoverView = new BitmapCoverWithNameView(context, 1f, 0f);
			bitmapCoverView.setType(BitmapCoverWithNameView.Type.Notebook);
		} else {
			notebookCoverView = new NotebookCoverView(context);
			// The tile draws its own count line, so the icon is told not to draw a page count.
			notebookCoverView.doNotDrawNumberOfPages();
			notebookCoverView.setTextSize(1f);
		}
		defaultCoverColor.setColor(LectureNotes.getColor(context, R.color.notebook_cover_cover_red));
		defaultCoverColor.setStyle(Paint.Style.FILL);
		defaultLabelColor.setColor(LectureNotes.getColor(context, R.color.notebook_cover_label));
		defaultLabelColor.setStyle(Paint.Style.FILL);
		defaultTextColor.setColor(LectureNotes.getColor(context, R.color.notebook_cover_text));
		defaultTextColor.setStyle(Paint.Style.FILL);
		defaultTextColor.setTextAlign(Paint.Align.CENTER);
		defaultPagesColor.setStyle(Paint.Style.FILL);
		coverColor.setColor(LectureNotes.getColor(context, R.color.notebook_cover_cover_red));
		coverColor.setStyle(Paint.Style.FILL);
		// The tile background follows the theme, while background2, which is painted behind the
		// icon, is always the white theme colour.
		background.setColor(LectureNotes.getColor(context, useDarkTheme ? R.color.theme_black_background : R.color.theme_white_background));
		background.setStyle(Paint.Style.FILL);
		background2.setColor(LectureNotes.getColor(context, R.color.theme_white_background));
		background2.setStyle(Paint.Style.FILL);
		surfaceDark.setColor(LectureNotes.getColor(context, R.color.notebook_cover_surface_dark));
		surfaceLight.setColor(LectureNotes.getColor(context, R.color.notebook_cover_surface_light));
		shadow.setColor(LectureNotes.getColor(context, useDarkTheme ? R.color.notebook_cover_shadow_dark : R.color.notebook_cover_shadow));
		shadow.setStyle(Paint.Style.FILL);
		highlight.setColor(LectureNotes.getColor_ICSJB_HC(context, R.color.cover_highlight, R.color.cover_highlight_icsjb,
				R.color.cover_highlight_hc));
		highlight.setStyle(Paint.Style.FILL);
		highlight2.setColor(LectureNotes.getColor_ICSJB_HC(context, R.color.cover_highlight, R.color.cover_highlight_icsjb,
				R.color.cover_highlight_hc));
		// A stroke paint, used for the fading border that is drawn while the tile is pressed.
		highlight2.setStyle(Paint.Style.STROKE);
		highlight2.setStrokeWidth(1);
	}

	/**
	 * Unlike the colour and name setters, this does not call invalidate, so the new notebook shows
	 * up on the next redraw.
	 */
	public void setNotebook(Notebook notebook) {
		this.notebook = notebook;
		if (notebookCoverView != null) notebookCoverView.setNotebook(notebook);
		else if (bitmapCoverView != null) bitmapCoverView.setNotebook(notebook);
	}

	public void setDefaultName(String name) {
		defaultName = name;
		if (notebookCoverView != null) notebookCoverView.setDefaultName(name);
		else if (bitmapCoverView != null) bitmapCoverView.setDefaultName(name);
		this.invalidate();
	}

	public void setDefaultCoverColor(int color) {
		defaultCoverColor.setColor(color);
		defaultCoverColor.setStyle(Paint.Style.FILL);
		if (notebookCoverView != null) notebookCoverView.setDefaultCoverColor(color);
		else if (bitmapCoverView != null) bitmapCoverView.setDefaultCoverColor(color);
		this.invalidate();
	}

	/**
	 * Passed on only to a NotebookCoverView; the bitmap icon is not given a label colour.
	 */
	public void setDefaultLabelColor(int color) {
		defaultLabelColor.setColor(color);
		defaultLabelColor.setStyle(Paint.Style.FILL);
		if (notebookCoverView != null) notebookCoverView.setDefaultLabelColor(color);
		this.invalidate();
	}

	public void setDefaultTextColor(int color) {
		defaultTextColor.setColor(color);
		defaultTextColor.setStyle(Paint.Style.FILL);
		defaultTextColor.setTextAlign(Paint.Align.CENTER);
		if (notebookCoverView != null) notebookCoverView.setDefaultTextColor(color);
		this.invalidate();
	}

	/**
	 * Read only when onDraw builds the count line; no redraw is requested here.
	 */
	public void showNumberOfRecordings() {
		showNumberOfRecordings = true;
	}

	public void showNumberOfVideos() {
		showNumberOfVideos = true;
	}

	public void doNotHighlightWhenPressed() {
		highlightWhenPressed = false;
		if (notebookCoverView != null) notebookCoverView.doNotHighlightWhenPressed();
		else if (bitmapCoverView != null) bitmapCoverView.doNotHighlightWhenPressed();
	}

	/**
	 * Only the bitmap icon has resources to release here.
	 */
	public void destroy() {
		if (bitmapCoverView != null) bitmapCoverView.destroy();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (null != notebookCoverView) {
			// The icon is 15% of the tile width wide. For this icon type its height keeps a
			// 200:280 portrait ratio, so w = 200 gives a 30 × 42 icon.
			int xsz = (int) (0.15f * (float) w);
			int ysz = (int) (0.15f * (float) w / 200f * 280f);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(xsz, ysz);
			notebookCoverView.setLayoutParams(lp);
			// Layout is done by hand because the icon has no parent. The clip rectangle in onDraw
			// is built from the same sizes.
			notebookCoverView.layout(0, 0, xsz, ysz);
		} else if (null != bitmapCoverView) {
			int xsz = (int) (0.15f * (float) w);
			// The bitmap icon is square; w = 200 gives 30 × 30.
			int ysz = (int) (0.15f * (float) w / 200f * 200f);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(xsz, ysz);
			bitmapCoverView.setLayoutParams(lp);
			bitmapCoverView.layout(0, 0, xsz, ysz);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so the tile always reports the size fixed at
		// construction.
		int w = this.viewWidth;
		int h = this.viewHeight;
		setMeasuredDimension(w, h);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// A partly set-up notebook is completed before its colour, name and counts are read below.
		if (notebook != null && notebook.isPartlySetUp()) notebook.completeSetup();

		// Masking the top four bits keeps the dimensions non-negative.
		final int w = getWidth() & 0x0FFFFFFF;
		final int h = getHeight() & 0x0FFFFFFF;
		// With a width of 300, u is 1.5.
		final float u = (float) w / defaultViewWidth;

		canvas.drawPaint(background);
		if ((float) w >= 20f * u && (float) h >= 20f * u) {
			// n takes the values u, 1.4u and 1.8u, so three rounded rectangles are drawn, inset
			// from the edge by 4u, 3.6u and 3.2u.
			for (float n = u; n <= 2 * u; n += 0.4f * u) {
				rectF.set(5f * u - n, 5f * u - n, (float) w - 5f * u + n, (float) h - 5f * u + n);
				canvas.drawRoundRect(rectF, 1.2f * u, 1.2f * u, shadow);
			}
		}

		coverColor.setColor(notebook != null ? notebook.getCoverColor() : defaultCoverColor.getColor());
		// The cover sits 5u inside the edge, so the shadow ring stays visible around it.
		canvas.drawRect(5f * u, 5f * u, (float) w - 5f * u, (float) h - 5f * u, coverColor);
		canvas.drawRect(0.073f * (float) w, 0.15f * (float) h, 0.927f * (float) w, 0.85f * (float) h, defaultLabelColor);
		canvas.save();
		// The clip matches the label rectangle, so text drawn at the smallest forced size cannot
		// spill past the label.
		canvas.clipRect(0.073f * (float) w, 0.15f * (float) h, 0.927f * (float) w, 0.85f * (float) h);
		float textboxwidth = 0.727f * (float) w;
		float textboxheight = 0.7f * (float) h;

		// A 5% margin is kept inside the text box.
		float goodwidth = 0.95f * textboxwidth;
		float goodheight = 0.95f * textboxheight;
		final String textToDraw = notebook != null ? notebook.getBaseName() : defaultName;
		// n scales the name text and m scales the count text. Each is multiplied by 0.95 after a
		// failed fit. Once a factor drops below 0.1 (after 45 shrinks) the text is drawn whether
		// or not it fits, which ends the loop.
		float n = 1, m = 1;
		float tx = 0.073f * (float) w + textboxwidth / 2;
		float y;
		// shrink the text until it fits into the label
		for (boolean go = true; go; ) {
			// With h = 100, textboxheight is 70; with textSize 1 and n = 1, this gives 14 px text.
			defaultTextColor.setTextSize(textSize * n * textboxheight * 0.2f);
			Paint.FontMetrics fm = defaultTextColor.getFontMetrics();
			float wi = defaultTextColor.measureText(textToDraw);
			if (wi > goodwidth) {
				int nwords = 0;
				separation[0] = -1;
				int sepnew = textToDraw.indexOf(" ");
				while (sepnew != -1 && nwords < separation.length - 2) {
					// A space at index 3 or below is ignored, so a very short first word stays on
					// the same line as the next word.
					if (sepnew > 3) separation[++nwords] = sepnew;
					sepnew = textToDraw.indexOf(" ", sepnew + 1);
				}
				// Drops the last break when the segment after it has at most two characters. For
				// "Physics II" the space at 7 is at least 10 - 3, so the break is dropped; since
				// it was the only break, nwords becomes 0 and the name goes to the equal-chunk
				// branch.
				if (nwords > 0 && separation[nwords] >= textToDraw.length() - 3) nwords--;
				separation[nwords + 1] = textToDraw.length();
				if (nwords > 0) {
					// break lines at spaces
					int realwn = 0;
					// Consecutive spaces make empty segments. These are left out of the count here
					// and are also skipped when drawing.
					for (int h1 = 0; h1 <= nwords; h1++)
						if (separation[h1 + 1] - (separation[h1] + 1) >= 1) realwn++;
					// One word per line is too tall for the box, so the words are regrouped.
					// Whenever the text from the last break up to the current space is wider than
					// textboxwidth, a new line begins at the previous space. The three-character
					// rule is not applied in this pass.
					if (realwn * (fm.descent - fm.ascent) > textboxheight) {
						// too many lines, so put several words on one line
						separation[0] = -1;
						sepnew = textToDraw.indexOf(" ");
						separation[1] = sepnew;
						nwords = 0;
						while (sepnew != -1 && nwords < separation.length - 2) {
							if (defaultTextColor.measureText(textToDraw.substring(separation[nwords] + 1, sepnew)) > textboxwidth) nwords++;
							separation[nwords + 1] = sepnew;
							sepnew = textToDraw.indexOf(" ", sepnew + 1);
						}
						if (defaultTextColor.measureText(textToDraw.substring(separation[nwords] + 1)) > textboxwidth) nwords++;
						separation[nwords + 1] = textToDraw.length();
						realwn = 0;
						for (int h1 = 0; h1 <= nwords; h1++)
							if (separation[h1 + 1] - (separation[h1] + 1) >= 1) realwn++;
					}
					// realn is half the number of extra lines and centres the block. With three
					// lines, realn is 1, so the lines sit at -1, 0 and +1 line heights from the
					// centre.
					float realn = (realwn - 1) / 2f;
					// Checks that the top of the first line and the bottom of the last line stay
					// within half of goodheight from the centre. The loop below also requires each
					// line to be no wider than goodwidth.
					boolean lengthsfit = fm.ascent + (0.2f - realn) * (fm.descent - fm.ascent) >= -goodheight / 2f
							&& fm.descent + (+realn + 0.2f) * (fm.descent - fm.ascent) <= goodheight / 2f;
					for (int h1 = 0; h1 <= nwords && lengthsfit; h1++) {
						if (separation[h1 + 1] - (separation[h1] + 1) >= 1)
							lengthsfit &= defaultTextColor.measureText(textToDraw.substring(separation[h1] + 1, separation[h1 + 1])) <= goodwidth;
					}
					if (lengthsfit || n < 0.1f) {
						int realh = 0;
						for (int h1 = 0; h1 <= nwords; h1++) {
							// The centre baseline is 0.2h + 0.35h = 0.55h. realh advances only for
							// non-empty segments, so skipped segments leave no gaps.
							y = 0.2f * h + textboxheight / 2 + (realh - realn + 0.2f) * (fm.descent - fm.ascent);
							if (separation[h1 + 1] - (separation[h1] + 1) >= 1) {
								canvas.drawText(textToDraw, separation[h1] + 1, separation[h1 + 1], tx, y, defaultTextColor);
								realh++;
							}
						}
						go = false;
					} else n *= 0.95f;
				} else {
					// no usable spaces, so break lines into chunks of equal length
					int nlines = (int) (wi / (0.7f * w)) + 1;
					int length = textToDraw.length();
					int chunk = length / nlines + 1;
					float realn = (nlines - 1) / 2f;
					boolean lengthsfit = fm.ascent + (0.2f - realn) * (fm.descent - fm.ascent) >= -goodheight / 2f
							&& fm.descent + (+realn + 0.2f) * (fm.descent - fm.ascent) <= goodheight / 2f;
					for (int h1 = 0; h1 < nlines && lengthsfit; h1++)
						lengthsfit &= defaultTextColor.measureText(textToDraw.substring(h1 * chunk, Math.min((h1 + 1) * chunk, length))) <= goodwidth;
					if (lengthsfit || n < 0.1f) {
						for (int h1 = 0; h1 < nlines; h1++) {
							y = 0.2f * h + textboxheight / 2 + (h1 - realn + 0.2f) * (fm.descent - fm.ascent);
							canvas.drawText(textToDraw, h1 * chunk, Math.min((h1 + 1) * chunk, length), tx, y, defaultTextColor);
						}
						go = false;
					} else n *= 0.95f;
				}
			} else {
				// The name fits on one line and is drawn once, without wrapping.
				y = 0.2f * h + textboxheight / 2 + (fm.descent - fm.ascent) * 0.2f;
				canvas.drawText(textToDraw, tx, y, defaultTextColor);
				go = false;
			}
		}
		// Removes the label clip so the count line can be drawn below the label.
		canvas.restore();
		if (notebook != null) {
			// Chooses white text on covers with a grey value below 0.5 and black text otherwise,
			// so the count stays readable.
			float grey = ColorTools.getGray(coverColor.getColor()) / 255f;
			defaultPagesColor.setColor(LectureNotes.getColor(context, grey < 0.5f ? R.color.white : R.color.black));
			defaultPagesColor.setTextAlign(Paint.Align.RIGHT);
			Resources res = getResources();
			// goodwidth is reused here as the limit for the count line, 90% of the tile width.
			goodwidth = 0.9f * w;
			for (boolean m2 = true; m2; ) {
				defaultPagesColor.setTextSize(m * textboxheight * 0.1f);
				int pages = notebook.getNumberOfPages();
				String pagestring = res.getQuantityString(R.plurals.notebooksboard_page, pages, pages);
				int recordings = notebook.getNumberOfRecordings();
				// Recordings and videos are appended only when their display was enabled and the
				// count is positive.
				if (showNumberOfRecordings && recordings > 0)
					pagestring += context.getString(R.string.general_comma_space) + res.getQuantityString(R.plurals.notebooksboard_recording, recordings, recordings);
				int videos = notebook.getNumberOfVideos();
				if (showNumberOfVideos && videos > 0)
					pagestring += context.getString(R.string.general_comma_space) + res.getQuantityString(R.plurals.notebooksboard_video, videos, videos);
				if (defaultPagesColor.measureText(pagestring) < goodwidth || m < 0.1f) {
					// Right-aligned at w - 7u, with its baseline at 0.98h - 5u, in the strip below
					// the label.
					canvas.drawText(pagestring, w - 7f * u, 0.98f * h - 5f * u, defaultPagesColor);
					m2 = false;
				} else m *= 0.95f;
			}
		}
		if (notebookCoverView != null) {
			canvas.save();
			canvas.translate(0.8f * w, 0.1f * h);
			// The clip extends half a unit beyond the icon size set in onSizeChanged. The white
			// fill therefore shows as a thin frame around the icon.
			canvas.clipRect(-0.5f * u, -0.5f * u, 0.15f * w + 0.5f * u, 0.15f * w / 200f * 280f + 0.5f * u);
			canvas.drawPaint(background2);
			notebookCoverView.draw(canvas);
			canvas.restore();
		} else if (bitmapCoverView != null) {
			canvas.save();
			canvas.translate(0.8f * w, 0.1f * h);
			canvas.clipRect(-0.5f * u, -0.5f * u, 0.15f * w + 0.5f * u, 0.15f * w + 0.5f * u);
			canvas.drawPaint(background2);
			bitmapCoverView.draw(canvas);
			canvas.restore();
		}
		if (highlightWhenPressed) {
			if (isPressed()) {
				// When pressed, a tinted overlay covers the cover area, and five stroked
				// rectangles are drawn with alpha scaled by 0.7, 0.49 and so on. Starting from an
				// alpha of 255, that gives 178, 124, 87, 61 and 42.
				canvas.drawRect(5f * u, 5f * u, (float) w - 5f * u, (float) h - 5f * u, highlight);
				int a = highlight2.getAlpha();
				float f = 0.7f;
				for (int i = 1; i <= 5; i++) {
					highlight2.setAlpha((int) (a * f));
					canvas.drawRect(u * (5.5f - i), u * (5.5f - i), (float) w - u * (4.5f + i), ((float) h - 4.5f + i) * u, highlight2);
					f *= 0.7f;
				}
				// Restores the original alpha; without this, each pressed redraw would start
				// fading from an already reduced value.
				highlight2.setAlpha(a);
			}
		}
	}

}
