/*
 * Builds and draws flat ribbons along polygon outlines with OpenGL ES 2.0. createOnGlThread
 * compiles and links the shader program and caches its attribute and uniform locations.
 * update(List...) turns consecutive polygon vertices into segments and widens each segment into
 * two triangles with per-vertex RGBA colours. draw binds those buffers with the matrix and
 * receiver uniforms and issues one triangle draw. The vertex buffer, colour buffer and vertexCount
 * are written by the update methods and read by draw, so createOnGlThread must run on the GL
 * thread first, and an update must come before draw for anything to appear.
 */
package com.google.ar.core.examples.java.common.rendering;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.PointMapItem;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class PolyRenderer {

    private static final String TAG = "PolyRenderer";

    static final int COORDS_PER_VERTEX = 3;
    private static final int INITIAL_VERTS_COUNT = 64;
    /**
     * Each vertex is three floats of 4 bytes, so the stride is 12 bytes and the initial buffer
     * holds 64 vertices in 768 bytes.
     */
    private static final int VERTEX_STRIDE = COORDS_PER_VERTEX * 4;
    private static final int INITIAL_VERTEX_BUFFER_SIZE_BYTES = VERTEX_STRIDE * INITIAL_VERTS_COUNT;
    private static final String VERTEX_SHADER_NAME = "shaders/poly.vert";
    private static final String FRAGMENT_SHADER_NAME = "shaders/poly.frag";

    private static final float[] LIGHT_DIRECTION = new float[] {0.250f, 0.866f, 0.433f, 0.0f};
    private final float[] viewLightDirection = new float[4]; // view x light direction of type vec4

    private int polyProgram;
    private int positionHandle, vColorHandle, colorHandle;
    private int lineModelViewProjectionUniformHandle, recieverPositionUniformHandle,
            csRotationUniformHandle, surfaceHeightUniformHandle;

    /**
     * The buffer is direct and in native order so GL can read it; update(List...) replaces it with
     * a larger one when the quads need more than the initial 768 bytes.
     */
    private FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(INITIAL_VERTEX_BUFFER_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
    /**
     * Created by update(List...) with four floats (RGBA) per vertex; it stays null until that
     * method runs.
     */
    private FloatBuffer colorBuffer;
    /**
     * Number of vertices handed to glDrawArrays: 6 per segment after update(List...), 4 after
     * update(float[]), and 0 before any update.
     */
    int vertexCount = 0;

    private final float[] modelMatrix = new float[16];
    private final float[] modelViewMatrix = new float[16];
    private final float[] modelViewProjectionMatrix = new float[16];
    /**
     * Half-width of each ribbon: quad corners sit this far either side of the segment, along its
     * unit perpendicular in the x/z plane.
     */
    static float LINE_WIDTH = 0.05f;

    private static void normalizeVec3(float[] v) {
        // Scales v in place to unit length using only its first three components; a zero vector
        // gives an infinite reciprocal and NaN components.
        float reciprocalLength = 1.0f / (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        v[0] *= reciprocalLength;
        v[1] *= reciprocalLength;
        v[2] *= reciprocalLength;
    }

    /**
     * Must run on the thread that owns the GL context. It loads both shaders through ShaderUtil,
     * links them into polyProgram and caches the locations draw needs. A name the linked program
     * lacks yields location -1.
     */
    public void createOnGlThread(Context context) throws IOException {

        int vertexShader =
                ShaderUtil.loadGLShader(TAG, context, GLES20.GL_VERTEX_SHADER, VERTEX_SHADER_NAME);
        int passthroughShader =
                ShaderUtil.loadGLShader(
                        TAG, context, GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER_NAME);

        polyProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(polyProgram, vertexShader);
        GLES20.glAttachShader(polyProgram, passthroughShader);
        GLES20.glLinkProgram(polyProgram);
        GLES20.glUseProgram(polyProgram);

        ShaderUtil.checkGLError(TAG, "Program creation");

        positionHandle = GLES20.glGetAttribLocation(polyProgram, "vPosition");
        vColorHandle = GLES20.glGetAttribLocation(polyProgram, "vColor");

        lineModelViewProjectionUniformHandle =
                GLES20.glGetUniformLocation(polyProgram, "uMVPMatrix");

        recieverPositionUniformHandle =
                GLES20.glGetUniformLocation(polyProgram, "uRPosition");

        csRotationUniformHandle =
                GLES20.glGetUniformLocation(polyProgram, "csRotation");

        surfaceHeightUniformHandle =
                GLES20.glGetUniformLocation(polyProgram, "surfHeight");

        colorHandle =
                GLES20.glGetUniformLocation(polyProgram, "vColor");

        ShaderUtil.checkGLError(TAG, "Program parameters");
    }

    /**
     * recieverPosition needs at least six floats: indices 0-3 go to uRPosition, 4 to csRotation
     * and 5 to surfHeight. The MVP is lineViewProjectionMatrix times lineModelMatrix, so the model
     * transform is applied first.
     */
    public void draw(
            float[] lineModelMatrix,
            float[] lineViewProjectionMatrix,
            float[] cameraView,
            float[] cameraPerspective,
            float[] recieverPosition) {
        ShaderUtil.checkGLError(TAG, "Before draw");

        // Build the ModelViewProjection matrix
        // for calculating line position.
        Matrix.multiplyMM(modelViewProjectionMatrix, 0, lineViewProjectionMatrix, 0, lineModelMatrix, 0);
        // The program must be current before its uniforms are set; the colour uniform gets a fixed
        // translucent red with alpha 0.5.
        GLES20.glUseProgram(polyProgram);
        GLES20.glUniform4f(colorHandle, 0.9019608f, 0.f, 0.f, 0.5f);

        // Set ModelViewProjection matrix for calculating line position
        GLES20.glUniformMatrix4fv(
                lineModelViewProjectionUniformHandle, 1, false, modelViewProjectionMatrix, 0);

        // Set the position of the line (for the shader)
        GLES20.glUniform4f(recieverPositionUniformHandle, recieverPosition[0], recieverPosition[1], recieverPosition[2], recieverPosition[3]);

        // Set rotation of the Coordinate system
        GLES20.glUniform1f(csRotationUniformHandle, recieverPosition[4]);

        // surface hight of the Coordinate system
        GLES20.glUniform1f(surfaceHeightUniformHandle, recieverPosition[5]);

        // Enable vertex arrays
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Positions are read as packed xyz triples from the buffer position that update rewound to
        // 0.
        GLES20.glVertexAttribPointer(positionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, VERTEX_STRIDE, vertexBuffer);

        GLES20.glEnableVertexAttribArray(vColorHandle);
        // Colours are four floats per vertex with a 16-byte stride, matching the RGBA groups
        // update writes.
        GLES20.glVertexAttribPointer(vColorHandle, 4, GLES20.GL_FLOAT, false, 16, colorBuffer);

        // With GL_TRIANGLES every three vertices form one triangle, so each segment's six vertices
        // give its two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);

        // The arrays enabled above are disabled again so they don't stay switched on for later
        // draws in the same context.
        GLES20.glDisableVertexAttribArray(vColorHandle);
        GLES20.glDisableVertexAttribArray(positionHandle);

        ShaderUtil.checkGLError(TAG, "After draw");
    }

    /** Returns true if the buffer is initialized. */
    public boolean isBufferInitialized() {
        // True once an update has stored at least one vertex; update(List...) with no segments
        // leaves it false.
        return vertexCount > 0;
    }

    /**
     * Updates the OpenGl buffer contents to the provided points. Multiple calls to this method will
     * overwrite the contents of the buffer.
     */
    public void update(List<ComplexMapItem> polys, double xOffset, double yOffset, double zOffset) {
        // vLinks holds segment endpoints as index pairs into vertices; colors runs parallel to
        // vertices, with one packed colour int per vertex.
        List<Integer> vLinks = new ArrayList<>();
        List<Coordinate> vertices = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();

        // currPointIdx counts vertices across all polygons, so the indices stored in vLinks are
        // global.
        int currPointIdx = 0;
        for(int i = 0; i < polys.size(); i++) {
            int pointsOfPoly = polys.get(i).getVertices().size();

            int polyCol = polys.get(i).getColor();

            int R = Color.red(polyCol);
            int G = Color.green(polyCol);
            int B = Color.blue(polyCol);

            for (int j = 0; j < pointsOfPoly; j++) {
                PointMapItem curr = (PointMapItem) polys.get(i).getVertices().get(j);

                Coordinate vertexC = curr.getCoordinateClone();
                // Converts the coordinate returned by getCoordinateClone in place to the CWS grid,
                // through the ConvertAndFormat singleton.
                ConvertAndFormat.getInstance().toCWSGrid(vertexC);
                vertices.add(vertexC);
                colors.add(polyCol);

                // Each vertex after the first links to its predecessor, so a polygon with n points
                // gives n-1 segments and the last point is not joined back to the first. Example:
                // polygons of 3 and 2 points give vLinks 0,1,1,2,3,4.
                if(j != 0) {
                    vLinks.add(currPointIdx-1);
                    vLinks.add(currPointIdx);
                }
                currPointIdx++;
            }
        }

        float pointCoordinates[] = new float[3*vertices.size()];

        for(int i = 0; i < vertices.size(); i++){
            // Maps grid axes to GL axes: x = c[0] - xOffset, y (up) = c[2], z = c[1] - yOffset.
            pointCoordinates[3*i] = (float) (vertices.get(i).c[0] - xOffset);
            pointCoordinates[3*i + 1] = (float) vertices.get(i).c[2];
            pointCoordinates[3*i + 2] = (float) (vertices.get(i).c[1] - yOffset);
        }

        // Each segment uses two vLinks entries and yields six vertices, which is 18 position
        // floats and 24 colour floats, or 9 and 12 per vLinks entry.
        float lineCoordinates[] = new float[9*vLinks.size()];
        float colCoordinates[] = new float[12*vLinks.size()];

        for(int i = 0; i < vLinks.size()/2; i++) {
            int pt1 = vLinks.get(2*i);
            int pt2 = vLinks.get(2*i+1);

            // aLength is dx and bLength is -dz, so (b, a)/c is a unit perpendicular in the x/z
            // plane. Example: from (0,0) to (3,-4) gives a=3, b=4, c=5, and the offset is
            // 0.05*(0.8, 0.6) = (0.04, 0.03). A zero-length segment gives c=0 and NaN corners.
            double aLength = (pointCoordinates[3*pt2] - pointCoordinates[3*pt1]);
            double bLength = (-pointCoordinates[3*pt2 + 2] + pointCoordinates[3*pt1 + 2]);
            double cLength = Math.sqrt(aLength*aLength + bLength*bLength);

            //pt1
            lineCoordinates[18*i] = pointCoordinates[3*pt1] + (float) (LINE_WIDTH*bLength/cLength);
            // Every ribbon vertex gets the fixed height y = -1.0 rather than its point's own y.
            lineCoordinates[18*i + 1] = -1.0f;
            lineCoordinates[18*i + 2] = pointCoordinates[3*pt1 + 2] + (float) (LINE_WIDTH*aLength/cLength);
            //pt2
            lineCoordinates[18*i + 3] = pointCoordinates[3*pt1] + (float) (LINE_WIDTH*-bLength/cLength);
            lineCoordinates[18*i + 4] = -1.0f;
            lineCoordinates[18*i + 5] = pointCoordinates[3*pt1 + 2] + (float) (LINE_WIDTH*-aLength/cLength);
            //pt3
            lineCoordinates[18*i + 6] = pointCoordinates[3*pt2] + (float) (LINE_WIDTH*-bLength/cLength);
            // The first triangle is start+offset, start-offset, end-offset; the second starts at
            // end-offset and closes through end+offset back to start+offset, which covers the
            // quad.
            lineCoordinates[18*i + 7] = -1.0f;
            lineCoordinates[18*i + 8] = pointCoordinates[3*pt2 + 2] + (float) (LINE_WIDTH*-aLength/cLength);
            //pt4
            lineCoordinates[18*i + 9] = pointCoordinates[3*pt2] + (float) (LINE_WIDTH*-bLength/cLength);
            lineCoordinates[18*i + 10] = -1.0f;
            lineCoordinates[18*i + 11] = pointCoordinates[3*pt2 + 2] + (float) (LINE_WIDTH*-aLength/cLength);
            //pt5
            lineCoordinates[18*i + 12] = pointCoordinates[3*pt2] + (float) (LINE_WIDTH*bLength/cLength);
            lineCoordinates[18*i + 13] = -1.0f;
            lineCoordinates[18*i + 14] = pointCoordinates[3*pt2 + 2] + (float) (LINE_WIDTH*aLength/cLength);
            //pt6
            lineCoordinates[18*i + 15] = pointCoordinates[3*pt1] + (float) (LINE_WIDTH*bLength/cLength);
            lineCoordinates[18*i + 16] = -1.0f;
            lineCoordinates[18*i + 17] = pointCoordinates[3*pt1 + 2] + (float) (LINE_WIDTH*aLength/cLength);

            // Colours are looked up with the same global indices used for positions.
            int color1 = colors.get(pt1);
            int color2 = colors.get(pt2);

            int colR1 = Color.red(color1);
            int colG1 = Color.green(color1);
            int colB1 = Color.blue(color1);

            int colR2 = Color.red(color2);
            Color.green(color2);
            Color.blue(color2);

            // The first three vertices take the start point's RGB. The last three take the end
            // point's red with the start point's green and blue. Channels are scaled from 0-255 to
            // 0-1, and alpha is fixed at 1.
            colCoordinates[24*i] = colR1/255f;
            colCoordinates[24*i + 1] = colG1/255f;
            colCoordinates[24*i + 2] = colB1/255f;
            colCoordinates[24*i + 3] = 1.0f;
            colCoordinates[24*i + 4] = colR1/255f;
            colCoordinates[24*i + 5] = colG1/255f;
            colCoordinates[24*i + 6] = colB1/255f;
            colCoordinates[24*i + 7] = 1.0f;
            colCoordinates[24*i + 8] = colR1/255f;
            colCoordinates[24*i + 9] = colG1/255f;
            colCoordinates[24*i + 10] = colB1/255f;
            colCoordinates[24*i + 11] = 1.0f;
            colCoordinates[24*i + 12] = colR2/255f;
            colCoordinates[24*i + 13] = colG1/255f;
            colCoordinates[24*i + 14] = colB1/255f;
            colCoordinates[24*i + 15] = 1.0f;
            colCoordinates[24*i + 16] = colR2/255f;
            colCoordinates[24*i + 17] = colG1/255f;
            colCoordinates[24*i + 18] = colB1/255f;
            colCoordinates[24*i + 19] = 1.0f;
            colCoordinates[24*i + 20] = colR2/255f;
            colCoordinates[24*i + 21] = colG1/255f;
            colCoordinates[24*i + 22] = colB1/255f;
            colCoordinates[24*i + 23] = 1.0f;
        }


        // Bytes needed for positions, at 4 per float. The buffer is replaced only when this
        // exceeds 768, and the size doubles from there. Example: 20 segments need 20*18*4 = 1440
        // bytes, so 768 doubles to 1536.
        final int requiredSize = lineCoordinates.length * 4;

        int currentBufferSize = INITIAL_VERTEX_BUFFER_SIZE_BYTES;
        if (requiredSize > INITIAL_VERTEX_BUFFER_SIZE_BYTES) {
            while (requiredSize > currentBufferSize) {
                currentBufferSize *= 2;
            }

            vertexBuffer =
                    ByteBuffer.allocateDirect(currentBufferSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }

        // put writes from the current position, which the previous update left at 0; rewinding
        // afterwards lets draw read from the first vertex.
        vertexBuffer.put(lineCoordinates);
        vertexBuffer.position(0);
        vertexCount = lineCoordinates.length / COORDS_PER_VERTEX;
        // The colour buffer is reallocated on every call with currentBufferSize/3*4 bytes, which
        // gives four colour floats for every three position floats. Example: 1536/3*4 = 2048
        // bytes, which covers the 1920 needed for 20 segments.
        colorBuffer = ByteBuffer.allocateDirect(currentBufferSize / COORDS_PER_VERTEX * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        colorBuffer.put(colCoordinates);
        colorBuffer.position(0);
    }

    /**
     * Builds one quad around the segment between the first two xyz points (at least six floats).
     * It uses half-width 0.1 and keeps each endpoint's own y. The corners are start+offset,
     * start-offset, end-offset and end+offset. The colour buffer is left as it was, and the 48
     * bytes fit the existing vertex buffer.
     */
    public void update(float[] trianglesCoordinates) {
        double x = trianglesCoordinates[3] - trianglesCoordinates[0];
        double z = -trianglesCoordinates[5] + trianglesCoordinates[2];
        // A dist of zero, from identical x/z endpoints, makes every offset NaN.
        double dist = Math.sqrt(x*x + z*z);
        float pLoc[] = new float[3*4];

        pLoc[0] = trianglesCoordinates[0] + (float) (z * 0.1 / dist);
        pLoc[1] = trianglesCoordinates[1];
        pLoc[2] = trianglesCoordinates[2] + (float) (x * 0.1 / dist);
        pLoc[3] = trianglesCoordinates[0] + (float) (-z * 0.1 / dist);
        pLoc[4] = trianglesCoordinates[1];
        pLoc[5] = trianglesCoordinates[2] + (float) (-x * 0.1 / dist);
        pLoc[6] = trianglesCoordinates[3] + (float) (-z * 0.1 / dist);
        pLoc[7] = trianglesCoordinates[4];
        pLoc[8] = trianglesCoordinates[5] + (float) (-x * 0.1 / dist);
        pLoc[9] = trianglesCoordinates[3] + (float) (z * 0.1 / dist);
        pLoc[10] = trianglesCoordinates[4];
        pLoc[11] = trianglesCoordinates[5] + (float) (x * 0.1 / dist);

        vertexBuffer.put(pLoc);
        vertexBuffer.position(0);
        vertexCount = pLoc.length / COORDS_PER_VERTEX;
    }
}
