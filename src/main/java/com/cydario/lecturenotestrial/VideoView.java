package com.cydario.lecturenotestrial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Video view class for video decoding
 */

public class VideoView extends View {
	
	// Listener for notifying caller activity that seek replay job is complete
	public static interface OnSeekReplayCompleteListener {
		public void onSeekReplayComplete();
	}
	
	// Various constants
	private static final String TAG = "LectureNotes";
	private static final String videoExtension = ".h264";
	private static final String frameSizeExtension = ".fs";
	private static final String audioExtension = ".3gp";
	private static final String appName = "LectureNotes";
	private static final long iconAnimationDuration = 200;
	private static final boolean log = false;
	
	// Various essential private variables
	private VideoDecoder videoDecoder = null;
	private AudioDecoder audioDecoder = null;
	private RandomAccessFile videoRandomAccessFile = null, frameSizeRandomAccessFile = null, audioRandomAccessFile = null;
	private OnSeekReplayCompleteListener onSeekReplayCompleteListener = null;
	private int videoId = -1, videoWidth = 0, videoHeight = 0, videoFrameRate = 5, videoTotalNumberOfFrames = 0;
	private long videoStartTimeStamp = 0;
	private int videoNumberOfFrames = 0;
	private long videoNextFrameTimeStamp = 0;
	private boolean videoReplaySetUp = false;
	private int videoReplaySeekTime = -1;
	private boolean videoReplayPaused = false;
	private int videoSkipDecoders = 0; // By default don't skip anything
	private int offsetTime = 0;
	private byte[] videoByteArray = null;
	private ByteBuffer videoByteBuffer = null;
	private Bitmap videoBitmap = null;
	private boolean videoBitmapValid = false;
	private VideoAdapter.VideoSnapshot videoSnapshot = null;
	private final Paint background = new Paint(), foreground = new Paint(Paint.ANTI_ALIAS_FLAG), iconBackground = new Paint(Paint.ANTI_ALIAS_FLAG), iconForeground = new Paint(Paint.ANTI_ALIAS_FLAG), seekBackground = new Paint();
	private final Paint bitmapFilterDither = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private final Rect rect = new Rect();
	private final RectF rectF = new RectF();
	private final Path iconPath = new Path();
	private enum IconState { None, Replay, Pause };
	private IconState iconState = IconState.None;
	private long iconTimeStamp = 0;
	private long iconCounter = 0;
	private final Context context;
	
	// Constructors
	public VideoView(Context context) {
		super(context);
		this.context = context;
		VideoViewSetup();
	}
   
	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoView);
		VideoViewSetup();
		a.recycle();
	}
		
	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoView, defStyle, 0);
		VideoViewSetup();
		a.recycle();
	}
	
	// Various essential private methods
	/**
	 * Common setup for any VideoView constructor
	 */
	private void VideoViewSetup() {
		final boolean darkTheme = LectureNotesPrefs.getUseDarkTheme(context);
		
		// Paints
		background.setColor(LectureNotes.getColor(context, darkTheme ? R.color.video_background_dark : R.color.video_background_light));
		background.setStyle(Paint.Style.FILL);
		
		foreground.setColor(LectureNotes.getColor(context, darkTheme ? R.color.video_foreground_dark : R.color.video_foreground_light));
		foreground.setStyle(Paint.Style.STROKE);
		foreground.setStrokeCap(Paint.Cap.BUTT);
		
		seekBackground.setColor(LectureNotes.getColor(context, darkTheme ? R.color.light_grayed : R.color.dark_grayed));
		seekBackground.setStyle(Paint.Style.FILL);
		
		iconBackground.setColor(LectureNotes.getColor(context, R.color.dark_grayed));
		iconBackground.setStyle(Paint.Style.FILL);
		
		iconForeground.setColor(LectureNotes.getColor(context, R.color.light_grayed));
		iconForeground.setStyle(Paint.Style.FILL);
		
		// Keep redrawing the view periodically
		postDelayed(new Runnable() {
			private final int maxRepeatCounter = 10; // Number of consecutive checks while hidden and without an activity before redrawing stops
			private int repeatCounter = maxRepeatCounter;
			public void run() {
				invalidate();
				final Context context = getContext();
				final Activity activity;
				if(context instanceof Activity) activity = (Activity) context; else activity = null;
				// The counter runs down only while there is no activity and the view is hidden.
				// Any visible moment restores the full 10 checks.
				if(activity != null || isShown()) repeatCounter = maxRepeatCounter; else repeatCounter -= 1;
				// Redraws run every 20 ms while replay is set up, giving frame timing and icon
				// animation, and every 1000 ms otherwise. Posting stops once the activity is
				// finishing or the counter runs out.
				if(context != null && (activity == null || !activity.isFinishing()) && repeatCounter > 0) postDelayed(this, videoReplaySetUp ? 20 : 1000); 
			}
		}, 1000);
		
		// Which decoders to skip
		videoSkipDecoders = VideoDecoder.getSkipDecoders(context);
		offsetTime = LectureNotesPrefs.getOffsetTime(context);
	}
	
	/**
	 * Sets icon colors for dark or light paper
	 * @param darkPaper Whether or not in dark paper mode
	 */
	public void setDarkPaperColor(final boolean darkPaper) {
		if(darkPaper) {
			iconBackground.setColor(LectureNotes.getColor(context, R.color.light_grayed));
			iconForeground.setColor(LectureNotes.getColor(context, R.color.dark_grayed));
		}
		else {
			iconBackground.setColor(LectureNotes.getColor(context, R.color.dark_grayed));
			iconForeground.setColor(LectureNotes.getColor(context, R.color.light_grayed));
		}
	}
	
	// Various public methods

	public int getVideoId() {
		return videoId;
	}
	
	/**
	 * Setup replay view for specific video and snapshot
	 * @param value Video id
	 * @param videoSnapshot Video snapshot to render to, null if no bitmap is to be rendered to
	 */
	public void setVideoIdAndSnapshot(final int value, final VideoAdapter.VideoSnapshot videoSnapshot) {
		if(videoId != value) {
			// Raising the counter makes any pending icon reset Runnable see a different value and
			// do nothing. The same pattern is used everywhere iconState is changed.
			iconCounter += 1; // Make sure previous icon counters will not reset iconState to IconState.None
			iconState = IconState.None;
			if(videoReplaySetUp) stopReplay();
			videoId = value;
			this.videoSnapshot = videoSnapshot;
		}
	}
	
	/**
	 * Starts replay in view from basename(.h264, .fs and .3gp)
	 * @param videoTimeStampFile Full path filename of the video files without extension
	 * @return True if starting replay ok, false if problem occured
	 */
	public boolean startReplay(final String videoTimeStampFile) {
		// Stop any remaining replay in progress
		iconCounter += 1; // Make sure previous icon counters will not reset iconState to IconState.None
		iconState = IconState.None;
		videoReplaySetUp = false;
		boolean started = false;
		
		try {
			final String videoFilename = videoTimeStampFile + videoExtension;
			final String frameSizeFilename = videoTimeStampFile + frameSizeExtension;
			final String audioFilename = videoTimeStampFile + audioExtension;

			// Setup files and frame size
			final File videoFile = new File(videoFilename);
			final File frameSizeFile = new File(frameSizeFilename);
	       	// The frame size file holds 4 bytes per entry. With a 412 byte file this gives 412 / 4
	       	// - 3 = 100 frames. A file shorter than 12 bytes gives zero or fewer frames, so no
	       	// frame is decoded.
	       	videoTotalNumberOfFrames = (int) (frameSizeFile.length() / (long) 4) - 3; // 4 bytes per entry in the frame size file, minus 3
			final File audioFile = new File(audioFilename);
			
			// Setup video and audio decoders from files
			videoRandomAccessFile = new RandomAccessFile(videoFile, "r");
			frameSizeRandomAccessFile = new RandomAccessFile(frameSizeFile, "r");
			audioRandomAccessFile = new RandomAccessFile(audioFile, "r");
			videoDecoder = new VideoDecoder(videoRandomAccessFile, frameSizeRandomAccessFile, videoTotalNumberOfFrames, videoSkipDecoders, offsetTime);
			audioDecoder = new AudioDecoder(audioRandomAccessFile);
			videoWidth = videoDecoder.getWidth();
			videoHeight = videoDecoder.getHeight();
			videoFrameRate = videoDecoder.getFrameRate();
			if((videoWidth > 0) && (videoHeight > 0) && (videoFrameRate > 0)) {
				// ARGB_8888 takes 4 bytes per pixel, so the array holds exactly one bitmap's
				// pixels for copyPixelsFromBuffer.
				videoByteArray = new byte[videoWidth * videoHeight * 4];
				videoByteBuffer = ByteBuffer.wrap(videoByteArray);
	    	   	videoBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
	    	   	videoBitmapValid = false; // Bitmap is not valid yet
	    	        
		    	videoDecoder.start();
		    	audioDecoder.start();
		    	// Audio stays paused while the first frame is seeked and decoded, so sound does
		    	// not run ahead of the picture. It is resumed only once the setup check below
		    	// passes.
		    	audioDecoder.pause(true);
		    	
	    		videoDecoder.seekTo(0);
	    		audioDecoder.seekTo(0);

	    		videoNumberOfFrames = videoDecoder.getFrame(); 
		       	if(videoNumberOfFrames < videoTotalNumberOfFrames) {
		    		videoDecoder.decode(videoByteArray);
			       	videoNumberOfFrames += 1;
		    		
			       	((Buffer) videoByteBuffer).rewind();
		    		videoBitmap.copyPixelsFromBuffer(videoByteBuffer);

			    	videoNextFrameTimeStamp = AnimationUtils.currentAnimationTimeMillis();
			    	// With 5 fps and 3 frames already shown, the start lies 3 * 1000 / 5 = 600 ms
			    	// back, so the next frame is due 600 ms after the start. The onDraw loop
			    	// depends on that spacing.
			    	videoStartTimeStamp = videoNextFrameTimeStamp - (long) videoNumberOfFrames * (long) 1000 / (long) videoFrameRate; // Start time lies back by the frames already shown
		    	}
		       	started = true;
			}
		} catch(Exception e) {
			// Ignore
		} catch(Error e) {
			// Ignore
		}

		// Make sure the view is ready to display the animation
		videoReplaySetUp = (started && (videoByteArray != null) && (videoBitmap != null));
		if(videoReplaySetUp) {
			videoReplayPaused = false;
	    	audioDecoder.pause(false);
	    	
	    	return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Indicates whether or not replay is running
	 * @return True if replay is running, and false if not
	 */
	public boolean isReplayRunning() {
		return videoReplaySetUp;
	}

	/**
	 * Pause ongoing video replay if necessary, or resume paused replay
	 */
	public void pauseReplay() {
		if(videoReplaySetUp) {
			videoReplayPaused = !videoReplayPaused;
			if(!videoReplayPaused) {
				videoNextFrameTimeStamp = AnimationUtils.currentAnimationTimeMillis();
				videoStartTimeStamp = videoNextFrameTimeStamp - (long) videoNumberOfFrames * (long) 1000 / (long) videoFrameRate; // Start time lies back by the frames already shown
			}
			audioDecoder.pause(videoReplayPaused);
		}
	}
	
	/**
	 * Indicate whether or not video replay is paused
	 */
	public boolean isReplayPaused() {
		return videoReplayPaused;
	}
	
	/**
	 * Set listener for any entity that wants to be notified when a running seek replay job is complete
	 * @param value Listener object
	 */
	public void setOnSeekReplayCompleteListener(final OnSeekReplayCompleteListener value) {
		onSeekReplayCompleteListener = value;
	}
	
	/**
	 * Seek replay to specific time
	 * @param value New time location
	 * @return True if seeking was started, false if replay is not running or a seek is already in progress
	 */
	public boolean seekReplay(final int value) {
		// Only one seek runs at a time. videoReplaySeekTime is -1 when no seek is running and is
		// reset in onPostExecute, even after an error.
		if(videoReplaySetUp && (videoReplaySeekTime == -1)) { // Only seek if no previous seek is in progress
			iconCounter += 1; // Make sure previous icon counters will not reset iconState to IconState.None
			iconState = IconState.None;
			videoReplaySeekTime = value;
			
			// Seek in the background, then decode the frame at the new position
			class SeekVideoView extends AsyncTask<Integer, Void, Boolean> {
				/**
				 * This captures the pause state before onPreExecute forces a pause, so that
				 * playback resumes afterwards only if it was running before the seek.
				 */
				private final boolean videoReplayWasPaused = videoReplayPaused;
				
				@Override
				public void onPreExecute() {
					try {
						if(!videoReplayWasPaused) {
							// Pausing stops onDraw from decoding on the UI thread while the
							// background task moves the decoders.
							videoReplayPaused = true;
							audioDecoder.pause(true);
						}
					} catch(Exception e) {
						// Ignore
					} catch(Error e) {
						// Ignore
					}
				}
				
				@Override
				public Boolean doInBackground(Integer... values) {
					try {
						videoDecoder.seekTo(videoReplaySeekTime);
						audioDecoder.seekTo(videoReplaySeekTime);
					} catch(Exception e) {
						// Ignore
					} catch(Error e) {
						// Ignore
					}
					return true;
				}
				
				@Override
				public void onPostExecute(Boolean result) {
					try {
						videoNumberOfFrames = videoDecoder.getFrame();
						if(videoNumberOfFrames < videoTotalNumberOfFrames) {
							videoDecoder.decode(videoByteArray);
							videoNumberOfFrames += 1;
							((Buffer) videoByteBuffer).rewind();
							videoBitmap.copyPixelsFromBuffer(videoByteBuffer);
							// After a seek the bitmap holds a real frame. onDraw uses this to show
							// it under the seek overlay while the view is disabled.
							videoBitmapValid = true;
							if(!videoReplayWasPaused) {
								videoNextFrameTimeStamp = AnimationUtils.currentAnimationTimeMillis();
								videoStartTimeStamp = videoNextFrameTimeStamp - (long) videoNumberOfFrames * (long) 1000 / (long) videoFrameRate;
								videoReplayPaused = false;
								audioDecoder.pause(false);
							}
						}
						else if(videoNumberOfFrames < videoTotalNumberOfFrames + (videoFrameRate * offsetTime / 1000)) {
							videoNumberOfFrames += 1;
							if(!videoReplayWasPaused) {
								videoNextFrameTimeStamp = AnimationUtils.currentAnimationTimeMillis();
								videoStartTimeStamp = videoNextFrameTimeStamp - (long) videoNumberOfFrames * (long) 1000 / (long) videoFrameRate;
								videoReplayPaused = false;
								audioDecoder.pause(false);
							}
						}
						else stopReplay();
						if(onSeekReplayCompleteListener != null) onSeekReplayCompleteListener.onSeekReplayComplete();
					} catch(Exception e) {
						// Ignore
					} catch(Error e) {
						// Ignore
					}
					videoReplaySeekTime = -1;
				}
			}
			
			new SeekVideoView().execute(); 
			return true;
		}
		return false;
	}
	
	/**
	 * Determine current replay position
	 * @return Time in milliseconds (or 0 if replay is not running)
	 */
	public int getCurrentReplayPosition() {
		if(videoReplaySetUp) {
			if(videoNumberOfFrames < videoTotalNumberOfFrames) return videoDecoder.getTime();
			else if (videoNumberOfFrames < videoTotalNumberOfFrames + (videoFrameRate * offsetTime / 1000)) return videoDecoder.getTime() + ((videoNumberOfFrames - videoTotalNumberOfFrames + 1) * 1000 / videoFrameRate);
		}
		return 0;
	}
	
	/**
	 * Stop ongoing replay
	 * @return Always true
	 */
	public boolean stopReplay() {
		// Stop and close all replay objects
		iconCounter += 1; // Make sure previous icon counters will not reset iconState to IconState.None
		iconState = IconState.None;
		// This marks the snapshot as stale so it is no longer drawn for this video.
		// stopAndHoldReplay sets it again after a successful capture.
		if((videoSnapshot != null) && (videoSnapshot.videoId == videoId)) videoSnapshot.videoId = -1;
		videoReplaySetUp = false;
		try {
			if(videoDecoder != null) videoDecoder.stop();
			videoDecoder = null;
			if(audioDecoder != null) audioDecoder.stop();
			audioDecoder = null;
			if(videoRandomAccessFile != null) videoRandomAccessFile.close();
			videoRandomAccessFile = null;
			if(frameSizeRandomAccessFile != null) frameSizeRandomAccessFile.close();
			frameSizeRandomAccessFile = null;
			if(audioRandomAccessFile != null) audioRandomAccessFile.close();
			audioRandomAccessFile = null;
		} catch(Exception e) {
			// Ignore
		} catch(Error e) {
			// Ignore
		}
		
		// Tidy up
		videoBitmapValid = false;
		videoByteArray = null;
		videoByteBuffer = null;
		// The bitmap is recycled after the decoders are stopped, and all references are cleared,
		// so later draws take the snapshot or background path.
		if(videoBitmap != null) videoBitmap.recycle();
		videoBitmap = null;
		
		return true;
	}
	
	/**
	 * Stop ongoing replay and render last frame image to the provided video snapshot bitmap
	 * @return Always true
	 */
	public boolean stopAndHoldReplay() {
		boolean result = false;
		iconCounter += 1; // Make sure previous icon counters will not reset iconState to IconState.None
		iconState = IconState.None;
		
		// Put video replay screenshot into snapshot bitmap
		if(videoReplaySetUp && (videoSnapshot != null) && (videoSnapshot.bitmap != null)) {
			try {
				final Canvas canvas = new Canvas(videoSnapshot.bitmap);
				// The last frame is drawn before stopReplay, because stopReplay recycles
				// videoBitmap.
				canvas.drawBitmap(videoBitmap, null, videoSnapshot.rect, bitmapFilterDither);
				result = true;
			} catch(Exception e) {
				// Ignore
			} catch(Error e) {
				// Ignore
			}
		}
		
		// Stop replay
		stopReplay();
		// The snapshot is tied to this video only when the capture succeeded. Otherwise it stays
		// marked as stale from stopReplay.
		if((videoSnapshot != null) && result) videoSnapshot.videoId = videoId;
		
		return true;
	}
	
	/**
	 * Start click animation
	 */
	public void startClickAnimation() {
		if(videoReplaySetUp) {
			iconCounter += 1; // Make sure previous icon counters will not reset iconState to IconState.None
			iconState = videoReplayPaused ? IconState.Pause : IconState.Replay;
			iconTimeStamp = AnimationUtils.currentAnimationTimeMillis();
			final long actionIconCounter = iconCounter;
			postDelayed(new Runnable() {
				public void run() {
					if(actionIconCounter == iconCounter) iconState = IconState.None; // Only reset if no newer icon animation has been started
				}
			}, iconAnimationDuration);
		} 
		else {
			iconCounter += 1; // Make sure previous icon counters will not reset iconState to IconState.None
			iconState = IconState.None;
		}
	}
	
	/**
	 * Render video replay if videoReplaySetUp is true, otherwise snapshot or background
	 */
	@Override
    public void onDraw(final Canvas canvas) {
		// The mask clears the top four bits, so the size can never be negative.
		final int width = getWidth() & 0xfffffff;
		final int height = getHeight() & 0xfffffff;
		
		// Ready for video replay?
		if(videoReplaySetUp && isEnabled()) {
			// Display decoded bitmap
			if(videoReplayPaused) {
				rect.set(0, 0, width, height);
				canvas.drawBitmap(videoBitmap, null, rect, bitmapFilterDither);
			}
			else if(videoNumberOfFrames < videoTotalNumberOfFrames) {
				// Decode as many frames as are necessary now
				if(AnimationUtils.currentAnimationTimeMillis() >= videoNextFrameTimeStamp) {
					// Several frames are decoded in one pass when drawing fell behind, so the
					// shown frame catches up with the clock. Only the last one is copied into the
					// bitmap, which saves copies on late redraws.
					while((videoNumberOfFrames < videoTotalNumberOfFrames) && (AnimationUtils.currentAnimationTimeMillis() >= videoNextFrameTimeStamp)) {
						videoDecoder.decode(videoByteArray);
						videoNumberOfFrames += 1;
						// Next due time comes from the fixed start and the frame count, not from
						// the previous due time, so rounding errors from the integer division
						// never add up over a long replay.
						videoNextFrameTimeStamp = videoStartTimeStamp + (long) videoNumberOfFrames * (long) 1000 / (long) videoFrameRate;
					}
		    		((Buffer) videoByteBuffer).rewind();
		    		videoBitmap.copyPixelsFromBuffer(videoByteBuffer);
		    		videoBitmapValid = true;
				}
				
				// Display decoded bitmap
				rect.set(0, 0, width, height);
				canvas.drawBitmap(videoBitmap, null, rect, bitmapFilterDither);
			}
			else if(videoNumberOfFrames < videoTotalNumberOfFrames + (videoFrameRate * offsetTime / 1000)) { // Extend replay by offsetTime milliseconds
				// Advance frame counter without decoding
				while(AnimationUtils.currentAnimationTimeMillis() >= videoNextFrameTimeStamp) {
					videoNumberOfFrames += 1;
					videoNextFrameTimeStamp = videoStartTimeStamp + (long) videoNumberOfFrames * (long) 1000 / (long) videoFrameRate;
				}
				
				// Display last decoded bitmap
				rect.set(0, 0, width, height);
				canvas.drawBitmap(videoBitmap, null, rect, bitmapFilterDither);
			} else {
				stopReplay();
			}
			
			// Show icon if necessary
			if(iconState != IconState.None) {
				// Draw iconBackground circle and icon with alpha changing over time
				final float relativeTime = (float) (AnimationUtils.currentAnimationTimeMillis() - iconTimeStamp) / (float) iconAnimationDuration;
				if(relativeTime <= 1f) {
					// Alpha fades from 0.66 down to 0.33 of full over the 200 ms animation, for
					// example 168 at the start and 84 at the end.
					final int alpha = (int) ((0.66f - 0.33f * relativeTime) * 0xff);
					iconBackground.setAlpha(alpha);
					iconForeground.setAlpha(alpha);
					// The icon is one fifth of the shorter side and grows by up to 10 percent
					// during the animation.
					final int size = (int) (Math.min(width, height) / 5.0f * (1.0f + 0.1f * relativeTime));
					canvas.drawCircle(width / 2.0f, height / 2.0f, size * 0.7f, iconBackground);
					canvas.save();
					canvas.translate((width - size) / 2.0f, (height - size) / 2.0f);
					// The icon paths are drawn on a 24 by 24 grid, which is scaled to size.
					final float scale = size / 24.0f;
					canvas.scale(scale, scale);
					switch(iconState) {
						case None:
							break;
						case Replay:
				    		iconPath.rewind();
							iconPath.moveTo(8.0f, 5.0f);
							iconPath.rLineTo(0.0f, 14.0f);
							iconPath.rLineTo(11.0f, -7.0f);
							iconPath.close();
							canvas.drawPath(iconPath, iconForeground);
							break;
						case Pause:
				    		iconPath.rewind();
							iconPath.moveTo(6.0f, 19.0f);
							iconPath.rLineTo(4.0f, 0.0f);
							iconPath.rLineTo(0.0f, -14.0f);
							iconPath.rLineTo(-4.0f, 0.0f);
							iconPath.close();
							iconPath.moveTo(14.0f, 5.0f);
							iconPath.rLineTo(0.0f, 14.0f);
							iconPath.rLineTo(4.0f, 0.0f);
							iconPath.rLineTo(0.0f, -14.0f);
							iconPath.close();
							canvas.drawPath(iconPath, iconForeground);
							break;
					}
					canvas.restore();
				}
			}
		}
		else { // Not ready for video replay
			// Render snapshot if provided and matching current video id
			if((videoSnapshot != null) && (videoSnapshot.videoId == videoId) && isEnabled()) {
				rect.set(0, 0, width, height);
				canvas.drawBitmap(videoSnapshot.bitmap, null, rect, bitmapFilterDither);
			} else {
				// Render bitmap when available?
				if(videoReplaySetUp && videoBitmapValid) {
					rect.set(0, 0, width, height);
					canvas.drawBitmap(videoBitmap, null, rect, bitmapFilterDither);
					canvas.drawPaint(seekBackground);
				}
				// Otherwise render snapshot when available?
				else if((videoSnapshot != null) && (videoSnapshot.videoId == videoId)) {
					rect.set(0, 0, width, height);
					canvas.drawBitmap(videoSnapshot.bitmap, null, rect, bitmapFilterDither);
					canvas.drawPaint(seekBackground);
				} else {
					// Draw background
					canvas.drawPaint(background);
				}
				
				// Draw spinning progress arc in disabled mode only
				if(!isEnabled()) {
					// The arc turns one degree every 5 ms, so one full turn takes 1.8 s.
					final float relativeTime = (float) (AnimationUtils.currentAnimationTimeMillis() - videoStartTimeStamp) / 5.0f;
					float currentAngle = relativeTime - 360.0f * FloatMath.floor(relativeTime / 360.0f);
					final float radius = Math.min(width, height) / 10.0f;
					foreground.setStrokeWidth(radius / 4.0f);
					rectF.set(width / 2.0f - radius, height / 2.0f - radius, width / 2.0f + radius, height / 2.0f + radius);
					canvas.drawArc(rectF, currentAngle, 90.0f, false, foreground);
					canvas.drawArc(rectF, currentAngle + 180.0f, 90.0f, false, foreground);
				}
			}
		}
    }
	
	/**
	 * Measures the view's size with a 16:9 aspect ratio
	 */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	final DisplayMetrics metrics = getResources().getDisplayMetrics();
    	final SharedPreferences prefs = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
    	final int offsetY = prefs.getInt("NotebookContent:screenOffsetY", -1);
    	// If no stored offset exists, -1 is the default and 80 dp is used for the tab height
    	// instead.
    	final int tabHeight = offsetY == -1 ? (int) (80.0f * metrics.density) : offsetY;
    	final int textinputHeight = (int) (140.0f * metrics.density);
    	// This can become zero or negative on short screens, and then the measured height is
    	// clamped down to it.
    	final int maxHeight = metrics.heightPixels - tabHeight - textinputHeight;
    	
        // What are our width/height constraints?
        final int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);

        // Parent has told us how big to be. So be it.
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        
		// Keep a 16:9 aspect ratio within the available size
        if((heightMeasureMode == MeasureSpec.AT_MOST) || (heightMeasureMode == MeasureSpec.EXACTLY)) { // If height has fixed size, determine width accordingly in order to have 16:9 aspect ratio
    		viewHeight = Math.min(viewHeight, maxHeight);
    		// For example, a height of 360 gives a width of 640. If that is wider than allowed,
    		// the height is taken from the width instead, so the 16:9 ratio fits in both
    		// directions.
    		final int fittingWidth = 16 * viewHeight / 9;
    		if(fittingWidth > viewWidth) {
    			viewHeight = 9 * viewWidth / 16;
    		} else {
    			viewWidth = fittingWidth;
    		}
    	} else { // Height size is not fixed, so derive height from width
    		// With UNSPECIFIED height, the height follows from the width and is then capped at
    		// maxHeight, which narrows the width to keep 16:9.
    		viewHeight = 9 * viewWidth / 16;
    		if(viewHeight > maxHeight) {
    			viewWidth = 16 * maxHeight / 9;
    			viewHeight = maxHeight;
    		}
    	}

        // Set size
        setMeasuredDimension(viewWidth, viewHeight);
    }
    
}
