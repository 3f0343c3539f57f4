/*
 * Renders the current job's survey points and trajectories onto a 1920x1080 bitmap, adds a scale
 * bar and writes the result to a stream as PNG or JPEG. Positions are converted to grid
 * coordinates through the shared conversion singleton, shifted by the job boundary's minimum
 * corner and multiplied by one scale factor for both axes. round and roundToPower pick a tidy
 * length for the scale bar.
 */
package com.eldenia.storage.exportreport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.utils.map.Boundary;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class ImageDrawer {

    /**
     * The method closes the given stream after writing. fileName is used only to choose the image
     * format, and write failures are printed rather than rethrown.
     */
    public void drawNetworkToImageFile(OutputStream os, String fileName) {
        int width = 1920;
        int height = 1080;
        //Create an empty bitmap of the appropriate dimensions.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //Create a new canvas to use for drawing on the bitmap.
        Canvas canvas = new Canvas(bitmap);
        //Create Paints for use in drawing the image
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(Color.GREEN);
        paint.setTextSize(8);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Filling the whole canvas with white paint clears the background before anything is drawn
        // on it.
        canvas.drawPaint(paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        JobDB jobDB = JobDB.getInstance();
        Boundary boundary = jobDB.getJobBoundary();
        // The boundary corners are converted at height 0, and the min corner becomes the origin
        // for every drawn position.
        Coordinate minCoordinate = Coordinate.WGS84Coordinate(boundary.getMinLat(), boundary.getMinLon(), 0);
        Coordinate maxCoordinate = Coordinate.WGS84Coordinate(boundary.getMaxLat(), boundary.getMaxLon(), 0);
        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
        convertAndFormat.toCWS(minCoordinate);
        convertAndFormat.toCWS(maxCoordinate);
        double dy = 1.0;
        // A zero-size extent on an axis leaves that factor at 1.0, which avoids dividing by zero
        // when the boundary is a single point or a straight line.
        if (Math.abs(maxCoordinate.n() - minCoordinate.n()) > 1E-9) {
            dy = height / (maxCoordinate.n() - minCoordinate.n());
        }
        double dx = 1.0;
        if (Math.abs(maxCoordinate.e() - minCoordinate.e()) > 1E-9) {
            dx = width / (maxCoordinate.e() - minCoordinate.e());
        }
        // Taking the smaller factor makes both extents fit without distortion. For example, a 500
        // by 1000 metre area gives dy 2.16 and dx 1.92, so scale is 1.92 and the drawing fills the
        // width but only 960 pixels of the height.
        double scale = dy < dx ? dy : dx;
        float startX = 0;
        float startY = 0;
        for (SurveyObject object : (List<SurveyObject>) jobDB.getSurveyPoints()) {
            if (object instanceof SurveyPoint) {
                SurveyPoint point = (SurveyPoint) object;
                Coordinate coordinate = point.getCoordinateClone();
                convertAndFormat.toCWSGrid(coordinate);
                float x = (float) ((coordinate.e() - minCoordinate.e()) * scale);
                // Y is flipped because canvas y grows downward while northing grows upward.
                float y = (float) (height - (coordinate.n() - minCoordinate.n()) * scale);
                paint.setColor(Color.GREEN);
                canvas.drawCircle(x, y, 3, paint);
                paint.setColor(Color.BLACK);
                // The label starts 3 pixels to the right of the circle's centre.
                canvas.drawText(point.name, x + 3, y, paint);
            } else if (object instanceof SurveyTrajectory) {
                SurveyTrajectory trajectory = (SurveyTrajectory) object;
                // The start point is reset for each trajectory, and lines are drawn only from the
                // second vertex on, so separate trajectories are never joined.
                startX = 0;
                startY = 0;
                for (int i = 0; i < trajectory.getVertexCount(); i++) {
                    Coordinate coordinate = trajectory.getVertexCoordinateClone(i);
                    convertAndFormat.toCWSGrid(coordinate);

                    float x = (float) ((coordinate.e() - minCoordinate.e()) * scale);
                    float y = (float) (height - (coordinate.n() - minCoordinate.n()) * scale);
                    paint.setColor(Color.GREEN);
                    canvas.drawCircle(x, y, 1, paint);

                    paint.setColor(Color.rgb(0, 192, 0));
                    if ((i > 0)) {
                        canvas.drawLine(startX, startY, x, y, paint);
                    }
                    startX = x;
                    startY = y;
                }
            }
        }
        // The expression below reduces to round(80 / scale), which is the ground distance covered
        // by about 80 pixels.
        double offsetX = minCoordinate.e() + 10 / scale;
        double step = round(Math.abs(minCoordinate.e() + 90 / scale - offsetX));
        String text = convertAndFormat.distanceToStringWithUnits(step);
        // Converts the step back to pixels, so the bar runs from x=10 to x1. For example, at scale
        // 1.92 a 40 unit step ends at 86.8.
        double x1 = step * scale + 10;
        paint.setColor(Color.BLACK);
        canvas.drawLine(10, 1060, (float) x1, 1060, paint);
        canvas.drawLine(10, 1055, 10, 1060, paint);
        canvas.drawLine((float) x1, 1055, (float) x1, 1060, paint);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        // Centres the label horizontally over the bar's midpoint and sets it just above the bar's
        // line.
        canvas.drawText(text, (float) (x1 + 10) / 2 - rect.width() / 2.0F, 1060 - rect.height() / 2.0F, paint);
        try {
            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
            // Any name not ending in .jpg or .jpeg is written as PNG.
            if (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".jpeg")) {
                format = Bitmap.CompressFormat.JPEG;
            } else if (fileName.toLowerCase().endsWith(".png")) {
                format = Bitmap.CompressFormat.PNG;
            }
            // The quality value of 100 matters only for JPEG output.
            bitmap.compress(format, 100, os);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Returns the coarsest power-of-ten rounding that stays within 20% of the value
    public double round(double value) {
        // Values of 0.1 or less are returned unchanged.
        if (value > 0.1) {
            double res = value;
            for (int i = -2; i < 10; i++) {
                double rounded = roundToPower(value, i);
                // Rounds at coarser and coarser powers of ten and stops at the first one that is
                // off by 20% or more. For 41.67, the results 41.67, 41.7, 42 and 40 are accepted,
                // and 0 at power 2 stops the loop, so 40 is returned.
                if (!(Math.abs(value - rounded) < value * 0.2)) break;
                res = rounded;
            }
            return res;
        }
        return value;
    }

    public double roundToPower(double x, int pow) {
        double d = Math.pow(10, pow);
        // Adding half of d before truncating rounds positive values half up. For example, x=41.67
        // with pow 1 gives 4.667, which truncates to 4, times 10 gives 40.
        return ((int) ((x + d / 2) / d)) * d;
    }

}
