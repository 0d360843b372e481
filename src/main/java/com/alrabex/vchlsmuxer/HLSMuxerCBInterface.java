/*
 * Listener with one method for TS segment files, given path, type, sequence number and duration,
 * and one for M3U8 playlist text.
 */
package com.alrabex.vchlsmuxer;

public interface HLSMuxerCBInterface
{
    public final static int HLS_MUXER_CB_FTYPE_ALVOTRO=0;
    public final static int HLS_MUXER_CB_FTYPE_AUDIO =1;
    public final static int HLS_MUXER_CB_FTYPE_ALL   =2;
    
    
    void OnTSFileCallback(String filePath, int nFileType, int nSuquenceNumber, int nDuration);
    void OnM3U8FileCallback(String fileCont);
}
