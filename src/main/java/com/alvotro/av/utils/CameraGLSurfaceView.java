/*
 * Displays camera video frames in semi-planar YUV 4:2:0 layout, meaning a full-size luma plane
 * followed by interleaved two-byte chroma samples at half width and half height, by drawing them
 * as two GL textures on one quad. A caller thread passes each frame to onSaveFrames, which copies
 * it into direct buffers under frameLock and requests a render. The GL thread's renderer then
 * uploads both buffers as textures in onDrawFrame under the same lock and draws. Frames are
 * dropped until onSurfaceCreated has built the shader program and textures and set mbplay.
 */
package com.alvotro.av.utils;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//SurfaceView绘制显示视频图像  
public class CameraGLSurfaceView extends GLSurfaceView {
	/**
	 * Frame size follows the frames that arrive after the surface is ready; the buffers are
	 * reallocated whenever it changes.
	 */
	private int frameWidth = 0;
	private int frameHeight = 0;		
	/**
	 * Surface size from onSurfaceChanged, reapplied as the viewport on every draw.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * Luma plane, frameWidth*frameHeight bytes, uploaded as texture unit 0.
	 */
	private ByteBuffer yBuf = null;
	/**
	 * Chroma plane, half the luma size, uploaded as texture unit 1.
	 */
	private ByteBuffer  uvBuf= null;
	/**
	 * Guards the buffers and frame size, which the caller thread writes and the GL thread reads.
	 */
	private final Object frameLock = new Object();
	/**
	 * One-element arrays that glGenTextures fills with a texture name.
	 */
	private int[] Ytexture = new int[1];
	private int[] UVtexture = new int[1];
	/**
	 * Locations looked up by getShaderHandle once the program is built.
	 */
	private int aPositionMain = 0;
	private int aTexCoordMain = 0;
	private int uYTextureMain = 0;
	private int uUVTextureMain = 0;	
	private int programHandleMain = 0;
	private static final int FLOAT_SIZE_BYTES = 4;
	/**
	 * Quad corners and texture coordinates, two floats per vertex, read by GL from these
	 * client-side buffers.
	 */
	private FloatBuffer squareVertices = null;
	private FloatBuffer coordVertices = null;
	/**
	 * Gates onSaveFrames; it is true only after the GL objects exist.
	 */
	private boolean mbplay = false;
		
	public CameraGLSurfaceView(Context context, AttributeSet attrs) {
		super(context,attrs);
		// Must come before setRenderer, which GLSurfaceView requires.
		setEGLContextClientVersion(2);
		
        setRenderer(new MyGL20Renderer());
        // Draws happen only when requestRender is called, one per received frame.
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        //GL矩形框顶点
        squareVertices = ByteBuffer.allocateDirect(glUtil.squareVertices.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
		squareVertices.put(glUtil.squareVertices).position(0); 		
		//纹理坐标
		coordVertices = ByteBuffer.allocateDirect(glUtil.coordVertices.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
		coordVertices.put(glUtil.coordVertices).position(0);       
	}
	//此处为显示图像数据  
    public void onSaveFrames(byte[] b,int Length, int iWidth, int iHeight) {
   	    if(Length == 0 || mbplay == false)
   		    return;
   	   
   	    synchronized (frameLock) {
   	    // Buffers are allocated on the first frame and reallocated whenever the frame size changes.
   	    if(yBuf == null || uvBuf == null || iWidth != frameWidth || iHeight != frameHeight) {	
   	    	frameWidth = iWidth;
		    frameHeight = iHeight;
   	    	yBuf = ByteBuffer.allocateDirect( frameWidth * frameHeight);  
		    yBuf.order(ByteOrder.nativeOrder()).position(0);
		    uvBuf = ByteBuffer.allocateDirect( frameWidth * frameHeight / 2);
		    uvBuf.order(ByteOrder.nativeOrder()).position(0);
   	    }
   	    // clear resets position and limit so put writes from the start; position(0) afterwards
   	    // lets glTexImage2D read from the start.
   	    yBuf.clear();
   	    uvBuf.clear();
   	    yBuf.put(b,0,iWidth * iHeight).position(0);
   	    uvBuf.put(b,iWidth * iHeight,iWidth * iHeight/2).position(0);
   	    }
   	    // Called outside the lock so the render request does not wait on the copy.
   	    this.requestRender();
    }  
    //テクスチャ座標を90度回転
    public void rotate90(boolean bflip) {
    	// Rewrites the texture coordinates in place; no render is requested, so the new
    	// orientation appears with the next frame.
    	if(bflip)
    	    coordVertices.put(glUtil.coordVertices_rot90).position(0);
    	else
    		coordVertices.put(glUtil.coordVertices).position(0);
    }
    public class MyGL20Renderer implements GLSurfaceView.Renderer{
		@Override
		public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
			// Cleared while GL objects are recreated so onSaveFrames drops frames until textures
			// and program exist.
			mbplay = false;
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);	
			GLES20.glEnable(GLES20.GL_TEXTURE_2D);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);			
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);			
			
			changeFilterShader(0);					
     		// Both textures are created while unit 1 is active; onDrawFrame rebinds each to its
     		// own unit before every upload.
     		createTexture(Ytexture);
     		createTexture(UVtexture);	
     		mbplay = true;
		}
		private void changeFilterShader(int shType)	{
			programHandleMain = glUtil.createShaderProgram();
			// Attribute pointers set here stay in effect for every later draw, since onDrawFrame
			// does not set them again.
			if(programHandleMain != -1) {
				aPositionMain = getShaderHandle(programHandleMain, "vPosition");			
				aTexCoordMain = getShaderHandle(programHandleMain, "a_texCoord");
				uYTextureMain = getShaderHandle(programHandleMain, "SamplerY");
				uUVTextureMain = getShaderHandle(programHandleMain, "SamplerUV");
				GLES20.glUseProgram(programHandleMain);
				//テクスチャをバインド
				GLES20.glUniform1i(uYTextureMain,0);
				GLES20.glUniform1i(uUVTextureMain,1);
				GLES20.glEnableVertexAttribArray(aPositionMain);
        	    GLES20.glEnableVertexAttribArray(aTexCoordMain);
        	    // glVertexAttribPointer reads from the buffer's current position, so it is rewound
        	    // first.
        	    squareVertices.position(0);  
        		GLES20.glVertexAttribPointer(aPositionMain,2,GLES20.GL_FLOAT, false,0,squareVertices);       		
        		coordVertices.position(0);   
        		GLES20.glVertexAttribPointer(aTexCoordMain,2,GLES20.GL_FLOAT, false, 0,coordVertices); 	
			}
		}
		private void createTexture(int[] texture) {
			GLES20.glGenTextures(1, texture,0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,texture[0]);
			//テクスチャの歪み処理の定義
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			//テクスチャの色拡大や色縮小の定義
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);		  
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		}
		@Override  
        public void onDrawFrame(GL10 glUnused) {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			synchronized (frameLock) {
			// Before the first frame arrives only the black clear is shown.
			if(yBuf != null) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, Ytexture[0]);
				// glTexImage2D reallocates the texture on each frame, so a change of frame size
				// needs no separate handling.
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_LUMINANCE,frameWidth ,frameHeight,0,GLES20.GL_LUMINANCE,GLES20.GL_UNSIGNED_BYTE,yBuf);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, UVtexture[0]);
			    // Each LUMINANCE_ALPHA texel takes two bytes, so 640x480 gives 320x240 texels,
			    // 153600 bytes, exactly uvBuf's size.
			    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_LUMINANCE_ALPHA,frameWidth >> 1,frameHeight >> 1,0,GLES20.GL_LUMINANCE_ALPHA,GLES20.GL_UNSIGNED_BYTE,uvBuf);
			    GLES20.glViewport(0, 0, viewWidth, viewHeight);        
	        	// Four vertices as a triangle strip make two triangles covering the quad.
	        	GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);	        	
			}
			}
        }
    	@Override  
    	public void onSurfaceChanged(GL10 glUnused, int width, int height)
    	{
    		viewWidth = width;
    		viewHeight = height;	    		 		
    		GLES20.glViewport(0, 0, viewWidth, viewHeight);        
    	}
    }

	/**
	 * シェーダ属性に応じてパラメータをチェックした
	 * @param shaderhandle	シェーダのプログラムポインタ
	 * @param name	シェーダ属性
	 * @return	シェーダチェック結果
	 */
	public int  getShaderHandle(int shaderhandle, String name) {
		//属性の位置を取得します。
		int handle = GLES20.glGetAttribLocation(shaderhandle, name);
		// The same name may be an attribute or a uniform; a uniform lookup is tried next, and -1
		// comes back if neither exists.
		if (handle == -1)
		{
			//GLES20.glGetAttribLocationが-1を返す場合、glGetUniformLocationを呼び出します
			handle = GLES20.glGetUniformLocation(shaderhandle, name);
		}
		return handle;
	}
}
