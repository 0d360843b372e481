/*
 * Supplies the geometry and shader program for drawing an NV21 frame: a full-screen quad, its
 * texture coordinates, and a fragment shader that reads luma from one texture and the V/U pair
 * from another and converts them to RGB. createShaderProgram compiles both shaders through
 * loadShader, links them and returns the program, or -1 on failure. Like every GLES20 call here,
 * it needs a current GL context on the calling thread.
 */
package com.alvotro.av.utils;

import android.opengl.GLES20;

/**
 * CameraGLSurfaceView用的顶点、纹理坐标和NV21(Y平面+VU交错)转RGB的着色器
 */
public class glUtil {

	/** 全屏矩形，按TRIANGLE_STRIP顺序：左下、右下、左上、右上 */
	public static float[] squareVertices = {
			-1.0f, -1.0f,
			1.0f, -1.0f,
			-1.0f, 1.0f,
			1.0f, 1.0f,
	};

	/** 纹理坐标(图像第一行在上) */
	public static float[] coordVertices = {
			0.0f, 1.0f,
			1.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 0.0f,
	};

	/** 旋转90度的纹理坐标 */
	public static float[] coordVertices_rot90 = {
			1.0f, 1.0f,
			1.0f, 0.0f,
			0.0f, 1.0f,
			0.0f, 0.0f,
	};

	/**
	 * Passes position and texture coordinate through unchanged. The drawing code must bind
	 * attributes named vPosition and a_texCoord.
	 */
	private static final String VERTEX_SHADER =
			"attribute vec4 vPosition;\n" +
			"attribute vec2 a_texCoord;\n" +
			"varying vec2 tc;\n" +
			"void main() {\n" +
			"  gl_Position = vPosition;\n" +
			"  tc = a_texCoord;\n" +
			"}\n";

	/** Y在SamplerY的亮度通道；NV21的V、U在SamplerUV的亮度、alpha通道 */
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform sampler2D SamplerY;\n" +
			"uniform sampler2D SamplerUV;\n" +
			"varying vec2 tc;\n" +
			"void main() {\n" +
			"  float y = texture2D(SamplerY, tc).r;\n" +
			"  float v = texture2D(SamplerUV, tc).r - 0.5;\n" +
			"  float u = texture2D(SamplerUV, tc).a - 0.5;\n" +
			"  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
			"}\n";

	/**
	 * 编译并链接着色器程序
	 * @return 程序句柄，失败返回-1
	 */
	public static int createShaderProgram() {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
		if (vertexShader == 0 || fragmentShader == 0) {
			return -1;
		}
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		// A failed link frees the program and returns -1, the same value a failed compile gives.
		if (status[0] != GLES20.GL_TRUE) {
			com.alvotro.vcloud.utils.Log4Alvotro.Log("glUtil", "link program failed: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return -1;
		}
		return program;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		// Status 0 is GL_FALSE. Returning 0 works as the failure mark because GL never names a
		// shader 0, and createShaderProgram checks for it.
		if (status[0] == 0) {
			com.alvotro.vcloud.utils.Log4Alvotro.Log("glUtil", "compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}
}
