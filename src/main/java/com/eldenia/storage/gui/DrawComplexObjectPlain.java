package com.eldenia.storage.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a complex object's vertices in plan (east to the right, north up) at one scale for both
 * axes, joined in order. As an arc, three vertices are drawn as the circular arc through them.
 */
public class DrawComplexObjectPlain extends View {
	public static final float MARGIN = 16;
	public static final float VERTEX_RADIUS = 4;

	/**
	 * Grid coordinates of the vertices: [i][0] east, [i][1] north, [i][2] height.
	 */
	public ArrayList<double[]> _points = new ArrayList<>();
	public int _color = Color.BLACK;
	public boolean _isViewAsArc = false;
	public Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawComplexObjectPlain(Context context) {
		super(context);
	}

	public DrawComplexObjectPlain(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//----------------------------------------------------------------------------------------------

	public void setPoints(List points) {
		_points.clear();
		if (points == null)
			return;
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		for (Object o : points) {
			Coordinate c = ((PointMapItem) o).getCoordinateClone();
			if (c == null || !caf.toCWSGrid(c))
				continue;
			_points.add(new double[] {c.e(), c.n(), c.h()});
		}
	}

	public void setColor(int color) {
		_color = color;
	}

	public void setIsViewAsArc(boolean isViewAsArc) {
		_isViewAsArc = isViewAsArc;
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * Centre (east, north) and radius of the circle through three vertices, or null when they lie
	 * on one line.
	 */
	public static double[] circleThrough(double[] p1, double[] p2, double[] p3) {
		double ax = p1[0], ay = p1[1], bx = p2[0], by = p2[1], cx = p3[0], cy = p3[1];
		double d = 2 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
		if (Math.abs(d) < 1e-12)
			return null;
		double a2 = ax * ax + ay * ay, b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
		double ux = (a2 * (by - cy) + b2 * (cy - ay) + c2 * (ay - by)) / d;
		double uy = (a2 * (cx - bx) + b2 * (ax - cx) + c2 * (bx - ax)) / d;
		return new double[] {ux, uy, Math.hypot(ax - ux, ay - uy)};
	}

	/**
	 * Start angle and signed sweep (radians, counter-clockwise positive) of the arc from p1 through
	 * p2 to p3 around the centre.
	 */
	public static double[] arcAngles(double[] center, double[] p1, double[] p2, double[] p3) {
		double a1 = Math.atan2(p1[1] - center[1], p1[0] - center[0]);
		double a2 = Math.atan2(p2[1] - center[1], p2[0] - center[0]);
		double a3 = Math.atan2(p3[1] - center[1], p3[0] - center[0]);
		double ccw13 = normalize(a3 - a1);
		double ccw12 = normalize(a2 - a1);
		// Counter-clockwise when the middle vertex lies on the counter-clockwise way to the end.
		double sweep = ccw12 <= ccw13 ? ccw13 : ccw13 - 2 * Math.PI;
		return new double[] {a1, sweep};
	}

	public static double normalize(double a) {
		while (a < 0)
			a += 2 * Math.PI;
		while (a >= 2 * Math.PI)
			a -= 2 * Math.PI;
		return a;
	}

	//----------------------------------------------------------------------------------------------

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (_points.isEmpty())
			return;

		double[] circle = null;
		if (_isViewAsArc && _points.size() == 3)
			circle = circleThrough(_points.get(0), _points.get(1), _points.get(2));

		// Extent of the vertices, widened to the whole circle of an arc so the curve fits.
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (double[] p : _points) {
			minX = Math.min(minX, p[0]); maxX = Math.max(maxX, p[0]);
			minY = Math.min(minY, p[1]); maxY = Math.max(maxY, p[1]);
		}
		if (circle != null) {
			minX = Math.min(minX, circle[0] - circle[2]); maxX = Math.max(maxX, circle[0] + circle[2]);
			minY = Math.min(minY, circle[1] - circle[2]); maxY = Math.max(maxY, circle[1] + circle[2]);
		}
		float w = getWidth() - 2 * MARGIN, h = getHeight() - 2 * MARGIN;
		double dx = maxX - minX, dy = maxY - minY;
		double scale = 1;
		if (dx > 0 || dy > 0)
			scale = Math.min(dx > 0 ? w / dx : Double.MAX_VALUE, dy > 0 ? h / dy : Double.MAX_VALUE);
		// Centred in the view; north grows upward.
		float offX = (float) (MARGIN + (w - dx * scale) / 2);
		float offY = (float) (MARGIN + (h - dy * scale) / 2);

		_paint.setColor(_color);
		_paint.setStrokeWidth(2);
		_paint.setStyle(Paint.Style.STROKE);
		if (circle != null) {
			double[] angles = arcAngles(circle, _points.get(0), _points.get(1), _points.get(2));
			float cx = (float) (offX + (circle[0] - minX) * scale);
			float cy = (float) (offY + (maxY - circle[1]) * scale);
			float r = (float) (circle[2] * scale);
			// The screen's y axis points down, so angles turn the other way.
			canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), (float) -Math.toDegrees(angles[0]),
					(float) -Math.toDegrees(angles[1]), false, _paint);
		} else {
			Path path = new Path();
			for (int i = 0; i < _points.size(); i++) {
				float x = (float) (offX + (_points.get(i)[0] - minX) * scale);
				float y = (float) (offY + (maxY - _points.get(i)[1]) * scale);
				if (i == 0)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
			}
			canvas.drawPath(path, _paint);
		}

		_paint.setStyle(Paint.Style.FILL);
		for (double[] p : _points)
			canvas.drawCircle((float) (offX + (p[0] - minX) * scale), (float) (offY + (maxY - p[1]) * scale),
					VERTEX_RADIUS, _paint);
	}
}
