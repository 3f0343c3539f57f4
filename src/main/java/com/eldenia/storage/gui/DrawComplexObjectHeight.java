package com.eldenia.storage.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * Draws a complex object's height profile: the distance along the object to the right and the
 * height up, each axis scaled to fill the view. As an arc, the distance is taken along the arc.
 */
public class DrawComplexObjectHeight extends DrawComplexObjectPlain {

	public DrawComplexObjectHeight(Context context) {
		super(context);
	}

	public DrawComplexObjectHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * Distance of each vertex from the first one along the object.
	 */
	public double[] distances() {
		int n = _points.size();
		double[] dist = new double[n];
		double[] circle = null;
		if (_isViewAsArc && n == 3)
			circle = circleThrough(_points.get(0), _points.get(1), _points.get(2));
		if (circle != null) {
			double[] angles = arcAngles(circle, _points.get(0), _points.get(1), _points.get(2));
			double a1 = angles[0];
			double a2 = Math.atan2(_points.get(1)[1] - circle[1], _points.get(1)[0] - circle[0]);
			double toMiddle = angles[1] >= 0 ? normalize(a2 - a1) : normalize(a1 - a2);
			dist[1] = circle[2] * toMiddle;
			dist[2] = circle[2] * Math.abs(angles[1]);
			return dist;
		}
		for (int i = 1; i < n; i++)
			dist[i] = dist[i - 1] + Math.hypot(_points.get(i)[0] - _points.get(i - 1)[0],
					_points.get(i)[1] - _points.get(i - 1)[1]);
		return dist;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (_points.isEmpty())
			return;
		double[] dist = distances();
		double maxD = dist[dist.length - 1];
		double minH = Double.MAX_VALUE, maxH = -Double.MAX_VALUE;
		for (double[] p : _points) {
			minH = Math.min(minH, p[2]);
			maxH = Math.max(maxH, p[2]);
		}
		float w = getWidth() - 2 * MARGIN, h = getHeight() - 2 * MARGIN;
		double scaleX = maxD > 0 ? w / maxD : 0;
		double scaleY = maxH > minH ? h / (maxH - minH) : 0;
		// With no length or no height change the profile lies in the middle of that axis.
		float offX = maxD > 0 ? MARGIN : MARGIN + w / 2;
		float offY = maxH > minH ? MARGIN : MARGIN + h / 2;

		_paint.setColor(_color);
		_paint.setStrokeWidth(2);
		Path path = new Path();
		for (int i = 0; i < _points.size(); i++) {
			float x = (float) (offX + dist[i] * scaleX);
			float y = (float) (offY + (maxH - _points.get(i)[2]) * scaleY);
			if (i == 0)
				path.moveTo(x, y);
			else
				path.lineTo(x, y);
			_paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(x, y, VERTEX_RADIUS, _paint);
		}
		_paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, _paint);
	}
}
