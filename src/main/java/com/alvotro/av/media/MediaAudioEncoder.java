/*
 * Supplies the AAC-LC encoder settings to the MediaEncoder base: its MIME type and a MediaFormat
 * built from the bitrate, channel count and sample rate given to the constructor. GetMediaFormat
 * first checks that the device lists an encoder for that MIME type and throws
 * UnsupportedOperationException if it does not. TransformData leaves the data unchanged.
 */
package com.alvotro.av.media;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

public class MediaAudioEncoder extends MediaEncoder
{
    // parameters for recording
    private static final String MIME_TYPE = "audio/mp4a-latm";

    private static final int mChannelConfig = AudioFormat.CHANNEL_IN_MONO; // 单声道
    private int mBitrate = 0;
    private int mChannleCount = 0;
    private int mSampleRate = 0;

    public MediaAudioEncoder(int bitrate, int channelCount, int sampleRate)
    {
        mBitrate = bitrate;
        mChannleCount = channelCount;
        mSampleRate = sampleRate;
    }


    @Override
    public String GetMediaMimeType()
    {
        return MIME_TYPE;
    }

    @Override
    public MediaFormat GetMediaFormat()
    {
        // The result only serves as an availability check; the codec info is not stored or
        // returned.
        final MediaCodecInfo audioCodecInfo = selectAudioCodec(MIME_TYPE);
        if (audioCodecInfo == null) {
            // Unable to find an appropriate codec for this format.
            throw new java.lang.UnsupportedOperationException("Invalid Codec: no avaliable video codec");
        }

        // The channel count of 1 given here is overwritten by KEY_CHANNEL_COUNT below with
        // mChannleCount, while the channel mask stays the mono constant.
        final MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, mSampleRate, 1);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, mChannelConfig);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, mChannleCount);
        return audioFormat;
    }

    @Override
    public void TransformData(byte[] data)
    {

    }

    /**
     * Walks MediaCodecList in index order and returns the first encoder whose supported types
     * match the MIME type ignoring case, or null if none does.
     */
    private static final MediaCodecInfo selectAudioCodec(final String mimeType) {
        MediaCodecInfo result = null;
        // get the list of available codecs
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {    // skip decoder
                continue;
            }
            final String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    result = codecInfo;
                    return result;
                }
            }
        }
        return result;
    }

}
