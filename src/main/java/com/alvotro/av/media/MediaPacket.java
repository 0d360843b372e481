/*
 * Reusable holder for one encoded sample with its track, flags, timestamp and end marker.
 */
package com.alvotro.av.media;

import java.nio.ByteBuffer;

public class MediaPacket {
        public int mTrackIndex = -1;
        public ByteBuffer mBuffer = null;
        public int mBufferSize = 0;
        public int mDataSize = 0;
        public int mFlags = 0;
        public long mPts = 0;
        public boolean mbEnd = false;

        /**
         * Resets the metadata but keeps mBuffer and mBufferSize, so the buffer can be reused.
         */
        public void init() {
            mTrackIndex = -1;
            mDataSize = 0;
            mFlags = 0;
            mPts = 0;
            mbEnd = false;
        }
}
