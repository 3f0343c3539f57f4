/*
 * Draws a round status indicator: a ring colored by acceptSolution, a translucent filled disk
 * colored by solution, and the status text centered on top.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ReceiverStatusButton extends View {
	public Paint	paint;
	public int		solution			= 0;
	public int		acceptSolution	= 0;
	public String	status;


	public int getSolution() {
		return solution;
	}


	public ReceiverStatusButton(Context context) {
		super(context);
		paint = new Paint();
	}


	public ReceiverStatusButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
	}


	public ReceiverStatusButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
	}


	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int color;
		int strokeColor;

		// Codes 1 to 5 pick red, brown, yellow, yellow-green and green; any other value, including
		// the initial 0, gives dark gray.
		switch (solution) {
			case 1 :
				color = Color.RED;
			break;
			case 2 :
				color = Color.rgb(165, 42, 42); // brown
			break;
			case 3 :
				color = Color.YELLOW;
			break;
			case 5 :
				color = Color.rgb(128, 255, 0);
			break;
			case 4 :
				color = Color.GREEN;
			break;
			default :
				color = Color.DKGRAY;
			break;
		}

		// Kept for code 2 and any other value the switch below doesn't list.
		strokeColor = Color.rgb(130, 130, 130);

		switch (acceptSolution) {
			case 0 :
				strokeColor = Color.DKGRAY;
			break;
			case 1 :
				strokeColor = Color.RED;
			break;
			case 3 :
				strokeColor = Color.YELLOW;
			break;
			case 4 :
				strokeColor = Color.GREEN;
			break;
			default :
			break;
		}

		paint.setColor(strokeColor);
		// draw ring
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		// The ring radius is width/2.5 and the fill radius width/3.2, so a 100-pixel-wide view
		// gets 40 and 31.25, with the ring outside the disk. Both circles are centered on the
		// view.
		canvas.drawCircle((int) (this.getWidth() / 2), (int) (this.getHeight() / 2), (float) (this.getWidth() / 2.5), paint);
		// draw fill
		paint.setColor(color);
		// Alpha is set after setColor, which would otherwise make the fill opaque.
		paint.setAlpha(200);
		paint.setStyle(Paint.Style.FILL);
		if (color != 0) {
			canvas.drawCircle((int) (this.getWidth() / 2), (int) (this.getHeight() / 2), (float) (this.getWidth() / 3.2), paint);
		}
		// now draw text
		paint.setColor(Color.DKGRAY);
		// Pixels per density-independent pixel, used to scale the text size and its offset.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		paint.setTextSize(15 * px);
		if (status != null) {
			float s = paint.measureText(status);
			// Centered horizontally by measured width; the baseline sits 5 dp below center so the
			// 15 dp text looks vertically centered.
			canvas.drawText(status, this.getWidth() / 2 - s / 2, this.getHeight() / 2 + 5 * px, paint);
		}
	}


	/**
	 * Does not call invalidate, so the ring changes only at the next redraw, for example after the
	 * next setSolution.
	 */
	public void setAcceptSolution(int acceptSolution) {
		this.acceptSolution = acceptSolution;
	}


	/**
	 * Stores both values and requests a redraw.
	 */
	public void setSolution(int sol, String txt) {
		status = txt;
		solution = sol;
		invalidate();
	}
}
