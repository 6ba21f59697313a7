/*
 * Shows one PDF page as a thumbnail with its page number, an optional tag marker and a pressed
 * highlight. setPDFThumbnail first scales a given preview bitmap into a square offscreen bitmap.
 * If it cannot, it starts an AsyncTask that fetches the page bitmap, stores its size on the
 * PDFThumbnail, notifies the change listener and redraws the offscreen bitmap. PDFThumbnailCounter
 * is bumped by each setPDFThumbnail and destroy call, and the offscreen bitmap counts as current
 * only while PDFBitmapCounter equals it, so late background results for an earlier page are
 * dropped. onDraw paints that bitmap, or a grayed paper rectangle while no current bitmap exists.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class PDFThumbnailView extends View {
	private static final String TAG = "LectureNotes";
	private static final boolean log = false;

	public interface OnPDFThumbnailChangedListener {
		public void onPDFThumbnailChanged(int page, Bitmap pageBitmap);
	}

	public interface OnStatusChangedListener {
		public void onStatusChanged(boolean status);
	}

	/**
	 * Base marker size in dp; scaled by the dialog size preference into markerSizeDialogSize,
	 * which sizes both the tag icon and the page number text.
	 */
	private static final float markerSize = 32.0f;

	private final Context context;
	private OnPDFThumbnailChangedListener 	onPDFThumbnailChangedListener 	= null;
	private OnStatusChangedListener 		onStatusChangedListener 		= null;
	private float screenDensityScale = 1;
	private float markerSizeDialogSize = markerSize;

	private PDFThumbnail PDFThumbnail = null;			// contains PDF page

	private long	PDFThumbnailCounter 	= 0;		// incremented on every change, used to cancel stale background updates
	private Bitmap PDFBitmap = null;					// the bitmap of the background drawing
	private long	PDFBitmapCounter 		= 0; 		// which page bitmap is now in PDFBitmap
	private boolean PDFFullDrawn 	= false;			// if true, fast grayed drawing will not be used
	/**
	 * Filled by getClipBounds in onDraw to decide whether the first draw of a new bitmap can be
	 * done without a full redraw.
	 */
	private final Rect  PDFClipRect 		= new Rect(); // try to find if partial drawing enough

	private final Rect  rect 				= new Rect(); // used on onDraw, stated here to avoid excess allocation
	private final Rect  pageRect 			= new Rect(); // used on onDraw, stated here to avoid excess allocation

	// Colors and paints used for drawing
	private final Paint clearColor 			= new Paint();
	private final Paint background 			= new Paint();
	private final Paint paperColor 			= new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paperGrayedColor 	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pageFrame 			= new Paint();
	private final Paint pageBackgroundColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pageColor 			= new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint highlight 			= new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapFilterDither 	= new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint bitmapFilterPlain 	= new Paint();

	/**
	 * Draws with RGB inverted and alpha kept; used instead of bitmapFilterPlain when invertColors
	 * is set.
	 */
	private final Paint bitmapFilterPlainInvertColors	= new Paint();

	private Drawable tagDrawable = null;
	private Drawable tagBackgroundDrawable = null;

	/**
	 * Edge length in pixels of the square offscreen bitmap; it must be set before setPDFThumbnail
	 * creates that bitmap, and changing it later has no effect until destroy clears the bitmap.
	 */
	private int size;

	public PDFThumbnailView(final Context context) {
		super(context);
		this.context = context;
		PDFThumbnailViewSetup();
	}

	public PDFThumbnailView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context	= context;
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PDFThumbnailView);
		PDFThumbnailViewSetup();
		a.recycle();
	}

	public PDFThumbnailView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.context	= context;
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PDFThumbnailView, defStyle, 0);
		PDFThumbnailViewSetup();
		a.recycle();
	}

	private void PDFThumbnailViewSetup() {
		// Called from every constructor

		// Lookup UI scale factor from resources
		screenDensityScale = getResources().getDisplayMetrics().density;
		// The dialog size preference selects an entry of dialogSizeFraction, so the marker grows
		// or shrinks with the chosen dialog size.
		markerSizeDialogSize = markerSize * LectureNotes.dialogSizeFraction[LectureNotesPrefs.getDialogSize(context)];

		final boolean useDarkTheme = LectureNotesPrefs.getUseDarkTheme(context);
		final int activeIconColor = LectureNotes.getActiveIconColor(context, useDarkTheme);

		clearColor.setColor(Color.TRANSPARENT);
		clearColor.setStyle(Paint.Style.FILL);
		clearColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		background.setColor(LectureNotes.getColor(context, R.color.gray));
		background.setStyle(Paint.Style.FILL);
		final int paperColor = LectureNotes.getColor(context, R.color.notebook_paper_paper);
		this.paperColor.setColor(paperColor);
		this.paperColor.setStyle(Paint.Style.FILL);
		// The grayed paper color is shown while no current page bitmap exists, blending the theme
		// background with the paper color.
		final int paperGrayedColor = ColorTools.blendRGBFullAlpha(LectureNotes.getColor(context,
				useDarkTheme ?
						R.color.theme_black_background:R.color.theme_gray_background),
						paperColor);
		this.paperGrayedColor.setColor(paperGrayedColor);
		this.paperGrayedColor.setStyle(Paint.Style.FILL);
		this.pageFrame.setColor(LectureNotes.getColor(context,R.color.pdfthumbnail_page_frame_dark));
		this.pageFrame.setStyle(Paint.Style.STROKE);
		this.pageFrame.setStrokeWidth(1);
		pageBackgroundColor.setColor(LectureNotes.getColor(context,R.color.pdfthumbnail_page_background_dark));
		pageBackgroundColor.setStyle(Paint.Style.STROKE);
		// pageBackgroundColor strokes the page number 6dp wide under the filled pageColor text,
		// giving the number an outline; both use the same text size so the two layers line up.
		pageBackgroundColor.setStrokeWidth(6 * screenDensityScale);
		pageBackgroundColor.setStrokeJoin(Paint.Join.ROUND);
		pageBackgroundColor.setTextSize(markerSizeDialogSize * 0.93f * screenDensityScale);
		pageColor.setColor(activeIconColor);
		pageColor.setStyle(Paint.Style.FILL);
		pageColor.setTextSize(markerSizeDialogSize * 0.93f * screenDensityScale);
		highlight.setColor(LectureNotes.getColor_ICSJB_HC(context, R.color.pdfthumbnail_highlight,
                R.color.pdfthumbnail_highlight_icsjb, R.color.pdfthumbnail_highlight_hc));
		highlight.setStyle(Paint.Style.FILL);

		// Each color channel becomes 255 minus itself while alpha is kept, e.g. white
		// (255,255,255) becomes black and (200,100,0) becomes (55,155,255).
		final ColorMatrix m = new ColorMatrix(new float[] {
				-1, 0,  0, 0, 255,
				0, -1,  0, 0, 255,
				0,  0, -1, 0, 255,
				0,  0,  0, 1,   0
			});
		bitmapFilterPlainInvertColors.setColorFilter(new ColorMatrixColorFilter(m));

		tagDrawable 			= LectureNotes.getDrawable(context, R.drawable.ic_menu_tagger_active);
		// setTint exists from API 21 on; on older systems the tag icon keeps the drawable's own
		// colors.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			tagDrawable.setTint(activeIconColor);
		}
		tagBackgroundDrawable 	= LectureNotes.getDrawable(context, R.drawable.ic_menu_tagger_dark);
	}

	public void setSize(final int size) {
		this.size = size;
	}

	/**
	 * Picks the light frame, outline and tag background variants when the paper is dark, and
	 * resets invertColors, so setInvertColors must be called after this for inversion to hold.
	 */
	public void setPaperColor(final int paperColor) {
		this.paperColor.setColor(paperColor);
		final int paperGrayedColor = ColorTools.blendRGBFullAlpha(LectureNotes.getColor(context,
				LectureNotesPrefs.getUseDarkTheme(context) ?
						R.color.theme_black_background:R.color.theme_gray_background),
						paperColor);

		this.paperGrayedColor.setColor(paperGrayedColor);
		this.pageFrame.setColor(LectureNotes.getColor(context,ColorTools.isColorDark(paperColor)?
				R.color.pdfthumbnail_page_frame_light:R.color.pdfthumbnail_page_frame_dark));
		this.pageBackgroundColor.setColor(LectureNotes.getColor(context,ColorTools.isColorDark(paperColor)?
				R.color.pdfthumbnail_page_background_light:R.color.pdfthumbnail_page_background_dark));
		tagBackgroundDrawable 	= LectureNotes.getDrawable(context, ColorTools.isColorDark(paperColor)?
				R.drawable.ic_menu_tagger:R.drawable.ic_menu_tagger_dark);
		invertColors = false;
	}

	public void setInvertColors(final boolean invert) {
		invertColors = invert;
	}
	private boolean invertColors;

	public void setOnPDFThumbnailChangedListener(final OnPDFThumbnailChangedListener onPDFThumbnailChangedListener) {
		this.onPDFThumbnailChangedListener = onPDFThumbnailChangedListener;
	}

	public void setOnStatusChangedListener(final OnStatusChangedListener onStatusChangedListener) {
		this.onStatusChangedListener = onStatusChangedListener;
	}

	/**
	 * Reports status false at once when p or renderPDF is null; otherwise it reports after the
	 * preview is drawn, or later from the background task.
	 */
	public void setPDFThumbnail(final PDFThumbnail p, final RenderPDF renderPDF, final Bitmap PDFFirstBitmap) {
		PDFThumbnailCounter++; // cancels unfinished background drawing. Belongs to another PDFThumbnail.

		// The offscreen bitmap is created only when none exists; on OutOfMemoryError it stays
		// null, no page is rendered and the reported status is false.
		if (PDFBitmap == null) { // PDF page
				try {
					PDFBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				} catch (final OutOfMemoryError e) {
					PDFBitmap = null;
				}
		}

		PDFThumbnail = p;

		if (p != null && renderPDF != null)
		{
			// Locks against the background task and destroy, which write PDFBitmap and the
			// counters from other threads.
			synchronized (this) {
			if (PDFBitmap != null && !PDFBitmap.isRecycled() &&
					PDFFirstBitmap != null && !PDFFirstBitmap.isRecycled())
			{
				try {														// please, no exceptions
					final Canvas canvas = new Canvas(PDFBitmap);
					canvas.drawPaint(clearColor);

					// First, render what we have
					final Rect pdfRect = new Rect();
					// Fits the preview into the square keeping its aspect ratio, e.g. a 600x800
					// preview with size 200 gives w = 150 and the rect (25,0,175,200).
					if (PDFFirstBitmap.getWidth()<PDFFirstBitmap.getHeight()) {
						final int w = (int)((float)PDFFirstBitmap.getWidth()  * size / PDFFirstBitmap.getHeight());
						pdfRect.set((size-w)/2,0,w + (size-w)/2,size);
					} else {
						final int h = (int)((float)PDFFirstBitmap.getHeight() * size / PDFFirstBitmap.getWidth());
						pdfRect.set(0,(size-h)/2,size,h + (size-h)/2);
					}

					if (!PDFFirstBitmap.isRecycled())
						canvas.drawBitmap(PDFFirstBitmap, null, pdfRect, bitmapFilterDither);
					PDFFullDrawn = false; // render this state once without fast grayed drawing
					// Marking the offscreen bitmap current skips the background task below, so an
					// available preview is never replaced by a full render here.
					PDFBitmapCounter = PDFThumbnailCounter;
				} catch (final Exception | Error e) { // Thumbnail Canvas cannot be rendered
				}
			}
			}

			/*
			 * This background thread gets the bitmap for us.
			 */
			if (PDFBitmapCounter != PDFThumbnailCounter &&
					PDFBitmap != null && !PDFBitmap.isRecycled())
			{
				// Runs one render for the counter value passed to execute; a newer setPDFThumbnail
				// or destroy makes its work obsolete.
				class ReadPDFBitmap extends AsyncTask<Long, Void, Boolean> { // renders the PDF page in the background
					@Override
					public Boolean doInBackground(final Long... counter) {
						// A newer request has already started, so the page is not fetched at all.
						if (counter[0] != PDFThumbnailCounter) return true;

						final int page = p.getPage();
						final Bitmap bitmap = renderPDF.getPageBitmap(page);
						if (bitmap == null) return false;
						final int PDFPageWidth = bitmap.getWidth();
						final int PDFPageHeight = bitmap.getHeight();
						// Gives the PDFThumbnail its real page size, which onDraw uses to shape
						// the page rectangle.
						p.setWidthAndHeight(PDFPageWidth, PDFPageHeight);
						// The listener runs on the background thread, and the bitmap it receives
						// is recycled once this method continues, so it must copy anything it
						// keeps.
						if (onPDFThumbnailChangedListener != null)
							onPDFThumbnailChangedListener.onPDFThumbnailChanged(page, bitmap);
						synchronized (PDFThumbnailView.this) {
						// The counter is checked again under the lock because a newer request or
						// destroy may have run while the page was rendering.
						if (counter[0] == PDFThumbnailCounter &&
							PDFBitmap != null && !PDFBitmap.isRecycled())
						{
							try {
								final Canvas canvas = new Canvas(PDFBitmap);

								canvas.drawPaint(clearColor);

								final Rect r = new Rect();
								if (PDFPageWidth<PDFPageHeight) {
									final int w = (int)((float)PDFPageWidth  * size / PDFPageHeight);
									r.set((size-w)/2,0,w + (size-w)/2,size);
								} else {
									final int h = (int)((float)PDFPageHeight * size / PDFPageWidth);
									r.set(0,(size-h)/2,size,h + (size-h)/2);
								}
								canvas.drawBitmap(bitmap, null, r, bitmapFilterDither);

								PDFFullDrawn = false; // render this state once without fast grayed drawing
								PDFBitmapCounter = counter[0];
							} catch (final Exception | Error e) { // Fullsize Canvas cannot be rendered
							}
						}
						}
						bitmap.recycle();

						return true;
					}
					@Override
					public void onPostExecute(final Boolean result) {
						// Runs on the UI thread and only reports and redraws if this render is
						// still the current one.
						if (PDFBitmap != null && !PDFBitmap.isRecycled() &&
							PDFBitmapCounter == PDFThumbnailCounter) // this thumbnail is still waiting answer
						{
							if (onStatusChangedListener != null) onStatusChangedListener.onStatusChanged(true);
							invalidate();
						}
					}
				}
				// The launch-time counter is passed so the task can tell whether it has gone
				// stale; the early return leaves the status report to onPostExecute.
				new ReadPDFBitmap().execute(PDFThumbnailCounter);
				return;
			}

			// Reached when the preview made the bitmap current or no bitmap exists; status is true
			// only for a usable offscreen bitmap.
			if (onStatusChangedListener != null)
				onStatusChangedListener.onStatusChanged(PDFBitmap != null && !PDFBitmap.isRecycled());
			invalidate();
		} else {
			if (onStatusChangedListener != null) onStatusChangedListener.onStatusChanged(false);
			invalidate();
		}
	}

	/**
	 * Bumping the counter makes a running task discard its result; the next setPDFThumbnail
	 * creates a new bitmap at the current size.
	 */
	public void destroy() {
        PDFThumbnailCounter++; // cancels unfinished background drawing.
	        // background drawing thread may have created PDF page
	PDFBitmap: synchronized (this) {
        try { if (PDFBitmap != null && !PDFBitmap.isRecycled()) PDFBitmap.recycle();
		} catch (final Exception | Error e) {
		}
        PDFBitmap = null;

	} // PDFBitmap
    } // destroy

	/**
	 * Draws the view on screen.
	 * @param canvas Canvas to draw on.
	 */
	@Override
	public void onDraw(final Canvas canvas) {
		// With no thumbnail set, only the gray background is painted.
		if (PDFThumbnail == null) {
			canvas.drawPaint(background);
			return;
		}

		final int cw = getWidth()  & 0x0FFFFFFF;
		final int ch = getHeight() & 0x0FFFFFFF;

		// Page size as set by the background task; if both are zero the else branch computes 0f/0,
		// a NaN that casts to 0, giving an empty page rectangle.
		final int pw = PDFThumbnail.getWidth();
		final int ph = PDFThumbnail.getHeight();

		// All the coordinates on the canvas
		if (pw<ph) {
			// E.g. a 600x800 page in a 200x200 view gives w = 150 and pageRect (25,0,175,200).
			final int w = (int)((float)pw * ch / ph);
			pageRect.set((cw-w)/2,0,w + (cw-w)/2,ch);
		} else {
			final int h = (int)((float)ph * cw / pw);
			pageRect.set(0,(ch-h)/2,cw,h + (ch-h)/2);
		}

		// First, PDF background
		if (PDFBitmapCounter == PDFThumbnailCounter &&
			PDFBitmap != null && !PDFBitmap.isRecycled())
		{
		PDFBitmap: {

			boolean fastDraw = false;
			// The first draw after a new render is done only if the clip is empty or spans most of
			// a dimension, e.g. with cw 200 left below 20 and right above 180; otherwise the
			// grayed paper is shown and invalidate() asks for a full-view redraw.
			if (!PDFFullDrawn) {
				// draw the bitmap if the clip is empty or covers nearly the whole width or height
				fastDraw = !canvas.getClipBounds(PDFClipRect) ||
						PDFClipRect.left < cw/10 && PDFClipRect.right  > 9*cw/10 ||
						PDFClipRect.top  < ch/10 && PDFClipRect.bottom > 9*ch/10;
			}

			if (PDFFullDrawn || fastDraw) {
				try {
					// The offscreen bitmap already holds the page centred in its square, so it is
					// scaled over the whole view rather than over pageRect.
					rect.set(0,0,cw,ch); // PDF page to background rectangle
					canvas.drawRect(pageRect, paperColor);
					canvas.drawBitmap(PDFBitmap, null, rect, invertColors? bitmapFilterPlainInvertColors:bitmapFilterPlain);
					// Once a full draw has happened, later partial redraws draw the bitmap without
					// the clip test.
					PDFFullDrawn |= fastDraw;
				} catch (final Exception | Error e) {
					canvas.drawRect(pageRect, paperGrayedColor);
				}
			} else {
				canvas.drawRect(pageRect, paperGrayedColor);
				invalidate();
			}

		} // PDFBitmap
		} else {
			canvas.drawRect(pageRect, paperGrayedColor);
		}

		// The marker sits at the page's bottom-right corner but stays at least the marker size
		// plus 3dp past the view centre and inside the view; e.g. view 200x200, density 1, marker
		// 32 gives minW 135, and pageRect right 175 keeps w at 175.
		if (PDFThumbnail.isTagged()) {
			try {
				final int maxW = pageRect.right;
				final int maxH = pageRect.bottom;
				final int minW = (int)(cw/2.0f + (markerSizeDialogSize + 3) * screenDensityScale);
				final int minH = (int)(ch/2.0f + (markerSizeDialogSize + 3) * screenDensityScale);


				final int w = Math.min(Math.max(maxW, minW), cw);
				final int h = Math.min(Math.max(maxH, minH), ch);
				// outline
				for (int x=-3;x<=3;x++) {
					final float ay = x<0?x+3:3-x;
					tagBackgroundDrawable.setBounds(w-(int)((markerSizeDialogSize + 3+x) * screenDensityScale),
											h-(int)((markerSizeDialogSize + 3+ay) * screenDensityScale),
											w-(int)((  x+3) * screenDensityScale),
											h-(int)(( ay+3) * screenDensityScale));
					tagBackgroundDrawable.draw(canvas);
					if (x!=-3 && x!=3) { // diagonals
						tagBackgroundDrawable.setBounds(w-(int)((markerSizeDialogSize + 3+x) * screenDensityScale),
												h-(int)((markerSizeDialogSize + 3-ay) * screenDensityScale),
												w-(int)((  x+3) * screenDensityScale),
												h-(int)((3-ay) * screenDensityScale));
						tagBackgroundDrawable.draw(canvas);
					}
				}
			tagDrawable.setBounds(w-(int)((markerSizeDialogSize + 3) * screenDensityScale),
								 h-(int)((markerSizeDialogSize + 3) * screenDensityScale),
								 w-(int)(3 * screenDensityScale),
								 h-(int)(3 * screenDensityScale));
			tagDrawable.draw(canvas);
		} catch (final Exception | Error e) {
		}

	 	} // tagged

		final String pageNumber = Integer.toString(PDFThumbnail.getPage());
	    final float pageNumberTextWidth = pageColor.measureText(pageNumber);
		// Starts at the page's left edge (not below 0) but no further right than the text width
		// plus 12dp left of the view centre.
		final float pageNumberXMin = Math.min(Math.max(pageRect.left,0),
				 cw/2.0f-(12 * screenDensityScale)-pageNumberTextWidth);

		final float pageNumberYMax = (float)pageRect.bottom;
		// The baseline follows the page bottom, not above the marker height past the centre and
		// not below the view.
		final float pageNumberYMin = Math.min(Math.max(pageNumberYMax,ch/2.0f+(markerSizeDialogSize + 3)*screenDensityScale),ch);
		// The stroked outline is drawn first so the filled text lands on top of it.
		canvas.drawText(pageNumber, pageNumberXMin + 7 * screenDensityScale, pageNumberYMin - 9 * screenDensityScale,
																				pageBackgroundColor);
		canvas.drawText(pageNumber, pageNumberXMin + 7 * screenDensityScale, pageNumberYMin - 9 * screenDensityScale,
																				pageColor);
		if (isPressed())
			canvas.drawRect(pageRect, highlight);

		// Rect right and bottom are exclusive, so 1 is subtracted to keep the 1px frame inside
		// pageRect.
		canvas.drawRect(pageRect.left, pageRect.top, pageRect.right-1, pageRect.bottom-1, pageFrame);
     }
}
