/*
 * Decodes a raw H.264 stream, stored as frames laid back to back in one file, through an Android
 * MediaCodec decoder, and converts each decoded YUV frame into a Bitmap or byte array with
 * YUV2Bitmap. The constructor reads the picture size, frame rate and per-frame byte sizes from an
 * index file, then scans the video for IDR frames to use as seek points. start() picks and
 * configures a decoder; each decode call feeds at most one frame and pulls at most one output
 * buffer; seekTo jumps to the nearest sync frame and decodes forward without output; stop drains
 * and releases. numberOfFrames and the file pointer must stay in step, and the two EOS flags end
 * all decoding until start runs again.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class VideoDecoder {

	private static final String TAG = "LectureNotes";

	private static final boolean log = false;

	/**
	 * MIME type used both to pick a decoder from the codec list and to build the MediaFormat
	 * passed to configure.
	 */
	private static final String mimeType = "video/avc";

	/**
	 * Name of the codec chosen in start(); later compared with fixed names to adjust width, stride
	 * and accepted color formats.
	 */
	private String decoderName = null;
	private MediaCodec decoder = null;
	/**
	 * How many acceptable decoders start() passes over before taking one; a skipped decoder is
	 * kept as the fallback.
	 */
	private int skipDecoders = 0;
	/**
	 * Milliseconds subtracted from the reported playback time and added to every seek target.
	 */
	private int offsetTime = 0;

	private int width = 0;
	private int height = 0;
	/**
	 * Replaced by the index value; every time conversion divides by it, so the index must hold a
	 * non-zero rate.
	 */
	private int frameRate = 5; // frames per second

	/**
	 * Color format requested in start() and updated from output-format changes; 0 means none of
	 * the supported formats was found.
	 */
	private int colorFormat = 0;
	private int stride = 0;
	private int sliceHeight = 0;
	/**
	 * Bytes allocated for outputFrame: stride * sliceHeight * 2, which is more than the 1.5 bytes
	 * per pixel a YUV 4:2:0 frame needs.
	 */
	private int frameSize = 0;
	private boolean swapUV = true;
	/**
	 * Selects the converters with swapped chroma order (YVU) instead of YUV; start() sets it to
	 * false.
	 */
	private boolean swapUVInternal = false;
	/**
	 * Chooses between the planar and the semi-planar converter family for decoded output.
	 */
	private MediaCodecInfoSupplement.CodecCapabilities.ColorYUV colorYUV = MediaCodecInfoSupplement.CodecCapabilities.ColorYUV.Planar;
	
	/**
	 * Compressed stream; frame i starts at the sum of frameSizes[0..i-1], and the file pointer
	 * must sit at the start of frame numberOfFrames.
	 */
	private final RandomAccessFile videoRandomAccessFile;



	/**
	 * Only used before API 21; from API 21 on the buffers are fetched per index and these stay
	 * null.
	 */
	private ByteBuffer[] decoderInputBuffers = null;
	private ByteBuffer[] decoderOutputBuffers = null;
	private BufferInfo bufferInfo = null;
	/**
	 * Each dequeue call waits at most 5 ms.
	 */
	private static final long timeOutUs = 5000;

	/**
	 * Reused both as staging for the compressed bytes read from the file and as the copy target
	 * for decoded output.
	 */
	private byte[] outputFrame = null;
	/**
	 * Consecutive try-again results tolerated per direction; each one is followed by a 10 ms
	 * sleep, so one direction waits about 150 ms before giving up.
	 */
	private static final int maxBufferNotAvailable = 10;
	/**
	 * Counts consecutive try-again results across calls and is reset only when a buffer is
	 * obtained or start() runs.
	 */
	private int sawInputBufferNotAvailable = 0;
	private int sawOutputBufferNotAvailable = 0;
	/**
	 * Set when the end marker is queued, when reading fails, or when draining cannot get a buffer;
	 * checked by every decode variant.
	 */
	private boolean sawInputEOS = false;
	private boolean sawOutputEOS = false;

	/**
	 * Frames queued to the decoder so far, which is also the index of the next frame to read;
	 * decoded output can lag behind it.
	 */
	private int numberOfFrames = 0;
	/**
	 * Counts output-format and output-buffer changes, each treated as one frame of latency:
	 * getTime subtracts it and seekTo adds it.
	 */
	private int delayedFrames = 0;

	/**
	 * Byte size of each frame in index order; its length is the total frame count.
	 */
	private int[] frameSizes = null;
	private boolean[] syncFrames = null; // true if frame is a sync frame
	
	/**
	 * Reads three ints (width, height, frame rate, taken as absolute values) and then indexSize
	 * frame sizes from the index, and marks sync frames by reading the first five bytes of each
	 * frame. If any read fails the exception is swallowed, and every step after the failure is
	 * skipped, including the assignments of skipDecoders and offsetTime, which then keep their
	 * default of 0.
	 */
	public VideoDecoder(final RandomAccessFile videoRandomAccessFile, final RandomAccessFile indexFile, final int indexSize, final int skipDecoders, final int offsetTime) {
		this.videoRandomAccessFile = videoRandomAccessFile;

		try {
			width = Math.abs(indexFile.readInt());
			height = Math.abs(indexFile.readInt());
			frameRate = Math.abs(indexFile.readInt());

			frameSizes = new int[indexSize];
			for (int i = 0; i < indexSize; i++) {
				frameSizes[i] = indexFile.readInt();
			}
			
			// calculate syncFrames
			syncFrames = new boolean[indexSize];
			// Running byte offset of frame i, so that each header read starts exactly at that
			// frame.
			long currentFrameOffset = 0;
			byte[] header = new byte[5];
			for (int i = 0; i < indexSize; i++) {
				if (i <= frameRate) { // frames within the first second are not treated as sync frames
					syncFrames[i] = false;
				}
				else {
					videoRandomAccessFile.seek(currentFrameOffset);
					// Four start-code bytes plus the NAL header byte, whose low five bits hold the
					// unit type; only the four-byte start code form is matched, so a three-byte 00
					// 00 01 prefix is not treated as sync.
					videoRandomAccessFile.read(header, 0, 5);
					
					// H.264 start code followed by an IDR slice NAL unit
					syncFrames[i] = (header[0] == 0 && header[1] == 0 && header[2] == 0 && header[3] == 1 && ((header[4] & 0x1F) == 5));
				}
				// Added for every frame, including those in the first second, so the offsets of
				// later frames stay correct.
				currentFrameOffset += frameSizes[i];
			}
			
			// Rewinds so the first decode call reads frame 0.
			videoRandomAccessFile.seek(0L);
			
			this.skipDecoders = skipDecoders;
			this.offsetTime = offsetTime;
			this.swapUV = true;
		} catch (Exception e) {
			;
		} catch (Error e) {
			;
		}
	}
	
	/**
	 * Returns 1 when the marker file exists in external storage, which makes start() skip the
	 * first acceptable decoder; returns 0 when the lookup gives null or the file is absent.
	 */
	public static int getSkipDecoders(final Context context) {
		int skipDecoders = 0;
		
		File fileVideo = ExternalStorage.getFile(context, ".lv", "video_skip_decoder");
		if (fileVideo != null) {
			if (fileVideo.exists()) {
				skipDecoders = 1;
			}
		}
		
		return skipDecoders;
	}

	/**
	 * Chooses an H.264 decoder, picks a YUV 4:2:0 color format it supports, sizes stride and slice
	 * height, configures and starts the codec, and resets all counters and EOS flags. Returns true
	 * on success; on any exception it sets both EOS flags and returns false, so decode calls do
	 * nothing until a later start succeeds.
	 */
	public boolean start() {
		try {
			MediaCodecInfo[] codecs = null;
			// From API 21 the regular codec list is used; older releases are walked through the
			// static count/index methods.
			if (Build.VERSION.SDK_INT >= 21) {
				MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
				codecs = mediaCodecList.getCodecInfos();
			}
			else {
				int numberOfDecoders = MediaCodecList.getCodecCount();
				codecs = new MediaCodecInfo[numberOfDecoders];
				for (int i = 0; i < numberOfDecoders; i++) {
					codecs[i] = MediaCodecList.getCodecInfoAt(i);
				}
			}

			MediaCodecInfo codecInfo = null;
			MediaCodecInfo codecInfoFallback = null;
			int decoder_count = 0;
			// The loop ends as soon as a codec is chosen. With skipDecoders = 1, the first counted
			// decoder becomes the fallback and the second is chosen; if only one is counted, the
			// fallback is used.
			for (int i = 0; codecInfo == null && i < codecs.length; i++) {
				if (!codecs[i].isEncoder()) {
					boolean found = false;
					String[] types = codecs[i].getSupportedTypes();
					for (int j = 0; !found && j < types.length; j++) {
						found = types[j].equals(VideoDecoder.mimeType);
					}
					if (found) {
						// This named decoder is counted only if it does not list the color-format
						// value checked below; if it does, it is kept only as a fallback when none
						// exists yet.
						if (codecs[i].getName().equals("OMX.qcom.video.decoder.avc")) {
							CodecCapabilities caps = codecs[i].getCapabilitiesForType(VideoDecoder.mimeType);
							boolean foundQcomFormat = false;
							for (int j = 0; !foundQcomFormat && j < caps.colorFormats.length; j++) {
										// Qualcomm-specific color format
										foundQcomFormat = caps.colorFormats[j] == 2141391875;
							}
							if (!foundQcomFormat) {
								decoder_count += 1;
								if (decoder_count > skipDecoders) {
									codecInfo = codecs[i];
								}
								else {
									// A skipped counted decoder always replaces the fallback,
									// unlike the uncounted cases that only fill an empty slot.
									codecInfoFallback = codecs[i];
								}
							}
							else if (codecInfoFallback == null) {
								codecInfoFallback = codecs[i];
							}
						}
						else if (codecs[i].getName().equals("OMX.Intel.VideoDecoder.AVC")){
							codecs[i].getCapabilitiesForType(VideoDecoder.mimeType);
							if(codecInfoFallback == null) {
								codecInfoFallback = codecs[i];
							}
						}
						else {
							// Names containing a dot are counted like the first named decoder;
							// names without one are used only as a fallback.
							if (codecs[i].getName().contains(".")) {
								decoder_count += 1;
								if (decoder_count > skipDecoders) {
									codecInfo = codecs[i];
								}
								else {
									codecInfoFallback = codecs[i];
								}
							}
							else if(codecInfoFallback == null) {
								codecInfoFallback = codecs[i];
							}
						}
					}
				}
			}
			if (codecInfo == null) {
				codecInfo = codecInfoFallback;
			}
			// If no H.264 decoder was found, codecInfo is still null here and getName throws,
			// which the catch turns into a false result.
			decoderName = codecInfo.getName();

			decoder = MediaCodec.createByCodecName(decoderName);

			// Select colorFormat
			CodecCapabilities caps = codecInfo.getCapabilitiesForType(mimeType);
			colorFormat = 0;

			// Takes the first of the five accepted formats in the codec's advertised order; if
			// none matches, colorFormat stays 0 and colorYUV keeps its previous value.
			for (int i = 0; colorFormat == 0 && i < caps.colorFormats.length; i++) {
				switch (caps.colorFormats[i]) {
				case CodecCapabilities.COLOR_FormatYUV420Planar:
				case CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
				case CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
				case CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
				case CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
					colorFormat = caps.colorFormats[i];
					// The two planar formats select the planar converters; the three semi-planar
					// ones select the semi-planar converters.
					colorYUV = (colorFormat == CodecCapabilities.COLOR_FormatYUV420Planar || colorFormat == CodecCapabilities.COLOR_FormatYUV420PackedPlanar) ? MediaCodecInfoSupplement.CodecCapabilities.ColorYUV.Planar : MediaCodecInfoSupplement.CodecCapabilities.ColorYUV.SemiPlanar;
					break;
				default:
					break;
				}
			}

			// For this codec name the width used for configuring and converting is rounded down,
			// for example 1366 becomes 1360.
			if (decoderName.equals("OMX.TI.DUCATI1.VIDEO.H264E")) {
				// round width down to a multiple of 16
				width &= ~0xf;
			}

			stride = width;
			sliceHeight = height;

			// For these codec names stride and slice height are padded to 16, for example a height
			// of 1080 becomes 1088 and a width of 1366 becomes 1376.
			if (decoderName.startsWith("OMX.Nvidia.")) {
				// round up to multiples of 16
				stride = (stride + 15) / 16 * 16;
				sliceHeight = (sliceHeight + 15) / 16 * 16;
			}

			swapUVInternal = false;

			// configure decoder
			MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
			format.setInteger("stride", stride);
			format.setInteger("slice-height", sliceHeight);

			// No surface is given, so decoded frames come back in byte buffers, and flag 0
			// configures a decoder rather than an encoder.
			decoder.configure(format, null, null, 0);
			decoder.start();

			// use ByteBuffer or getInputBuffers{}
			if (Build.VERSION.SDK_INT >= 21) {
				decoderInputBuffers = null;
				decoderOutputBuffers = null;
			}
			else {
				decoderInputBuffers = decoder.getInputBuffers();
				decoderOutputBuffers = decoder.getOutputBuffers();
			}

			bufferInfo = new BufferInfo();

			// For example 640x480 gives 614400 bytes, while the YUV 4:2:0 frame itself needs
			// 460800.
			frameSize = stride * sliceHeight * 2;
			outputFrame = new byte[frameSize];

			// Resetting here lets seekTo call stop() and start() to restart from frame 0 with
			// clean state.
			sawInputBufferNotAvailable = 0;
			sawOutputBufferNotAvailable = 0;
			sawInputEOS = false;
			sawOutputEOS = false;
			numberOfFrames = 0;
			delayedFrames = 0;

			return true;
		} catch (Exception e) {
			sawInputEOS = true;
			sawOutputEOS = true;
		} catch (Error e) {
			sawInputEOS = true;
			sawOutputEOS = true;
		}
		
		return false;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFrameRate() {
		return frameRate;
	}

	/**
	 * Playback time in ms from frames queued minus delayed frames, shifted by offsetTime and
	 * clamped at 0; for example 52 frames, 2 delayed, 5 fps and a 1000 ms offset give 50 * 1000 /
	 * 5 - 1000 = 9000.
	 */
	public int getTime() {
		return  Math.max(((numberOfFrames - delayedFrames) * 1000) / frameRate - offsetTime, 0);
	}
	
	/**
	 * Same as getTime but in microseconds, with long arithmetic so large frame counts don't
	 * overflow.
	 */
	public long getTimeUs() {
		return  Math.max(((numberOfFrames - delayedFrames) * 1000000L) / frameRate - (offsetTime * 1000L), 0);
	}
	
	public boolean isInputEOS() {
		return sawInputEOS;
	}
	
	public boolean isOutputEOS() {
		return sawOutputEOS;
	}
	
	/**
	 * For example 300 indexed frames at 5 fps give 60000 ms; -1 means the index was never loaded.
	 */
	public int getDuration() {
		// returns duration in milliseconds
		return (frameSizes != null) ? (frameSizes.length * 1000 / frameRate) : -1;
	}

	/**
	 * Runs one step: queues the next frame, then dequeues at most one output buffer and converts
	 * it into the bitmap. A null bitmap acts as a drain request: no frame is read, the
	 * end-of-stream marker is queued, and hitting a try-again limit or an unexpected status ends
	 * the stream. Returns true whenever the output phase ran, even if no frame was converted, and
	 * false once output EOS was already seen or after an exception, which also sets both EOS
	 * flags.
	 */
	public boolean decode(Bitmap bitmap) {
		if (decoder != null) {
			try {
				if (!sawInputEOS) {
					// Frame count and file position are remembered so a try-again can restore them
					// before retrying.
					int currentframe = numberOfFrames;
					long currentFileLocation = videoRandomAccessFile.getFilePointer();
					// Retries only after a try-again result, until the consecutive-miss limit is
					// reached or input has ended.
					for (int retry = 1; retry != 0 && (sawInputBufferNotAvailable < maxBufferNotAvailable && !sawInputEOS);) {
						retry = 0;
						int inputBufIndex = decoder.dequeueInputBuffer(timeOutUs);
						if (inputBufIndex >= 0) {
							sawInputBufferNotAvailable = 0;
							ByteBuffer dstBuf = null;
							if (Build.VERSION.SDK_INT >= 21) {
								dstBuf = decoder.getInputBuffer(inputBufIndex);
							}
							else {
								dstBuf = decoderInputBuffers[inputBufIndex];
							}

							// -1 past the last indexed frame, which turns into an end-of-stream
							// input.
							int sampleSize = (numberOfFrames < frameSizes.length) ? frameSizes[numberOfFrames] : -1;
							long presentationTimeUs = 0;

							if (bitmap != null && sampleSize >= 0) {
								// Advances the file pointer by the full frame size, keeping it at
								// the start of the next frame.
								videoRandomAccessFile.read(outputFrame, 0, sampleSize);
								dstBuf.clear();
								// Copies no more than the input buffer can hold, so any bytes
								// beyond its capacity are not queued.
								dstBuf.put(outputFrame, 0, Math.min(Math.min(sampleSize, outputFrame.length), dstBuf.capacity()));

								// Timestamp from the frame index, for example frame 12 at 5 fps
								// gives 2400000 us.
								presentationTimeUs = 1000000L * numberOfFrames / frameRate;

								numberOfFrames += 1;
							}
							else {
								sawInputEOS = true;
								// An empty buffer carrying the end-of-stream flag tells the
								// decoder no more input follows.
								sampleSize = 0;
							}
							decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, (sawInputEOS) ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
						}
						else {
							if (inputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) { // INFO_TRY_AGAIN_LATER == -1
								sawInputBufferNotAvailable += 1;
								// Below the limit it sleeps 10 ms and retries; at the limit it
								// ends input only when draining, and otherwise the loop exits with
								// input still open.
								if (sawInputBufferNotAvailable < maxBufferNotAvailable) {
									numberOfFrames = currentframe;
									videoRandomAccessFile.seek(currentFileLocation);
									try {
										Thread.sleep(10);
									} catch (InterruptedException e) {
									}
								}
								else if (bitmap == null) {
									sawInputEOS = true;
								}
								retry = 1;
							}
							else if (bitmap == null) {
								sawInputEOS = true;
							}
						}
					}
				}
				if (!sawOutputEOS) {
					for (int retry = 1; retry != 0 && (sawOutputBufferNotAvailable < maxBufferNotAvailable && !sawOutputEOS);) {
						retry = 0;
						int outputBufIndex = decoder.dequeueOutputBuffer(bufferInfo, timeOutUs);
						if (outputBufIndex >= 0) {
							sawOutputBufferNotAvailable = 0;
							// An empty buffer or a null bitmap marks output as ended, so when
							// draining the first dequeued buffer stops it.
							if (bitmap != null && bufferInfo.size > 0) {
								ByteBuffer outBuf = null;
								if (Build.VERSION.SDK_INT >= 21) {
									outBuf = decoder.getOutputBuffer(outputBufIndex);
								}
								else {
									outBuf = decoderOutputBuffers[outputBufIndex];
								}

								// Restricts the buffer to the valid region and copies at most
								// outputFrame.length bytes.
								outBuf.position(bufferInfo.offset);
								outBuf.limit(bufferInfo.offset + bufferInfo.size);
								outBuf.get(outputFrame, 0, Math.min(bufferInfo.size, outputFrame.length));

								// The converters get the visible width and height plus the padded
								// stride and slice height reported by the decoder.
								if (colorYUV == MediaCodecInfoSupplement.CodecCapabilities.ColorYUV.Planar) {
									if (swapUVInternal) {
										YUV2Bitmap.convertYVU420Planar2Bitmap(outputFrame, width, height, stride, sliceHeight, bitmap);
									}
									else {
										YUV2Bitmap.convertYUV420Planar2Bitmap(outputFrame, width, height, stride, sliceHeight, bitmap);
									}
								}
								else {
									if (swapUVInternal) {
										YUV2Bitmap.convertYVU2Bitmap(outputFrame, width, height, stride, sliceHeight, bitmap);
									}
									else {
										YUV2Bitmap.convertYUV2Bitmap(outputFrame, width, height, stride, sliceHeight, bitmap);
									}
								}
							}
							else {
								sawOutputEOS = true;
							}
							// Always released without rendering, since no surface was configured.
							decoder.releaseOutputBuffer(outputBufIndex, false);
						}
						else if (Build.VERSION.SDK_INT < 21 && outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) { // INFO_OUTPUT_BUFFERS_CHANGED
							// == -3
							decoderOutputBuffers = decoder.getOutputBuffers();
							sawOutputBufferNotAvailable = 0;
							delayedFrames += 1;
						}
						else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) { // INFO_OUTPUT_FORMAT_CHANGED == -2
							// Stride and slice height prefer the explicit keys and fall back to
							// width and height; missing or non-positive values keep the previous
							// ones.
							MediaFormat format = decoder.getOutputFormat();
							sawOutputBufferNotAvailable = 0;

							if (format.containsKey("stride") && format.getInteger("stride") > 0) {
								stride = format.getInteger("stride");
							}
							else if (format.containsKey("width") && format.getInteger("width") > 0) {
								stride = format.getInteger("width");
							}
							if (format.containsKey("slice-height") && format.getInteger("slice-height") > 0) {
								sliceHeight = format.getInteger("slice-height");
							}
							else if (format.containsKey("height") && format.getInteger("height") > 0) {
								sliceHeight = format.getInteger("height");
							}

							// outputFrame only grows, so a smaller new layout reuses the larger
							// array.
							int newFrameSize = stride * sliceHeight * 2;
							if (newFrameSize > frameSize) {
								frameSize = newFrameSize;
								outputFrame = new byte[frameSize];
							}
							// Only recognised formats change the converter choice; any other value
							// keeps the previous colorFormat and colorYUV.
							if (format.containsKey("color-format")) {
								int color = format.getInteger("color-format");

								switch (color) {
								case CodecCapabilities.COLOR_FormatYUV420Planar:
								case CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
								case CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
								case CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
								case CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
									colorFormat = color;
									colorYUV = (color == CodecCapabilities.COLOR_FormatYUV420Planar || color == CodecCapabilities.COLOR_FormatYUV420PackedPlanar) ? MediaCodecInfoSupplement.CodecCapabilities.ColorYUV.Planar : MediaCodecInfoSupplement.CodecCapabilities.ColorYUV.SemiPlanar;
									break;
								case 2141391876: // Qualcomm-specific semi-planar format
									// The extra format value is accepted only from the decoder
									// name checked in start().
									if (decoderName.equals("OMX.qcom.video.decoder.avc")) {
										colorFormat = color;
										colorYUV = MediaCodecInfoSupplement.CodecCapabilities.ColorYUV.SemiPlanar;
									}
									break;
								default:
									break;
								}
							}
							// Counted as one delayed frame, which getTime subtracts and seekTo
							// adds.
							delayedFrames += 1;
						}
						else {
							if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) { // INFO_TRY_AGAIN_LATER == -1
								sawOutputBufferNotAvailable += 1;
								// Output misses sleep and retry the same way as input misses; at
								// the limit only a drain ends the output.
								if (sawOutputBufferNotAvailable < maxBufferNotAvailable) {
									try {
										Thread.sleep(10);
									} catch (InterruptedException e) {
									}
								}
								else if (bitmap == null) {
									sawOutputEOS = true;
								}
								retry = 1;
							}
							else if (bitmap == null) {
								sawOutputEOS = true;
							}
						}
					}
					// Reached whenever output was still open, so a true result does not mean the
					// bitmap was updated.
					return true;
				}
			} catch (Exception e) {
				;
			} catch (Error e) {
				;
			}
			sawInputEOS = true;
			sawOutputEOS = true;
		}
		return false;
	}

	/**
	 * Same step as decode(Bitmap), but the frame is converted into a byte array; stop() calls it
	 * with null to drain the codec.
	 */
	public boolean decode(byte[] output) {
		if (decoder != null) {
			try {
				if (!sawInputEOS) {
					int currentframe = numberOfFrames;
					long currentFileLocation = videoRandomAccessFile.getFilePointer();
					for (int retry = 1; retry != 0 && (sawInputBufferNotAvailable < maxBufferNotAvailable && !sawInputEOS);) {
						retry = 0;
						int inputBufIndex = decoder.dequeueInputBuffer(timeOutUs);
						if (inputBufIndex >= 0) {
							sawInputBufferNotAvailable = 0;
							ByteBuffer dstBuf = null;
							if (Build.VERSION.SDK_INT >= 21) {
								dstBuf = decoder.getInputBuffer(inputBufIndex);
							}
							else {
								dstBuf = decoderInputBuffers[inputBufIndex];
							}

							// -1 past the last indexed frame, so the next branch queues the
							// end-of-stream marker.
							int sampleSize = (numberOfFrames < frameSizes.length) ? frameSizes[numberOfFrames] : -1;
							long presentationTimeUs = 0;

							// A null array skips reading and queues end-of-stream, which is how
							// stop() drains.
							if (output != null && sampleSize >= 0) {
								videoRandomAccessFile.read(outputFrame, 0, sampleSize);
								dstBuf.clear();
								dstBuf.put(outputFrame, 0, Math.min(Math.min(sampleSize, outputFrame.length), dstBuf.capacity()));

								presentationTimeUs = 1000000L * numberOfFrames / frameRate;

								numberOfFrames += 1;
							}
							else {
								sawInputEOS = true;
								sampleSize = 0;
							}
							decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, (sawInputEOS) ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
						}
						else {
							if (inputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) { // INFO_TRY_AGAIN_LATER == -1
								sawInputBufferNotAvailable += 1;
								if (sawInputBufferNotAvailable < maxBufferNotAvailable) {
									numberOfFrames = currentframe;
									videoRandomAccessFile.seek(currentFileLocation);
									try {
										Thread.sleep(10);
									} catch (InterruptedException e) {
									}
								}
								else if (output == null) {
									sawInputEOS = true;
								}
								retry = 1;
							}
							else if (output == null) {
								sawInputEOS = true;
							}
						}
					}
				}
				if (!sawOutputEOS) {
					for (int retry = 1; retry != 0 && (sawOutputBufferNotAvailable < maxBufferNotAvailable && !sawOutputEOS);) {
						retry = 0;
						int outputBufIndex = decoder.dequeueOutputBuffer(bufferInfo, timeOutUs);
						if (outputBufIndex >= 0) {
							sawOutputBufferNotAvailable = 0;
							// An empty buffer or a null array marks output as ended.
							if (output != null && bufferInfo.size > 0) {
								ByteBuffer outBuf = null;
								if (Build.VERSION.SDK_INT >= 21) {
									outBuf = decoder.getOutputBuffer(outputBufIndex);
								}
								else {
									outBuf = decoderOutputBuffers[outputBufIndex];
								}

								outBuf.position(bufferInfo.offset);
								outBuf.limit(bufferInfo.offset + bufferInfo.size);
								// Copies at most outputFrame.length bytes, which the format-change
								// branch keeps at least stride * sliceHeight * 2.
								outBuf.get(outputFrame, 0, Math.min(bufferInfo.size, outputFrame.length));

								if (colorYUV == MediaCodecInfoSupplement.CodecCapabilities.ColorYUV.Planar) {
									if (swapUVInternal) {
										YUV2Bitmap.convertYVU420Planar2Bitmap(outputFrame, width, height, stride, sliceHeight, output);
									}
									else {
										YUV2Bitmap.convertYUV420Planar2Bitmap(outputFrame, width, height, stride, sliceHeight, output);
									}
								}
								else {
									if (swapUVInternal) {
										YUV2Bitmap.convertYVU2Bitmap(outputFrame, width, height, stride, sliceHeight, output);
									}
									else {
										YUV2Bitmap.convertYUV2Bitmap(outputFrame, width, height, stride, sliceHeight, output);
									}
								}
							}
							else {
								sawOutputEOS = true;
							}
							decoder.releaseOutputBuffer(outputBufIndex, false);
						}
						else if (Build.VERSION.SDK_INT < 21 && outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) { // INFO_OUTPUT_BUFFERS_CHANGED
							// == -3
							decoderOutputBuffers = decoder.getOutputBuffers();
							sawOutputBufferNotAvailable = 0;
							delayedFrames += 1;
						}
						else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) { // INFO_OUTPUT_FORMAT_CHANGED == -2
							MediaFormat format = decoder.getOutputFormat();
							sawOutputBufferNotAvailable = 0;

							if (format.containsKey("stride") && format.getInteger("stride") > 0) {
								stride = format.getInteger("stride");
							}
							else if (format.containsKey("width") && format.getInteger("width") > 0) {
								stride = format.getInteger("width");
							}
							if (format.containsKey("slice-height") && format.getInteger("slice-height") > 0) {
								sliceHeight = format.getInteger("slice-height");
							}
							else if (format.containsKey("height") && format.getInteger("height") > 0) {
								sliceHeight = format.getInteger("height");
							}

							// Grows outputFrame only when the new layout needs more room.
							int newFrameSize = stride * sliceHeight * 2;
							if (newFrameSize > frameSize) {
								frameSize = newFrameSize;
								outputFrame = new byte[frameSize];
							}
							if (format.containsKey("color-format")) {
								int color = format.getInteger("color-format");

								switch (color) {
								case CodecCapabilities.COLOR_FormatYUV420Planar:
								case CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
								case CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
								case CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
								case CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
									colorFormat = color;
									colorYUV = (color == CodecCapabilities.COLOR_FormatYUV420Planar || color == CodecCapabilities.COLOR_FormatYUV420PackedPlanar) ? MediaCodecInfoSupplement.CodecCapabilities.ColorYUV.Planar : MediaCodecInfoSupplement.CodecCapabilities.ColorYUV.SemiPlanar;
									break;
								case 2141391876: // Qualcomm-specific semi-planar format
									if (decoderName.equals("OMX.qcom.video.decoder.avc")) {
										colorFormat = color;
										colorYUV = MediaCodecInfoSupplement.CodecCapabilities.ColorYUV.SemiPlanar;
									}
									break;
								default:
									break;
								}
							}
							delayedFrames += 1;
						}
						else {
							if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) { // INFO_TRY_AGAIN_LATER == -1
								sawOutputBufferNotAvailable += 1;
								if (sawOutputBufferNotAvailable < maxBufferNotAvailable) {
									try {
										Thread.sleep(10);
									} catch (InterruptedException e) {
									}
								}
								else if (output == null) {
									sawOutputEOS = true;
								}
								retry = 1;
							}
							else if (output == null) {
								sawOutputEOS = true;
							}
						}
					}
					// True means the output phase ran, not that the array was filled.
					return true;
				}
			} catch (Exception e) {
				;
			} catch (Error e) {
				;
			}
			sawInputEOS = true;
			sawOutputEOS = true;
		}
		return false;
	}

	/**
	 * Feeds the next frame and releases at most one output buffer without converting it; seekTo
	 * uses it to advance. Unlike the other variants it never drains: input ends only past the last
	 * indexed frame, output ends only on an empty buffer, and reaching a try-again limit just ends
	 * the retries for this call.
	 */
	public boolean decode() {
		if (decoder != null) {
			try {
				if (!sawInputEOS) {
					int currentframe = numberOfFrames;
					long currentFileLocation = videoRandomAccessFile.getFilePointer();
					for (int retry = 1; retry != 0 && (sawInputBufferNotAvailable < maxBufferNotAvailable && !sawInputEOS);) {
						retry = 0;
						int inputBufIndex = decoder.dequeueInputBuffer(timeOutUs);
						if (inputBufIndex >= 0) {
							sawInputBufferNotAvailable = 0;
							ByteBuffer dstBuf = null;
							if (Build.VERSION.SDK_INT >= 21) {
								dstBuf = decoder.getInputBuffer(inputBufIndex);
							}
							else {
								dstBuf = decoderInputBuffers[inputBufIndex];
							}

							int sampleSize = (numberOfFrames < frameSizes.length) ? frameSizes[numberOfFrames] : -1;
							long presentationTimeUs = 0;

							// No null check on a target here, so every indexed frame is read and
							// queued.
							if (sampleSize >= 0) {
								videoRandomAccessFile.read(outputFrame, 0, sampleSize);
								dstBuf.clear();
								dstBuf.put(outputFrame, 0, Math.min(Math.min(sampleSize, outputFrame.length), dstBuf.capacity()));

								presentationTimeUs = 1000000L * numberOfFrames / frameRate;

								numberOfFrames += 1;
							}
							else {
								sawInputEOS = true;
								sampleSize = 0;
							}
							decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, (sawInputEOS) ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
						}
						else {
							if (inputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) { // INFO_TRY_AGAIN_LATER == -1
								sawInputBufferNotAvailable += 1;
								// Restores frame count and file pointer, then waits 10 ms before
								// the next attempt.
								if (sawInputBufferNotAvailable < maxBufferNotAvailable) {
									numberOfFrames = currentframe;
									videoRandomAccessFile.seek(currentFileLocation);
									try {
										Thread.sleep(10);
									} catch (InterruptedException e) {
									}
								}
								retry = 1;
							}
						}
					}
				}
				if (!sawOutputEOS) {
					for (int retry = 1; retry != 0 && (sawOutputBufferNotAvailable < maxBufferNotAvailable && !sawOutputEOS);) {
						retry = 0;
						int outputBufIndex = decoder.dequeueOutputBuffer(bufferInfo, timeOutUs);
						if (outputBufIndex >= 0) {
							sawOutputBufferNotAvailable = 0;
							// Only an empty buffer, such as the end-of-stream output, ends output
							// here.
							if (bufferInfo.size <= 0) {
								sawOutputEOS = true;
							}
							decoder.releaseOutputBuffer(outputBufIndex, false);
						}
						else if (Build.VERSION.SDK_INT < 21 && outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) { // INFO_OUTPUT_BUFFERS_CHANGED
							// == -3
							decoderOutputBuffers = decoder.getOutputBuffers();
							sawOutputBufferNotAvailable = 0;
							delayedFrames += 1;
						}
						else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) { // INFO_OUTPUT_FORMAT_CHANGED == -2
							MediaFormat format = decoder.getOutputFormat();
							sawOutputBufferNotAvailable = 0;

							if (format.containsKey("stride") && format.getInteger("stride") > 0) {
								stride = format.getInteger("stride");
							}
							else if (format.containsKey("width") && format.getInteger("width") > 0) {
								stride = format.getInteger("width");
							}
							if (format.containsKey("slice-height") && format.getInteger("slice-height") > 0) {
								sliceHeight = format.getInteger("slice-height");
							}
							else if (format.containsKey("height") && format.getInteger("height") > 0) {
								sliceHeight = format.getInteger("height");
							}

							// Keeps outputFrame large enough for later decode calls that do
							// convert frames.
							int newFrameSize = stride * sliceHeight * 2;
							if (newFrameSize > frameSize) {
								frameSize = newFrameSize;
								outputFrame = new byte[frameSize];
							}
							if (format.containsKey("color-format")) {
								int color = format.getInteger("color-format");

								switch (color) {
								case CodecCapabilities.COLOR_FormatYUV420Planar:
								case CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
								case CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
								case CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
								case CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
									colorFormat = color;
									colorYUV = (color == CodecCapabilities.COLOR_FormatYUV420Planar || color == CodecCapabilities.COLOR_FormatYUV420PackedPlanar) ? MediaCodecInfoSupplement.CodecCapabilities.ColorYUV.Planar : MediaCodecInfoSupplement.CodecCapabilities.ColorYUV.SemiPlanar;
									break;
								case 2141391876: // Qualcomm-specific semi-planar format
									if (decoderName.equals("OMX.qcom.video.decoder.avc")) {
										colorFormat = color;
										colorYUV = MediaCodecInfoSupplement.CodecCapabilities.ColorYUV.SemiPlanar;
									}
									break;
								default:
									break;
								}
							}
							// Counted like in the other variants so seek targets stay aligned with
							// getTime.
							delayedFrames += 1;
						}
						else {
							if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) { // INFO_TRY_AGAIN_LATER == -1
								sawOutputBufferNotAvailable += 1;
								if (sawOutputBufferNotAvailable < maxBufferNotAvailable) {
									try {
										Thread.sleep(10);
									} catch (InterruptedException e) {
									}
								}
								retry = 1;
							}
						}
					}
					// Returns true while output is open, even if nothing was dequeued.
					return true;
				}
			} catch (Exception e) {
				;
			} catch (Error e) {
				;
			}
			sawInputEOS = true;
			sawOutputEOS = true;
		}
		return false;
	}

	/**
	 * Moves decoding to the frame for the given time and returns true only if that frame was
	 * reached with the stream still open. A target past the end of the index makes the syncFrames
	 * lookup throw, which is caught and gives false.
	 */
	public boolean seekTo(int milliseconds) {
		boolean result = false;
		if (decoder != null) {
			try {
				// Target frame from time, offset and delay; for example 10000 ms, a 1000 ms
				// offset, 5 fps and 2 delayed frames give 2 + 11000 * 5 / 1000 = 57.
				int numberOfFramesRequested = delayedFrames + (milliseconds + offsetTime) * frameRate / 1000;

				int numberFrameOfClosestSync = numberOfFramesRequested;
				// Walks back to the nearest sync frame and stops at 0 even though frame 0 is never
				// flagged, so the start of the file is the last fallback.
				while (numberFrameOfClosestSync > 0 && !syncFrames[numberFrameOfClosestSync]) {
					numberFrameOfClosestSync -= 1;
				}
				
				// reset decoder
				if (numberOfFramesRequested < numberOfFrames || numberFrameOfClosestSync > numberOfFrames) {
					if (numberFrameOfClosestSync == 0) {
						// seek to beginning of file and reset decoder
						if (numberOfFrames > frameRate) { // only restart once past the first second
							// stop() drains and releases the codec, and start() builds a new one
							// and resets the frame count to 0 to match the rewound file.
							stop();
							videoRandomAccessFile.seek(0L);
							start();
						}
					}
					else if (numberFrameOfClosestSync != numberOfFrames) {
						long currentFileLocation = 0;
						// Byte offset of the sync frame, summed from the sizes of all earlier
						// frames.
						for (int i = 0; i < numberFrameOfClosestSync; i++) {
							currentFileLocation += frameSizes[i];
						}

						videoRandomAccessFile.seek(currentFileLocation);

						// Matches the frame count to the new file position so timestamps and the
						// index stay consistent.
						numberOfFrames = numberFrameOfClosestSync;
					}
				}
				
				// Decodes frames without rendering them until the requested frame is reached,
				// either end of stream is seen, or neither input nor output buffers are available.
				while (!sawInputEOS && !sawOutputEOS && numberOfFrames < numberOfFramesRequested) {
					// Gives up once both directions have hit their miss limit, since decode()
					// would make no further progress.
					if (sawInputBufferNotAvailable >= maxBufferNotAvailable && sawOutputBufferNotAvailable >= maxBufferNotAvailable) {
						break;
					}
					// Each call queues at most one frame, advancing numberOfFrames by at most one.
					decode();
				}
				
				// A stream that reached EOS during the seek counts as a failure even if the frame
				// count reached the target.
				if (!sawInputEOS && !sawOutputEOS && numberOfFrames >= numberOfFramesRequested) {
					result = true;
				}
			} catch (Exception e) {
				;
			} catch (Error e) {
				;
			}
		}

		return result;
	}

	/**
	 * Counts frames queued, which can be ahead of the frames the decoder has already returned.
	 */
	public int getFrame() {
		// return the current frame number
		return numberOfFrames;
	}

	/**
	 * Drains the codec with null-target decode calls until output EOS or a failed call, then stops
	 * and releases it. Returns the drain result, or false if no codec exists or stopping throws;
	 * afterwards decode calls return false until start() runs again.
	 */
	public boolean stop() {
		if (decoder != null) {
			boolean stopped = true;
			// drain buffered frames before stopping
			while (stopped && !sawOutputEOS) {
				// The cast selects the byte-array overload; a null target makes it queue
				// end-of-stream and end output at the first buffer.
				stopped &= decode((byte[])null);
			}
			try {
				decoder.stop();
				decoder.release();
				decoder = null;

				return stopped;
			} catch (Exception e) {
				;
			} catch (Error e) {
				;
			}
		}

		return false;
	}

	/**
	 * True from the point start() creates a codec, even if configuring it then failed, until
	 * stop() releases it.
	 */
	public boolean isRunning() {
		return (decoder != null);
	}
}
