/*
 * Shows a paper pattern produced by a user JavaScript script, letterboxed to a fixed aspect ratio
 * and drawn from a cached Picture. Rendering goes through JavaScriptCanvas: the caller installs a
 * pattern, a background AsyncTask (or, below Lollipop, onDraw itself) waits for the script to
 * start, records one draw event into a new Picture, and stores it on the pattern with setPicture.
 * The listener gets false while a render is pending and true once a picture is available or the
 * script was given up on. Background tasks and the UI thread share javaScriptPaperPattern,
 * customPaper, pictureFullDrawn and javaScriptPaperPatternCounter, and renders are serialized on
 * customPaperLock.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class JavaScriptPaperPatternView extends View {
	private static final boolean log = false;
	private static final String TAG = "LectureNotes";
	
	private final Context context;
	
	private OnStatusChangedListener onStatusChangedListener = null;
	
	private float paperScale = 0.5f;
	private float aspectRatio = 1.0f;
	
	private JavaScriptPaperPattern javaScriptPaperPattern = null;
	/**
	 * Generation number for the three-argument setJavaScriptPaperPattern: each call and destroy()
	 * increments it, and a queued task whose passed value no longer matches skips its render.
	 */
	private long javaScriptPaperPatternCounter = 0;
	
	/**
	 * Stays false after a new picture is stored until onDraw has drawn it with enough of it inside
	 * the clip; until then onDraw paints gray and keeps invalidating.
	 */
	private boolean pictureFullDrawn = false;
	private final Rect pictureClipRect = new Rect();
	private final Paint backgroundGrayed = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint paperColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint patternColor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pageFrame = new Paint();
	
	private JavaScriptCanvas customPaper = null;
	/**
	 * Uptime in ms when customPaper was created; drawJavaScriptPaperPattern uses it to give up on
	 * a script that has not started after 4000 ms.
	 */
	private long customPaperStartTime = 0;
	/**
	 * Every background render synchronizes on this object, so views handed the same lock through
	 * setCustomPaperLock run their scripts one at a time.
	 */
	private Object customPaperLock = new Object();
	
	private boolean displayWarning = false;

	/**
	 * Passed as the first argument of every JavaScriptCanvas call made here.
	 */
	private final static long javaScriptCanvasKey = 7751960215856872367L;
	private final static String defaultKeywords = "First keyword\nSecond keyword";

	public JavaScriptPaperPatternView(Context context) {
		super(context);
		this.context = context;
		JavaScriptPaperPatternViewSetup();
	}

	public JavaScriptPaperPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JavaScriptPaperPatternView);
		JavaScriptPaperPatternViewSetup();
		a.recycle();
	}

	public JavaScriptPaperPatternView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JavaScriptPaperPatternView, defStyle, 0);
		JavaScriptPaperPatternViewSetup();
		a.recycle();
	}

	private void JavaScriptPaperPatternViewSetup() {
		backgroundGrayed.setColor(LectureNotes.getColor(context, R.color.gray));
		backgroundGrayed.setStyle(Paint.Style.FILL);

		paperColor.setColor(LectureNotes.getColor(context, R.color.notebook_paper_paper));
		paperColor.setStyle(Paint.Style.FILL);

		patternColor.setColor(LectureNotes.getColor(context, R.color.notebook_paper_pattern_blue));
		patternColor.setStyle(Paint.Style.STROKE);
		patternColor.setStrokeCap(Paint.Cap.ROUND);
		patternColor.setStrokeWidth(1.0f);
		
		pageFrame.setColor(LectureNotes.getColor(context, R.color.notebookcontent_page_frame_dark));
		pageFrame.setStyle(Paint.Style.STROKE);
		pageFrame.setStrokeWidth(1);
	}
	
	public void setPaperColor(int color) {
		paperColor.setColor(color);
		// The frame is switched to the light variant on dark paper and the dark variant on light
		// paper so it stays visible.
		pageFrame.setColor(LectureNotes.getColor(context, ColorTools.isColorDark(color) ? R.color.notebookcontent_page_frame_light : R.color.notebookcontent_page_frame_dark));
	}

	public void setPatternColor(int color) {
		patternColor.setColor(color);
	}

	public void setScale(float scale) {
		paperScale = scale;
	}
	
	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
	}
	
	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		onStatusChangedListener = listener;
	}
	
	public void setDisplayWarning(boolean displayWarning) {
		this.displayWarning = displayWarning;
	}
	
	public void setCustomPaperLock(Object lock) {
		customPaperLock = lock;
	}
	
	/**
	 * Installs a pattern and, if it has no picture yet, renders one in the background at a size
	 * derived from size and aspectRatio; the status listener first gets true when a picture
	 * already exists, otherwise false and later true from onPostExecute.
	 */
	public void setJavaScriptPaperPattern(final JavaScriptPaperPattern javaScriptPaperPatternKeep, final JavaScriptCanvas customPaperKeep, final int size) {
		// Incremented before anything else so tasks started by earlier calls see a mismatch in
		// doInBackground and skip their render.
		javaScriptPaperPatternCounter++;
		javaScriptPaperPattern = javaScriptPaperPatternKeep;
		if ((javaScriptPaperPatternKeep != null) && (javaScriptPaperPatternKeep.getPicture() != null)) {
			if (onStatusChangedListener != null) {
				onStatusChangedListener.onStatusChanged(true);
			}
			invalidate();
		} else {
			if (onStatusChangedListener != null) {
				onStatusChangedListener.onStatusChanged(false);
			}
			invalidate();
			if (javaScriptPaperPatternKeep != null) {
				// The long side equals size: with size 400 and aspectRatio 0.5 this gives 200 x
				// 400, with aspectRatio 2.0 it gives 400 x 200.
				int x = size;
				int y = size;
				if (aspectRatio <= 1.0f) {
					x = (int)((float)(x) * aspectRatio);
				} else {
					y = (int)((float)(y) / aspectRatio);
				}

				// On Lollipop and later each render creates and destroys its own JavaScriptCanvas;
				// below that it reuses the customPaperKeep supplied by the caller.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					final int widthKeep = x;
					final int heightKeep = y;
					class RenderPicture extends AsyncTask<Long, Void, Boolean> {
						private JavaScriptCanvas customPaperLocal = null;
						
						@Override
						public Boolean doInBackground(Long... years) {
							// years[0] is the counter value passed to execute; a mismatch means a
							// newer call or destroy() happened, and the task returns true so no
							// warning is shown.
							if (years[0] == javaScriptPaperPatternCounter) {
								String code = javaScriptPaperPatternKeep.getCode();
								if ((code == null) || code.isEmpty()) {
									return false;
								}
	
								Picture newPicture = new Picture();
								Canvas pictureCanvas = newPicture.beginRecording(widthKeep, heightKeep);

								boolean success = false;
								// The whole create, draw and destroy sequence runs under the lock,
								// so a second task waits here until the first has released its
								// canvas.
								synchronized (customPaperLock) {
									Handler handler = new Handler(Looper.getMainLooper());
									final Runnable runnable = new Runnable() {
										@Override
										public void run() {
											customPaperLocal = new JavaScriptCanvas(context, javaScriptCanvasKey, code); // Im Haupt-Thread erzeugen.
										}
									};
									handler.post(runnable);
									int timeOut = 0;
									// The canvas is built by the posted runnable on the main
									// thread; this thread polls every 20 ms for up to 200 ticks
									// until customPaperLocal is set.
									while ((customPaperLocal == null) && (++timeOut < 200)) { // 200 * 20 ms = 4000 ms
										try {
											Thread.sleep(20);
										} catch (InterruptedException e) {
										}
									}
									// If the main thread never ran the runnable, it is removed so
									// the canvas is not created after this task has given up;
									// success stays false.
									if (timeOut >= 200) {
										// Handler Timeout!
										try {
											handler.removeCallbacks(runnable);
										} catch (Exception e) {
										} catch (Error err) {
										}
									} else if ((customPaperLocal != null) && (customPaperLocal.isDestroyed(javaScriptCanvasKey) == false)) {
										if ((customPaperLocal.isAborted(javaScriptCanvasKey) == false) && (customPaperLocal.isDrawEvent(javaScriptCanvasKey) == false)) {
											// Bis zu 4 Sekunden auf den Start des Skripts warten.
											timeOut = 0;
											// Leaves the loop once the script has started or was
											// aborted; after 200 ticks abortDrawing is called on
											// each further tick until isAborted reports true.
											while ((customPaperLocal.hasScriptStarted(javaScriptCanvasKey) == false) && (customPaperLocal.isAborted(javaScriptCanvasKey) == false)) {
												try {
													Thread.sleep(20);
												} catch (InterruptedException e) {
												}
												timeOut++;
												if (timeOut > 200) { // 200 * 20 ms = 4000 ms
													customPaperLocal.abortDrawing(javaScriptCanvasKey);
												}
											}

											// Only a started, non-aborted canvas with no draw
											// event in progress is asked to draw, and it draws
											// into pictureCanvas at widthKeep x heightKeep.
											if ((customPaperLocal.hasScriptStarted(javaScriptCanvasKey) == true) && (customPaperLocal.isAborted(javaScriptCanvasKey) == false) && (customPaperLocal.isDrawEvent(javaScriptCanvasKey) == false)) {
												customPaperLocal.drawEvent(javaScriptCanvasKey);

												long now = System.currentTimeMillis();
												customPaperLocal.setUpAsPaperPattern(javaScriptCanvasKey, pictureCanvas, 1, 1, now, null, 0, 0, widthKeep, heightKeep, paperScale, "", "Notebook", now, null, defaultKeywords, 0, patternColor);
												
												try {
													Thread.sleep(20);
												} catch (InterruptedException e) {
												}
												// Nach 4 Sekunden das Skript abbrechen.
												timeOut = 0;
												// Waits while the draw event is still running; a
												// draw longer than about 4000 ms is aborted, which
												// makes success false.
												while ((customPaperLocal.isAborted(javaScriptCanvasKey) == false) && (customPaperLocal.isDrawEvent(javaScriptCanvasKey) == true)) {
													try {
														Thread.sleep(20);
													} catch (InterruptedException e) {
													}
													timeOut++;
													if (timeOut > 200) { // 200 * 20 ms = 4000 ms
														customPaperLocal.abortDrawing(javaScriptCanvasKey);
													}
												}
												success = (customPaperLocal.isAborted(javaScriptCanvasKey) == false);
											}
										}

										// Destruction is posted to the main thread, and this
										// thread waits up to 200 ticks for the runnable to clear
										// customPaperLocal before releasing the lock.
										final Runnable runnable2 = new Runnable() {
											@Override
											public void run() {
												customPaperLocal.markUnsynchronizedAsDestroyed(javaScriptCanvasKey);
												customPaperLocal.destroy(javaScriptCanvasKey, 0);
												customPaperLocal = null;
											}
										};
										handler.post(runnable2); // Im Haupt-Thread ausführen.
										timeOut = 0;
										while ((customPaperLocal != null) && (++timeOut < 200)) { // 200 * 20 ms = 4000 ms
											try {
												Thread.sleep(20);
											} catch (InterruptedException e) {
											}
										}
										if (timeOut >= 200) {
											try {
												handler.removeCallbacks(runnable2);
											} catch (Exception e) {
											} catch (Error err) {
											}
										}
									}
								}
	
								newPicture.endRecording();
								if (success) {
									// A new picture has to pass the visibility test in onDraw
									// again before it counts as fully drawn.
									pictureFullDrawn = false;
									javaScriptPaperPatternKeep.setPicture(newPicture);
									return true;
								} else {
									return false;
								}
							}
							return true;
						}
	
						@Override
						public void onPostExecute(final Boolean success) {
							// A failed render shows the timeout message only when displayWarning
							// is set; the view is still invalidated if the current pattern holds a
							// picture, even one from an older call.
							if (!success && displayWarning) {
								Snack.makeText(context, R.string.general_custom_paper_too_long_toast, Snack.Type.Error).show();
							}
							
							if ((javaScriptPaperPattern != null) && (javaScriptPaperPattern.getPicture() != null)) {
								// Neues Bild gezeichnet.
								if (onStatusChangedListener != null) {
									onStatusChangedListener.onStatusChanged(true);
								}
								invalidate();
							}
						}
					}
					new RenderPicture().execute(javaScriptPaperPatternCounter);
				} else {
					final int widthKeep = x;
					final int heightKeep = y;
					class RenderPicture extends AsyncTask<Long, Void, Boolean> {
						@Override
						public Boolean doInBackground(Long... years) {
							if (years[0] == javaScriptPaperPatternCounter) {
								String code = javaScriptPaperPatternKeep.getCode();
								// Without code or with a missing or destroyed caller-supplied
								// canvas nothing is recorded and false triggers the warning.
								if ((code == null) || code.isEmpty() || (customPaperKeep == null) || (customPaperKeep.isDestroyed(javaScriptCanvasKey) == true)) {
									return false;
								}
	
								Picture newPicture = new Picture();
								Canvas pictureCanvas = newPicture.beginRecording(widthKeep, heightKeep);

								boolean success = false;
								synchronized (customPaperLock) {
									// Loads the script into the shared canvas before waiting for
									// it to start; here both waits are limited to 100 ticks of 20
									// ms, about 2000 ms each.
									customPaperKeep.setJavaScriptOnUIThread(javaScriptCanvasKey, code);
									
									if ((customPaperKeep.isAborted(javaScriptCanvasKey) == false) && (customPaperKeep.isDrawEvent(javaScriptCanvasKey) == false)) {
										// Bis zu 2 Sekunden auf den Start des Skripts warten.
										int timeOut = 0;
										while ((customPaperKeep.hasScriptStarted(javaScriptCanvasKey) == false) && (customPaperKeep.isAborted(javaScriptCanvasKey) == false)) {
											try {
												Thread.sleep(20);
											} catch (InterruptedException e) {
											}
											timeOut++;
											if (timeOut > 100) { // 100 * 20 ms = 2000 ms
												customPaperKeep.abortDrawing(javaScriptCanvasKey);
											}
										}
										
										if ((customPaperKeep.hasScriptStarted(javaScriptCanvasKey) == true) && (customPaperKeep.isAborted(javaScriptCanvasKey) == false) && (customPaperKeep.isDrawEvent(javaScriptCanvasKey) == false)) {
											customPaperKeep.drawEvent(javaScriptCanvasKey);

											long now = System.currentTimeMillis();
											customPaperKeep.setUpAsPaperPattern(javaScriptCanvasKey, pictureCanvas, 1, 1, now, null, 0, 0, widthKeep, heightKeep, paperScale, "", "Notebook", now, null, defaultKeywords, 0, patternColor);

											try {
												Thread.sleep(20);
											} catch (InterruptedException e) {
											}
											// Nach 2 Sekunden das Skript abbrechen.
											timeOut = 0;
											while ((customPaperKeep.isAborted(javaScriptCanvasKey) == false) && (customPaperKeep.isDrawEvent(javaScriptCanvasKey) == true)) {
												try {
													Thread.sleep(20);
												} catch (InterruptedException e) {
												}
												timeOut++;
												if (timeOut > 100) { // 100 * 20 ms = 2000 ms
													customPaperKeep.abortDrawing(javaScriptCanvasKey);
												}
											}
											success = (customPaperKeep.isAborted(javaScriptCanvasKey) == false);
										}
									}
								}

								newPicture.endRecording();
								if (success) {
									pictureFullDrawn = false;
									javaScriptPaperPatternKeep.setPicture(newPicture);
									return true;
								} else {
									return false;
								}
							}
							return true;
						}
	
						@Override
						public void onPostExecute(final Boolean success) {
							if (!success && displayWarning) {
								Snack.makeText(context, R.string.general_custom_paper_too_long_toast, Snack.Type.Error).show();
							}
							
							if ((javaScriptPaperPattern != null) && (javaScriptPaperPattern.getPicture() != null)) {
								// Neues Bild gezeichnet.
								if (onStatusChangedListener != null) {
									onStatusChangedListener.onStatusChanged(true);
								}
								invalidate();
							}
						}
					}
					new RenderPicture().execute(javaScriptPaperPatternCounter);
				}
			}
		}
	}

	/**
	 * Installs a pattern by replacing customPaper with a new JavaScriptCanvas for its code; the
	 * previous canvas is destroyed first and the listener is told the picture is not ready.
	 */
	public void setJavaScriptPaperPattern(final JavaScriptPaperPattern javaScriptPaperPattern) {
		this.javaScriptPaperPattern = javaScriptPaperPattern;
		
		if (onStatusChangedListener != null) {
			onStatusChangedListener.onStatusChanged(false);
		}
		
		if (customPaper != null) {
			customPaper.destroy(javaScriptCanvasKey);
			customPaper = null;
			customPaperStartTime = 0;
		}

		if (javaScriptPaperPattern != null) {
			customPaper = new JavaScriptCanvas(context, javaScriptCanvasKey, javaScriptPaperPattern.getCode());
			customPaperStartTime = SystemClock.uptimeMillis();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Masking keeps only the low 28 bits, so the size is never negative; a view not
				// yet laid out has zero size and its render waits for onSizeChanged.
				final int width = getWidth() & 0x0fffffff;
				final int height = getHeight() & 0x0fffffff;
				if ((width > 0) && (height > 0)) {
					drawJavaScriptPaperPatternInBackground(width, height);
				}
			}
		}
		invalidate();
	}
	
	/**
	 * Bumping the counter makes every pending task started by the three-argument setter skip its
	 * render.
	 */
	public void destroy() {
		javaScriptPaperPatternCounter++;
		if (customPaper != null) {
			customPaper.destroy(javaScriptCanvasKey);
			customPaper = null;
			customPaperStartTime = 0;
		}
	}
	
	/**
	 * Synchronous render used by onDraw below Lollipop, on the drawing thread, for up to about
	 * 2000 ms; until the script has started it only checks the 4000 ms start limit.
	 */
	private void drawJavaScriptPaperPattern(final int width, final int height) {
		if (customPaper != null) {
			if (customPaper.hasScriptStarted(javaScriptCanvasKey)) {
				Picture newPicture = new Picture();
				Canvas pictureCanvas = newPicture.beginRecording(width, height);

				String code = javaScriptPaperPattern.getCode();
				// With empty code, an aborted script or a draw still running, the blank recording
				// is stored anyway, so onDraw does not retry it at this size.
				if ((code != null) && (code.isEmpty() == false) && (customPaper.isAborted(javaScriptCanvasKey) == false) && (customPaper.isDrawEvent(javaScriptCanvasKey) == false)) {
					customPaper.drawEvent(javaScriptCanvasKey);

					long now = System.currentTimeMillis();
					customPaper.setUpAsPaperPattern(javaScriptCanvasKey, pictureCanvas, 1, 1, now, null, 0, 0, width, height, paperScale, "", "Notebook", now, null, defaultKeywords, 0, patternColor);

					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
					}
					// Nach 2 Sekunden das Skript abbrechen.
					int timeOut = 0;
					while ((customPaper.isAborted(javaScriptCanvasKey) == false) && (customPaper.isDrawEvent(javaScriptCanvasKey) == true)) {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
						}
						timeOut++;
						if (timeOut > 100) { // 100 * 20 ms = 2000 ms
							customPaper.abortDrawing(javaScriptCanvasKey);
							if (displayWarning) {
								Snack.makeText(context, R.string.general_custom_paper_too_long_toast, Snack.Type.Error).show();
							}
						}
					}
				}

				newPicture.endRecording();
				pictureFullDrawn = false;
				javaScriptPaperPattern.setPicture(newPicture);
				if (onStatusChangedListener != null) {
					onStatusChangedListener.onStatusChanged(true);
				}
			} else if ((customPaper.isAborted(javaScriptCanvasKey) == false) && ((SystemClock.uptimeMillis() - customPaperStartTime) > 4000)) {
				// Skript nach 4 Sekunden ohne Start abbrechen.
				customPaper.abortDrawing(javaScriptCanvasKey);
				if (displayWarning) {
					Snack.makeText(context, R.string.general_custom_paper_too_long_toast, Snack.Type.Error).show();
				}
				setVisibility(View.GONE);
				if (onStatusChangedListener != null) {
					onStatusChangedListener.onStatusChanged(true);
				}
			}
		}
	}
	
	/**
	 * Renders customPaper into a picture fitted to width x height on an AsyncTask; the canvas and
	 * pattern are captured now, so a later setJavaScriptPaperPattern does not change what this
	 * task draws into.
	 */
	private void drawJavaScriptPaperPatternInBackground(int width, int height) {
		final JavaScriptCanvas customPaperKeep = customPaper;
		if (customPaperKeep != null) {
			final JavaScriptPaperPattern javaScriptPaperPatternKeep = javaScriptPaperPattern;
			final int widthKeep;
			final int heightKeep;
			
			// Same letterbox fit as onDraw: for 1000 x 800 with aspectRatio 1.0, 1000 > 800 gives
			// 800 x 800.
			if (width > (int)((float)height * aspectRatio)) {
				widthKeep = (int)((float)height * aspectRatio);
				heightKeep = height;
			} else {
				widthKeep = width;
				heightKeep = (int)((float)width / aspectRatio);
			}
	
			class RenderPicture extends AsyncTask<Long, Void, Boolean> {
				@Override
				public Boolean doInBackground(Long... years) {
					// Returns false on a destroyed canvas, so onPostExecute warns and hides the
					// view if that canvas is still the current one.
					if ((customPaperKeep.isDestroyed(javaScriptCanvasKey) == false)) {
						Picture newPicture = new Picture();
						Canvas pictureCanvas = newPicture.beginRecording(widthKeep, heightKeep);

						boolean success = false;
						synchronized (customPaperLock) {
							if ((customPaperKeep.isAborted(javaScriptCanvasKey) == false) && (customPaperKeep.isDrawEvent(javaScriptCanvasKey) == false)) {
								// Bis zu 2000 ms auf den Skriptstart warten.
								int timeOut = 0;
								while ((customPaperKeep.hasScriptStarted(javaScriptCanvasKey) == false) && (customPaperKeep.isAborted(javaScriptCanvasKey) == false)) {
									try {
										Thread.sleep(20);
									} catch (InterruptedException e) {
									}
									timeOut++;
									if (timeOut > 100) { // 100 * 20 ms = 2000 ms
										customPaperKeep.abortDrawing(javaScriptCanvasKey);
									}
								}
								
								if ((customPaperKeep.hasScriptStarted(javaScriptCanvasKey) == true) && (customPaperKeep.isAborted(javaScriptCanvasKey) == false) && (customPaperKeep.isDrawEvent(javaScriptCanvasKey) == false)) {
									customPaperKeep.drawEvent(javaScriptCanvasKey);
									
									long now = System.currentTimeMillis();
									customPaperKeep.setUpAsPaperPattern(javaScriptCanvasKey, pictureCanvas, 1, 1, now, null, 0, 0, widthKeep, heightKeep, paperScale, "", "Notebook", now, null, defaultKeywords, 0, patternColor);

									try {
										Thread.sleep(20);
									} catch (InterruptedException e) {
									}
									// Nach 2 Sekunden das Skript abbrechen.
									timeOut = 0;
									while ((customPaperKeep.isAborted(javaScriptCanvasKey) == false) && (customPaperKeep.isDrawEvent(javaScriptCanvasKey) == true)) {
										try {
											Thread.sleep(20);
										} catch (InterruptedException e) {
										}
										timeOut++;
										if (timeOut > 100) { // 100 * 20 ms = 2000 ms
											customPaperKeep.abortDrawing(javaScriptCanvasKey);
										}
									}
									success = (customPaperKeep.isAborted(javaScriptCanvasKey) == false);
								}
							}
						}

						newPicture.endRecording();
						if (success) {
							pictureFullDrawn = false;
							javaScriptPaperPatternKeep.setPicture(newPicture);
							return true;
						} else {
							return false;
						}
					}
					return false;
				}

				@Override
				public void onPostExecute(final Boolean success) {
					// The identity check ignores failures of a canvas that has since been replaced
					// or destroyed, so only the current canvas can warn and hide the view.
					if (!success && (customPaperKeep == customPaper)) {
						if (displayWarning) {
							Snack.makeText(context, R.string.general_custom_paper_too_long_toast, Snack.Type.Error).show();
						}
						// Any failed render of the current canvas hides the view.
						setVisibility(View.GONE);
					}
					
					if ((javaScriptPaperPattern != null) && (javaScriptPaperPattern.getPicture() != null)) {
						// Neues Bild gezeichnet.
						if (onStatusChangedListener != null) {
							onStatusChangedListener.onStatusChanged(true);
						}
						invalidate();
					}
				}
			}
			new RenderPicture().execute();
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (javaScriptPaperPattern != null)) {
			drawJavaScriptPaperPatternInBackground(w, h);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth() & 0x0fffffff;
		int height = getHeight() & 0x0fffffff;
		
		// The paper is centered along the free axis: a 1000 x 800 view with aspectRatio 1.0 gets
		// an 800 x 800 paper shifted right by 100 px.
		if (width > (int)((float)height * aspectRatio)) {
			int newWidth = (int)((float)height * aspectRatio);
			canvas.translate((width - newWidth) / 2, 0);
			width = newWidth;
		} else {
			int newHeight = (int)((float)width / aspectRatio);
			canvas.translate(0, (height - newHeight) / 2);
			height = newHeight;
		}
		canvas.clipRect(0, 0, width, height);
		
		if (javaScriptPaperPattern != null) {
			Picture javaScriptPicture = javaScriptPaperPattern.getPicture();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				// Below Lollipop a missing picture or one of another size is rendered
				// synchronously here, before drawing.
				if (((javaScriptPicture == null) || (javaScriptPicture.getWidth() != width) || (javaScriptPicture.getHeight() != height)) && (customPaper != null)) {
					drawJavaScriptPaperPattern(width, height);
					javaScriptPicture = javaScriptPaperPattern.getPicture();
				}
			}
			
			if (javaScriptPicture != null) {
				boolean pictureFullyDraw = false;
				if (pictureFullDrawn == false) {
					// With width 800 the clip counts only if left < 80 and right > 720; with
					// height 800 top < 80 and bottom > 720 also suffices, and a clip that cannot
					// be read counts too.
					pictureFullyDraw |= 
						(!canvas.getClipBounds(pictureClipRect) || // Clip lässt sich nicht auslesen.
						 (pictureClipRect.left < width / 10 && pictureClipRect.right > width * 9 / 10) || // Breite ist zu mindestens 80 % sichtbar.
						 (pictureClipRect.top < height / 10 && pictureClipRect.bottom > height * 9 / 10)); // Höhe ist zu mindestens 80 % sichtbar.
				}
				
				// A partly visible first draw leaves pictureFullDrawn false and keeps requesting
				// redraws until a draw passes the test.
				if ((pictureFullDrawn == false) && (pictureFullyDraw == false)) {
					canvas.drawPaint(backgroundGrayed);
					invalidate(); // Erneut zeichnen, bis das Bild ausreichend sichtbar ist.
				} else {
					try {
						// While activated, pressed or selected, the paper fill is skipped so the
						// view's state background shows through the pattern.
						if ((isActivated() == false) && (isPressed() == false) && (isSelected() == false)) {
							canvas.drawPaint(paperColor);
						}
						canvas.drawPicture(javaScriptPicture);
						canvas.drawRect(0, 0, width - 1, height - 1, pageFrame);
						// Set only after drawPicture returned normally; an exception or error
						// leaves gray and the flag unchanged.
						pictureFullDrawn |= pictureFullyDraw;
					} catch (Exception exc) {
						canvas.drawPaint(backgroundGrayed);
					} catch (Error err) {
						canvas.drawPaint(backgroundGrayed);
					}
				}
			} else {
				canvas.drawPaint(backgroundGrayed);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					// Without a picture, below Lollipop, redraws every 500 ms while the script is
					// not aborted, so onDraw keeps calling drawJavaScriptPaperPattern until it
					// starts or hits the 4000 ms limit.
					if ((customPaper != null) && (customPaper.isAborted(javaScriptCanvasKey) == false)) {
						// Erneut zeichnen, bis das Skript gestartet ist:
						postDelayed(new Runnable() {
							@Override
							public void run() {
								invalidate();
							}
						}, 500);
					}
				}
			}
		} else {
			canvas.drawPaint(backgroundGrayed);
		}
	}
	
	/**
	 * finished is false while a render is pending and true once a picture is available or the
	 * script was given up on.
	 */
	public static interface OnStatusChangedListener {
		void onStatusChanged(boolean finished);
	}
}
