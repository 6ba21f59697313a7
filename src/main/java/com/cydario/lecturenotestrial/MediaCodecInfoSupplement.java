package com.cydario.lecturenotestrial;

/**
 * Color format constants used alongside MediaCodecInfo.
 */
public class MediaCodecInfoSupplement
{
	public static class CodecCapabilities
	{	
	    public static enum ColorYUV
	    {
	    	Planar,
	    	SemiPlanar
	    }
	    
	    /**
	     * Vendor-specific Qualcomm tiled YUV420 semi-planar color format identifier.
	     */
	    public static final int COLOR_QCOM_FormatYUV420SemiPlanar64x32Tile2m8ka = 0x7fa30c03;
	    /**
	     * Vendor-specific Qualcomm YUV420 semi-planar color format identifier.
	     */
	    public static final int COLOR_QCOM_FormatYUV420SemiPlanar = 0x7fa30c04;
	}
}
