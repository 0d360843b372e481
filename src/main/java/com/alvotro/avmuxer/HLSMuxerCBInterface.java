/*
 * Callback contract for the HLS muxer: one method reports a TS file with its type, sequence
 * number, duration and size, and the other reports the M3U8 playlist.
 */
package com.alvotro.avmuxer;

public interface HLSMuxerCBInterface {
    public final static int     HLS_MUXER_CB_FTYPE_ALVOTRO = 0X00000000;
    public final static int     HLS_MUXER_CB_FTYPE_AUDIO  = 0X00000001;
    public final static int     HLS_MUXER_CB_FTYPE_ALL    = 0X00000002;
    //(name,type int,sequence, duration)
    public void OnTSFileCallback(String ts_file,int ft_type,int sequence,int duration,int file_size);
    public void OnM3U8FileCallback(String m3u8);
}
