/*
 * Static helpers for H.264 ("video/avc") encoding: bit rates by frame size and rate, a fixed key
 * frame interval, a check for three exact sizes, a skip count read from a marker file, and a probe
 * that picks an encoder and its color format and flags one encoder/format pair. getSkipEncoders
 * yields 0 or 1, the kind of count problematicEncoder takes.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.io.File;

public class VideoEncoder {

	// Set to true to write log messages
	private static final boolean log = false;

	// Tag for Android log entries
	private static final String TAG = "LectureNotes";

	private static final String mimeType = "video/avc";

	public static int getVideoBitRate(int width, int height, int frameRate) {
		// Only 640x360 and 1920x1080 are matched; every other size, such as 1280x720, gets the
		// middle rate. A frame rate other than exactly 24 halves the rate: 640x360 gives 750000 at
		// 24 but 375000 at 30.
		if ((width == 640) && (height == 360))
			return (frameRate == 24) ? 750000 : 375000;
		else if ((width == 1920) && (height == 1080))
			return (frameRate == 24) ? 6750000 : 3375000;
		else
			return (frameRate == 24) ? 3000000 : 1500000;
	}

	public static int getVideoKeyIFrameInterval(int width, int height, int frameRate) {
		// The interval is 15 whatever the size or frame rate.
		return 15;
	}

	public static boolean isStandardSize(int width, int height) {
		// Only these exact landscape sizes pass, so 360x640 returns false.
		return ((width == 640) && (height == 360)) ||
		         ((width == 1280) && (height == 720)) ||
		         ((width == 1920) && (height == 1080));
	}

	public static int getSkipEncoders(Context context) {
		File skipEncoderFile = ExternalStorage.getFile(context, ".lv", "video_skip_encoder");
		// Returns 1 only when the marker file exists and 0 otherwise, including when getFile gives
		// null.
		return ((skipEncoderFile != null) && skipEncoderFile.exists()) ? 1 : 0;
	}

	public static boolean problematicEncoder(int skipEncoders) {
		// Stays false unless the final check matches, and also when anything in the try block
		// throws.
		boolean result = false;
		try {
			MediaCodecInfo[] codecInfos;
			// API 21 and later list the regular codecs through an instance; older levels read them
			// one index at a time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
				codecInfos = mediaCodecList.getCodecInfos();
			} else {
				int numCodecs = MediaCodecList.getCodecCount();
				codecInfos = new MediaCodecInfo[numCodecs];
				for (int i = 0; i < numCodecs; i++)
					codecInfos[i] = MediaCodecList.getCodecInfoAt(i);
			}
			// pick the first encoder with a dotted name after skipping the requested number of them
			MediaCodecInfo codecInfo = null, alternativeCodecInfo = null;
			int encoders = 0;
			// The loop ends as soon as codecInfo is set, so later encoders are never looked at.
			for (int i = 0; (codecInfo == null) && (i < codecInfos.length); i++) {
				if (codecInfos[i].isEncoder()) {
					String types[] = codecInfos[i].getSupportedTypes();
					boolean match = false;
					for (int j = 0; !match && (j < types.length); j++)
						match = types[j].equals(mimeType);
					if (match) {
						if (codecInfos[i].getName().contains(".")) {
							// With skipEncoders 1, the first dotted AVC encoder raises the count
							// to 1, which is not above 1, so it becomes the alternative. The
							// second one is chosen. An undotted encoder is kept only if no
							// alternative exists yet.
							if (++encoders > skipEncoders)
								codecInfo = codecInfos[i];
							else
								alternativeCodecInfo = codecInfos[i];
						}
						else if (alternativeCodecInfo == null)
							alternativeCodecInfo = codecInfos[i];
					}
				}
			}
			// With no AVC encoder at all, codecInfo stays null, getName throws, and the catch
			// leaves the result false.
			if (codecInfo == null)
				codecInfo = alternativeCodecInfo;
			String codecName = codecInfo.getName();
			MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
			int colorFormat = 0;
			// Takes the first listed format among the five recognized ones, skipping all others;
			// planar is also skipped for the two named encoders. The value stays 0 if none match.
			for (int i = 0; (colorFormat == 0) && (i < capabilities.colorFormats.length); i++)
				switch (capabilities.colorFormats[i]) {
					case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
						// planar format is not used with these encoders
						if (!codecName.equals("OMX.SEC.avc.enc") && !codecName.equals("OMX.rk.video_encoder.avc"))
							colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
						break;
					case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
						colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
						break;
					case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
						colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
						break;
					case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
						colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar;
						break;
					case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
						colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar;
						break;
				}
			if (codecName.equals("OMX.SEC.avc.enc") && (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar))
				result = true;
		} catch (Exception | Error e) {
			;
		}
		return result;
	}
}
