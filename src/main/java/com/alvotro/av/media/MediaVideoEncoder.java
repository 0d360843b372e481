/*
 * Configures an AVC video encoder format and rearranges camera frames in place to suit the
 * encoder's input color format. GetMediaFormat picks the first encoder listing the MIME type that
 * has a recognized color format, and stores that format. It must therefore run before
 * TransformData, which converts according to the stored value and throws when that value is
 * neither planar nor semi-planar YUV420.
 */
package com.alvotro.av.media;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.alvotro.av.utils.Config;

public class MediaVideoEncoder extends MediaEncoder {
	private static final String MIME_TYPE = "video/avc";
	
	private int mWidth;
	private int mHeight;
	private int mFps;
	private int mCodecColorFormat = 0;
	/**
	 * Used as KEY_I_FRAME_INTERVAL, which the platform reads in seconds.
	 */
	private int mKeyframeInterval = 4;
	
	/**
	 * Scratch space of width*height/4 bytes, the size of one chroma plane, used by the planar
	 * conversion.
	 */
	private byte[] mFrameData = null;
	
	public MediaVideoEncoder(int width, int height, int fps, int bitrate) {
		mWidth = width;
		mHeight = height;
		mFps = fps;
		mBitrate = bitrate;
		mFrameData = new byte[(width * height) >> 2];
	}
	
	@Override
	public String GetMediaMimeType() {
		return MIME_TYPE;
	}

	@Override
	public MediaFormat GetMediaFormat() {
		MediaCodecInfo videoCodecInfo = selectVideoCodec(MIME_TYPE);
		if(videoCodecInfo == null) {
			throw new UnsupportedOperationException("Invalid Codec: no avaliable video codec");
		}
        mCodecColorFormat = selectColorFormat(videoCodecInfo, MIME_TYPE);
        

		MediaFormat mf = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);

		Config.Log(this, " mCodecColorFormat = " + mCodecColorFormat);
		mf.setInteger(MediaFormat.KEY_COLOR_FORMAT, mCodecColorFormat);
        mf.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
        mf.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
        mf.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mKeyframeInterval);
        
		return mf;
	}
	
	public int getColorFormat() {
		return mCodecColorFormat;
	}
		
    private static final MediaCodecInfo selectVideoCodec(String mimeType) {
        // get the list of available codecs
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {	// skipp decoder
                continue;
            }
            final String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
        			final int format = selectColorFormat(codecInfo, mimeType);
        			if(format > 0) {
        				return codecInfo;
        			}
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the first recognized color format, or the last one listed on the single device model
     * the loop checks for. Returns 0 when none is recognized, which makes selectVideoCodec skip
     * that codec.
     */
    private static int selectColorFormat(MediaCodecInfo codecInfo, String mimeType) {
    	int cfRet = 0;
    	final MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            final int colorFormat = capabilities.colorFormats[i];
            if (isRecognizedFormat(colorFormat)) {
            	if(!Build.MODEL.equalsIgnoreCase("GT-I9502")) {
            		cfRet = colorFormat;
            		break;
            	}
            	cfRet = colorFormat;
            }
        }
        
        return cfRet;
    }
 
    private static boolean isRecognizedFormat(final int colorFormat) {
        switch (colorFormat) {
        // these are the formats we know how to handle
        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * Swaps each byte pair of the chroma area in place. For a 4x2 frame, luma ends at 8 and chroma
     * spans 4 bytes, so pairs 8-9 and 10-11 are swapped.
     */
    private void NV21toYUV420SemiPlanar(byte[] nv21bytes, int width, int height) {
    	int k = width * height;
		int j = k >> 1;
		int end = k + j;
		// swap each interleaved VU pair into UV order
		while(k < end) {
			byte temp = nv21bytes[k];
			nv21bytes[k] = nv21bytes[k + 1];
			nv21bytes[k + 1] = temp;
			k += 2;
		}
    }
    
    /**
     * Splits interleaved chroma into two planes: bytes at even offsets from k go to the third
     * plane, and bytes at odd offsets go to the second. For 4x2, k=8, j=4 and l=2: bytes 8 and 10
     * are saved, bytes 9 and 11 move to 8 and 9, and the saved pair lands at 10 and 11.
     */
    private void NV21toYUV420Planar(byte[] nv21bytes, int width, int height) {
    	int k = width * height;
    	int j = k >> 1;
    	int l = j >> 1;
    	int end = k + j;
    	int m;
    	int n;
    	
    	for(m = k, n = 0; m < end; m += 2, n++) {
    		mFrameData[n] = nv21bytes[m];
    	}
    	
		// Compacting forward works because each write goes to m, which never passes the read index
		// n = 2m - k + 1.
		end = k + (j >> 1);
    	for(m = k, n = k + 1; m < end; m++, n += 2) {
    		nv21bytes[m] = nv21bytes[n];
    	}
    	System.arraycopy(mFrameData, 0, nv21bytes, k + l, l);
    }

	@Override
	public void TransformData(byte[] data) {
		if(mCodecColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
			NV21toYUV420Planar(data, mWidth, mHeight);
		} else if(mCodecColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
			NV21toYUV420SemiPlanar(data, mWidth, mHeight);
		} else {
			throw new OutOfMemoryError();
		}
	}
}
