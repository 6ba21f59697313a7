/*
 * Draws a folder tile: a drop shadow, a plain or image cover with optional gradients, a top tab, a
 * corner fold, a name label whose text is shrunk and wrapped to fit, and a highlight when pressed.
 * The constructors fix the measured size and the shown fraction, then FolderCoverViewSetup loads
 * theme paints and the text size from preferences. setFolder and the display setters choose which
 * layers onDraw paints. onSizeChanged builds the three gradients onDraw uses, and all geometry
 * scales with s = width / 200. The cover image is copied into imageBitmap lazily during drawing,
 * from imageBitmapPrime, which readImageBitmapAsynchronously may fill off the UI thread.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class FolderCoverView extends View {

	private static final boolean log = false;
	private final static String TAG = "LectureNotes";

	public static final int defaultViewWidth = 200;
	public static final int defaultViewHeight = 280;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Part of the cover height that is measured and shown; onDraw divides the shown height by it
	 * to get the full cover height. The constructors turn 0 into 1.
	 */
	private float showFraction;
	
	private final Context context;
	private boolean doNotDraw = false;
	/**
	 * True from the start of an asynchronous read until its onPostExecute; onDraw paints nothing
	 * meanwhile.
	 */
	private boolean readImageBitmapAsynchronously = false;
	
	private String defaultName = "Folder";
	private final Paint defaultCoverColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint defaultLabelColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint defaultTextColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Folder folder = null;
	
    private LinearGradient linearGradient1 = null;
    private LinearGradient linearGradient2 = null;
    private LinearGradient linearGradient3 = null;
	
	private final Paint coverColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint background = new Paint();
	private final Paint surfaceDark = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint surfaceLight = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadow2 = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadow1Dark = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadow1Light = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadow2Dark = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadow2Light = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shaderColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private final Paint highlight = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint highlight2 = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float textSize = 1.0f;
	private boolean drawBackground = true;
	private boolean displayImage = false;
	private boolean displayImageAndDoNotDisplayLabel = false;
	private boolean displayImageAndDisplaySkeuomorphic = false;
	/**
	 * Cover image already scaled to the cover's inner size and reused on every draw; this view
	 * recycles it in reset, destroy and when it is replaced.
	 */
	private Bitmap imageBitmap = null;
	private final Rect imageRect = new Rect();
	/**
	 * Full-size image as read from the folder's file; getImageBitmap recycles it once it has been
	 * copied into imageBitmap.
	 */
	private Bitmap imageBitmapPrime = null;
	/**
	 * Most recently started read; an older task that finishes later throws its result away.
	 */
	private AsyncTask<Integer, Void, Boolean> readImageTask = null;
	private boolean highlightWhenPressed = true;
	private boolean flashHighlight = false;
	/**
	 * Line-break indices for the label text. Slot 0 holds -1, so line b runs from separation[b] +
	 * 1 up to separation[b + 1]. The loops stop at length - 2 breaks so the closing entry always
	 * fits.
	 */
	private final int[] separation = new int[1000];
	private final RectF rectF = new RectF();
	private final Path path = new Path();

	public FolderCoverView(Context context) {
		super(context);

		this.context = context;
		viewWidth = defaultViewWidth;
		viewHeight = defaultViewHeight;
		showFraction = 1.0f;

		FolderCoverViewSetup();
	}

	public FolderCoverView(Context context, float ScalingFactor) {
		super(context);

		this.context = context;
		// For example, a factor of 1.5 gives 300 by 420.
		viewWidth = (int)(ScalingFactor * (float)(defaultViewWidth) );		// TODO use Math.round
		viewHeight = (int)(ScalingFactor * (float)(defaultViewHeight) );
		showFraction = 1.0f;

		FolderCoverViewSetup();
	}

	public FolderCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FolderCoverView);
		viewWidth = typedArray.getDimensionPixelSize(R.styleable.FolderCoverView_folderCoverViewWidth, -1);
		if(viewWidth == -1) {
			viewWidth = defaultViewWidth;
		}
		viewHeight = typedArray.getDimensionPixelSize(R.styleable.FolderCoverView_folderCoverViewHeight, -1);
		if(viewHeight == -1) {
			viewHeight = defaultViewHeight;
		}
		// Base 1 returns the plain fraction; the default of 0 marks a missing attribute, which is
		// then read as the whole cover.
		showFraction = typedArray.getFraction(R.styleable.FolderCoverView_folderCoverViewShowFraction, 1, 1, 0.0f);
		if(showFraction == 0.0f) {
			showFraction = 1.0f;
		}

		FolderCoverViewSetup();

		// Setup reads only preferences and resources, so the array can be released after it.
		typedArray.recycle();
	}

	public FolderCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.context = context;

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FolderCoverView, defStyleAttr, 0);
		viewWidth = typedArray.getDimensionPixelSize(R.styleable.FolderCoverView_folderCoverViewWidth, -1);
		if(viewWidth == -1) {
			viewWidth = defaultViewWidth;
		}
		viewHeight = typedArray.getDimensionPixelSize(R.styleable.FolderCoverView_folderCoverViewHeight, -1);
		if(viewHeight == -1) {
			viewHeight = defaultViewHeight;
		}
		showFraction = typedArray.getFraction(R.styleable.FolderCoverView_folderCoverViewShowFraction, 1, 1, 0.0f);
		if(showFraction == 0.0f) {
			showFraction = 1.0f;
		}

		FolderCoverViewSetup();

		typedArray.recycle();
	}

	/**
	 * Also used by reset, so it puts back every default paint colour and the preference text size,
	 * dropping values set earlier through the setters, and it clears the folder.
	 */
	private void FolderCoverViewSetup() {

		boolean useDarkTheme = LectureNotesPrefs.getUseDarkTheme(context);

		textSize = LectureNotesPrefs.getNotebooksBoardNormalTextSize(context);
		
		folder = null;

		defaultCoverColor.setColor(LectureNotes.getColor(context, R.color.folder_cover_cover_red));
		defaultCoverColor.setStyle(Paint.Style.FILL);
		defaultLabelColor.setColor(LectureNotes.getColor(context, R.color.folder_cover_label));
		defaultLabelColor.setStyle(Paint.Style.FILL);
		defaultTextColor.setColor(LectureNotes.getColor(context, R.color.folder_cover_text));
		defaultTextColor.setStyle(Paint.Style.FILL);
		defaultTextColor.setTextAlign(Paint.Align.CENTER);

		coverColor.setColor(LectureNotes.getColor(context, R.color.folder_cover_cover_red));
		coverColor.setStyle(Paint.Style.FILL);
		background.setColor(LectureNotes.getColor(context, useDarkTheme ? R.color.theme_black_background : R.color.theme_white_background));
		background.setStyle(Paint.Style.FILL);

		surfaceDark.setColor(LectureNotes.getColor(context, R.color.folder_cover_surface_dark));
		surfaceLight.setColor(LectureNotes.getColor(context, R.color.folder_cover_surface_light));

		shadow.setColor(LectureNotes.getColor(context, useDarkTheme ? R.color.folder_cover_shadow_dark : R.color.folder_cover_shadow));
		shadow.setStyle(Paint.Style.FILL);

		shadow2.setColor(LectureNotes.getColor(context, R.color.folder_cover_shadow));
		shadow2.setStyle(Paint.Style.FILL);

		shadow1Dark.setColor(LectureNotes.getColor(context, R.color.folder_cover_shadow1_dark));
		shadow1Light.setColor(LectureNotes.getColor(context, R.color.folder_cover_shadow1_light));
		shadow2Dark.setColor(LectureNotes.getColor(context, R.color.folder_cover_shadow2_dark));
		shadow2Light.setColor(LectureNotes.getColor(context, R.color.folder_cover_shadow2_light));

		highlight.setColor(LectureNotes.getColor_ICSJB_HC(context, R.color.cover_highlight, R.color.cover_highlight_icsjb, R.color.cover_highlight_hc));
		highlight.setStyle(Paint.Style.FILL);
		highlight2.setColor(LectureNotes.getColor_ICSJB_HC(context, R.color.cover_highlight, R.color.cover_highlight_icsjb, R.color.cover_highlight_hc));
		highlight2.setStyle(Paint.Style.STROKE);
		highlight2.setStrokeWidth(1.0f);
	}

	public void doNotDraw(boolean DoNotDraw) {
		doNotDraw = DoNotDraw;
		if(! DoNotDraw) {
			invalidate();
		}
	}
	
	/**
	 * No redraw is requested here. The four image styles set displayImage; the two "WithoutLabel"
	 * styles hide the label and the two "Skeuomorphic" styles keep the shadow, tab, fold and
	 * gradients over the image.
	 */
	public void setFolder(Folder folder) {
		this.folder = folder;
		if(folder != null &&
				(folder.getCoverStyle() == Folder.CoverStyle.ImageWithSkeuomorphic
				|| folder.getCoverStyle() == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel
				|| folder.getCoverStyle() == Folder.CoverStyle.Image
				|| folder.getCoverStyle() == Folder.CoverStyle.ImageWithoutLabel)
			) {
			displayImage = true;
			displayImageAndDoNotDisplayLabel = folder.getCoverStyle() == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel
					|| folder.getCoverStyle() == Folder.CoverStyle.ImageWithoutLabel;
			displayImageAndDisplaySkeuomorphic = folder.getCoverStyle() == Folder.CoverStyle.ImageWithSkeuomorphic
					|| folder.getCoverStyle() == Folder.CoverStyle.ImageWithSkeuomorphicWithoutLabel;
		} else {
			displayImage = false;
			displayImageAndDoNotDisplayLabel = false;
			displayImageAndDisplaySkeuomorphic = false;
		}
	}

	public void setDefaultName(String DefaultName) {
		defaultName = DefaultName;
		invalidate();
	}

	public void setDefaultCoverColor(int CoverColor) {
		defaultCoverColor.setColor(CoverColor);
		defaultCoverColor.setStyle(Paint.Style.FILL);
		invalidate();
	}
	
	/**
	 * Recycles the old bitmap unless it is the same object, and from then on this view recycles
	 * the new one. onDraw draws images only when a folder is also set.
	 */
	public void setDefaultCoverImageBitmap(Bitmap ImageBitmap) {
		if(imageBitmap != null && imageBitmap != ImageBitmap && ! imageBitmap.isRecycled()) {
			imageBitmap.recycle();
		}
		imageBitmap = ImageBitmap;
		displayImage = imageBitmap != null;
		displayImageAndDoNotDisplayLabel = false;
		displayImageAndDisplaySkeuomorphic = false;
		invalidate();
	}

	public void setDefaultLabelColor(int LabelColor) {
		defaultLabelColor.setColor(LabelColor);
		defaultLabelColor.setStyle(Paint.Style.FILL);
		invalidate();
	}

	public void setDefaultTextColor(int TextColor) {
		defaultTextColor.setColor(TextColor);
		defaultTextColor.setStyle(Paint.Style.FILL);
		defaultTextColor.setTextAlign(Paint.Align.CENTER);
		invalidate();
	}
	
	/**
	 * Like the other bare setters below, this needs no redraw request to apply; it is used on the
	 * next draw.
	 */
	public void doNotDrawBackground() {
		drawBackground = false;
	}
	
	public void displayImage() {
		displayImage = true;
	}
	
	public void displayImageAndDoNotDisplayLabel() {
		displayImageAndDoNotDisplayLabel = true;
	}
	
	public void displayImageAndDoNotDisplayLabel(boolean DisplayOnlyImage) {
		displayImageAndDoNotDisplayLabel = DisplayOnlyImage;
		invalidate();
	}
	
	public void displayImageAndDisplaySkeuomorphic() {
		displayImageAndDisplaySkeuomorphic = true;
	}
	
	public void displayImageAndDisplaySkeuomorphic(boolean DisplayImageAndDisplaySkeuomorphic) {
		displayImageAndDisplaySkeuomorphic = DisplayImageAndDisplaySkeuomorphic;
		invalidate();
	}
	
	public void setTextSize(float TextSize) {
		textSize = TextSize;
	}
	
	public void doNotHighlightWhenPressed() {
		highlightWhenPressed = false;
	}

	public void flashHighlight() {
		flashHighlight = true;
		invalidate();

		// Clears the flash after 100 ms through the view's message queue.
		this.postDelayed(new Runnable() {
			@Override
			public void run() {

				flashHighlight = false;
				invalidate();

				return;
			}
		}, 100L);
	}
	
	public void reset() {
		
		FolderCoverViewSetup();
		
		displayImage = false;
		displayImageAndDoNotDisplayLabel = false;
		displayImageAndDisplaySkeuomorphic = false;
		
		highlightWhenPressed = true;
		flashHighlight = false;

		// Recycled here as well because setup does not touch the bitmaps.
		if(imageBitmap != null && ! imageBitmap.isRecycled()) {
			imageBitmap.recycle();
		}
		imageBitmap = null;
	}
	
	public void destroy() {
		if(imageBitmap != null && ! imageBitmap.isRecycled()) {
			imageBitmap.recycle();
		}
		imageBitmap = null;
	}

	/**
	 * Coordinates are in units of w / 200, with the vertical insets also based on width. For w =
	 * 200 the surface gradient runs from (5, 5) to (195, h - 5), light to dark. The spine
	 * gradients cover x 5 to 8 and 8 to 15. Colours are taken from the paints as they are now.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		linearGradient1 = new LinearGradient(
				(float)w / (float)(200) * 5.0f, (float)w / (float)(200) * 5.0f,
				(float)w - (float)w / (float)(200) * 5.0f, (float)h - (float)w / (float)(200) * 5.0f,
				surfaceLight.getColor(), surfaceDark.getColor(),
				Shader.TileMode.CLAMP);
		linearGradient2 = new LinearGradient(
				(float)w / (float)(200) * 5.0f, (float)w / (float)(200) * 5.0f,
				(float)w / (float)(200) * 8.0f, (float)w / (float)(200) * 5.0f,
				shadow1Dark.getColor(), shadow1Light.getColor(),
				Shader.TileMode.CLAMP);
		linearGradient3 = new LinearGradient(
				(float)w / (float)(200) * 8.0f, (float)w / (float)(200) * 5.0f,
				(float)w / (float)(200) * 15.0f, (float)w / (float)(200) * 5.0f,
				shadow2Dark.getColor(), shadow2Light.getColor(),
				Shader.TileMode.CLAMP);
	}
	
	public void readImageBitmapAsynchronously(GridView ParentKeep) {
		readImageBitmapAsynchronously = true;
		// Any earlier full-size image is dropped so getImageBitmap takes the one read here.
		if(imageBitmapPrime != null) {
			imageBitmapPrime.recycle();
			imageBitmapPrime = null;
		}
		// Captured so the result can be matched against whatever folder is set when the read
		// finishes.
		final Folder readFolder = folder;
		class ReadImage extends AsyncTask<Integer, Void, Boolean> {
			private Bitmap readBitmap = null;
			@Override 
			public Boolean doInBackground(Integer... param) {
				if(readFolder != null) {
					readBitmap = readFolder.readCoverImageBitmapFromFileNoSnack();
				}

				return (readBitmap != null);
			}
			@Override 
			public void onPostExecute(Boolean result) {
				// A newer call has replaced readImageTask; it is not cancelled, so only the newest
				// task clears the flag.
				if(readImageTask != this) {
					if(readBitmap != null) { readBitmap.recycle(); }
					return;
				}
				readImageTask = null;
				// The folder changed while reading, so the bitmap no longer belongs here and is
				// recycled.
				if(folder == readFolder) {
					if(imageBitmapPrime != null && imageBitmapPrime != readBitmap) { imageBitmapPrime.recycle(); }
					imageBitmapPrime = readBitmap;
				} else if(readBitmap != null) {
					readBitmap.recycle();
				}
				readImageBitmapAsynchronously = false;
				// The parent grid is invalidated, not only this view, so every tile redraws once
				// the image arrives.
				if(ParentKeep != null) { ParentKeep.invalidate(); }
			}
		};
		ReadImage readImage = new ReadImage();
		readImageTask = readImage;
		readImage.execute();
	}
	
	/**
	 * Creates a cover-size ARGB_8888 bitmap; if memory runs out it stays null, onDraw skips the
	 * image, and the next draw tries again. Without an image read ahead of time, it reads the file
	 * on the calling thread, and onDraw calls it only with a folder set.
	 */
	private void getImageBitmap(int ImageWidth, int ImageHeight) {
		try {
			imageBitmap = Bitmap.createBitmap(ImageWidth, ImageHeight, Bitmap.Config.ARGB_8888);
		} catch(OutOfMemoryError e) {
			imageBitmap = null;
		}
		if(imageBitmap != null) {
			if(imageBitmapPrime == null) {
				imageBitmapPrime = folder.readCoverImageBitmapFromFile();
			}
			if(imageBitmapPrime != null) {
				Canvas imageCanvas = new Canvas(imageBitmap);
				imageRect.set(0, 0, ImageWidth, ImageHeight);
				// Passing a null source rectangle stretches the whole image into the target, with
				// filtering and dithering.
				imageCanvas.drawBitmap(imageBitmapPrime, null, imageRect, bitmapFilterDither);
				
				imageBitmapPrime.recycle();
				imageBitmapPrime = null;
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if(doNotDraw) {
			return;
		}
		if(readImageBitmapAsynchronously) {
			return;
		}

		// Keeps only the low 28 bits of each size, so the values stay non-negative.
		int w = getWidth() & ((1 << 28) - 1);
		int showHeight = getHeight() & ((1 << 28) - 1);
		// For example, a shown height of 140 with showFraction 0.5 gives a full cover height h of
		// 280.
		int h = (int)(showHeight / showFraction);
		
		float s = (float)w / (float)defaultViewWidth;			// scaling to 200 default width

		if(showFraction < 0.5f) {
			// Moves the cover up so that a band near the middle shows. With showFraction 0.4 and h
			// = 700 the shift is 700 × (0.2 − 0.3) = −70.
			canvas.translate(0, h * (showFraction / 2.0f - 0.3f));
		}

		if(drawBackground) {
			canvas.drawPaint(background);
		}

		// Five rounded rectangles, moved diagonally by s to 5s, pile up into a shadow. Since s = w
		// / 200 the width test always holds, so the check only needs h ≥ w / 10.
		if((!displayImage || folder == null) || displayImageAndDisplaySkeuomorphic) {
			if((float)w >= 20.0f * s && (float)h >= 20.0f * s) {
				for(float i = s; i <= 5 * s; i += s) {
					rectF.set(
							0 + 4 * s + i,
							0 + 4 * s + i,
							w - 5 * s + i,
							h - 5 * s + i);
					canvas.drawRoundRect(rectF, 3 * s, 3 * s, shadow);
				}
			}
		}

		coverColor.setColor(folder != null ? folder.getCoverColor() : defaultCoverColor.getColor());
		if(displayImage && folder != null) {
			// The image area is inset 5s on each side and rounded down to an even size. For
			// example, w = 201 gives s = 1.005, 10s becomes 10, 191 becomes 190.
			int cImageWidth = w - (int)(10.0f * s);
			if((cImageWidth & 1) != 0) { cImageWidth--; }
			int cImageHeight = h - (int)(10.0f * s);
			if((cImageHeight & 1) != 0) { cImageHeight--; }
			
			if(imageBitmap == null) {
				getImageBitmap(cImageWidth, cImageHeight);
			}

			if(imageBitmap != null) {
				imageRect.set((int)(5 * s), (int)(5 * s), (int)(4 * s) + cImageWidth, (int)(4 * s) + cImageHeight);
				// The cover colour is painted under the image first, so it shows through any
				// transparent pixels.
				canvas.drawRect(imageRect, coverColor);
				try {
					// Any drawing failure, such as from a recycled bitmap, is ignored and leaves
					// only the cover colour.
					canvas.drawBitmap(imageBitmap, null, imageRect, null);
				} catch (Exception ex) {
				} catch (Error er) {}
			}
		}
		if((!displayImage || folder == null)) {
			canvas.drawRect(5 * s, 5 * s, w - 5 * s, h - 5 * s, coverColor);
		}

		if((!displayImage || folder == null) || displayImageAndDisplaySkeuomorphic) {
			canvas.save();

			// The tab sits over the right half of the top strip, 7% of the height tall; the same
			// shadow rectangle is painted four times on top of itself to deepen it.
			canvas.clipRect(0.5f * w - 5 * s, 5 * s, w - 5 * s, 5 * s + 0.07f * h);
			canvas.drawRect(0.5f * w - 5 * s, 5 * s, w - 5 * s, 5 * s + 0.07f * h, shadow2);
			canvas.drawRect(0.5f * w - 5 * s, 5 * s, w - 5 * s, 5 * s + 0.07f * h, shadow2);
			canvas.drawRect(0.5f * w - 5 * s, 5 * s, w - 5 * s, 5 * s + 0.07f * h, shadow2);
			canvas.drawRect(0.5f * w - 5 * s, 5 * s, w - 5 * s, 5 * s + 0.07f * h, shadow2);

			// These rectangles reach to x = 0.5w − 5s, so within the tab clip only their rounded
			// right ends show, shading the tab's left edge.
			if((float)w >= 20.0f * s && (float)h >= 20.0f * s) {
				for(float i = s; i <= 5 * s; i += s) {
					rectF.set(
							0 + 4 * s + i,
							0 + 4 * s + i,
							0.5f * w - 5 * s + i,
							(float)h * 0.1f - 5 * s + i);
					canvas.drawRoundRect(rectF, 3 * s, 3 * s, shadow2);
				}
			}

			canvas.restore();


			// Gradients stay null until the first onSizeChanged.
			if(linearGradient1 != null) {
				shaderColor.setShader(linearGradient1);
				canvas.drawRect(5 * s, 5 * s, w - 5 * s, h - 5 * s, shaderColor);
			}

			// A thin band in label colour runs across the bottom-right corner, between 0.3w and
			// 0.28w from the corner, as a folded edge.
			path.rewind();
			path.moveTo(w - 5 * s - 0.3f * w, h - 5 * s);
			path.lineTo(w - 5 * s - 0.28f * w, h - 5 * s);
			path.lineTo(w - 5 * s, h - 5 * s - 0.28f * w);
			path.lineTo(w - 5 * s, h - 5 * s - 0.3f * w);
			path.close();
			canvas.drawPath(path, defaultLabelColor);
			// Three wedges, each s wider than the one before, pile up shadow on the inner side of
			// the fold.
			for(float i = s; i <= 3 * s; i += s) {
				path.rewind();
				path.moveTo(w - 5 * s - 0.28f * w, h - 5 * s);
				path.lineTo(w - 5 * s - 0.28f * w + i, h - 5 * s);
				path.lineTo(w - 5 * s, h - 5 * s - 0.28f * w + i);
				path.lineTo(w - 5 * s, h - 5 * s - 0.28f * w);
				path.close();
				canvas.drawPath(path, shadow2);
			}

			// Two narrow gradient strips along the left edge, from 5s to 8s and 8s to 15s, form
			// the spine.
			if(linearGradient2 != null) {
				shaderColor.setShader(linearGradient2);
				canvas.drawRect(5 * s, 5 * s, 8 * s, h - 5 * s, shaderColor);
			}
			if(linearGradient3 != null) {
				shaderColor.setShader(linearGradient3);
				canvas.drawRect(8 * s, 5 * s, 15 * s, h - 5 * s, shaderColor);
			}
		}

		if((!displayImageAndDoNotDisplayLabel || folder == null)) {

			// label background rectangle
			canvas.drawRect(w * 0.15f, h * 0.2f, w * 0.85f, h * 0.4f, defaultLabelColor);

			canvas.save();

			// The label spans 15% to 85% of the width and 20% to 40% of the height; the clip keeps
			// any text that overflows inside it.
			canvas.clipRect(w * 0.15f, h * 0.2f, w * 0.85f, h * 0.4f);

			float labelWidth = w * 0.7f;
			float labelHeight = h * 0.2f;
			float maxWidth = labelWidth * 0.95f;
			float maxHeight = labelHeight * 0.95f;

			boolean lastLine = false;
			float labelTextSize = 1.0f;

			// The text paint is centre-aligned, so x is the middle of each line.
			float x = w * 0.15f + labelWidth / 2.0f;

			String name = folder != null ? folder.getBaseName() : defaultName;

			// shrink the text until it fits into the label, below a tenth of the size it is drawn anyway
			do {

				// With h = 280, labelHeight is 56, so at text size 1 the first pass uses 11.2 px.
				defaultTextColor.setTextSize(textSize * labelTextSize * labelHeight * 0.2f);
				Paint.FontMetrics fontMetrics = defaultTextColor.getFontMetrics();

				float textWidth = defaultTextColor.measureText(name);

				if(textWidth > maxWidth) {

					separation[0] = -1;

					int separationSize = 0;
					// Spaces at index 3 or below are not break points, so a very short first word
					// stays on the line with the next one.
					for(int k = name.indexOf(" "); k != -1; k = name.indexOf(" ", k + 1)) {
						if(separationSize >= separation.length - 2) {
							break;
						}
						if(k > 3) {
							separationSize++;
							separation[separationSize] = k;
						}
					}

					// A break in the last three characters is dropped, keeping a short ending on
					// the line before. "Lecture Notes A" breaks only at 7, giving "Lecture" and
					// "Notes A".
					if(separationSize > 0 && separation[separationSize] >= name.length() - 3) { separationSize--; }

					separation[separationSize + 1] = name.length();

					if(separationSize > 0) {

						// Only lines with at least one character are counted, so double spaces
						// make no empty lines.
						int c = 0;
						for(int b = 0; b <= separationSize; b++) {
							if(separation[b + 1] - (separation[b] + 1) >= 1) {
								c++;
							}
						}

						if(c * (fontMetrics.descent - fontMetrics.ascent) > labelHeight) {
							// one word per line is too high, group words by width instead

							separation[0] = -1;

							// Greedy packing: a line grows word by word, and once text from the
							// line's start to this space is wider than the label, a new line
							// starts after the previous space.
							int k2 = name.indexOf(" ");
							separation[1] = k2;
							separationSize = 0;
							for(; k2 != -1; k2 = name.indexOf(" ", k2 + 1)) {
								if(separationSize >= separation.length - 2) {
									break;
								}
								if(defaultTextColor.measureText(name.substring(separation[separationSize] + 1, k2)) > labelWidth) {
									separationSize++;
								}
								separation[separationSize + 1] = k2;
							}

							if(defaultTextColor.measureText(name.substring(separation[separationSize] + 1)) > labelWidth) {
								separationSize++;
							}

							separation[separationSize + 1] = name.length();

							c = 0;
							for(int b2 = 0; b2 <= separationSize; b2++) {
								if(separation[b2 + 1] - (separation[b2] + 1) >= 1) {
									c++;
								}
							}
						}

						// Half of (lines − 1) centres the block. With three lines the offsets are
						// −1, 0 and 1 line heights, plus a 0.2 line-height shift down.
						float linesAlignCoeffCorrect = (float)(c - 1) / 2.0f;
						// Checks that the top of the first line and the bottom of the last stay
						// within half of maxHeight around the label's middle.
						boolean fits = (0.2f - linesAlignCoeffCorrect) * (fontMetrics.descent - fontMetrics.ascent) + fontMetrics.ascent >= -maxHeight / 2.0f
								&& (linesAlignCoeffCorrect + 0.2f) * (fontMetrics.descent - fontMetrics.ascent) + fontMetrics.descent <= maxHeight / 2.0f;

						for(int b = 0; fits && b <= separationSize; b++) {
							if(separation[b + 1] - (separation[b] + 1) >= 1) {
								fits = defaultTextColor.measureText(name.substring(separation[b] + 1, separation[b + 1])) <= maxWidth;
							}
						}

						// Shrinks by 5% per pass. After 45 shrinks the factor is below 0.1, and
						// the text is then drawn even if it does not fit.
						if(!fits && labelTextSize >= 0.1f) {
							labelTextSize *= 0.95f;
						} else {
							int c2 = 0;
							for(int b2 = 0; b2 <= separationSize; b2++) {
								if(separation[b2 + 1] - (separation[b2] + 1) >= 1) {
									// labelHeight * 1.5 is the label's vertical middle, since the
									// label starts at 0.2h, which equals labelHeight.
									float baseline = labelHeight / 2.0f + labelHeight + (c2 - linesAlignCoeffCorrect + 0.2f) * (fontMetrics.descent - fontMetrics.ascent);
									canvas.drawText(name,
											separation[b2] + 1, separation[b2 + 1],
											x, baseline,
											defaultTextColor);
									c2++;
								}
							}
							lastLine = true;
						}
					} else {
						// No usable spaces, so the name is cut into equal runs of characters. Text
						// 250 px wide in a 140 px label gives 2 lines; 30 characters give runs of
						// 16, at 0 to 16 and 16 to 30. The line count shrinks as the text shrinks.
						int lines = (int)(textWidth / labelWidth) + 1;
						int textLength = name.length();
						int textLengthLine = textLength / lines + 1;

						float linesAlignCoeffCorrect = (float)(lines - 1) / 2.0f;
						boolean fits = (0.2f - linesAlignCoeffCorrect) * (fontMetrics.descent - fontMetrics.ascent) + fontMetrics.ascent >= -maxHeight / 2.0f
								&& (linesAlignCoeffCorrect + 0.2f) * (fontMetrics.descent - fontMetrics.ascent) + fontMetrics.descent <= maxHeight / 2.0f;

						for(int a = 0; fits && a < lines; a++) {
							fits = defaultTextColor.measureText(name.substring(a * textLengthLine, Math.min((a + 1) * textLengthLine, textLength))) <= maxWidth;
						}

						if(!fits && labelTextSize >= 0.1f) {
							labelTextSize *= 0.95f;
						} else {
							for(int a = 0; a < lines; a++) {
								float baseline = labelHeight + labelHeight / 2.0f + (a - linesAlignCoeffCorrect + 0.2f) * (fontMetrics.descent - fontMetrics.ascent);
								canvas.drawText(name,
										a * textLengthLine, Math.min((a + 1) * textLengthLine, textLength),
										x, baseline,
										defaultTextColor);
							}
							lastLine = true;
						}
					}
				} else {
					// Fits in width on one line, so it is drawn at once with no height check.
					lastLine = true;
					float baseline = labelHeight / 2.0f + labelHeight + (fontMetrics.descent - fontMetrics.ascent) * 0.2f;
					canvas.drawText(name,
							x, baseline,
							defaultTextColor);
				}

			} while(! lastLine);

			canvas.restore();
		}

		// Fills the inner cover, then draws five outlines, each moved s up and left of the one
		// before, at alpha × 0.7^i. Alpha 200 gives 140, 98, 68, 48 and 33.
		if((highlightWhenPressed && isPressed()) || flashHighlight) {
			canvas.drawRect(5 * s, 5 * s, w - 5 * s, h - 5 * s, highlight);
			int a = highlight2.getAlpha();
			float factor = 1.0f;
			for(int i = 1; i <= 5; i++) {
				factor *= 0.7f;
				highlight2.setAlpha((int)(a * factor));
				canvas.drawRect((5.5f - i) * s, (5.5f - i) * s, w - ((4.5f + i) * s), h - ((4.5f + i) * s), highlight2);
			}
			// Restores the shared paint's alpha for the next draw.
			highlight2.setAlpha(a);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size from the parent's measure specs is ignored; for example, 280 × 0.5 gives a
		// measured height of 140.
		setMeasuredDimension(viewWidth, (int)(viewHeight * showFraction));
	}

}
