package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Locale;
import java.util.UUID;

/**
 * The JavaScriptCanvas class provides a JavaScript interface for drawing on a Canvas.
 */
public class JavaScriptCanvas {
	// Tag
	private static final String TAG = "LectureNotes";
	private static final boolean log = false;

// Modes:
	// 0 ... paper pattern standard mode
	// 1 ... paper pattern thumbnail mode
	// 2 ... paper pattern export mode
	// 3 ... paper pattern widget mode
	/** The paper pattern standard mode. */
	public static final int MODE_PATTERN_STANDARD = 0;
	/** The paper pattern thumbnail mode. */
	public static final int MODE_PATTERN_THUMBNAIL = 1;
	/** The paper pattern export mode. */
	public static final int MODE_PATTERN_EXPORT = 2;
	/** The paper pattern widget mode. */
	public static final int MODE_PATTERN_WIDGET = 3;

	/** The final tool mode. */
	public static final int MODE_TOOL_FINAL = 0;
	/** The temporary tool mode. */
	public static final int MODE_TOOL_TEMPORARY = 1;

	// the key passed by the script to the JavaScript interface
	private static final int shortKey = 28051971;


	private final long key;
	/**
	 * This selects which of the mode-limited calls (softness, clip, standard patterns) are
	 * accepted.
	 */
	private CanvasMode canvasMode = CanvasMode.PaperPattern;

	private Canvas canvas;
	private WebView webView = null;
	private boolean startDrawEvent = false;
	private boolean scriptStarted = false;
	private boolean drawEvent = false;
	private boolean abort = false;
	private boolean destroyed = false;

	private int numberOfPages = 0;
	private int page = 0;
	private long pageCreationDate = 0l;
	private String pageUUIDString = "";
	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int height = 0;

	private float x1 = 0;
	private float y1 = 0;
	private float x2 = 0;
	private float y2 = 0;

	private float scale = 0;

	private String path = null;
	private String name = null;
	private long notebookCreationDate = 0l;
	private String notebookUUIDString = "";
	private String[] keywords = null;
	private float[] parameters = null;
	private String[] parameterStrings = null;
	private int mode = 0;

	/**
	 * This is the working paint that scripts change. Each set-up overwrites it from the caller's
	 * paint.
	 */
	private final Paint color = new Paint();
	private float sw = 1.0f;
	private Typeface tf = Typeface.SANS_SERIF;
	private int ts = 0;
	/**
	 * tii marks italic simulated by skewing. ts holds the Typeface style constant.
	 */
	private boolean tii = false;
	private boolean tu = false;

	// for the canvas tool (not used in paper pattern)
	private float softness = 0.0f;
	private boolean drawBehindOtherColors = false;
	private boolean isEraser = false;

	/**
	 * This is the reference paint for the standard patterns and for color and alpha resets.
	 */
	private final Paint standardColor = new Paint();
	private final String standardPatternPageString;
	private final RectF standardPatternRectF = new RectF();
	private final RectF drawRectF = new RectF();
	private final RectF clipRect = new RectF();
	private final Path drawPath = new Path();

	private Handler handlerOnUIThread = null;	// used in setJavaScriptOnUIThread
	private boolean runnableFinished = false;	// used in setJavaScriptOnUIThread


	/**
	 * Constructs a JavaScriptCanvas object with an empty WebView object.
	 *
	 * @param context	context
	 * @param key		callback key of JavaScriptCanvas
	 */
	public JavaScriptCanvas(Context context, long key) {
		this.key = key;

		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.addJavascriptInterface(this, "LN");

		webView.loadUrl("about:blank");
		webView.clearCache(true);

		setWebViewJavaScript("");

		standardPatternPageString = context.getString(R.string.general_page_number);
	}

	/**
	 * Constructs a JavaScriptCanvas object and loads JavaScript.
	 *
	 * @param context	context
	 * @param key		callback key of JavaScriptCanvas
	 * @param s			string containing JavaScript code
	 */
	public JavaScriptCanvas(Context context, long key, String s) {
		this.key = key;

		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.addJavascriptInterface(this, "LN");

		webView.loadUrl("about:blank");
		webView.clearCache(true);

		setWebViewJavaScript(s);

		standardPatternPageString = context.getString(R.string.general_page_number);
	}

	/**
	 * Loads JavaScript with a WebView object.
	 *
	 * @param s string containing JavaScript code
	 */
	private void setWebViewJavaScript(String s) {
		try {
			// in version 4.4 and newer we can use evaluateJavascript
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// An empty page is loaded first so that evaluateJavascript runs in a fresh
				// document.
				webView.loadData("", "text/html; charset=UTF-8", null);

				String script = String.valueOf(shortKey);
				// The user code becomes the body of a loop that runs once for each draw event. The
				// script reports its start first, then blocks in waitForDrawEvent between passes.
				webView.evaluateJavascript("LN.scriptStarted(" + script + ");" +
				                           "while (LN.waitForDrawEvent(" + script + ")) {" + s + "}", null);

			// in older versions, the script is embedded in the loaded data
			} else {
				// Before KITKAT the same loop is wrapped in a script tag and runs as the page
				// loads.
				String script = "<script type=\"text/javascript\">" +
				                "LN.scriptStarted(" + shortKey + ");" +
				                "while (LN.waitForDrawEvent(" + shortKey + ")) {" + s + "}" +
				                "</script>";
				webView.loadData(script, "text/html; charset=UTF-8", null);
			}

		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Sets a new JavaScript code.
	 *
	 * @param key		callback key of JavaScriptCanvas
	 * @param s			string containing JavaScript code
	 */
	public synchronized void setJavaScript(long key, String s) {
		if (key != this.key) {
			return;
		}

		// Setting abort makes waitForDrawEvent return false and makes every drawing call return at
		// once, so the running loop can leave before the page is replaced.
		abort = true;	// stop unfinished JavaScript threads

		try {
			// The fixed 200 ms sleeps give the script thread time to see abort before the page is
			// cleared, and time again before abort is cleared. Shortening them risks an old loop
			// surviving into the new script.
			Thread.sleep(200);
		} catch (InterruptedException ignored) {
		}

		if (webView != null) {
			try {
				webView.loadUrl("about:blank");
				webView.clearCache(true);
			} catch (Exception | Error e) {
			}
		}

		try {
			Thread.sleep(200);
		} catch (InterruptedException ignored) {
		}
		// abort must be cleared before the new script is loaded, or its first waitForDrawEvent
		// would end the loop straight away.
		abort = false;

		// The flags are reset so the caller cannot mistake the old script's state for the new one.
		drawEvent = false;
		scriptStarted = false;

		if (webView != null) {
			setWebViewJavaScript(s);
		}
	}

	/**
	 * Executes the setting of a new JavaScript code on the UI thread (because WebView is required to work on the UI thread).
	 * If key has an incorrect value, does nothing.
	 *
	 * @param key		callback key of JavaScriptCanvas
	 * @param s			string containing JavaScript code
	 */
	public synchronized void setJavaScriptOnUIThread(long key, String s) {
		if (key != this.key) {
			return;
		}

		// The handler is created lazily on the main looper and reused by later calls.
		if (handlerOnUIThread == null) {
			handlerOnUIThread = new Handler(Looper.getMainLooper());
		}

		int i;

		// stop unfinished JavaScript threads
		abort = true;

		try {
			Thread.sleep(200);
		} catch (InterruptedException ignored) {
		}

		Runnable runnable1 = new Runnable() {
			@Override public void run() {
				if (webView != null) {
					try {
						webView.loadUrl("about:blank");
						webView.clearCache(true);
					} catch (Exception | Error e) {
					}
				}

				runnableFinished = true;
			}
		};

		// runnableFinished is cleared before posting. If it were cleared after, a runnable that
		// finished quickly could be missed.
		runnableFinished = false;
		handlerOnUIThread.post(runnable1);

		// wait until the runnable has finished
		i = 0;
		// The wait polls 20 ms at a time for at most 199 steps, which is about 4 s. A value of i
		// that reaches 200 means the UI thread never ran the runnable in time.
		while ((!runnableFinished) && (++i < 200)) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException ignored) {
			}
		}

		// On a timeout abort stays true and no new script is loaded, so this canvas keeps refusing
		// to draw until another set-up succeeds.
		if (i >= 200) {
			// the runnable did not finish in time, thus it is removed and no new code is set
			try {
				handlerOnUIThread.removeCallbacks(runnable1);
			} catch (Exception | Error e) {
			}

		} else {
			try {
				Thread.sleep(200);
			} catch (InterruptedException ignored) {
			}
			abort = false;

			drawEvent = false;
			scriptStarted = false;

			// s is copied into a final local so the anonymous runnable can capture it.
			final String javaScriptKeep = s;
			Runnable runnable2 = new Runnable() {
				@Override public void run() {
					if (webView != null) {
						setWebViewJavaScript(javaScriptKeep);
					}

					runnableFinished = true;
				}
			};
			runnableFinished = false;
			handlerOnUIThread.post(runnable2);

			// wait until the runnable has finished
			i = 0;
			while ((!runnableFinished) && (++i < 200)) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException ignored) {
				}
			}

			// If the load did not finish in time, abort is raised again so that a script that
			// starts late does not draw.
			if (i >= 200) {
				// the runnable did not finish in time, thus drawing is aborted and the runnable removed
				abort = true;
				try {
					handlerOnUIThread.removeCallbacks(runnable2);
				} catch (Exception | Error e) {
				}
			}
		}
	}

	/**
	 * Returns if a script has started.
	 *
	 * @param key	callback key of JavaScriptCanvas
	 * @return scriptStarted
	 */
	public synchronized boolean hasScriptStarted(long key) {
		if (key != this.key) {
			return false;
		}
		return scriptStarted;
	}

	/**
	 * Aborts drawing.
	 *
	 * @param key	callback key of JavaScriptCanvas
	 */
	public synchronized void abortDrawing(long key) {
		if (key != this.key) {
			return;
		}

		abort = true;
	}

	/**
	 * Returns the 'abort' flag.
	 *
	 * @param key	callback key of JavaScriptCanvas
	 * @return abort
	 */
	public synchronized boolean isAborted(long key) {
		if (key != this.key) {
			return false;
		}
		return abort;
	}

	/**
	 * Sets the 'drawEvent' flag.
	 *
	 * @param key	callback key of JavaScriptCanvas
	 */
	public synchronized void drawEvent(long key) {
		if (key != this.key) {
			return;
		}
		drawEvent = true;
	}

	/**
	 * Returns the 'drawEvent' flag.
	 *
	 * @param key	callback key of JavaScriptCanvas
	 * @return drawEvent
	 */
	public synchronized boolean isDrawEvent(long key) {
		if (key != this.key) {
			return false;
		}
		return drawEvent;
	}

	/**
	 * Marks unsynchronized this JavaScriptCanvas as destroyed.
	 *
	 * @param key	callback key of JavaScriptCanvas
	 */
	public void markUnsynchronizedAsDestroyed(long key) {
		if (key != this.key) {
			return;
		}
		destroyed = true;
	}

	/**
	 * Destroys the internal WebView object.
	 *
	 * @param key	callback key of JavaScriptCanvas
	 */
	public synchronized void destroy(long key) {
		if (key != this.key) {
			return;
		}

		// abort is raised and the thread sleeps before the WebView is destroyed, so the script
		// loop can return first.
		abort = true;

		try {
			Thread.sleep(200);
		} catch (InterruptedException ignored) {
		}

		if (webView != null) {
			try {
				// JavaScript is switched off before destroy so the script cannot call back into
				// the interface during teardown.
				webView.getSettings().setJavaScriptEnabled(false);
				webView.destroy();
			} catch (Exception | Error e) {
				// ignore
			}
			// Once webView is null, later setJavaScript calls skip loading, so the object cannot
			// be revived.
			webView = null;
		}

		destroyed = true;
	}

	/**
	 * Destroys the internal WebView object with waiting for a specified time.
	 *
	 * @param key	callback key of JavaScriptCanvas
	 * @param ms	time in ms to sleep before destroying the WebView
	 */
	public synchronized void destroy(long key, long ms) {
		if (key != this.key) {
			return;
		}

		abort = true;

		try {
			// The same as destroy(long), except that the caller chooses how long the script gets
			// to stop.
			Thread.sleep(ms);
		} catch (InterruptedException ignored) {
		}

		if (webView != null) {
			try {
				webView.getSettings().setJavaScriptEnabled(false);
				webView.destroy();
			} catch (Exception | Error e) {
				// ignore
			}
			webView = null;
		}

		destroyed = true;
	}

	/**
	 * Returns if this object has been destroyed.
	 *
	 * @param key	callback key of JavaScriptCanvas
	 * @return true if destroyed
	 */
	public synchronized boolean isDestroyed(long key) {
		if (key != this.key) {
			return false;
		}
		return destroyed;
	}

	/**
	 * Sets a paper pattern.
	 *
	 * @param key             callback key of JavaScriptCanvas
	 * @param canvas          canvas to draw on
	 * @param numberOfPages   number of pages
	 * @param page            page
	 * @param pageCreationDate page creation date
	 * @param pageUUID        page UUID
	 * @param x               x-position
	 * @param y               y-position
	 * @param width           width
	 * @param height          height
	 * @param scale           scale
	 * @param path            notebook path
	 * @param name            notebook name
	 * @param notebookCreationDate notebook creation date
	 * @param notebookUUID    notebook UUID
	 * @param tagList         tag list as one string separated by \n
	 * @param mode            MODE_PATTERN_STANDARD | MODE_PATTERN_THUMBNAIL | MODE_PATTERN_EXPORT | MODE_PATTERN_WIDGET
	 * @param color           color
	 */
	public synchronized void setUpAsPaperPattern(long key, Canvas canvas, int numberOfPages, int page,
	                                             long pageCreationDate, UUID pageUUID, int x, int y, int width,
	                                             int height, float scale, String path, String name,
	                                             long notebookCreationDate, UUID notebookUUID, String tagList,
	                                             int mode, Paint color) {
		// Every public method that takes a long key ignores the call when the key does not match
		// the one given at construction.
		if (key != this.key) {
			return;
		}

		canvasMode = CanvasMode.PaperPattern;

		this.canvas = canvas;
		this.numberOfPages = numberOfPages;
		this.page = page;
		this.pageCreationDate = pageCreationDate;
		// A null UUID is replaced by a random one, so scripts always get a well-formed UUID
		// string. That string differs from call to call.
		this.pageUUIDString = (pageUUID != null) ? pageUUID.toString() : UUID.randomUUID().toString();
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;

		// y1 keeps its previous value
		this.x1 = x;
		this.x2 = width;
		this.y2 = height;
		clipRect.set(x, y, width, height);

		this.scale = scale;

		this.path = ((path != null) ? path : "");
		this.name = ((name != null) ? name : "");
		this.notebookCreationDate = notebookCreationDate;
		this.notebookUUIDString = (notebookUUID != null) ? notebookUUID.toString() : UUID.randomUUID().toString();

		// convert tagList to a field with an element for each line
		if ((tagList != null) && !tagList.isEmpty()) {
			int i = 1;
			int j = tagList.indexOf("\n");
			while (j != -1) {
				++i;
				// A newline that is the last character stops the search, because no text follows
				// it.
				j = ((++j < tagList.length()) ? tagList.indexOf("\n", j) : -1);
			}

			keywords = new String[i];
			i = 0;
			int k = 0;
			j = tagList.indexOf("\n");
			while (j != -1) {
				// The second pass cuts the text between newlines. A trailing newline leaves the
				// last slot null, so "a\nb\n" gives ["a", "b", null]. Empty lines between two
				// newlines give empty strings.
				keywords[i++] = tagList.substring(k, j);
				k = ++j;
				j = ((k < tagList.length()) ? tagList.indexOf("\n", k) : -1);
			}
			// This guard keeps a trailing newline from writing past the array. Otherwise it stores
			// the text after the last newline.
			if (i < keywords.length) {
				keywords[i] = tagList.substring(k);
			}
		} else {
			keywords = null;
		}
		// Paper patterns have no tool parameters, so getNumberOfParameters returns 0 here.
		parameters = null;
		parameterStrings = null;

		this.mode = mode;

		// set color values
		this.color.set(color);

		this.color.setAntiAlias(true);

		this.color.setStyle(Paint.Style.STROKE);
		// The stroke width is forced to 1 for patterns, while setUpAsDrawingTool keeps the tool's
		// width.
		sw = 1.0f;
		this.color.setStrokeWidth(1.0f);
		this.color.setStrokeCap(Cap.ROUND);
		this.color.setPathEffect(null);
		this.color.setStrokeJoin(Paint.Join.ROUND);

		tf = Typeface.SANS_SERIF;
		ts = 0;
		tii = false;
		tu = false;

		this.color.setTypeface(Typeface.create(tf, Typeface.NORMAL));
		this.color.setTextSkewX(0.0f);
		this.color.setUnderlineText(false);
		this.color.setTextSize(1.0f);
		this.color.setTextAlign(Align.LEFT);

		softness = 0.0f;
		drawBehindOtherColors = false;
		isEraser = false;

		// standardColor keeps the caller's color for the standard patterns and for setColor() and
		// setAlpha(), which reset to it.
		standardColor.set(color);
		standardColor.setAntiAlias(true);
		standardColor.setStyle(Paint.Style.STROKE);
		standardColor.setStrokeWidth(1.0f);
		standardColor.setStrokeCap(Cap.ROUND);
		standardColor.setPathEffect(null);
		standardColor.setStrokeJoin(Paint.Join.ROUND);
		standardColor.setTextSize(1.0f);
		standardColor.setTextAlign(Align.LEFT);

		// Setting this flag releases one pass of the script loop waiting in waitForDrawEvent, so
		// every other field must be set before it.
		startDrawEvent = true;
	}

	/**
	 * Sets a custom tool.
	 *
	 * @param key             callback key of JavaScriptCanvas
	 * @param canvas          canvas to draw on
	 * @param numberOfPages   number of pages
	 * @param page            page
	 * @param pageCreationDate page creation date
	 * @param pageUUID        page UUID
	 * @param x               x-position
	 * @param y               y-position
	 * @param width           width
	 * @param height          height
	 * @param x1              x1 coordinate
	 * @param y1              y1 coordinate
	 * @param x2              x2 coordinate
	 * @param y2              y2 coordinate
	 * @param scale           scale
	 * @param path            notebook path
	 * @param name            notebook name
	 * @param notebookCreationDate notebook creation date
	 * @param notebookUUID    notebook UUID
	 * @param tagList         tag list as one string separated by \n
	 * @param parameters			numeric tool parameters
	 * @param parameterStrings	string tool parameters
	 * @param mode            <code>MODE_TOOL_FINAL</code> | <code>MODE_TOOL_TEMPORARY</code>
	 * @param color           color
	 * @param softness        edge softness
	 * @param drawBehindOtherColors true if drawing behind existing drawing
	 * @param isEraser        true if using eraser
	 */
	public synchronized void setUpAsDrawingTool(long key, Canvas canvas, int numberOfPages, int page,
	                                            long pageCreationDate, UUID pageUUID, int x, int y, int width,
	                                            int height, float x1, float y1, float x2, float y2, float scale,
	                                            String path, String name, long notebookCreationDate,
	                                            UUID notebookUUID, String tagList, float[] parameters,
	                                            String[] parameterStrings, int mode, Paint color, float softness,
	                                            boolean drawBehindOtherColors, boolean isEraser) {
		if (key != this.key) {
			return;
		}

		canvasMode = CanvasMode.DrawingTool;

		this.canvas = canvas;
		this.numberOfPages = numberOfPages;
		this.page = page;
		this.pageCreationDate = pageCreationDate;
		this.pageUUIDString = (pageUUID != null) ? pageUUID.toString() : UUID.randomUUID().toString();
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		// The clip is normalised with min and max, so the two corners may be given in any order.
		clipRect.set(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));

		this.scale = scale;

		this.path = ((path != null) ? path : "");
		this.name = ((name != null) ? name : "");
		this.notebookCreationDate = notebookCreationDate;
		this.notebookUUIDString = (notebookUUID != null) ? notebookUUID.toString() : UUID.randomUUID().toString();

		// convert tagList to a field with an element for each line
		if ((tagList != null) && !tagList.isEmpty()) {
			int i = 1;
			int j = tagList.indexOf("\n");
			while (j != -1) {
				++i;
				j = ((++j < tagList.length()) ? tagList.indexOf("\n", j) : -1);
			}

			keywords = new String[i];
			i = 0;
			int k = 0;
			j = tagList.indexOf("\n");
			while (j != -1) {
				keywords[i++] = tagList.substring(k, j);
				k = ++j;
				j = ((k < tagList.length()) ? tagList.indexOf("\n", k) : -1);
			}
			if (i < keywords.length) {
				keywords[i] = tagList.substring(k);
			}
		} else {
			keywords = null;
		}

		// The arrays are stored as passed, not copied.
		this.parameters = parameters;
		this.parameterStrings = parameterStrings;

		this.mode = mode;

		// set color values
		this.color.set(color);

		this.color.setAntiAlias(true);

		this.color.setStyle(Paint.Style.STROKE);
		// Unlike paper-pattern mode, the tool keeps its own stroke width and cap. Only the path
		// effect and join are reset.
		sw = color.getStrokeWidth();
		this.color.setPathEffect(null);
		this.color.setStrokeJoin(Paint.Join.ROUND);

		tf = Typeface.SANS_SERIF;
		ts = 0;
		tii = false;
		tu = false;

		this.color.setTypeface(Typeface.create(tf, Typeface.NORMAL));
		this.color.setTextSkewX(0.0f);
		this.color.setUnderlineText(false);
		this.color.setTextSize(1.0f);
		this.color.setTextAlign(Align.LEFT);

		this.softness = softness;
		this.drawBehindOtherColors = drawBehindOtherColors;
		this.isEraser = isEraser;

		standardColor.set(color);
		standardColor.setAntiAlias(true);
		standardColor.setStyle(Paint.Style.STROKE);
		standardColor.setPathEffect(null);
		standardColor.setStrokeJoin(Paint.Join.ROUND);
		standardColor.setTextSize(1.0f);
		standardColor.setTextAlign(Align.LEFT);

		// This must stay last, for the same reason as in setUpAsPaperPattern.
		startDrawEvent = true;
	}

	/**
	 * This is called by the generated script once before its loop starts, so hasScriptStarted can
	 * report that the script is running.
	 */
	@JavascriptInterface public void scriptStarted(int key) {
		if (key == shortKey) {
			scriptStarted = true;
		}
	}

	// Waits until a draw event is started or drawing is aborted; returns false if aborted, which ends the script loop.
	@JavascriptInterface public boolean waitForDrawEvent(int key) {
		// Calls that carry a key other than shortKey never wait and return false, so a loop driven
		// by the wrong key ends at once.
		if (key == shortKey) {
			drawEvent = false;

			// The script thread blocks here, polling every 10 ms, until a set-up call raises
			// startDrawEvent or abort is set. Nothing else ends this wait, so abort is the only
			// way to release a script that is waiting for its next draw.
			while (!startDrawEvent && !abort) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ignored) {
				}
			}

			// The start request is consumed whether or not drawing was aborted, so one set-up call
			// starts at most one pass of the script loop.
			startDrawEvent = false;
			boolean aborted = abort;
			if (!aborted) {
				drawEvent = true;
			}

			// Returning false ends the generated "while (LN.waitForDrawEvent(...))" loop in the
			// script, so the script stops for good after an abort.
			return !aborted;
		}
		return false;
	}


// information:
	/**
	 * Returns the number of pages in the notebook. If no page is drawn on, returns 0.
	 *
	 * @return number of pages
	 */
	@JavascriptInterface public int getNumberOfPages() {
		return numberOfPages;
	}

	/**
	 * Returns the current page number. If no page is drawn on, returns 0.
	 *
	 * @return page number
	 */
	@JavascriptInterface public int getPage() {
		return page;
	}

	/**
	 * Returns the page creation date of the page being drawn on. If no page is drawn on, returns 0.
	 *
	 * @return page creation date
	 */
	@JavascriptInterface public long getPageCreationDate() {
		return pageCreationDate;
	}

	/**
	 * Returns the page UUID of the page being drawn on. If no page is drawn on, returns an empty string.
	 *
	 * @return page UUID
	 */
	@JavascriptInterface public String getPageUUID() {
		return pageUUIDString;
	}

	/**
	 * Returns the x position on the surface. If no surface exists, returns 0 (e.g. canvas is not set).
	 *
	 * @return x coordinate of left margin
	 */
	@JavascriptInterface public int getX() {
		return x;
	}

	/**
	 * Returns the y position on the surface. If no surface exists, returns 0 (e.g. canvas is not set).
	 *
	 * @return y coordinate of top margin
	 */
	@JavascriptInterface public int getY() {
		return y;
	}

	/**
	 * Returns the width of the surface. If no surface exists, returns 0 (e.g. canvas is not set).
	 *
	 * @return width
	 */
	@JavascriptInterface public int getWidth() {
		return width;
	}

	/**
	 * Returns the height of the surface. If no surface exists, returns 0 (e.g. canvas is not set).
	 *
	 * @return height
	 */
	@JavascriptInterface public int getHeight() {
		return height;
	}

	/**
	 * Returns x1 coordinate. If no surface exists, returns 0 (e.g. canvas is not set). If in paper pattern mode, returns the same value as x.
	 *
	 * @return X1
	 */
	@JavascriptInterface public float getX1() {
		return x1;
	}

	/**
	 * Returns y1 coordinate. If no surface exists, returns 0 (e.g. canvas is not set).
	 *
	 * @return Y1
	 */
	@JavascriptInterface public float getY1() {
		return y1;
	}

	/**
	 * Returns x2 coordinate. If no surface exists, returns 0 (e.g. canvas is not set). If in paper pattern mode, returns the same value as width.
	 *
	 * @return X2
	 */
	@JavascriptInterface public float getX2() {
		return x2;
	}

	/**
	 * Returns y2 coordinate. If no surface exists, returns 0 (e.g. canvas is not set). If in paper pattern mode, returns the same value as height.
	 *
	 * @return Y2
	 */
	@JavascriptInterface public float getY2() {
		return y2;
	}

	/**
	 * Returns the scale.
	 *
	 * @return scale
	 */
	@JavascriptInterface public float getScale() {
		return scale;
	}

	/**
	 * Returns the path of the notebook. If no path is received, returns "".
	 *
	 * @return path of the notebook
	 */
	@JavascriptInterface public String getPath() {
		return path;
	}

	/**
	 * Returns the notebook name. If no name is received, returns "".
	 *
	 * @return notebook name
	 */
	@JavascriptInterface public String getName() {
		return name;
	}

	/**
	 * Returns the notebook creation date. If no notebook is drawn on, returns 0.
	 *
	 * @return notebook creation date
	 */
	@JavascriptInterface public long getCreationDate() {
		return notebookCreationDate;
	}

	/**
	 * Returns the notebook UUID. If no UUID is received, returns a random UUID.
	 *
	 * @return notebook UUID
	 */
	@JavascriptInterface public String getUUID() {
		return notebookUUIDString;
	}

	/**
	 * Returns the number of keywords.
	 *
	 * @return number of keywords
	 */
	@JavascriptInterface public int getNumberOfKeywords() {
		return (keywords != null) ? keywords.length : 0;
	}

	/**
	 * Returns the keyword with given index.
	 *
	 * @param i index (counting starts at 1)
	 * @return keyword text or "" if index out of range
	 */
	@JavascriptInterface public String getKeyword(int i) {
		// The index counts from 1, following the script API. Out-of-range indices give "" instead
		// of throwing.
		return ((keywords != null) && (i >= 1) && (i <= keywords.length)) ? keywords[i - 1] : "";
	}

	/**
	 * Returns the number of parameters.
	 * <p>
	 * If the tool has no parameters, this returns 0.
	 *
	 * @return number of parameters
	 */
	@JavascriptInterface public int getNumberOfParameters() {
		// The count is the shorter of the two arrays, and it is 0 when either array is null. With
		// 3 numbers and 2 strings it returns 2, although getParameter(3) still answers.
		return (parameters != null) && (parameterStrings != null) ? Math.min(parameters.length, parameterStrings.length) : 0;
	}

	/**
	 * Returns the numeric parameter with given index.
	 *
	 * @param i index (counting starts at 1)
	 * @return numeric parameter or 0 if index out of range
	 */
	@JavascriptInterface public float getParameter(int i) {
		return ((parameters != null) && (i >= 1) && (i <= parameters.length)) ? parameters[i - 1] : 0;
	}

	/**
	 * Returns the string parameter with given index.
	 *
	 * @param i index (counting starts at 1)
	 * @return string parameter or "" if index out of range
	 */
	@JavascriptInterface public String getStringParameter(int i) {
		return ((parameterStrings != null) && (i >= 1) && (i <= parameterStrings.length)) ? parameterStrings[i - 1] : "";
	}

	/**
	 * Returns the mode assigned to this JavaScript canvas.
	 *
	 * @return <code>MODE_PATTERN_STANDARD</code> | <code>MODE_PATTERN_THUMBNAIL</code> | <code>MODE_PATTERN_EXPORT</code> | <code>MODE_PATTERN_WIDGET</code>
	 * <code>MODE_TOOL_FINAL</code> | <code>MODE_TOOL_TEMPORARY</code>
	 */
	@JavascriptInterface public int getMode() {
		return mode;
	}


// drawing:
	/**
	 * Returns the stroke width used for drawing. If no surface exists, returns 1 (default) (e.g. canvas is not set).
	 *
	 * @return stroke width
	 */
	@JavascriptInterface public float getStrokeWidth() {
		return sw;
	}

	/**
	 * Sets the stroke width for drawing. Only values > 0 are used.
	 *
	 * @param w stroke width
	 */
	@JavascriptInterface public void setStrokeWidth(float w) {
		if (abort) {
			return;
		}

		if (w > 0) {
			try {
				sw = w;
				color.setStrokeWidth(sw);
			} catch (Exception | Error e) {
				// ignore
			}
		}
	}

	/**
	 * Returns the stroke cap used for drawing. Return values are: 0 (ROUND), 1 (BUTT), 2 (SQUARE).
	 *
	 * @return stroke cap (0, 1, 2)
	 */
	@JavascriptInterface public int getStrokeCap() {
		try {
			switch (color.getStrokeCap()) {
				case BUTT:
					return 1;
				case SQUARE:
					return 2;
				default:
					return 0;
			}
		} catch (Exception | Error e) {
			return 0;
		}
	}

	/**
	 * Sets the stroke cap used for drawing. Only values 0 (ROUND), 1 (BUTT), 2 (SQUARE) are used. The default is 0.
	 *
	 * @param cap stroke cap (0, 1, 2)
	 */
	@JavascriptInterface public void setStrokeCap(int cap) {
		if (abort) {
			return;
		}

		if ((cap == 0) || (cap == 1) || (cap == 2)) {
			try {
				switch (cap) {
					case 0:
						color.setStrokeCap(Cap.ROUND);
						break;
					case 1:
						color.setStrokeCap(Cap.BUTT);
						break;
					case 2:
						color.setStrokeCap(Cap.SQUARE);
						break;
				}
			} catch (Exception | Error e) {
				// ignore
			}
		}
	}

	/**
	 * Sets (disables) solid line.
	 */
	@JavascriptInterface public void setDashing() {
		if (abort) {
			return;
		}

		try {
			color.setPathEffect(null);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Sets the dashing used for drawing.
	 * <p>
	 * Only values > 0 are used.
	 *
	 * @param length1 length of first segment
	 * @param length2 length of second segment
	 */
	@JavascriptInterface public void setDashing(float length1, float length2) {
		if (abort) {
			return;
		}

		if ((length1 > 0) && (length2 > 0)) {
			try {
				color.setPathEffect(new DashPathEffect(new float[]{length1, length2}, 0.0f));
			} catch (Exception | Error e) {
				// ignore
			}
		}
	}

	/**
	 * Sets the dashing used for drawing.
	 * <p>
	 * Only values > 0 are used.
	 *
	 * @param length1 length of first segment
	 * @param gap1    gap between segments 1 and 2
	 * @param length2 length of second segment
	 * @param gap2    gap between segments 2 and 1
	 */
	@JavascriptInterface public void setDashing(float length1, float gap1, float length2, float gap2) {
		if (abort) {
			return;
		}

		if ((length1 > 0) && (gap1 > 0) && (length2 > 0) && (gap2 > 0)) {
			try {
				color.setPathEffect(new DashPathEffect(new float[]{length1, gap1, length2, gap2}, 0.0f));
			} catch (Exception | Error e) {
				// ignore
			}
		}
	}

	/**
	 * Returns the red value (0 to 1) of the color used. Returns 0, if mode is eraser.
	 *
	 * @return red 0 to 1
	 */
	@JavascriptInterface public float getRed() {
		try {
			// The channel is scaled from 0..255 to 0..1, so 128 gives about 0.502. An eraser
			// always reports 0.
			return (!isEraser) ? (((float) ColorTools.getRed(color.getColor())) / 255.0f) : 0.0f;
		} catch (Exception | Error e) {
			return 0.0f;
		}
	}

	/**
	 * Returns the green value (0 to 1) of the color used. Returns 0, if mode is eraser.
	 *
	 * @return green 0 to 1
	 */
	@JavascriptInterface public float getGreen() {
		try {
			return (!isEraser) ? (((float) ColorTools.getGreen(color.getColor())) / 255.0f) : 0.0f;
		} catch (Exception | Error e) {
			return 0.0f;
		}
	}

	/**
	 * Returns the blue value (0 to 1) of the color used. Returns 0, if mode is eraser.
	 *
	 * @return blue 0 to 1
	 */
	@JavascriptInterface public float getBlue() {
		try {
			return (!isEraser) ? (((float) ColorTools.getBlue(color.getColor())) / 255.0f) : 0.0f;
		} catch (Exception | Error e) {
			return 0.0f;
		}
	}

	/**
	 * Resets the drawing color to the standard color.
	 */
	@JavascriptInterface public void setColor() {
		if (abort) {
			return;
		}

		if (!isEraser) {
			try {
				color.setColor(standardColor.getColor());
			} catch (Exception | Error e) {
				// ignore
			}
		}
	}

	/**
	 * Sets the drawing color used for drawing. Only values 0 to 1 for all parameters are used.
	 *
	 * @param red   red in 0 to 1
	 * @param green green in 0 to 1
	 * @param blue  blue in 0 to 1
	 */
	@JavascriptInterface public void setColor(float red, float green, float blue) {
		if (abort) {
			return;
		}

		// Colors are ignored while erasing, and the whole call is ignored if any component is
		// outside 0..1.
		if (!isEraser && (red >= 0) && (red <= 1) && (blue >= 0) && (blue <= 1) && (green >= 0) && (green <= 1)) {
			try {
				// The conversion truncates, so 0.5 becomes 127 and 1.0 becomes 255. This call
				// always sets full opacity.
				color.setARGB(255, (int) (red * 255.0f), (int) (green * 255.0f), (int) (blue * 255.0f));
			} catch (Exception | Error e) {
				// ignore
			}
		}
	}

	/**
	 * Sets the drawing color with opacity used for drawing. Only values 0 to 1 for all parameters are used.
	 *
	 * @param alpha opacity in 0 to 1
	 * @param red   red in 0 to 1
	 * @param green green in 0 to 1
	 * @param blue  blue in 0 to 1
	 */
	@JavascriptInterface public void setColor(float alpha, float red, float green, float blue) {
		if (abort) {
			return;
		}

		if (!isEraser && (alpha >= 0) && (alpha <= 1) && (red >= 0) && (red <= 1) && (blue >= 0) && (blue <= 1) && (green >= 0) && (green <= 1)) {
			try {
				color.setARGB((int) (alpha * 255.0f), (int) (red * 255.0f), (int) (green * 255.0f), (int) (blue * 255.0f));
			} catch (Exception | Error e) {
				// ignore
			}
		}
	}

	/**
	 * Returns the opacity (0 to 1) of the color used. Returns 1, if mode is eraser.
	 *
	 * @return opacity 0 to 1
	 */
	@JavascriptInterface public float getAlpha() {
		try {
			// An eraser always reports full opacity.
			return (!isEraser) ? (((float) color.getAlpha()) / 255.0f) : 1.0f;
		} catch (Exception | Error e) {
			return 1.0f;
		}
	}

	/**
	 * Resets the opacity to the opacity of the standard color.
	 */
	@JavascriptInterface public void setAlpha() {
		if (abort) {
			return;
		}

		if (!isEraser) {
			try {
				color.setAlpha(standardColor.getAlpha());
			} catch (Exception | Error e) {
				// ignore
			}
		}
	}

	/**
	 * Sets the opacity used for drawing. Only values 0 to 1 are used.
	 *
	 * @param alpha opacity in 0 to 1
	 */
	@JavascriptInterface public void setAlpha(float alpha) {
		if (abort) {
			return;
		}

		if (!isEraser && (alpha >= 0) && (alpha <= 1)) {
			try {
				color.setAlpha((int) (alpha * 255.0f));
			} catch (Exception | Error e) {
				// ignore
			}
		}
	}

	/**
	 * Returns the edge softness. If mode is eraser, returns 0.
	 * <p>
	 * In paper pattern mode, always returns 0.
	 *
	 * @return softness
	 */
	@JavascriptInterface public float getSoftness() {
		try {
			return (!isEraser) ? softness : 0.0f;
		} catch (Exception | Error e) {
			return 0.0f;
		}
	}

	/**
	 * Sets the edge softness to be used for drawing. Setting softness works only in custom tools.
	 *
	 * @param softness edge softness in 0 to 1
	 */
	@JavascriptInterface public void setSoftness(float softness) {
		// Softness changes only apply to drawing tools. In paper-pattern mode softness stays 0.
		if ((canvasMode != CanvasMode.DrawingTool) || abort) {
			return;
		}

		if (!isEraser && (softness >= 0) && (softness <= 1)) {
			try {
				this.softness = softness;
			} catch (Exception | Error e) {
				// ignore
			}
		}
	}

	/**
	 * Returns if a drawn item is put behind or on existing drawing. If mode is eraser, returns <code>false</code>.
	 *
	 * @return drawBehindOtherColors
	 */
	@JavascriptInterface public boolean getDrawBehindOtherColors() {
		try {
			return (!isEraser) && drawBehindOtherColors;
		} catch (Exception | Error e) {
			return false;
		}
	}

	/**
	 * Sets if a drawn item is put behind or on existing drawing. Setting parameter works only in custom tools.
	 *
	 * @param insertBehind true when drawing behind the existing drawing
	 */
	@JavascriptInterface public void setDrawBehindOtherColors(boolean insertBehind) {
		if ((canvasMode != CanvasMode.DrawingTool) || abort) {
			return;
		}

		if (!isEraser) {
			try {
				this.drawBehindOtherColors = insertBehind;
			} catch (Exception | Error e) {
				// ignore
			}
		}
	}

	/**
	 * Draws a point. The diameter of the point is equal to the current stroke width, and its color is the current color.
	 *
	 * @param x x coordinate
	 * @param y y coordinate
	 */
	@JavascriptInterface public void drawPoint(float x, float y) {
		if ((canvas == null) || abort) {
			return;
		}

		try {
			// The paint is shared, so every fill method switches to FILL and then restores STROKE.
			// Other methods expect STROKE as the resting style.
			color.setStyle(Paint.Style.FILL);
			// The point is a filled circle whose diameter is the stroke width. With sw = 4 the
			// radius is 2.
			canvas.drawCircle(x, y, sw * 0.5f, color);
			color.setStyle(Paint.Style.STROKE);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Draws a line from a point to a point. The line has the current stroke cap, its width is current size and its color is the current color.
	 *
	 * @param x1 start x coordinate
	 * @param y1 start y coordinate
	 * @param x2 end x coordinate
	 * @param y2 end y coordinate
	 */
	@JavascriptInterface public void drawLine(float x1, float y1, float x2, float y2) {
		if ((canvas == null) || abort) {
			return;
		}

		try {
			canvas.drawLine(x1, y1, x2, y2, color);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Draws a rectangle. The rectangle is drawn inside the rectangle defined by points x1, y1 and x2, y2 , and its color is the current color.
	 *
	 * @param x1 x coordinate of top left corner
	 * @param y1 y coordinate of top left corner
	 * @param x2 x coordinate of bottom right corner
	 * @param y2 y coordinate of bottom right corner
	 */
	@JavascriptInterface public void drawRect(float x1, float y1, float x2, float y2) {
		if ((canvas == null) || abort) {
			return;
		}

		try {
			canvas.drawRect(x1, y1, x2, y2, color);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Draws a filled rectangle. The rectangle is drawn inside the rectangle defined by points x1, y1 and x2, y2, and its interior color is the
	 * current color. The rectangle has no contour.
	 *
	 * @param x1 x coordinate of top left corner
	 * @param y1 y coordinate of top left corner
	 * @param x2 x coordinate of bottom right corner
	 * @param y2 y coordinate of bottom right corner
	 */
	@JavascriptInterface public void drawFilledRect(float x1, float y1, float x2, float y2) {
		if ((canvas == null) || abort) {
			return;
		}

		try {
			color.setStyle(Paint.Style.FILL);
			canvas.drawRect(x1, y1, x2, y2, color);
			color.setStyle(Paint.Style.STROKE);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Draws a circle with the given radius; the stroke is the current color.
	 *
	 * @param x  x coordinate of the center
	 * @param y  y coordinate of the center
	 * @param xr radius
	 */
	@JavascriptInterface public void drawCircle(float x, float y, float xr) {
		// Radii that are zero or negative are ignored rather than passed to the canvas.
		if ((canvas == null) || abort || (xr <= 0)) {
			return;
		}

		try {
			canvas.drawCircle(x, y, xr, color);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Draws a filled circle with the given radius; the interior color is the current color.
	 *
	 * @param x  x coordinate of the center
	 * @param y  y coordinate of the center
	 * @param xr radius
	 */
	@JavascriptInterface public void drawFilledCircle(float x, float y, float xr) {
		if ((canvas == null) || abort || (xr <= 0)) {
			return;
		}

		try {
			color.setStyle(Paint.Style.FILL);
			canvas.drawCircle(x, y, xr, color);
			color.setStyle(Paint.Style.STROKE);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Draws an oval with the given center and radii; its stroke is the current color.
	 *
	 * @param x  x coordinate of the center
	 * @param y  y coordinate of the center
	 * @param xr x radius
	 * @param yr y radius
	 */
	@JavascriptInterface public void drawOval(float x, float y, float xr, float yr) {
		if ((canvas == null) || abort || (xr <= 0) || (yr <= 0)) {
			return;
		}

		try {
			drawRectF.set(x - xr, y - yr, x + xr, y + yr);
			canvas.drawOval(drawRectF, color);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Draws a filled oval with the given center and radii; its interior color is the current color.
	 *
	 * @param x  x coordinate of the center
	 * @param y  y coordinate of the center
	 * @param xr x radius
	 * @param yr y radius
	 */
	@JavascriptInterface public void drawFilledOval(float x, float y, float xr, float yr) {
		if ((canvas == null) || abort || (xr <= 0) || (yr <= 0)) {
			return;
		}

		try {
			drawRectF.set(x - xr, y - yr, x + xr, y + yr);
			color.setStyle(Paint.Style.FILL);
			canvas.drawOval(drawRectF, color);
			color.setStyle(Paint.Style.STROKE);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Draws an arc of a circle; its stroke is the current color.
	 *
	 * @param x       x coordinate of the center
	 * @param y       y coordinate of the center
	 * @param r       radius
	 * @param degree1 starting angle in radians
	 * @param degree2 sweep angle in radians
	 */
	@JavascriptInterface public void drawArc(float x, float y, float r, float degree1, float degree2) {
		if ((canvas == null) || abort || (r <= 0)) {
			return;
		}

		try {
			drawRectF.set(x - r, y - r, x + r, y + r);
			// 57.295776 is 180/pi, which converts radians to the degrees Canvas expects. For
			// example, pi/2 becomes 90.
			canvas.drawArc(drawRectF, degree1 * 57.295776f, degree2 * 57.295776f, false, color);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Draws an arc of an oval; its stroke is the current color.
	 *
	 * @param x       x coordinate of the center
	 * @param y       y coordinate of the center
	 * @param xr      x radius
	 * @param yr      y radius
	 * @param degree1 starting angle in radians
	 * @param degree2 sweep angle in radians
	 */
	@JavascriptInterface public void drawArc(float x, float y, float xr, float yr, float degree1, float degree2) {
		if ((canvas == null) || abort || (xr <= 0) || (yr <= 0)) {
			return;
		}

		try {
			drawRectF.set(x - xr, y - yr, x + xr, y + yr);
			canvas.drawArc(drawRectF, degree1 * 57.295776f, degree2 * 57.295776f, false, color);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Draws a filled arc of a circle; its interior color is the current color.
	 *
	 * @param x       x coordinate of the center
	 * @param y       y coordinate of the center
	 * @param r       radius
	 * @param degree1 starting angle in radians
	 * @param degree2 sweep angle in radians
	 */
	@JavascriptInterface public void drawFilledArc(float x, float y, float r, float degree1, float degree2) {
		if ((canvas == null) || abort || (r <= 0)) {
			return;
		}

		try {
			drawRectF.set(x - r, y - r, x + r, y + r);
			color.setStyle(Paint.Style.FILL);
			// useCenter set to true closes the fill through the center, which gives a pie slice.
			canvas.drawArc(drawRectF, degree1 * 57.295776f, degree2 * 57.295776f, true, color);
			color.setStyle(Paint.Style.STROKE);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Draws a filled arc of an oval; its interior color is the current color.
	 *
	 * @param x       x coordinate of the center
	 * @param y       y coordinate of the center
	 * @param xr      x radius
	 * @param yr      y radius
	 * @param degree1 starting angle in radians
	 * @param degree2 sweep angle in radians
	 */
	@JavascriptInterface public void drawFilledArc(float x, float y, float xr, float yr, float degree1, float degree2) {
		if ((canvas == null) || abort || (xr <= 0) || (yr <= 0)) {
			return;
		}

		try {
			drawRectF.set(x - xr, y - yr, x + xr, y + yr);
			color.setStyle(Paint.Style.FILL);
			canvas.drawArc(drawRectF, degree1 * 57.295776f, degree2 * 57.295776f, true, color);
			color.setStyle(Paint.Style.STROKE);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Draws a triangle. The triangle has no interior. Its contour color is the current color.
	 *
	 * @param x1 x coordinate of the first point
	 * @param y1 y coordinate of the first point
	 * @param x2 x coordinate of the second point
	 * @param y2 y coordinate of the second point
	 * @param x3 x coordinate of the third point
	 * @param y3 y coordinate of the third point
	 */
	@JavascriptInterface public void drawTriangle(float x1, float y1, float x2, float y2, float x3, float y3) {
		if ((canvas == null) || abort) {
			return;
		}

		try {
			// The path object is shared by all path-based methods, so it is rewound before each
			// use.
			drawPath.rewind();

			drawPath.moveTo(x1, y1);
			drawPath.lineTo(x2, y2);
			drawPath.lineTo(x3, y3);
			drawPath.close();

			canvas.drawPath(drawPath, color);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Draws a filled triangle. The interior is set to the current color. The triangle has no contour.
	 *
	 * @param x1 x coordinate of first vertex
	 * @param y1 y coordinate of first vertex
	 * @param x2 x coordinate of second vertex
	 * @param y2 y coordinate of second vertex
	 * @param x3 x coordinate of last vertex
	 * @param y3 y coordinate of last vertex
	 */
	@JavascriptInterface public void drawFilledTriangle(float x1, float y1, float x2, float y2, float x3, float y3) {
		if ((canvas == null) || abort) {
			return;
		}

		try {
			drawPath.rewind();

			drawPath.moveTo(x1, y1);
			// the vertices are added in a consistent orientation
			if (((y2 - y1) * (x3 - x2) - (x2 - x1) * (y3 - y2)) >= 0) {
				drawPath.lineTo(x2, y2);
				drawPath.lineTo(x3, y3);
			} else {
				drawPath.lineTo(x3, y3);
				drawPath.lineTo(x2, y2);
			}
			drawPath.close();

			color.setStyle(Paint.Style.FILL);
			canvas.drawPath(drawPath, color);
			color.setStyle(Paint.Style.STROKE);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Draws a quadrangle. The quadrangle has no interior. Its contour color is the current color.
	 *
	 * @param x1 x coordinate of the first point
	 * @param y1 y coordinate of the first point
	 * @param x2 x coordinate of the second point
	 * @param y2 y coordinate of the second point
	 * @param x3 x coordinate of the third point
	 * @param y3 y coordinate of the third point
	 * @param x4 x coordinate of the fourth point
	 * @param y4 y coordinate of the fourth point
	 */
	@JavascriptInterface public void drawQuadrangle(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
		if ((canvas == null) || abort) {
			return;
		}

		try {
			drawPath.rewind();

			drawPath.moveTo(x1, y1);
			drawPath.lineTo(x2, y2);
			drawPath.lineTo(x3, y3);
			drawPath.lineTo(x4, y4);
			drawPath.close();

			canvas.drawPath(drawPath, color);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Draws a filled quadrangle. The interior is set to the current color. The quadrangle has no contour.
	 *
	 * @param x1 x coordinate of first vertex
	 * @param y1 y coordinate of first vertex
	 * @param x2 x coordinate of second vertex
	 * @param y2 y coordinate of second vertex
	 * @param x3 x coordinate of third vertex
	 * @param y3 y coordinate of third vertex
	 * @param x4 x coordinate of fourth vertex
	 * @param y4 y coordinate of fourth vertex
	 */
	@JavascriptInterface public void drawFilledQuadrangle(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
		if ((canvas == null) || abort) {
			return;
		}

		try {
			drawPath.rewind();

			drawPath.moveTo(x1, y1);
			// the vertices are added in a consistent orientation
			if (((y2 - y1) * (x3 - x2) - (x2 - x1) * (y3 - y2)) >= 0) {
				drawPath.lineTo(x2, y2);
				drawPath.lineTo(x3, y3);
				drawPath.lineTo(x4, y4);
			} else {
				drawPath.lineTo(x4, y4);
				drawPath.lineTo(x3, y3);
				drawPath.lineTo(x2, y2);
			}

			drawPath.close();

			color.setStyle(Paint.Style.FILL);
			canvas.drawPath(drawPath, color);
			color.setStyle(Paint.Style.STROKE);
		} catch (Exception | Error e) {
			// ignore
		}
	}


// text:
	/**
	 * Returns the font family used for drawing text. Return values are: 0 (SansSerif), 1 (Serif), 2 (Monospace).
	 *
	 * @return text font (0, 1, 2)
	 */
	@JavascriptInterface public int getTextFamily() {
		try {
			// Typefaces other than the three known families report as 0.
			if (tf.equals(Typeface.SANS_SERIF)) {
				return 0;
			} else if (tf.equals(Typeface.SERIF)) {
				return 1;
			} else if (tf.equals(Typeface.MONOSPACE)) {
				return 2;
			} else {
				return 0;
			}
		} catch (Exception | Error e) {
			return 0;
		}
	}

	/**
	 * Sets the font family used for drawing text. Only values 0 (SansSerif), 1 (Serif), 2 (Monospace) are used.
	 *
	 * @param family text font (0, 1, 2)
	 */
	@JavascriptInterface public void setTextFamily(int family) {
		if (abort) {
			return;
		}

		if ((family == 0) || (family == 1) || (family == 2)) {
			try {
				switch (family) {
					case 0:
						tf = Typeface.SANS_SERIF;
						break;
					case 1:
						tf = Typeface.SERIF;
						break;
					case 2:
						tf = Typeface.MONOSPACE;
						break;
				}

				// A family change resets bold, italic and underline, because the style has to be
				// rebuilt for the new family.
				ts = Typeface.NORMAL;
				tii = false;
				tu = false;

				color.setTypeface(Typeface.create(tf, Typeface.NORMAL));
				color.setTextSkewX(0.0f);
				color.setUnderlineText(false);
			} catch (Exception | Error e) {
				// ignore
			}
		}
	}

	/**
	 * Returns italic text style used for drawing text.
	 *
	 * @return italic selected
	 */
	@JavascriptInterface public boolean getTextItalic() {
		try {
			// Italic is either a real italic style or a simulated slant (tii) on top of NORMAL or
			// BOLD.
			return ((ts == Typeface.ITALIC) || ((ts == Typeface.NORMAL) && tii) || (ts == Typeface.BOLD_ITALIC) || ((ts == Typeface.BOLD) && tii));
		} catch (Exception | Error e) {
			return false;
		}
	}

	/**
	 * Returns bold text style used for drawing text.
	 *
	 * @return bold selected
	 */
	@JavascriptInterface public boolean getTextBold() {
		try {
			// Value 3 is the style checked here alongside BOLD_ITALIC and BOLD.
			return ((ts == Typeface.BOLD_ITALIC) || (ts == Typeface.BOLD) || (ts == 3));
		} catch (Exception | Error e) {
			return false;
		}
	}

	/**
	 * Returns underline text style used for drawing text.
	 *
	 * @return underline selected
	 */
	@JavascriptInterface public boolean getTextUnderline() {
		try {
			return tu;
		} catch (Exception | Error e) {
			return false;
		}
	}

	/**
	 * Sets the italic style for drawing text. Sans serif and monospace fonts are slanted by skewing.
	 *
	 * @param italic italic selected
	 */
	@JavascriptInterface public void setTextItalic(boolean italic) {
		if (abort) {
			return;
		}

		try {
			if (italic) {
				if ((ts == Typeface.BOLD) || (ts == Typeface.BOLD_ITALIC)) {
					// Sans serif and monospace get italic by skewing (tii), while other families
					// use the real italic style.
					if (tf.equals(Typeface.SANS_SERIF) || tf.equals(Typeface.MONOSPACE)) {
						ts = Typeface.BOLD;
						tii = true;
					} else {
						ts = Typeface.BOLD_ITALIC;
						tii = false;
					}
				} else {
					if (tf.equals(Typeface.SANS_SERIF) || tf.equals(Typeface.MONOSPACE)) {
						ts = Typeface.NORMAL;
						tii = true;
					} else {
						ts = Typeface.ITALIC;
						tii = false;
					}
				}
			} else {
				if ((ts == Typeface.BOLD) || (ts == Typeface.BOLD_ITALIC)) {
					ts = Typeface.BOLD;
					tii = false;
				} else {
					ts = Typeface.NORMAL;
					tii = false;
				}
			}

			color.setTypeface(Typeface.create(tf, ts));
			// A skew of -0.25 slants the glyphs to the right, imitating italic.
			color.setTextSkewX(tii ? -0.25f : 0.0f);
			color.setUnderlineText(tu);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Sets the bold style for drawing text.
	 *
	 * @param bold bold selected
	 */
	@JavascriptInterface public void setTextBold(boolean bold) {
		if (abort) {
			return;
		}

		try {
			// This decides whether italic is on at present, whether real or skewed, so that
			// toggling bold keeps it.
			if ((ts == Typeface.BOLD_ITALIC) || ((ts == Typeface.NORMAL) && tii) || (ts == Typeface.ITALIC) || ((ts == 3) || ((ts == 1) && tii))) {
				if (bold) {
					if (tf.equals(Typeface.SANS_SERIF) || tf.equals(Typeface.MONOSPACE)) {
						ts = 1;
						tii = true;
					} else {
						ts = 3;
						tii = false;
					}
				} else {
					if (tf.equals(Typeface.SANS_SERIF) || tf.equals(Typeface.MONOSPACE)) {
						ts = 0;
						tii = true;
					} else {
						ts = 2;
						tii = false;
					}
				}
			} else {
				if (bold) {
					ts = Typeface.BOLD;
					tii = false;
				} else {
					ts = Typeface.NORMAL;
					tii = false;
				}
			}
			color.setTypeface(Typeface.create(tf, ts));
			color.setTextSkewX(tii ? -0.25f : 0.0f);
			color.setUnderlineText(tu);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Sets text style (italic and bold) for drawing text. If both <code>bold</code> and <code>italic</code> are <code>true</code>, uses bold + italic style.
	 *
	 * @param italic italic selected
	 * @param bold   bold selected
	 */
	@JavascriptInterface public void setTextStyle(boolean italic, boolean bold) {
		if (abort) {
			return;
		}

		try {
			if (italic) {
				if (bold) {
					if (tf.equals(Typeface.SANS_SERIF) || tf.equals(Typeface.MONOSPACE)) {
						ts = Typeface.BOLD;
						tii = true;
					} else {
						ts = 3;
						tii = false;
					}
				} else {
					if (tf.equals(Typeface.SANS_SERIF) || tf.equals(Typeface.MONOSPACE)) {
						ts = Typeface.NORMAL;
						tii = true;
					} else {
						ts = Typeface.ITALIC;
						tii = false;
					}
				}
			} else {
				if (bold) {
					ts = Typeface.BOLD;
					tii = false;
				} else {
					ts = Typeface.NORMAL;
					tii = false;
				}
			}
			color.setTypeface(Typeface.create(tf, ts));
			color.setTextSkewX(tii ? -0.25f : 0.0f);
			color.setUnderlineText(tu);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Sets the underline style for drawing text.
	 *
	 * @param underline underline selected
	 */
	@JavascriptInterface public void setTextUnderline(boolean underline) {
		if (abort) {
			return;
		}

		try {
			tu = underline;
			color.setUnderlineText(tu);
		} catch (Exception | Error e) {
			// ignore
		}
	}

	/**
	 * Returns the text size. If no surface exists, returns 1 (default) (e.g. canvas is not set).
	 *
	 * @return text size
	 */
	@JavascriptInterface public float getTextSize() {
		try {
			return color.getTextSize();
		} catch (Exception | Error e) {
			return 1.0f;
		}
	}

	/**
	 * Sets the text size.
	 *
	 * @param size text size
	 */
	@JavascriptInterface public void setTextSize(float size) {
		if (abort) {
			return;
		}

		if (size > 0) {
			try {
				color.setTextSize(size);
			} catch (Exception | Error e) {
				// ignore
			}
		}
	}

	/**
	 * Returns the text alignment used for drawing text. Return values are: -1 (right align), 0 (center align), 1 (left align).
	 *
	 * @return text alignment (-1, 0, 1)
	 */
	@JavascriptInterface public int getTextAlign() {
		try {
			switch (color.getTextAlign()) {
				case RIGHT:
					return -1;
				case CENTER:
					return 0;
				default:
					return 1;
			}
		} catch (Exception | Error e) {
			return 1;
		}
	}

	/**
	 * Sets the text alignment used for drawing text. Only values -1 (right align), 0 (center align), 1 (left align) are used. The default
	 * alignment is left.
	 *
	 * @param align text alignment (-1, 0, 1)
	 */
	@JavascriptInterface public void setTextAlign(int align) {
		if (abort) {
			return;
		}

		if ((align == -1) || (align == 0) || (align == 1)) {
			try {
				switch (align) {
					case -1:
						color.setTextAlign(Align.RIGHT);
						break;
					case 0:
						color.setTextAlign(Align.CENTER);
						break;
					case 1:
						color.setTextAlign(Align.LEFT);
						break;
				}
			} catch (Exception | Error e) {
				// ignore
			}
		}
	}

	/**
	 * Returns the width of a text. If aborted or the text is null, returns 0.
	 *
	 * @param text text to measure
	 * @return text width
	 */
	@JavascriptInterface public float getTextWidth(String text) {
		// Measuring returns 0 once aborted, unlike the other getters.
		if (abort || (text == null)) {
			return 0.0f;
		}

		try {
			return color.measureText(text);
		} catch (Exception | Error e) {
			// ignore
		}
		return 0;
	}

	/**
	 * Draws a text at the given baseline position. The color is the current color and the font family, size and style are the current
	 * text properties.
	 *
	 * @param text text to draw
	 * @param x    x coordinate
	 * @param y    y coordinate of the baseline
	 */
	@JavascriptInterface public void drawText(String text, float x, float y) {
		if ((canvas == null) || abort || (text == null)) {
			return;
		}

		try {
			color.setStyle(Paint.Style.FILL);
			canvas.drawText(text, x, y, color);
			color.setStyle(Paint.Style.STROKE);
		} catch (Exception | Error e) {
			// ignore
		}
	}


// standard patterns:
	private void drawRuledPatternInternal(float w, float h, float g, float sw0, boolean margin) {
		// The public entry points check these ranges too. This check repeats them for the internal
		// callers.
		if ((canvas == null) || abort || (g < 0) || (g > 12) || (sw0 <= 0)) {
			return;
		}

		float i;
		float f, leftMargin, rightMargin;
		float y1, y2, y3;

		// Line spacing grows with density: g = 0 gives w/150, and each step adds w/25. For w =
		// 1500 and g = 1, f = 10 + 60 = 70.
		f = w / 150.0f + w / 25.0f * g;	// distance between lines

		// Locale.ENGLISH keeps the page number in ASCII digits whatever the device locale is.
		String page1String = String.format(Locale.ENGLISH, standardPatternPageString, page);
		standardColor.setTextSize(w / 50.0f);
		Paint.FontMetrics standardColorFontMetrics = standardColor.getFontMetrics();
		float page1Width = standardColor.measureText(page1String);
		// The margin is 2% of the shorter side. y1 ends the top page-label band, and y2 to y3 is
		// the bottom band.
		if ((w / h) < 1.0f) {
			leftMargin = 0.02f * w;
			rightMargin = leftMargin + 1.1f * page1Width;
			y1 = leftMargin + standardColorFontMetrics.descent - standardColorFontMetrics.ascent;
			y2 = h - leftMargin + standardColorFontMetrics.ascent;
			y3 = h - leftMargin + standardColorFontMetrics.descent;
		} else {
			leftMargin = 0.02f * h;
			rightMargin = leftMargin + 1.1f * page1Width;
			y1 = leftMargin + standardColorFontMetrics.descent - standardColorFontMetrics.ascent;
			y2 = h - leftMargin + standardColorFontMetrics.ascent;
			y3 = h - leftMargin + standardColorFontMetrics.descent;
		}

		standardColor.setStrokeWidth(sw0);

		// The first line starts half a spacing from the top, so the lines are centred between the
		// edges.
		for (i = f / 2.0f; i < h; i += f) {
			// With a margin, lines that cross a label band leave a gap between leftMargin and
			// rightMargin for the page number.
			if (margin && (((i >= leftMargin) && (i <= y1)) || ((i >= y2) && (i <= y3)))) {
				canvas.drawLine(1, i, leftMargin, i, standardColor);
				canvas.drawLine(rightMargin, i, w - 1, i, standardColor);
			} else {
				canvas.drawLine(1, i, w - 1, i, standardColor);
			}
		}
		// The standard stroke width is restored so later pattern calls start from 1.
		standardColor.setStrokeWidth(1.0f);

		if (margin) {
			standardColor.setStyle(Paint.Style.FILL);
			// The page label is drawn at both the top and the bottom margin. The 0.1 factor lifts
			// it slightly off the band edge.
			canvas.drawText(page1String, leftMargin + 0.05f * page1Width,
			                leftMargin - standardColorFontMetrics.ascent - (standardColorFontMetrics.descent - standardColorFontMetrics.ascent)
			                * 0.1f, standardColor);
			canvas.drawText(page1String, leftMargin + 0.05f * page1Width,
			                h - leftMargin - (standardColorFontMetrics.descent - standardColorFontMetrics.ascent) * 0.1f, standardColor);
			standardColor.setStyle(Paint.Style.STROKE);
		}
	}

	/**
	 * Standard ruled pattern in the standard color. Outside paper pattern mode, does nothing.
	 *
	 * @param g       density from 0 to 12
	 * @param sw0     line width in pixels
	 * @param margin  whether margin is displayed
	 */
	@JavascriptInterface public void drawRuledPattern(float g, float sw0, boolean margin) {
		if ((canvasMode == CanvasMode.PaperPattern) && (canvas != null) && !abort && (g >= 0) && (g <= 12) && (sw0 > 0)) {
			drawRuledPatternInternal(width, height, g, sw0, margin);
		}
	}

	/**
	 * Standard ruled pattern in the standard color. Outside paper pattern mode, does nothing.
	 *
	 * @param g      density from 0 to 12
	 * @param margin whether margin is displayed
	 */
	@JavascriptInterface public void drawRuledPattern(float g, boolean margin) {
		if ((canvasMode == CanvasMode.PaperPattern) && (canvas != null) && !abort && (g >= 0) && (g <= 12)) {
			drawRuledPatternInternal(width, height, g, 1.0f, margin);
		}
	}

	/**
	 * Standard ruled pattern in rectangle. Outside paper pattern mode, does nothing.
	 *
	 * @param g       density from 0 to 12
	 * @param sw0     line width in pixels
	 * @param xa      left x-coordinate
	 * @param ya      top y-coordinate
	 * @param xb      right x-coordinate
	 * @param yb      bottom y-coordinate
	 * @param margin  whether margin is displayed
	 */
	@JavascriptInterface public void drawRuledPattern(float g, float sw0, float xa, float ya, float xb, float yb, boolean margin) {
		if ((canvasMode != CanvasMode.PaperPattern) || (canvas == null) || abort || (g < 0) || (g > 12) || (sw0 <= 0) || (xa < 0) || (xa >= xb)
		    || (xb > width) || (ya < 0) || (ya >= yb) || (yb > height)) {
			return;
		}

		// The clip is limited to the call, and restore undoes it. The pattern is still laid out
		// over the full width and height, so clipped pieces line up with a full-page pattern.
		canvas.save();

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);
		drawRuledPatternInternal(width, height, g, sw0, margin);

		canvas.restore();
	}

	/**
	 * Standard ruled pattern in rectangle. Outside paper pattern mode, does nothing.
	 *
	 * @param g      density from 0 to 12
	 * @param xa     left x-coordinate
	 * @param ya     top y-coordinate
	 * @param xb     right x-coordinate
	 * @param yb     bottom y-coordinate
	 * @param margin whether margin is displayed
	 */
	@JavascriptInterface public void drawRuledPattern(float g, float xa, float ya, float xb, float yb, boolean margin) {
		if ((canvasMode != CanvasMode.PaperPattern) || (canvas == null) || abort || (g < 0) || (g > 12) || (xa < 0) || (xa >= xb) || (xb > width)
		    || (ya < 0) || (ya >= yb) || (yb > height)) {
			return;
		}

		canvas.save();

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);
		drawRuledPatternInternal(width, height, g, 1.0f, margin);

		canvas.restore();
	}

	/**
	 * Ruled pattern in rectangle in the current color and stroke width, without margin.
	 *
	 * @param g  density from 0 to 12
	 * @param xa left x-coordinate
	 * @param ya top y-coordinate
	 * @param xb right x-coordinate
	 * @param yb bottom y-coordinate
	 */
	@JavascriptInterface public void drawRuledPattern(float g, float xa, float ya, float xb, float yb) {
		// This variant has no mode check, so drawing tools can also use it.
		if ((canvas == null) || abort || (g < 0) || (g > 12) || (xa < 0) || (xa >= xb) || (xb > width) || (ya < 0) || (ya >= yb) || (yb > height)) {
			return;
		}

		canvas.save();

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);

		// the standard color is temporarily replaced by the current color
		Paint savedStandardColor = new Paint(standardColor);
		standardColor.set(color);
		drawRuledPatternInternal(width, height, g, sw, false);
		standardColor.set(savedStandardColor);

		canvas.restore();
	}

	/**
	 * Standard ruled pattern in a translated area. Outside paper pattern mode, does nothing.
	 *
	 * @param orig_x     left x-coordinate of the area in terms of the canvas
	 * @param orig_y     top y-coordinate of the area in terms of the canvas
	 * @param delta_x    width of the area, must be positive
	 * @param delta_y    height of the area, must be positive
	 * @param g          density from 0 to 12
	 * @param sw0        width
	 * @param xa         left x-coordinate of the clip in terms of the area
	 * @param ya         top y-coordinate of the clip in terms of the area
	 * @param xb         right x-coordinate of the clip in terms of the area
	 * @param yb         bottom y-coordinate of the clip in terms of the area
	 * @param margin     whether margin is displayed
	 */
	@JavascriptInterface public void drawRuledPattern(float orig_x, float orig_y, float delta_x, float delta_y, float g, float sw0, float xa, float ya,
	                                                  float xb, float yb, boolean margin) {
		if (((canvasMode != CanvasMode.PaperPattern) || (canvas == null) || abort) || ((delta_x <= 0) || (delta_y <= 0) || (g < 0) || (g > 12) ||
		                                                                                (sw0 <= 0) || (xa < 0) || (xa >= xb) || (xb > delta_x) ||
		                                                                                (ya < 0) || (ya >= yb) || (yb > delta_y))) {
			return;
		}

		canvas.save();

		// The area's origin becomes (0,0), and the pattern is laid out over delta_x by delta_y
		// instead of the page.
		canvas.translate(orig_x, orig_y);
		canvas.clipRect(0, 0, delta_x, delta_y);

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);

		drawRuledPatternInternal(delta_x, delta_y, g, sw0, margin);

		canvas.restore();
	}

	/**
	 * Standard ruled pattern in a translated area. Outside paper pattern mode, does nothing.
	 *
	 * @param orig_x     left x-coordinate of the area in terms of the canvas
	 * @param orig_y     top y-coordinate of the area in terms of the canvas
	 * @param delta_x    width of the area, must be positive
	 * @param delta_y    height of the area, must be positive
	 * @param g          density from 0 to 12
	 * @param xa         left x-coordinate of the clip in terms of the area
	 * @param ya         top y-coordinate of the clip in terms of the area
	 * @param xb         right x-coordinate of the clip in terms of the area
	 * @param yb         bottom y-coordinate of the clip in terms of the area
	 * @param margin     whether margin is displayed
	 */
	@JavascriptInterface public void drawRuledPattern(float orig_x, float orig_y, float delta_x, float delta_y, float g,
	                                                  float xa, float ya, float xb, float yb, boolean margin) {
		if (((canvasMode != CanvasMode.PaperPattern) || (canvas == null) || abort) || ((delta_x <= 0) || (delta_y <= 0) || (g < 0) || (g > 12) ||
		                                                                                (xa < 0) || (xa >= xb) || (xb > delta_x) || (ya < 0) ||
		                                                                                (ya >= yb) || (yb > delta_y))) {
			return;
		}

		canvas.save();

		canvas.translate(orig_x, orig_y);
		canvas.clipRect(0, 0, delta_x, delta_y);

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);

		drawRuledPatternInternal(delta_x, delta_y, g, 1.0f, margin);

		canvas.restore();
	}

	/**
	 * Ruled pattern in a translated area in the current color and stroke width, without margin.
	 *
	 * @param orig_x     left x-coordinate of the area in terms of the canvas
	 * @param orig_y     top y-coordinate of the area in terms of the canvas
	 * @param delta_x    width of the area, must be positive
	 * @param delta_y    height of the area, must be positive
	 * @param g          density from 0 to 12
	 * @param xa         left x-coordinate of the clip in terms of the area
	 * @param ya         top y-coordinate of the clip in terms of the area
	 * @param xb         right x-coordinate of the clip in terms of the area
	 * @param yb         bottom y-coordinate of the clip in terms of the area
	 */
	@JavascriptInterface public void drawRuledPattern(float orig_x, float orig_y, float delta_x, float delta_y, float g,
	                                                  float xa, float ya, float xb, float yb) {
		if ((canvas == null) || abort || (delta_x <= 0) || (delta_y <= 0) || (g < 0) || (g > 12) || (xa < 0) || (xa >= xb) || (xb > delta_x) ||
		    (ya < 0) || (ya >= yb) || (yb > delta_y)) {
			return;
		}

		canvas.save();

		canvas.translate(orig_x, orig_y);
		canvas.clipRect(0, 0, delta_x, delta_y);

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);

		// the standard color is temporarily replaced by the current color
		Paint savedStandardColor = new Paint(standardColor);
		standardColor.set(color);
		drawRuledPatternInternal(delta_x, delta_y, g, sw, false);
		standardColor.set(savedStandardColor);

		canvas.restore();
	}

	private void drawCheckeredPatternInternal(float w, float h, float g, float sw0, boolean margin) {
		if ((canvas == null) || abort || (g < 0) || (g > 12) || (sw0 <= 0)) {
			return;
		}

		float i;
		float f, leftMargin, rightMargin;
		float y1, y2, y3;

		f = w / 150.0f + w / 25.0f * g;	// distance between lines

		String page1String = String.format(Locale.ENGLISH, standardPatternPageString, page);
		standardColor.setTextSize(w / 50.0f);
		Paint.FontMetrics standardColorFontMetrics = standardColor.getFontMetrics();
		float page1Width = standardColor.measureText(page1String);
		if ((w / h) < 1.0f) {
			leftMargin = 0.02f * w;
			rightMargin = leftMargin + 1.1f * page1Width;
			y1 = leftMargin + standardColorFontMetrics.descent - standardColorFontMetrics.ascent;
			y2 = h - leftMargin + standardColorFontMetrics.ascent;
			y3 = h - leftMargin + standardColorFontMetrics.descent;
		} else {
			leftMargin = 0.02f * h;
			rightMargin = leftMargin + 1.1f * page1Width;
			y1 = leftMargin + standardColorFontMetrics.descent - standardColorFontMetrics.ascent;
			y2 = h - leftMargin + standardColorFontMetrics.ascent;
			y3 = h - leftMargin + standardColorFontMetrics.descent;
		}

		standardColor.setStrokeWidth(sw0);

		for (i = f / 2.0f; i < h; i += f) {
			// The vertical lines below are handled the same way. Columns inside the label's width
			// skip the two label bands.
			if (margin && (((i >= leftMargin) && (i <= y1)) || (i >= y2) && (i <= y3))) {
				canvas.drawLine(1, i, leftMargin, i, standardColor);
				canvas.drawLine(rightMargin, i, w - 1, i, standardColor);
			} else {
				canvas.drawLine(1, i, w - 1, i, standardColor);
			}
		}
		for (i = f / 2.0f; i < w; i += f) {
			if (margin && (i >= leftMargin) && (i <= rightMargin)) {
				canvas.drawLine(i, 1, i, leftMargin, standardColor);
				canvas.drawLine(i, y1, i, y2, standardColor);
				canvas.drawLine(i, y3, i, h - 1, standardColor);
			} else {
				canvas.drawLine(i, 1, i, h - 1, standardColor);
			}
		}
		standardColor.setStrokeWidth(1.0f);

		if (margin) {
			standardColor.setStyle(Paint.Style.FILL);
			canvas.drawText(page1String, leftMargin + 0.05f * page1Width,
			                leftMargin - standardColorFontMetrics.ascent - (standardColorFontMetrics.descent - standardColorFontMetrics.ascent)
			                * 0.1f, standardColor);
			canvas.drawText(page1String, leftMargin + 0.05f * page1Width,
			                h - leftMargin - (standardColorFontMetrics.descent - standardColorFontMetrics.ascent) * 0.1f, standardColor);
			standardColor.setStyle(Paint.Style.STROKE);
		}
	}

	/**
	 * Standard checkered pattern in the standard color. Outside paper pattern mode, does nothing.
	 *
	 * @param g       density from 0 to 12
	 * @param sw0     line width in pixels
	 * @param margin  whether margin is displayed
	 */
	@JavascriptInterface public void drawCheckeredPattern(float g, float sw0, boolean margin) {
		if ((canvasMode == CanvasMode.PaperPattern) && (canvas != null) && !abort && (g >= 0) && (g <= 12) && (sw0 > 0)) {
			drawCheckeredPatternInternal(width, height, g, sw0, margin);
		}
	}

	/**
	 * Standard checkered pattern in the standard color. Outside paper pattern mode, does nothing.
	 *
	 * @param g      density from 0 to 12
	 * @param margin whether margin is displayed
	 */
	@JavascriptInterface public void drawCheckeredPattern(float g, boolean margin) {
		if ((canvasMode == CanvasMode.PaperPattern) && (canvas != null) && !abort && (g >= 0) && (g <= 12)) {
			drawCheckeredPatternInternal(width, height, g, 1.0f, margin);
		}
	}

	/**
	 * Standard checkered pattern in rectangle. Outside paper pattern mode, does nothing.
	 *
	 * @param g       density from 0 to 12
	 * @param sw0     line width in pixels
	 * @param xa      left x-coordinate
	 * @param ya      top y-coordinate
	 * @param xb      right x-coordinate
	 * @param yb      bottom y-coordinate
	 * @param margin  whether margin is displayed
	 */
	@JavascriptInterface public void drawCheckeredPattern(float g, float sw0, float xa, float ya, float xb, float yb, boolean margin) {
		if ((canvasMode != CanvasMode.PaperPattern) || (canvas == null) || abort || (g < 0) || (g > 12) || (sw0 <= 0) || (xa < 0) || (xa >= xb)
		    || (xb > width) || (ya < 0) || (ya >= yb) || (yb > height)) {
			return;
		}

		canvas.save();

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);
		drawCheckeredPatternInternal(width, height, g, sw0, margin);

		canvas.restore();
	}

	/**
	 * Standard checkered pattern in rectangle. Outside paper pattern mode, does nothing.
	 *
	 * @param g      density from 0 to 12
	 * @param xa     left x-coordinate
	 * @param ya     top y-coordinate
	 * @param xb     right x-coordinate
	 * @param yb     bottom y-coordinate
	 * @param margin whether margin is displayed
	 */
	@JavascriptInterface public void drawCheckeredPattern(float g, float xa, float ya, float xb, float yb, boolean margin) {
		if ((canvasMode != CanvasMode.PaperPattern) || (canvas == null) || abort || (g < 0) || (g > 12) || (xa < 0) || (xa >= xb) || (xb > width)
		    || (ya < 0) || (ya >= yb) || (yb > height)) {
			return;
		}

		canvas.save();

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);
		drawCheckeredPatternInternal(width, height, g, 1.0f, margin);

		canvas.restore();
	}

	/**
	 * Checkered pattern in rectangle in the current color and stroke width, without margin.
	 *
	 * @param g  density from 0 to 12
	 * @param xa left x-coordinate
	 * @param ya top y-coordinate
	 * @param xb right x-coordinate
	 * @param yb bottom y-coordinate
	 */
	@JavascriptInterface public void drawCheckeredPattern(float g, float xa, float ya, float xb, float yb) {
		if ((canvas == null) || abort || (g < 0) || (g > 12) || (xa < 0) || (xa >= xb) || (xb > width) || (ya < 0) || (ya >= yb) || (yb > height)) {
			return;
		}

		canvas.save();

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);

		// the standard color is temporarily replaced by the current color
		Paint savedStandardColor = new Paint(standardColor);
		standardColor.set(color);
		drawCheckeredPatternInternal(width, height, g, sw, false);
		standardColor.set(savedStandardColor);

		canvas.restore();
	}

	/**
	 * Standard checkered pattern in a translated area. Outside paper pattern mode, does nothing.
	 *
	 * @param orig_x     left x-coordinate of the area in terms of the canvas
	 * @param orig_y     top y-coordinate of the area in terms of the canvas
	 * @param delta_x    width of the area, must be positive
	 * @param delta_y    height of the area, must be positive
	 * @param g          density from 0 to 12
	 * @param sw0        width
	 * @param xa         left x-coordinate of the clip in terms of the area
	 * @param ya         top y-coordinate of the clip in terms of the area
	 * @param xb         right x-coordinate of the clip in terms of the area
	 * @param yb         bottom y-coordinate of the clip in terms of the area
	 * @param margin     whether margin is displayed
	 */
	@JavascriptInterface public void drawCheckeredPattern(float orig_x, float orig_y, float delta_x, float delta_y, float g,
	                                                      float sw0, float xa, float ya, float xb, float yb, boolean margin) {
		if (((canvasMode != CanvasMode.PaperPattern) || (canvas == null) || abort) || ((delta_x <= 0) || (delta_y <= 0) || (g < 0) || (g > 12) ||
		                                                                                (sw0 <= 0) || (xa < 0) || (xa >= xb) || (xb > delta_x) ||
		                                                                                (ya < 0) || (ya >= yb) || (yb > delta_y))) {
			return;
		}

		canvas.save();

		canvas.translate(orig_x, orig_y);
		canvas.clipRect(0, 0, delta_x, delta_y);

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);

		drawCheckeredPatternInternal(delta_x, delta_y, g, sw0, margin);

		canvas.restore();
	}

	/**
	 * Standard checkered pattern in a translated area. Outside paper pattern mode, does nothing.
	 *
	 * @param orig_x     left x-coordinate of the area in terms of the canvas
	 * @param orig_y     top y-coordinate of the area in terms of the canvas
	 * @param delta_x    width of the area, must be positive
	 * @param delta_y    height of the area, must be positive
	 * @param g          density from 0 to 12
	 * @param xa         left x-coordinate of the clip in terms of the area
	 * @param ya         top y-coordinate of the clip in terms of the area
	 * @param xb         right x-coordinate of the clip in terms of the area
	 * @param yb         bottom y-coordinate of the clip in terms of the area
	 * @param margin     whether margin is displayed
	 */
	@JavascriptInterface public void drawCheckeredPattern(float orig_x, float orig_y, float delta_x, float delta_y,
	                                                      float g, float xa, float ya, float xb, float yb, boolean margin) {
		if (((canvasMode != CanvasMode.PaperPattern) || (canvas == null) || abort) || ((delta_x <= 0) || (delta_y <= 0) || (g < 0) || (g > 12) ||
		                                                                                (xa < 0) || (xa >= xb) || (xb > delta_x) || (ya < 0) ||
		                                                                                (ya >= yb) || (yb > delta_y))) {
			return;
		}

		canvas.save();

		canvas.translate(orig_x, orig_y);
		canvas.clipRect(0, 0, delta_x, delta_y);

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);

		drawCheckeredPatternInternal(delta_x, delta_y, g, 1.0f, margin);

		canvas.restore();
	}

	/**
	 * Checkered pattern in a translated area in the current color and stroke width, without margin.
	 *
	 * @param orig_x     left x-coordinate of the area in terms of the canvas
	 * @param orig_y     top y-coordinate of the area in terms of the canvas
	 * @param delta_x    width of the area, must be positive
	 * @param delta_y    height of the area, must be positive
	 * @param g          density from 0 to 12
	 * @param xa         left x-coordinate of the clip in terms of the area
	 * @param ya         top y-coordinate of the clip in terms of the area
	 * @param xb         right x-coordinate of the clip in terms of the area
	 * @param yb         bottom y-coordinate of the clip in terms of the area
	 */
	@JavascriptInterface public void drawCheckeredPattern(float orig_x, float orig_y, float delta_x, float delta_y,
	                                                      float g, float xa, float ya, float xb, float yb) {
		if ((canvas == null) || abort || (delta_x <= 0) || (delta_y <= 0) || (g < 0) || (g > 12) || (xa < 0) || (xa >= xb) ||
		    (xb > delta_x) || (ya < 0) || (ya >= yb) || (yb > delta_y)) {
			return;
		}

		canvas.save();

		canvas.translate(orig_x, orig_y);
		canvas.clipRect(0, 0, delta_x, delta_y);

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);

		// the standard color is temporarily replaced by the current color
		Paint saved_standardColor = new Paint(standardColor);
		standardColor.set(color);
		drawCheckeredPatternInternal(delta_x, delta_y, g, sw, false);
		standardColor.set(saved_standardColor);

		canvas.restore();
	}

	private void drawRectanglePatternInternal(float w, float h, float g1, float g2, float sw0, boolean margin) {
		if ((canvas == null) || abort || (g1 < 0) || (g1 > 12) || (g2 < 0) || (g2 > 12) || (sw0 <= 0)) {
			return;
		}

		float i;
		float f1, f2, leftMargin, rightMargin;
		float y1, y2, y3;

		f1 = w / 150.0f + w / 25.0f * g1;	// distance between lines
		// f1 spaces the horizontal lines and f2 the vertical ones. Both are derived from the
		// width.
		f2 = w / 150.0f + w / 25.0f * g2;	// distance between columns

		String page1String = String.format(Locale.ENGLISH, standardPatternPageString, page);
		standardColor.setTextSize(w / 50.0f);
		Paint.FontMetrics standardColorFontMetrics = standardColor.getFontMetrics();
		float page1Width = standardColor.measureText(page1String);
		if ((w / h) < 1.0f) {
			leftMargin = 0.02f * w;
			rightMargin = leftMargin + 1.1f * page1Width;
			y1 = leftMargin + standardColorFontMetrics.descent - standardColorFontMetrics.ascent;
			y2 = h - leftMargin + standardColorFontMetrics.ascent;
			y3 = h - leftMargin + standardColorFontMetrics.descent;
		} else {
			leftMargin = 0.02f * h;
			rightMargin = leftMargin + 1.1f * page1Width;
			y1 = leftMargin + standardColorFontMetrics.descent - standardColorFontMetrics.ascent;
			y2 = h - leftMargin + standardColorFontMetrics.ascent;
			y3 = h - leftMargin + standardColorFontMetrics.descent;
		}

		standardColor.setStrokeWidth(sw0);

		for (i = f1 / 2.0f; i < h; i += f1) {
			if (margin && (((i >= leftMargin) && (i <= y1)) || ((i >= y2) && (i <= y3)))) {
				canvas.drawLine(1, i, leftMargin, i, standardColor);
				canvas.drawLine(rightMargin, i, w - 1, i, standardColor);
			} else {
				canvas.drawLine(1, i, w - 1, i, standardColor);
			}
		}
		for (i = f2 / 2.0f; i < w; i += f2) {
			if (margin && (i >= leftMargin) && (i <= rightMargin)) {
				canvas.drawLine(i, 1, i, leftMargin, standardColor);
				canvas.drawLine(i, y1, i, y2, standardColor);
				canvas.drawLine(i, y3, i, h - 1, standardColor);
			} else {
				canvas.drawLine(i, 1, i, h - 1, standardColor);
			}
		}
		standardColor.setStrokeWidth(1.0f);

		if (margin) {
			standardColor.setStyle(Paint.Style.FILL);
			canvas.drawText(page1String, leftMargin + 0.05f * page1Width,
			                leftMargin - standardColorFontMetrics.ascent - (standardColorFontMetrics.descent - standardColorFontMetrics.ascent)
			                * 0.1f, standardColor);
			canvas.drawText(page1String, leftMargin + 0.05f * page1Width,
			                h - leftMargin - (standardColorFontMetrics.descent - standardColorFontMetrics.ascent) * 0.1f, standardColor);
			standardColor.setStyle(Paint.Style.STROKE);
		}
	}

	/**
	 * Standard rectangle pattern in the standard color. Outside paper pattern mode, does nothing.
	 *
	 * @param g1      density from 0 to 12 along y axes
	 * @param g2      density from 0 to 12 along x axes
	 * @param sw0     line width in pixels
	 * @param margin  whether margin is displayed
	 */
	@JavascriptInterface public void drawRectanglePattern(float g1, float g2, float sw0, boolean margin) {
		if ((canvasMode == CanvasMode.PaperPattern) && (canvas != null) && !abort && (g1 >= 0) && (g1 <= 12) && (g2 >= 0) && (g2 <= 12) && (sw0 > 0)) {
			drawRectanglePatternInternal(width, height, g1, g2, sw0, margin);
		}
	}

	/**
	 * Standard rectangle pattern in the standard color. Outside paper pattern mode, does nothing.
	 *
	 * @param g1     density from 0 to 12 along y axes
	 * @param g2     density from 0 to 12 along x axes
	 * @param margin whether margin is displayed
	 */
	@JavascriptInterface public void drawRectanglePattern(float g1, float g2, boolean margin) {
		if ((canvasMode == CanvasMode.PaperPattern) && (canvas != null) && !abort && (g1 >= 0) && (g1 <= 12) && (g2 >= 0) && (g2 <= 12)) {
			drawRectanglePatternInternal(width, height, g1, g2, 1.0f, margin);
		}
	}

	/**
	 * Standard rectangle pattern in rectangle. Outside paper pattern mode, does nothing.
	 *
	 * @param g1      density from 0 to 12 along y axes
	 * @param g2      density from 0 to 12 along x axes
	 * @param sw0     line width in pixels
	 * @param xa      left x-coordinate
	 * @param ya      top y-coordinate
	 * @param xb      right x-coordinate
	 * @param yb      bottom y-coordinate
	 * @param margin  whether margin is displayed
	 */
	@JavascriptInterface public void drawRectanglePattern(float g1, float g2, float sw0, float xa, float ya, float xb, float yb, boolean margin) {
		if ((canvasMode != CanvasMode.PaperPattern) || (canvas == null) || abort || (g1 < 0) || (g1 > 12) || (g2 < 0) || (g2 > 12) || (xa < 0)
		    || (sw0 <= 0) || (xa >= xb) || (xb > width) || (ya < 0) || (ya >= yb) || (yb > height)) {
			return;
		}

		canvas.save();

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);
		drawRectanglePatternInternal(width, height, g1, g2, sw0, margin);

		canvas.restore();
	}

	/**
	 * Standard rectangle pattern in rectangle. Outside paper pattern mode, does nothing.
	 *
	 * @param g1     density from 0 to 12 along y axes
	 * @param g2     density from 0 to 12 along x axes
	 * @param xa     left x-coordinate
	 * @param ya     top y-coordinate
	 * @param xb     right x-coordinate
	 * @param yb     bottom y-coordinate
	 * @param margin whether margin is displayed
	 */
	@JavascriptInterface public void drawRectanglePattern(float g1, float g2, float xa, float ya, float xb, float yb, boolean margin) {
		if ((canvasMode != CanvasMode.PaperPattern) || (canvas == null) || abort || (g1 < 0) || (g1 > 12) || (g2 < 0) || (g2 > 12) || (xa < 0)
		    || (xa >= xb) || (xb > width) || (ya < 0) || (ya >= yb) || (yb > height)) {
			return;
		}

		canvas.save();

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);
		drawRectanglePatternInternal(width, height, g1, g2, 1.0f, margin);

		canvas.restore();
	}

	/**
	 * Rectangle pattern in rectangle in the current color and stroke width, without margin.
	 *
	 * @param g1 density from 0 to 12 along y axes
	 * @param g2 density from 0 to 12 along x axes
	 * @param xa left x-coordinate
	 * @param ya top y-coordinate
	 * @param xb right x-coordinate
	 * @param yb bottom y-coordinate
	 */
	@JavascriptInterface public void drawRectanglePattern(float g1, float g2, float xa, float ya, float xb, float yb) {
		if ((canvas == null) || abort || (g1 < 0) || (g1 > 12) || (g2 < 0) || (g2 > 12) || (xa < 0) || (xa >= xb) || (xb > width) || (ya < 0)
		    || (ya >= yb) || (yb > height)) {
			return;
		}

		canvas.save();

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);

		// the standard color is temporarily replaced by the current color
		Paint savedStandardColor = new Paint(standardColor);
		standardColor.set(color);
		drawRectanglePatternInternal(width, height, g1, g2, sw, false);
		standardColor.set(savedStandardColor);

		canvas.restore();
	}

	/**
	 * Standard rectangle pattern in a translated area. Outside paper pattern mode, does nothing.
	 *
	 * @param orig_x     left x-coordinate of the area in terms of the canvas
	 * @param orig_y     top y-coordinate of the area in terms of the canvas
	 * @param delta_x    width of the area, must be positive
	 * @param delta_y    height of the area, must be positive
	 * @param g1         density from 0 to 12 along y axes
	 * @param g2         density from 0 to 12 along x axes
	 * @param sw0        width
	 * @param xa         left x-coordinate of the clip in terms of the area
	 * @param ya         top y-coordinate of the clip in terms of the area
	 * @param xb         right x-coordinate of the clip in terms of the area
	 * @param yb         bottom y-coordinate of the clip in terms of the area
	 * @param margin     whether margin is displayed
	 */
	@JavascriptInterface public void drawRectanglePattern(float orig_x, float orig_y, float delta_x, float delta_y, float g1, float g2, float sw0,
	                                                      float xa, float ya, float xb, float yb, boolean margin) {
		if (((canvasMode != CanvasMode.PaperPattern) || (canvas == null) || abort) || ((delta_x <= 0) || (delta_y <= 0) || (g1 < 0) || (g1 > 12) ||
		                                                                                (g2 < 0) || (g2 > 12) || (sw0 <= 0) || (xa < 0) || (xa >= xb)
		                                                                                || (xb > delta_x) || (ya < 0) || (ya >= yb) || (yb > delta_y))) {
			return;
		}

		canvas.save();

		canvas.translate(orig_x, orig_y);
		canvas.clipRect(0, 0, delta_x, delta_y);

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);

		drawRectanglePatternInternal(delta_x, delta_y, g1, g2, sw0, margin);

		canvas.restore();
	}

	/**
	 * Standard rectangle pattern in a translated area. Outside paper pattern mode, does nothing.
	 *
	 * @param orig_x     left x-coordinate of the area in terms of the canvas
	 * @param orig_y     top y-coordinate of the area in terms of the canvas
	 * @param delta_x    width of the area, must be positive
	 * @param delta_y    height of the area, must be positive
	 * @param g1         density from 0 to 12 along y axes
	 * @param g2         density from 0 to 12 along x axes
	 * @param xa         left x-coordinate of the clip in terms of the area
	 * @param ya         top y-coordinate of the clip in terms of the area
	 * @param xb         right x-coordinate of the clip in terms of the area
	 * @param yb         bottom y-coordinate of the clip in terms of the area
	 * @param margin     whether margin is displayed
	 */
	@JavascriptInterface public void drawRectanglePattern(float orig_x, float orig_y, float delta_x, float delta_y,
	                                                      float g1, float g2, float xa, float ya, float xb, float yb, boolean margin) {
		if (((canvasMode != CanvasMode.PaperPattern) || (canvas == null) || abort) || ((delta_x <= 0) || (delta_y <= 0) || (g1 < 0) || (g1 > 12) ||
		                                                                                (g2 < 0) || (g2 > 12) || (xa < 0) || (xa >= xb) || (xb > delta_x)
		                                                                                || (ya < 0) || (ya >= yb) || (yb > delta_y))) {
			return;
		}

		canvas.save();

		canvas.translate(orig_x, orig_y);
		canvas.clipRect(0, 0, delta_x, delta_y);

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);

		drawRectanglePatternInternal(delta_x, delta_y, g1, g2, 1.0f, margin);

		canvas.restore();
	}

	/**
	 * Rectangle pattern in a translated area in the current color and stroke width, without margin.
	 *
	 * @param orig_x     left x-coordinate of the area in terms of the canvas
	 * @param orig_y     top y-coordinate of the area in terms of the canvas
	 * @param delta_x    width of the area, must be positive
	 * @param delta_y    height of the area, must be positive
	 * @param g1         density from 0 to 12 along y axes
	 * @param g2         density from 0 to 12 along x axes
	 * @param xa         left x-coordinate of the clip in terms of the area
	 * @param ya         top y-coordinate of the clip in terms of the area
	 * @param xb         right x-coordinate of the clip in terms of the area
	 * @param yb         bottom y-coordinate of the clip in terms of the area
	 */
	@JavascriptInterface public void drawRectanglePattern(float orig_x, float orig_y, float delta_x, float delta_y,
	                                                      float g1, float g2, float xa, float ya, float xb, float yb) {
		if ((canvas == null) || abort || (delta_x <= 0) || (delta_y <= 0) || (g1 < 0) || (g1 > 12) || (g2 < 0) || (g2 > 12) || (xa < 0)
		    || (xa >= xb) || (xb > delta_x) || (ya < 0) || (ya >= yb) || (yb > delta_y)) {
			return;
		}

		canvas.save();

		canvas.translate(orig_x, orig_y);
		canvas.clipRect(0, 0, delta_x, delta_y);

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);

		// the standard color is temporarily replaced by the current color
		Paint savedStandardColor = new Paint(standardColor);
		standardColor.set(color);
		drawRectanglePatternInternal(delta_x, delta_y, g1, g2, sw, false);
		standardColor.set(savedStandardColor);

		canvas.restore();
	}

	private void drawDottedPatternInternal(float w, float h, float g, float dot_size, boolean margin) {
		if ((canvas == null) || abort || (g < 0) || (g > 12) || (dot_size <= 0)) {
			return;
		}

		float i, j;
		float f, leftMargin, rightMargin;
		float y1, y2, y3;

		f = w / 150.0f + w / 25.0f * g;	// distance between dots

		String page1String = String.format(Locale.ENGLISH, standardPatternPageString, page);
		standardColor.setTextSize(w / 50.0f);
		Paint.FontMetrics standardColorFontMetrics = standardColor.getFontMetrics();
		float page1Width = standardColor.measureText(page1String);
		if ((w / h) < 1.0f) {
			leftMargin = 0.02f * w;
			rightMargin = leftMargin + 1.1f * page1Width;
			y1 = leftMargin + standardColorFontMetrics.descent - standardColorFontMetrics.ascent;
			y2 = h - leftMargin + standardColorFontMetrics.ascent;
			y3 = h - leftMargin + standardColorFontMetrics.descent;
		} else {
			leftMargin = 0.02f * h;
			rightMargin = leftMargin + 1.1f * page1Width;
			y1 = leftMargin + standardColorFontMetrics.descent - standardColorFontMetrics.ascent;
			y2 = h - leftMargin + standardColorFontMetrics.ascent;
			y3 = h - leftMargin + standardColorFontMetrics.descent;
		}

		standardColor.setStyle(Paint.Style.FILL);

		for (i = f / 2.0f; i < h; i += f) {
			for (j = f / 2.0f; j < w; j += f) {
				// A dot is left out only when it lies inside a label band in both directions.
				if (!margin || (((i < leftMargin) || (i > y1)) && ((i < y2) || (i > y3)) || (j < leftMargin) || (j > rightMargin))) {
					canvas.drawCircle(j, i, dot_size * 0.5f, standardColor);
				}
			}
		}
		// The dot loop uses FILL, and STROKE is restored before the label.
		standardColor.setStyle(Paint.Style.STROKE);

		if (margin) {
			standardColor.setStyle(Paint.Style.FILL);
			canvas.drawText(page1String, leftMargin + 0.05f * page1Width,
			                leftMargin - standardColorFontMetrics.ascent - (standardColorFontMetrics.descent - standardColorFontMetrics.ascent)
			                * 0.1f, standardColor);
			canvas.drawText(page1String, leftMargin + 0.05f * page1Width,
			                h - leftMargin - (standardColorFontMetrics.descent - standardColorFontMetrics.ascent) * 0.1f, standardColor);
			standardColor.setStyle(Paint.Style.STROKE);
		}
	}

	/**
	 * Standard dotted pattern in the standard color. Outside paper pattern mode, does nothing.
	 *
	 * @param g        density from 0 to 12
	 * @param dot_size dot diameter
	 * @param margin   whether margin is displayed
	 */
	@JavascriptInterface public void drawDottedPattern(float g, float dot_size, boolean margin) {
		if ((canvasMode == CanvasMode.PaperPattern) && (canvas != null) && !abort && (g >= 0) && (g <= 12) && (dot_size > 0)) {
			drawDottedPatternInternal(width, height, g, dot_size, margin);
		}
	}

	/**
	 * Standard dotted pattern in the standard color. Outside paper pattern mode, does nothing.
	 *
	 * @param g      density from 0 to 12
	 * @param margin whether margin is displayed
	 */
	@JavascriptInterface public void drawDottedPattern(float g, boolean margin) {
		if ((canvasMode == CanvasMode.PaperPattern) && (canvas != null) && !abort && (g >= 0) && (g <= 12)) {
			drawDottedPatternInternal(width, height, g, 1.0f, margin);
		}
	}

	/**
	 * Standard dotted pattern in rectangle. Outside paper pattern mode, does nothing.
	 *
	 * @param g        density from 0 to 12
	 * @param dot_size dot diameter
	 * @param xa       left x-coordinate
	 * @param ya       top y-coordinate
	 * @param xb       right x-coordinate
	 * @param yb       bottom y-coordinate
	 * @param margin   whether margin is displayed
	 */
	@JavascriptInterface public void drawDottedPattern(float g, float dot_size, float xa, float ya, float xb, float yb, boolean margin) {
		if ((canvasMode != CanvasMode.PaperPattern) || (canvas == null) || abort || (g < 0) || (g > 12) || (dot_size <= 0) || (xa < 0) || (xa >= xb)
		    || (xb > width) || (ya < 0) || (ya >= yb) || (yb > height)) {
			return;
		}

		canvas.save();

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);
		drawDottedPatternInternal(width, height, g, dot_size, margin);

		canvas.restore();
	}

	/**
	 * Standard dotted pattern in rectangle. Outside paper pattern mode, does nothing.
	 *
	 * @param g      density from 0 to 12
	 * @param xa     left x-coordinate
	 * @param ya     top y-coordinate
	 * @param xb     right x-coordinate
	 * @param yb     bottom y-coordinate
	 * @param margin whether margin is displayed
	 */
	@JavascriptInterface public void drawDottedPattern(float g, float xa, float ya, float xb, float yb, boolean margin) {
		if ((canvasMode != CanvasMode.PaperPattern) || (canvas == null) || abort || (g < 0) || (g > 12) || (xa < 0) || (xa >= xb) || (xb > width)
		    || (ya < 0) || (ya >= yb) || (yb > height)) {
			return;
		}

		canvas.save();

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);
		drawDottedPatternInternal(width, height, g, 1.0f, margin);

		canvas.restore();
	}

	/**
	 * Dotted pattern in rectangle in the current color with the current stroke width as dot diameter, without margin.
	 *
	 * @param g  density from 0 to 12
	 * @param xa left x-coordinate
	 * @param ya top y-coordinate
	 * @param xb right x-coordinate
	 * @param yb bottom y-coordinate
	 */
	@JavascriptInterface public void drawDottedPattern(float g, float xa, float ya, float xb, float yb) {
		if ((canvas == null) || abort || (g < 0) || (g > 12) || (xa < 0) || (xa >= xb) || (xb > width) || (ya < 0) || (ya >= yb) || (yb > height)) {
			return;
		}

		canvas.save();

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);

		// the standard color is temporarily replaced by the current color
		Paint savedStandardColor = new Paint(standardColor);
		standardColor.set(color);
		drawDottedPatternInternal(width, height, g, sw, false);
		standardColor.set(savedStandardColor);

		canvas.restore();
	}

	/**
	 * Standard dotted pattern in a translated area. Outside paper pattern mode, does nothing.
	 *
	 * @param orig_x     left x-coordinate of the area in terms of the canvas
	 * @param orig_y     top y-coordinate of the area in terms of the canvas
	 * @param delta_x    width of the area, must be positive
	 * @param delta_y    height of the area, must be positive
	 * @param g          density from 0 to 12
	 * @param dot_size   dot diameter
	 * @param xa         left x-coordinate of the clip in terms of the area
	 * @param ya         top y-coordinate of the clip in terms of the area
	 * @param xb         right x-coordinate of the clip in terms of the area
	 * @param yb         bottom y-coordinate of the clip in terms of the area
	 * @param margin     whether margin is displayed
	 */
	@JavascriptInterface public void drawDottedPattern(float orig_x, float orig_y, float delta_x, float delta_y, float g, float dot_size, float xa,
	                                                   float ya, float xb, float yb, boolean margin) {
		if (((canvasMode != CanvasMode.PaperPattern) || (canvas == null) || abort) || ((delta_x <= 0) || (delta_y <= 0) || (g < 0) || (g > 12) ||
		                                                                                (dot_size <= 0) || (xa < 0) || (xa >= xb) || (xb > delta_x) ||
		                                                                                (ya < 0) || (ya >= yb) || (yb > delta_y))) {
			return;
		}

		canvas.save();

		canvas.translate(orig_x, orig_y);
		canvas.clipRect(0, 0, delta_x, delta_y);

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);

		drawDottedPatternInternal(delta_x, delta_y, g, dot_size, margin);

		canvas.restore();
	}

	/**
	 * Standard dotted pattern in a translated area. Outside paper pattern mode, does nothing.
	 *
	 * @param orig_x     left x-coordinate of the area in terms of the canvas
	 * @param orig_y     top y-coordinate of the area in terms of the canvas
	 * @param delta_x    width of the area, must be positive
	 * @param delta_y    height of the area, must be positive
	 * @param g          density from 0 to 12
	 * @param xa         left x-coordinate of the clip in terms of the area
	 * @param ya         top y-coordinate of the clip in terms of the area
	 * @param xb         right x-coordinate of the clip in terms of the area
	 * @param yb         bottom y-coordinate of the clip in terms of the area
	 * @param margin     whether margin is displayed
	 */
	@JavascriptInterface public void drawDottedPattern(float orig_x, float orig_y, float delta_x, float delta_y,
	                                                   float g, float xa, float ya, float xb, float yb, boolean margin) {
		if (((canvasMode != CanvasMode.PaperPattern) || (canvas == null) || abort) || ((delta_x <= 0) || (delta_y <= 0) || (g < 0) || (g > 12) ||
		                                                                                (xa < 0) || (xa >= xb) || (xb > delta_x) || (ya < 0) ||
		                                                                                (ya >= yb) || (yb > delta_y))) {
			return;
		}

		canvas.save();

		canvas.translate(orig_x, orig_y);
		canvas.clipRect(0, 0, delta_x, delta_y);

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);

		drawDottedPatternInternal(delta_x, delta_y, g, 1.0f, margin);

		canvas.restore();
	}

	/**
	 * Dotted pattern in a translated area in the current color with the current stroke width as dot diameter, without margin.
	 *
	 * @param orig_x     left x-coordinate of the area in terms of the canvas
	 * @param orig_y     top y-coordinate of the area in terms of the canvas
	 * @param delta_x    width of the area, must be positive
	 * @param delta_y    height of the area, must be positive
	 * @param g          density from 0 to 12
	 * @param xa         left x-coordinate of the clip in terms of the area
	 * @param ya         top y-coordinate of the clip in terms of the area
	 * @param xb         right x-coordinate of the clip in terms of the area
	 * @param yb         bottom y-coordinate of the clip in terms of the area
	 */
	@JavascriptInterface public void drawDottedPattern(float orig_x, float orig_y, float delta_x, float delta_y,
	                                                   float g, float xa, float ya, float xb, float yb) {
		if ((canvas == null) || abort || (delta_x <= 0) || (delta_y <= 0) || (g < 0) || (g > 12) || (xa < 0) || (xa >= xb) ||
		    (xb > delta_x) || (ya < 0) || (ya >= yb) || (yb > delta_y)) {
			return;
		}

		canvas.save();

		canvas.translate(orig_x, orig_y);
		canvas.clipRect(0, 0, delta_x, delta_y);

		standardPatternRectF.set(xa, ya, xb, yb);
		canvas.clipRect(standardPatternRectF);

		// the standard color is temporarily replaced by the current color
		Paint savedStandardColor = new Paint(standardColor);
		standardColor.set(color);
		drawDottedPatternInternal(delta_x, delta_y, g, sw, false);
		standardColor.set(savedStandardColor);

		canvas.restore();
	}


// setClip:
	/**
	 * Sets the clipping rectangle to be used when drawing. Works only in custom tools.
	 *
	 * @param x1 x coordinate of top left corner
	 * @param y1 y coordinate of top left corner
	 * @param x2 x coordinate of bottom right corner
	 * @param y2 y coordinate of bottom right corner
	 */
	@JavascriptInterface public void setClip(float x1, float y1, float x2, float y2) {
		// Only drawing tools may move the clip. In paper-pattern mode the clip stays at the page
		// bounds.
		if ((canvasMode != CanvasMode.DrawingTool) || abort) {
			return;
		}

		try {
			// Unlike setUpAsDrawingTool, the corners are stored as given, without normalising.
			clipRect.set(x1, y1, x2, y2);
		} catch (Exception | Error e) {
			// ignore
		}
	}

// internal:
	/**
	 * Returns the current clip.
	 *
	 * @return clip in pixels
	 */
	public RectF getClip() {
		// The live rectangle is returned, not a copy.
		return clipRect;
	}


	/**
	 * Canvas mode differentiates paper pattern and custom tool
	 */
	private enum CanvasMode { PaperPattern, DrawingTool }
}
