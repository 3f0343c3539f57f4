// Stand-in for ShaderUtil of the ARCore Java sample code, which no registry serves: compiles a GLSL
// shader read from the app's assets and reports OpenGL errors, for the AR renderers beside it.
package com.google.ar.core.examples.java.common.rendering;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShaderUtil {

	public static int loadGLShader(String tag, Context context, int type, String filename) throws IOException {
		String code;
		try (InputStream in = context.getAssets().open(filename)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			code = out.toString("UTF-8");
		}
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, code);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			String log = GLES20.glGetShaderInfoLog(shader);
			GLES20.glDeleteShader(shader);
			Log.e(tag, "Error compiling shader " + filename + ": " + log);
			throw new RuntimeException("Error compiling shader " + filename + ": " + log);
		}
		return shader;
	}

	public static void checkGLError(String tag, String label) {
		int first = GLES20.GL_NO_ERROR;
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e(tag, label + ": glError " + error);
			if (first == GLES20.GL_NO_ERROR)
				first = error;
		}
		if (first != GLES20.GL_NO_ERROR)
			throw new RuntimeException(label + ": glError " + first);
	}
}
