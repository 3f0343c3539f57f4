/*
 * Draws a vertical scale bar near the map's left edge, rising from two thirds of the canvas
 * height. Normally it measures the visible map width in grid units, rounds a third of it down to a
 * 1, 2 or 5 step, sizes the bar to that step and labels it. With useScale and a stored nonzero
 * scale, it redraws the last bar length without a label. The paint, last bar length and last label
 * are static and shared by all callers, and the paint is built once using the first call's
 * density.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;

abstract public class Ruler {
	public static Paint		paint;
	public static String		rulerValue	= "";
	public static double	scale;


	static public void Draw(MapComponent mapComp, Canvas canvas, Context context) {
		Draw(mapComp, canvas, context, false);
	}


	static public void Draw(MapComponent mapComp, Canvas canvas, Context context, boolean useScale) {
		// A null context falls back to default display metrics.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context != null ? context.getResources().getDisplayMetrics() : new DisplayMetrics());

		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth((int) (1 * px));
			paint.setTextSize(15 * px);
		}

		// scale starts at 0, so useScale has no effect until a full draw has stored a length.
		if (!Double.isNaN(scale) && scale != 0 && useScale) {

			if (scale > canvas.getHeight() * .6) {
				return;
			}
			Point a = new Point((int) (20 * px), canvas.getHeight() / 3 * 2);
			Point b = new Point((int) (20 * px), (int) (canvas.getHeight() / 3 * 2 - scale));
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);

			canvas.drawLine(a.x - 5 * px, a.y, a.x + 5 * px, a.y, paint);
			canvas.drawLine(b.x - 5 * px, b.y, b.x + 5 * px, b.y, paint);
		}
		else {

			// Mapping the screen corners (0,0) and (width,height) back to map coordinates gives
			// the visible extent.
			Coordinate wgs84Coord = mapComp.convertToMap(new Point(0, 0));
			Coordinate wgs84Coord1 = mapComp.convertToMap(new Point(canvas.getWidth(), canvas.getHeight()));

			if (wgs84Coord == null || wgs84Coord1 == null || wgs84Coord.c == null || wgs84Coord1.c == null) {
				return;
			}

			if (ConvertAndFormat.getInstance().isGeographicalCS()) {
				ConvertAndFormat.getInstance().toCWSGrid(wgs84Coord);
				ConvertAndFormat.getInstance().toCWSGrid(wgs84Coord1);

			}
			else {
				ConvertAndFormat.getInstance().toCWS(wgs84Coord);
				ConvertAndFormat.getInstance().toCWS(wgs84Coord1);
			}
			if (wgs84Coord.c == null || wgs84Coord1.c == null) {
				return;
			}

			// A third of the visible x extent, the most the bar is meant to represent.
			double val = Math.abs(Math.abs(wgs84Coord1.c[0] - wgs84Coord.c[0]) / 3);
			if (val > 100000000) {
				return;
			}
			double x = 0;
			double wx = Math.log10(val);

			int xx = (int) Math.floor(wx);

			double jj = wx - xx;

			// Cuts near log10(5)=0.70 and log10(2)=0.30 pick the step: val 340 gives log 2.53, so
			// xx is 2 and jj is 0.53, x becomes 2 and then 200.
			if (jj > .70) {
				x = 5;
			}
			else if (jj > .30) {
				x = 2;
			}
			else {
				x = 1;
			}

			x = x * Math.pow(10, xx);

			// Bar length in pixels is canvas height times step over the full x extent; for val 340
			// on a 1200-pixel-high canvas, 1200*200/1020 gives about 235.
			scale = canvas.getHeight() * x / (val * 3);

			if (Double.isNaN(scale)) {
				return;
			}

			// A bar longer than 60 percent of the height is not drawn, and neither is its label.
			if (scale > canvas.getHeight() * .6) {
				return;
			}
			Point a = new Point((int) (20 * px), canvas.getHeight() / 3 * 2);
			Point b = new Point((int) (20 * px), (int) (canvas.getHeight() / 3 * 2 - scale));

			if (Math.abs(b.y - a.y) > canvas.getHeight() / 3 * 2) {
				return;
			}

			canvas.drawLine(a.x, a.y, b.x, b.y, paint);

			canvas.drawLine(a.x - 5 * px, a.y, a.x + 5 * px, a.y, paint);
			canvas.drawLine(b.x - 5 * px, b.y, b.x + 5 * px, b.y, paint);

			String abbr = ConvertAndFormat.getInstance().getMeasureUnit().abbreviation;
			String s = "%.0f%s";

			if (xx < 0) {
				// Negative exponents need decimals: xx -2 builds "%.2f" followed by the unit, so
				// 0.05 prints with two places. The unit is part of the pattern, and the extra
				// argument is ignored.
				s = String.format("%c.%df%s", '%', Math.abs(xx), abbr);
			}

			try {
				// If formatting throws, the label is blank and rulerValue keeps its previous text.
				s = String.format(s, x, abbr);
				rulerValue = s;
			}
			catch (Exception e) {
				s = "";
			}

			// The label anchor sits 10 pixels right of the bar's midpoint.
			Point p = new Point((a.x + b.x) / 2 + 10, (a.y + b.y) / 2);

			float tl = paint.measureText(s);

			canvas.save();
			// Rotating -90 degrees about the anchor writes the text upward along the bar; restore
			// undoes the rotation for later drawing.
			canvas.rotate(-90, p.x, p.y);
			canvas.drawText(s, (int) (p.x - tl / 2), p.y - paint.getTextSize() / 2, paint);
			canvas.restore();

		}
	}

}
