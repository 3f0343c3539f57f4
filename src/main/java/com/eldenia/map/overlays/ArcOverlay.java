/*
 * Draws a stroked circular arc on the map canvas from three stored coordinates, once
 * setArcCoordinates has supplied them and made the overlay visible.
 */
package com.eldenia.map.overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.map.MapComponent;

public class ArcOverlay extends OverlayObject {

    public Coordinate[] vertices;

    /**
     * Shared by every ArcOverlay and created lazily on the first visible draw as a 5-pixel magenta
     * stroke.
     */
    public static Paint paint = null;

    @Override
    public void Draw(MapComponent mapView, Canvas canvas) {
        super.Draw(mapView, canvas);

        if (!visible) return;
        if (vertices == null || vertices.length < 2) return;

        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xFFFF00FF); // Magenta
            paint.setStrokeWidth(5);
            paint.setStyle(Paint.Style.STROKE);
        }

        // vertices hold start, middle and end point of the arc
        Point s = mapView.convertToScreen(vertices[0]);
        Point e = mapView.convertToScreen(vertices[2]);
        Point m = mapView.convertToScreen(vertices[1]);
        if (s == null || e == null||m == null) return;

        // The points are converted to screen pixels first, so bulge, centre and sweep are all
        // worked out in screen space and follow the current pan and zoom.
        double m_bulge= CoGoMath.countArcBulge(new double[]{s.x, s.y}, new double[]{e.x, e.y}, new double[]{m.x, m.y});
        double[] m_center = CoGoMath.countArcCenter(new double[]{s.x, s.y}, new double[]{e.x, e.y}, m_bulge);
        double  m_angle = CoGoMath.countArcAngle(m_bulge);

        // Start angle in degrees from the centre to vertices[0]; with screen y pointing down this
        // matches drawArc, where angles grow clockwise from the 3 o'clock position.
        float m_startAngle=(float)(180*(Math.atan2(s.y-m_center[1],s.x-m_center[0]))/Math.PI);

        // Radius is the distance from the centre to vertices[0]; drawArc takes the square of side
        // 2r around the centre as its oval.
        float r=(float)(Math.sqrt((s.x-m_center[0])*(s.x-m_center[0])+(s.y-m_center[1])*(s.y-m_center[1])));
        RectF arc=new RectF((float)m_center[0]-r,(float)m_center[1]-r,(float)m_center[0]+r,(float)m_center[1]+r);
        // The sweep is converted from radians to degrees, e.g. an angle of π/2 sweeps 90 degrees.
        canvas.drawArc(arc,m_startAngle,(float)(180*m_angle/Math.PI),false,paint);

    }

    public void setArcCoordinates(Coordinate[] arcVertices) {
        vertices=arcVertices;
        visible=true;
    }

}
