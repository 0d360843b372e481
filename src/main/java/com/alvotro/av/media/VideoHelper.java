/*
 * Buffer helpers: dumping a ByteBuffer to a file, and cropping a YUV frame with interleaved chroma
 * to its top-left region.
 */
package com.alvotro.av.media;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class VideoHelper {
	
	/**
	 * Reads limit() bytes starting at the current position, so that position should be 0. Any
	 * exception returns false. The flip afterwards resets the position to 0 for another read.
	 */
	public boolean DeumpFile(String savepath, ByteBuffer buffer) {
		try (DataOutputStream rawstream = new DataOutputStream(new FileOutputStream(savepath))) {
			byte[] bytes = new byte[buffer.limit()];
			buffer.get(bytes, 0, bytes.length);
			rawstream.write(bytes, 0, bytes.length);
			buffer.flip();
		} catch(Exception e) {
			e.toString();
			System.out.println();
			return false;
		}
		
		return true;
	}

	/**
	 * Only the three listed pixfmt codes are cropped; any other code returns null. For 640x480 to
	 * 320x240, 240 luma rows and 120 chroma rows of 320 bytes each are copied, 115200 bytes in
	 * total, each row starting srcw bytes after the previous one.
	 */
	public ByteBuffer CropFrame(int srcw, int srch, ByteBuffer srcbuffer, int dstw, int dsth, int pixfmt) {
		ByteBuffer buffer = null;
		
		if(pixfmt == 2141391876 ||
		   pixfmt == 21 ||
		   pixfmt == 25) {
			//NV21存储的顺序是yyyyuv ,yuv_size = w*h + (w*h/2)
			byte[] srcdata = new byte[srcbuffer.limit()];
			srcbuffer.get(srcdata, 0, srcdata.length);
			
			int uvw = dstw/2;
			int uvh = dsth/2;
			int uv_size = uvw * uvh;

			//目标buffer
			int totalsize = dstw * dsth + uv_size * 2; 
			buffer = ByteBuffer.allocateDirect(totalsize);
			
			int nsrcpos = 0;
			int y;
			//y
			for(y=0; y<dsth; ++y) {
				buffer.put(srcdata, nsrcpos, dstw);
				nsrcpos += srcw;
			}
			
			//uv
			nsrcpos = srcw*srch;
			for(y=0; y<dsth/2; ++y) {
				buffer.put(srcdata, nsrcpos, dstw);
				nsrcpos += srcw;
			}
			buffer.flip();
		}
		
		return buffer;
	}
}
