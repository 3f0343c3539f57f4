/*
 * Draws a set of points as GL_POINTS in one fixed colour with OpenGL ES 2.0. createOnGlThread
 * links the target shaders and caches their locations. update copies whole xyz triples into a
 * shared direct vertex buffer and sets vertexCount, and draw binds that buffer with the
 * model-view-projection matrix. createOnGlThread has to run on the GL thread first, and draw shows
 * nothing until update has stored at least one point.
 */
package com.google.ar.core.examples.java.common.rendering;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TargetRenderer {
    private static final String TAG = "TargetRenderer";

    static final int COORDS_PER_VERTEX = 3;
    private static final int INITIAL_VERTS_COUNT = 64;
    private static final int VERTEX_STRIDE = COORDS_PER_VERTEX * 4;
    private static final int INITIAL_VERTEX_BUFFER_SIZE_BYTES = VERTEX_STRIDE * INITIAL_VERTS_COUNT;
    private static final String VERTEX_SHADER_NAME = "shaders/target.vert";
    private static final String FRAGMENT_SHADER_NAME = "shaders/target.frag";

    private int targetProgram;
    private int positionHandle, normalHandle, colorHandle;
    private int modelViewProjectionUniformHandle;

    /**
     * Fixed at 64 vertices (768 bytes); update writes into it without resizing.
     */
    private FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(INITIAL_VERTEX_BUFFER_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
    int vertexCount = 0;

    private final float[] modelViewProjectionMatrix = new float[16]; // projection x view x model


    float delta = 0.01f;

    /**
     * Must run on the GL thread; it links target.vert and target.frag into targetProgram and looks
     * up vPosition, uMVPMatrix and vColor for draw.
     */
    public void createOnGlThread(Context context) throws IOException {

        int vertexShader =
                ShaderUtil.loadGLShader(TAG, context, GLES20.GL_VERTEX_SHADER, VERTEX_SHADER_NAME);
        int fragmentShader =
                ShaderUtil.loadGLShader(
                        TAG, context, GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER_NAME);

        targetProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(targetProgram, vertexShader);
        GLES20.glAttachShader(targetProgram, fragmentShader);
        GLES20.glLinkProgram(targetProgram);
        GLES20.glUseProgram(targetProgram);

        ShaderUtil.checkGLError(TAG, "Program creation");

        positionHandle = GLES20.glGetAttribLocation(targetProgram, "vPosition");

        modelViewProjectionUniformHandle =
                GLES20.glGetUniformLocation(targetProgram, "uMVPMatrix");

        colorHandle =
                GLES20.glGetUniformLocation(targetProgram, "vColor");

        ShaderUtil.checkGLError(TAG, "Program parameters");
    }

    public void draw(
            float[] targetModelMatrix,
            float[] targetViewProjectionMatrix,
            float[] cameraView,
            float[] cameraPerspective) {
        ShaderUtil.checkGLError(TAG, "Before draw");

        // Build the ModelViewProjection matrix
        // for calculating target position.
        Matrix.multiplyMM(modelViewProjectionMatrix, 0, targetViewProjectionMatrix, 0, targetModelMatrix, 0);
        GLES20.glUseProgram(targetProgram);

        // Opaque yellow, with components already scaled to 0-1.
        GLES20.glUniform4f(colorHandle, 0.85882354f, 0.9098039f, 0.07450981f, 1.0f);
        GLES20.glUniform4f(normalHandle, 0.85882354f, 0.9098039f, 0.07450981f, 1.0f);
        // Set ModelViewProjection matrix for calculating target position
        GLES20.glUniformMatrix4fv(
                modelViewProjectionUniformHandle, 1, false, modelViewProjectionMatrix, 0);

        // Enable vertex arrays
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, VERTEX_STRIDE, vertexBuffer);

        // Each of the vertexCount stored points is drawn as one point primitive.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(positionHandle);

        ShaderUtil.checkGLError(TAG, "After draw");
    }

    public void update(float[] points) {
        // Integer division drops a trailing partial triple: 7 floats give 2 points and 6 copied
        // floats.
        final int pointCount = points.length / 3;

        // Copy only complete <x,y,z> triples.
        final int requiredSize = pointCount * 3;

        float pointCoordinates[] = new float[requiredSize];

        for(int i = 0; i < pointCount; i++){
            int idx = 3*i;
            pointCoordinates[idx] = points[idx];
            pointCoordinates[idx+1] = points[idx+1];
            pointCoordinates[idx+2] = points[idx+2];
        }

        // At most 64 points fit the fixed buffer; put writes from position 0, left there by the
        // previous rewind.
        vertexBuffer.put(pointCoordinates);
        vertexBuffer.position(0);
        vertexCount = pointCoordinates.length / COORDS_PER_VERTEX;
    }
}
